import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

/**
 * Loads the string table, the frame sheets and the bitmap fonts at start, and draws panels and
 * wrapped text.
 */
public class Draw {
	/** the string table: line n of strings.txt is string n */
	public static final String[] names = GameData2.readLines("/strings.txt");
	public static final String[] texts = names, labelNames = names, nameTable = names;
	/** the UI sheet */
	public static final FontTable uiFrames = new FontTable("/ui.txt");
	public static final FontTable drawer = uiFrames, sprites = uiFrames;
	/** the item sheet */
	public static final FontTable itemFrames = new FontTable("/itemsheet.txt");
	public static final FontTable iconDrawer = itemFrames, itemIcons = itemFrames;
	/** bitmap fonts; entries 3 and 4 are used */
	public static final TextLayout[] textLayouts = new TextLayout[5];
	public static final TextLayout[] textFonts = textLayouts, fonts = textLayouts;
	private static final TextBox box = new TextBox(1, 1, GameCanvas.font);

	static {
		FontTable[] glyphs = { new FontTable("/font3.txt"), new FontTable("/font4.txt") };
		try {
			textLayouts[3] = TextLayout.readFrom(new DataInputStream(Draw.class.getResourceAsStream("/chars3.bin")), glyphs);
			textLayouts[4] = TextLayout.readFrom(new DataInputStream(Draw.class.getResourceAsStream("/chars4.bin")), glyphs);
		} catch (IOException e) {
			throw new RuntimeException("cannot read the char maps: " + e);
		}
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h, int color, int style) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		// one outline per step of style
		g.setColor(3285254);
		for (int i = 0; i < style; i++) {
			g.drawRect(x + i, y + i, w - 1 - (i << 1), h - 1 - (i << 1));
		}
	}

	/** text wrapped into the box; colored: 'r' + digit picks GameData.colors[digit], 'g' black */
	public static void drawText(Graphics g, String text, int x, int y, int w, int h, int color, boolean colored) {
		box.reset();
		box.setRegion(x, y, w, h, 0);
		box.addLine(text);
		g.setColor(color);
		box.paint(g, colored);
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
	}

	public static void drawBox(Graphics g, String text, int x, int y, int w, int h, int color, boolean colored) {
		drawText(g, text, x, y, w, h, color, colored);
	}

	public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int color, boolean colored) {
		drawText(g, text, x, y, w, h, color, colored);
	}

	/** drops the pending key and tap */
	public static void resetKeys() {
		GameCanvas.clearInput();
	}

	public static void flush() {
		resetKeys();
	}

	/** a short click tone */
	public static void playClick() {
		try {
			Manager.playTone(84, 30, 60);
		} catch (Exception e) {
			// no tone on this device: MediaException, or MicroEmulator's IllegalArgumentException without a sound line
		}
	}

	public static void playCursorSound() {
		playClick();
	}

	public static void setState(int s) {
		Navigator.state = s;
	}
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame sheet: one PNG and its frame rectangles. The sheet file names the PNG on its first line;
 * each further line is one frame: x y width height.
 */
public final class FontTable {
	private final Image image;
	private final int[] frames;

	public FontTable(String file) {
		String[] lines = GameData2.readLines(file);
		try {
			image = Image.createImage(lines[0].trim());
		} catch (java.io.IOException e) {
			throw new RuntimeException("cannot read " + lines[0]);
		}
		frames = new int[(lines.length - 1) << 2];
		for (int i = 1; i < lines.length; i++) {
			int[] v = GameData2.numbers(lines[i]);
			System.arraycopy(v, 0, frames, (i - 1) << 2, v.length);
		}
	}

	/** out[0..3] = x, y, width, height of the frame */
	public void getFrameInfo(int[] out, int frame) {
		System.arraycopy(frames, frame << 2, out, 0, 4);
	}

	public void loadBounds(int[] out, int frame) {
		getFrameInfo(out, frame);
	}

	public void getSpriteBounds(int[] out, int frame) {
		getFrameInfo(out, frame);
	}

	/** the frame's region of the image at x, y */
	public void drawFrame(Graphics g, int frame, int x, int y, boolean mirrored) {
		int i = frame << 2;
		g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3],
				mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE,
				x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void draw(Graphics g, int frame, int x, int y, boolean mirrored) {
		drawFrame(g, frame, x, y, mirrored);
	}

	public void drawSprite(Graphics g, int frame, int x, int y, boolean mirrored) {
		drawFrame(g, frame, x, y, mirrored);
	}
}

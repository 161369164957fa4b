import javax.microedition.lcdui.Graphics;

/** Draw under the names AttributeScreen and TaskScreen use. */
public final class Ui extends Draw {
	public static final String[] strings = names;

	public static void drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int color, boolean colored) {
		drawText(g, text, x, y, w, h, color, colored);
	}
}

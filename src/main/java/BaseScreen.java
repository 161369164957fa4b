import javax.microedition.lcdui.Graphics;

/**
 * Base of the six menu screens: the layout values, the shared buffers, arrows and shown party
 * member, and the drawing and touch helpers the screens share.
 */
public abstract class BaseScreen {
	/** the spacing unit */
	public static final int margin = 4, unit = margin, padding = margin;
	/** width of one Chinese character */
	public static final int charWidth = GameCanvas.font.charWidth('国');
	public static final int glyphWidth = charWidth;
	/** font height */
	public static final int lineHeight = GameCanvas.font.getHeight();
	public static final int fontHeight = lineHeight, textHeight = lineHeight;
	/** the title panel at the top of each screen */
	public static final int contentWidth = GameCanvas.width / 2;
	public static final int panelBoxWidth = contentWidth, boxWidth = contentWidth, frameWidth = contentWidth;
	public static final int contentHeight = lineHeight + margin * 3;
	public static final int boxTop = contentHeight, boxHeight = contentHeight, frameHeight = contentHeight, titleHeight = contentHeight;
	/** half the height of the bag's tab bar */
	public static final int barGap = (lineHeight >> 1) + 1;

	/** frame bounds */
	public static final int[] headerSize = new int[6];
	public static final int[] iconCoords = headerSize, titleBox = headerSize, panelBounds = headerSize, frameBounds = headerSize;
	/** hit rectangles: x1, y1, x2, y2 */
	public static final int[] touchArea = new int[4];
	public static final int[] touch = touchArea, touchRect = touchArea, touchRegion = touchArea, selectKey = touchArea;

	/** arrow sprites, one pair per screen family */
	public static Sprite leftArrow, rightArrow, leftIcon, rightIcon, sprite1, sprite2, arrowLeft, arrowRight;

	/** the shown party member, one pair per screen */
	public static int selectedIndex, currentIndex;
	public int roleIndex, pickIndex;
	public GameData currentData, role, current, hero;
	public static GameData currentPlayer;

	public static final String[] confirmLabels = { "确定", "取消" };
	private static final String[] softKeys = { "确定", "返回" };

	/** clears the screen to the background */
	public static void drawBackground(Graphics g) {
		g.setColor(0x2A1C0C);
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
	}

	public static void drawBase(Graphics g) {
		drawBackground(g);
	}

	/** the soft-key labels in the bottom corners: confirm on the left, back on the right */
	public static void drawSoftKeys(Graphics g) {
		g.setColor(15920805);
		g.drawString(softKeys[0], charWidth / 2, GameCanvas.height - lineHeight, 0);
		g.drawString(softKeys[1], GameCanvas.width - (charWidth << 1) - charWidth / 2, GameCanvas.height - lineHeight, 0);
	}

	public static void setRect(int[] r, int x1, int y1, int x2, int y2) {
		r[0] = x1;
		r[1] = y1;
		r[2] = x2;
		r[3] = y2;
	}

	public static void addHitBox(int[] r, int x1, int y1, int x2, int y2) {
		setRect(r, x1, y1, x2, y2);
	}

	public static void setTouchRegion(int[] r, int x1, int y1, int x2, int y2) {
		setRect(r, x1, y1, x2, y2);
	}

	/** the two confirmLabels side by side where the screens put their hit boxes, the chosen one highlighted */
	public static void drawDialog(Graphics g, int choice) {
		int w = (confirmLabels[0].length() << 1) * charWidth + (margin << 2);
		int x = (GameCanvas.width - w) / 2;
		int y = (GameCanvas.height - lineHeight) / 2;
		Draw.drawPanel(g, x - (margin << 1), y - (margin << 1), w + (margin << 2), lineHeight + (margin << 2), 13352821, 3);
		for (int i = 0; i < 2; i++) {
			int lx = x + (confirmLabels[i].length() * charWidth + (margin << 2)) * i;
			if (i == choice) {
				g.setColor(7217462);
				g.fillRect(lx, y, charWidth << 1, lineHeight);
			}
			g.setColor(i == choice ? 0xFFFFFF : 3285254);
			g.drawString(confirmLabels[i], lx, y, 0);
		}
	}

	public static void drawConfirmDialog(Graphics g, int choice) {
		drawDialog(g, choice);
	}

	/** count buttons stacked downward from x, y, each w by h */
	public static void drawMenu(Graphics g, String[] labels, int x, int y, int w, int h, int count, int selected) {
		for (int i = 0; i < count; i++) {
			Draw.drawPanel(g, x, y + h * i, w, h, i == selected ? 7217462 : 13352821, 1);
			g.setColor(i == selected ? 0xFFFFFF : 3285254);
			g.drawString(labels[i], x + (w - labels[i].length() * charWidth) / 2, y + h * i + (h - lineHeight) / 2, 0);
		}
	}

	public static void drawActionButton(Graphics g, String[] labels, int x, int y, int w, int h, int count, int selected) {
		drawMenu(g, labels, x, y, w, h, count, selected);
	}

	/** a bar of height h at x, y with its thumb at pos of 0..max */
	public static void drawScrollBar(Graphics g, int trackColor, int thumbColor, int x, int y, int h, int pos, int max) {
		g.setColor(trackColor);
		g.fillRect(x, y, 10, h);
		int thumb = max > 0 ? h / (max + 1) : h;
		g.setColor(thumbColor);
		g.fillRect(x, y + (max > 0 ? pos * (h - thumb) / max : 0), 10, thumb);
	}

	public static void drawScroll(Graphics g, int trackColor, int thumbColor, int x, int y, int h, int pos, int max) {
		drawScrollBar(g, trackColor, thumbColor, x, y, h, pos, max);
	}

	/** a tap on the bar drawn at x, y sets the position; returns the position */
	public static int updateScroll(int x, int y, int h, int pos, int max) {
		setRect(touchArea, x, y, x + 10, y + h);
		if (max > 0 && GameCanvas.isTapped(touchArea)) {
			return Math.min(max, (GameCanvas.tapY - y) * (max + 1) / h);
		}
		return pos;
	}

	/** a gauge w by h filled to percent */
	public static void drawBar(Graphics g, int color, int x, int y, int w, int h, int percent) {
		g.setColor(3285254);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		g.fillRect(x, y, w * Math.max(0, Math.min(100, percent)) / 100, h);
	}

	public static void drawGauge(Graphics g, int color, int x, int y, int w, int h, int percent) {
		drawBar(g, color, x, y, w, h, percent);
	}

	/** "+3", "-3" or "0" */
	public static String formatDiff(int d) {
		return d > 0 ? "+" + d : "" + d;
	}

	public static String formatDelta(int d) {
		return formatDiff(d);
	}

	/** rows needed for count entries, perRow to a row */
	public static int pageCountFor(int count, int perRow) {
		return (count + perRow - 1) / perRow;
	}

	/** a debug line on standard output */
	public static void log(String s) {
		System.out.println(s);
	}

	public static void logMessage(String s) {
		log(s);
	}

	/** asks the canvas to repaint */
	public static void refresh() {
		GameMidlet.canvas.repaint();
	}

	/** the text within width, at most lines lines, in the current colour */
	public static void drawText(Graphics g, String text, int x, int y, int width, int lines) {
		char[] chars = new char[text.length() + 6];
		text.getChars(0, text.length(), chars, 6);
		char[] rows = new char[(text.length() + 1) << 1];
		int n = Math.min(lines, TextLayout.wrapText(GameCanvas.font, width, chars, 6, text.length(), rows, 0));
		for (int i = 0; i < n; i++) {
			g.drawChars(chars, rows[i << 1], rows[(i << 1) + 1], x, y + i * lineHeight, 0);
		}
	}

	public void paintPanel(Graphics g) {
	}

	public void handleKey() {
	}
}

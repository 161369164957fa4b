/*
 * Holds up to capacity lines of text, wraps each into rows, and paints them inside a clipped,
 * vertically scrolling region. Each line is a char array with a six-char header: [0] pixel height,
 * [1] wrap width, [2] text length, [3] and [4] start and end in glyphOffsets, and [5] wrap mode.
 * The text itself starts at index 6. addLine wraps with width minus indent, so setRegion must come
 * first. paint lazily calls updateHeight while dirty to sum heights and bound scrolling, then
 * draws the visible rows through drawLine. A separate int grid, cellData, stores capacity ×
 * columns values.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {
	int x;
	int y;
	int width;
	int height;
	int indent;
	int totalHeight;
	int scrollPos;
	int maxScroll;
	int selectedLine;
	private boolean overflowing;
	int lineHeight;
	int alignFlags;
	private Font font;
	private boolean dirty;
	char terminator;
	boolean centered;
	int wrapWidth;
	char[][] lines;
	private int capacity;
	int lineCount;
	/**
	 * Holds start/length pairs, one pair per wrapped row, shared by all lines until reset; grows
	 * as lines need.
	 */
	char[] glyphOffsets = new char[256];
	private int glyphCount;
	private int[] cellData;
	private int columns;

	public TextBox(int n, int cols, Font f) {
		this.capacity = n;
		this.lines = new char[this.capacity << 1][];
		this.columns = cols;
		this.cellData = new int[this.columns * this.capacity];
		this.font = f;
		// About 10% extra leading plus one pixel: a font height of 16 gives 176 / 10 + 1 = 18.
		this.lineHeight = f.getHeight() * 11 / 10 + 1;
		this.reset();
	}

	public final void reset() {
		this.lineCount = 0;
		this.glyphCount = 0;
		this.totalHeight = 0;
		this.scrollPos = 0;
		this.maxScroll = 0;
		this.wrapWidth = 0;
		// Line arrays are kept, so addLine can reuse any buffer that is already long enough.
		this.alignFlags = Graphics.TOP | Graphics.LEFT;
		this.dirty = true;
		this.centered = true;
		this.terminator = 0;
	}

	/**
	 * Affects only lines added afterwards, because wrapping happens in addLine.
	 */
	public final void setRegion(int x, int y, int width, int height, int indent) {
		this.indent = indent;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void scrollBy(int delta) {
		this.scrollTo(this.scrollPos + delta);
	}

	/**
	 * Clamps to the range 0 to maxScroll, where maxScroll comes from the last updateHeight.
	 */
	public final void scrollTo(int pos) {
		if (pos < 0) {
			this.scrollPos = 0;
		} else {
			if (pos > this.maxScroll) {
				this.scrollPos = this.maxScroll;
			} else {
				this.scrollPos = pos;
			}
		}
	}

	public final void setCell(int row, int col, int value) {
		// Row-major layout: row must be below capacity and col below columns.
		this.cellData[row * this.columns + col] = value;
	}

	public final int getCell(int row, int col) {
		return this.cellData[row * this.columns + col];
	}

	public final int addLine(String str) {
		// The buffer size is text length plus the six header chars, capped at 512, so only the
		// first 506 characters of a longer string are stored: 600 characters gives 512 and 506
		// copied.
		int n = str == null ? 0 : str.length();
		if ((n = n + 6) > 512) {
			n = 512;
		}
		// When full, the last slot is overwritten instead of growing, and its rows are given back.
		if (this.lineCount == this.capacity) {
			// Resets glyphCount to where the last line's rows began, on the assumption that they
			// are the newest entries in glyphOffsets.
			this.glyphCount = this.lines[this.lineCount - 1][3];
		}
		int index = this.lineCount == this.capacity ? this.lineCount - 1
				: this.lineCount++;
		if (!(this.lines[index] != null && this.lines[index].length >= n)) {
			this.lines[index] = new char[n];
		}
		n = n - 6;
		char[] line = this.lines[index];
		line[1] = 0;
		line[0] = 0;
		line[3] = 0;
		line[4] = 0;
		line[5] = this.terminator;
		line[2] = (char) n;
		this.dirty = true;
		if (n > 0) {
			str.getChars(0, n, line, 6);
		}
		int wrap = width - indent;
		line[1] = (char) wrap;
		int count;
		// A line wraps into at most n + 1 rows of two entries each; the buffer grows to hold them.
		if (this.glyphCount + (n + 1 << 1) > this.glyphOffsets.length) {
			char[] grown = new char[this.glyphCount + (n + 1 << 1) + 256];
			System.arraycopy(this.glyphOffsets, 0, grown, 0, this.glyphCount);
			this.glyphOffsets = grown;
		}
		// Mode 0 wraps by font width, mode 1 keeps the whole text as one row, and any other value
		// is passed to wrapTextOnChar as its break character.
		if (line[5] == 0) {
			count = TextLayout.wrapText(this.font, wrap, line, 6, n, this.glyphOffsets, this.glyphCount);
		} else if (line[5] == 1) {
			this.glyphOffsets[this.glyphCount] = 6;
			this.glyphOffsets[this.glyphCount + 1] = (char) n;
			count = 1;
		} else {
			count = TextLayout.wrapTextOnChar(this.font, wrap, line[5], line,
					6, n, this.glyphOffsets, this.glyphCount);
		}
		// The line's rows occupy glyphOffsets from [3] up to [4], two entries per row.
		line[3] = (char) this.glyphCount;
		this.glyphCount += count << 1;
		line[4] = (char) this.glyphCount;
		this.computeLineWidth(index);
		return index;
	}

	protected final void updateHeight() {
		this.totalHeight = 0;
		int i = 0;
		while (i < this.lineCount) {
			this.totalHeight += this.lines[i][0];
			++i;
		}
		// Without a step, the scroll limit is whatever exceeds the visible height. When wrapWidth
		// is set, the total is rounded up to whole steps less one: a total of 250 with step 100
		// gives (349 / 100 - 1) * 100 = 200.
		this.maxScroll = this.totalHeight - this.height;
		if (this.wrapWidth > 0) {
			this.maxScroll = (this.totalHeight + this.wrapWidth - 1) / this.wrapWidth - 1;
			this.maxScroll *= this.wrapWidth;
		}
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		// Re-clamps the current position against the new limit.
		this.scrollTo(this.scrollPos);
		this.overflowing = this.totalHeight > 0 && this.maxScroll > 0;
		this.dirty = false;
	}

	public final void paint(Graphics g, boolean colored) {
		if (this.dirty) {
			this.updateHeight();
		}
		// The clip extends 10 pixels below the region because plain rows are drawn 10 pixels lower
		// than their slot.
		g.setClip(this.x, this.y, this.width, this.height + 10);
		// Without overflow, the text is shifted by half the indent so it sits centred; with
		// overflow, the indent stays on the right, where drawScrollBar draws at x + width - 4.
		int lineX = this.overflowing ? this.x : this.x + (this.indent >> 1);
		int actualWidth = this.width - this.indent;
		if ((this.alignFlags & Graphics.HCENTER) != 0) {
			lineX += actualWidth >> 1;
		} else if ((this.alignFlags & Graphics.RIGHT) != 0) {
			lineX += actualWidth;
		}
		int y = this.y - this.scrollPos;
		// Content shorter than the region is centred vertically when centered is set, which reset
		// does by default.
		if (this.centered && this.height > this.totalHeight) {
			y += this.height - this.totalHeight >> 1;
		}
		int i = 0;
		while (i < this.lineCount) {
			int lineH = this.lines[i][0];
			// Lines that end above the top are skipped, and drawLine itself stops at the bottom
			// edge.
			if (y + lineH > this.y) {
				this.drawLine(i, g, lineX, y, this.alignFlags, this.selectedLine == i, colored);
			}
			y += lineH;
			++i;
		}
		if (this.overflowing && this.indent > 0) {
			this.drawScrollBar(g);
		}
	}

	protected void drawScrollBar(Graphics g) {
		if (this.totalHeight == 0) {
			return;
		}
		int sbX = this.x + this.width - 4;
		// The thumb is proportional: height 100 and total 400 give a 25-pixel thumb, and scrollPos
		// 150 puts it 37 pixels down.
		int sbHeight = this.height * this.height / this.totalHeight;
		int sbY = this.scrollPos * this.height / this.totalHeight;
		g.setColor(0xEEEEEE);
		g.drawLine(sbX, this.y, sbX, this.y + this.height);
		g.setColor(0xFFFFFF);
		g.fillRect(sbX - 2, this.y + sbY, 4, sbHeight);
	}

	protected void drawLine(int index, Graphics g, int x, int y, int align, boolean selected, boolean colored) {
		char[] line;
		int i = (line = this.lines[index])[3];

		// 获取字形结束偏移
		char endOffset = line[4];

		// 遍历每个字形，直到结束位置或绘制区域之外
		for (; i < endOffset && y < this.y + this.height; i += 2, y += this.lineHeight) {
			if (y >= this.y) {
				if (colored) {
					int currentX = 0;
					// In coloured mode, 'r' followed by one digit selects GameData.colors at that
					// digit, and 'g' resets to black; neither marker is drawn. A non-digit after
					// 'r' makes parseInt throw.
					for (int j = this.glyphOffsets[i]; j < this.glyphOffsets[i] + this.glyphOffsets[i + 1]; ++j) {
						if (line[j] == 'r') {
							int width = Integer.parseInt(line[j + 1] + "");
							g.setColor(GameData.colors[width]);
							j++;
						} else if (line[j] == 'g') {
							g.setColor(0);
						} else {
							g.drawChar(line[j], x + currentX, y, align);
							// Character advance is measured with GameCanvas.font rather than the
							// box's own font.
							currentX += GameCanvas.font.charWidth(line[j]);
						}
					}
				} else {
					g.drawChars(line, this.glyphOffsets[i], this.glyphOffsets[i + 1], x, y + 10, align);
				}
			}
		}
	}

	protected void computeLineWidth(int lineIndex) {
		char[] line;
		(line = this.lines[lineIndex])[0] = (char) ((line[4] - line[3] >> 1) * this.lineHeight);
	}
}

/*
 * Shows the stats of one character picked from GameData.characters[0] by selectedIndex. The screen
 * has a header, a top strip with arrows for cycling through characters, a level and experience
 * readout, six stat rows and a gold panel. paint both draws and, while a tap is pending, hit-tests
 * the arrows and the two soft-key corners. handleInput does the same cycling from keys. Both wrap
 * selectedIndex around within GameData.slotCounts[0]. The last frame-info lookup into iconCoords
 * in paint (frame 17) supplies iconCoords[3], the vertical offset that places every panel below
 * the header.
 */
import javax.microedition.lcdui.Graphics;

public final class AttributeScreen extends BaseScreen {
	private static AttributeScreen instance = null;

	private AttributeScreen() {
		// One unit of margin on each side, so the panels span the screen width less 2 * unit.
		this.panelWidth = GameCanvas.screenWidth - (unit << 1);
		this.topPanelHeight = 60;// 上部数值高度
		this.panelHeight = 180;
		// Six rows share the panel height after nine units of gaps; if unit were 4, each row would
		// be (180 - 36) / 6 = 24 pixels.
		this.rowHeight = (this.panelHeight - unit * 9) / 6;
		this.valueWidth = 46;
		// In paint the first cell of a row is valueWidth wide and holds the label text, while this
		// width sizes the second cell that holds the number; seven units of padding are taken out
		// besides.
		this.labelWidth = this.panelWidth - unit * 7 - this.valueWidth;
		this.bottomPanelWidth = 140;
		this.buttonWidth = 34;
		this.buttonHeight = 16;

		// The arrow sprites are loaded only when not yet present, but their actions are set
		// again on every construction.
		if (leftArrow == null) {
			leftArrow = Sprite.create(112, 55, 0, 0);
		}
		if (rightArrow == null) {
			rightArrow = Sprite.create(112, 56, 0, 0);
		}
		leftArrow.setAction(39, 15);
		rightArrow.setAction(38, 15);
		// Only entries 2 and 3 of frame 39's info are used later, as the width and height of both
		// arrow tap rectangles.
		Ui.uiFrames.getFrameInfo(boxBounds, 39);
	}

	// single
	public static AttributeScreen getInstance() {
		if (instance == null) {
			instance = new AttributeScreen();
		}
		return instance;
	}

	/**
	 * The frame of sprite 14. Entry 2 is the width used to right-align sprite 15 and the right
	 * arrow.
	 */
	private int[] sideBounds = new int[6];
	/**
	 * Filled once by the constructor; paint reads it but never refreshes it.
	 */
	private int[] boxBounds = new int[6];
	private int panelWidth;
	private int topPanelHeight;// 上部数值高度
	private int panelHeight;
	private int rowHeight;
	private int valueWidth;
	private int labelWidth;
	private int bottomPanelWidth;
	private int buttonWidth;
	private int buttonHeight;

	/**
	 * Indexes 0 to 5 label the six stat rows, 6 and 7 caption the values[0] field and the
	 * values[1]/experience-table field, and 8 captions the gold amount.
	 */
	private String labels[] = { "体力", "真气", "攻击", "防御", "暴击", "攻速", "等级:", "经验:", "金钱" };

	/**
	 * Position in currentData.values for each stat row; for rows 0 and 1 the entry and the one
	 * after it are shown as a pair, so row 0 shows values[9] + "/" + values[10].
	 */
	private int valueIndexes[] = { 9, 13, 17, 21, 25, 29 };

	public final void paint(Graphics g) {
		this.drawBase(g);
		// Re-read each frame so that a selectedIndex changed by a tap or key shows on the next
		// paint.
		this.currentData = GameData.characters[0][this.selectedIndex];
		Ui.drawPanel(g, (GameCanvas.screenWidth - this.panelBoxWidth) / 2, this.unit, this.panelBoxWidth,
				this.boxTop, 13352821, 3);
		Ui.uiFrames.getFrameInfo(iconCoords, 8);
		Ui.uiFrames.drawFrame(
				g,
				8,
				(GameCanvas.screenWidth - iconCoords[2]) / 2,
				this.unit * 3,
				false);
		Ui.uiFrames.getFrameInfo(iconCoords, 17);
		// Frame 17 is placed so its right edge sits three units inside the box's left edge; frame
		// 18 starts three units inside the right edge.
		Ui.uiFrames.drawFrame(
				g,
				17,
				(GameCanvas.screenWidth - this.panelBoxWidth) / 2 - iconCoords[2] + this.unit * 3,
				this.unit * 3,
				false);
		Ui.uiFrames.drawFrame(
				g,
				18,
				(GameCanvas.screenWidth - this.panelBoxWidth) / 2 + this.panelBoxWidth - this.unit *3,
				this.unit * 3,
				false);
		// Centred as if the title were two characters of charWidth each.
		Ui.textLayouts[3].drawString("属性", g, (GameCanvas.screenWidth - (this.charWidth << 1)) / 2,
				this.unit << 1, 20);
		Ui.drawPanel(g, this.unit, (this.unit << 2) + this.iconCoords[3], this.panelWidth,
				this.topPanelHeight, 13352821, 3);
		g.setColor(7296039);
		g.fillRect(this.unit << 2, this.unit * 6 + this.iconCoords[3], this.panelWidth - this.unit
				* 6, this.topPanelHeight - (this.unit << 2));
		// Must run before the draws and hit areas that read sideBounds[2].
		Ui.uiFrames.getFrameInfo(sideBounds, 14);
		// Frames 14 and 15 cap the two ends of the top strip, one third of the way down it; frame
		// 15 is right-aligned using frame 14's width.
		Ui.uiFrames.drawFrame(g, 14, this.unit, (this.unit << 2) + this.iconCoords[3]
				+ (this.topPanelHeight / 3), false);
		Ui.uiFrames.drawFrame(
				g,
				15,
				this.panelWidth + this.unit - this.sideBounds[2],
				(this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3),
				false);
		// Each arrow sits five units inward from its end frame, and the tap rectangles further
		// down use these same coordinates.
		leftArrow.setPosition(this.unit * 6, (this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3));
		rightArrow.setPosition(this.panelWidth + this.unit - this.sideBounds[2] - this.unit * 5,
				(this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3));
		leftArrow.draw(g, 0, 0);
	    rightArrow.draw(g, 0, 0);
		// values[8] selects which UI frame to draw and values[7] selects a string from Ui.strings.
		Ui.uiFrames.drawFrame(
				g,
				this.currentData.values[8],
				(GameCanvas.screenWidth - this.panelBoxWidth) / 2 + this.unit * 3,
				this.boxTop + this.unit * 5,
				false);
		Ui.uiFrames.drawFrame(g, 7, (GameCanvas.screenWidth - this.panelBoxWidth) / 2 + this.unit,
				this.boxTop + (this.unit << 3) + 3, false);
		Ui.textLayouts[3].drawString(
				""
						+ Ui.strings[this.currentData.values[7]],
				g, (GameCanvas.screenWidth - this.panelBoxWidth) / 2 + this.unit * 3, this.boxTop
						+ this.unit * 9, 20);
		g.setColor(15920805);
		Ui.textLayouts[3].drawString("" + this.labels[6], g, GameCanvas.screenWidth / 2 - this.unit,
				this.boxTop + this.unit * 5, 0);
		Ui.textLayouts[3].drawString(
				"" + this.currentData.values[0],
				g,
				GameCanvas.screenWidth / 2 + this.unit * 5, this.boxTop + this.unit * 5 + 2,
				0);
		Ui.textLayouts[3].drawString("" + this.labels[7], g, GameCanvas.screenWidth / 2 - this.unit,
				this.boxTop + this.unit * 9, 0);
		// values[0] indexes LevelTable.expTable, so it must be a valid index there or the lookup
		// throws.
		Ui.textLayouts[3].drawString(""
						+ this.currentData.values[1] + "/"
						+ LevelTable.expTable[this.currentData.values[0]], g, GameCanvas.screenWidth
						/ 2 + this.unit * 5, this.boxTop + this.unit * 9 + 2, 0);
		Ui.drawPanel(g, this.unit, (this.unit << 1) + this.iconCoords[3] + this.topPanelHeight,
				this.panelWidth, this.panelHeight, 13352821, 3);
		// Row i's top is unit * (i + 4) + iconCoords[3] + topPanelHeight + rowHeight * i, so each
		// row steps by rowHeight plus one unit. Labels sit one unit lower and numbers two pixels
		// lower again.
		for (int i = 0; i < 6; ++i) {
			g.setColor(7296039);
			g.fillRect(this.unit << 2, this.unit * (i + 4) + this.iconCoords[3] + this.topPanelHeight
					+ this.rowHeight * i, this.valueWidth, this.rowHeight);
			g.fillRect(this.unit * 5 + this.valueWidth, this.unit * (i + 4) + this.iconCoords[3]
					+ this.topPanelHeight + this.rowHeight * i, this.labelWidth, this.rowHeight);
			g.setColor(15920805);
			if (i < 2) {
				Ui.textLayouts[3].drawString("" + this.labels[i], g, this.unit * 5,
						this.unit * (i + 5) + this.iconCoords[3] + this.topPanelHeight + this.rowHeight * i,
						0);
				Ui.textLayouts[3]
						.drawString("" + this.currentData.values[this.valueIndexes[i]]
								+ "/" + this.currentData.values[this.valueIndexes[i] + 1],
								g, this.unit * 6 + this.valueWidth, this.unit * (i + 5) + this.iconCoords[3]
										+ this.topPanelHeight + this.rowHeight * i + 2, 0);
			} else {
				Ui.textLayouts[3].drawString("" + this.labels[i], g, this.unit * 5,
						this.unit * (i + 5) + this.iconCoords[3] + this.topPanelHeight + this.rowHeight * i,
						0);
				Ui.textLayouts[3].drawString(""
						+ this.currentData.values[this.valueIndexes[i]], g, this.unit * 6
						+ this.valueWidth, this.unit * (i + 5) + this.iconCoords[3] + this.topPanelHeight
						+ this.rowHeight * i + 2, 0);
			}
		}
		Ui.drawPanel(
				g,
				(GameCanvas.screenWidth - this.bottomPanelWidth) / 2,
				(this.unit << 1) + this.iconCoords[3] + this.topPanelHeight + this.panelHeight,
				this.bottomPanelWidth, this.rowHeight + this.unit, 13352821, 3);
		g.setColor(7296039);
		// Two cells, buttonWidth and 2 * buttonWidth wide with a unit between them, are centred as
		// a block of 3 * buttonWidth + unit; with width 140 and unit 4 the offset is (140 - 102 -
		// 4) / 2 = 17.
		g.fillRect((GameCanvas.screenWidth - this.bottomPanelWidth) / 2 + (this.bottomPanelWidth - this.buttonWidth
				* 3 - this.unit) / 2, this.unit * 3 + this.iconCoords[3] + this.topPanelHeight
				+ this.panelHeight, this.buttonWidth, this.buttonHeight);
		g.fillRect((GameCanvas.screenWidth - this.bottomPanelWidth) / 2 + (this.bottomPanelWidth - this.buttonWidth
				* 3 - this.unit) / 2 + this.buttonWidth + this.unit, this.unit * 3 + this.iconCoords[3]
				+ this.topPanelHeight + this.panelHeight, this.buttonWidth << 1, this.buttonHeight);
		g.setColor(15920805);
		Ui.textLayouts[3]
				.drawString(""
						+ this.labels[8], g, (GameCanvas.screenWidth - this.bottomPanelWidth) / 2 + (this.bottomPanelWidth
						- this.buttonWidth * 3 - this.unit)
						/ 2
						+ this.unit, this.unit * 3 + this.unit / 2 + this.iconCoords[3] + this.topPanelHeight
						+ this.panelHeight, 0);
		Ui.textLayouts[3].drawString("" + GameData.gold, g, (GameCanvas.screenWidth - this.bottomPanelWidth) / 2
				+ (this.bottomPanelWidth - this.buttonWidth * 3 - this.unit) / 2 + this.buttonWidth
				+ (this.unit << 1), (this.unit << 2) + this.iconCoords[3] + this.topPanelHeight
				+ this.panelHeight, 0);
		this.drawSoftKeys(g);
		// Tap handling runs inside paint after the overlay is drawn and is skipped while no tap is
		// pending.
		if (!GameCanvas.released) {
			// 上一个
			setRect(touch, this.unit * 6, (this.unit << 2) + this.iconCoords[3]
					+ (this.topPanelHeight / 3), this.unit * 6 + this.boxBounds[2],
					(this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3)
							+ this.boxBounds[3]);
			if (GameCanvas.isTapped(touch)) {
				// Stepping back from the first slot wraps to the last one, slotCounts[0] - 1.
				if (--this.selectedIndex < 0) {
					this.selectedIndex = GameData.slotCounts[0] - 1;
				}
				log("-----------左键-------------");
			}
			// 下一个
			setRect(touch, this.panelWidth + this.unit - this.sideBounds[2] - this.unit * 5,
					(this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3), this.panelWidth
							+ this.unit - this.sideBounds[2] - this.unit * 5 + this.boxBounds[2],
					(this.unit << 2) + this.iconCoords[3] + (this.topPanelHeight / 3)
							+ this.boxBounds[3]);
			if (GameCanvas.isTapped(touch)) {
				if (++this.selectedIndex >= GameData.slotCounts[0]) {
					this.selectedIndex = 0;
				}
				log("-----------右键-------------");
			}
			// 返回左下角
			setRect(touch, this.charWidth / 2, GameCanvas.screenHeight - this.lineHeight, (this.charWidth / 2)
					+ (this.charWidth << 1), GameCanvas.screenHeight);
			if (GameCanvas.isTapped(touch)) {
				Navigator.navigate(-1);
			}
			// 确认右下角
			setRect(touch, GameCanvas.screenWidth - (this.charWidth << 1) - this.charWidth / 2,
					GameCanvas.screenHeight - this.lineHeight, GameCanvas.screenWidth - (this.charWidth << 1)
							- this.charWidth / 2 + (this.charWidth << 1), GameCanvas.screenHeight);
			if (GameCanvas.isTapped(touch)) {
				// Unlike the lower-left key, this one also resets the selection to the first
				// character.
				Navigator.navigate(-1);
				this.selectedIndex = 0;
			}
		}
	}

	/**
	 * Key 32770 steps back and 32771 steps forward, with the same wrap-around as the arrows. Key
	 * 16390 leaves the screen only while 16388 is not pressed, and resets the selection when it
	 * does.
	 */
	public static void handleInput() {
		if (GameCanvas.isKeyPressed(32770)) {
			if (--selectedIndex < 0) {
				selectedIndex = GameData.slotCounts[0] - 1;
				return;
			}
		} else if (GameCanvas.isKeyPressed(32771)) {
			if (++selectedIndex >= GameData.slotCounts[0]) {
				selectedIndex = 0;
				return;
			}
		} else if (!GameCanvas.isKeyPressed(16388) && GameCanvas.isKeyPressed(16390)) {
			selectedIndex = 0;
			Navigator.navigate(-1);
		}

	}
}

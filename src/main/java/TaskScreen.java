/*
 * Lists the task ids held in GameData.tasks in a four-row scrolling window, with the highlighted
 * task's description in a panel below. Each element is parsed as an integer id k; k selects
 * Ui.strings[365 + 2k] as the title and Ui.strings[366 + 2k] as the description. selectedRow is
 * the row within the window and scrollOffset is the first task shown, so the highlighted task is
 * selectedRow + scrollOffset. paint draws and processes taps and drags, handleInput handles keys,
 * and both reset the two values to 0 on leaving.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 任务页面
 */
public final class TaskScreen extends BaseScreen {
	private static TaskScreen instance = null;

	private TaskScreen() {
		this.scrollOffset = 0;
		this.visibleRows = 4;
		this.selectedRow = 0;
		this.title = "任务";
		this.rowHeight = 24;
		// Four rows, each followed by one unit of gap, plus six units of padding; with unit 4 this
		// gives (24 + 4) * 4 + 24 = 136.
		this.listHeight = (this.rowHeight + unit) * this.visibleRows + unit * 6;
	}

	// single
	public static TaskScreen getInstance() {
		if (instance == null) {
			instance = new TaskScreen();
		}
		return instance;
	}

	private int scrollOffset;
	private int visibleRows;
	private int selectedRow;
	private String title;
	private int rowHeight;
	private int listHeight;

	public final void paint(Graphics g) {
		this.drawBase(g);
		this.currentData = GameData.characters[0][this.selectedIndex];
		Ui.drawPanel(g, (GameCanvas.screenWidth - this.panelBoxWidth) / 2, this.unit, this.panelBoxWidth,
				this.boxTop, 13352821, 3);
		Ui.uiFrames.getFrameInfo(iconCoords, 8);
		Ui.uiFrames.drawFrame(
				g,
				8,
				(GameCanvas.screenWidth - iconCoords[2]) / 2,
				this.unit * 3, false);
		Ui.uiFrames.getFrameInfo(iconCoords, 17);
		Ui.uiFrames.drawFrame(
				g,
				17,
				(GameCanvas.screenWidth - this.panelBoxWidth) / 2 - iconCoords[2] + this.unit * 3,
				this.unit * 3, false);
		Ui.uiFrames.drawFrame(
				g,
				18,
				(GameCanvas.screenWidth - this.panelBoxWidth) / 2 + this.panelBoxWidth - this.unit * 3,
				this.unit * 3, false);
		Ui.textLayouts[3].drawString(this.title, g,
				(GameCanvas.screenWidth - (this.charWidth << 1)) / 2, this.unit << 1, 20);
		Ui.drawPanel(g, this.unit, this.boxTop + (this.unit << 1), GameCanvas.screenWidth - (this.unit << 1),
				this.listHeight, 13352821, 3);
		// Backgrounds are painted for all four rows even when fewer tasks exist; the selected row
		// gets its own colour.
		for (int i = 0; i < this.visibleRows; ++i) {
			if (this.selectedRow != i) {
				g.setColor(7296039);
			} else {
				g.setColor(7217462);
			}g.fillRect(this.unit << 2, this.boxTop + this.unit * (i + 5) + this.rowHeight * i,
					GameCanvas.screenWidth - (this.unit << 3), this.rowHeight);
		}
		Ui.drawPanel(g, this.unit, this.boxTop + this.listHeight + (this.unit << 2), GameCanvas.screenWidth
				- (this.unit << 1), this.rowHeight * 3, 13352821, 3);
		g.setColor(7296039);
		g.fillRect((this.unit << 2), this.boxTop + this.listHeight + this.unit * 6, GameCanvas.screenWidth
				- (this.unit << 3), this.rowHeight * 3 - (this.unit << 2));
		// The last argument is how far the window can move: with 6 tasks it is 2.
		this.drawScroll(
				g,
				3285254,
				13352821,
				GameCanvas.screenWidth - (this.unit << 2) - 10,
				this.boxTop + this.unit * 5,
				this.rowHeight * this.visibleRows + this.unit * (this.visibleRows - 1),
				this.scrollOffset,
				GameData.tasks.size() - this.visibleRows);
		for (int i = 0; i < this.visibleRows; ++i) {
			// Rows past the end of the task list keep an empty background.
			if (i < GameData.tasks.size()) {
				if (this.selectedRow != i) {
					g.setColor(0);
					// A task id of 3 selects Ui.strings[365 + 6], that is Ui.strings[371], as its
					// title.
					g.drawString(Ui.strings[365 + ((Integer.parseInt(GameData.tasks.elementAt(i + this.scrollOffset).toString())) << 1)], this.unit * 6,
							this.boxTop + this.unit * (i + 6) + this.rowHeight * i, 0);
				} else {
					g.setColor(0xFFFFFF);
					// The selected title is drawn in white through drawText, limited to the list
					// width less fourteen units.
					this.drawText(
							g,
							Ui.strings[365 + ((Integer.parseInt(GameData.tasks.elementAt(i + this.scrollOffset).toString())) << 1)], this.unit * 6, this.boxTop + this.unit
									* (i + 6) + this.rowHeight * i, GameCanvas.screenWidth
									- this.unit * 14,
							1);
				}
			}
		}
		this.drawSoftKeys(g);
		g.setColor(0xFFFFFF);
		if (!GameCanvas.released) {
			for (int i = 0; i < this.visibleRows; ++i) {
				setRect(touch, (this.unit << 2), this.boxTop + this.unit * (i + 5) + this.rowHeight * i,
						GameCanvas.screenWidth - (this.unit << 2) - 10, this.boxTop + this.unit
								* (i + 5) + this.rowHeight * i + this.rowHeight);
				// A tap selects only a row that holds a task, and refreshes only when the
				// selection actually changes.
				if (GameCanvas.isTapped(touch) && i < GameData.tasks.size() && i != this.selectedRow) {
					this.selectedRow = i;
					refresh();
				}
			}
			// Passed the same rectangle and limit as drawScroll so that touch dragging and the
			// drawn bar agree; the result becomes the new window start.
			this.scrollOffset = updateScroll(
					GameCanvas.screenWidth - (this.unit << 2) - 10,
					this.boxTop + this.unit * 5,
					this.rowHeight * this.visibleRows + this.unit * (this.visibleRows - 1),
					this.scrollOffset,
					GameData.tasks.size() - this.visibleRows);
			setRect(touch, this.charWidth / 2, GameCanvas.screenHeight - this.lineHeight, (this.charWidth / 2) + (this.charWidth << 1), GameCanvas.screenHeight);
			if (GameCanvas.isTapped(touch)) {
				Navigator.navigate(-1);
				this.scrollOffset = 0;
				this.selectedRow = 0;
			}
			setRect(touch, GameCanvas.screenWidth - (this.charWidth << 1) - this.charWidth / 2, GameCanvas.screenHeight - this.lineHeight, GameCanvas.screenWidth
					- (this.charWidth << 1) - this.charWidth / 2 + (this.charWidth << 1), GameCanvas.screenHeight);
			// The lower-right key also refreshes and clears key state, which the lower-left key
			// skips.
			if (GameCanvas.isTapped(touch)) {
				Navigator.navigate(-1);
				this.scrollOffset = 0;
				this.selectedRow = 0;
				refresh();
				Ui.resetKeys();
			}
		}
		// Drawn after tap handling, so a selection made this frame shows its description
		// immediately. It is skipped on an empty list, where the lookup would fail; the index is
		// the title's plus one.
		if (GameData.tasks.size() != 0) {
			Ui.drawWrappedText(
					g,
					Ui.strings[365 + ((Integer.parseInt(GameData.tasks.elementAt(this.selectedRow + this.scrollOffset).toString())) << 1) + 1],
					this.unit * 5,
					this.boxTop + this.listHeight + this.unit * 6,
					GameCanvas.screenWidth - this.unit * 10,
					this.rowHeight * 3 - this.unit * 6, 0xFFFFFF, true);
		}
	}

	/**
	 * Key 32768 moves up and 32769 moves down. At the window's edge the window scrolls and the row
	 * stays put: with 6 tasks, row 3 and offset 0, moving down gives offset 1 with row 3, which
	 * highlights task 4.
	 */
	public final void handleInput() {
		if (GameCanvas.isKeyPressed(32768)) {
			if (this.selectedRow == 0 && this.scrollOffset > 0) {
				--this.scrollOffset;
			}
			if (this.selectedRow > 0) {
				--this.selectedRow;
			} else {
				this.selectedRow = 0;
			}
			Ui.resetKeys();
			refresh();
		} else if (GameCanvas.isKeyPressed(32769)) {
			if (this.selectedRow == this.visibleRows - 1
					&& this.scrollOffset < GameData.tasks.size() - this.visibleRows) {
				++this.scrollOffset;
			}
			// With fewer than four tasks the row cannot move past the last task.
			if (this.selectedRow < this.visibleRows - 1 && this.selectedRow < GameData.tasks.size() - 1) {
				++this.selectedRow;
			}
			Ui.resetKeys();
			refresh();
		} else if (!GameCanvas.isKeyPressed(16388) && GameCanvas.isKeyPressed(16390)) {
			Navigator.navigate(-1);
			this.scrollOffset = 0;
			this.selectedRow = 0;
			Ui.resetKeys();
			refresh();
		}
	}
}

/*
 * Checks the task list's cursor, scrolling and exits through keys and taps, reading selectedRow
 * and scrollOffset from the screen and the highlight from pixels.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 任务: four visible rows of the six tasks, a scroll bar and the soft-key corners. */
public class TaskTest extends GameHarness {
	/** row i spans y = boxTop 27 + unit * (i + 5) + 24 * i, 24 tall, x 16 to 214; the bar x 214 to 224 */
	static int rowY(int i) {
		// For row 2 this is boxTop + 28 + 48, so boxTop + 76.
		return BaseScreen.boxTop + 4 * (i + 5) + 24 * i;
	}

	static void assertAt(int row, int offset) {
		assertEquals("row", row, field(TaskScreen.getInstance(), "selectedRow"));
		assertEquals("offset", offset, field(TaskScreen.getInstance(), "scrollOffset"));
	}

	@Test
	public void downAndUpMoveTheSelection() {
		open(TASKS);
		press(DOWN, 2);
		assertAt(2, 0);
		assertEquals(7217462, pixel(18, rowY(2) + 2));
		assertEquals(7296039, pixel(18, rowY(0) + 2));
		press(UP);
		assertAt(1, 0);
		press(UP, 2);
		assertAt(0, 0);
	}

	@Test
	public void downPastTheFourthRowScrollsAndStopsAtTheLastTaskAndUpScrollsBack() {
		open(TASKS);
		press(DOWN, 3);
		assertAt(3, 0);
		press(DOWN);
		assertAt(3, 1);
		press(DOWN, 2);
		assertAt(3, 2);
		press(UP, 4);
		// From row 3 at offset 2, three UP presses reach row 0 and the fourth scrolls back to
		// offset 1.
		assertAt(0, 1);
	}

	@Test
	public void aTapOnARowSelectsIt() {
		open(TASKS);
		tap(120, rowY(2) + 12);
		assertAt(2, 0);
		tap(20, rowY(0) + 23);
		assertAt(0, 0);
	}

	@Test
	public void aTapOnTheScrollBarScrollsTheList() {
		open(TASKS);
		// h spans four 24-pixel rows and three 4-pixel gaps, 108 in all; a tap near the bar's
		// bottom scrolls to the last offset, 2, and one at its middle scrolls to 1.
		int top = rowY(0), h = 24 * 4 + 4 * 3;
		tap(219, top + h - 1);
		assertAt(0, 2);
		tap(219, top + h / 2);
		assertAt(0, 1);
	}

	@Test
	public void backKeyAndSoftKeyCornersReturnToTheMenu() {
		open(TASKS);
		press(DOWN, 4);
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
		assertAt(0, 0);
		int cw = BaseScreen.charWidth, y = GameCanvas.height - BaseScreen.lineHeight / 2;
		open(TASKS);
		press(DOWN, 4);
		tap(cw / 2 + cw, y); // 确定
		assertEquals(7, Navigator.state);
		assertAt(0, 0);
		open(TASKS);
		press(DOWN, 4);
		tap(GameCanvas.width - cw - cw / 2, y); // 返回
		assertEquals(7, Navigator.state);
		assertAt(0, 0);
	}

	@Test
	public void aShortListKeepsTheSelectionOnItsTasks() {
		GameData.tasks.setSize(2);
		open(TASKS);
		press(DOWN, 3);
		assertAt(1, 0);
		tap(120, rowY(3) + 12);
		tap(219, rowY(3));
		// With two tasks, row 1 is the last, and taps at row 3 or on the bar beside it change
		// nothing.
		assertAt(1, 0);
	}
}

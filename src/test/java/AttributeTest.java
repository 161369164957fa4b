import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** 属性: left/right and the arrows step through the party, back leaves to the menu. */
public class AttributeTest extends GameHarness {
	/** arrow tap areas, frame 39 (12x16): y = unit * 4 + frame 17's height 24 + topPanelHeight / 3;
	 * left x = unit * 6, right x = panelWidth 232 + unit - frame 14's width 16 - unit * 5 */
	static final int ARROW_Y = 60, LEFT_X = 24, RIGHT_X = 200;

	static void assertShown(int i) {
		assertEquals(i, BaseScreen.selectedIndex);
		assertSame(member(i), AttributeScreen.getInstance().currentData);
	}

	/** a point in the bottom-left (left true) or bottom-right soft-key corner, dx from its middle */
	static void tapCorner(boolean left, int dx, int dy) {
		int cw = BaseScreen.charWidth;
		int x = left ? cw / 2 + cw : GameCanvas.width - cw - cw / 2;
		tap(x + dx, GameCanvas.height - BaseScreen.lineHeight / 2 + dy);
	}

	@Test
	public void keysAndArrowTapsStepThroughTheMembersAndWrap() {
		open(ATTRIBUTES);
		assertShown(0);
		press(RIGHT);
		assertShown(1);
		press(RIGHT);
		assertShown(2);
		press(RIGHT);
		assertShown(0);
		press(LEFT);
		assertShown(2);
		// the far corners of the 12x16 arrow areas
		tap(RIGHT_X + 11, ARROW_Y + 15);
		assertShown(0);
		tap(LEFT_X + 11, ARROW_Y + 15);
		assertShown(2);
		tap(LEFT_X, ARROW_Y);
		assertShown(1);
	}

	@Test
	public void backKeyAndBothSoftKeyCornersReturnToTheMenu() {
		open(ATTRIBUTES);
		press(RIGHT);
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
		assertEquals(0, BaseScreen.selectedIndex);
		open(ATTRIBUTES);
		press(RIGHT);
		tapCorner(false, 0, 0); // 返回
		assertEquals(7, Navigator.state);
		assertEquals(0, BaseScreen.selectedIndex);
		open(ATTRIBUTES);
		tapCorner(true, 0, 0); // 确定
		assertEquals(7, Navigator.state);
	}

	@Test
	public void tapsJustOutsideTheHitAreasDoNothing() {
		open(ATTRIBUTES);
		tap(LEFT_X + 12, ARROW_Y + 15);
		tap(LEFT_X + 11, ARROW_Y + 16);
		tap(RIGHT_X - 1, ARROW_Y);
		tap(RIGHT_X, ARROW_Y - 1);
		assertShown(0);
		int cw = BaseScreen.charWidth;
		// the corners are charWidth * 2 wide from charWidth / 2 in, lineHeight tall
		tapCorner(true, -cw - 1, 0);
		tapCorner(true, cw, 0);
		tapCorner(false, -cw - 1, 0);
		tapCorner(false, cw, 0);
		tapCorner(false, 0, -(BaseScreen.lineHeight + 1) / 2 - 1);
		assertEquals(ATTRIBUTES, Navigator.state);
	}
}

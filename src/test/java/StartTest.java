/*
 * Checks that the MIDlet starts at menu state 7 and that the highlight follows DOWN. FIRE,
 * SOFT_RIGHT and a tap must move between the menu and the screens, and a pause and resume must
 * keep the open screen and member 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends GameHarness {
	@Test
	public void theMidletShowsTheMenuAndItsLinesOpenTheScreens() {
		assertEquals(7, Navigator.state);
		// the selected line is highlighted
		int y = BaseScreen.contentHeight + (BaseScreen.margin << 2) + 2;
		assertEquals(7217462, pixel(GameCanvas.width / 4 + 4, y));
		press(DOWN);
		assertEquals(13352821, pixel(GameCanvas.width / 4 + 4, y));
		press(FIRE);
		assertEquals(BAG, Navigator.state);
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
		// a tap on the 任务 line
		tap(GameCanvas.width / 2, y + TASKS * (BaseScreen.lineHeight + (BaseScreen.margin << 1)));
		assertEquals(TASKS, Navigator.state);
	}

	@Test
	public void pauseAndResumeKeepTheGame() throws Exception {
		open(BAG);
		GameData hero = member(0);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		settle();
		assertEquals(BAG, Navigator.state);
		assertEquals(hero, member(0));
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
	}
}

/*
 * Drives the bag screen (行囊) through the harness with key presses and taps at computed screen
 * positions, then checks its private fields by name and the party and bag counts in GameData. Each
 * test starts from the bag just opened, so its item lists and cursor positions follow from the new
 * game's data. The helpers rebuild the screen's layout arithmetic (the item grid, the member
 * picker and the confirm dialog) to hit the right spots.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class BagTest extends GameHarness {
	/**
	 * C is the size of one item cell in the five-column grid.
	 */
	static final int P = BaseScreen.padding, C = 22;

	@Before
	public void openBag() {
		open(BAG);
	}

	static Object f(String name) {
		// Reads a private field of the bag screen through the harness's reflection helper.
		return field(BagScreen.getInstance(), name);
	}

	static int[] list() {
		// Only the first itemCount entries of bagItems are the shown list; the array beyond them
		// is not compared.
		return Arrays.copyOf((int[]) f("bagItems"), (Integer) f("itemCount"));
	}

	static String message() {
		return ((String[]) f("usageMessages"))[0];
	}

	static void tapCell(int i, int dx, int dy) {
		// Cell i sits in column i % 5 and row i / 5, with a gap of P between columns and 2P
		// between rows; for example, cell 7 is column 2, row 1, so x = 4 * 5 + 22 * 2 + 11 = 75
		// before dx.
		tap(P * (3 + i % 5) + C * (i % 5) + C / 2 + dx,
				P * (6 + (i / 5 << 1)) + BaseScreen.frameHeight + (BaseScreen.barGap << 1) + C * (i / 5) + C / 2 + dy);
	}

	/** by taps: list entry i, again for its actions, 使用, then member m (twice unless m is 0) */
	static void use(int i, int m) {
		tapCell(i, 0, 0);
		tapCell(i, 0, 0);
		tapCell(i, 25, 10);
		// x is the middle of the area right of 160; rows are (180 - 16) / 3 = 54 apart, so member
		// 2 is at 108 + frameHeight + 28.
		int x = 160 + (GameCanvas.width - 160) / 2, y = (180 - 4 * P) / 3 * m + BaseScreen.frameHeight + 4 * P + 12;
		if (m > 0) {
			tap(x, y);
		}
		tap(x, y);
	}

	@Test
	public void theTabsListTheirItemTypes() {
		press(LEFT);
		assertEquals(0, f("tabIndex"));
		assertArrayEquals(new int[] { 1, 3, 4, 6, 8, 10, 14, 15, 16, 19, 92 }, list());
		press(RIGHT);
		assertArrayEquals(new int[] { 17, 18, 89, 90, 91 }, list());
		// a quest item is picked but offers no actions
		press(FIRE, 2);
		assertEquals(1, f("actionChoice"));
		assertEquals(false, f("actionMenuOpen"));
		press(SOFT_RIGHT);
		// 124 across, inside the third tab of the tab bar.
		tap(P * 6 + 80 + 20, P * 3 + BaseScreen.frameHeight + 8);
		assertEquals(2, f("tabIndex"));
		assertArrayEquals(new int[] { 11, 12, 13 }, list());
		press(RIGHT);
		// The last tab does not wrap to the first.
		assertEquals(2, f("tabIndex"));
	}

	@Test
	public void equipmentTakesItsSlotAndTheOldItemReturns() {
		press(FIRE, 4);
		assertEquals(1, member(0).stats[2]);
		assertEquals(0, GameData.bagCounts[1]);
		assertEquals(1, GameData.bagCounts[2]);
		assertEquals(28, member(0).stats[17]);
		// the returned 2 (job 0) into member 2's empty weapon slot
		assertEquals(2, list()[0]);
		use(0, 2);
		assertEquals(2, member(2).stats[2]);
		assertEquals(0, GameData.bagCounts[2]);
		// The empty slot's id 0 is not counted into the bag.
		assertEquals(0, GameData.bagCounts[0]);
		assertEquals(28 + 15, member(2).stats[17]);
	}

	@Test
	public void equipmentRefusesTooLowALevelAndAnotherJob() {
		// 3 needs level 20, member 0 is 10
		press(FIRE);
		press(RIGHT);
		press(FIRE, 3);
		assertEquals(true, f("messageShown"));
		assertEquals("等级不足", message());
		press(SOFT_RIGHT);
		assertEquals(false, f("messageShown"));
		// 4 is for job 1, member 0 has job 0
		use(2, 0);
		assertEquals(true, f("messageShown"));
		assertEquals("性别不符", message());
		assertEquals(2, member(0).stats[2]);
		assertEquals(1, GameData.bagCounts[3]);
		assertEquals(1, GameData.bagCounts[4]);
	}

	@Test
	public void potionsHealByAmountAndByPercentUpToTheMaxima() {
		// 11: 50 HP on member 2 (180/260)
		press(RIGHT, 2);
		press(FIRE, 3);
		press(DOWN, 2);
		press(FIRE);
		assertEquals(230, member(2).stats[9]);
		assertEquals(30, member(2).stats[13]);
		assertEquals(4, GameData.bagCounts[11]);
		// 13: 50 percent on member 1: HP 90 + 80 capped at 160, MP 60 + 65 of 130
		use(2, 1);
		assertEquals(160, member(1).stats[9]);
		assertEquals(125, member(1).stats[13]);
		assertEquals(1, GameData.bagCounts[13]);
	}

	@Test
	public void aSkillBookIsLearntOnceAndOnlyByItsMember() {
		// 15 teaches skill 3 to member 0 (skills 1, 2)
		use(7, 0);
		assertEquals(3, member(0).stats[37]);
		assertEquals(3, member(0).stats[40]);
		assertEquals(0, GameData.bagCounts[15]);
		// 16 teaches skill 1, which member 0 knows
		assertEquals(16, list()[7]);
		use(7, 0);
		assertEquals(true, f("messageShown"));
		assertEquals(false, f("canLearn"));
		press(FIRE);
		// and is not member 2's book
		use(7, 2);
		assertEquals(true, f("messageShown"));
		assertEquals(true, f("canLearn"));
		assertEquals(3, member(0).stats[37]);
		assertEquals(1, member(2).stats[37]);
		assertEquals(1, GameData.bagCounts[16]);
	}

	@Test
	public void dropAsksThenRemovesTheWholeStack() {
		// 92, the last entry, held twice: cancel first
		tapCell(10, 0, 0);
		tapCell(10, 0, 0);
		tapCell(10, 25, 30);
		tapCell(10, 25, 30);
		assertEquals(true, f("confirmOpen"));
		// 取消's left edge is the dialog's left edge + 2 * charWidth + 4P; adding one more charWidth
		// aims at the middle of its highlight.
		int x = (GameCanvas.width - 4 * BaseScreen.charWidth - 4 * P) / 2 + 3 * BaseScreen.charWidth + 4 * P;
		tap(x, GameCanvas.height / 2);
		tap(x, GameCanvas.height / 2);
		assertEquals(false, f("confirmOpen"));
		assertEquals(2, GameData.bagCounts[92]);
		press(FIRE);
		press(DOWN);
		// The keys reopen the drop and confirm with the default choice.
		press(FIRE, 2);
		assertEquals(0, GameData.bagCounts[92]);
		assertArrayEquals(new int[] { 1, 3, 4, 6, 8, 10, 14, 15, 16, 19 }, list());
		// The cursor falls back to the new last entry.
		assertEquals(9, f("itemCursor"));
	}

	@Test
	public void compareOpensAndCloses() {
		// Pixel (4, 93) lies where the comparison is drawn, in the soft-key colour 15920805.
		int before = pixel(4, 93);
		press(FIRE, 2);
		press(DOWN, 2);
		press(FIRE);
		assertEquals(true, f("subMenuOpen"));
		assertEquals(15920805, pixel(4, 93));
		press(FIRE);
		assertEquals(false, f("subMenuOpen"));
		assertEquals(before, pixel(4, 93));
		assertEquals(2, member(0).stats[2]);
		assertEquals(1, GameData.bagCounts[1]);
		// leaving the comparison by back leaves no action behind: 清心露 then offers its member picker
		press(FIRE);
		press(DOWN, 2);
		press(FIRE);
		press(SOFT_RIGHT);
		press(RIGHT, 6);
		press(FIRE, 2);
		assertEquals(0, f("actionIndex"));
		press(FIRE);
		// 60 + 30 percent of 80, capped at 80
		assertEquals(80, member(0).stats[13]);
	}

	@Test
	public void backClosesOneLayerAtATimeThenLeaves() {
		press(RIGHT, 2);
		press(FIRE, 3);
		press(DOWN);
		assertEquals(true, f("subMenuOpen"));
		press(SOFT_RIGHT);
		assertEquals(false, f("subMenuOpen"));
		assertEquals(2, f("actionChoice"));
		// The middle of the 返回 corner, which spans W - 2.5 * charWidth to W - charWidth / 2.
		tap(GameCanvas.width - BaseScreen.charWidth * 3 / 2, GameCanvas.height - 5);
		assertEquals(-1, f("actionChoice"));
		assertEquals(BAG, Navigator.state);
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
		assertEquals(5, GameData.bagCounts[11]);
		// back in, the list is tab 0's again
		press(FIRE);
		assertEquals(0, f("tabIndex"));
		// The same 11 entries as tab 0 at the start of theTabsListTheirItemTypes.
		assertEquals(11, list().length);
	}
}

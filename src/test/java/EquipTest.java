import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EquipTest extends GameHarness {
	private final short[] bag = GameData.bagCounts;

	private static EquipPanel panel() {
		return EquipPanel.getInstance();
	}

	private static boolean flag(String name) {
		return ((Boolean) field(panel(), name)).booleanValue();
	}

	/** in the open picker, by taps: the cursor's row opens the compare menu, then its button
	 * (0 对比, 1 装备, 2 丢弃) is chosen and tapped again. Taps, because after an equip attempt the
	 * confirm key reopens the 装备/卸下 menu before it reaches the picker. */
	private static void choose(int button) {
		int row = ((Integer) field(panel(), "selectedRow")).intValue();
		tap(120, 132 + 28 * row);
		int y = 134 + 28 * row + 20 * button;
		if (button != 0) {
			tap(145, y);
		}
		tap(145, y);
	}

	@Test
	public void equipFromThePickerSwapsWithTheBagAndRaisesTheTotals() {
		open(EQUIPMENT);
		GameData hero = member(0);
		assertEquals(220, hero.stats[10]);
		press(FIRE); // the slots
		press(RIGHT); // clothing
		press(FIRE); // 装备 / 卸下
		press(FIRE); // the picker: item 8
		press(FIRE); // 对比 / 装备 / 丢弃
		press(DOWN);
		press(FIRE);
		assertEquals(8, hero.stats[3]);
		assertEquals(0, bag[8]);
		assertEquals(1, bag[7]);
		// clothing 7 gave HP 20 and defence 5, clothing 8 gives HP 40 and defence 12
		assertEquals(240, hero.stats[10]);
		assertEquals(140, hero.stats[9]);
		assertEquals(22, hero.stats[21]);
		assertEquals(7, ((int[][]) field(panel(), "itemLists"))[2][0]);
	}

	@Test
	public void unequipReturnsTheItemAndAnEmptySlotOnlyShowsTheMessage() {
		open(EQUIPMENT);
		GameData hero = member(0);
		press(FIRE);
		press(FIRE);
		press(DOWN); // 卸下
		press(FIRE);
		assertEquals(0, hero.stats[2]);
		assertEquals(1, bag[2]);
		assertEquals(20, hero.stats[17]);
		assertFalse(flag("noEquipOpen"));
		press(DOWN);
		press(FIRE);
		assertTrue(flag("noEquipOpen"));
		assertEquals(1, bag[2]);
		assertEquals(0, bag[0]);
		assertEquals(0, hero.stats[2]);
		press(FIRE);
		assertFalse(flag("noEquipOpen"));
	}

	@Test
	public void levelAndJobWarningsKeepTheWeaponAndTheExactLevelIsEnough() {
		open(EQUIPMENT);
		GameData hero = member(0);
		press(FIRE, 3); // the weapon picker: items 1, 3 (level 20), 4 (job 1)
		press(DOWN);
		choose(1);
		assertTrue(flag("warningOpen"));
		assertEquals("\u7b49\u7ea7\u4e0d\u8db3", field(panel(), "warningText"));
		press(FIRE);
		assertFalse(flag("warningOpen"));
		press(DOWN);
		choose(1);
		assertEquals("\u6027\u522b\u4e0d\u7b26", field(panel(), "warningText"));
		press(FIRE);
		hero.stats[0] = 0; // below item 4's level 1 as well
		choose(1);
		assertEquals("\u7b49\u7ea7\u4e0d\u8db3\uff0c\u6027\u522b\u4e0d\u7b26", field(panel(), "warningText"));
		press(FIRE);
		assertEquals(2, hero.stats[2]);
		assertEquals(1, bag[3]);
		assertEquals(1, bag[4]);
		hero.stats[0] = 20;
		press(UP); // item 3
		choose(1);
		assertFalse(flag("warningOpen"));
		assertEquals(3, hero.stats[2]);
		assertEquals(0, bag[3]);
	}

	@Test
	public void aScrolledPickerEquipsTheItemUnderTheCursor() {
		bag[2] = 1; // weapons in the bag: 1, 2, 3, 4
		open(EQUIPMENT);
		press(LEFT); // wraps to member 2, who has no weapon
		assertEquals(2, BaseScreen.currentIndex);
		press(FIRE, 3);
		press(DOWN, 3); // row 2, scrolled by one
		press(UP, 2); // row 0: item 2
		assertEquals(1, field(panel(), "scrollOffset"));
		choose(1);
		GameData m = member(2);
		assertEquals(2, m.stats[2]);
		assertEquals(0, bag[2]);
		assertEquals(1, bag[1]);
		assertEquals(28 + 15, m.stats[17]);
		// the last copy is gone, so the window steps back
		assertEquals(0, field(panel(), "scrollOffset"));
		assertEquals(2, member(0).stats[2]);
	}

	@Test
	public void discardAsksFirstThenDropsTheWholeStack() {
		open(EQUIPMENT);
		tap(68, 154); // the shoes slot
		tap(68, 154); // its menu
		tap(90, 164); // 装备: the picker, item 10 (2 held)
		choose(2);
		assertTrue(flag("confirmOpen"));
		assertEquals(2, bag[10]);
		press(RIGHT); // 取消
		press(FIRE);
		assertFalse(flag("confirmOpen"));
		assertEquals(2, bag[10]);
		choose(2);
		tap(100, 159); // 确定
		assertFalse(flag("confirmOpen"));
		assertEquals(0, bag[10]);
		assertEquals(0, ((int[]) field(panel(), "itemCounts"))[3]);
		assertEquals(9, member(0).stats[5]);
	}

	@Test
	public void theComparisonViewOpensAndClosesWithoutEquipping() {
		open(EQUIPMENT);
		press(FIRE, 4); // the weapon picker's compare menu
		press(FIRE); // 对比
		assertTrue(flag("attributesOpen"));
		assertFalse(flag("compareOpen"));
		press(SOFT_RIGHT);
		assertFalse(flag("attributesOpen"));
		assertTrue(flag("itemPanelOpen"));
		assertEquals(2, member(0).stats[2]);
		assertEquals(1, bag[1]);
	}
}

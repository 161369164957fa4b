import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 法宝: the skill popup and casting a heal. Levels 10, 8, 12; HP 120/220, 90/160, 180/260; MP 40,
 * 60, 30. Skill 1 治疗术 (tab 0, row 0): cost 10, amount 30 + 5 a level, kind 5; skill 2 剑气 (row
 * 1) kind 1; skill 5 灵泉 (tab 1, row 0): cost 15, amount 50 + 10 a level, kind 5.
 */
public class TreasureTest extends GameHarness {
	static Object get(String name) {
		return field(TreasureScreen.getInstance(), name);
	}

	static void assertStats(int hp0, int mp0, int hp1, int mp1, int hp2) {
		assertEquals("HP 0", hp0, member(0).stats[9]);
		assertEquals("MP 0", mp0, member(0).stats[13]);
		assertEquals("HP 1", hp1, member(1).stats[9]);
		assertEquals("MP 1", mp1, member(1).stats[13]);
		assertEquals("HP 2", hp2, member(2).stats[9]);
	}

	/** the popup's row j is highlighted */
	static int rowColor(int j) {
		return pixel(30, 60 + 4 * (3 + j) + 17 * (1 + j) + 2);
	}

	@Test
	public void thePopupListsTheOwnSkillsOrAfterDownTheTreasureSkills() {
		open(TREASURE);
		press(FIRE);
		assertEquals(true, get("popupOpen"));
		assertEquals(0, get("tabIndex"));
		assertEquals(15920805, pixel(4, 200));
		press(DOWN);
		assertEquals(1, get("cursorIndex"));
		assertEquals(7217462, rowColor(1));
		assertEquals(7296039, rowColor(0));
		// the third row holds no skill: neither down nor a tap reaches it
		press(DOWN);
		tap(30, 60 + 4 * 5 + 17 * 3 + 2);
		assertEquals(1, get("cursorIndex"));
		press(SOFT_RIGHT);
		assertEquals(false, get("popupOpen"));
		assertEquals(0, get("cursorIndex"));
		press(DOWN);
		assertEquals(1, get("tabIndex"));
		press(FIRE);
		assertEquals(true, get("popupOpen"));
		assertEquals(1, get("tabIndex"));
	}

	@Test
	public void aHealOnAnotherMemberCostsByTheTargetsLevel() {
		member(0).stats[13] = 80;
		member(1).stats[9] = 60;
		open(TREASURE);
		press(FIRE, 2);
		assertEquals(true, get("confirmMode"));
		press(RIGHT);
		assertEquals(1, get("targetIndex"));
		press(FIRE);
		// cost 10 + 8 * 5 - 5 = 45, heal 5 * 8 + 30 = 70
		assertStats(120, 35, 130, 60, 180);
		assertEquals(false, get("confirmMode"));
	}

	/** casts the chosen tab's first skill on the caster itself */
	static void castOnSelf(boolean treasureTab) {
		if (treasureTab) {
			press(SOFT_RIGHT);
			press(DOWN);
		}
		press(FIRE, 3);
	}

	@Test
	public void aCostEqualToTheMpIsCastAndLeavesNone() {
		member(0).stats[13] = 55;
		open(TREASURE);
		// 治疗术: cost 10 + 10 * 5 - 5 = 55, heal 5 * 10 + 30 = 80
		castOnSelf(false);
		assertStats(200, 0, 90, 60, 180);
		// 灵泉: cost 15 + 50 - 5 = 60, heal 10 * 10 + 50 = 150, capped at 220
		member(0).stats[13] = 60;
		castOnSelf(true);
		assertStats(220, 0, 90, 60, 180);
		assertEquals(false, get("insufficientShown"));
	}

	@Test
	public void aCostAboveTheMpShowsTheMessageAndChangesNothing() {
		member(0).stats[13] = 54;
		open(TREASURE);
		castOnSelf(false);
		assertEquals(true, get("insufficientShown"));
		assertEquals(13352821, pixel(92, 148)); // the 魔法不足 panel
		press(FIRE);
		assertEquals(false, get("insufficientShown"));
		assertEquals(false, get("confirmMode"));
		castOnSelf(true);
		assertEquals(true, get("insufficientShown"));
		assertStats(120, 54, 90, 60, 180);
	}

	@Test
	public void onlyAHealOpensTheTargetDialogAndBackingOutCastsNothing() {
		member(0).stats[13] = 80;
		open(TREASURE);
		press(FIRE);
		press(RIGHT); // no member step inside the popup
		assertEquals(0, BaseScreen.selectedIndex);
		press(DOWN);
		press(FIRE); // 剑气 is no heal
		assertEquals(false, get("confirmMode"));
		press(FIRE);
		assertStats(120, 80, 90, 60, 180);
		press(UP);
		press(FIRE);
		assertEquals(true, get("confirmMode"));
		press(SOFT_RIGHT);
		assertEquals(false, get("confirmMode"));
		assertEquals(true, get("popupOpen"));
		press(FIRE);
		assertStats(120, 80, 90, 60, 180);
		press(SOFT_RIGHT, 3);
		assertEquals(7, Navigator.state);
	}

	@Test
	public void theShownMemberCastsAndLeftWrapsTheTarget() {
		member(1).stats[13] = 130;
		member(2).stats[9] = 100;
		open(TREASURE);
		press(RIGHT);
		press(FIRE, 2);
		press(LEFT);
		assertEquals(2, get("targetIndex"));
		assertEquals(1, BaseScreen.selectedIndex);
		press(FIRE);
		// member 1's 治疗术 on member 2: cost 10 + 12 * 5 - 5 = 65, heal 5 * 12 + 30 = 90
		assertStats(120, 60, 90, 65, 190);
	}
}

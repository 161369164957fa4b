/*
 * Calls GameData's rules straight on member 0 of the fresh game, without any screen. refresh
 * rebuilds the totals from the base, the equipment and the treasure, and restore adds to a stat
 * under a cap. The forge methods roll, raise the stage and add a bonus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The party rules the screens rest on, on the new game's members. */
public class RulesTest extends GameHarness {
	@Test
	public void refreshTotalsTheBaseTheEquipmentAndTheTreasure() {
		GameData hero = member(0);
		// base attack 20 + 青锋剑 15; base HP 200 + 布衣 20; critical 5 + 青锋剑 1 + treasure 5;
		// speed 10 + 草鞋 2 + treasure 3
		assertEquals(35, hero.stats[17]);
		assertEquals(220, hero.stats[10]);
		assertEquals(11, hero.stats[25]);
		assertEquals(15, hero.stats[29]);
		hero.stats[2] = 0;
		hero.stats[3] = 0;
		// Clearing slots 2 and 3 drops attack and maximum HP to their base values, while current
		// HP 120 stays.
		hero.refresh(false, true);
		assertEquals(20, hero.stats[17]);
		assertEquals(200, hero.stats[10]);
		assertEquals(120, hero.stats[9]);
		// no treasure, no treasure bonus
		hero.stats[33] = 0;
		hero.refresh(false, true);
		assertEquals(5, hero.stats[25]);
	}

	@Test
	public void currentHpRisesWithItsMaximumOrIsCutToIt() {
		GameData hero = member(0);
		hero.stats[4] = 6; // 铁盔, HP + 20
		hero.refresh(false, false);
		assertEquals(240, hero.stats[10]);
		assertEquals(120, hero.stats[9]);
		hero.stats[4] = 0;
		hero.refresh(false, false);
		hero.stats[4] = 6;
		hero.refresh(true, true);
		// With the first flag true, current HP rises by the 20 the maximum gained: 120 to 140.
		assertEquals(140, hero.stats[9]);
		hero.stats[9] = 240;
		hero.stats[4] = 0;
		hero.refresh(true, false);
		assertEquals(240, hero.stats[9]);
		hero.refresh(false, true);
		// The first flag alone left current HP at 240, above the maximum of 220; the second flag
		// cuts it down to the maximum.
		assertEquals(220, hero.stats[9]);
	}

	@Test
	public void restoreIsCappedAtTheNextSlot() {
		GameData hero = member(0);
		hero.restore(9, 30);
		assertEquals(150, hero.stats[9]);
		hero.restore(9, 1000);
		assertEquals(hero.stats[10], hero.stats[9]);
		hero.restore(13, 1000);
		// Slot 13 is capped by the value in slot 14, 80 here.
		assertEquals(80, hero.stats[13]);
	}

	@Test
	public void learnSkillAppendsAndCounts() {
		GameData hero = member(0);
		hero.learnSkill(3);
		assertEquals(3, hero.stats[37]);
		assertEquals(3, hero.stats[40]);
		assertEquals(1, hero.stats[38]);
	}

	@Test
	public void forgeOddsFallWithTheStage() {
		GameData hero = member(0);
		roll(79);
		// The draw must fall under the stage's threshold: 80 at stage 0 and 40 at stage 2.
		assertTrue(hero.tryForge());
		roll(80);
		assertFalse(hero.tryForge());
		hero.growth[0] = 2;
		roll(39);
		assertTrue(hero.tryForge());
		roll(40);
		assertFalse(hero.tryForge());
	}

	@Test
	public void aForgedTreasureStartsItsStageAtLevelOneAndAddsItsBonus() {
		GameData hero = member(0);
		hero.upgradeTreasure();
		hero.applyForgeBonus(GameData.forgeBonus[0]);
		assertEquals(1, hero.growth[0]);
		assertEquals(1, hero.growth[1]);
		assertEquals(0, hero.growth[2]);
		assertEquals(8, hero.growth[3]);
		assertEquals(5, hero.growth[4]);
		// the totals follow the treasure's new bonus
		assertEquals(14, hero.stats[25]);
		assertEquals(17, hero.stats[29]);
	}
}

/*
 * Drives the forge screen by keys and taps. roll fixes every random draw, open(FORGE) shows member
 * 0, and a tap or FIRE starts a forge. awaitResult then polls the screen's private flags until the
 * result appears. The tests read the member's growth array, its stats and the gem counts in the
 * bag after a success, a failure and four refusals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForgeTest extends GameHarness {
	private final short[] bag = GameData.bagCounts;

	private static ForgeScreen forge() {
		return ForgeScreen.getInstance();
	}

	private static boolean flag(String name) {
		return ((Boolean) field(forge(), name)).booleanValue();
	}

	/** waits out the 50 frames of a forge */
	private static void awaitResult() {
		// Polls at most 120 times at 50 ms, about six seconds, and stops as soon as showResult
		// turns true; the asserts after the loop turn a timeout into a failure rather than a hang.
		for (int i = 0; i < 120 && !flag("showResult"); i++) {
			sleep(50);
		}
		assertTrue(flag("showResult"));
		assertFalse(flag("crafting"));
	}

	/** the strip of the soft keys */
	private static int[] softKeys() {
		int h = BaseScreen.lineHeight;
		// Takes the bottom lineHeight rows across the full width as one int array, so two captures
		// can be compared with assertArrayEquals.
		return screen().getRGB(0, GameCanvas.height - h, GameCanvas.width, h, null, 0, GameCanvas.width);
	}

	@Test
	public void aLevelSevenTreasureForgesToTheNextStage() {
		roll(79); // under 80 at stage 0
		GameData hero = member(0);
		int critical = hero.stats[25], speed = hero.stats[29];
		open(FORGE);
		int[] keys = softKeys();
		tap(120, 180); // 开始锻造
		assertTrue(flag("crafting"));
		assertArrayEquals("the soft keys while forging", keys, softKeys());
		press(RIGHT); // no other member while forging
		assertEquals(0, forge().roleIndex);
		awaitResult();
		assertEquals("\u953b\u9020\u6210\u529f\uff01", field(forge(), "resultMessage"));
		assertEquals(1, hero.growth[0]);
		assertEquals(1, hero.growth[1]);
		assertEquals(0, hero.growth[2]);
		// member 0's stage 1 bonus: critical 3, speed 2
		assertEquals(8, hero.growth[3]);
		assertEquals(5, hero.growth[4]);
		assertEquals(critical + 3, hero.stats[25]);
		assertEquals(speed + 2, hero.stats[29]);
		// Member 0 starts with 3 gems of item 89 and stage 0 takes 2 of them, leaving 1.
		assertEquals(1, bag[89]);
		press(FIRE);
		assertFalse(flag("showResult"));
		assertFalse(flag("crafting"));
	}

	@Test
	public void aFailedForgeStillSpendsTheStagesGems() {
		roll(60); // not under 60 at stage 1
		GameData hero = member(0);
		hero.growth[0] = 1;
		// Stage 1 spends item 90: all 3 are gone after the failed roll, while item 89 stays at 3.
		bag[90] = 3;
		open(FORGE);
		press(FIRE);
		awaitResult();
		assertEquals("\u953b\u9020\u5931\u8d25\uff01", field(forge(), "resultMessage"));
		assertEquals(1, hero.growth[0]);
		assertEquals(7, hero.growth[1]);
		assertEquals(5, hero.growth[3]);
		assertEquals(0, bag[90]);
		assertEquals(3, bag[89]);
	}

	@Test
	public void noTreasureTooFewGemsALowLevelAndTheTopStageRefuse() {
		// With every draw 0, any forge that started would succeed, so crafting staying false shows
		// a refusal and not a failed roll.
		roll(0);
		GameData hero = member(0);
		member(1).growth[1] = 7;
		open(FORGE); // member 0 can forge: 3 gems of 2
		press(RIGHT); // member 1 has no treasure
		assertEquals(1, forge().roleIndex);
		press(FIRE);
		assertFalse(flag("crafting"));
		assertEquals(0, member(1).growth[0]);
		press(LEFT);
		bag[89] = 1;
		press(FIRE);
		assertFalse(flag("crafting"));
		assertEquals(0, hero.growth[0]);
		bag[89] = 3;
		hero.growth[1] = 6; // below level 7
		press(FIRE);
		assertFalse(flag("crafting"));
		assertEquals(3, bag[89]);
		// at the top stage the gem check of the stage before is not redone
		hero.growth[1] = 7;
		hero.growth[0] = 3;
		press(FIRE);
		assertFalse(flag("crafting"));
		assertFalse(flag("showResult"));
		assertEquals(3, hero.growth[0]);
		assertEquals(7, hero.growth[1]);
		assertEquals(3, bag[89]);
		assertEquals(1, bag[90]);
		assertEquals(1, bag[91]);
	}
}

import java.util.Random;
import java.util.Vector;

/**
 * A party member, and the game's state: the party, the bag, the gold and the tasks. The new game
 * is read from newgame.txt, the treasure tables and the text colours from tables.txt.
 */
public final class GameData {
	/** GameData[side][member], side 0 is the party */
	public static final GameData[][] characters = new GameData[1][3];
	public static final GameData[][] roles = characters, roster = characters;
	/** members per side */
	public static final int[] partyCounts = new int[1];
	public static final int[] slotCounts = partyCounts, roleCounts = partyCounts, counts = partyCounts;
	/** held count per item id */
	public static final short[] bagCounts = new short[GameData2.itemTable.length / 14];
	public static final short[] items = bagCounts;
	public static int gold;
	/** task ids: title string 365 + 2n, description 366 + 2n */
	public static final Vector tasks = new Vector();

	private static final String[] tables = GameData2.readLines("/tables.txt");
	/** treasure experience, 7 levels per stage: index level - 1 + stage * 7 */
	public static final short[] expTable = GameData2.shorts(GameData2.numbers(GameData2.line(tables, "treasure")));
	/** critical and speed bonus of a forge, index roleId * 3 + new stage - 1 */
	public static final short[][] forgeBonus = new short[9][2];
	/** the colour of each digit after TextBox's 'r' code */
	public static final int[] colors = GameData2.numbers(GameData2.line(tables, "colors"));
	static Random random = new Random();

	static {
		int[] v = GameData2.numbers(GameData2.line(tables, "forge"));
		for (int i = 0; i < v.length; i++) {
			forgeBonus[i >> 1][i & 1] = (short) v[i];
		}
	}

	/** stats index of each total: HP and MP maxima, attack, defence, critical, speed; the base value follows it */
	private static final int[] TOTALS = { 10, 14, 17, 21, 25, 29 };
	/** the equipped item ids in stats */
	private static final int[] SLOTS = { 2, 3, 4, 5 };

	/** 0 level, 1 experience, 2-5 equipped item ids, 7 name, 8 portrait, 9 HP, 13 MP, 33 treasure,
	 * 37 number of skills, 38 on the skill ids */
	public final short[] stats = new short[48];
	public final short[] state = stats, attrs = stats, values = stats;
	/** the treasure: 0 stage, 1 level, 2 experience, 3 critical bonus in percent, 4 speed bonus */
	public final short[] growth = new short[5];
	public final short[] treasure = growth;
	/** [0] count, then the treasure's skill ids */
	public final short[] extraTreasures = new short[8];
	public int job;
	/** the member's own id */
	public int roleId;

	/** fills the party, bag, gold and tasks with the new game */
	public static void newGame() {
		String[] lines = GameData2.readLines("/newgame.txt");
		for (int i = 0; i < bagCounts.length; i++) {
			bagCounts[i] = 0;
		}
		tasks.removeAllElements();
		GameData m = null;
		int count = 0;
		for (int i = 0; i < lines.length; i++) {
			String l = lines[i];
			int[] v = GameData2.numbers(l);
			if (l.startsWith("gold ")) {
				gold = v[0];
			} else if (l.startsWith("tasks ")) {
				for (int k = 0; k < v.length; k++) {
					tasks.addElement(new Integer(v[k]));
				}
			} else if (l.startsWith("bag ")) {
				for (int k = 0; k < v.length; k += 2) {
					bagCounts[v[k]] = (short) v[k + 1];
				}
			} else if (l.startsWith("member ")) {
				m = characters[0][count++] = new GameData();
				m.roleId = v[0];
				m.job = v[1];
			} else if (l.startsWith("stats ")) {
				for (int k = 0; k < v.length; k += 2) {
					m.stats[v[k]] = (short) v[k + 1];
				}
			} else if (l.startsWith("growth ")) {
				System.arraycopy(GameData2.shorts(v), 0, m.growth, 0, v.length);
			} else if (l.startsWith("extra ")) {
				m.extraTreasures[0] = (short) v.length;
				System.arraycopy(GameData2.shorts(v), 0, m.extraTreasures, 1, v.length);
			}
		}
		partyCounts[0] = count;
		for (int i = 0; i < count; i++) {
			characters[0][i].refresh(false, true);
		}
	}

	/**
	 * Totals from the base values, the four equipped items' fields 0-5 and the treasure's bonuses.
	 * raise: current HP and MP rise with their maxima; cap: they are cut to the maxima.
	 */
	public void refresh(boolean raise, boolean cap) {
		for (int i = 0; i < TOTALS.length; i++) {
			int t = TOTALS[i];
			int v = stats[t + 1];
			for (int s = 0; s < SLOTS.length; s++) {
				v += GameData2.itemTable[stats[SLOTS[s]] * 14 + i];
			}
			if (stats[33] > 0 && i >= 4) {
				v += growth[i - 1];
			}
			if (i < 2) {
				if (raise && v > stats[t]) {
					stats[t - 1] += v - stats[t];
				}
				if (cap && stats[t - 1] > v) {
					stats[t - 1] = (short) v;
				}
			}
			stats[t] = (short) v;
		}
	}

	/** stats[i] grows by amount, capped at stats[i + 1] */
	public void restore(int i, int amount) {
		stats[i] = (short) Math.min(stats[i] + amount, stats[i + 1]);
	}

	public void learnSkill(int id) {
		stats[38 + stats[37]++] = (short) id;
	}

	/** succeeds less often at higher stages: 80, 60 and 40 percent from stage 0, 1 and 2 */
	public boolean tryForge() {
		return random.nextInt(100) < 80 - growth[0] * 20;
	}

	/** the next stage, at level 1 with no experience */
	public void upgradeTreasure() {
		growth[0]++;
		growth[1] = 1;
		growth[2] = 0;
	}

	public void applyForgeBonus(short[] b) {
		growth[3] += b[0];
		growth[4] += b[1];
		refresh(false, false);
	}
}

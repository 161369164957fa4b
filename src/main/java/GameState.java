/** GameData's party and bag under the names EquipPanel uses. */
public final class GameState {
	public static final GameData[][] players = GameData.characters;
	public static final int[] playerCounts = GameData.partyCounts;
	public static final short[] inventory = GameData.bagCounts;
}

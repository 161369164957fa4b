/** GameData2's level table under the name AttributeScreen uses. */
public final class LevelTable {
	public static final short[] expTable = GameData2.levelCaps;
}

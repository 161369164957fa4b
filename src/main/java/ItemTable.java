/** GameData2's item table under the name EquipPanel uses. */
public final class ItemTable {
	public static final short[] data = GameData2.itemTable;
}

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's tables, read once at start: items (items.txt, 14 fields an item id), skills
 * (skills.txt, 17 fields a skill id) and the experience of each level (tables.txt).
 */
public final class GameData2 {
	/** 14 fields per item id: 0-5 the six stats, 6 name, 7 description, 8 skill id, 9 price,
	 * 10 type, 11 icon frame, 12 job or member id, 13 level needed or potion mode */
	public static final short[] itemTable = table(readLines("/items.txt"), 14);
	/** skills: 0 name, 2 description, 6 base MP cost, 7 base amount, 15 kind, 16 amount per level */
	public static final short[][] treasureData = rows(readLines("/skills.txt"), 17);
	/** experience of each level */
	public static final short[] levelCaps = shorts(numbers(line(readLines("/tables.txt"), "levels")));

	/** the lines of a UTF-8 text resource */
	public static String[] readLines(String name) {
		try {
			InputStream in = GameData2.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			Vector lines = new Vector();
			int start = 0;
			for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
			if (start < text.length()) {
				lines.addElement(text.substring(start));
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + name);
		}
	}

	/** the whole numbers of a line, separated by spaces; words among them are skipped */
	public static int[] numbers(String line) {
		Vector v = new Vector();
		int start = 0;
		for (int i = 0; i <= line.length(); i++) {
			if (i == line.length() || line.charAt(i) == ' ') {
				try {
					v.addElement(Integer.valueOf(line.substring(start, i)));
				} catch (NumberFormatException e) {
					// a word or an empty field
				}
				start = i + 1;
			}
		}
		int[] result = new int[v.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return result;
	}

	/** the first line that begins with key */
	public static String line(String[] lines, String key) {
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(key + " ")) {
				return lines[i];
			}
		}
		return "";
	}

	public static short[] shorts(int[] v) {
		short[] result = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			result[i] = (short) v[i];
		}
		return result;
	}

	/** lines of "id field field ..."; ids not listed keep all fields 0 */
	private static short[][] rows(String[] lines, int fields) {
		int count = 0;
		for (int i = 0; i < lines.length; i++) {
			int[] v = numbers(lines[i]);
			if (v.length > 0 && !lines[i].startsWith("#")) {
				count = Math.max(count, v[0] + 1);
			}
		}
		short[][] result = new short[count][fields];
		for (int i = 0; i < lines.length; i++) {
			int[] v = numbers(lines[i]);
			if (v.length > 0 && !lines[i].startsWith("#")) {
				for (int f = 1; f < v.length; f++) {
					result[v[0]][f - 1] = (short) v[f];
				}
			}
		}
		return result;
	}

	private static short[] table(String[] lines, int fields) {
		short[][] r = rows(lines, fields);
		short[] result = new short[r.length * fields];
		for (int i = 0; i < r.length; i++) {
			System.arraycopy(r[i], 0, result, i * fields, fields);
		}
		return result;
	}
}

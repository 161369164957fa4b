import javax.microedition.lcdui.Graphics;

/**
 * An animated frame sheet. Sheet n is read from /sheetn.txt (its frames) and /sheetn_actions.txt,
 * where line k lists the frames of action k.
 */
public final class Sprite {
	/** the sheet's frames */
	public FontTable frames;
	private String[] actions;
	private int[] sequence = new int[0];
	private int step, ticks, tick, x, y;

	public static Sprite create(int sheet, int action, int x, int y) {
		Sprite s = new Sprite();
		s.frames = new FontTable("/sheet" + sheet + ".txt");
		s.actions = GameData2.readLines("/sheet" + sheet + "_actions.txt");
		s.setAction(action, 1);
		s.setPosition(x, y);
		return s;
	}

	/** the animation to play and how many draws each of its frames stays */
	public void setAction(int action, int ticks) {
		sequence = action >= 0 && action < actions.length ? GameData2.numbers(actions[action]) : new int[0];
		this.ticks = ticks;
		step = tick = 0;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** draws the current frame and steps the animation */
	public void draw(Graphics g, int dx, int dy) {
		if (sequence.length == 0) {
			return;
		}
		frames.drawFrame(g, sequence[step], x + dx, y + dy, false);
		if (++tick >= ticks) {
			tick = 0;
			step = (step + 1) % sequence.length;
		}
	}
}

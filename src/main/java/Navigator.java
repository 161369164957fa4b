import javax.microedition.lcdui.Graphics;

/**
 * The state of the game and the game menu (state 7), the first screen. States 0 to 6 are the
 * menu's lines in order: 属性, 行囊, 装备, 法宝, 锻造, 任务 and 贩卖.
 */
public final class Navigator {
	static int state = 7;
	/** the state navigate(-1) goes back to */
	static int previous = 7;
	/** the menu line under the cursor */
	static int selected = 0;
	static final String[] labels = { "属性", "行囊", "装备", "法宝", "锻造", "任务", "贩卖" };

	/** s >= 0 opens state s and remembers where it came from; -1 goes back */
	public static void navigate(int s) {
		if (s < 0) {
			state = previous;
		} else {
			previous = state;
			state = s;
		}
	}

	public static void goTo(int s) {
		navigate(s);
	}

	private static int rowTop(int i) {
		return BaseScreen.contentHeight + (BaseScreen.margin << 2) + i * (BaseScreen.lineHeight + (BaseScreen.margin << 1));
	}

	static void paintMenu(Graphics g) {
		BaseScreen.drawBackground(g);
		int rowHeight = BaseScreen.lineHeight + BaseScreen.margin;
		for (int i = 0; i < labels.length; i++) {
			Draw.drawPanel(g, GameCanvas.width / 4, rowTop(i), GameCanvas.width / 2, rowHeight, i == selected ? 7217462 : 13352821, 1);
			g.setColor(i == selected ? 0xFFFFFF : 3285254);
			g.drawString(labels[i], (GameCanvas.width - labels[i].length() * BaseScreen.charWidth) / 2, rowTop(i) + (BaseScreen.margin >> 1), 0);
		}
	}

	/** up/down and confirm, or a tap on a line, open that line's screen */
	static void handleMenu() {
		if (GameCanvas.isKeyPressed(32768)) {
			selected = (selected + labels.length - 1) % labels.length;
		} else if (GameCanvas.isKeyPressed(32769)) {
			selected = (selected + 1) % labels.length;
		} else if (GameCanvas.isKeyPressed(16388)) {
			open(selected);
		}
		for (int i = 0; i < labels.length; i++) {
			BaseScreen.setRect(BaseScreen.touch, GameCanvas.width / 4, rowTop(i), GameCanvas.width * 3 / 4, rowTop(i) + BaseScreen.lineHeight + BaseScreen.margin);
			if (GameCanvas.isTapped(BaseScreen.touch)) {
				selected = i;
				open(i);
			}
		}
	}

	private static void open(int s) {
		navigate(s);
		// the screen opened this tick must not take the same key or tap
		Draw.resetKeys();
	}
}

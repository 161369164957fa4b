import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the game loop. Each tick takes one key press and one tap, runs the
 * current state's key method, paints, and then clears that tick's input.
 */
public class GameCanvas extends Canvas implements Runnable {
	/** canvas size, set before any screen is built */
	public static int width, height, screenWidth, screenHeight;
	/** the system font that TextBox and the screens' drawString use */
	public static Font font;
	/** true while no tap is pending; the screens run their touch code only when it is false */
	public static boolean released = true;

	/** the game key of this tick and the one waiting for the next tick */
	static int key, pendingKey;
	/** the tap of this tick and the one waiting for the next tick */
	static int tapX, tapY, pendingX, pendingY;
	static boolean tapPending;
	private boolean running;

	public GameCanvas() {
		setFullScreenMode(true);
		width = screenWidth = getWidth();
		height = screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// loads the string table, the sheets and the fonts, and starts at the menu
		Draw.setState(7);
		GameData.newGame();
	}

	public void run() {
		while (true) {
			if (running) {
				synchronized (this) {
					key = pendingKey;
					pendingKey = 0;
					if (tapPending) {
						tapX = pendingX;
						tapY = pendingY;
						tapPending = false;
						released = false;
					}
				}
				switch (Navigator.state) {
				case 0: AttributeScreen.handleInput(); break;
				case 1: BagScreen.getInstance().handleKeyPress(); break;
				case 2: EquipPanel.getInstance().handleKey(); break;
				case 3: TreasureScreen.getInstance().handleKeys(); break;
				case 4: ForgeScreen.getInstance().handleKeys(); break;
				case 5: TaskScreen.getInstance().handleInput(); break;
				case 6: break; // the sell screen reads its keys in paintSell
				default: Navigator.handleMenu();
				}
				repaint();
				serviceRepaints();
				key = 0;
				released = true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		g.setClip(0, 0, width, height);
		switch (Navigator.state) {
		case 0: AttributeScreen.getInstance().paint(g); break;
		case 1: BagScreen.getInstance().paint(g); break;
		case 2: EquipPanel.getInstance().paintPanel(g); break;
		case 3: TreasureScreen.getInstance().drawScreen(g); break;
		case 4: ForgeScreen.getInstance().paint(g); break;
		case 5: TaskScreen.getInstance().paint(g); break;
		case 6:
			BagScreen.drawBackground(g);
			BagScreen.drawSoftKeys(g);
			BagScreen.getInstance().paintSell(g);
			break;
		default: Navigator.paintMenu(g);
		}
	}

	/** resumes the loop */
	public void showNotify() {
		running = true;
	}

	/** pauses the loop once the canvas is no longer shown */
	public void hideNotify() {
		// MicroEmulator sends the hide of a setCurrent on the canvas already shown after its show
		running = running && isShown();
	}

	protected synchronized void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1: pendingKey = 32768; break;
		case -2: pendingKey = 32769; break;
		case -3: pendingKey = 32770; break;
		case -4: pendingKey = 32771; break;
		case -5:
		case -6: pendingKey = 16388; break;
		case -7: pendingKey = 16390; break;
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		pendingX = x;
		pendingY = y;
		tapPending = true;
	}

	/** the game key was pressed this tick */
	public static boolean isKeyPressed(int k) {
		return key == k;
	}

	/** a tap of this tick lies in r = {x1, y1, x2, y2} */
	public static boolean isTapped(int[] r) {
		return !released && tapX >= r[0] && tapX < r[2] && tapY >= r[1] && tapY < r[3];
	}

	/** drops this tick's key and tap and those still waiting */
	static void clearInput() {
		key = pendingKey = 0;
		tapPending = false;
		released = true;
	}
}

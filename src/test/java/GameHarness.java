import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts GameMidlet once in MicroEmulator, in-process and headless, in the large device, and gives
 * the tests keys and taps through the emulator. Every test starts at the menu of a new game, with
 * the screens built anew.
 */
public abstract class GameHarness {
	/** MicroEmulator's key codes */
	protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** the menu's lines */
	protected static final int ATTRIBUTES = 0, BAG = 1, EQUIPMENT = 2, TREASURE = 3, FORGE = 4, TASKS = 5, SELL = 6;
	protected static DisplayAccess display;

	@BeforeClass
	public static void startGame() throws Exception {
		if (display == null) {
			org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
					"--appclassloader", "system", "GameMidlet" });
			display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			settle();
		}
	}

	@Before
	public void newGame() throws Exception {
		Draw.setState(7);
		settle();
		String[] screens = { "AttributeScreen", "BagScreen", "EquipPanel", "TreasureScreen", "ForgeScreen", "TaskScreen" };
		for (int i = 0; i < screens.length; i++) {
			java.lang.reflect.Field f = Class.forName(screens[i]).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		BaseScreen.selectedIndex = BaseScreen.currentIndex = 0;
		Navigator.selected = 0;
		GameData.random = new java.util.Random();
		GameData.newGame();
		settle();
	}

	/** waits until the game loop has taken the input and painted after it */
	protected static void settle() {
		sleep(40);
		for (int i = 0; i < 400 && (GameCanvas.pendingKey != 0 || GameCanvas.tapPending); i++) {
			sleep(5);
		}
		sleep(150);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void press(int code) {
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	protected static void press(int code, int times) {
		for (int i = 0; i < times; i++) {
			press(code);
		}
	}

	protected static void tap(int x, int y) {
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		settle();
	}

	/** opens a menu line by keys */
	protected static void open(int line) {
		while (Navigator.selected != line) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** what the emulator shows: two captures alike, so not one taken while the loop paints */
	protected static BufferedImage screen() {
		BufferedImage last = capture();
		for (int i = 0; i < 50; i++) {
			sleep(10);
			BufferedImage b = capture();
			if (java.util.Arrays.equals(pixels(last), pixels(b))) {
				return b;
			}
			last = b;
		}
		return last;
	}

	private static BufferedImage capture() {
		BufferedImage b = new BufferedImage(GameCanvas.width, GameCanvas.height, BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage(), 0, 0, null);
		return b;
	}

	private static int[] pixels(BufferedImage b) {
		return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
	}

	protected static int pixel(int x, int y) {
		return screen().getRGB(x, y) & 0xFFFFFF;
	}

	/** GameData.random then always draws value */
	protected static void roll(final int value) {
		GameData.random = new java.util.Random() {
			public int nextInt(int bound) {
				return value;
			}
		};
	}

	protected static GameData member(int i) {
		return GameData.characters[0][i];
	}

	/** a private field of a screen */
	protected static Object field(Object screen, String name) {
		try {
			java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

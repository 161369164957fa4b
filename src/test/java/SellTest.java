import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class SellTest extends GameHarness {
	static final int P = BaseScreen.padding, W = GameCanvas.width, H = GameCanvas.height, CW = BaseScreen.charWidth;
	/** the arrows of the price box, and the soft keys */
	static final int ARROW_Y = (H - 6 * P - 3 * BaseScreen.lineHeight) / 2 + 3 * P + BaseScreen.lineHeight + 6,
			LESS_X = W / 4 + 6 * P - 4, MORE_X = W * 3 / 4 - 6 * P + 4, KEY_Y = H - 5;

	@Before
	public void openSell() {
		// up wraps the menu cursor to 贩卖
		press(UP);
		open(SELL);
	}

	static Object f(String name) {
		return field(BagScreen.getInstance(), name);
	}

	static void tapCell(int i) {
		tap((W - 160) / 2 + P * (2 + i % 5) + 22 * (i % 5) + 11, (H - 180) / 2 + P * (2 + (i / 5 << 1)) + 22 * (i / 5) + 11);
	}

	@Test
	public void theAmountStaysWithinOneAndTheHeldCount() {
		// 10, held twice
		press(DOWN);
		press(FIRE);
		assertEquals(true, f("priceEditing"));
		press(LEFT);
		assertEquals(1, f("sellAmount"));
		press(RIGHT, 2);
		assertEquals(2, f("sellAmount"));
		tap(LESS_X, ARROW_Y);
		tap(LESS_X, ARROW_Y);
		assertEquals(1, f("sellAmount"));
		tap(MORE_X, ARROW_Y);
		tap(MORE_X, ARROW_Y);
		assertEquals(2, f("sellAmount"));
		assertEquals(2, GameData.bagCounts[10]);
		assertEquals(500, GameData.gold);
	}

	@Test
	public void aCancelledAmountIsNotCarriedToTheNextItem() {
		// 2 of item 10, cancelled in the dialog, then item 1, held once
		press(DOWN);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertEquals(1, f("sellAmount"));
		press(UP);
		press(FIRE, 3);
		assertEquals(0, GameData.bagCounts[1]);
		assertEquals(500 + 20, GameData.gold);
	}

	@Test
	public void confirmingPaysAFifthOfThePricePerUnit() {
		// 12, held three times, price 40
		press(DOWN);
		press(RIGHT, 2);
		press(FIRE);
		press(RIGHT);
		// up leaves the cell under the open price box alone
		press(UP);
		press(FIRE);
		assertEquals(true, f("confirmOpen"));
		// back closes the dialog only
		press(SOFT_RIGHT);
		assertEquals(false, f("confirmOpen"));
		assertEquals(true, f("priceEditing"));
		press(FIRE, 2);
		assertEquals(1, GameData.bagCounts[12]);
		assertEquals(500 + 2 * 8, GameData.gold);
		assertEquals(false, f("priceEditing"));
		assertEquals(1, f("sellAmount"));
	}

	@Test
	public void theHighestIdCanBeSoldOut() {
		assertArrayEquals(new int[] { 1, 3, 4, 6, 8, 10, 11, 12, 13, 14, 15, 16, 92 },
				Arrays.copyOf((int[]) f("sellItems"), (Integer) f("sellCount")));
		// 92, held twice, price 55, by taps: cell, cell, more, 确定 soft key, 确定 in the dialog
		tapCell(12);
		tapCell(12);
		tap(MORE_X, ARROW_Y);
		tap(CW * 3 / 2, KEY_Y);
		tap((W - 4 * CW - 4 * P) / 2 + CW, H / 2);
		assertEquals(0, GameData.bagCounts[92]);
		assertEquals(500 + 22, GameData.gold);
		assertEquals(12, f("sellCount"));
		assertEquals(11, f("itemCursor"));
	}

	@Test
	public void backAtTheGridReturnsToTheMenu() {
		press(DOWN);
		press(FIRE);
		press(RIGHT);
		// the soft key closes the price box first
		tap(W - CW * 3 / 2, KEY_Y);
		assertEquals(false, f("priceEditing"));
		assertEquals(1, f("sellAmount"));
		assertEquals(SELL, Navigator.state);
		press(SOFT_RIGHT);
		assertEquals(7, Navigator.state);
		assertEquals(0, f("itemCursor"));
		press(FIRE);
		assertEquals(SELL, Navigator.state);
		tap(W - CW * 3 / 2, KEY_Y);
		assertEquals(7, Navigator.state);
	}
}

/*
 * Builds TextBox instances by hand and reads their lines and glyphOffsets arrays to check how text
 * is split into rows. It scrolls one box after a paint and paints colour codes onto a white image.
 * It also asks a TextLayout for glyph advances and heights.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** TextBox's wrapping, colour codes and scrolling, and TextLayout's glyph look-up. */
public class TextTest extends GameHarness {
	/**
	 * DW is the drawn width of one digit, the column bound for the colour check.
	 */
	static final int CW = BaseScreen.charWidth, DW = GameCanvas.font.charWidth('1');

	/** rows of line i, and the start and length of each */
	static String rows(TextBox box, int i) {
		StringBuffer b = new StringBuffer();
		// Entries 3 and 4 of a line bound a range of glyphOffsets read in pairs, each a start and
		// a length within the line's own chars.
		for (int r = box.lines[i][3]; r < box.lines[i][4]; r += 2) {
			b.append(new String(box.lines[i], box.glyphOffsets[r], box.glyphOffsets[r + 1])).append('|');
		}
		return b.toString();
	}

	@Test
	public void linesWrapAtTheWidthAtLineEndsOrAtTheTerminator() {
		TextBox box = new TextBox(5, 1, GameCanvas.font);
		box.setRegion(0, 0, CW * 3 + CW / 2, 200, 0);
		// Three and a half characters of width fit three per row, so ten split 3, 3, 3, 1.
		assertEquals("一二三|四五六|七八九|十|", rows(box, box.addLine("一二三四五六七八九十")));
		// CRLF breaks once, two line feeds twice
		assertEquals("一|二|", rows(box, box.addLine("一\r\n二")));
		assertEquals("一||二|", rows(box, box.addLine("一\n\n二")));
		box.terminator = '，';
		assertEquals("一二|三|", rows(box, box.addLine("一二，三")));
		// terminator 1 keeps the text as one row
		box.terminator = 1;
		assertEquals("一二三四五|", rows(box, box.addLine("一二三四五")));
	}

	@Test
	public void aFullBoxReusesTheRowsOfTheLineItOverwritesAndALineMayWrapIntoManyRows() {
		TextBox box = new TextBox(1, 1, GameCanvas.font);
		box.setRegion(0, 0, CW + CW / 2, 200, 0);
		for (int i = 0; i < 200; i++) {
			box.addLine("一二");
		}
		assertEquals(0, box.lines[0][3]);
		assertEquals("一|二|", rows(box, 0));
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 200; i++) {
			text.append('三');
		}
		// A width of one and a half characters holds one per row, so 200 glyphs give 200 rows,
		// each a char and a bar: 400 in all.
		assertEquals(400, rows(box, box.addLine(text.toString())).length());
	}

	@Test
	public void scrollingStaysWithinTheText() {
		TextBox box = new TextBox(1, 1, GameCanvas.font);
		box.setRegion(0, 0, CW * 2, box.lineHeight, 0);
		box.addLine("一二三四五六七八");
		box.paint(Image.createImage(GameCanvas.width, GameCanvas.height).getGraphics(), false);
		box.scrollTo(1000);
		// Eight characters at two a row give four rows in a one-row region, so scrolling stops
		// three rows down.
		assertEquals(box.lineHeight * 3, box.scrollPos);
		box.scrollBy(-1000);
		assertEquals(0, box.scrollPos);
	}

	@Test
	public void colourCodesColourTheTextAndAreNotDrawn() {
		Image image = Image.createImage(CW * 4, 40);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, CW * 4, 40);
		TextBox box = new TextBox(1, 1, GameCanvas.font);
		box.setRegion(0, 0, CW * 4, 40, 0);
		// colour 6 is red
		box.addLine("r61g1");
		g.setColor(0x00FF00);
		// The graphics colour is green, so any black pixels come from the text, not from that
		// colour.
		box.paint(g, true);
		int[] argb = new int[CW * 4 * 40];
		image.getRGB(argb, 0, CW * 4, 0, 0, CW * 4, 40);
		int red = 0, black = 0, misplaced = 0;
		for (int i = 0; i < argb.length; i++) {
			int x = i % (CW * 4), r = argb[i] >> 16 & 0xFF, gb = argb[i] & 0xFFFF;
			// the display keeps 16 bits a pixel, so colours come back near, not equal
			if (r > 0xE0 && gb < 0x2020) {
				red++;
				misplaced += x < DW ? 0 : 1;
			} else if (r < 0x20 && gb < 0x2020) {
				black++;
				misplaced += x >= DW && x < DW * 2 ? 0 : 1;
			}
		}
		assertTrue(red > 0);
		assertTrue(black > 0);
		// Red may show only within the first digit width and black only within the second.
		assertEquals(0, misplaced);
	}

	@Test
	public void glyphsAreLookedUpInTheCharMap() {
		TextLayout layout = Draw.textLayouts[3];
		String mapped = "%+-/0123456789:";
		for (int i = 0; i < mapped.length(); i++) {
			assertEquals(mapped.substring(i, i + 1), 6, layout.advanceOf(mapped.charAt(i)));
		}
		// characters the map lacks take glyph 0
		String unmapped = " .;A国";
		for (int i = 0; i < unmapped.length(); i++) {
			// Unmapped characters take glyph 0's advance of 12, twice a mapped glyph's 6.
			assertEquals(unmapped.substring(i, i + 1), 12, layout.advanceOf(unmapped.charAt(i)));
		}
		assertEquals(12, layout.getHeight());
		assertEquals(8, Draw.textLayouts[4].glyphHeightOf('7'));
	}
}

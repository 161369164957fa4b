import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
	FontTable font;
	private static int metrics[] = new int[4];
	/** character mapping: [0] font table, [1] count n, then n sorted characters followed by their glyph indices */
	char chars[];
	
	private int height;
	/** glyph index and advance of each character to draw, in pairs */
	private static short index_adv[] = new short[64];
	private static int count, 
	// results of the last glyph lookup
	lastIndex, lastAdv, lastHeight;
	
	public static TextLayout readFrom(DataInputStream file, FontTable fontTables[]) throws IOException {
		int 
		// keep the count of characters mapping
		s = file.readShort() & 0x0000FFFF;
		// if empty, then there is no mapping
		if(s <= 0) return null;
		TextLayout c = new TextLayout();
		c.chars = new char[s];
		for(int i = 0; i < s; i++)
		{
			c.chars[i] = (char)file.readShort();
		}
		// bind c as the same as c's table indicated
		if(fontTables != null) 
			if(c.chars[0] < fontTables.length)
				if(fontTables[c.chars[0]] != null)
					c.bindFont(fontTables[c.chars[0]]);
		// If chars[0] names no loaded table, the layout is returned without a font bound.
		return c;
	}
	
	// bind the character mapping with the given font table
	public final void bindFont(FontTable font) 
	{
		this.font = font;
		// metrics is static and shared, so every lookup overwrites it. Frame 0's height becomes
		// the common height.
		this.font.getFrameInfo(metrics, 0);
		height = metrics[3];
	}
	
	// get the glyph index of g by a binary search over the mapping
	private int getIndex(char g) {
		int low = 2;
		if(chars[2] == g) {
			lastIndex = chars[2 + chars[1]];// interlace code
		}else{
			// Keys sit in chars[2..n+1] and each value sits n places after its key; h is
			// exclusive. With n = 4, h = 6 and the first probe is 4. chars[2] was already checked,
			// so reaching i == low means no match and index 0.
			int h = 2 + chars[1], i = (h + 2) >> 1;
			for(lastIndex = 0; i != low; i = (low + h) >> 1)
				if(chars[i] <= g)
				{
					if(chars[i] >= g) {
						lastIndex = chars[i + chars[1]];
						break;
					}
					low = i;
				}
				else
					h = i;
		}
		return lastIndex;
	}

	// get the advance of g
	public final int advanceOf(char g)
	{
		font.getFrameInfo(metrics, getIndex(g));
		return lastAdv = metrics[2];
	}

	// get the height of g
	public final int glyphHeightOf(char g)
	{
		font.getFrameInfo(metrics, getIndex(g));
		return lastHeight = metrics[3];
	}

	// get the common height of all glyphes
	public final int getHeight()
	{
		return height;
	}

	public final void drawString(String s, Graphics g, int x, int y, int alignment)
	{
		int 

		totalLength = 0,	i = 0,	length = s.length(), drawn = 0;
		// compute the total advance
		count = 0;
		// index_adv holds 32 pairs by default. A longer string replaces it with a larger static
		// array, which later calls keep using.
		if(length > 32) {
			index_adv = new short[length << 1];
		}
		for(; i < length; i++) {
			totalLength += advanceOf(s.charAt(i));
			index_adv[count++] = (short)lastIndex;
			index_adv[count++] = (short)lastAdv;
		}
		// Centering uses the summed advance, so a 40-pixel string shifts x left by 20. Vertical
		// alignment uses the common height, not the height of each glyph.
		if ((alignment & Graphics.HCENTER) != 0) {
			x -= (totalLength >> 1);
		} else if ((alignment & Graphics.RIGHT) != 0) {
			x -= totalLength;
		}
		if ((alignment & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((alignment & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		// Go through all characters && show them
		for(i = 0, length = s.length(); i < length; i++)
		{
			font.drawFrame(g, index_adv[drawn++], x, y, false);
			x += index_adv[drawn++];
		}
	}

	// breaks the text into lines no wider than width; out receives each line's start and length,
	// the text is taken to start at offset 6; returns the number of lines
	public static int wrapText(Font f, int width, char string[], int s_begin, int length, char[] out, int out_start)
	{
		// The text is taken to start at 6, so the exclusive end is length + 6 and the first line
		// always starts at 6.
		length += 6;// exclusively
		int x = 0, w, out_length = out_start;
		out[out_length++] = (char)6;
		while(s_begin < length)
		{
			char c = string[s_begin];
			if(c == '\r' || c == '\n') {
				out[out_length] = (char)(s_begin++ - (out[out_length - 1]));
				out_length++;
				// A '\n' right after '\r' is skipped, so CRLF breaks once. "\n\n" still breaks
				// twice.
				if(s_begin < length)
				{
					if(((c = string[s_begin]) == '\n') &&
					c != string[s_begin - 1]) s_begin++;
					out[out_length++] = (char)s_begin;
					x = 0;
				}
				continue;
			}
			// The character that overflows starts the next line and its width carries over. With
			// width 20 and 6-pixel glyphs, three fit and the fourth opens line two with x = 6.
			if((x += (w = f.charWidth(c))) > width)
			{
				out[out_length] = (char)(s_begin - (out[out_length - 1]));
				out_length++;
				out[out_length++] = (char)s_begin; x = w;
			}
			s_begin++;
		}
		// An odd entry count means the last line has a start but no length yet, so it runs to the
		// end.
		if(((out_length - out_start) & 1) != 0) {
			out[out_length] = (char)(length - out[out_length - 1]);
			out_length++;
		}
		return (out_length - out_start) >> 1;
	}
	
	// like wrapText, but breaks lines on content_splitter instead of line ends
	public static int wrapTextOnChar(Font f, int width, char content_splitter, char string[], int s_begin, int length, char[] out, int out_start)
	{
		length += 6;
		char c;
		int out_length = out_start, x = 0, w;
		out[out_length++] = (char)6;
		while(s_begin < length)
		{
			// The splitter itself belongs to no line, so two adjacent splitters give an empty
			// line.
			if((c = string[s_begin]) == content_splitter)
			{
				out[out_length] = (char)(s_begin++ - (out[out_length - 1]));
				out_length++;
				if(s_begin < length) {
					out[out_length++] = (char)s_begin; x = 0;
				}
				continue;
			}
			if((x += (w = f.charWidth(c))) > width)
			{
				out[out_length] = (char)(s_begin - (out[out_length - 1]));
				out_length++;
				out[out_length++] = (char)(s_begin);x = w;
			}
			s_begin++;
		}
		if(((out_length - out_start) & 1) != 0) {
			out[out_length] = (char)(length - out[out_length - 1]);
			out_length++;
		}
		return (out_length - out_start) >> 1;
	}
	
}

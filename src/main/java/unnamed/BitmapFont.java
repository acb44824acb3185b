package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a grid of equally sized cells in one image. Characters are looked up through
 * charIndex, and any char without a glyph falls back to the last glyph, which has no image.
 */
public final class BitmapFont {
	public int caseMode = CASE_MODE_AUTO;
	public static final int CASE_MODE_NONE = 0;
	public static final int CASE_MODE_LOWER = 2;
	public static final int CASE_MODE_UPPER = 1;
	public static final int CASE_MODE_AUTO = 0;
	public int lineHeight;

	/**
	 * @param image              image containing the font bitmap
	 * @param row_count          number of glyph rows
	 * @param column_count       number of glyphs in a row
	 * @param crop_x             glyph widths
	 * @param encoding_tile      characters of the glyphs in tile order
	 * @param letter_spacing     spacing between letters
	 * @param line_spacing       line spacing
	 * @param cell_x             cell width
	 * @param cell_y             cell height
	 */
	public BitmapFont(Image image, int row_count, int column_count, int[] crop_x,
										char[] encoding_tile, int letter_spacing, int line_spacing, int cell_x,
										int cell_y) {
		this.letterSpacing = letter_spacing;
		defaultLineHeight = line_spacing;
		lineHeight = line_spacing;
		initGlyphs(image, row_count, column_count, crop_x, encoding_tile, cell_x,
				cell_y);
	}

	/** Maps each alphabet letter to the letter of the other case. */
	public char[] caseMap;
	
	public int letterSpacing;
	public int tabWidth = 5;
	public int spaceWidth = 5;

	public int glyphCount;
	public char maxCharIndex = 0;
	public boolean shadowEnabled = false;
	public boolean shadowOffset = true;
	private void initGlyphs(Image image, int row_count, int column_count,
			int[] crop_x, char[] encoding_tile, int cell_x, int cell_y) {
		useNewlineWidth = true;
		this.cellHeight = cell_y;
		// The array has one slot more than the glyph list. That slot, at glyphCount - 1, is kept
		// for the unknown-character glyph.
		glyphCount = encoding_tile.length + 1;
		if (crop_x.length == 0)
			ErrorDialog.showError("widths.length == 0!");
		if (crop_x.length != encoding_tile.length)
			ErrorDialog
					.showError("widths.length != chars.length");

		glyphs = new Glyph[glyphCount];

		// Tiles are numbered row by row as gli = y * column_count + x, so with column_count = 8 the
		// tile at row 2, column 3 is glyph 19 and uses crop_x[19]. row_count * column_count must not
		// exceed crop_x.length, or the width lookup throws.
		for (int y = 0; y < row_count; y++) {
			for (int x = 0; x < column_count; x++) {
				int gli = y * column_count + x;
				glyphs[gli] = new Glyph(image, x * cell_x, y * cell_y,
						crop_x[gli], cell_y);
			}
		}

		// glyphs array has extra item representing unknown glyph.
		glyphs[glyphCount - 1] = new Glyph(null, 0, 0, 0, cell_y);

		for (int i = 0; i < glyphCount - 1; i++)
			maxCharIndex = (encoding_tile[i] > maxCharIndex ? encoding_tile[i]
					: maxCharIndex);
		// Sized by the highest encoded char, so memory grows with the largest code point rather
		// than with the number of glyphs.
		charIndex = new int[maxCharIndex + 1];

		// Every slot starts at the unknown glyph, and the next loop overwrites only encoded chars.
		// If a char appears twice in encoding_tile, the later tile wins.
		for (int i = 0; i < maxCharIndex + 1; i++)
			charIndex[i] = glyphCount - 1;
		for (int i = 0; i < glyphCount - 1; i++)
			charIndex[encoding_tile[i]] = i;

		// ALPHABET
		// find the lowest and highest letter of each case
		for (int i = 0; i < lowerAlphabet.length(); i++) {
			char c = lowerAlphabet.charAt(i);
			maxMappedChar = (c > maxMappedChar ? c : maxMappedChar);

			maxLowerChar = (c > maxLowerChar ? c : maxLowerChar);
			minLowerChar = (c < minLowerChar ? c : minLowerChar);
		}
		for (int i = 0; i < upperAlphabet.length(); i++) {
			char c = upperAlphabet.charAt(i);
			maxMappedChar = (c > maxMappedChar ? c : maxMappedChar);
			maxUpperChar = (c > maxUpperChar ? c : maxUpperChar);
			minUpperChar = (c < minUpperChar ? c : minUpperChar);
		}

		// Indexed directly by char. Both alphabets pair letters by position, so upperAlphabet must
		// be at least as long as lowerAlphabet, and the reverse, or charAt throws.
		caseMap = new char[maxMappedChar + 1];

		for (int i = 0; i < lowerAlphabet.length(); i++) {
			char c = lowerAlphabet.charAt(i);
			char cu = upperAlphabet.charAt(i);
			caseMap[c] = cu;
		}
		for (int i = 0; i < upperAlphabet.length(); i++) {
			char cu = upperAlphabet.charAt(i);
			char c = lowerAlphabet.charAt(i);
			caseMap[cu] = c;
		}

	}

	public int cellHeight;
	public Glyph[] glyphs;
	public int[] charIndex;

	public String lowerAlphabet =
			"абвгдеёжзийклмнопрстуфхцчшщъыьэюя";

	public String upperAlphabet =
			"АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

	public char minUpperChar = 65535;
	public char maxUpperChar = 0;
	// Lower
	public char minLowerChar = 65535;
	public char maxLowerChar = 0;
	private int defaultLineHeight;

	/**
	 * Sums the char widths, adding letterSpacing before every char with a positive width except
	 * the first such char; zero-width chars add nothing. Widths 4 and 6 with letterSpacing 1
	 * give 11.
	 */
	public final int measureWidth(String str) {
		int width = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char chr = str.charAt(i);
			int char_width = charWidth(chr);
			if (char_width > 0) {
				width += (width > 0 ? letterSpacing : 0);
				width += char_width;
			}
		}
		return width;
	}

	/**
	 * Returns the drawn height after clipping to clip. It returns 0 for chars above maxCharIndex
	 * and for the unknown glyph.
	 */
	private int drawChar(Graphics g, int x, int y, char chr, Rect clip) {
		final char mchar = mapChar(chr);
		if (mchar > maxCharIndex)
			return 0;

		int index = charIndex[mchar];
		// The shadow is a solid rectangle behind the cell, widened by one pixel on each side when
		// shadowOffset is set. drawClipped replaces the clip set here.
		if (shadowEnabled) {
			if (mchar != ' ') {
				g
						.setClip(x - 1, y - 1, charWidth(mchar) + 2,
								cellHeight + 2);
				g.setColor(shadowColor);
				if (shadowOffset)
					g.fillRect(x - 1, y, charWidth(mchar) + 2, cellHeight);
				else
					g.fillRect(x, y, charWidth(mchar), cellHeight);
			}
		}
		return glyphs[index].drawClipped(g, x, y, clip);

	}

	public static final int ALIGN_RIGHT = 4;
	public static final int ALIGN_CENTER = 2;

	/**
	 * Only horizontal centring moves the text; the other flags are checked for conflicts, but the
	 * text is still drawn at x. Centring trims the string first so surrounding spaces do not shift
	 * it. A width of 100 with text 40 wide gives an offset of 30.
	 */
	public final Rect drawStringAligned(Graphics g, int x, int y, int width,
			String str, int align, Rect clip) throws IllegalArgumentException {
		if (((align & ALIGN_RIGHT) != 0) && ((align & ALIGN_CENTER) != 0))
			throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_CENTER");
		if (((align & ALIGN_RIGHT) != 0) && ((align & ALIGN_JUSTIFY) != 0))
			throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_JUSTIFY");
		if ((align & ALIGN_CENTER) != 0 && (align & ALIGN_JUSTIFY) != 0)
			throw new IllegalArgumentException("ALIGN_RIGHT && ALIGN_CENTER");
		if ((align & VALIGN_BOTTOM) != 0 && (align & ALIGN_VCENTER) != 0)
			throw new IllegalArgumentException("ALIGN_BOTTOM && ALIGN_VCENTER");
		int x_offset = 0;
		if ((align & ALIGN_CENTER) != 0) {
			str = str.trim();
			x_offset = (width - measureWidth(str)) / 2;
		}
		return drawString(g, x + x_offset, y + 0, str, clip);
	}

	public final static int VALIGN_BOTTOM = 0x20;
	public final static int ALIGN_VCENTER = 0x40;

	public final static int ALIGN_JUSTIFY = 8;

	/**
	 * Returns a rect at (x, y). Its width is the advance of the whole string, and its height is
	 * that of the last visible char drawn.
	 */
	public final Rect drawString(Graphics g, int x, int y, String str,
			Rect clip) {
		if (str == null)
			ErrorDialog
					.showError("gFont.drawString(g, x, y, str, clip_rect): str == null!");

		Rect lrect = new Rect(x, y, 0, 0);

		int len = str.length();
		int xOffset = 0;
		for (int i = 0; i < len; i++) {
			char chr = str.charAt(i);

			int char_width = charWidth(chr);
			if (char_width > 0) {
				// Spacing goes before every visible char except while nothing has advanced yet.
				xOffset += (xOffset > 0 && char_width > 0 ? letterSpacing : 0);
				lrect.height = drawChar(g, x + xOffset, y, chr, clip);
				xOffset += char_width;
			}
		}
		lrect.width = xOffset;
		return lrect;

	}

	/**
	 * Chars above maxCharIndex and the space report a fixed 5 instead of a glyph width. Newline
	 * and CR count as spaceWidth only while useNewlineWidth is set.
	 */
	public final int charWidth(char chr_real) {
		final char chr = mapChar(chr_real);
		if (chr > maxCharIndex)
			return 5;
		else if (chr == ' ')
			return 5;
		else if (chr == '\n' || chr == '\r') {
			if (useNewlineWidth)
				return spaceWidth;
			return 0;
		} else if (chr == '\t')
			return tabWidth;
		else {
			int index = charIndex[chr];
			int xadvance = glyphs[index].width;
			return xadvance;
		}
	}

	public boolean useNewlineWidth;
	public char maxMappedChar = 0;

	public int shadowColor;

	/**
	 * Chars above maxMappedChar, or outside the range of the selected case, pass through
	 * unchanged. Chars inside that range are swapped through caseMap.
	 */
	private char mapChar(char c) {
		if (c > maxMappedChar)
			return c;
		if (caseMode == CASE_MODE_NONE)
			return c;
		else if (caseMode == CASE_MODE_LOWER && (c >= minLowerChar)
				&& (c <= maxLowerChar))
			return caseMap[c];
		else if (caseMode == CASE_MODE_UPPER && (c >= minUpperChar)
				&& (c <= maxUpperChar))
			return caseMap[c];
		return c;
	}

	/**
	 * Restores the line spacing this font was constructed with.
	 */
	public final void reset() {
		lineHeight = defaultLineHeight;
	}
}

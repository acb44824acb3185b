/*
 * Text layout and drawing helpers built around one BitmapFont, plus random numbers through the
 * inherited Random. wrapText breaks a string into rows that fit a pixel width, and drawStrings or
 * drawStringsInto draws such rows with alignment and returns their bounds. The static helpers load
 * PNG images, fill the background and split text at newlines. drawFrame draws a box whose border
 * is tiled from eight 10-pixel sprites, and initCornerSprites must run before it. Constructing an
 * instance stores it as the shared instance that getInstance returns, and its font must be set
 * before any measuring or wrapping.
 */
package unnamed;

import TextGame.Gamelet;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicTools extends Random {
    /**
     * Holds the most recently constructed instance; it is null until the constructor has run once.
     */
    public static GraphicTools instance;

    public BitmapFont font = null;

    /**
     * Sprites 0, 2, 4 and 6 are the top-left, top-right, bottom-right and bottom-left corners.
     * Sprites 1 and 5 are tiled along the top and bottom, and 7 and 3 along the left and right.
     */
    public static Glyph[] cornerSprites = new Glyph[8];
    /**
     * When set, wrapText puts a newline before the text, so the first row starts with '\n'.
     */
    public boolean prefixNewline = true;


    public GraphicTools() {
        instance = this;
    }

    public static GraphicTools getInstance() {
        return instance;
    }

    /**
     * Counts rows whose running height stays strictly below pixels. With cellHeight 10, lineHeight
     * 2 and 34 pixels, n reaches 10 and then 22, which are counted, then 34, which is not, giving
     * 2.
     */
    public final int rowsFitting(int pixels, boolean breaked) {
        int n = 0, count = 0;
        while(n < pixels) {
            n += font.cellHeight;
            if(breaked)
                n += font.lineHeight;
            if(n < pixels)
                count++;
            if(!breaked)
                n += font.lineHeight;
        }
        return count;
    }

    /**
     * Height of that many rows. Without withGap it includes only the gaps between rows: 3 rows of
     * 10 with a gap of 2 give 34. With withGap a trailing gap is added, giving 36.
     */
    public final int rowsHeight(int rows, boolean withGap) {
        return font.lineHeight * (rows + (withGap ? 0 : -1))
                + rows * font.cellHeight;
    }

    //--------------------------------------------------------
    public final String[] wrapText(String text, int pixels) {
        // width is the current row's width. widthTo is the same width plus room for a '-'. colLine
        // counts the characters that still fit with that '-', and minL is the length of the row so
        // far.
        if(font == null)
            ErrorDialog.showError("Font is not set!");
        if(text == null) {
            ErrorDialog
                    .showError("GraphicTools.getStrings():String is null!");
        }
        if(prefixNewline) {
            text = new StringBuffer().append("\n").append(text).toString();
        }

        String line = "";

        int minL = 0;
        int width = 0;
        int add;

        int colLine = 0;
        int hyphenWidth = font.charWidth('-');
        int widthTo = hyphenWidth;

        int col = 0;
        Vector rows = new Vector();
        char c;
        while(col < text.length()) {
            col++;

            c = text.charAt(col - 1);

            add = font.charWidth(c);

            // Letter spacing is added only between characters, and only for characters with
            // non-zero width.
            if(minL > 0 && add > 0) {
                width += font.letterSpacing;
                widthTo += font.letterSpacing;
            }
            width += add;
            widthTo += add;

            if(widthTo <= pixels) {
                colLine++;
            }

            // The character that overflows is not added to the row; the code below decides where
            // the row ends and where reading resumes.
            if(width > pixels) {
                if(minL >= 1) {
                    // too much for line
                    if(isSpace(c)) {
                        // discarding space to reduce width
                        if(isNewline(c)) {
                            // if newline, go once again (with end of line)
                            col--;
                        }
                    } else {
                        char prevChar = line.charAt(minL - 1);
                        // If the row already ends in a space, c is read again to start the next
                        // row, and the trailing space stays in this row.
                        if(isSpace(prevChar)) {
                            col--;
                            if(isNewline(prevChar)) {
                                // if newline, go once again (with end of line)
                                col--;
                            }
                        } else if(isHyphen(prevChar)) {
                            // it is hyphen
                            // go back once and finish the line
                            col--;
                        } else {
                            // find last position when we can split a line
                            int iLastWs = line.lastIndexOf(' ');
                            int iLastT = line.lastIndexOf('\t');
                            int iLastDash = line.lastIndexOf('-');
                            int iLastHyp = (colLine > 0 ? line
                                    .substring(0, colLine).lastIndexOf('`')
                                    : -1);

                            int iLast = iLastT > iLastWs ? iLastT : iLastWs;
                            iLast = iLastHyp > iLast ? iLastHyp : iLast;
                            iLast = iLastDash > iLast ? iLastDash : iLast;

                            // With no break point, c starts the next row and the word is split
                            // where it overflowed.
                            if(iLast == -1) {
                                // if there is no space to split at, then
                                // jump back and end line

                                // but it may split the word
                                col--;
                            } else {
                                boolean isHyp = line.charAt(iLast) == '`';
                                boolean isDash = line.charAt(iLast) == '-';
                                if(isDash) {
                                    iLast++;
                                }
                                line = line.substring(0, iLast);

                                // col moves back to the character after the break. For "ab cde"
                                // overflowing at 'e', the row becomes "ab" and reading resumes at
                                // "cde". A dash stays at the row's end, and a backtick is replaced
                                // by '-'.
                                col -= minL;
                                col += isDash ? iLast - 1 : iLast;
                                if(isHyp) {
                                    line = new StringBuffer().append(line)
                                            .append("-").toString();
                                }
                            }
                        }
                    }
                }
                rows.addElement(line);
                line = "";
                minL = 0;
                width = 0;
                colLine = 0;
                widthTo = hyphenWidth;
            } else if(col < text.length() && text.charAt(col) == '\n') {
                // if next char in string is newline, create a line
                line = new StringBuffer().append(line).append(c)
                        .toString();

                rows.addElement(line);
                line = "";
                minL = 0;
                width = 0;
                colLine = 0;
                widthTo = hyphenWidth;
            } else {
                minL++;
                line = new StringBuffer().append(line).append(c)
                        .toString();
            }
        }
        // Any partial row left at the end is kept.
        if(minL > 0) {
            rows.addElement(line);
        }

        return toArray(rows);
    }

    // ---------------------------------------------------------------------------
    public final Rect drawStrings(Graphics g, String[] rows, int x, int y, int w, int h,
            int anchor) {
        return drawStringsInto(g, rows, x, y, w, h, anchor, null);
    }

    // -------------------------------------------------------------------------
    public final Rect drawStringsInto(Graphics g, String[] rows, int x, int y, int w,
            int h, int anchor, Rect clip) {
        // Bounds start at x and y of 1000, so any drawn row's position replaces them; width keeps
        // the widest row, and height is set to the total advance at the end.
        Rect bounds = new Rect(1000, 1000, 0, 0);
        if(rows == null)
            return bounds;

        if(font == null)
            ErrorDialog.showError("drawStrings: Font not set.");

        // replace missing rows with empty strings
        for(int i = 0; i < rows.length; i++) {
            if(rows[i] == null) {
                rows[i] = "";
            }
        }

        int baseAlign = anchor & ~0x10 & ~0x20 & ~0x40;
        int firstAlign = baseAlign;

        int n = rows.length;
        int oldHeight = 0;
        // The ALIGN_VCENTER test reads the original anchor, before any bits were cleared.
        if((anchor & BitmapFont.ALIGN_VCENTER) != 0) {
            // The block is centred vertically. With 3 rows, cellHeight 10, lineHeight 2 and h
            // 100, the block is 34 high and starts 33 down.
            int h1 = (n) * (font.cellHeight) + (n - 1) * font.lineHeight;
            oldHeight = (h - h1) / 2;
        }

        for(int i = 0; i < rows.length; i++) {
            if(rows[i] == null)
                continue;
            String text = rows[i];

            if(i > 0) {
                oldHeight += font.lineHeight;
            }
            // The row's height is h minus the space already used, kept between 0 and h, and its
            // top is never above y.
            int lineHeight = (h - oldHeight	< 0 ? 0 : h - oldHeight);
            lineHeight = (lineHeight > h ? h : lineHeight);
            int lineY = y + oldHeight < y ? y : y + oldHeight;

            // ALIGN_JUSTIFY is dropped for a paragraph's last row: the final row, a row ending in
            // '\n', or a row followed by one starting with '\n'. It is restored for the next row.
            if(i == rows.length - 1 || text.endsWith("\n")
                    || (i < rows.length - 1) && (rows[i + 1] != null)
                    && (rows[i + 1].startsWith("\n"))) {
                baseAlign &= ~BitmapFont.ALIGN_JUSTIFY;
            }
            // A given clip replaces the per-row layout rectangle for every row.
            Rect layout = (clip != null ? clip : new Rect(x, lineY, w,
                    lineHeight));
            Rect size = font.drawStringAligned(g, x, y + oldHeight, w, text,
                    baseAlign, layout);

            if(size.width > bounds.width) {
                bounds.width = size.width;
            }
            if(size.x < bounds.x) {
                bounds.x = size.x;
            }
            if(size.y < bounds.y) {
                bounds.y = size.y;
            }
            baseAlign = firstAlign;

            // Each row advances by cellHeight, plus lineHeight before every row after the first.
            oldHeight += font.cellHeight;
        }
        bounds.height = oldHeight;
        return bounds;
    }

    private static boolean isHyphen(char prevChar) {
        if(prevChar == '-')
            return true;
        return false;
    }

    private static boolean isSpace(char c) {
        if(c == ' ' || c == '\t' || c == '\n')
            return true;
        return false;
    }

    private static boolean isNewline(char c) {
        if(c == '\n')
            return true;
        return false;
    }

    //-------------------------------------------------------------------------
    public static Image loadImage(String filename) {
        String realPath = Gamelet.fullPath(filename);

        Image result = null;
        try {
            // ".png" is appended to the full path. If the file can't be read, an error is shown
            // and null is returned.
            result = Image.createImage(new StringBuffer().append(realPath)
                    .append(".png").toString());
        } catch(IOException ex) {
            ErrorDialog.showError(new StringBuffer()
                    .append("Cannot open file '").append(realPath)
                    .append("'").toString());
        }
        return result;
    }

    public static void drawImageAligned(Graphics g, Image img, int anchor) {
        int x = GameScreen.getInstanceWidth();
        int y = GameScreen.getInstanceHeight();
        int horzAnchor = 0;
        int vertAnchor = 0;

        int imgX = img.getWidth();
        int imgY = img.getHeight();

        boolean topAnchor = (anchor & Graphics.TOP) != 0;
        final boolean bottomAnchor = (anchor & Graphics.BOTTOM) != 0;

        int imgAnchor = 0;
        // Unless the image is exactly as wide as the screen, it is centred horizontally; a
        // full-width image is drawn from the left edge.
        if(x != imgX) {
            horzAnchor = x / 2;
            imgAnchor = Graphics.HCENTER;
        } else {
            imgAnchor = Graphics.LEFT;
        }
        if(y != imgY) {
            // Only an image taller than the screen with a TOP or BOTTOM anchor is pinned to that
            // edge; other sizes are centred vertically. Example: on a 240x320 screen, a 240x400
            // image with BOTTOM is drawn at y 319, anchored LEFT|BOTTOM.
            if(y < imgY && (topAnchor || bottomAnchor)) {
                if(topAnchor) {
                    vertAnchor = 0;
                    imgAnchor |= Graphics.TOP;
                } else {
                    vertAnchor = y - 1;
                    imgAnchor |= Graphics.BOTTOM;
                }
            } else {
                vertAnchor = y / 2;
                imgAnchor |= Graphics.VCENTER;
            }
        } else {
            imgAnchor |= Graphics.TOP;
        }

        g.drawImage(img, horzAnchor, vertAnchor, imgAnchor);
    }

    // background fill ---------------------------------------------------------
    public static void fillArea(Graphics g, int width, int height, int c) {
        // The clip stays set, so later drawing on g must reset it.
        g.setClip(0, 0, width, height);
        g.setColor(c);
        g.fillRect(0, 0, width, height);
    }

    // fills the background for all the screen
    static public void fillScreen(Graphics g, int c) {
        // Covers the full screen and leaves the clip at the screen size.
        int x = GameScreen.getInstanceWidth();
        int y = GameScreen.getInstanceHeight();

        g.setClip(0, 0, x, y);
        g.setColor(c);
        g.fillRect(0, 0, x, y);
    }

    // --------------------------------------------------------------------------
    public final int next(int number) {
        // Makes Random's protected next public; it returns that many random bits, so next(1) gives
        // 0 or 1.
        return super.next(number);
    }

    // --------------------------------------------------------------------------
    public final void drawFrame(Graphics g, Rect rect, int backColor) {
        // Edges are recomputed before right and bottom are read below.
        rect.computeEdges();

        g.setColor(backColor);
        setClipRect(g, rect);

        g.fillRect(rect.x, rect.y, rect.width, rect.height);

        // The corners sit 10 pixels outside the rectangle, one sprite size, so the border frames
        // the filled area.
        int x0 = rect.x - 10;
        int y0 = rect.y - 10;
        GraphicTools.cornerSprites[0].draw(g, x0, rect.y - 10);
        GraphicTools.cornerSprites[2].draw(g, rect.right, y0);
        GraphicTools.cornerSprites[4].draw(g, rect.right, rect.bottom);
        GraphicTools.cornerSprites[6].draw(g, x0, rect.bottom);

        // draw top/bottom
        Rect topClip = new Rect(rect.x, y0, rect.width, 10);
        // Edge sprites are tiled every 10 pixels and clipped to the strip, so a last tile that
        // would run past the corner is cut.
        for(int i = rect.x; i < rect.right; i = i + 10) {
            GraphicTools.cornerSprites[1].drawClipped(g, i, y0, topClip);
        }
        // The same clip rectangle is moved to the bottom strip, with its edges recomputed before
        // reuse.
        topClip.y = rect.bottom;
        topClip.computeEdges();
        for(int i = rect.x; i < rect.right; i = i + 10) {
            GraphicTools.cornerSprites[5].drawClipped(g, i, rect.bottom,
                    topClip);
        }

        // draw left/right
        Rect leftClip = new Rect(x0, rect.y, 10, rect.height);
        for(int i = rect.y; i < rect.bottom; i = i + 10) {
            GraphicTools.cornerSprites[7].drawClipped(g, x0, i, leftClip);
        }
        leftClip.x = rect.right;
        leftClip.computeEdges();
        for(int i = rect.y; i < rect.bottom; i = i + 10) {
            GraphicTools.cornerSprites[3].drawClipped(g, rect.right, i,
                    leftClip);
        }

    }

    public static void initCornerSprites() {
        Image img = GraphicTools.loadImage("bg_menu");
        for(int i = 0; i < 8; i++) {
            // The image is cut into eight 10x10 cells along its top row, at x = i * 10.
            cornerSprites[i] = new Glyph(img, i * 10, 0, 10, 10);
        }
    }

    private static void setClipRect(Graphics g, Rect clipRect) {
        g.setClip(clipRect.x, clipRect.y, clipRect.width,
                clipRect.height);
    }

    /**
     * Splits at '\n', but a newline that comes when the current line is empty is kept as a
     * character. For example, "a\n\nb" gives "a" and "\nb".
     */
    public static String[] splitLines(String string) {
        int i = 0;
        String line = "";
        Vector vector = new Vector();
        while(i < string.length()) {
            char c = string.charAt(i);
            if(c == '\n' && line.length() > 0) {
                vector.addElement(line);
                line = "";
            } else {
                line = new StringBuffer().append(line).append(c)
                        .toString();
            }
            ++i;
        }
        if(line.length() > 0) {
            vector.addElement(line);
        }
        return toArray(vector);
    }

    /**
     * Each element is cast to String, so the vector must hold only strings.
     */
    public static String[] toArray(Vector vector) {
        String[] array = new String[vector.size()];
        for(int i = 0; i < array.length; ++i) {
            array[i] = (String)vector.elementAt(i);
        }
        return array;
    }
}

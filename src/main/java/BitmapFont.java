/*
 * Renders text from one sprite-sheet image holding 91 glyphs for character codes 32 to 122, with
 * each glyph's pixel width taken from a byte array. loadFont must run first: it lays the glyphs
 * out in rows to find each glyph's cell, and every measuring and drawing method indexes those
 * tables by character code minus 32. wrapText splits text at spaces and at real or escaped "\n"
 * breaks so each line fits a width, and the draw methods place those lines lineHeight apart. Each
 * glyph is drawn by clipping to its cell and drawing the whole sheet shifted so that cell lands at
 * the pen position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Pixel width of each glyph, indexed by character code minus 32; a zero entry marks a glyph
     * that only moves the pen by spaceWidth.
     */
    private byte[] glyphWidths;
    private int[] glyphX;
    /**
     * Top edge of each glyph's cell; holds the row index until loadFont scales it by glyphHeight.
     */
    private int[] glyphY;
    private int glyphHeight;
    private Image fontImage;
    /**
     * Vertical step between wrapped lines; loadFont sets it to glyphHeight and no other method
     * here changes it.
     */
    private int lineHeight;
    private int spaceWidth;
    /**
     * Extra pixels after each drawn glyph; loadFont resets it to 0, so setLetterSpacing only lasts
     * if called after loading.
     */
    private int letterSpacing;

    /**
     * After this, measuring throws on its next non-empty string because the width table is gone,
     * and drawing draws nothing, until loadFont runs again.
     */
    public final void release() {
        fontImage = null;
        glyphWidths = null;
    }

    /**
     * Places glyphs left to right and starts a new row when the next one would pass the image
     * width. Row indices are then scaled by the row height, the image height shared out among the
     * rows. widths needs at least 91 entries.
     * Exceptions are swallowed, which can leave the font partly set up.
     */
    public final void loadFont(byte[] widths, Image image) {
        try {
            int x = 0;
            int rowIndex = 0;

            glyphWidths = widths;
            fontImage = image;

            glyphX = new int[91];
            glyphY = new int[91];

            // With a 100-pixel-wide sheet and every glyph 10 wide, glyphs 0 to 9 fill row 0, glyph
            // 10 wraps to x 0 on row 1, and glyph 90 lands on row 9.
            int imageWidth = fontImage.getWidth();
            for (int i = 0; i < 91; i++) {
                if (x + glyphWidths[i] > imageWidth) {
                    x = 0;
                    rowIndex++;
                }
                glyphX[i] = x;
                glyphY[i] = rowIndex;
                x += glyphWidths[i];
            }

            // Continuing the example, ten rows on a 120-pixel sheet give 12-pixel rows, so glyph
            // 10's top becomes 12.
            glyphHeight = fontImage.getHeight() / (rowIndex + 1);
            for (int i = 0; i < 91; i++) {
                glyphY[i] *= glyphHeight;
            }

            lineHeight = glyphHeight;
            spaceWidth = 3;
            letterSpacing = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Both line-count methods rerun the whole wrap, so they match drawWrapped only for the same
     * text and maxWidth.
     */
    public final int getTextHeight(String text, int maxWidth) {
        return wrapText(text, maxWidth).length * lineHeight;
    }

    public final int getLineCount(String text, int maxWidth) {
        return wrapText(text, maxWidth).length;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getStringWidth(String text) {
        return measureWidth(text);
    }

    public final void setLetterSpacing(int spacing) {
        letterSpacing = spacing;
    }

    public final void drawText(Graphics g, String text, int x, int y) {
        // Flag 0x01 sets neither centring nor right alignment, so the text starts exactly at x.
        drawLine(g, text, x, y, GameView.screenWidth, GameView.screenHeight, 0x01);
    }

    public final void drawCentered(Graphics g, String text, int y) {
        int textWidth = getStringWidth(text);
        // The subtraction binds before the shift: a 176-pixel screen and 40-pixel text give x =
        // (176 - 40) >> 1 = 68.
        drawText(g, text, GameView.screenWidth - textWidth >> 1, y);
    }

    public final void drawWrapped(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int align) {
        String[] lines = wrapText(text, maxWidth);
        for (int i = 0; i < lines.length; i++) {
            // maxHeight becomes the absolute bottom y + maxHeight; drawLine drops any line whose
            // bottom would reach it.
            drawLine(g, lines[i], x, lineHeight * i + y, maxWidth, y + maxHeight, align);
        }
    }

    public final void drawWrappedClipped(Graphics g, String text, int x, int y, int maxWidth, int minY, int maxY, int align) {
        String[] lines = wrapText(text, maxWidth);
        for (int i = 0; i < lines.length; i++) {
            drawLineClipped(g, lines[i], x, lineHeight * i + y, maxWidth, minY, maxY, align);
        }
    }

    /**
     * Empty or all-space text yields an empty array. A break sitting right at the start of a line
     * is not skipped, so "a\n\nb" yields "a", "" and "b".
     */
    public final String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;

        while (start < text.length()) {
            int pos = start;

            // Skip leading spaces and line breaks of the next line
            while (pos < text.length() && text.charAt(pos) == ' ') {
                pos++;

                if (pos < text.length() && text.charAt(pos) == '\n') {
                    pos++;
                }

                if (pos + 1 < text.length() && text.charAt(pos) == '\\' && text.charAt(pos + 1) == 'n') {
                    pos += 2;
                }
            }
            if (pos >= text.length()) {
                break;
            }

            start = findLineEnd(text, pos, maxWidth);
            lines.addElement(text.substring(pos, start));

            // Only one break is consumed per line; a second consecutive break starts the next line
            // as an empty one.
            if (start < text.length() && text.charAt(start) == '\n') {
                start++;
            }

            if (start + 1 < text.length()
                && text.charAt(start) == '\\'
                && text.charAt(start + 1) == 'n') {
                start += 2;
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * A real newline takes priority over the escaped one. A break that comes before the next space
     * ends the line there. Otherwise the line grows word by word while the text up to the next
     * space is narrower than maxWidth; a first word that is already too wide gets a line of its
     * own. The returned index is left unconsumed.
     */
    private int findLineEnd(String text, int start, int maxWidth) {
        int pos = start;
        int space = text.indexOf(' ', start);
        int newline = text.indexOf('\n', start);
        int escapedNewline = text.indexOf("\\n", start);

        // The escaped form is used only when no real newline follows start anywhere in the text.
        int breakPos = newline;
        if (newline == -1 && escapedNewline != -1) {
            breakPos = escapedNewline;
        }

        if (breakPos == -1 || (breakPos >= space && space != -1)) {
            if (space != -1) {
                // Example with 5-pixel letters, a zero entry for space, spaceWidth 3, no letter
                // spacing and maxWidth 20: in "ab cd ef", "ab" measures 10 and is accepted with
                // pos 2, then "ab cd" measures 23, so the line ends at index 2.
                while (measureWidth(text.substring(start, space)) < maxWidth) {
                    pos = space;

                    // space equals text.length() once no later space exists; reaching a break or
                    // the end means the whole rest fits.
                    if (space == breakPos || space == text.length()) {
                        break;
                    }

                    space = text.indexOf(' ', space + 1);

                    if (breakPos != -1 && (breakPos < space || space == -1)) {
                        space = breakPos;
                    } else if (space == -1) {
                        space = text.length();
                    }
                }
                if (pos == start) {
                    pos = space;
                }
            } else {
                pos = text.length();
            }
        } else {
            pos = breakPos;
        }

        return pos;
    }

    /**
     * One letterSpacing is subtracted at the end since it belongs only between glyphs: widths 4
     * and 5 with spacing 1 give 4+1+5+1-1 = 10 for two letters. An empty string returns
     * -letterSpacing; a code below 32 or past the table throws to the caller.
     */
    private int measureWidth(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); i++) {
            byte charWidth = glyphWidths[text.charAt(i) - 32];

            if (charWidth == 0) {
                width += spaceWidth;
            } else {
                width += charWidth + letterSpacing;
            }
        }

        return width - letterSpacing;
    }

    public final void drawLine(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int align) {
        try {
            int textLen = text.length();
            int textWidth = measureWidth(text);

            // 0x02 centres inside maxWidth starting from x and wins over 0x04; 0x04 treats x as a
            // right margin, so maxWidth 176, text 40 and x 4 give x = 132.
            if ((align & 0x02) != 0) {
                x += maxWidth - textWidth >> 1;
            } else if ((align & 0x04) != 0) {
                x = maxWidth - textWidth - x;
            }

            for (int i = 0; i < textLen; i++) {
                int charIndex = text.charAt(i) - 32;
                byte charWidth = glyphWidths[charIndex];

                if (charWidth == 0) {
                    x += spaceWidth;
                } else if (y + lineHeight < maxHeight) {
                    // The clip is one pixel taller than a cell, matching the one-pixel downward
                    // shift of the sheet; 0x10 | 0x04 is Graphics.TOP | Graphics.LEFT, and the
                    // clip stays set afterwards.
                    g.setClip(x, y, charWidth, glyphHeight + 1);
                    g.drawImage(fontImage, x - glyphX[charIndex], y - glyphY[charIndex] + 1, 0x10 | 0x04);
                    x += charWidth + letterSpacing;
                }
            }
        } catch (Exception e) {
        }
    }

    private void drawLineClipped(Graphics g, String text, int x, int y, int maxWidth, int minY, int maxY, int align) {
        // Any exception, such as a character outside the table, ends the line silently; glyphs
        // already drawn stay.
        try {
            int textLen = text.length();
            int textWidth = measureWidth(text);

            if ((align & 0x02) != 0) {
                x += maxWidth - textWidth >> 1;
            } else if ((align & 0x04) != 0) {
                x = maxWidth - textWidth - x;
            }

            for (int i = 0; i < textLen; i++) {
                int charIndex = text.charAt(i) - 32;
                byte charWidth = glyphWidths[charIndex];

                if (charWidth == 0) {
                    x += spaceWidth;
                } else if (y < maxY && y > minY) {
                    g.setClip(x, y, charWidth, glyphHeight + 1);
                    g.drawImage(fontImage, x - glyphX[charIndex], y - glyphY[charIndex] + 1, 0x04 | 0x10);
                    x += charWidth + letterSpacing;
                }
            }
        } catch (Exception e) {
        }
    }
}

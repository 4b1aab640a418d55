/*
 * Measures, wraps and draws text with the device font, using a table of per-character widths for
 * codes 32 to 122 that loadCharWidths or setCharWidths must fill before any measuring or drawing.
 * wrapText splits text into lines no wider than a pixel width, breaking at spaces and at both real
 * newlines and the two-character sequence backslash-n. drawWrapped and drawWrappedClipped then
 * place those lines lineSpacing apart. Each glyph is drawn on its own by drawGlyph in one fixed
 * colour, so the table widths, not the font, decide the spacing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
	public Font font = Font.getDefaultFont();

	private int lineHeight;
	private int blankWidth;

	private byte[] charWidths;
	private int extraSpacing;
	private int lineSpacing;

	public void loadCharWidths() {
		// The 91 entries cover characters 32 through 122; a character outside that range indexes
		// past the table.
		byte[] widths = new byte[91];
		int c;

		for (c = 0; c < widths.length; c++) {
			widths[c] = (byte) font.charWidth((char) (32 + c));
		}
		setCharWidths(widths);
	}

	public void setCharWidths(byte[] cw) {
		try {
			charWidths = cw;
			lineHeight = font.getHeight();
			lineSpacing = lineHeight;

			// Width used for any character whose table entry is zero.
			blankWidth = 3;
			extraSpacing = 0;
		} catch (Exception e) {
		}
	}

	public int getTextHeight(String text, int width) {
		// Line count times lineSpacing, which setCharWidths sets to the font height.
		return wrapText(text, width).length * lineSpacing;
	}

	public int countLines(String text, int width) {
		return wrapText(text, width).length;
	}

	public int getLineHeight() {
		return lineSpacing;
	}

	public int getTextWidth(String text) {
		return measureWidth(text);
	}

	public void setExtraSpacing(int extraSpacing) {
		this.extraSpacing = extraSpacing;
	}

	public void drawWrapped(Graphics g, String text, int x, int y, int width, int height, int mode) {
		String[] txt = wrapText(text, width);

		for (int i = 0; i < txt.length; i++) {
			drawLine(g, txt[i], x, y + (i * lineSpacing), width, y + height, mode);
		}
	}

	public void drawWrappedClipped(Graphics g, String text, int x, int y, int width, int clipY, int clipHeight,
			int mode) {
		String[] txt = wrapText(text, width);

		for (int i = 0; i < txt.length; i++) {
			drawLineClipped(g, txt[i], x, y + (i * lineSpacing), width, clipY, clipHeight, mode);
		}
	}

	/**
	 * Each pass skips leading spaces, plus a newline or backslash-n right after a skipped space,
	 * then takes a line from findLineBreak and steps over a newline that ended it. A newline at
	 * the start of a line yields an empty string, so blank lines survive.
	 */
	public String[] wrapText(String text, int width) {
		// width is in pixels
		Vector lines = new Vector();

		int startIndex = 0;
		int endIndex;

		for (startIndex = 0; startIndex < text.length();) {
			while (startIndex < text.length() && text.charAt(startIndex) == ' ') {
				startIndex++;
				if (startIndex < text.length() && text.charAt(startIndex) == '\n') {
					startIndex++;
				}

				if (startIndex + 1 < text.length() && text.charAt(startIndex) == '\\'
						&& text.charAt(startIndex + 1) == 'n') {
					startIndex += 2;
				}
			}
			if (startIndex >= text.length()) {
				break;
			}

			endIndex = findLineBreak(text, startIndex, width);

			lines.addElement(text.substring(startIndex, endIndex));

			if (endIndex < text.length() && text.charAt(endIndex) == '\n') {
				endIndex++;
			}
			 
			if (endIndex + 1 < text.length() 
					&& text.charAt(endIndex) == '\\' 
					&& text.charAt(endIndex + 1) == 'n') {
				endIndex = endIndex + 2;
			} 

			// The next line starts here
			startIndex = endIndex;
		}

		// Copies the vector into an array
		String[] ret = new String[lines.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (String) lines.elementAt(i);
		}

		return ret;
	}

	/**
	 * Grows the line one word at a time while it still fits, and stops at the first newline. A
	 * first word that is already too wide gets a line of its own.
	 */
	private int findLineBreak(String str, int startIndex, int widthRemaining) {
		int endIndex = startIndex;
		int nextSpaceIndex = str.indexOf(' ', startIndex);
		int nlineIndex = str.indexOf('\n', startIndex);
		int nnlineIndex = str.indexOf("\\n", startIndex);

		// The backslash-n sequence counts only when no real newline follows.
		if (nlineIndex == -1 && nnlineIndex != -1) {
			nlineIndex = nnlineIndex;
		}

		// Breaks straight at the newline when it comes before the next space.
		if (nlineIndex == -1 || (nlineIndex >= nextSpaceIndex && nextSpaceIndex != -1)) {
			if (nextSpaceIndex != -1) {
				// E.g. "aa bb cc" where "aa bb" fits but the whole does not: the end moves to 2,
				// then 5; with no further space the full length is tried and fails, so the line
				// ends at index 5.
				while (measureWidth(str.substring(startIndex, nextSpaceIndex)) < widthRemaining) {
					endIndex = nextSpaceIndex;

					if (nextSpaceIndex == nlineIndex || nextSpaceIndex == str.length())
						return endIndex;

					nextSpaceIndex = str.indexOf(' ', nextSpaceIndex + 1);

					if (nlineIndex != -1 && nlineIndex < nextSpaceIndex
							|| nextSpaceIndex == -1) {
						nextSpaceIndex = nlineIndex;
					}

					if (nextSpaceIndex == -1) {
						nextSpaceIndex = str.length();
					}
				}
				if (endIndex == startIndex) {
					endIndex = nextSpaceIndex;
				}
			} else {
				endIndex = str.length();
			}
		} else {
			endIndex = nlineIndex;
		}

		return endIndex;
	}

	/**
	 * Adds extraSpacing after each glyph and then subtracts one, so the total has no trailing gap;
	 * zero-width entries add blankWidth instead. Stops at a newline.
	 */
	private int measureWidth(String str) {
		int ret = 0;
		for (int c = 0; c < str.length(); c++) {
			if (str.charAt(c) != '\n') {

				byte charWidth;

				if ((charWidth = charWidths[str.charAt(c) - 32]) == 0) {
					ret += blankWidth;
				} else {
					ret += charWidth + extraSpacing;
				}
			} else {
				break;
			}
		}

		// E.g. widths 7 and 3 with extraSpacing 1 give 7 + 1 + 3 + 1 - 1 = 11.
		return ret - extraSpacing;
	}

	public void drawLine(Graphics g, String line, int x, int y, int width, int clipHeight, int mode) {
		int charWidth;

		try {
			int length = line.length();
			int lineWidth = measureWidth(line);

			// Bit 2 centres within width, e.g. width 240 and a 100-pixel line add 70 to x; bit 4
			// right-aligns with x as the right margin, so x 10 gives 130.
			if ((mode & 2) != 0) {
				x += ((width - lineWidth) >> 1);
			} else if ((mode & 4) != 0) {
				x = width - lineWidth - x;
			}

			g.setFont(font);

			for (int c = 0; c < length; c++) {
				charWidth = charWidths[line.charAt(c) - 32];

				if (charWidth == 0) {
					x += blankWidth;
				} else if (y + lineSpacing < clipHeight) {
					drawGlyph(g, line.charAt(c), x, y, charWidth);
					x += charWidth + extraSpacing;
				}
			}
		} catch (Exception e) {
		}
	}

	public void drawLineClipped(Graphics g, String line, int x, int y, int width, int clipY, int clipHeight,
			int mode) {
		int charWidth;

		try {
			int length = line.length();
			int lineWidth = measureWidth(line);

			if ((mode & 2) != 0) {
				x += ((width - lineWidth) >> 1);
			} else if ((mode & 4) != 0) {
				x = width - lineWidth - x;
			}

			g.setFont(font);

			for (int c = 0; c < length; c++) {
				charWidth = charWidths[line.charAt(c) - 32];

				if (charWidth == 0) {
					x += blankWidth;
				} else if (y < clipHeight && y > clipY) {
					drawGlyph(g, line.charAt(c), x, y + 1, charWidth);
					x += charWidth + extraSpacing;
				}
			}
		} catch (Exception e) {
		}
	}

	public void drawGlyph(Graphics g, char letter, int x, int y, int w) {
		// Resets the clip for every glyph and draws 3 pixels below y.
		GameUtils.setFullClip(g);

		g.setColor(0x00F4FF44);
		g.drawChar(letter, x, y + 3, Graphics.TOP | Graphics.LEFT);
	}

	public void drawString(Graphics g, String str, int x, int y) {
		// Mode 1 sets neither alignment bit, so x is used as given, with the screen height as the
		// clip.
		drawLine(g, str, x, y, GameView.screenWidth, GameView.screenHeight, 1);
	}

	public void drawCentered(Graphics g, String str, int y) {
		// Centres by measured width; the shift right by one halves the spare space.
		drawString(g, str, (GameView.screenWidth - getTextWidth(str)) >> 1, y);
	}
}

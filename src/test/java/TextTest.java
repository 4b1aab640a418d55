/*
 * Covers page splitting and line wrapping. ResourceUtil.splitString cuts text into pages at '*'.
 * TextRenderer.wrapText breaks lines at words so that each fits the given width, and breaks at
 * both a real newline and the two characters backslash and n. A line of only spaces yields
 * nothing, and a word wider than the width gets a line of its own.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The typewriter's pages and the wrapping of its lines. */
@RunWith(Emulator.class)
public class TextTest {
	@Test
	public void pagesSplitAtStarsWithoutATrailingEmptyPage() {
		assertArrayEquals(new String[] { "One.", "Two." }, ResourceUtil.splitString("One.*Two.", '*'));
		// A trailing separator adds no empty final page, but two adjacent separators keep the
		// empty page between them.
		assertArrayEquals(new String[] { "One.", "Two." }, ResourceUtil.splitString("One.*Two.*", '*'));
		assertArrayEquals(new String[] { "One.", "", "Two." }, ResourceUtil.splitString("One.**Two.", '*'));
		assertArrayEquals(new String[] { "One." }, ResourceUtil.splitString("One.", '*'));
	}

	@Test
	public void linesWrapAtWordsWithinTheWidthAndBreakAtNewlines() {
		TextRenderer text = new TextRenderer();
		text.loadCharWidths();
		text.setExtraSpacing(1);
		String story = "Look into the mirror and move it around to find us.";
		String[] lines = text.wrapText(story, 60);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], text.getTextWidth(lines[i]) <= 60);
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		// Rejoining with single spaces rebuilds the story, so wrapping drops only the spaces it
		// breaks at.
		assertEquals(story, joined.toString());
		// countLines must agree with the number of lines wrapText produces.
		assertEquals(lines.length, text.countLines(story, 60));
		assertArrayEquals(new String[] { "Find the prince", "and I." }, text.wrapText("Find the prince\nand I.", 110));
		assertArrayEquals(new String[] { "Find", "the prince" }, text.wrapText("Find\\nthe prince", 110));
	}

	@Test
	public void aWordTooWideStandsAloneAndSpacesAloneMakeNoLine() {
		TextRenderer text = new TextRenderer();
		text.loadCharWidths();
		assertEquals(0, text.wrapText("   ", 110).length);
		assertArrayEquals(new String[] { "One." }, text.wrapText("One.\n   ", 110));
		// "Unbelievable" is wider than 20 yet stays whole rather than being split.
		assertArrayEquals(new String[] { "Unbelievable", "tale" }, text.wrapText("Unbelievable tale", 20));
	}
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Story mode: a princess played to her ending, and to Game Over. */
@RunWith(Emulator.class)
public class StoryTest {
	@Test
	public void playingThreeRoundsUnlocksTheNextPrincess() throws Exception {
		Play.toMenu();
		EmulatedMIDlet.fire();
		assertEquals(6, GameScreen.state);
		// The second princess is locked: fire is refused.
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(6, GameScreen.state);
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		// The first visit opens with the intro, then "Are you ready?" and the story.
		assertEquals(17, GameScreen.state);
		assertFalse(GameUtils.introPending[0]);
		assertTrue(GameUtils.cleanText.startsWith("Hello!"));
		Play.readThrough(17);
		assertEquals(18, GameScreen.state);
		Play.readThrough(18);
		assertEquals(16, GameScreen.state);
		Play.readThrough(16);
		assertTrue(EmulatedMIDlet.until(11, 5));
		assertEquals("Find the prince\nand I.", LevelScreen.stageHint);
		for (int round = 0; round < 3; round++) {
			Stage stage = Play.countDown();
			assertEquals(round, stage.getLevel());
			Play.win(stage);
			assertTrue(EmulatedMIDlet.until(round < 2 ? 12 : 21, 5));
			if (round < 2)
				assertTrue(EmulatedMIDlet.until(11, 40));
		}
		// Congratulations, then the ending text, then the list with the next princess.
		assertTrue(EmulatedMIDlet.until(13, 100));
		assertTrue(GameUtils.miniGameText.startsWith("We found"));
		Play.readThrough(13);
		assertEquals(6, GameScreen.state);
		assertTrue(GameUtils.unlocked[1]);
		byte[] saved = RecordStore.openRecordStore("Princess", false).getRecord(1);
		assertEquals(0, saved[0]);
		assertEquals(1, saved[7]);
	}

	private static void loseAllHearts(Stage stage) {
		for (int hearts = 2; hearts >= 0; hearts--) {
			Play.lose(stage);
			assertEquals(19, GameScreen.state);
			assertEquals(hearts, GameUtils.hearts);
			assertTrue(EmulatedMIDlet.until(hearts > 0 ? 11 : 14, 100));
			if (hearts > 0)
				assertSame(stage, Play.countDown());
		}
		assertTrue(EmulatedMIDlet.until(20, 200));
	}

	@Test
	public void losingEveryHeartIsGameOverThenTryAgain() {
		loseAllHearts(Play.toStage(0));
		// Yes: the princess again, with three hearts and her later-visit text.
		EmulatedMIDlet.fire();
		assertEquals(9, GameScreen.state);
		assertEquals(3, GameUtils.hearts);
		Play.readThrough(9);
		Play.readThrough(18);
		Play.readThrough(16);
		assertTrue(EmulatedMIDlet.until(11, 5));
		loseAllHearts(Play.countDown());
		// No: back to the list.
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(6, GameScreen.state);
	}
}

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class ChallengeTest {
	private static Stage nextRound() {
		assertTrue(EmulatedMIDlet.until(28, 5));
		Stage stage = Play.countDown();
		assertEquals(2, LevelScreen.phase);
		assertSame(LevelScreen.nextStage, stage);
		// The pick's remainder by 4 is the level that the round is played at.
		assertEquals(GameScreen.recentPositions[0] % 4, stage.getLevel());
		return stage;
	}

	private static int[] records() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("Princess", false).getRecord(1)));
		in.skip(14);
		return new int[] { in.readInt(), in.readInt() };
	}

	@Test
	public void roundsAreCountedAndTheBestAndLastRecordsKept() throws Exception {
		Play.toMenu();
		GameUtils.cleanFlag = true;
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		// The first entry shows its own text, once.
		assertEquals(26, GameScreen.state);
		assertFalse(GameUtils.challengeIntroPending);
		Play.readThrough(26);
		Play.win(nextRound());
		Play.win(nextRound());
		assertEquals(2, GameUtils.challengeRound);
		Play.lose(nextRound());
		// 2 rounds beat the best of 0: New Record, then both records are saved.
		assertEquals(34, GameScreen.state);
		assertEquals(2, GameUtils.bestRecord);
		assertTrue(EmulatedMIDlet.until(30, 200));
		assertEquals(2, records()[0]);
		assertEquals(2, records()[1]);
		// Try again: the later text, the count from 0; a round lost at once is no record.
		EmulatedMIDlet.fire();
		assertEquals(27, GameScreen.state);
		assertEquals(0, GameUtils.challengeRound);
		Play.readThrough(27);
		Play.lose(nextRound());
		assertEquals(33, GameScreen.state);
		assertTrue(EmulatedMIDlet.until(30, 200));
		assertEquals(2, records()[0]);
		assertEquals(0, records()[1]);
		// No: the main menu, on Challenge.
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
	}
}

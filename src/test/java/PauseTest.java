import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class PauseTest {
	private static final int LEFT_SOFT_KEY = -6;

	@Test
	public void leftSoftKeyInAStageOffersResumeHelpAndMainMenu() throws Exception {
		Stage stage = Play.toStage(0);
		EmulatedMIDlet.frame();
		EmulatedMIDlet.press(LEFT_SOFT_KEY);
		assertEquals(1, LevelScreen.phase);
		assertEquals(47, GameScreen.state);
		assertTrue(stage.isPaused());
		long left = stage.getTimeLeft();
		// Help, and back to the pause menu on Help.
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(67, GameScreen.state);
		EmulatedMIDlet.fire();
		assertEquals(47, GameScreen.state);
		// Resume: the stage's timer goes on from where it stopped.
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		Thread.sleep(300);
		EmulatedMIDlet.fire();
		assertEquals(0, LevelScreen.phase);
		assertFalse(stage.isPaused());
		EmulatedMIDlet.frame();
		assertTrue(stage.getTimeLeft() <= left && stage.getTimeLeft() > left - 250);
		Thread.sleep(50);
		EmulatedMIDlet.frame();
		assertTrue(stage.getTimeLeft() < left);
		// Main Menu asks first; No returns to the pause menu, Yes leaves.
		EmulatedMIDlet.press(LEFT_SOFT_KEY);
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(44, GameScreen.state);
		EmulatedMIDlet.fire();
		assertEquals(47, GameScreen.state);
		EmulatedMIDlet.fire();
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
	}

	@Test
	public void leftSoftKeyInAChallengeOffersRestart() {
		Play.toMenu();
		GameUtils.cleanFlag = true;
		GameUtils.challengeIntroPending = false;
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		Play.readThrough(27);
		assertTrue(EmulatedMIDlet.until(28, 5));
		Stage stage = Play.countDown();
		Play.win(stage);
		stage = Play.countDown();
		assertEquals(1, GameUtils.challengeRound);
		EmulatedMIDlet.press(LEFT_SOFT_KEY);
		assertEquals(50, GameScreen.state);
		assertTrue(stage.isPaused());
		// Restart asks first; Yes starts the challenge over from round 0.
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(51, GameScreen.state);
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(27, GameScreen.state);
		assertEquals(0, GameUtils.challengeRound);
	}

	@Test
	public void hideNotifyPausesTheStageUntilAKey() {
		Stage stage = Play.toStage(0);
		EmulatedMIDlet.frame();
		EmulatedMIDlet.view().hideNotify();
		assertEquals(3, LevelScreen.phase);
		assertTrue(stage.isPaused());
		// A second hide while paused keeps the timer that the first one stopped, so 5 s paused
		// cost no time once resumed.
		EmulatedMIDlet.view().hideNotify();
		long left = stage.getTimeLeft();
		Play.passTime(stage, "startTime", 5000);
		Play.passTime(stage, "pauseStart", 5000);
		EmulatedMIDlet.frames(3);
		assertEquals(3, LevelScreen.phase);
		EmulatedMIDlet.fire();
		assertEquals(0, LevelScreen.phase);
		assertFalse(stage.isPaused());
		EmulatedMIDlet.frame();
		assertTrue(stage.getTimeLeft() > left - 250);
	}
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class StartTest {
	@Test
	public void splashThenPressAnyKeyThenMainMenuOfFiveItems() {
		assertEquals(2, GameScreen.state);
		assertTrue(EmulatedMIDlet.until(4, 100));
		assertSame(EmulatedMIDlet.view(), GameMIDlet.instance.display.getCurrent());
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
		// Up from the first item wraps to the last one, Exit.
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(40, GameScreen.state);
	}

	@Test
	public void clearingTheLastPrincessAddsChallengeToTheMenu() {
		Stage stage = Play.toStage(5);
		for (int round = 0; round < 3; round++) {
			if (round > 0) {
				assertTrue(EmulatedMIDlet.until(11, 60));
				stage = Play.countDown();
			}
			Play.win(stage);
		}
		assertTrue(EmulatedMIDlet.until(13, 100));
		Play.readThrough(13);
		assertEquals(5, GameScreen.state);
		assertTrue(GameUtils.cleanFlag);
		// Six items now: up wraps to Exit at the sixth, and the second is Challenge.
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(40, GameScreen.state);
		EmulatedMIDlet.fire();
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
		assertEquals(26, GameScreen.state);
	}
}

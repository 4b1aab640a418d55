/*
 * Plays each princess's stage through one win and one loss with winThenLose. It checks the stage's
 * class and level, the screen states reached after each outcome, the hearts left and the level
 * index.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Each princess's stage, won in the first round (level 0) and lost in the second (level 1). */
@RunWith(Emulator.class)
public class StagesTest {
	private static void winThenLose(int princess, Class<?> stageClass) {
		// Princesses are indexed 0 to 5, one per test below.
		Stage stage = Play.toStage(princess);
		assertSame(stageClass, stage.getClass());
		assertEquals(0, stage.getLevel());
		Play.win(stage);
		assertTrue(EmulatedMIDlet.until(12, 5));
		assertEquals(1, LevelScreen.levelIndex);
		// A win keeps all three hearts and moves the level index from 0 to 1.
		assertEquals(3, GameUtils.hearts);
		assertTrue(EmulatedMIDlet.until(11, 40));
		stage = Play.countDown();
		assertEquals(1, stage.getLevel());
		Play.lose(stage);
		// A loss goes to state 19 and costs one heart, while the level index stays at 1.
		assertEquals(19, GameScreen.state);
		assertEquals(2, GameUtils.hearts);
		assertEquals(1, LevelScreen.levelIndex);
	}

	@Test
	public void findThePrinceAndI() {
		winThenLose(0, FrogScreen.class);
	}

	@Test
	public void feedHimSoup() {
		winThenLose(1, GameStage.class);
	}

	@Test
	public void singAlongWithUs() {
		winThenLose(2, GameScreen2.class);
	}

	@Test
	public void dropTheFlowersInTheVase() {
		winThenLose(3, GameStage.class);
	}

	@Test
	public void avoidTheBirds() {
		winThenLose(4, Bird.class);
	}

	@Test
	public void escapeFromTheShark() {
		winThenLose(5, GameScene.class);
	}
}

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Each princess's stage, won in the first round (level 0) and lost in the second (level 1). */
@RunWith(Emulator.class)
public class StagesTest {
	private static Stage won(Stage stage) {
		Play.finish(300);
		assertTrue(EmulatedMIDlet.until(12, 5));
		assertEquals(1, LevelScreen.levelIndex);
		assertEquals(3, GameUtils.stepIndex);
		assertTrue(EmulatedMIDlet.until(11, 40));
		Stage next = Play.countDown();
		assertNotSame(stage, next);
		assertEquals(1, next.getLevel());
		return next;
	}

	private static void lost() {
		Play.finish(300);
		assertEquals(19, GameScreen.state);
		assertEquals(2, GameUtils.stepIndex);
		assertEquals(1, LevelScreen.levelIndex);
	}

	@Test
	public void findThePrinceAndI() {
		Stage frog = Play.toStage(0);
		assertTrue(frog instanceof FrogScreen);
		Play.winFrog(frog);
		frog = won(frog);
		Play.passTime(frog, "startTime", 60000);
		lost();
	}

	@Test
	public void feedHimSoup() {
		Stage feeder = Play.toStage(1);
		assertTrue(feeder instanceof GameStage);
		Play.feed(feeder, true);
		feeder = won(feeder);
		Play.feed(feeder, false);
		lost();
	}

	@Test
	public void singAlongWithUs() {
		Stage singer = Play.toStage(2);
		assertTrue(singer instanceof GameScreen2);
		Play.sing(singer, true);
		singer = won(singer);
		Play.sing(singer, false);
		Play.passTime(singer, "startTime", 60000);
		lost();
	}

	@Test
	public void dropTheFlowersInTheVase() {
		Stage dropper = Play.toStage(3);
		assertTrue(dropper instanceof GameStage);
		Play.dropFlowers(dropper);
		dropper = won(dropper);
		Play.passTime(dropper, "timerStart", 60000);
		lost();
	}

	@Test
	public void avoidTheBirds() {
		Stage flyer = Play.toStage(4);
		assertTrue(flyer instanceof Bird);
		Play.flyThrough(flyer);
		flyer = won(flyer);
		lost();
	}

	@Test
	public void escapeFromTheShark() {
		Stage swimmer = Play.toStage(5);
		assertTrue(swimmer instanceof GameScene);
		Play.swim(swimmer, true);
		swimmer = won(swimmer);
		Play.swim(swimmer, false);
		lost();
	}
}

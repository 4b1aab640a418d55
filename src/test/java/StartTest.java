import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulator.class)
public class StartTest {
	@Test
	public void splashThenPressAnyKeyThenMainMenu() {
		assertEquals(2, GameScreen.state);
		assertTrue(EmulatedMIDlet.until(4, 100));
		assertSame(EmulatedMIDlet.view(), GameMIDlet.instance.display.getCurrent());
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
	}
}

import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
	@Test
	public void starts() throws Exception {
		Emulator.start();
		for (int i = 0; i < 100 && GameScreen.state != 3; i++) Thread.sleep(50);
		System.out.println("state " + GameScreen.state + " phase " + LevelScreen.phase);
	}
}

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameMIDlet as the emulator starts it, with two changes for the tests: the loop's thread ends at
 * once, so that a test steps the frames itself through the loop's own checkInput and paint, and
 * the random numbers are seeded, so that every run deals the same stages and layouts.
 */
public class EmulatedMIDlet extends GameMIDlet {
	public static boolean started;
	public static boolean destroyed;
	private static Graphics screen;

	public EmulatedMIDlet() {
		GameView.running = false;
		GameUtils.random = new Random(128);
	}

	public void destroyApp(boolean unconditional) {
		if (!started) {
			// The loop ended at start-up: the test drives it from here on.
			GameView.running = true;
			started = true;
			return;
		}
		destroyed = true;
		super.destroyApp(unconditional);
	}

	public static GameView view() {
		return GameMIDlet.instance.canvas;
	}

	/** One pass of GameView.run: input and update, then paint. */
	public static void frame() {
		if (screen == null)
			screen = Image.createImage(128, 128).getGraphics();
		view().checkInput();
		view().paint(screen);
	}

	public static void frames(int count) {
		for (int i = 0; i < count; i++)
			frame();
	}

	/** A key pressed for one frame, then released. */
	public static void press(int keyCode) {
		view().keyPressed(keyCode);
		frame();
		view().keyReleased(keyCode);
	}

	public static void fire() {
		press(Canvas.KEY_NUM5);
	}

	/** Steps frames until the front end is in the given state; false when it is not within max frames. */
	public static boolean until(int state, int max) {
		for (int i = 0; i < max && GameScreen.state != state; i++)
			frame();
		return GameScreen.state == state;
	}
}

/*
 * Application entry point. The first startApp builds and shows the GameView canvas; later starts
 * forward showNotify to it, and pauses forward hideNotify. The static instance lets the game
 * thread end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	public Display display;
	public GameView canvas;
	public static String version;

	public GameMIDlet() {
		display = Display.getDisplay(this);
		instance = this;
		loadVersion();
	}

	public void startApp() {
		if (canvas == null) {
			canvas = new GameView();
			display.setCurrent(canvas);
		} else
			canvas.showNotify();

	}

	public void pauseApp() {
		if (canvas != null)
			canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}

	// reads the version from the application descriptor
	public void loadVersion() {
		version = getAppProperty("MIDlet-Version"); //$NON-NLS-1$
	}
}

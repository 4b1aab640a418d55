/*
 * Full-screen canvas that owns the game thread and the key state. Construction fixes the logical
 * screen at 128x128, creates the LevelScreen engine and starts run. Each run loop calls
 * checkInput, which also updates the engine, requests a repaint and sleeps so the loop takes at
 * least 50 ms. Key presses become one static int read by game code, and releasing any key clears
 * it. The Stage timer, level and position methods here are fixed stubs.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameView extends Canvas implements Runnable, Stage {

	public static boolean winKeyEnabled = false;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean running = true;
	public static boolean skipEnabled = false;
	public LevelScreen engine;

	public GameView() {
		this.setFullScreenMode(true);

		init(0, 0);
	}

	// ////////////////////////////////////////////////////////
	// Interface
	// ////////////////////////////////////////////////////////
	// timer
	public long getTimeLeft() {
		return 0;
	}

	public boolean isPaused() {
		return false;
	}

	public void pauseTimer() {
	}

	public void resumeTimer() {
	}

	// level
	public int getLevel() {
		return 0;
	}

	// position
	public int getOffset() {
		return 0;
	}

	public int touchX = 0;
	public int touchY = 0;

	public int[] getPosition() {
		return new int[] { touchX, touchY };
	}

	public void init(int p, int l) {
		screenWidth = 128;
		screenHeight = 128;

		engine = new LevelScreen(this);
		// The engine exists before the thread starts, so run never sees a null engine.
		Thread selfThread = new Thread(this);
		selfThread.start();

	}

	public void setPhase(int p) {
	}

	public void checkInput() {
		engine.checkInput();
		update();
	}

	public void update() {
		engine.update();
	}

	public void paint(Graphics g) {
		engine.paint(g);
	}

	public void run() {
		while (running) {
			long time1 = System.currentTimeMillis();

			checkInput();
			this.repaint();
			// In LevelScreen phase 1 the paint is made to finish before the frame is timed.
			if (LevelScreen.phase == 1) {
				serviceRepaints();
			}
			long time2 = System.currentTimeMillis();

			long duration = time2 - time1;

			// keeps a frame at 50 ms at least
			if (duration < 50) {
				try {
					// A loop taking 12 ms sleeps 38 ms; one taking 50 ms or more does not sleep,
					// capping the rate near 20 loops a second.
					Thread.sleep(50 - duration);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after running is set false; ends the application through the MIDlet.
		GameMIDlet.instance.destroyApp(false);
	}

	/**
	 * State of the last pressed key; number and soft keys replace it, game
	 * actions add their bit to it. It is cleared when a key is released.
	 */
	public static int keyState = 0;

	public static int getKeyState() {
		return keyState;
	}

	public void keyPressed(int keyCode) {
		// key code -10 is ignored
		if (keyCode != -10) {
			// Number, star, pound and the -6 and -7 codes replace keyState outright, dropping any
			// held direction bits. Other keys map to game actions whose bits are ORed in, so UP
			// then RIGHT gives 9.
			if (keyCode == Canvas.KEY_POUND) {
				keyState = -128;
			} else if (keyCode == Canvas.KEY_STAR) {
				keyState = 8192; // 2^13
			} else if (keyCode == Canvas.KEY_NUM0) {
				keyState = 4096; // 2^12
			} else if (keyCode == Canvas.KEY_NUM1) {
				keyState = 16384;// 2^14
			} else if (keyCode == Canvas.KEY_NUM2) {
				keyState = 32768;// 2^15
			} else if (keyCode == Canvas.KEY_NUM3) {
				keyState = -32768;
			} else if (keyCode == Canvas.KEY_NUM4) {
				keyState = -16384;
			} else if (keyCode == Canvas.KEY_NUM5) {
				keyState = -4096;
			} else if (keyCode == Canvas.KEY_NUM6) {
				keyState = -8192;
			} else if (keyCode == Canvas.KEY_NUM7) {
				keyState = -2048;
			} else if (keyCode == Canvas.KEY_NUM8) {
				keyState = -1024;
			} else if (keyCode == Canvas.KEY_NUM9) {
				keyState = -256;
			} else if (keyCode == -6) {
				keyState = 1024;// 2^10
			} else if (keyCode == -7) {
				keyState = 2048;// 2^11
			} else {
				int gameCode = getGameAction(keyCode);
				if (gameCode == Canvas.UP) {
					keyState = keyState | 1; // 1 for UP
				}
				if (gameCode == Canvas.FIRE) {
					keyState = keyState | 256; // 256 = 2^8 for FIRE
				}
				if (gameCode == Canvas.RIGHT) {
					keyState = keyState | 8; // 8 = 2^3 for right
				}
				if (gameCode == Canvas.DOWN) {
					keyState = keyState | 2; // 2 for down
				}
				if (gameCode == Canvas.LEFT) {
					keyState = keyState | 4; // 4 = 2^2 for left
				}
			}
		}
	}

	public static void clearKeys() {
		keyState = 0;
	}

	public void keyReleased(int keyCode) {
		// Any release clears every bit, even for keys still held.
		keyState = 0;
	}

	// ////////////////////////////////////////
	// callback
	// ////////////////////////////////////////
	public void showNotify() {
		engine.noop();
	}

	public void hideNotify() {
		engine.onHide();

	}

	// ////////////////////////////////////////
	// implementation
	// ////////////////////////////////////////
	public void flushScreen() {
		repaint();
		serviceRepaints();
	}

	public void drawScreen(int f, int styles) {
	}

}

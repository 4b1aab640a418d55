/*
 * Runs a fixed-rate game loop on its own thread and hands each frame's update, input step and
 * painting to a GameController. Key presses are turned into one shared static keyState word that
 * scenes poll. start sets the fixed 208x208 size, builds the controller and launches the thread.
 * run then repeats update, repaint and a sleep that pads each frame to about 50 ms until looping
 * goes false, then asks the MIDlet to destroy the app.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable, Scene {

    public static boolean ready = false;
    static int width;
    static int height;
    static boolean looping = true;
    GameController screen;

    public final long getElapsed() {
        return 0;
    }

    public final boolean isFinished() {
        return false;
    }

    public final void pause() {
    }

    public final void resume() {
    }

    public final int getProgress() {
        return 0;
    }

    public final int getScore() {
        return 0;
    }

    public int y = 0;
    public int x = 0;

    public final int[] getPosition() {
        return new int[] { x, y };
    }

    /**
     * Both parameters are ignored. The static width and height are set before the controller is
     * built because scenes such as GameScene3 read them for layout.
     */
    public final void start(int menuIndex, int subChoice) {
        width = 208;
        height = 208;

        screen = new GameController(this);
        Thread renderThread = new Thread(this);
        renderThread.start();
    }

    public GameCanvas() {
        start(0, 0);
    }

    public final void setState(int newState) {
    }

    public final void update() {
        screen.update();
        handleInput();
    }

    public final void handleInput() {
        screen.handleInput();
        GameView.sampleMemory();
    }

    public final void paint(Graphics g) {
        screen.paint(g);
    }

    /**
     * Each pass times its own work and sleeps for the rest of 50 ms, so a 30 ms frame sleeps 20
     * ms. A frame over 50 ms starts the next one at once, with no catch-up.
     */
    public final void run() {
        while (looping) {
            long before = System.currentTimeMillis();
            update();
            repaint();
            // In controller state 1 the repaint is forced to finish here, so that frame's painting
            // counts toward the 50 ms budget.
            if (GameController.state == 1) {
                serviceRepaints();
            }
            long elapsed = System.currentTimeMillis() - before;
            if (elapsed < 50L) {
                try {
                    Thread.sleep(50L - elapsed);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
        // Reached only after looping is cleared; the loop thread itself then shuts the application
        // down.
        GameMIDlet.instance.destroyApp(false);
    }

    public static int keyState = 0;

    public static int getKeyState() {
        return keyState;
    }

    /**
     * Digits, star, hash and three special codes replace keyState with a fixed value and drop any
     * held direction. Other keys go through getGameAction and OR in a bit: UP 1, DOWN 2, LEFT 4,
     * RIGHT 8, FIRE 0x100. Directions can therefore combine.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -10) {
            keyState = -64;
        } else if (keyCode == -6) {
            keyState = 1024;
        } else if (keyCode == -7) {
            keyState = 2048;
        } else if (keyCode == '0') {
            keyState = 4096;
        } else if (keyCode == '1') {
            keyState = 16384;
        } else if (keyCode == '2') {
            keyState = 32768;
        } else if (keyCode == '3') {
            keyState = -32768;
        } else if (keyCode == '4') {
            keyState = -16384;
        } else if (keyCode == '5') {
            keyState = -4096;
        } else if (keyCode == '6') {
            keyState = -8192;
        } else if (keyCode == '7') {
            keyState = -2048;
        } else if (keyCode == '8') {
            keyState = -1024;
        } else if (keyCode == '9') {
            keyState = -256;
        } else if (keyCode == '*') {
            keyState = 8192;
        } else if (keyCode == '#') {
            keyState = -128;
        } else {
            int actionCode = getGameAction(keyCode);
            if (actionCode == 1) {
                keyState |= 1;
            }
            if (actionCode == 6) {
                keyState |= 2;
            }
            if (actionCode == 2) {
                keyState |= 4;
            }
            if (actionCode == 5) {
                keyState |= 8;
            }
            if (actionCode == 8) {
                keyState |= 0x100;
            }
        }
    }

    public static void clearKeys() {
        keyState = 0;
    }

    /**
     * Any release wipes every bit, so letting go of one of two held directions drops the other
     * too.
     */
    public final void keyReleased(int keyCode) {
        keyState = 0;
    }

    public final void showNotify() {
        screen.showPausedOverlay();
    }

    public final void hideNotify() {
        screen.pauseGame();
    }

    public final void onEvent(int event) {
    }

    public final void refresh() {
        repaint();
        serviceRepaints();
    }
}

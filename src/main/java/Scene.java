/*
 * Contract for scenes driven by GameController: a lifecycle, per-tick update, input and paint,
 * plus figures for the top bar.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {
	public abstract void start(final int id, final int cues);

	public abstract int getProgress();

	public abstract void setState(final int id);

	public abstract void update();

	public abstract void handleInput();

	public abstract void paint(final Graphics g);

	public abstract int getScore();

	public abstract long getElapsed();

	public abstract void pause();

	public abstract void resume();

	/**
	 * Two ints; -1 in either slot hides the position display.
	 */
	public abstract int[] getPosition();

	public abstract boolean isFinished();

	public abstract void onEvent(int pattern);
}

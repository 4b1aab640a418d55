/*
 * Contract that a screen driver relies on: level setup, phase changes, input, per-tick update and
 * painting, timer control and progress reporting.
 */
import javax.microedition.lcdui.Graphics;

public interface Stage {
	public void init(int stageId, int level);

	public int getLevel();

	public void setPhase(int stage);

	public void checkInput();

	public void update();

	public void paint(Graphics g);

	public int getOffset();

	public long getTimeLeft();

	public void pauseTimer();

	public void resumeTimer();

	public boolean isPaused();

	public int[] getPosition();

	public void drawScreen(int stageId, int level);
}

import javax.microedition.lcdui.Graphics;

/**
 * Each level runs its own phase machine behind checkInput, update and paint.
 */
public interface GameScreen4 {

	void handleCommand(int commandMode, int param);

	int getStage();

	void setPhase(int phaseCode);

	void checkInput();

	void update();

	void paint(Graphics g);

	int getScrollOffset();
	long getTimeLeft();
	void pauseTimer();
	void resumeTimer();
	boolean isPaused();
	int[] getPosition();

	// draws the screen's background for the given command code
	void drawScreen(int command);
}

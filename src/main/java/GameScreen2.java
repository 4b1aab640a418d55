/*
 * Runs one timed memory round: a sequence of button highlights, each tagged with a number, is
 * shown, and the player must then key the numbers back in the same order. init builds the board
 * through setupBoard and configureLevel. An integer state then moves from intro to show to start
 * to answer, and from there either to finish and won, or to wrong, replay and lost. setPhase makes
 * every switch and runs its side effects, while checkInput, update and paint each act on the
 * current state, and update advances the frame counters by fixed steps per call. A millisecond
 * countdown, paused on a wrong answer or a win, ends the answer phase as lost when it reaches
 * zero, and drawScreen paints the static backdrop into a shared buffer.
 */
import javax.microedition.lcdui.Graphics;

public class GameScreen2 implements Stage {
	/**
	 * Milliseconds left; -1000 marks an untimed round, and updateRemaining then leaves it alone.
	 */
	public long remainingTime = 0;
	public long startTime = 0;
	/**
	 * In milliseconds once setTimeLimitSeconds runs; configureLevel replaces this initial 10 for
	 * levels 0 to 3.
	 */
	public long timeLimit = 10;
	public boolean timerRunning = false;
	public boolean paused = false;
	public long pauseStart = 0;
	public int posX = 0;
	public int posY = 0;
	public int width;
	/**
	 * Static, so every instance shares the layout computed last by computeLayout.
	 */
	public static int centerX;
	public static int centerY;
	private int level = 0;
	private int index;
	/**
	 * Where the number bubble of each of the six buttons is drawn, offset from targetPositions.
	 */
	private int buttonPositions[][];
	private final int originX = 0;
	private final int target1Y = -4;
	private final int target2X = 27;
	private final int target2Y = -14;
	private final int target3X = 47;
	private final int target3Y = -13;
	private final int target4X = -32;
	private final int target4Y = -10;
	private final int target5X = -55;
	private final int target5Y = -13;
	private final int spacing = 40;
	private final int bottomMargin = 66;
	private final int target4ShiftX = 11;
	private final int target5ShiftX = 11;
	private final int boardOffsetY = -21;
	private final int boardBottomOffsetY = -21;
	private final int target1X = 0;
	private final int button0X = -2;
	private final int button0Y = -20;
	private final int button1X = 0;
	private final int button1Y = -20;
	private final int button2X = -9;
	private final int button2Y = -20;
	private final int button3X = 0;
	private final int button3Y = -20;

	private final int button4X = -24;
	private final int button4Y = -20;
	private final int button5X = -24;
	private final int button5Y = -20;
	private int boardX;
	private int boardY;
	private int boardRight;
	private int boardBottom;

	/**
	 * Colour bands passed to GameUtils.fillBandsRange behind the board in drawScreen.
	 */
	private final int palette[] = { 13761196,
			13367461, 13170594, 12908443, 12580245, 12317582,
			11924358, 11595902, 11267960, 11136885, 11071092, 10940017};

	private final int cellSize = 23;

	private final int margin = 10;
	/**
	 * Steps in the sequence, set per level to 3, 5, 7 or 9.
	 */
	private int length;
	/**
	 * Button index 0..5 used at each step.
	 */
	private int[] order;
	/**
	 * Number the player must key at each step.
	 */
	private int[] values;
	/**
	 * Milliseconds each pressed step has stayed lit, counted in updateHighlights.
	 */
	private int[] holdTimes;
	/**
	 * Steps already answered whose highlight is still showing.
	 */
	private boolean[] pressed;
	/**
	 * Milliseconds per step during the replay after a wrong answer.
	 */
	private int fastInterval;
	/**
	 * Step highlighted during show and replay.
	 */
	private int selected;
	public int[][] targetPositions;
	private final int columns = 5;
	private final int tileShiftX = 0;
	private final int boardRightShiftX = 0;
	private final int totalTime = 60;
	private final int gapSize = 10;
	/**
	 * Milliseconds per step while showing, and how long an answered step stays lit.
	 */
	private int timePerStep;
	private final int step = 1;
	/**
	 * Tick counter whose unit depends on the state: it grows by 50 in intro, show, replay and
	 * start, but by 1 in wrong.
	 */
	private int frame = 0;
	private int state;
	/**
	 * Phase codes for setPhase; intro and finish use 8 and 9, outside the 1..7 run.
	 */
	private final int stateIntro = 8;
	private final int stateShow = 1;
	private final int stateAnswer = 2;
	private final int stateReplay = 3;
	private final int stateStart = 4;
	private final int stateWon = 5;
	private final int stateLost = 6;
	private final int stateFinish = 9;
	private final int stateWrong = 7;

	/**
	 * Does nothing for an untimed round. Before startTimer it shows the full limit; while running
	 * it is the limit minus elapsed time clamped at zero, e.g. 10000 - 3000 elapsed = 7000; while
	 * paused the last value stays.
	 */
	public void updateRemaining() {
		if (timeLimit > -1000) {
			if (timerRunning) {
				if (!paused) {
					remainingTime = timeLimit - (System.currentTimeMillis() - startTime);
					if (remainingTime < 0)
						remainingTime = 0;
				}
			} else {
				remainingTime = timeLimit;
			}
		}
	}

	/**
	 * Resets the clock and converts to milliseconds; -1 second gives -1000, which marks the round
	 * as untimed and keeps isExpired false.
	 */
	public void setTimeLimitSeconds(int seconds) {
		resetTimer();
		timeLimit = seconds * 1000;
		if (timeLimit == -1000) {
			remainingTime = -1000;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Only the first call stamps startTime, so update can call this every answer tick; later calls
	 * only clear a pause, without moving startTime.
	 */
	public void startTimer() {
		if (!timerRunning) {
			startTime = System.currentTimeMillis();
			timerRunning = true;
			updateRemaining();
		}
		if (paused) {
			paused = false;
		}
	}

	public void resetTimer() {
		paused = false;
		timerRunning = false;
		remainingTime = 0;
	}

	public void pauseTimer() {
		if (!paused) {
			paused = true;
			pauseStart = System.currentTimeMillis();

		}
	}

	/**
	 * Moves startTime later by the pause length so the paused span is not counted, e.g. a 2000 ms
	 * pause shifts it by 2000.
	 */
	public void resumeTimer() {
		if (paused) {
			paused = false;
			startTime = startTime + (System.currentTimeMillis() - pauseStart);
		}
	}

	public long getTimeLeft() {
		return remainingTime;
	}

	/**
	 * True from zero down to, but not including, -1000, so the untimed marker never counts as
	 * expired.
	 */
	public boolean isExpired() {
		if (remainingTime <= 0 && remainingTime > -1000) {
			return true;
		}
		return false;
	}

	public int[] getPosition() {
		return new int[] { posX, posY };
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public GameScreen2(int stageId, int level) {
		init(stageId, level);
	}

	public void setWidth(int width) {
		this.width = width;
		computeLayout();
	}

	/**
	 * Centres in the area between a 16-pixel top band and width pixels kept at the bottom, e.g.
	 * screen height 320 with width 0 gives (320 - 0 - 16) / 2 + 16 = 168.
	 */
	public void computeLayout() {
		centerX = (GameView.screenWidth / 2);
		centerY = (((GameView.screenHeight - width) - 16) / 2) + 16;
	}

	public int getOffset() {
		return width;
	}

	/**
	 * Only stage 13 builds a board. The level is the difficulty used by configureLevel.
	 */
	public void init(int stageId, int level) {
		this.level = level;
		switch (stageId) {
		case 13:
			startGame();
			setPhase(stateIntro);
			break;
		default:
			break;
		}
	}

	public int getLevel() {
		return this.level;
	}

	/**
	 * Side effects run before state is changed.
	 */
	public void setPhase(int i) {
		switch (i) {
		case stateShow:
			frame = 0;
			selected = 0;
		    break;
		case stateAnswer:
			index = 0;
		    break;
		case stateStart:
			frame = 0;
		    break;
		// Pausing stops the countdown while the win is shown.
		case stateWon:
			GameUtils.startRound(width, level);
			pauseTimer();
		    break;
		case stateLost:
			GameUtils.startRetry();
		    break;
		case stateWrong:
			// Restarted because update counts it up past 30 before the replay.
			frame = 0;
			pauseTimer();
		    break;
		case stateIntro:
			frame = 0;
		    break;
		default:
			break;
		}
		state = i;
	}

	public void checkInput() {
		switch (state) {
		// Each of the ten key-state codes stands for one number, 0 through 9 in the order tested.
		// A match marks the step pressed and advances, a match on the last step enters finish, and
		// any mismatch enters wrong; other key states leave the step as it is.
		case stateAnswer:
			if (GameView.getKeyState() == 4096) {
				if (values[index] == 0) {
					if (index >= length - 1) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == 16384) {
				if (values[index] == 1) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}

			} else if (GameView.getKeyState() == 32768) {
				if (values[index] == 2) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -32768) {
				if (values[index] == 3) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -16384) {
				if (values[index] == 4) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -4096) {
				if (values[index] == 5) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -8192) {
				if (values[index] == 6) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -2048) {
				if (values[index] == 7) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -1024) {
				if (values[index] == 8) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			} else if (GameView.getKeyState() == -256) {
				if (values[index] == 9) {
					if (index >= (length - 1)) {
						pressed[index] = true;
						setPhase(stateFinish);
					} else {
						pressed[index] = true;
						index++;
					}
				} else {
					setPhase(stateWrong);
				}
			}
			GameView.clearKeys();
			break;
		case stateStart:
			// Either code starts answering at once; otherwise update moves on after its count
			// passes 2000.
			if (GameView.getKeyState() == 256 || GameView.getKeyState() == -4096) {
				setPhase(stateAnswer);
			}
			GameView.clearKeys();
			break;
		default:
			break;
		}
	}

	public void update() {
		switch (state) {
		case stateShow:
			updateSequence();
			break;
		case stateAnswer:
			// Starts the clock on the first answer tick; after that it only clears a pause.
			startTimer();
			if (isExpired()) {
				setPhase(stateLost);
			}
			updateHighlights();
		    break;
		case stateReplay:
			updateSequence();
		    break;
		case stateStart:
			// Grows by 50 per tick, so the start label shows for about 41 ticks before answering.
			if (frame > 2000) {
				frame = 0;
				setPhase(stateAnswer);
			} else {
				frame += 50;
			}
		    break;
		case stateWon:
			GameUtils.addWinProgress();
		    break;
		case stateLost:
			GameUtils.addLoseProgress();
		    break;
		case stateWrong:
			// Counts single ticks, so the message stays 32 ticks before the replay.
			if (frame > 30) {
				frame = 0;
				setPhase(stateReplay);
			} else {
				frame++;
			}
		    break;
		case stateIntro:
			// The first tick raises frame to 50 and the second switches to show, so intro lasts
			// two ticks.
			if (frame > 0) {
				frame = 0;
				setPhase(stateShow);
			} else {
				frame += 50;
			}
		    break;
		case stateFinish:
			// Lets lit steps time out and fade, so checkAllFinished can see every sprite back at
			// its first frame.
			updateHighlights();

			checkAllFinished();
		    break;
		default:
			break;
		}
		// Runs after the state logic in every state, so getTimeLeft is current.
		updateRemaining();
	}

	public void paint(Graphics g) {
		switch (state) {
		case stateShow:
			drawBackground(g);
			drawButtons(g);
		    break;
		case stateAnswer:
			drawBackground(g);
			drawButtons(g);
		    break;
		case stateReplay:
			drawBackground(g);
			drawButtons(g);
		    break;
		case stateStart:
			drawBackground(g);
			drawButtons(g);
			drawStartLabel(g);
		    break;
		case stateWon:
			drawBackground(g);
			drawButtons(g);
			GameUtils.drawPraiseTextAt(g, centerX, centerY);
		    break;
		case stateLost:
			drawBackground(g);
			drawButtons(g);
			GameUtils.drawRetryText(g, centerX, centerY);
		    break;
		case stateWrong:
			drawBackground(g);
			drawButtons(g);
			drawIncorrectMessage(g);
		    break;
		case stateIntro:
			drawBackground(g);
			drawButtons(g);
		    break;
		case stateFinish:
			drawBackground(g);
			drawButtons(g);
		    break;
		}
	}

	private void startGame() {
		setupBoard();
	}

	/**
	 * Order matters: setWidth(0) sets centerX and centerY and configureLevel sets length, and the
	 * board corners and layoutButtons need both.
	 */
	private void setupBoard() {
		setWidth(0);

		configureLevel();
		shuffleOrder(length);

		boardX = originX;
		boardY = centerY + boardOffsetY;
		boardRight = GameView.screenWidth + boardRightShiftX;
		boardBottom = centerY + boardBottomOffsetY;

		shuffleValues();
		layoutButtons();
		// Fresh arrays with one slot per step, all unpressed.
		holdTimes = new int[length];
		pressed = new boolean[length];
		for (int i = 0; i < length; i++) {
			holdTimes[i] = 0;
			pressed[i] = false;
		}
	}

	/**
	 * Cycles the numbers 1..7, as returned by GameUtils.shuffleCopy, over length slots, then
	 * passes that array through shuffleCopy again; with 9 steps, slots 7 and 8 repeat the first
	 * two numbers of the cycle.
	 */
	private void shuffleValues() {
		int[] pure = { 1, 2, 3, 4, 5, 6, 7 };
		pure = GameUtils.shuffleCopy(pure);
		values = new int[length];
		int[] integrative = new int[length];
		
		for (int i = 0; i < length; i++) {
			integrative[i] = pure[i % pure.length];
		}

		values = GameUtils.shuffleCopy(integrative);
	}

	/**
	 * Fills order in blocks of six, each taken from its own GameUtils.shuffleCopy of 0..5. The
	 * loop runs length / 6 + 1 times and the bounds check drops writes past the end, e.g. length 9
	 * uses the whole first block and the first three of the second, and length 6 builds a second
	 * block that writes nothing.
	 */
	private void shuffleOrder(int length) {
		order = new int[length];
		int[] src = new int[6];
		int[] dst = new int[6];
		
		for (int i = 0; i < 6; i++) {
			src[i] = i;
		}

		for (int j = 0; j <= (length / 6); j++) {
			dst = GameUtils.shuffleCopy(src);

			for (int i = 0; i < 6; i++) {
				if (i + (j * 6) < length) {// one block holds the six buttons
					order[i + (j * 6)] = dst[i];
				}
			}
		}
	}

	/**
	 * Button 0 sits near the bottom centre, buttons 1 to 3 are placed from the left board edge and
	 * 4 and 5 from the right one; each bubble is its button shifted by the buttonN offsets, 20
	 * pixels up. Needs boardY, boardRight and boardBottom from setupBoard.
	 */
	private void layoutButtons() {
		targetPositions = new int[6][2];

		targetPositions[0][0] = centerX - 20;
		// E.g. screen height 320 and width 0 put button 0 at y = 320 - 0 - 66 = 254.
		targetPositions[0][1] = GameView.screenHeight - (width) - bottomMargin;

		targetPositions[1][0] = originX + target1X;
		targetPositions[1][1] = boardY + target1Y;

		targetPositions[2][0] = originX + target2X;
		targetPositions[2][1] = boardY + target2Y;

		targetPositions[3][0] = originX + target3X;
		targetPositions[3][1] = boardY + target3Y;

		targetPositions[4][0] = (boardRight + target4X + target4ShiftX);
		targetPositions[4][1] = boardBottom + target4Y;

		targetPositions[5][0] = (boardRight + target5X + target5ShiftX);
		targetPositions[5][1] = boardBottom + target5Y;

		buttonPositions = new int[6][2];

		buttonPositions[0][0] = (targetPositions[0][0]) + button0X;
		buttonPositions[0][1] = (targetPositions[0][1]) + button0Y;

		buttonPositions[1][0] = (targetPositions[1][0]) + button1X;
		buttonPositions[1][1] = (targetPositions[1][1]) + button1Y;

		buttonPositions[2][0] = (targetPositions[2][0]) + button2X;
		buttonPositions[2][1] = (targetPositions[2][1]) + button2Y;

		buttonPositions[3][0] = (targetPositions[3][0]) + button3X;
		buttonPositions[3][1] = (targetPositions[3][1]) + button3Y;

		buttonPositions[4][0] = (targetPositions[4][0]) + button4X;
		buttonPositions[4][1] = (targetPositions[4][1]) + button4Y;

		buttonPositions[5][0] = (targetPositions[5][0]) + button5X;
		buttonPositions[5][1] = (targetPositions[5][1]) + button5Y;
	}

	/**
	 * A pressed step moves its sprite toward the last frame while its hold count grows by 50 per
	 * tick; once the count reaches timePerStep the step is released and fades back toward its
	 * first frame. With timePerStep 1500 a press stays lit for 31 ticks.
	 */
	private void updateHighlights() {
		for (int i = 0; i < length; i++) {
			if (pressed[i]) {
				if (!SpriteBank.singOrder[order[i]].isLastFrame()) {
					SpriteBank.singOrder[order[i]].nextFrame();
				}
				if (holdTimes[i] >= timePerStep) {
					if (pressed[i])
						pressed[i] = false;
					holdTimes[i] = 0;
				} else {
					holdTimes[i] += 50;
				}
			} else {
				if (!SpriteBank.singOrder[order[i]].isFirstFrame()) {
					SpriteBank.singOrder[order[i]].previousFrame();
				}
			}
		}
	}

	/**
	 * Waits for all six sprites, not only the pressed ones, to be at their first frame before the
	 * win.
	 */
	private void checkAllFinished() {
		for (int i = 0; i < 6; i++) {
			if (!SpriteBank.singOrder[i].isFirstFrame()) {
				return;
			}
		}
		setPhase(stateWon);
	}

	/**
	 * The selected step follows elapsed frame time, e.g. at 1500 ms per step frame 3000 gives step
	 * 2; the replay uses fastInterval instead.
	 */
	private void updateSequence() {
		if (state != stateReplay)
			selected = frame / timePerStep;
		else
			selected = frame / fastInterval;

		// Past the last step, one lit sprite steps back per call and the method returns early, so
		// the phase changes only once all are at their first frame: a finished show leads to start
		// and a finished replay always leads to lost.
		if (selected >= length) {
			for (int i = 0; i < length; i++) {
				if (!SpriteBank.singOrder[order[i]].isFirstFrame()) {
					SpriteBank.singOrder[order[i]].previousFrame();
					return;
				}
			}

			if (state == stateShow) {
				setPhase(stateStart);
			} else if (state == stateReplay) {
				setPhase(stateLost);
			}
		} else {
			// Each tick the selected button's sprite steps forward and every other one steps back.
			for (int i = 0; i < 6; i++) {
				if (i != order[selected]) {
					if (!SpriteBank.singOrder[i].isFirstFrame()) {
						SpriteBank.singOrder[i].previousFrame();
					}
				} else {
					if (!SpriteBank.singOrder[i].isLastFrame()) {
						SpriteBank.singOrder[i].nextFrame();
					}
				}
			}
		}

		// Still grows during the fade-out, which keeps selected past length.
		frame += 50;
	}

	private void drawStartLabel(Graphics g) {
		GameUtils.drawOutlinedText(g, "Start!",
				(GameView.screenWidth - GameUtils.font.stringWidth("Start!")) / 2, centerY);
	}

	private void drawIncorrectMessage(Graphics g) {
		String message1 = "That's not correct.";
		String message2 = "Please see the replay.";

		// Two lines centred by font width, half a font height above and below centerY.
		int x1 = (GameView.screenWidth - GameUtils.font.stringWidth(message1)) / 2;
		int y1 = centerY - GameUtils.font.getHeight() / 2;
		GameUtils.drawOutlinedText(g, message1, x1, y1);

		int x2 = (GameView.screenWidth - GameUtils.font.stringWidth(message2)) / 2;
		int y2 = centerY + GameUtils.font.getHeight() / 2;
		GameUtils.drawOutlinedText(g, message2, x2, y2);
	}

	private void drawBackground(Graphics g) {

	}

	/**
	 * Buttons 4 and 5 are drawn through drawFrame with frame 1 and the rest with draw. Then comes
	 * the number bubble, sprite 8, with its value 10 pixels to the right: only for the selected
	 * step while showing or replaying, or for each still-pressed step while answering or
	 * finishing.
	 */
	private void drawButtons(Graphics g) {
		for (int i = 0; i < 6; i++) {
			if (i > 3) {
				SpriteBank.singOrder[i].drawFrame(g, targetPositions[i][0], targetPositions[i][1], 1);
			} else {
				SpriteBank.singOrder[i].draw(g, targetPositions[i][0], targetPositions[i][1]);
			}
		}

		if (state == stateShow || state == stateReplay) {
			for (int i = 0; i < length; i++) {
				if (i == selected) {
					SpriteBank.singSprites[8].draw(g, buttonPositions[order[i]][0], buttonPositions[order[i]][1]);
					GameUtils.drawOutlinedText(g, values[i] + "", buttonPositions[order[i]][0] + 10, buttonPositions[order[i]][1]+1);
				}
			}
		} else if (state == stateAnswer || state == stateFinish) {
			for (int i = 0; i < length; i++) {
				if (pressed[i]) {
					SpriteBank.singSprites[8].draw(g, buttonPositions[order[i]][0], buttonPositions[order[i]][1]);
					GameUtils.drawOutlinedText(g, values[i] + "", buttonPositions[order[i]][0] + 10, buttonPositions[order[i]][1]+1);
				}
			}
		}
	}

	/**
	 * Paints into SpriteBank.bufferGraphics, not into a given Graphics, and only for stage 13; the
	 * tile loops need centerX from computeLayout and the board needs the corners from setupBoard.
	 */
	public void drawScreen(int stageId, int level) {
		switch (stageId) {
		case 13:
			GameUtils.setFullClip(SpriteBank.bufferGraphics);
			// Colour bands from y 16 down to the width pixels kept at the bottom.
			GameUtils.fillBandsRange(SpriteBank.bufferGraphics, palette, 16, GameView.screenHeight - width);

			// Two full rows of tile sprite 7 at y -10 and 0; the two extra columns cover the right
			// edge when the screen width is not a multiple of 23.
			for (int row = 0; row < 2; row++) {
				for (int col = 0; col < (GameView.screenWidth / cellSize) + 2; col++) {
					SpriteBank.singSprites[7].draw(SpriteBank.bufferGraphics, col * cellSize, (row - 1) * margin);
				}
			}

			// Eight rows drawn from centerX outward, leftward for the left half and rightward for
			// the right one. A column is drawn only when col + 2 >= row, so from row 3 down one
			// more cell per row stays empty on each side of the centre, e.g. row 5 skips columns 0
			// to 2.
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < ((centerX + tileShiftX) / cellSize) + 2; col++) {
					if (col + 2 >= row) {
						SpriteBank.singSprites[7].draw(SpriteBank.bufferGraphics, (centerX + tileShiftX) - cellSize - (col * cellSize), (row - 1) * margin);
					}
				}
			}
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < (GameView.screenWidth - (centerX + tileShiftX)) / cellSize + 2; col++) {
					if ((col + 2) >= row) {
						SpriteBank.singSprites[7].draw(SpriteBank.bufferGraphics, (centerX + tileShiftX) + (col * cellSize), (row - 1) * margin);
					}
				}
			}

			// Board sprite 6 at the left corner, and its frame 1 at the right corner.
			SpriteBank.singSprites[6].draw(SpriteBank.bufferGraphics, boardX, boardY);
			SpriteBank.singSprites[6].drawFrame(SpriteBank.bufferGraphics, boardRight, boardBottom, 1);

			break;
		default:
			break;
		}
	}

	/**
	 * Higher levels get longer sequences and, from level 2, a faster show; every level gets 10
	 * seconds and a replay at 500 ms per step. Any other level changes nothing.
	 */
	private void configureLevel() {
		switch (level) {
		case 0:
			length = 3;
			timePerStep = 1500;
			fastInterval = 500;
			setTimeLimitSeconds(10);
			setPosition(-1, -1);
			break;
		case 1:
			length = 5;
			timePerStep = 1000;
			fastInterval = 500;
			setTimeLimitSeconds(10);
			setPosition(-1, -1);
			break;
		case 2:
			length = 7;
			timePerStep = 500;
			fastInterval = 500;
			setTimeLimitSeconds(10);
			setPosition(-1, -1);
			break;
		case 3:
			length = 9;
			timePerStep = 500;
			fastInterval = 500;
			setTimeLimitSeconds(10);
			setPosition(-1, -1);
			break;
		default:
			break;
		}
	}
}

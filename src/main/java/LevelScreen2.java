import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class LevelScreen2 implements GameScreen4
{
	private int level = 0;

	private int mode;

	public int offsetX = 0;
	public int offsetY = 0;

	private int pivotX, pivotY;
	private int subPixelX;
	private int trackLength;
	private int stepSize;
	private final int blockSize = 69;
	private int barLeft, barRight, barTop;

	private final int baseIndex = 0;
	private final int dropOffset = -10;
	private final int riseOffset = 10;
	private final int minOffset = -6;
	private Vector sparks;

	private boolean facingRight;
	private int targetHits;
	private final int tintR = 249, tintG = 194, tintB = 116;
	private final int shadeX = 120;
	private final int lowerBound = 70;
	private final int startCount = 3;
	private int prevX;
	private int hitCount;
	private boolean pressedLeft, pressedRight;
	private boolean ticking;
	private int gaugeR, gaugeG, gaugeB;
	private int progress;
	private final int resetValue = 0;
	private final int shiftDown = -8;
	private final int fallDepth = 24;

	private int frameTick = 0;
	private final int stepCount = 1;
	// mode types
	private final int hitStage = 4;
	private final int resultStage = 2;
	private final int lastStage = 3;

	public static int centerX;
	public static int centerY;

	public int topMargin;

	public LevelScreen2(int key, int stage)
	{
		handleCommand(key, stage);
	}

	//////////////////////////////////////////////////////// controller methods
	// ////////////////////////////////////////////////////
	public void setTopMargin(int val)
	{
		topMargin = val;
		recomputeCenter();
	}

	public void recomputeCenter()
	{
		centerX = GameCanvas.width / 2;
		// centerY is the middle of the band between y 50 and height - topMargin. Example: height
		// 320 and topMargin 70 give 100 + 50 = 150.
		centerY = (GameCanvas.height - topMargin - 50) / 2 + 50;
	}

	public int getScrollOffset()
	{
		return topMargin;
	}

	public void handleCommand(int key, int stage)
	{
		level = stage;
		switch (key)
		{
		// Only command 19 starts a round; any other value only stores the stage.
		case 19:
			begin();
			setPhase(1);
			break;
		default:
			break;
		}
	}

	public int getStage() { return level; }

	/**
	 * Starts a new round.
	 */
	private void begin()
	{
		resetRound();
	}

	/**
	 * Method to reset variables and game state before starting a new round.
	 */
	private void resetRound()
	{
		// The margin is set first because it fixes centerX and centerY, which the pivot and bar
		// positions below read.
		setTopMargin(70);
		// Must precede stepSize, which is derived from trackLength.
		loadLevelParams();

		pivotX = centerX + 10;
		pivotY = centerY - 6;
		// Position is kept in fixed point with 6 fraction bits (64 units per pixel) so sub-pixel
		// steps accumulate; pivotX is always subPixelX >> 6.
		subPixelX = pivotX << 6;
		barLeft = centerX - SceneAssets.snowWhiteImage.getWidth();
		barRight = centerX + 0;
		barTop = centerY - 10;

		// Each frame of a swing moves one twentieth of trackLength, in 1/64 pixel units. Example:
		// trackLength 200 gives 12800 / 20 = 640, which is 10 pixels a frame.
		stepSize = (trackLength << 6) / 20;
		frameTick = 0;
		facingRight = true;

		hitCount = 0;
		prevX = pivotX;
		pressedLeft = false;
		pressedRight = false;
		ticking = false;
		sparks = new Vector();
		resetGauge();
	}

	/**
	 * Load level-specific parameters for the current level.
	 *
	 * This method sets the target hit count, track length, timer duration and offsets based on the current level. Each case corresponds to a specific level and sets the relevant parameters accordingly.
	 */
	private void loadLevelParams()
	{
		switch (level)
		{
		case 0:
			targetHits = 5;
			trackLength = 200;
			setDurationSeconds(5);
			// offsetY carries the target hit count, and checkFinish keeps offsetX equal to
			// hitCount, so getPosition reports hits and target.
			setOffset(0, targetHits);
			break;
		case 1:
			targetHits = 7;
			trackLength = 300;
			setDurationSeconds(5);
			setOffset(0, targetHits);
			break;
		case 2:
			targetHits = 11;
			trackLength = 400;
			setDurationSeconds(5);
			setOffset(0, targetHits);
			break;
		// Level 3 uses the same values as level 2.
		case 3:
			targetHits = 11;
			trackLength = 400;
			setDurationSeconds(5);
			setOffset(0, targetHits);
			break;
		// Any other level keeps whatever values these fields already hold.
		default:
			break;
		}
	}

	/**
	 * Resets the gauge for the LevelScreen2.
	 *
	 * This method sets the gauge color components to their default values.
	 */
	private void resetGauge()
	{
		gaugeR = shadeX;
		gaugeG = lowerBound;
		gaugeB = startCount;
		progress = resetValue;
	}

	//////////////////////////////////////////////////// frame driven methods
	// ////////////////////////////////////////////////////
	public void setPhase(int mode)
	{
		switch (mode)
		{
		case 2:
			Game.startStage(topMargin, level);
			break;
		case 3:
			Game.failStage();
			pauseTimer();
			break;
		case 4:
			frameTick = 0;
			pauseTimer();
			break;
		default:
			break;
		}
		this.mode = mode;
	}

	//////////////////////////////////////////////////// 1. check user input
	// ////////////////////////////////////////////////////
	/**
	 * Method to check user input and handle input accordingly.
	 */
	public void checkInput()
	{
		switch (mode)
		{
		case 1:
			// left key
			if (((GameCanvas.getKeyState() == 4) || (GameCanvas.getKeyState() == -16384)) && facingRight)
			{
				if (pressedLeft == false)
					pressedLeft = true;
			}
			// right key
			if (((GameCanvas.getKeyState() == 8) || (GameCanvas.getKeyState() == -8192)) && (!facingRight))
			{
				if (pressedRight == false)
					pressedRight = true;
			}
			GameCanvas.clearKeys();
			break;

		default:
			break;
		}
	}

	//////////////////////////////////////////////////// 2. move objects
	// ////////////////////////////////////////////////////
	/**
	 * Updates the LevelScreen2 based on the current mode.
	 *
	 * This method is called every frame. Mode 1: runs the timer, fails the round on timeout, swings the figure, updates the gauge, moves the sparks and checks for the target hit count. Mode 2: moves the sparks and adds to the score. Mode 3: adds the timer bonus. Mode 4: moves the sparks and
	 * switches to mode 2 after ten frames.
	 *
	 * After the action based on the mode is performed, the remaining game time is updated.
	 */
	public void update()
	{
		switch (mode)
		{
		case 1:
			// start() must run before isExpired(): until the timer runs, remainingMs is 0 from
			// reset, which isExpired reads as expired.
			start();
			if (isExpired())
			{
				// The rest of this case still runs in the frame that fails the round.
				setPhase(3);
			}
			swingPendulum();
			updateGauge();
			moveObstacles();
			checkFinish();
			break;

		case 2:
			moveObstacles();
			Game.addScore();
			break;

		case 3:
			Game.addTimerBonus();
			break;

		case 4:
			// frameTick climbs from 0 to 10, so the switch to mode 2 happens on the 11th update in
			// mode 4; sparks keep moving meanwhile.
			if (frameTick >= 10)
			{
				frameTick = 0;
				setPhase(2);
			}
			else
			{
				frameTick += stepCount;
			}
			moveObstacles();
			break;

		default:
			break;
		}

		updateRemaining();
	}

	//////////////////////////////////////////////////// draw all frame specific
	// methods ////////////////////////////////////////////////////
	/** drawing function for flexible frames ( frame that has different content/layout based on mode) */
	public void paint(Graphics g)
	{
		switch (mode)
		{
		case 1:
			drawBackground(g);
			drawTrack(g);
			drawBar(g);
			drawBall(g);
			drawObstacles(g);
			drawSwing(g);
			drawHud(g);
			break;

		case 2:
			drawBackground(g);
			drawTrack(g);
			drawBar(g);
			drawBall(g);
			drawObstacles(g);
			drawSwing(g);
			drawHud(g);
			Game.drawStageResult(g, centerX, centerY);
			break;

		case 3:
			drawBackground(g);
			drawTrack(g);
			drawBar(g);
			drawBall(g);
			drawObstacles(g);
			drawHud(g);
			Game.drawFailText(g, centerX, centerY);
			break;

		case 4:
			drawBackground(g);
			drawTrack(g);
			drawBar(g);
			drawBall(g);
			drawObstacles(g);
			drawSwing(g);
			drawHud(g);

			break;

		default:
			break;
		}
	}

	//////////////////////////////////////////////////// gameplay mechanics
	// ////////////////////////////////////////////////////
	/** Spawns a row of sparks below the current position. */
	private void spawnObstacles()
	{
		// The count is startCount + 1 plus Game.randomInt(6), and x is spread evenly across
		// blockSize from pivotX. Example: 4 sparks sit at offsets 0, 17, 34 and 51.
		int obstacleCount = Game.randomInt(6) + startCount + 1;
		int[][] sparkData = new int[obstacleCount][7];
		for (int i = 0; i < obstacleCount; i++)
		{
			sparkData[i][0] = pivotX + blockSize * i / obstacleCount;
			sparkData[i][1] = Game.randomInt(7) + pivotY + fallDepth + 2;
			sparkData[i][2] = Game.randomInt(15) + 2;
			sparkData[i][3] = Game.randomInt(2);
			sparkData[i][4] = Game.randomInt(4) + stepCount;
			// dy is -stepCount, so sparks rise one pixel per frame; moveObstacles drops them once
			// y goes under 50.
			sparkData[i][5] = -stepCount;
			sparkData[i][6] = pivotX + blockSize * i / obstacleCount;
			sparks.addElement(sparkData[i]);
		}
	}

	private void checkFinish()
	{
		if (hitCount >= targetHits)
			setPhase(4);
		setOffsetX(hitCount);
	}

	private void updateGauge()
	{
		int mid = (GameCanvas.width - blockSize) / 2;
		// The gauge changes only in a frame where the figure crosses mid, in either direction;
		// staying on one side keeps the last colour.
		if ((prevX > mid && pivotX <= mid) || (prevX < mid && pivotX >= mid))
		{
			// progress counts the hit in progress, and each colour component moves from its value
			// at progress 0 (120, 70, 3) toward the tint at 100. Example: targetHits 5 and
			// hitCount 2 give progress 60 and gaugeR = 249 - 129 * 40 / 100 = 198.
			progress = (hitCount + 1) * 100 / targetHits;
			gaugeR = tintR - (tintR - shadeX) * (100 - progress) / 100;
			gaugeG = tintG - (tintG - lowerBound) * (100 - progress) / 100;
			gaugeB = tintB - (tintB - startCount) * (100 - progress) / 100;
		}
		prevX = pivotX;
	}

	private void moveObstacles()
	{
		if (!sparks.isEmpty())
		{
			for (int i = 0; i < sparks.size(); i++)
			{
				int[] spark = (int[]) sparks.elementAt(i);
				// spark swaying side to side around its base x
				if (spark[3] == 0)
				{
					// Each spark sways between baseX - sway and baseX + sway, reversing direction
					// at each clamp.
					spark[0] -= spark[4];
					if (spark[0] < spark[6] - spark[2])
					{
						spark[0] = spark[6] - spark[2];
						spark[3] = 1;
					}
				}
				else
				{
					spark[0] += spark[4];
					if (spark[0] > spark[6] + spark[2])
					{
						spark[0] = spark[6] + spark[2];
						spark[3] = 0;
					}
				}
				// moving up and drop it once it leaves the play area
				spark[1] += spark[5];
				if (spark[1] < 50)
				{
					sparks.removeElementAt(i--);
				}
				else
				{
					sparks.setElementAt(spark, i);
				}
			}
		}
	}

	/**
	 * Moves toward the side of the pending press. Reaching the clamp at width/2 + riseOffset on
	 * the right, or width/2 + dropOffset - blockSize on the left, counts one hit, flips
	 * facingRight and clears the press. Sparks spawn on every second moving frame because ticking
	 * toggles each frame.
	 */
	private void swingPendulum()
	{
		if (pressedRight)
		{
			subPixelX += stepSize;
			pivotX = subPixelX >> 6;
			if (pivotX > GameCanvas.width / 2 + riseOffset)
			{
				pivotX = GameCanvas.width / 2 + riseOffset;
				subPixelX = pivotX << 6;
				facingRight = true;
				pressedRight = false;
				hitCount++;
			}
			if (ticking)
			{
				spawnObstacles();
			}
			ticking = !ticking; // doi trang thai ticking
		}
		else
		{
			if (pressedLeft)
			{
				subPixelX -= stepSize;
				pivotX = subPixelX >> 6;
				if (pivotX < GameCanvas.width / 2 + dropOffset - blockSize)
				{
					pivotX = GameCanvas.width / 2 + dropOffset - blockSize;
					subPixelX = pivotX << 6;
					facingRight = false;
					pressedLeft = false;
					hitCount++;
				}
				if (ticking)
				{
					spawnObstacles();
				}
				ticking = !ticking;
			}
		}
	}

	//////////////////////////////////////////////////// draw logic methods
	// ////////////////////////////////////////////////////
	private void drawBackground(Graphics g)
	{
	}

	private void drawHud(Graphics g)
	{
		Game.tileRowSprites(g, SceneAssets.washHandsSprites[8], 80, 45, topMargin);
	}

	private void drawTrack(Graphics g)
	{
		Game.resetClip(g);
		g.setColor(gaugeR, gaugeG, gaugeB);
		// The gauge colour fills behind both halves of the bar, two image widths wide.
		g.fillRect(barLeft, barTop, SceneAssets.snowWhiteImage.getWidth() * 2, SceneAssets.snowWhiteImage.getHeight());
	}

	private void drawBar(Graphics g)
	{
		Game.resetClip(g);

		g.drawImage(SceneAssets.snowWhiteImage, barLeft, barTop, Graphics.LEFT | Graphics.TOP);
		// The bar is the image left of centre plus a mirrored copy starting at centre.
		g.drawRegion(SceneAssets.snowWhiteImage, 0, 0, SceneAssets.snowWhiteImage.getWidth(), SceneAssets.snowWhiteImage.getHeight(), Sprite.TRANS_MIRROR, barRight, barTop, Graphics.LEFT | Graphics.TOP);
	}

	private void drawBall(Graphics g)
	{
		// The sprite follows the pending press, with sprite 0 when none is pending.
		if (pressedLeft)
		{
			SceneAssets.washHandsSprites[2].drawAt(g, pivotX, pivotY);
		}
		else if (pressedRight)
		{
			SceneAssets.washHandsSprites[1].drawAt(g, pivotX, pivotY);
		}
		else
			SceneAssets.washHandsSprites[0].drawAt(g, pivotX, pivotY);
	}

	private void drawSwing(Graphics g)
	{
		// The swing sprite is drawn and advanced only while a press is pending.
		if (pressedLeft)
		{
			SceneAssets.washHandsSprites[3].drawAt(g, pivotX + 0, pivotY + fallDepth);
			SceneAssets.washHandsSprites[3].nextFrame();
		}
		else if (pressedRight)
		{
			SceneAssets.washHandsSprites[3].drawAt(g, pivotX + shiftDown, pivotY + fallDepth);
			SceneAssets.washHandsSprites[3].nextFrame();
		}
	}

	private void drawObstacles(Graphics out)
	{
		if (!sparks.isEmpty())
		{
			for (int i = 0; i < sparks.size(); i++)
			{
				// spark = { x, y, sway, direction, step, dy, baseX }
				int[] spark = (int[]) sparks.elementAt(i);
				// The band from y 50 to pivotY + 30 is split into quarters, with sprite 7 for the
				// top quarter down to sprite 4 for the lowest. Example: pivotY 144 gives a span of
				// 124 and edges at 81, 112 and 143.
				if (spark[1] < 50 + (pivotY + 30 - 50) / 4) // 4 due to sprites
				{
					SceneAssets.washHandsSprites[7].drawAt(out, spark[0], spark[1]);
				}
				else if (spark[1] < 50 + (pivotY + 30 - 50) * 2 / 4)
				{
					SceneAssets.washHandsSprites[6].drawAt(out, spark[0], spark[1]);
				}
				else if (spark[1] < 50 + (pivotY + 30 - 50) * 3 / 4)
				{
					SceneAssets.washHandsSprites[5].drawAt(out, spark[0], spark[1]);
				}
				else
					SceneAssets.washHandsSprites[4].drawAt(out, spark[0], spark[1]);
			}
		}
	}

	//////////////////////////////////////////////////// frame controller
	// ////////////////////////////////////////////////////

	public void drawScreen(int command)
	{
		switch (command)
		{
		case 19:
			Game.resetClip(SceneAssets.bufferGraphics);
			SceneAssets.bufferGraphics.setColor(0xBCFF);
			// The filled band runs from y 50 down to the top margin line.
			SceneAssets.bufferGraphics.fillRect(0, 50, GameCanvas.width, GameCanvas.height - 50 - topMargin);
			break;

		default:
			break;
		}
	}

	//////////////////////////////////////////////////// standardize method
	// ////////////////////////////////////////////////////
	/**
	 * Timer state: the duration, the remaining time, the start time and the pause time in milliseconds, plus the paused and running flags.
	 */
	public long durationMs = 10, remainingMs = 0, startMs = 0, pausedAt = 0;
	public boolean paused = false, running = false;

	public void updateRemaining()
	{
		// Nothing changes for the -1000 no-timer value. Before start, remainingMs mirrors
		// durationMs; while paused it holds; otherwise it counts down and is clamped at 0.
		if (durationMs > -1000)
		{
			if (running)
			{
				if (!paused)
				{
					remainingMs = durationMs - (System.currentTimeMillis() - startMs);
					if (remainingMs < 0)
					{
						remainingMs = 0;
					}
				}
			}
			else
			{
				remainingMs = durationMs;
			}
		}
	}

	/**
	 * Check if the timer is paused.
	 *
	 * @return the value of the `paused` flag.
	 */
	public boolean isPaused() { return paused; }

	////////////////////////////////////////////////////////////////////////////////
	/////////////////// TIME BASED METHODS ////////////////////////////////////////
	/**
	 * Set the duration of the timer in seconds.
	 *
	 * This method resets the timer, sets the duration in milliseconds, and if the duration is -1000, it sets the remaining time to -1000.
	 *
	 * @param seconds
	 */
	public void setDurationSeconds(int seconds)
	{
		reset();
		// Passing -1 gives the -1000 value: no countdown runs, and remainingMs stays at -1000,
		// which isExpired never reports as expired.
		this.durationMs = seconds * 1000;
		if (this.durationMs == -1000)
			this.remainingMs = -1000;
	}

	/**
	 * Starts the timer if it is not already running.
	 *
	 * This method does nothing unless a duration is set. It starts the timer by recording the current system time as the start time and setting the running flag to true. It also updates the remaining time.
	 *
	 * If the timer is paused, it clears the paused flag.
	 */
	public void start()
	{
		if (durationMs > -1000)
		{
			if (!running)
			{
				startMs = System.currentTimeMillis();
				running = true;
				updateRemaining();
			}
			// Clearing paused here does not shift startMs; only resumeTimer takes the paused span
			// out of the elapsed time.
			if (paused)
				paused = false;
		}
	}

	/** Resets the timer. */
	public void reset()
	{
		paused = false;
		running = false;
		remainingMs = 0;
	}

	/**
	 * Pauses the timer. When the timer is paused, the current system time is recorded as the time at which the pause occurred. This value is used when the timer is resumed to calculate the total time the
	 * timer has been paused. The `paused` variable is used to track the state of the timer, and this method sets it to `true` to indicate that the timer is paused.
	 */
	public void pauseTimer()
	{
		if (!paused)
		{
			paused = true;
			pausedAt = System.currentTimeMillis();
		}
	}

	/**
	 * Resumes the timer. This method is used to resume the timer after it has been paused. When the timer is resumed, the pause state is reset and the total time the timer has been paused is added to
	 * `startMs`.
	 */
	public void resumeTimer()
	{
		if (paused)
		{
			paused = false;
			startMs += System.currentTimeMillis() - pausedAt;
		}
	}

	/**
	 * This method returns the remaining time left in the timer.
	 *
	 * @return The remaining time left in the timer in milliseconds.
	 */
	public long getTimeLeft() { return remainingMs; }

	/**
	 * Check if the timer has expired.
	 *
	 * @return ` true` if the timer has expired, ` false` otherwise.
	 */
	public boolean isExpired()
	{
		// Expired means 0 or less but above the -1000 no-timer value.
		if (remainingMs <= 0 && remainingMs > -1000)
			return true;
		else
			return false;
	}

	/**
	 * Returns the two display values of this screen.
	 *
	 * @return An array containing offsetX and offsetY.
	 */
	public int[] getPosition() { return new int[] { offsetX, offsetY }; }

	/**
	 * Sets the two display values of this screen.
	 *
	 * @param offsetX
	 *            The new first value.
	 * @param offsetY
	 *            The new second value.
	 */
	public void setOffset(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void setOffsetX(int offsetX)
	{
		this.offsetX = offsetX;
	}
}

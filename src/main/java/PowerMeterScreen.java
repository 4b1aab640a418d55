import javax.microedition.lcdui.Graphics;

/**
 * A screen that displays a power meter with a moving arrow and colored target zone. The player has to time their press so the arrow is inside the target zone. The difficulty of the game is determined by the level number. The round ends when the player presses fire or the time runs out.
 */
public class PowerMeterScreen implements GameScreen4
{
	public long durationMs = 10, remainingMs = 0, startMs = 0, pausedAt = 0;
	public boolean paused = false, running = false;

	public void updateRemaining()
	{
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
		// Passing -1 gives the -1000 value, which stops the countdown and is never reported as
		// expired.
		this.durationMs = seconds * 1000;
		if (this.durationMs == -1000)
			this.remainingMs = -1000;
	}

	/**
	 * Starts the timer if it is not already running.
	 *
	 * This method starts the timer by recording the current system time as the start time and setting the running flag to true. It also updates the remaining time.
	 *
	 * If the timer is paused, it clears the paused flag.
	 */
	public void start()
	{
		if (!running)
		{
			startMs = System.currentTimeMillis();
			running = true;
			updateRemaining();
		}
		// Clearing paused here does not shift startMs; only resumeTimer takes the paused span out
		// of the elapsed time.
		if (paused)
			paused = false;
	}

	/** Resets the timer. */
	public void reset()
	{
		running = false;
		paused = false;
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
		if (remainingMs <= 0 && remainingMs > -1000)
			return true;
		else
			return false;
	}

	public int offsetX = 0;
	public int offsetY = 0;

	private int level = 0;

	private int phase;
	private int hitCount = 0;

	private final int trackOffset = -58;
	private final int zoneCount = 8;
	private final int trackWidth = 106;
	private final int barHeight = 5;
	private final int markerOffsetX = 16;
	private final int markerOffsetY = -93;
	private final int zoneOffsetX = -65;
	private final int zoneOffsetY = -76;
	private final int candleCount = 8;
	private final int movingLeft = 0;
	private final int movingRight = 1;
	private final int needleOffsetX = -3;
	private final int needleOffsetY = -7;
	private final int candleOffsetX = -3;
	private final int candleOffsetY = -8;
	private int sliderX;
	private int sliderSubX;
	private int speedTick, peakSpeed, slideSpeed, velocity;
	private int invPercent, targetPercent;
	private int trackX, trackY;
	private boolean[] zoneHit;
	private int zoneEdge;
	private int sliderMin, sliderLimit;
	private int markerX, markerY;
	private final int phaseAiming = 1;
	private final int phasePressed = 2;
	private final int phaseBlowing = 4;
	private final int phaseSuccess = 5;
	private final int phaseFailed = 6;
	private int zoneX, zoneY;
	private int[][] zoneOffsets;
	private int speedCap;
	private int sliderPhase;

	public static int centerX, centerY;

	public int topMargin;

	public int[] getPosition() { return new int[] { offsetX, offsetY }; }

	public void setOffset(int offsetX, int offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public PowerMeterScreen(int key, int stage)
	{
		handleCommand(key, stage);
	}

	//////////////////////////////////////////////////// controller methods
	// ////////////////////////////////////////////////////
	public void setTopMargin(int val)
	{
		topMargin = val;
		recomputeCenter();
	}

	public void recomputeCenter()
	{
		centerX = GameCanvas.width / 2;
		centerY = (GameCanvas.height - topMargin - 50) / 2 + 50;
	}

	public int getScrollOffset() { return topMargin; }

	public void handleCommand(int key, int stage)
	{
		level = stage;

		switch (key)
		{
		case 3:
			begin();
			setPhase(phaseAiming);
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
		// The margin is set first because centerX, centerY, markerY and zoneY below depend on it.
		setTopMargin(138);
		configureLevel();
		invPercent = 100 - targetPercent;
		speedTick = speedCap;
		// The starting speed is speedCap pixels per frame.
		velocity = speedTick << 8;
		// This is the per-frame change of velocity. Example: peakSpeed 20 gives 5120 / 20 = 256,
		// so while sliding left the arrow gains one pixel per frame each frame.
		slideSpeed = (peakSpeed << 8) / 20;
		trackX = centerX + trackOffset;
		trackY = 58;
		// The target zone runs from trackX to zoneEdge, the first (100 - targetPercent) percent of
		// the track. Example: targetPercent 75 gives 106 * 25 / 100 = 26 pixels; at 90 the zone is
		// only 10.
		zoneEdge = trackWidth * invPercent / 100 + trackX;
		markerX = centerX + markerOffsetX;
		// Marker and zone positions are measured up from the top margin line at height -
		// topMargin.
		markerY = GameCanvas.height - topMargin + markerOffsetY;
		zoneX = centerX + zoneOffsetX;
		zoneY = GameCanvas.height - topMargin + zoneOffsetY;
		sliderMin = trackX;
		sliderLimit = sliderMin + trackWidth;
		// The arrow starts at the right end, outside the target zone.
		sliderX = sliderLimit;
		// The slider uses fixed point with 8 fraction bits (256 units per pixel); sliderX is
		// always sliderSubX >> 8.
		sliderSubX = sliderX << 8;
		hitCount = 0;
		sliderPhase = 0;
		initTargets();
	}

	/**
	 * Sets the level-specific configuration
	 */
	private void configureLevel()
	{
		// Every level has a 5 second limit and speedCap 5; only peakSpeed and targetPercent grow,
		// giving a faster arrow and a narrower zone. Other levels keep the values these fields
		// already hold.
		switch (level)
		{
		case 0:
			setDurationSeconds(5);
			setOffset(-1, -1);
			speedCap = 5;
			peakSpeed = 20;
			targetPercent = 75;
			break;
		case 1:
			setDurationSeconds(5);
			setOffset(-1, -1);
			speedCap = 5;
			peakSpeed = 60;
			targetPercent = 80;
			break;
		case 2:
			setDurationSeconds(5);
			setOffset(-1, -1);
			speedCap = 5;
			peakSpeed = 100;
			targetPercent = 85;
			break;
		case 3:
			setDurationSeconds(5);
			setOffset(-1, -1);
			speedCap = 5;
			peakSpeed = 120;
			targetPercent = 90;
			break;
		default:
			break;
		}
	}

	/** Initialize the targets for the slider */
	private void initTargets()
	{
		zoneHit = new boolean[8];
		for (int i = 0; i < 8; i++)
		{
			// In the result phases, true entries draw with sprite 5 and false ones with sprite 7;
			// updateTargets clears entries.
			zoneHit[i] = true;
		}
		// These are fixed draw offsets of the eight targets from zoneX and zoneY.
		zoneOffsets = new int[8][2];
		zoneOffsets[0][0] = 57;
		zoneOffsets[0][1] = 42;
		zoneOffsets[1][0] = 43;
		zoneOffsets[1][1] = 42;
		zoneOffsets[2][0] = 50;
		zoneOffsets[2][1] = 21;
		zoneOffsets[3][0] = 35;
		zoneOffsets[3][1] = 21;
		zoneOffsets[4][0] = 35;
		zoneOffsets[4][1] = 0;
		zoneOffsets[5][0] = 28;
		zoneOffsets[5][1] = 42;
		zoneOffsets[6][0] = 21;
		zoneOffsets[6][1] = 21;
		zoneOffsets[7][0] = 11;
		zoneOffsets[7][1] = 42;
	}

	/** Animate the moving arrow on the track. */
	private void moveSlider()
	{
		// Phase 0 slides left and accelerates up to the left end; phase 1 slides right and slows,
		// but never below speedCap pixels per frame. The left bounce keeps the built-up speed and
		// the right bounce resets it, so the arrow is fastest inside the target zone.
		if (sliderPhase == 0)
		{
			velocity += slideSpeed;
			sliderSubX -= velocity;
			sliderX = sliderSubX >> 8;
			if (sliderX <= sliderMin)
			{
				sliderX = sliderMin;
				sliderSubX = sliderX << 8;
				sliderPhase = 1;
			}
		}
		else
		{
			velocity -= slideSpeed;
			if (velocity < (speedCap << 8))
			{
				velocity = speedCap << 8;
			}
			sliderSubX += velocity;
			sliderX = sliderSubX >> 8;
			if (sliderX >= sliderLimit)
			{
				sliderX = sliderLimit;
				sliderSubX = sliderX << 8;
				velocity = speedCap << 8;
				sliderPhase = 0;
			}
		}
	}

	/**
	 * Checks whether the current slider position is within the target zone.
	 *
	 * @return True if the slider position is within the target zone, false otherwise.
	 */
	private boolean inTargetZone()
	{
		// Both ends are inclusive; since sliderMin equals trackX, an arrow clamped at the left end
		// counts as inside.
		if (sliderX >= trackX && sliderX <= zoneEdge)
		{
			return true;
		}
		else { return false; }
	}

	/** Updates the status of zones based on the current slider position. */
	private void updateTargets()
	{
		if (inTargetZone())
		{
			for (int i = 0; i < 8; i++)
			{
				// Inside the zone every entry is cleared, so all eight targets draw with sprite 7.
				zoneHit[i] = false;
			}
		}
		else
		{
			// Outside the zone sliderX exceeds zoneEdge, so miss runs from 1 at sliderLimit up to
			// at most 7 just past the edge and stays within zoneHit. Example: level 0 has
			// sliderLimit - zoneEdge = 80, and an arrow 40 pixels from the right end gives 1 + 280
			// / 80 = 4.
			int miss = 1 + 7 * (sliderLimit - sliderX) / (sliderLimit - zoneEdge);
			for (int i = 0; i < miss; i++)
			{
				zoneHit[i] = false;
			}
		}
	}

	//////////////////////////////////////////////////// frame driven methods
	// ////////////////////////////////////////////////////
	public void setPhase(int newPhase)
	{
		switch (newPhase)
		{
		case phasePressed:
			hitCount = 0;
			// From the fire press on, remainingMs stays frozen.
			pauseTimer();
			break;
		case phaseBlowing:
			hitCount = 0;
			break;
		case phaseSuccess:
			Game.startStage(topMargin, level);
			break;
		case phaseFailed:
			Game.failStage();
			break;
		default:
			break;
		}
		phase = newPhase;
	}

	//////////////////////////////////////////////////// 1. check user input
	// ////////////////////////////////////////////////////

	/**
	 * Processes user input for the power meter screen. In phase 1, pressing the fire key/button switches to phase 2. In phase 4, pending key presses are cleared.
	 */
	public void checkInput()
	{
		switch (phase)
		{
		case phaseAiming:
			// fire key
			if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096)
			{
				setPhase(phasePressed);
			}
			break;

		case phaseBlowing:
			GameCanvas.clearKeys();
			break;

		default:
			break;
		}
	}

	//////////////////////////////////////////////////// 2. move objects
	// ////////////////////////////////////////////////////
	/**
	 * Update the game state based on the current phase.
	 *
	 * The `update` method updates the game state based on the current phase of the game. The method is called once per frame and takes no input parameters.
	 */
	public void update()
	{
		switch (phase)
		{
		case phaseAiming:
			// start() must run before isExpired(): until the timer runs, remainingMs is 0 from
			// reset, which reads as expired.
			start();
			if (isExpired())
			{
				// moveSlider still runs in the frame that fails the round.
				setPhase(phaseFailed);
			}

			moveSlider();
			break;
		case phasePressed:
			// hitCount serves as a frame counter: phase 2 lasts 14 updates and phase 4 another 21
			// before the result is judged. The slider moves only in phase 1, so the judged
			// position is where fire was pressed.
			if (hitCount >= 13)
			{
				hitCount = 0;
				setPhase(phaseBlowing);
			}
			else
			{
				hitCount++;
			}
			break;
		case phaseBlowing:
			if (hitCount >= 20)
			{
				hitCount = 0;
				updateTargets();
				if (inTargetZone())
				{
					setPhase(phaseSuccess);
				}
				else
				{
					setPhase(phaseFailed);
				}
			}
			else
			{
				hitCount++;
			}
			break;
		case phaseSuccess:
			Game.addScore();
			break;
		case phaseFailed:
			Game.addTimerBonus();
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
		switch (phase)
		{
		case phaseAiming:
			drawBackdrop(g);
			drawArrow(g);
			drawShadow(g);
			drawTargets(g);
			drawGauge(g);
			break;
		case phasePressed:
			drawBackdrop(g);
			drawArrow(g);
			drawShadow(g);
			drawTargets(g);
			drawGauge(g);
			break;
		case phaseBlowing:
			drawBackdrop(g);
			drawArrow(g);
			drawShadow(g);
			drawTargets(g);
			drawGauge(g);
			break;
		case phaseSuccess:
			drawBackdrop(g);
			drawArrow(g);
			drawShadow(g);
			drawTargets(g);
			drawGauge(g);
			Game.drawStageResult(g, centerX, centerY);
			break;
		case phaseFailed:
			drawBackdrop(g);
			drawArrow(g);
			drawShadow(g);
			drawTargets(g);
			drawGauge(g);
			Game.drawFailText(g, centerX, centerY);
			break;
		default:
			break;
		}
	}

	//////////////////////////////////////////////////// draw logic methods
	// ////////////////////////////////////////////////////
	private void drawBackdrop(Graphics g)
	{
	}

	private void drawGauge(Graphics g)
	{
		Game.resetClip(g);
		g.setColor(0xAB03DC);
		g.fillRect(trackX - 1, trackY - 1, trackWidth + 2, barHeight + 2);
		g.setColor(0xFF0000);
		g.fillRect(trackX, trackY, zoneEdge - trackX, barHeight);
		g.setColor(0xF9D908);
		g.fillRect(zoneEdge, trackY, sliderLimit - zoneEdge, barHeight);
		// There is no fill when the arrow sits at the left end, where its width would be 0.
		if (sliderX != sliderMin)
		{
			g.setColor(0x000000);
			// The black fill covers the track from trackX to the arrow, marking its position.
			g.fillRect(trackX, trackY, sliderX - trackX, barHeight);
		}
		SceneAssets.blowCandlesSprites[9].drawAt(g, zoneEdge - 3, trackY - 7);
	}

	private void drawShadow(Graphics g)
	{
	}

	private void drawTargets(Graphics g)
	{
		if (phase == 4)
		{
			for (int i = 0; i < 8; i++)
			{
				SceneAssets.blowCandlesSprites[6].drawAt(g, zoneX + zoneOffsets[i][0] - 3, zoneY + zoneOffsets[i][1] - 8);
			}
			SceneAssets.blowCandlesSprites[6].nextFrame();
		}
		else if (phase == 5 || phase == 6)
		{
			for (int i = 0; i < 8; i++)
			{
				if (zoneHit[i])
				{
					SceneAssets.blowCandlesSprites[5].drawAt(g, zoneX + zoneOffsets[i][0] - 3, zoneY + zoneOffsets[i][1] - 8);
				}
				else
				{
					SceneAssets.blowCandlesSprites[7].drawAt(g, zoneX + zoneOffsets[i][0] - 3, zoneY + zoneOffsets[i][1] - 8);
				}
			}
			// The result animation stops on its last frame instead of looping.
			if (!SceneAssets.blowCandlesSprites[7].isLastFrame())
				SceneAssets.blowCandlesSprites[7].nextFrame();
		}
		else
		{
			for (int i = 0; i < 8; i++)
			{
				SceneAssets.blowCandlesSprites[5].drawAt(g, zoneX + zoneOffsets[i][0] - 3, zoneY + zoneOffsets[i][1] - 8);
			}
			SceneAssets.blowCandlesSprites[5].nextFrame();
		}
	}

	private void drawArrow(Graphics g)
	{
		if (phase == 4)
		{
			SceneAssets.blowCandlesSprites[2].drawAt(g, markerX, markerY);
		}
		else if (phase == 2)
		{
			SceneAssets.blowCandlesSprites[1].drawAt(g, markerX, markerY);
		}
		else if (phase == 5)
		{
			SceneAssets.blowCandlesSprites[3].drawAt(g, markerX, markerY);
		}
		else if (phase == 6)
		{
			SceneAssets.blowCandlesSprites[0].drawAt(g, markerX, markerY);
		}
		else
		{
			// Phase 1 shares its sprite with the fail phase.
			SceneAssets.blowCandlesSprites[0].drawAt(g, markerX, markerY);
		}
	}

	//////////////////////////////////////////////////// frame controller
	// ////////////////////////////////////////////////////

	public void drawScreen(int command)
	{
		switch (command)
		{
		case 3:
			Game.resetClip(SceneAssets.bufferGraphics);
			SceneAssets.bufferGraphics.setColor(0xc6db);
			SceneAssets.bufferGraphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

			// This reads zoneX and zoneY, which resetRound sets; before the first round they are
			// 0.
			Game.tileRowSprites(SceneAssets.bufferGraphics, SceneAssets.blowCandlesSprites[8], 70, 40, topMargin);
			SceneAssets.blowCandlesSprites[4].drawAt(SceneAssets.bufferGraphics, zoneX, zoneY);

			break;
		default:
			break;
		}
	}
}

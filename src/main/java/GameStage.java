/*
 * Runs a timed mini-game as a state machine: setStage performs the entry actions of a state,
 * checkInput and update act once per tick according to the current state, and paint draws the
 * layers that state needs. Positions advance in 1/64-pixel units and are shifted back to pixels
 * each tick, and the counters add 50 per update, treating one update as 50 ms. A millisecond
 * countdown, paused on entering the win and failure states, drives timeouts. GameUtils receives
 * round results, and SpriteBank supplies the shared animations that this class advances while
 * painting.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mini-game screen with two modes: a feeding game (states 13, 14, 16, 49) and a drop game (states
 * 23 to 28, 41, 42). The constructor picks the mode from stageId 7 or 15.
 */
public class GameStage implements Stage {

	/**
	 * Milliseconds remaining, clamped at 0. The value -1000 marks a stage without a countdown, and
	 * isTimeUp never reports that value as time up.
	 */
	public long timeLeft = 0L;
	public long timerStart = 0L;
	public long timerDuration = 10L;
	public boolean timerRunning = false;
	public boolean timerPaused = false;
	public long pauseStart = 0L;
	/**
	 * Rounds done and rounds total, as returned by getPosition; the feeding levels store -1 for
	 * both.
	 */
	public int progress = 0;
	public int progressTotal = 0;
	/**
	 * Height reserved at the bottom of the screen; the ground line and groundY are measured above
	 * it.
	 */
	public int offset;
	public int centerX;
	public int groundY;
	/**
	 * birdDirX uses 0 for right and 1 for left, and birdDirY uses 2 for up and 3 for down, the
	 * same values as the dir constants below.
	 */
	private byte birdDirX = 0;
	private byte birdDirY = 2;
	private final byte dirLeft;
	private final byte dirRight;
	private final byte dirUp;
	private final byte dirDown;
	private int elapsed;
	private int level;
	// Mover position in pixels; the sub fields hold the same position in 1/64 pixel units.
	private int birdX;
	private int birdY;
	private int birdSubX;
	private int birdSubY;
	private final int missDelay;
	private int round;
	private final int dropOffsetRight;
	private final int dropOffsetLeft;
	private final int birdWidth;
	private final int birdHeight;
	private final int dropHeight;
	private int birdSpeedRight;
	private int birdSpeedLeft;
	private int birdSpeedUp;
	private int birdSpeedDown;
	private final int dropSpacing;
	private final int dropHeightBox;
	private int birdStartX;
	private int birdStartY;
	/**
	 * Per-drop state indexed by dropIndex, with 5 slots, which is the largest dropCount that
	 * loadDropLevel sets.
	 */
	private boolean[] dropActive;
	private boolean[] dropFacingRight;
	private int[] dropX;
	private int[] dropY;
	private int[] dropSubX;
	private int[] dropSubY;
	private int dropIndex;
	private int dropCount;
	private int dropFallSpeed;
	private int dropDrift;
	private int cloudStartX;
	private int cloudStartY;
	private int cloudVelX;
	private int cloudVelY;
	private int birdSpeed;
	private int feedStartX;
	private int feedStartY;
	private final int feederOffsetX;
	private final int feederOffsetY;
	private final int chickOffsetY;
	private int feederX;
	private int feederY;
	private final int feederShiftX;
	private int chickX;
	private int chickY;
	private final int chickShiftX;
	/**
	 * While true, tryFeed ends in stateFeedMissed and the feeder shows feedSprites[4].
	 */
	private boolean feedWaitActive;
	private int feedWaitElapsed;
	private int feedWaitDuration;
	private int riseHeight;
	private int feedSpeed;
	private int mouthOffset;
	private int feedWaitMax;
	private int feedWaitMin;
	public Animation feedingSprite;
	/**
	 * Signed horizontal speed for the cloud and for falling drops; its sign also picks the edge
	 * where the cloud starts.
	 */
	private int wind;
	private int targetWidth;
	/**
	 * Left edge of the hit window; a drop scores when its centre, dropX plus 2, lies strictly
	 * between targetX and targetX plus targetWidth.
	 */
	private int targetX;
	private final int sparkleCount;
	private final int feedFlashTime;
	private int cloudX;
	private int cloudY;
	private int cloudSubX;
	private int cloudSubY;
	private final int cloudWidth;
	private final int nestMargin;
	private final int nestCenterOffset;
	private final int nestBorder;
	private final int dropLandHeight;
	private final int dropGroundHeight;
	private final int dropCenter;
	private final int nestDepth;
	private final int sparkleSpacing;
	private boolean dropping;
	private Animation rockSprite;
	private final int sparkleDelay;
	private int sparkleTick;
	/**
	 * Base positions of the six sparkles relative to the feeder, before sparkleShiftX is applied.
	 */
	private final int[][] sparkleOffsets;
	private final int sparkleShiftX;
	private final int nestShiftX;
	private final int nestShiftY;
	private boolean cloudVisible;
	private final int birdFlipOffset;
	private boolean[] dropLanded;
	private final int targetOffsetX;
	private final int targetOffsetY;
	/**
	 * Height of the window below mouthY in which the pointer must be for a feed to succeed.
	 */
	private int mouthSize;
	private int mouthY;
	private int state;
	// State ids; the switches below use the same numbers.
	private final byte stateFeeding;
	private final byte stateFed;
	private final byte stateFeedMissed;
	private final byte stateFeedTimeout;
	private final byte stateFlying;
	private final byte stateDropping;
	private final byte stateDropWin;
	private final byte stateDropTimeout;
	private final byte stateLanded;
	private final byte stateMissedTarget;
	private final byte stateNextDrop;
	private final byte stateSplash;

	public boolean isPaused() {
		return timerPaused;
	}

	/**
	 * Recomputes timeLeft from wall-clock time. Before startTimer it shows the full duration, and
	 * while paused it keeps the last value.
	 */
	public void updateTimer() {
		if (timerDuration > -1000L) {
			if (timerRunning) {
				if (!timerPaused) {
					timeLeft = timerDuration - (System.currentTimeMillis() - timerStart);
					if (timeLeft < 0L) {
						timeLeft = 0L;
					}
				}
			} else {
				timeLeft = timerDuration;
			}
		}
	}

	/**
	 * An argument of -1 yields -1000, the no-countdown marker that updateTimer then skips.
	 */
	public void setTimerSeconds(int seconds) {
		resetTimer();
		timerDuration = seconds * 1000;
		if (timerDuration == -1000L) {
			timeLeft = -1000L;
		}
	}

	/**
	 * Runs on every tick of the playing states; only the first call sets timerStart, and later
	 * calls just clear a pause.
	 */
	public void startTimer() {
		if (!timerRunning) {
			timerStart = System.currentTimeMillis();
			timerRunning = true;
			updateTimer();
		}
		if (timerPaused) {
			timerPaused = false;
		}
	}

	public void resetTimer() {
		timerPaused = false;
		timerRunning = false;
		timeLeft = 0L;
	}

	public void pauseTimer() {
		if (!timerPaused) {
			timerPaused = true;
			pauseStart = System.currentTimeMillis();
		}
	}

	/**
	 * Moves timerStart forward by the paused span so that no time is lost: with a 10000 ms
	 * duration, paused after 4000 ms for 3000 ms, the timer resumes with 6000 ms left.
	 */
	public void resumeTimer() {
		if (timerPaused) {
			timerPaused = false;
			timerStart += System.currentTimeMillis() - pauseStart;
		}
	}

	public long getTimeLeft() {
		return timeLeft;
	}

	public boolean isTimeUp() {
		// The lower bound excludes the -1000 no-countdown marker.
		if (timeLeft <= 0L && timeLeft > -1000L) {
			return true;
		}
		return false;
	}

	public int[] getPosition() {
		return new int[] { progress, progressTotal };
	}

	public void setPosition(int progress, int progressTotal) {
		this.progress = progress;
		this.progressTotal = progressTotal;
	}

	public void setPosition(int progress) {
		this.progress = progress;
	}

	public GameStage(int stageId, int level) {
		dirLeft = 1;
		dirRight = 0;
		dirUp = 2;
		dirDown = 3;
		elapsed = 0;
		this.level = 0;
		birdX = 0;
		birdY = 0;
		birdSubX = 0;
		birdSubY = 0;
		missDelay = 2000;
		this.round = 0;
		dropOffsetRight = 3;
		dropOffsetLeft = 7;
		birdWidth = 16;
		birdHeight = 16;
		dropHeight = 15;
		feederOffsetX = 75;
		feederOffsetY = 53;
		chickOffsetY = 46;
		feederShiftX = -68;
		chickShiftX = 8;
		sparkleCount = 6;
		feedFlashTime = 500;
		cloudWidth = 5;
		nestMargin = 4;
		nestCenterOffset = 26;
		nestBorder = 4;
		dropLandHeight = 15;
		dropGroundHeight = 17;
		dropCenter = 2;
		nestDepth = 32;
		sparkleSpacing = 10;
		dropping = false;
		rockSprite = null;
		sparkleDelay = 3;
		sparkleOffsets = new int[][] { { 107, -10 }, { 115, -15 }, { 107, -20 }, { 99, -25 }, { 107, -30 }, { 115, -35 } };
		sparkleShiftX = -45;
		nestShiftX = -27;
		nestShiftY = -11;
		birdFlipOffset = 4;
		targetOffsetX = 0;
		targetOffsetY = 0;
		state = 0;
		stateFeeding = 13;
		stateFed = 14;
		stateFeedMissed = 49;
		stateFeedTimeout = 16;
		stateFlying = 23;
		stateDropping = 24;
		stateDropWin = 25;
		stateDropTimeout = 26;
		stateLanded = 41;
		stateMissedTarget = 42;
		stateNextDrop = 27;
		stateSplash = 28;
		dropSpacing = 0;
		dropHeightBox = 0;
		// All final fields must be assigned before init runs, because the level setup reads
		// them.
		init(stageId, level);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		recalcCenter();
	}

	/**
	 * groundY sits halfway down the area above offset, after a 16-pixel top band: with a 208-pixel
	 * screen and offset 0 it is (208 - 0 - 16) / 2 + 16 = 112.
	 */
	public void recalcCenter() {
		centerX = GameView.screenWidth / 2;
		groundY = (GameView.screenHeight - offset - 16) / 2 + 16;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Any other stageId leaves the stage in state 0. In that state update only refreshes the
	 * timer, paint draws nothing and checkInput just clears keys.
	 */
	public void init(int stageId, int level) {
		this.level = level;
		switch (stageId) {
		case 7:
			initFeeding();
			setStage(stateFeeding);
			break;
		case 15:
			initDrop();
			setStage(stateFlying);
			break;
		default:
			break;
		}
	}

	public int getLevel() {
		return level;
	}

	public void setPhase(int p) { setStage(p); }

	/**
	 * The entry actions run before state is changed, so during them state still holds the previous
	 * value.
	 */
	public void setStage(int stage) {
		switch (stage) {
		case 14:
			GameUtils.startRound(offset, level);
			elapsed = 0;
			pauseTimer();
			break;
		case 16:
			GameUtils.startRetry();
			pauseTimer();
			break;
		// A new flight restarts from the start point facing right and rewinds the bird animations
		// and the one drawn in stateSplash.
		case 23:
			birdDirX = 0;
			birdX = birdStartX;
			birdY = birdStartY;
			birdSubX = birdX << 6;
			birdSubY = birdY << 6;
			SpriteBank.flowerSprites[5].setFrame(0);
			SpriteBank.flowerSprites[1].setFrame(0);
			SpriteBank.flowerSprites[0].setFrame(0);
			break;
		// Releases the drop under the bird and makes the bird climb while the drop falls.
		case 24:
			birdDirY = 2;
			birdSubY = birdY << 6;
			placeDrop();
			dropping = true;
			dropActive[dropIndex] = true;
			break;
		case 25:
			GameUtils.startRound(offset, level);
			pauseTimer();
			break;
		case 26:
			GameUtils.startRetry();
			pauseTimer();
			break;
		case 28:
			elapsed = 0;
			break;
		// A hit snaps dropX to centerX - 3 before the drop settles.
		case 41:
			centerDrop();
			break;
		// Restarts elapsed so that update holds this state for 2000 ms.
		case 49:
			GameUtils.startRetry();
			elapsed = 0;
			pauseTimer();
			break;
		default:
			break;
		}
		this.state = stage;
	}

	/**
	 * Only key states 256 and -4096 act. In flight, 256 drops straight away, while -4096 drops
	 * only once birdX is no longer negative, which happens after the bird has moved on from its
	 * -16 start. Keys are cleared on every call, so a held state acts once.
	 */
	public void checkInput() {
		switch (state) {
		case 13:
			if (GameView.getKeyState() != 256 && GameView.getKeyState() != -4096) {
				break;
			}
			tryFeed();
			break;
		case 23:
			if (GameView.getKeyState() != 256 && (GameView.getKeyState() != -4096 || birdX < 0)) {
				break;
			}
			setStage(stateDropping);
			break;
		default:
			break;
		}
		GameView.clearKeys();
	}

	public void update() {
		switch (state) {
		case 13:
			startTimer();
			if (isTimeUp()) {
				setStage(stateFeedTimeout);
			}
			// The pointer moves and reverses at its limits before the wait phase advances.
			updateBirdY();
			bounceBirdY();
			updateFeedWait();
			break;
		case 14:
			GameUtils.addWinProgress();
			sparkleTick++;
			break;
		case 16:
			GameUtils.addLoseProgress();
			break;
		case 23:
			startTimer();
			if (isTimeUp()) {
				setStage(stateDropTimeout);
			}
			updateBirdX();
			bounceBirdX(16);
			updateCloud();
			break;
		case 24:
			// The timer keeps running from stateFlying, so only a timeout is checked here.
			if (isTimeUp()) {
				setStage(stateDropTimeout);
			}
			updateBirdX();
			updateBirdRise();
			updateDropDrift();
			fallAndCheckTarget();
			updateCloud();
			break;
		case 25:
			updateCloud();
			GameUtils.addWinProgress();
			break;
		case 26:
			updateCloud();
			GameUtils.addLoseProgress();
			break;
		case 27:
			// Counts the settled drop, then either ends the stage with a win after dropCount drops
			// or sends the bird out again for the next slot. With dropCount 2, the second settle
			// raises dropIndex to 2 and wins.
			round++;
			setPosition(round);
			dropIndex++;
			if (dropIndex >= dropCount) {
				setStage(stateDropWin);
				break;
			}
			dropping = false;
			setStage(stateFlying);
			break;
		case 41:
			updateCloud();
			updateDropFallY();
			checkLanding();
			break;
		case 42:
			updateCloud();
			updateDropFall();
			checkGroundImpact();
			break;
		case 49:
			// After 2000 ms, which is 40 updates, the miss turns into a failure through
			// stateFeedTimeout.
			if (elapsed >= 2000) {
				setStage(stateFeedTimeout);
			} else {
				elapsed += 50;
			}
			GameUtils.addLoseProgress();
			break;
		default:
			break;
		}
		// The timer refresh runs in every state, including paused ones, where it leaves timeLeft
		// unchanged.
		updateTimer();
	}

	/**
	 * Each state draws back to front; the drop-game states share the sky, cloud, nest and target
	 * layers and add the bird, the drops or the result text.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 13:
			drawFeedBackground(g);
			drawFeeder(g);
			drawChick(g);
			drawPointer(g);
			break;
		case 14:
			drawFeedBackground(g);
			drawFeeder(g);
			drawChick(g);
			drawSparkles(g);
			GameUtils.drawPraiseTextAt(g, centerX, groundY);
			break;
		case 16:
			drawFeedBackground(g);
			drawFeeder(g);
			drawChick(g);
			drawPointer(g);
			GameUtils.drawRetryText(g, centerX, groundY);
			break;
		case 23:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			drawBird(g);
			break;
		case 24:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			drawBird(g);
			break;
		case 25:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			GameUtils.drawPraiseTextAt(g, centerX, groundY);
			break;
		case 26:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			drawBird(g);
			GameUtils.drawRetryText(g, centerX, groundY);
			break;
		case 27:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			break;
		case 28:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			break;
		case 41:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			break;
		case 42:
			drawSky(g);
			drawCloud(g);
			drawNestBack(g);
			drawNestFront(g);
			drawLandedDrops(g);
			drawLandedDrops(g);
			drawTarget(g);
			drawDrops(g);
			break;
		case 49:
			drawFeedBackground(g);
			drawFeeder(g);
			drawChick(g);
			drawPointer(g);
			GameUtils.drawRetryText(g, centerX, groundY);
			break;
		default:
			break;
		}
	}

	/**
	 * Places the current drop 16 pixels below the bird, at birdX + 3 when facing right or birdX +
	 * 7 when facing left, and syncs its 1/64 coordinates.
	 */
	private void placeDrop() {
		if (birdDirX == 0) {
			dropX[dropIndex] = birdX + 3;
			dropSubX[dropIndex] = dropX[dropIndex] << 6;
		} else {
			dropX[dropIndex] = birdX + 7;
			dropSubX[dropIndex] = dropX[dropIndex] << 6;
			dropFacingRight[dropIndex] = false;
		}
		dropY[dropIndex] = birdY + 16;
		dropSubY[dropIndex] = dropY[dropIndex] << 6;
	}

	private void initFeeding() {
		resetFeeding();
	}

	private void initDrop() {
		resetDrop();
	}

	/**
	 * Order matters here: setOffset must run first because loadDropLevel derives targetX from
	 * centerX, and loadDropLevel must come before the speed setup that reads birdSpeed and wind.
	 */
	private void resetDrop() {
		setOffset(0);
		dropActive = new boolean[5];
		for (int i = 0; i < dropActive.length; i++) {
			dropActive[i] = false;
		}
		dropFacingRight = new boolean[5];
		for (int i = 0; i < dropFacingRight.length; i++) {
			dropFacingRight[i] = true;
		}
		dropLanded = new boolean[5];
		for (int i = 0; i < dropLanded.length; i++) {
			dropLanded[i] = false;
		}
		dropX = new int[5];
		dropSubX = new int[5];
		for (int i = 0; i < dropActive.length; i++) {
			dropX[i] = 0;
			dropSubX[i] = 0;
		}
		dropY = new int[5];
		dropSubY = new int[5];
		for (int i = 0; i < dropActive.length; i++) {
			dropY[i] = 0;
			dropSubY[i] = 0;
		}
		birdStartX = -16;
		birdStartY = 16;
		birdX = birdStartX;
		birdY = birdStartY;
		birdSubX = birdX << 6;
		birdSubY = birdY << 6;
		loadDropLevel();
		// A leftward wind starts the cloud at the right edge; otherwise it starts at the left
		// edge.
		if (wind < 0) {
			cloudStartX = GameView.screenWidth - 5;
		} else {
			cloudStartX = 0;
		}
		cloudStartY = 20;
		// Speeds are divided by 20 updates, so birdSpeed 70 gives 4480 / 20 = 224 units, or 3.5
		// pixels per update.
		birdSpeedRight = (birdSpeed << 6) / 20;
		birdSpeedLeft = -birdSpeedRight;
		birdSpeedDown = 160;
		birdSpeedUp = -birdSpeedDown;
		dropFallSpeed = 512;
		// A wind of 30 gives 1920 / 20 = 96 units, or 1.5 pixels per update, for both the drop
		// drift and the cloud.
		dropDrift = (wind << 6) / 20;
		elapsed = 0;
		birdDirX = 0;
		dropping = false;
		dropIndex = 0;
		cloudVelX = (wind << 6) / 20;
		cloudVelY = 64;
		cloudX = cloudStartX;
		cloudY = cloudStartY;
		cloudSubX = cloudX << 6;
		cloudSubY = cloudY << 6;
		this.round = 0;
	}

	private void resetFeeding() {
		// setOffset runs first so that centerX is ready, and the level values must be loaded
		// before riseHeight, feedSpeed and mouthOffset are used below.
		setOffset(36);
		loadFeedingLevel();
		feederX = centerX - 68;
		feederY = GameView.screenHeight - offset - 53;
		chickX = centerX + 8;
		chickY = GameView.screenHeight - offset - 46;
		feedStartX = feederX + 75;
		// The pointer starts at the top of its sweep, riseHeight above the ground line, and moves
		// down first because birdDirY is 3.
		feedStartY = GameView.screenHeight - offset - riseHeight;
		birdX = feedStartX;
		birdY = feedStartY;
		birdSubX = birdX << 6;
		birdSubY = birdY << 6;
		// feedSpeed 60 gives 3840 / 20 = 192 units, or 3 pixels per update.
		birdSpeedDown = (feedSpeed << 6) / 20;
		birdSpeedUp = -birdSpeedDown;
		elapsed = 0;
		birdDirY = 3;
		dropping = false;
		feedWaitActive = false;
		mouthY = feederY + mouthOffset;
		randomizeWait();
	}

	private void randomizeWait() {
		// Wait length is drawn from the range [feedWaitMin, feedWaitMax) ms. GameUtils.nextRandom
		// gets the range width, so max must exceed min.
		feedWaitDuration = feedWaitMin + GameUtils.nextRandom(feedWaitMax - feedWaitMin);
		feedWaitElapsed = 0;
	}

	// Alternates between waiting a random time and a short phase where feeding always misses.
	private void updateFeedWait() {
		// Both phases count 50 per update. The active phase ends once the count reaches 500, so it
		// lasts about 11 updates.
		if (!feedWaitActive) {
			if (feedWaitElapsed >= feedWaitDuration) {
				// Rewinds the feeder animation that drawFeeder plays while the phase is active.
				SpriteBank.feedSprites[4].setFrame(0);
				feedWaitActive = true;
				feedWaitElapsed = 0;
			} else {
				feedWaitElapsed += 50;
			}
		} else if (feedWaitElapsed >= 500) {
			feedWaitActive = false;
			randomizeWait();
		} else {
			feedWaitElapsed += 50;
		}
	}

	private void updateBirdX() {
		if (birdDirX == 0) {
			birdSubX += birdSpeedRight;
		} else {
			birdSubX += birdSpeedLeft;
		}
		// Shifting right by 6 converts 1/64 units back to whole pixels.
		birdX = birdSubX >> 6;
	}

	private void updateBirdY() {
		if (birdDirY == 2) {
			birdSubY += birdSpeedUp;
		} else {
			birdSubY += birdSpeedDown;
		}
		birdY = birdSubY >> 6;
	}

	// Moves the cloud and puts it back at its start once it leaves the screen.
	private void updateCloud() {
		cloudSubX += cloudVelX;
		cloudSubY += cloudVelY;
		cloudX = cloudSubX >> 6;
		cloudY = cloudSubY >> 6;
		// With wind 0, only the vertical test can reset the cloud. The 5 is cloudWidth, so a cloud
		// moving left resets once it is fully off screen.
		if (cloudY > GameView.screenHeight - offset || wind < 0 && cloudX + 5 < 0 || wind > 0 && cloudX > GameView.screenWidth) {
			cloudX = cloudStartX;
			cloudY = cloudStartY;
			cloudSubX = cloudX << 6;
			cloudSubY = cloudY << 6;
		}
	}

	private void centerDrop() {
		if (dropX[dropIndex] < centerX - 27 + 26 - 2) {
			dropX[dropIndex] = centerX - 27 + 26 - 2;
		} else if (dropX[dropIndex] > centerX - 27 + 26 - 2) {
			dropX[dropIndex] = centerX - 27 + 26 - 2;
		}
	}

	/**
	 * Moves the bird up only; birdDirY is set to 2 on entering stateDropping.
	 */
	private void updateBirdRise() {
		if (birdDirY == 2) {
			birdSubY += birdSpeedUp;
		}
		birdY = birdSubY >> 6;
	}

	private void updateDropDrift() {
		dropSubX[dropIndex] += dropDrift;
		dropX[dropIndex] = dropSubX[dropIndex] >> 6;
	}

	/**
	 * Used after a miss, where the wind still pushes the drop sideways.
	 */
	private void updateDropFall() {
		dropSubY[dropIndex] += dropFallSpeed;
		dropY[dropIndex] = dropSubY[dropIndex] >> 6;
		dropSubX[dropIndex] += dropDrift;
		dropX[dropIndex] = dropSubX[dropIndex] >> 6;
	}

	/**
	 * Used after a hit, where the drop falls straight down without drift.
	 */
	private void updateDropFallY() {
		dropSubY[dropIndex] += dropFallSpeed;
		dropY[dropIndex] = dropSubY[dropIndex] >> 6;
	}

	private void checkGroundImpact() {
		// A drop whose 17-pixel height passes the ground line is clamped onto it and starts the
		// splash.
		if (dropY[dropIndex] + 17 > GameView.screenHeight - offset) {
			dropY[dropIndex] = GameView.screenHeight - offset - 17;
			setStage(stateSplash);
		}
	}

	private void checkLanding() {
		// The landing line is nestDepth, 32 pixels, below groundY. The drop's 15-pixel bottom is
		// clamped there and the drop is recorded as landed.
		if (dropY[dropIndex] + 15 > groundY + 32) {
			dropY[dropIndex] = groundY + 32 - 15;
			dropLanded[dropIndex] = true;
			setStage(stateNextDrop);
		}
	}

	// When the drop passes the nest height it either lands in the target or misses it.
	private void fallAndCheckTarget() {
		// The previous Y is compared so the target test fires only on the frame the drop crosses
		// the nest line, never twice, and not once the time has run out on this frame.
		int previousY = dropY[dropIndex];
		dropSubY[dropIndex] += dropFallSpeed;
		dropY[dropIndex] = dropSubY[dropIndex] >> 6;
		if (state == stateDropping && dropY[dropIndex] + 17 >= groundY + 32 && previousY + 17 < groundY + 32) {
			// With centerX 88 and targetWidth 15, targetX is 88 - 1 - 7 = 80, so any dropX from 79
			// to 92 hits.
			if (dropX[dropIndex] + 2 > targetX && dropX[dropIndex] + 2 < targetX + targetWidth) {
				setStage(stateLanded);
			} else {
				setStage(stateMissedTarget);
			}
		}
	}

	/**
	 * Reverses at either edge and clamps so the bird stays on screen; width is the bird width. The
	 * left test applies only when moving left, so the bird can enter from its -16 start.
	 */
	private void bounceBirdX(int width) {
		if (birdDirX == 1 && birdX <= 0) {
			birdX = 0;
			birdSubX = birdX << 6;
			birdDirX = 0;
		} else if (birdDirX == 0 && birdX + width >= GameView.screenWidth) {
			birdX = GameView.screenWidth - width;
			birdSubX = birdX << 6;
			birdDirX = 1;
		}
	}

	/**
	 * Sweeps between riseHeight and 5 pixels above the ground line; with riseHeight 70 that is a
	 * 65-pixel range.
	 */
	private void bounceBirdY() {
		if (birdDirY == 2 && birdY < GameView.screenHeight - offset - riseHeight) {
			birdY = GameView.screenHeight - offset - riseHeight;
			birdSubY = birdY << 6;
			birdDirY = 3;
		} else if (birdDirY == 3 && birdY > GameView.screenHeight - offset - 5) {
			birdY = GameView.screenHeight - offset - 5;
			birdSubY = birdY << 6;
			birdDirY = 2;
		}
	}

	/**
	 * Success needs no active wait phase and birdY strictly inside the mouth window. At level 0,
	 * with mouthOffset 30 and mouthSize 12, that accepts feederY + 31 to feederY + 41.
	 */
	private void tryFeed() {
		if (feedWaitActive) {
			setStage(stateFeedMissed);
		} else if (birdY > mouthY && birdY < mouthY + mouthSize) {
			setStage(stateFed);
		} else {
			setStage(stateFeedMissed);
		}
	}

	private void drawFeedBackground(Graphics g) {
	}

	/**
	 * Chooses the feeder image by state. feedSprites[4] advances on each paint until its last
	 * frame and then holds. After a miss, feedSprites[2] is drawn once the chick animation
	 * feedSprites[7] has finished.
	 */
	private void drawFeeder(Graphics g) {
		if (state == stateFed) {
			SpriteBank.feedSprites[3].draw(g, feederX, feederY);
		} else if (state == stateFeedMissed) {
			if (SpriteBank.feedSprites[7].isLastFrame()) {
				SpriteBank.feedSprites[2].draw(g, feederX, feederY);
			} else if (feedWaitActive) {
				SpriteBank.feedSprites[4].draw(g, feederX, feederY);
				if (!SpriteBank.feedSprites[4].isLastFrame()) {
					SpriteBank.feedSprites[4].nextFrame();
				}
			} else {
				rockSprite.draw(g, feederX, feederY);
			}
		} else if (feedWaitActive) {
			SpriteBank.feedSprites[4].draw(g, feederX, feederY);
			if (!SpriteBank.feedSprites[4].isLastFrame()) {
				SpriteBank.feedSprites[4].nextFrame();
			}
		} else {
			rockSprite.draw(g, feederX, feederY);
		}
	}

	private void drawPointer(Graphics g) {
		GameUtils.drawArrow(g, birdX, birdY - 4, 0, 2);
	}

	/**
	 * The miss animation advances once per paint and stops on its last frame, which drawFeeder
	 * checks.
	 */
	private void drawChick(Graphics g) {
		if (state == stateFed) {
			SpriteBank.feedSprites[6].draw(g, chickX, chickY);
		} else if (state == stateFeedMissed) {
			SpriteBank.feedSprites[7].draw(g, chickX, chickY);
			if (!SpriteBank.feedSprites[7].isLastFrame()) {
				SpriteBank.feedSprites[7].nextFrame();
			}
		} else {
			SpriteBank.feedSprites[5].draw(g, chickX, chickY);
		}
	}

	/**
	 * Sparkle i appears once sparkleTick exceeds 3 * i, so the six start 3 updates apart. Each one
	 * is drawn twice, with the copy 10 pixels right and 3 pixels down. When the sixth reaches its
	 * last frame, all of them rewind and the count restarts.
	 */
	private void drawSparkles(Graphics g) {
		for (int i = 0; i < 6; i++) {
			if (sparkleTick > 3 * i) {
				SpriteBank.feedDrops[i].draw(g, feederX + sparkleOffsets[i][0] - 45, feederY + sparkleOffsets[i][1]);
				SpriteBank.feedDrops[i].draw(g, feederX + 10 + sparkleOffsets[i][0] - 45, feederY + 3 + sparkleOffsets[i][1]);
				SpriteBank.feedDrops[i].nextFrame();
			}
		}
		if (SpriteBank.feedDrops[5].isLastFrame()) {
			for (int i = 0; i < 6; i++) {
				SpriteBank.feedDrops[i].setFrame(0);
				sparkleTick = 0;
			}
		}
	}

	private void drawSky(Graphics g) {
	}

	private void drawNestBack(Graphics g) {
		SpriteBank.flowerSprites[8].draw(g, centerX - 27, groundY - 11);
	}

	private void drawNestFront(Graphics g) {
		SpriteBank.flowerSprites[7].draw(g, centerX - 27, groundY - 11);
	}

	private void drawCloud(Graphics g) {
		if (cloudVisible) {
			SpriteBank.flowerSprites[6].draw(g, cloudX, cloudY);
			SpriteBank.flowerSprites[6].nextFrame();
		}
	}

	/**
	 * Facing left, flowerSprites[0] is drawn mirrored at birdX + 16, so its reflected parts fill
	 * the same 16-pixel box. flowerSprites[1] is shown only while no drop is out. Animations stop
	 * advancing in stateDropTimeout, which freezes the bird.
	 */
	private void drawBird(Graphics g) {
		GameUtils.setFullClip(g);
		if (birdY >= 1) {
			if (birdDirX == 0) {
				if (!dropping) {
					SpriteBank.flowerSprites[1].draw(g, birdX, birdY);
					SpriteBank.flowerSprites[0].draw(g, birdX, birdY);
					if (state != stateDropTimeout) {
						SpriteBank.flowerSprites[1].nextFrame();
						SpriteBank.flowerSprites[0].nextFrame();
					}
				} else {
					SpriteBank.flowerSprites[0].draw(g, birdX, birdY);
					if (state != stateDropTimeout) {
						SpriteBank.flowerSprites[0].nextFrame();
					}
				}
			} else if (!dropping) {
				SpriteBank.flowerSprites[1].draw(g, birdX + 4, birdY);
				SpriteBank.flowerSprites[0].drawFrame(g, birdX + 16, birdY, 1);
				if (state != stateDropTimeout) {
					SpriteBank.flowerSprites[1].nextFrame();
					SpriteBank.flowerSprites[0].nextFrame();
				}
			} else {
				SpriteBank.flowerSprites[0].drawFrame(g, birdX + 16, birdY, 1);
				if (state != stateDropTimeout) {
					SpriteBank.flowerSprites[0].nextFrame();
				}
			}
			if (birdY < 16) {
			}
		}
	}

	private void drawLandedDrops(Graphics g) {
		GameUtils.setFullClip(g);
		// In stateLanded and stateNextDrop the current drop is drawn here at its settled position,
		// because drawDrops skips those states.
		if (state == stateLanded || state == stateNextDrop) {
			SpriteBank.flowerSprites[9].draw(g, dropX[dropIndex], dropY[dropIndex]);
		}
		for (int i = 0; i < dropLanded.length; i++) {
			if (dropLanded[i]) {
				SpriteBank.flowerSprites[9].draw(g, dropX[i], dropY[i]);
			}
		}
	}

	private void drawDrops(Graphics g) {
		GameUtils.setFullClip(g);
		if (state != stateSplash && state != stateLanded && state != stateNextDrop) {
			for (int i = 0; i < dropActive.length; i++) {
				if (dropActive[dropIndex]) {
					if (dropFacingRight[dropIndex]) {
						SpriteBank.flowerSprites[9].draw(g, dropX[dropIndex], dropY[dropIndex]);
					} else {
						SpriteBank.flowerSprites[9].draw(g, dropX[dropIndex], dropY[dropIndex]);
					}
				}
			}
		} else if (state == stateSplash) {
			for (int i = 0; i < dropActive.length; i++) {
			}
			if (dropFacingRight[dropIndex]) {
				SpriteBank.flowerSprites[5].draw(g, dropX[dropIndex], dropY[dropIndex]);
			} else {
				SpriteBank.flowerSprites[5].draw(g, dropX[dropIndex], dropY[dropIndex]);
			}
			SpriteBank.flowerSprites[5].nextFrame();
			if (SpriteBank.flowerSprites[5].isLastFrame()) {
				dropActive[dropIndex] = false;
				dropping = false;
				setStage(stateFlying);
			}
		}
	}

	private void drawTarget(Graphics g) {
		feedingSprite.draw(g, centerX - 27 + 0, groundY - 11 + 0);
	}

	/**
	 * Paints the mode's background into SpriteBank.bufferGraphics: a solid fill plus tiled
	 * feedSprites[8] for feeding, and colour bands for the drop game.
	 */
	public void drawScreen(int stageId, int level) {
		switch (stageId) {
		case 7:
			GameUtils.setFullClip(SpriteBank.bufferGraphics);
			SpriteBank.bufferGraphics.setColor(0x00FF8AC2);
			SpriteBank.bufferGraphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			GameUtils.fillTiles(SpriteBank.bufferGraphics, SpriteBank.feedSprites[8], 45, 35, offset);
			break;
		case 15:
			GameUtils.setFullClip(SpriteBank.bufferGraphics);
			GameUtils.fillBands(SpriteBank.bufferGraphics, GameUtils.cloudColors);
			break;
		default:
			break;
		}
	}

	/**
	 * Higher levels speed up the pointer, shrink the mouth window from 12 to 8 and shorten the
	 * random waits. Every level listed here has a 10-second timer and no round count.
	 */
	private void loadFeedingLevel() {
		switch (level) {
		case 0:
			feedSpeed = 60;
			mouthOffset = 30;
			rockSprite = SpriteBank.feedSprites[0];
			mouthSize = 12;
			feedWaitMin = 3000;
			feedWaitMax = 4000;
			riseHeight = 70;
			setTimerSeconds(10);
			setPosition(-1, -1);
			break;
		case 1:
			rockSprite = SpriteBank.feedSprites[1];
			feedSpeed = 80;
			mouthOffset = 32;
			mouthSize = 8;
			feedWaitMin = 2000;
			feedWaitMax = 3000;
			riseHeight = 70;
			setTimerSeconds(10);
			setPosition(-1, -1);
			break;
		case 2:
			rockSprite = SpriteBank.feedSprites[1];
			feedSpeed = 100;
			mouthOffset = 32;
			mouthSize = 8;
			feedWaitMin = 1000;
			feedWaitMax = 2000;
			riseHeight = 70;
			setTimerSeconds(10);
			setPosition(-1, -1);
			break;
		case 3:
			rockSprite = SpriteBank.feedSprites[1];
			feedSpeed = 120;
			mouthOffset = 32;
			mouthSize = 8;
			feedWaitMin = 1000;
			feedWaitMax = 2000;
			riseHeight = 70;
			setTimerSeconds(10);
			setPosition(-1, -1);
			break;
		default:
			break;
		}
	}

	/**
	 * Higher levels add wind with a random sign, speed up the bird, narrow the target and require
	 * more drops. Level 0 has no wind and hides the cloud.
	 */
	private void loadDropLevel() {
		switch (level) {
		case 0:
			wind = 0;
			birdSpeed = 70;
			targetWidth = 15;
			feedingSprite = SpriteBank.flowerSprites[2];
			// Centres the window on centerX - 1, which is the nest's left edge at centerX - 27
			// plus 26; targetWidth 15 gives centerX - 8.
			targetX = centerX - 27 + 26 - targetWidth / 2;
			dropCount = 1;
			cloudVisible = false;
			setTimerSeconds(10);
			setPosition(0, dropCount);
			break;
		case 1:
			wind = (GameUtils.nextRandom(2) == 0 ? 1 : -1) * (GameUtils.nextRandom(21) + 20);
			birdSpeed = 100;
			targetWidth = 10;
			feedingSprite = SpriteBank.flowerSprites[3];
			targetX = centerX - 27 + 26 - targetWidth / 2;
			dropCount = 2;
			cloudVisible = true;
			setTimerSeconds(10);
			setPosition(0, dropCount);
			break;
		case 2:
			wind = (GameUtils.nextRandom(2) == 0 ? 1 : -1) * (GameUtils.nextRandom(21) + 70);
			birdSpeed = 130;
			targetWidth = 8;
			feedingSprite = SpriteBank.flowerSprites[4];
			targetX = centerX - 27 + 26 - targetWidth / 2;
			dropCount = 3;
			cloudVisible = true;
			setTimerSeconds(15);
			setPosition(0, dropCount);
			break;
		case 3:
			wind = (GameUtils.nextRandom(2) == 0 ? 1 : -1) * (GameUtils.nextRandom(11) + 110);
			birdSpeed = 160;
			targetWidth = 8;
			feedingSprite = SpriteBank.flowerSprites[4];
			targetX = centerX - 27 + 26 - targetWidth / 2;
			dropCount = 5;
			cloudVisible = true;
			setTimerSeconds(15);
			setPosition(0, dropCount);
			break;
		default:
			break;
		}
	}
}

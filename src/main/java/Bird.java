/*
 * Runs one side-scrolling dodge round. The constructor builds random obstacle columns and a
 * scattered background path for the level, and a frame loop then calls checkInput, update and
 * paint. Positions are kept in 1/64-pixel fixed point: each update moves the bird left in world
 * space while scrollX grows by the same amount, so the bird stays on one screen column and the
 * obstacles slide toward it. The flap key adds lift against a constant downward pull. Leaving the
 * play area or touching an obstacle loses the round, and passing column 0 wins it.
 */
import javax.microedition.lcdui.Graphics;

public class Bird implements Stage {
	
	/**
	 * Milliseconds left as last computed by updateTimer; -1000 marks an untimed round, which
	 * isExpired never reports as expired.
	 */
	public long remainingMs = 0;
	public long startedAt = 0;
	/**
	 * Countdown length in milliseconds; setDuration stores seconds times 1000, so setDuration(-1)
	 * gives the -1000 untimed marker that updateTimer skips.
	 */
	public long durationMs = 10;
	public boolean running = false;
	public boolean paused = false;
	public long pausedAt = 0;
	public int posX = 0;
	public int posY = 0;

	/**
	 * While running and not paused, remaining is duration minus time since startedAt, clamped at
	 * 0; before start it shows the full duration. Durations of -1000 or less leave remainingMs
	 * untouched.
	 */
	public void updateTimer() { // Timer recording
		if (durationMs > -1000) {
			if (running) {
				if (paused) {
					// no updates
				} else {
					// Example: duration 10000, started at 2000, now 5500 gives 6500; at 13000 it
					// would be -1000 and is clamped to 0.
					remainingMs = durationMs - (System.currentTimeMillis() - startedAt);
					if (remainingMs < 0) {
						remainingMs = 0;
					}
				}
			} else {
				remainingMs = durationMs;

			}
		}
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * reset runs first because it zeroes remainingMs; the untimed -1000 marker is written after
	 * it.
	 */
	public void setDuration(int s) {
		reset();

		durationMs = s * 1000;
		if (durationMs == -1000) {
			remainingMs = -1000;
		}
	}

	/**
	 * Only the first call after reset records startedAt; update calls this every active frame, so
	 * later calls only clear paused.
	 */
	public void start() {
		if (running) {
			// do nothing
		} else {
			startedAt = System.currentTimeMillis();
			running = true;
			updateTimer();
		}
		if (paused) {
			paused = false;
		}
	}

	public void reset() {
		paused = false;
		running = false;
		remainingMs = 0;
	}

	public void pauseTimer() {
		if (paused) {

		} else {
			paused = true;
			pausedAt = System.currentTimeMillis();
		}
	}

	public void resumeTimer() {
		if (paused) {
			paused = false;
			// Shifts startedAt by the pause length so paused time is not counted. Example: started
			// 1000, paused at 3000, resumed at 5000 gives startedAt 3000, so at 6000 the elapsed
			// time is 3000.
			startedAt = startedAt + (System.currentTimeMillis() - pausedAt);
		}

	}

	public long getTimeLeft() {
		return remainingMs;
	}

	/**
	 * True only for a timed round whose remainingMs has reached 0; the untimed -1000 falls outside
	 * the range.
	 */
	public boolean isExpired() {
		if ((remainingMs <= 0) && (remainingMs > -1000)) {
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

	private int level = 0;

	public Bird(int stageId, int level) {
		init(stageId, level);
	}

	/**
	 * Static, so every Bird shares one center; the won and lost text is drawn there.
	 */
	public static int centerX;
	public static int centerY;

	public int bottomHeight;

	public void setBottomHeight(int oh) {
		bottomHeight = oh;
		recalcCenter();
	}

	/**
	 * The play area runs from a 16-pixel top band down to screenHeight - bottomHeight. On the
	 * 128x128 screen with bottomHeight 0 this gives centerX 64 and centerY 16 + 112 / 2 = 72.
	 */
	public void recalcCenter() {
		centerX = GameView.screenWidth / 2;
		centerY = 16 + (GameView.screenHeight - bottomHeight - 16) / 2;
	}

	public int getOffset() {
		return bottomHeight;
	}

	private int state;
	private final int stateActive = 1;
	private final int stateWon = 2;
	private final int stateLost = 3;

	/**
	 * Only stage id 21 builds a round; any other id leaves the level unbuilt and the state unset.
	 */
	public void init(int stageId, int level) {
		this.level = level;
		switch (stageId) {
		case 21:
			initLevel();
			setPhase(stateActive);
			break;

		}

	}

	public int getLevel() {
		return level;
	}

	/**
	 * Entering won or lost starts the matching GameUtils sequence and freezes the timer; the
	 * literal cases 2 and 3 equal stateWon and stateLost. Any value is stored as the new state.
	 */
	public void setPhase(int p) {
		switch (p) {
		case 2:
			GameUtils.startRound(bottomHeight, level);
			pauseTimer();
			break;
		case 3:
			GameUtils.startRetry();
			pauseTimer();
			break;
		}
		state = p;
	}

	/**
	 * Flaps only when keyState equals exactly 1 (the UP bit) or 32768 (key 2). GameView ORs
	 * game-action bits together, so UP held with RIGHT gives 9 and does not flap.
	 */
	public void checkInput() {
		switch (state) {
		case stateActive:
			// UP or key 2
			if ((GameView.getKeyState() == 1)
					|| (GameView.getKeyState() == 32768)) {
				flapping = true;
			} else {
				flapping = false;
			}
			break;
		}

	}

	public void update() {

		switch (state) {
		// Order in the active state: start the timer, check expiry, move, then test bounds,
		// obstacle hits and the win, which is skipped if a loss was set earlier in the same frame.
		case stateActive:
			start();
			if (isExpired()) {
				setPhase(stateLost);
			}
			applyGravity();
			checkBounds();
			checkCollisions();
			checkPassed();
			break;
		// After a win the bird keeps sliding left, but applyGravity turns falling off, so its
		// height stays fixed.
		case stateWon:
			applyGravity();
			GameUtils.addWinProgress();
			break;
		case stateLost:
			GameUtils.addLoseProgress();
			break;
		}// switch
		updateTimer();
	}

	/**
	 * Each state draws the bird before the obstacles, so obstacles cover it where they overlap;
	 * won and lost add centered text on top.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case stateActive:
			drawPath(g);
			drawBird(g);
			drawObstacles(g);
			break;
		case stateWon:
			drawPath(g);
			drawBird(g);
			drawObstacles(g);
			GameUtils.drawPraiseTextAt(g, centerX, centerY);
			break;
		case stateLost:
			drawPath(g);
			drawBird(g);
			drawObstacles(g);
			GameUtils.drawRetryText(g, centerX, centerY);
			break;

		}// switch
	}

	// game specific

	private final int birdWidth = 39;
	private final int birdHeight = 24;
	private final int stepWidth = 37;
	private final int labelOffset = -13;
	/**
	 * Read from GameView.screenWidth when the Bird is created; with width 128, pathStartX is 128,
	 * halfWidth 64 and pathOffset 256.
	 */
	private final int pathStartX = GameView.screenWidth;
	private final int halfWidth = GameView.screenWidth / 2;
	private final int pathOffset = GameView.screenWidth * 2;

	private final int flapHeight = birdHeight;
	private final int hitMargin = 10;
	private final int spacing = 20;
	/**
	 * The bird starts at x 79 on a 128-wide screen, already below this limit, so falling is
	 * switched on in the first active update.
	 */
	private final int dropLimit = 130;
	private final int wingSpeed = 1;
	private final int flapFrames = 6;
	private final int obstacleHitWidth = 22;
	private final int obstacleHitHeight = 14;
	// hit box of the bird inside its sprite
	private final int hitOffsetX = 7;
	private final int hitOffsetY = 2;
	private final int hitWidth = 25;
	private final int hitHeight = 19;

	private int birdX;
	private int birdY;
	/**
	 * Only the fixed-point values are integrated; the pixel values are recomputed with >> 6 after
	 * each step so fractions carry over between frames.
	 */
	private int birdXFixed;
	private int birdYFixed;
	private int velX;
	private int velY;
	/**
	 * Added to velY only while flapping: (-30 << 6) / 20 = -96, that is 1.5 px per update squared
	 * upward.
	 */
	private int gravityAccel;
	private int jumpSpeed;
	/**
	 * Added to velY on every falling update: (15 << 6) / 20 = 48, that is 0.75 px per update
	 * squared downward, so holding flap nets -48 and the bird climbs.
	 */
	private int accel;
	private boolean falling;
	private boolean flapping = false;
	/**
	 * Camera offset added to every drawn x; it grows by exactly what birdXFixed loses each update.
	 */
	private int scrollX;
	private int scrollFixed;


	/**
	 * Rows of {world x, top y}, filled column by column, so index 0 belongs to column 0, which has
	 * the smallest x after shiftPath.
	 */
	private int[][] obstacles;
	/**
	 * Rows of {world x, y}; only drawn, never tested for hits.
	 */
	private int[][] pathPoints;
	private int obstacleCount;
	private int pathCount;
	private int columns;
	private int columnSpacing;
	private int startX;
	private int startY;
	private int startYOffset;
	private int pathLength;

	private void initLevel() {
		resetLevel();
	}

	/**
	 * Order matters: bottomHeight and the level fields must be set before buildObstacles reads
	 * them, buildPath needs the pathLength it computes, and shiftPath needs both arrays.
	 */
	private void resetLevel() {
		setBottomHeight(0);
		setLevelParams();
		buildObstacles();
		buildPath();
		shiftPath();

		// positions and speeds are kept in fixed point with 6 fraction bits
		startX = 50;
		startY = 0;
		// velX = 3200 / 20 = 160, so the bird moves 2.5 px left per update; velY starts at 0.
		velX = (startX << 6) / 20;
		velY = (startY << 6) / 20;
		// On a 128x128 screen the bird starts at x 79 and y 16 + (112 - 24) / 2 = 60, centered in
		// the play area.
		birdX = GameView.screenWidth - birdWidth - hitMargin;
		birdY = 16 + (GameView.screenHeight - bottomHeight - 16 - birdHeight)
				/ 2;
		birdXFixed = birdX << 6;
		birdYFixed = birdY << 6;

		accel = (jumpSpeed << 6) / 20;
		gravityAccel = (startYOffset << 6) / 20;
		scrollX = 0;
		scrollFixed = scrollX << 6;
		flapping = false;
		falling = false;
	}

	/**
	 * Three lanes at 1/8, 1/2 and 7/8 of the play area, each raised 13 px; for height 128 and
	 * bottomHeight 0 they are 17, 59 and 101.
	 */
	private void buildObstacles() {
		int[] yArray = {
				16 + (GameView.screenHeight - 16 - bottomHeight) / 8 - 13,
				16 + (GameView.screenHeight - 16 - bottomHeight) / 2 - 13,
				16 + (GameView.screenHeight - 16 - bottomHeight) * 7 / 8 - 13 };

		obstacleCount = 0;
		int[] cArray = new int[columns];
		for (int i = 0; i < columns; i++) {
			// Each column draws a count from nextRandom(2) + 1; the switch below fills one or two
			// rows for it, and the sum sizes the array first.
			int r = GameUtils.nextRandom(2) + 1;
			cArray[i] = r;
			obstacleCount += r;
		}

		obstacles = new int[obstacleCount][2];
		for (int i = 0, o = 0; i < columns; ++i) {
			switch (cArray[i]) {
			case 1:
				obstacles[o][0] = i * columnSpacing + pathStartX + pathOffset;
				obstacles[o][1] = yArray[GameUtils.nextRandom(3)];
				++o;
				break;
			case 2:
				obstacles[o][0] = i * columnSpacing + pathStartX + pathOffset;
				obstacles[o][1] = yArray[GameUtils.nextRandom(3)];
				++o;
				obstacles[o][0] = i * columnSpacing + pathStartX + pathOffset;
				obstacles[o][1] = yArray[GameUtils.nextRandom(3)];
				// Two obstacles in one column must sit in different lanes, so the second is
				// redrawn until it differs.
				while (obstacles[o][1] == obstacles[o - 1][1]) {
					obstacles[o][1] = yArray[GameUtils.nextRandom(3)];
				}
				++o;
				break;
			}
		}
		// Total world width; level 0 on a 128-wide screen gives 128 + 64 + 270 + 256 = 718.
		pathLength = pathStartX + halfWidth + (columns) * columnSpacing
				+ pathOffset;
	}

	private void buildPath() {
		// One point per 20-px slot, jittered inside it; level 0 gives (718 - 24) / 20 = 34 points.
		pathCount = (pathLength - birdHeight) / spacing;
		pathPoints = new int[pathCount][2];
		for (int i = 0; i < pathCount; ++i) {
			pathPoints[i][0] = GameUtils.nextRandom(spacing) + i * spacing;
			pathPoints[i][1] = GameUtils
					.nextRandom(GameView.screenHeight - 16 - bottomHeight - hitMargin)
					+ 16;
		}
	}

	/**
	 * Slides the layout left by pathLength - screenWidth, 590 for level 0, so column 0 lands at
	 * 384 - 590 = -206 and column 2 at -26. scrollX then brings the columns in from the left.
	 */
	private void shiftPath() {
		int offset = GameView.screenWidth - pathLength;
		for (int i = 0; i < (obstacles.length); ++i) {
			obstacles[i][0] += offset;
		}
		for (int i = 0; i < (pathPoints.length); ++i) {
			pathPoints[i][0] += offset;
		}
	}

	/**
	 * Vertical motion runs only once falling is on; horizontal motion runs on every call, which
	 * keeps the won state sliding.
	 */
	private void applyGravity() {
		if (falling) {
			if (flapping) {
				velY += gravityAccel;
			}
			velY += accel;
			birdYFixed += velY;
			birdY = birdYFixed >> 6;

		} else {
			// Takes effect from the next call, since this call has already skipped the vertical
			// step.
			if ((birdX < dropLimit) && (state != stateWon)) {
				falling = true;
			}

		}
		// Once won, falling stays off, because the branch above never re-enables it in that state.
		if (state == stateWon) {
			falling = false;
		}

		birdXFixed -= velX;
		birdX = birdXFixed >> 6;
		scrollFixed += velX;
		scrollX = scrollFixed >> 6;
	}

	/**
	 * Lost when the bird's top is below the play area or its 24-px body lies wholly above the
	 * 16-px top band.
	 */
	private void checkBounds() {
		if ((birdY > GameView.screenHeight - bottomHeight)
				|| (birdY + flapHeight < 16)) {
			setPhase(stateLost);
		}
	}

	/**
	 * Obstacle 0 is in the leftmost column, so the round is won once the bird's right edge is past
	 * it, unless the round was lost in the same frame.
	 */
	private void checkPassed() {
		// Level 0 on a 128-wide screen needs birdX below -245, reached after 130 updates of 2.5 px
		// from the start at 79.
		if (state == stateActive && birdX + birdWidth < obstacles[0][0]) {
			setPhase(stateWon);
		}
	}

	/**
	 * Compares the bird's inner hit box with each obstacle's box inset by 1 and 6 px; both use
	 * world x, so scrollX plays no part.
	 */
	private void checkCollisions() {
		for (int i = 0; i < (obstacles.length); i++) {
			if (overlaps(birdX + hitOffsetX, birdY + hitOffsetY,
					hitWidth, hitHeight, obstacles[i][0] + 1,
					obstacles[i][1] + 6, obstacleHitWidth, obstacleHitHeight)) {
				setPhase(stateLost);
			}
		}
	}

	/**
	 * Box test split by which box starts further left and up. The gap must be strictly below that
	 * box's size, so boxes that only touch do not overlap: x1 10, w1 25, x2 35 gives a gap of 25,
	 * so no hit.
	 */
	private boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2,
			int w2, int h2) {
		if (x2 < x1) {
			if (y2 < y1) {
				if (((x1 - x2) < w2) && ((y1 - y2) < h2)) {
					return true;
				}
			} else { // y2>=y1
				if (((x1 - x2) < w2) && ((y2 - y1) < h1)) {
					return true;
				}
			}
		} else { // x2>=x1
			if (y2 < y1) {
				if (((x2 - x1) < w1) && ((y1 - y2) < h2)) {
					return true;
				}
			} else { // y2>=y1
				if (((x2 - x1) < w1) && ((y2 - y1) < h1)) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Skips points whose scrolled x is outside (-birdHeight, screenWidth).
	 */
	private void drawPath(Graphics g) {
		for (int i = 0; i < (pathPoints.length); i++) {
			if ((pathPoints[i][0] + scrollX > -birdHeight)
					&& (pathPoints[i][0] + scrollX < GameView.screenWidth)) {

				SpriteBank.dodgeSprites[1].draw(g, pathPoints[i][0] + scrollX,
						pathPoints[i][1]);
			}
		}

	}

	private void drawObstacles(Graphics g) {
		for (int i = 0; i < (obstacles.length); i++) {
			// Draws only columns whose scrolled x lies within one sprite width left of the screen
			// or on it. The shared animation advances once per paint and stops on a loss, freezing
			// the last frame.
			if ((obstacles[i][0] + scrollX > -stepWidth)
					&& (obstacles[i][0] + scrollX < GameView.screenWidth)) {
				SpriteBank.dodgeSprites[2].draw(g, obstacles[i][0] + scrollX,
						obstacles[i][1]);
			}
		}
		if (state != stateLost) {
			SpriteBank.dodgeSprites[2].nextFrame();
		}
	}

	private void drawBird(Graphics g) {
		// birdX + scrollX stays at 78 or 79, because birdXFixed and scrollFixed change by velX in
		// opposite directions.
		SpriteBank.dodgeSprites[0].draw(g, birdX + scrollX, birdY);
		if (state != stateLost) {
			SpriteBank.dodgeSprites[0].nextFrame();
		}
		if ((birdY + flapHeight <= GameView.screenHeight - bottomHeight)
				&& (birdY < 16)) {

		}

	}

	// UI
	private final int[] palette = { 0x63B0D9, 0x6CAEDB, 0x7BABDE, 0x91A7E2,
			0xA9A2E6, 0x91A7E2, 0xC79CEC, 0xD39AEE, 0xDB98F0, 0xE197F1 };

	/**
	 * For phase 21, fills the off-screen buffer from y 16 down to the play area's bottom edge,
	 * using the palette through GameUtils.
	 */
	public void drawScreen(int phase, int screenFrame) {
		switch (phase) {
		case 21:
			GameUtils.setFullClip(SpriteBank.bufferGraphics);
			GameUtils.fillBandsRange(SpriteBank.bufferGraphics, palette, 16,
					GameView.screenHeight - bottomHeight);
			break;
		}
	}

	/**
	 * Levels 0 to 3 differ only in column count, three to six; each makes the round untimed via
	 * setDuration(-1), which also resets the timer.
	 */
	private void setLevelParams() {
		switch (level) {
		case 0:
			jumpSpeed = 15;
			startYOffset = -30;
			columns = 3;
			columnSpacing = 90;
			setDuration(-1);
			setPosition(-1, -1);
			break;
		case 1:
			jumpSpeed = 15;
			startYOffset = -30;
			columns = 4;
			columnSpacing = 90;
			setDuration(-1);
			setPosition(-1, -1);
			break;
		case 2:
			jumpSpeed = 15;
			startYOffset = -30;
			columns = 5;
			columnSpacing = 90;
			setDuration(-1);
			setPosition(-1, -1);
			break;
		case 3:
			jumpSpeed = 15;
			startYOffset = -30;
			columns = 6;
			columnSpacing = 90;
			setDuration(-1);
			setPosition(-1, -1);
			break;

		}
	}
}

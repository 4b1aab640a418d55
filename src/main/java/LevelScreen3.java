/*
 * Runs one of two mini-games chosen by a scene id. In the flight game, holding a key thrusts a
 * flyer upward past randomly placed obstacles while the level scrolls. In the lift game, each key
 * press pumps a bucket upward against gravity toward a pass line. checkInput sets thrust flags or
 * velocity, update advances the physics and checks for a win or loss, and paint draws according to
 * mode; setState moves between the playing, passed and failed modes and pauses the countdown on
 * the ending ones. Positions and velocities are kept in fixed point shifted left by 6 bits, with
 * pixel copies taken by shifting right.
 */
import javax.microedition.lcdui.Graphics;

public class LevelScreen3 implements GameScreen4 {
	public long timeLeft = 0L;
	public long startTime = 0L;
	public long timeLimit = 10L;

	public boolean timerRunning = false;
	public boolean paused = false;
	public long pauseStart = 0L;

	public int offsetX = 0;
	public int offsetY = 0;
	public int hudHeight;
	public static int centerX;
	public static int centerY;

	private int stage = 0;
	private boolean pumping;
	private int playerX;
	private int playerY;
	// playerXFixed and playerYFixed hold playerX and playerY in fixed point (<< 6)
	private int playerXFixed;
	private int playerYFixed;
	private int hSpeed;
	private int velocityY;
	private int scrollStep;
	private int velocityYFixed;
	private final int flyerWidth = 75;
	private final int flyerHeight = 52;
	private final int obstacleW = 66;
	private final int topMargin = 50;
	private int[][] obstacles;
	private int obstacleCount;
	private int obstacleGroups;
	private int thrust;
	private int thrustStep;
	private int gravity;
	private int gravityStep;
	private int sceneX;
	private int sceneY;
	private final int pumpX = 129;
	private final int pumpOffsetY = -1;
	private final int bucketX = 152;
	private final int passLineY = 39;
	private final int liftSceneW = 310;
	private final int liftSceneH = 240;
	private int startHeight;
	private int jumpSpeed;
	private int jumpStep;
	private int minVelocityY;
	private final int screenW = GameCanvas.sw;
	private final int halfScreenW = GameCanvas.sw / 2;
	private final int twoScreensW = GameCanvas.sw * 2;
	private int groupSpacing;
	private int levelWidth;
	private int cloudCount;
	private int bushCount;
	private int[][] clouds;
	private int[][] bushes;
	private final int cloudW = 40;
	private final int cloudH = 19;
	private final int bushW = 56;
	private final int bushH = 21;
	private final int sceneryGap = 50;
	private int lastY;
	private boolean thrusting;
	private final int flyPassX = 130;
	private int scrollX;
	private int scrollFixed;
	private boolean falling;
	private final int obstacleHitX = 9;
	private final int obstacleHitY = 7;
	private final int obstacleHitW = 50;
	private final int obstacleHitH = 38;
	private final int playerHitX = 9;
	private final int playerHitY = 10;
	private final int playerHitW = 56;
	private final int playerHitH = 33;
	private final int[] flySkyColors = { 6533337, 7122651, 8104926, 9545698, 11117286, 9545698, 13081836, 13867758, 14391536, 14784497 };
	private final int waterX = 129;
	private final int waterW = 62;
	private final int[] liftSkyColors = { 3514111, 3843583, 4238847, 4502783, 4832255, 5161727, 5491199, 5754879 };
	private final int groundY = 119;
	private final int groundBandH = 5;
	private boolean landing;
	private final int restOffsetY = -11;
	private final int ropeTop = 5;
	private final int ropeX = 162;
	private final int ropeStep = 9;
	private int mode;
	private final int flyPlaying = 1;
	private final int flyPassed = 2;
	private final int flyFailed = 3;
	private final int liftPlaying = 5;
	private final int liftPassed = 6;
	private final int liftFailed = 7;

	public boolean isPaused() {
		return paused;
	}
	/**
	 * A timeLimit at or below -1000 marks an untimed stage and leaves timeLeft alone. Before the
	 * timer starts, timeLeft shows the full limit, and while paused it stays frozen. Example: with
	 * a limit of 10000 ms and startTime 3000 ms ago, timeLeft is 7000; it is clamped at 0 and
	 * never goes negative.
	 */
	public void updateTimer() {
		if(timeLimit <= -1000) return; 
		if(timerRunning) {
			if(!paused) {
				timeLeft = timeLimit-(System.currentTimeMillis()-startTime);
				if(timeLeft<0) timeLeft=0;
			} 
		} else {
			timeLeft=timeLimit;
		}
	}
	/**
	 * sec*1000 is computed in int before widening. Passing -1 gives -1000, the untimed marker, and
	 * timeLeft is set to -1000 so isExpired stays false. resetTimer runs first so the next
	 * startTimer records a fresh startTime.
	 */
	public void setTimeLimit(int sec) {
		resetTimer();
		timeLimit = sec*1000; 
		if(timeLimit == -1000) {
			timeLeft=-1000;
		}
	}
	/**
	 * update calls this on every playing tick, but only the first call after a reset records
	 * startTime.
	 */
	public void startTimer() {
		if(!timerRunning) {
			startTime = System.currentTimeMillis();
			timerRunning = true;
			updateTimer();
		}

		if(paused) paused = false;
	}
	public void resetTimer() {
		paused = false;
		timerRunning = false;
		timeLeft=0;
	}
	public void pauseTimer() {
		if(!paused) {
			paused = true;
			pauseStart = System.currentTimeMillis();
		}
	}
	/**
	 * startTime moves forward by the paused span so the countdown resumes where it stopped; a 2000
	 * ms pause shifts startTime 2000 ms later.
	 */
	public void resumeTimer() {
		if(paused) {
			paused = false;
			startTime += System.currentTimeMillis() - pauseStart;
		}
	}
	public long getTimeLeft() {
		return timeLeft;
	}
	/**
	 * Because running timers are clamped at 0 and the untimed marker is -1000, this is true only
	 * when a timed countdown has reached exactly 0.
	 */
	public boolean isExpired() {
		return timeLeft <= 0 && timeLeft > -1000;
	}
	public int[] getPosition() {
		return new int[]{offsetX, offsetY};
	}
	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}
	public LevelScreen3(int screen, int type) {
		init(screen, type);
	}
	public void setHudHeight(int height) {
		this.hudHeight = height;
		updateCenter();
	}
	/**
	 * Centers vertically in the band between the 50 px top margin and the HUD. With sh 320 and HUD
	 * 30: (320-30-50)/2+50 = 170. centerX and centerY are static, so they are shared by every
	 * instance.
	 */
	public void updateCenter() {
		centerX = GameCanvas.sw / 2;
		centerY = (GameCanvas.sh-hudHeight-50)/2 + 50;
	}
	public int getScrollOffset() {
		return hudHeight;
	}
	/**
	 * 0x11 starts the lift game and 0x15 the flight game; any other id leaves mode at 0, so update
	 * and paint do nothing. stage is stored first because the reset methods read it.
	 */
	public void init(int sceneId, int stage) {
		this.stage=stage;
		switch(sceneId) {
			case 0x11:
				initLift();
				setState(liftPlaying);
				break;
			case 0x15:
				initFly();
				setState(flyPlaying);
				break;
		}
	}
	public int getStage() {
		return stage;
	}
	/**
	 * mode is assigned after the ending work, so every branch here sees the previous mode.
	 */
	public void setState(int state) {
		switch(state) {
			case flyPassed:
				GameUtils.startStage(hudHeight, stage);
				pauseTimer();
				break;
			case flyFailed:
				GameUtils.resetFailure();
				pauseTimer();
				break;
			case liftPassed:
				GameUtils.startStage(hudHeight, stage);
				pauseTimer();
				break;
			case liftFailed:
				GameUtils.resetFailure();
				pauseTimer();
				break;
		}
		this.mode = state;
	}
	/**
	 * Key state 1 or 32768 counts as pressed. In flight, thrusting follows the key for as long as
	 * it is held. In the lift game, each check adds one jumpStep and then clears the keys. Stage 0
	 * from rest: 0 becomes -640 fixed, or -10 px per tick; velocity is clamped at minVelocityY
	 * (-60, which is -3840 fixed).
	 */
	public void checkInput() {
		switch(mode) {
			case flyPlaying:
				if(GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768) thrusting = true;
				else thrusting = false;
				break;
			case liftPlaying:
				if(GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768) {
					velocityYFixed += jumpStep;
					velocityY = velocityYFixed >> 6;
					if(velocityY < minVelocityY) {
						velocityY = minVelocityY;
						velocityYFixed = velocityY<<6;
					}
					pumping = true;
				}
				GameCanvas.clearKeys();
				break;
		}
	}
	/**
	 * All flight stages set no limit, so the flight expiry check never fires for stages 0 to 3. A
	 * state change made inside a playing branch takes effect for the remaining steps of the same
	 * tick. updateTimer runs in every mode.
	 */
	public void update() {
		switch(mode) {
			case flyPlaying:
				startTimer();
				if(isExpired()) setState(flyFailed);
				moveFlyer();
				checkBounds();
				checkCollisions();
				checkPassed();
			break;
			case flyPassed:
				moveFlyer();
				GameUtils.addScore();
				break;
			case flyFailed:
				GameUtils.addTimerBonus();
				break;
			case liftPlaying:
				startTimer();
				if(isExpired()) setState(liftFailed);
				applyLiftGravity();
				checkLanding();
				checkTop();
			break;
			case liftPassed:
				GameUtils.addScore();	
				break;
			case liftFailed:
				GameUtils.addTimerBonus();
				break;
		}
		updateTimer();
	}
	/**
	 * The ending modes redraw the same scene as playing and then lay the result or failure text
	 * over it at the center point.
	 */
	public void paint(Graphics g) {
		switch(mode) {
			case flyPlaying:
				paintScenery(g);
				paintFlyer(g);
				paintObstacles(g);
			break;
			case flyPassed:
				paintScenery(g);
				paintFlyer(g);
				paintObstacles(g);
				GameUtils.drawStageResult(g, centerX, centerY);
			break;
			case flyFailed:
				paintScenery(g);
				paintFlyer(g);
				paintObstacles(g);
				GameUtils.drawFailText(g, centerX, centerY);
			break;
			case liftPlaying:
				paintLiftBackground(g);
				paintRope(g);
				paintPump(g);
				paintBucket(g);
				paintWater(g);
			break;
			case liftPassed:
				paintLiftBackground(g);
				paintRope(g);
				paintPump(g);
				paintBucket(g);
				paintWater(g);
				GameUtils.drawStageResult(g, centerX, centerY);
			break;
			case liftFailed:
				paintLiftBackground(g);
				paintRope(g);
				paintPump(g);
				paintBucket(g);
				paintWater(g);
				GameUtils.drawFailText(g, centerX, centerY);
			break;
		}
	}

	private void initLift() {
		resetLift();
	}
	private void initFly() {
		resetFly();
	}
	/**
	 * setHudHeight and applyFlyStage must run before placement, because the lanes and spacing read
	 * them. placeObstacles sets levelWidth, which placeScenery and alignToRight need. Speeds are
	 * per-second values divided over 20 ticks. hSpeed 50 gives (50<<6)/20 = 160, or 2.5 px per
	 * tick. Gravity 30 gives 96 per tick. Thrust -60 gives -192, so holding the key nets -96 per
	 * tick.
	 */
	private void resetFly() {
		setHudHeight(30);
		applyFlyStage();
		placeObstacles();
		placeScenery();
		alignToRight();
		hSpeed = 50;
		velocityY = 0;
		scrollStep = (hSpeed<<6)/20;
		velocityYFixed = (velocityY<<6)/20;
		playerX = GameCanvas.sw-flyerWidth-10;
		playerY = (GameCanvas.sh-hudHeight-50-flyerHeight)/2 + 50;
		playerXFixed = playerX<<6;
		playerYFixed = playerY<<6;
		gravity = 30;
		gravityStep = (gravity<<6)/20;
		thrust = -60;
		thrustStep = (thrust<<6)/20;
		scrollX = 0;
		scrollFixed = scrollX<<6;
		thrusting = false;
		falling = false;
	}
	/**
	 * Stages 0 to 3 differ only in the number of obstacle groups. Any other stage keeps whatever
	 * values were set before.
	 */
	private void applyFlyStage() {
		switch(stage) {
			case 0:
				obstacleGroups = 3;
				groupSpacing = 200;
				setTimeLimit(-1);
				setOffset(-1, -1);
				break;
			case 1:
				obstacleGroups = 4;
				groupSpacing = 200;
				setTimeLimit(-1);
				setOffset(-1, -1);
				break;
			case 2:
				obstacleGroups = 5;
				groupSpacing = 200;
				setTimeLimit(-1);
				setOffset(-1, -1);
				break;
			case 3:
				obstacleGroups = 6;
				groupSpacing = 200;
				setTimeLimit(-1);
				setOffset(-1, -1);
				break;
		}
	}
	/**
	 * sceneX centers the 310 px scene. The bucket rests at sceneY+240-startHeight-11; for stage 0
	 * with sceneY 50, that is 219, 130 px below the pass line at 89. Stage-0 gravity gives a
	 * gravityStep of (50<<6)/20 = 160.
	 */
	private void resetLift() {
		setHudHeight(30);
		applyLiftStage();
		sceneX = (GameCanvas.sw-liftSceneW)/2;
		sceneY = 50;
		velocityY = 0;
		velocityYFixed = (velocityY<<6)/20;
		playerX = sceneX+bucketX;
		playerY = sceneY + liftSceneH - startHeight + restOffsetY;
		playerXFixed = playerX<<6;
		playerYFixed = playerY<<6;
		gravityStep = (gravity<<6)/20;
		// Unlike gravityStep, a pump press is not divided by 20: jumpSpeed -10 gives -640, so one press
		// cancels four ticks of stage-0 gravity ((50<<6)/20 = 160).
		jumpStep = jumpSpeed<<6;
		landing = false;
		pumping = false;
		lastY = playerY;
	}
	/**
	 * Higher stages have less water (a lower startHeight), so the bucket rests lower and farther
	 * from the pass line; they also add stronger gravity and a faster upward clamp. At stage 2 the
	 * rest line is 50+240-20-11 = 259, 170 px from the pass line.
	 */
	private void applyLiftStage() {
		switch(stage) {
			case 0:
				startHeight = 60;
				gravity = 50;
				minVelocityY = -60;
				jumpSpeed = -10;
				setTimeLimit(10);
				setOffset(-1, -1);
				break;
			case 1:
				startHeight = 40;
				gravity = 59;
				minVelocityY = -70;
				jumpSpeed = -10;
				setTimeLimit(10);
				setOffset(-1, -1);
				break;
			case 2:
				startHeight = 20;
				gravity = 65;
				minVelocityY = -80;
				jumpSpeed = -10;
				setTimeLimit(10);
				setOffset(-1, -1);
				break;
			case 3:
				startHeight = 20;
				gravity = 70;
				minVelocityY = -90;
				jumpSpeed = -10;
				setTimeLimit(10);
				setOffset(-1, -1);
				break;
		}
	}
	/**
	 * The per-group counts are summed first so the array can be sized exactly, with t indexing it.
	 * Only counts of 1 and 2 get obstacles placed. Before alignment, every obstacle in group i
	 * sits at x = i*groupSpacing plus three screen widths. Two obstacles in one group share x, and
	 * the second lane is re-rolled until it differs from the first. With sh 320 and HUD 30, the
	 * lanes are 65, 145 and 225.
	 */
	private void placeObstacles() {
		// three lanes: upper, middle and lower part of the play area
		int[] lanes = {50+(GameCanvas.sh-50-hudHeight)/6-25, 50+(GameCanvas.sh-50-hudHeight)/2-25, 50+(GameCanvas.sh-50-hudHeight)*5/6-25};
		obstacleCount = 0;
		int[] perGroup = new int[obstacleGroups];
		for(int i2 = 0; i2<obstacleGroups; i2++) {
			perGroup[i2] = GameUtils.randomInt(2)+1;
			obstacleCount+=perGroup[i2];
		}
		obstacles = new int[obstacleCount][2];
		int t = 0;
		for(int i2 = 0; i2<obstacleGroups; i2++) {
			switch(perGroup[i2]) {
				case 1:
					obstacles[t][0] = i2*groupSpacing+screenW+twoScreensW;
					obstacles[t][1] = lanes[GameUtils.randomInt(3)];
					t++;
					break;
				case 2:
					obstacles[t][0] = i2*groupSpacing+screenW+twoScreensW;
					obstacles[t][1] = lanes[GameUtils.randomInt(3)];
					t++;
					obstacles[t][0] = i2*groupSpacing+screenW+twoScreensW;
					obstacles[t][1] = lanes[GameUtils.randomInt(3)];
					while(obstacles[t][1] == obstacles[t-1][1]) {
						obstacles[t][1] = lanes[GameUtils.randomInt(3)];
					}
					t++;
					break;
			}
		}
		// Example: sw 240 with 3 groups at spacing 200 gives 240+120+600+480 = 1440.
		levelWidth = screenW+halfScreenW+obstacleGroups*groupSpacing+twoScreensW;
	}
	/**
	 * Each 50 px slot gets one sprite, jittered within the slot and placed at a random height in
	 * the play band. A 1440 px level gives (1440-40)/50 = 28 clouds and (1440-56)/50 = 27 bushes.
	 */
	private void placeScenery() {
		cloudCount = (levelWidth-cloudW)/sceneryGap;
		bushCount = (levelWidth-bushW)/sceneryGap;
		clouds = new int[cloudCount][2];
		bushes = new int[bushCount][2];
		for(int i2 = 0; i2<cloudCount; i2++) {
			clouds[i2][0] = GameUtils.randomInt(sceneryGap)+i2*sceneryGap;
			clouds[i2][1] = GameUtils.randomInt(GameCanvas.sh-50-hudHeight-cloudH)+50;
		}
		for(int i2 = 0; i2<bushCount; i2++) {
			bushes[i2][0] = GameUtils.randomInt(sceneryGap)+i2*sceneryGap;
			bushes[i2][1] = GameUtils.randomInt(GameCanvas.sh-50-hudHeight-bushH)+50;
		}
	}
	/**
	 * Shifts all level content left by levelWidth-sw, so the level ends at the right screen edge
	 * and scrollX brings it into view. With sw 240 and width 1440, the shift is -1200, and the
	 * first obstacle moves to 720-1200 = -480.
	 */
	private void alignToRight() {
		int sf = GameCanvas.sw-levelWidth;
		for(int i2 = 0; i2<obstacles.length; i2++) {
			obstacles[i2][0]+=sf;
		}
		for(int i2 = 0; i2<clouds.length; i2++) {
			clouds[i2][0]+=sf;
		}
		for(int i2 = 0; i2<bushes.length; i2++) {
			bushes[i2][0]+=sf;
		}
	}
	private void checkLanding() {
		// Landing starts only on the tick the bucket reaches the rest line from above; it relies
		// on applyLiftGravity having already clamped playerY to that line.
		if(playerY == sceneY+liftSceneH-startHeight+restOffsetY && lastY<sceneY+liftSceneH-startHeight+restOffsetY) {
			landing = true;
			Resources.raiseBucketSprites[2].setFrame(0);
		}else{
			// Rising above the rest line cancels any splash animation still running.
			if(playerY<sceneY+liftSceneH-startHeight+restOffsetY) {
				landing = false;
			}
		}
		lastY = playerY;
	}
	/**
	 * Gravity adds to the fixed-point velocity every tick. Reaching the rest line snaps the bucket
	 * onto it and zeroes both velocity copies, so it never sinks below the water line.
	 */
	private void applyLiftGravity() {
		velocityYFixed += gravityStep;
		playerYFixed += velocityYFixed;
		playerY = playerYFixed>>6;
		if(playerY>=sceneY+liftSceneH-startHeight+restOffsetY) {
			playerY = sceneY+liftSceneH-startHeight+restOffsetY;
			playerYFixed = playerY<<6;
			velocityY = 0;
			velocityYFixed = velocityY<<6;
		}
	}
	/**
	 * Vertical physics starts only once playerX drops below 130. With sw 240, the flyer starts at
	 * 155 (9920 fixed) and loses 160 per tick, so on the 11th call it reaches 8160, which is 127,
	 * and falling is set. Vertical motion begins on the following tick. Entering flyPassed stops
	 * vertical motion while scrolling continues.
	 */
	private void moveFlyer() {
		if(falling) {
			if(thrusting) {
				velocityYFixed += thrustStep;
			}
			velocityYFixed += gravityStep;
			playerYFixed += velocityYFixed;
			playerY = playerYFixed>>6;
		} else if(playerX < flyPassX && mode != flyPassed) {
			falling = true;
		}
		if(mode == flyPassed) {
			falling = false;
		}
		// Subtracting scrollStep from playerXFixed and adding the same scrollStep to scrollFixed
		// cancels out on screen: the flyer is drawn at playerX+scrollX, so it stays at its start
		// column while everything else drifts right.
		playerXFixed -= scrollStep;
		playerX = playerXFixed>>6;
		scrollFixed += scrollStep;
		scrollX = scrollFixed>>6;
	}
	/**
	 * Fails when the flyer's top is below the HUD edge or its bottom (52 px tall) is above the 50
	 * px top margin.
	 */
	private void checkBounds() {
		if(playerY>GameCanvas.sh-hudHeight || playerY+52<50) setState(flyFailed);
	}
	/**
	 * Obstacles are placed in increasing x from group 0, so obstacles[0] is the leftmost. The
	 * stage is passed once the flyer's right edge (75 px wide) is left of it.
	 */
	private void checkPassed() {
		if(playerX+75<obstacles[0][0]) setState(flyPassed);
	}
	/**
	 * Passing means the bucket's top rises above sceneY+39.
	 */
	private void checkTop() {
		if(playerY<sceneY+passLineY) setState(liftPassed);
	}
	/**
	 * Both rectangles are inset from the sprites: the player box spans x+9..x+65 and y+10..y+43.
	 * The loop keeps checking after a hit, so several overlaps call setState several times.
	 */
	private void checkCollisions() {
		for(int i = 0; i<obstacles.length; i++) {
			if(rectsOverlap(playerX+playerHitX, playerY+playerHitY, playerHitW, playerHitH, obstacles[i][0]+obstacleHitX, obstacles[i][1]+obstacleHitY, obstacleHitW, obstacleHitH)) {
				setState(flyFailed);
			}
		}
	}
	/**
	 * Takes whichever rectangle starts further left, and separately whichever starts higher, and
	 * compares each gap with that rectangle's own size. The comparisons are strict, so touching
	 * edges do not count. Example: x1 0, w1 56, x2 50 gives 50<56, an overlap on x.
	 */
	private boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if(x2<x1) {
			if(y2<y1) {
				if(x1-x2<w2 && y1-y2<h2) return true;
			} else if(x1-x2<w2 && y2-y1<h1) return true;
		} else if(y2<y1) {
			if(x2-x1<w1 && y1-y2<h2) return true;
		} else if(x2-x1<w1 && y2-y1<h1) return true;
			return false;
	}
	private void paintScenery(Graphics g) {
		for(int i = 0; i<clouds.length; i++) {
			// Only sprites at least partly on screen are drawn.
			if(clouds[i][0]+scrollX>-cloudW && clouds[i][0]+scrollX<GameCanvas.sw) Resources.flySprites[10].draw(g, clouds[i][0]+scrollX, clouds[i][1]);
		}
		for(int i = 0; i<bushes.length; i++) {
			if(bushes[i][0]+scrollX>-bushW && bushes[i][0]+scrollX<GameCanvas.sw) Resources.flySprites[9].draw(g, bushes[i][0]+scrollX, bushes[i][1]);
		}
	}
	/**
	 * Level x plus scrollX gives screen x. The obstacle animation stops advancing once the game is
	 * failed.
	 */
	private void paintObstacles(Graphics g) {
		for(int i = 0; i<obstacles.length; i++) {
			if(obstacles[i][0]+scrollX>-66 && obstacles[i][0]+scrollX<GameCanvas.sw) Resources.flySprites[7].draw(g, obstacles[i][0]+scrollX, obstacles[i][1]);
		}
		if(mode != flyFailed) Resources.flySprites[7].nextFrame();
	}
	/**
	 * Level x plus scrollX gives screen x; that sum stays at the start column, and the animation
	 * freezes on failure.
	 */
	private void paintFlyer(Graphics g) {
		Resources.flySprites[8].draw(g, playerX+scrollX, playerY);
		if(mode != flyFailed) Resources.flySprites[8].nextFrame();
	}
	/**
	 * Draws nothing; the lift sky, ground and scene image come from drawScreen's 0x11 branch.
	 */
	private void paintLiftBackground(Graphics g) {
	}
	/**
	 * The water column spans 62 px from x 129 and is startHeight tall, sitting at the bottom of
	 * the scene, so higher stages show less water.
	 */
	private void paintWater(Graphics g) {
		GameUtils.resetClip(g);
		g.setColor(878798);
		g.fillRect(sceneX+waterX, sceneY+liftSceneH-startHeight, waterW, startHeight);
	}
	/**
	 * The pump animates while the bucket moves upward or a press is pending, and stops in the
	 * ending modes. pumping stays set until the animation reports isFinished.
	 */
	private void paintPump(Graphics g) {
		Resources.raiseBucketSprites[0].draw(g, sceneX+pumpX, sceneY+pumpOffsetY);
		if((velocityYFixed<0 || pumping) && mode != liftPassed && mode != liftFailed) {
			Resources.raiseBucketSprites[0].nextFrame();
			if(Resources.raiseBucketSprites[0].isFinished() && pumping) {
				pumping = false;
			}
		}
	}
	/**
	 * During landing, the splash sprite plays from frame 0, which checkLanding sets, until it
	 * finishes; after that the plain bucket is drawn again.
	 */
	private void paintBucket(Graphics g) {
		if(!landing) {
			Resources.raiseBucketSprites[1].draw(g, playerX, playerY);
		}else {	
			Resources.raiseBucketSprites[2].nextFrame();
			Resources.raiseBucketSprites[2].draw(g, playerX, playerY);
			if(Resources.raiseBucketSprites[2].isFinished()) {
				landing = false;
			}
		}
	}
	/**
	 * Draws len/9+1 rope pieces. The first sits 9 px above the bucket, and the rest run down from
	 * the rope top every 9 px. With playerY 219 and sceneY 50, len is 164, giving 19 pieces: one
	 * at 210 and the others from 55 to 208.
	 */
	private void paintRope(Graphics g) {
		int len = playerY-sceneY-ropeTop;
		for(int i = 0; i<=len/ropeStep; i++) {
			if(i == 0) Resources.raiseBucketSprites[3].draw(g, sceneX+ropeX, playerY-ropeStep);
			else {
				Resources.raiseBucketSprites[3].draw(g, sceneX+ropeX, sceneY+ropeTop+(i-1)*ropeStep);
			}
		}
	}
	/**
	 * Takes the same ids as init and paints the static backdrop into Resources.bufferGraphics. For
	 * the lift game, sky bands run from y 50 to the ground line at sceneY+119, then come a ground
	 * line, a 5 px band, fill down to the HUD, and the scene image. For the flight game, sky bands
	 * span the whole play area.
	 */
	public void drawScreen(int command) {
		switch (command) {
			case 0x11:
				GameUtils.resetClip(Resources.bufferGraphics);
				GameUtils.fillColorBandsRange(Resources.bufferGraphics, liftSkyColors, 50, sceneY+119);
				GameUtils.resetClip(Resources.bufferGraphics);
				Resources.bufferGraphics.setColor(480016);
				Resources.bufferGraphics.drawLine(0, sceneY+119, GameCanvas.sw, sceneY+119);
				Resources.bufferGraphics.setColor(10764841);
				Resources.bufferGraphics.fillRect(0, sceneY+119+1, GameCanvas.sw, 5);
				Resources.bufferGraphics.setColor(10769449);
				Resources.bufferGraphics.fillRect(0, sceneY+119+1+5, GameCanvas.sw, GameCanvas.sh-hudHeight-(sceneY+119+1+5));
				Resources.raiseBucketSprites[4].draw(Resources.bufferGraphics, sceneX, sceneY);
			break;
			case 0x15:
				GameUtils.resetClip(Resources.bufferGraphics);
				GameUtils.fillColorBandsRange(Resources.bufferGraphics, flySkyColors, 50, GameCanvas.sh-hudHeight);
			break;
		}
	}
}

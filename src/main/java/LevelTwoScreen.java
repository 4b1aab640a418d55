/*
 * Runs an untimed chase stage. The player sprite moves right at a fixed speed while keys steer it
 * up or down, and a chaser follows; the player must be at the right height when it reaches the
 * goal sprite. Each frame, moveHero appends the player's position to clouds. Once the chaser has
 * closed the starting gap, moveRunner replays those positions one per frame, 104 px to the left,
 * so the chaser trails the player's exact path. Landing in the goal's window sets onGround, and
 * the chaser then reaching the goal sets finished, which gives DONE after a short countdown. Being
 * caught, crashing or leaving the screen gives FAIL. Moving values use fixed point shifted left by
 * 6 bits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelTwoScreen implements GameScreen4 {
	public long timeLeft = 0;
	public long startTime = 0;
	public long duration = 10;
	public boolean running = false;
	public boolean paused = false;
	public long pauseStart = 0;
	public int posX = 0;
	public int posY = 0;

	/** 本关中所有游戏阶段 */
	static final class Phase {
		/** 执行状态 */
		static final int EXECUT = 1;
		/** 完成状态 */
		static final int DONE = 5;
		/** 失败状态 */
		static final int FAIL = 6;
	}

	/** 画面中心点坐标 */
	public static int centerX, centerY;
	public int scrollOffset;

	private int stage = 0;

	// hero positions recorded each frame, replayed by the runner
	private Vector clouds;
	private int cloudIndex;
	private boolean fastMode;

	/* hero & runner sprite dynamics */
	private int heroX, heroY; // hero position
	private int jumpOffset; // hero x, fixed point (<< 6)
	private int fallOffset; // hero y, fixed point (<< 6)
	private int maxSpeed; // hero horizontal speed
	private int jumpSpeed; // hero vertical speed
	private int jumpStepY; // hero x step per frame (fixed point)
	private int slideStep; // hero y step per frame (fixed point)
	private int startOffsetX = -118;
	private int runnerX, runnerY;
	private int runnerSpeedX; // runner x, fixed point (<< 6)
	private int runnerSpeedY; // runner x step per frame (fixed point)
	private int shapeSize; // runner speed
	private int hudOffsetX = -116, hudOffsetY = -11;
	private int goalX, goalY;
	private int goalOffsetX = 40, goalOffsetY = 7;
	private int groundLevel; // range of the hero's random start y
	/**
	 * topLimit and heroSpeed are the x offsets added to the player and the chaser when testing
	 * whether each has reached goalX+18. jumpLimit is the catch distance, and its negation is the
	 * chaser's lag behind a replayed position.
	 */
	private int topLimit = 56, heroHeight = 34, jumpLimit = 104;
	private int[][] rockSpawns;
	private int rockCount;
	private int rockRange = 13, rockHeight = 32;
	private int[][] cloudData;
	private int cloudCount;
	private int cloudRange = 43, cloudHeight = 36;
	private final int negJumpLimit = -jumpLimit;
	private int trailTimer;
	/**
	 * In checkFall, trailTimer grows by 50 each finished frame. Reaching 1500 takes 30 steps, and
	 * the next call gives DONE.
	 */
	private final int landingLevel = 1500;
	private boolean moveLeft, moveRight;
	private boolean finished, crashed, onGround;

	private final int maxLevel = 18;
	private int prevX, prevY; // previous hero x, previous runner x
	/**
	 * hitTimer, lowBound, heroBase and heroTop are the offsets checkLanding uses to compare the
	 * player's y with goalY.
	 */
	private int hitTimer = 7;

	private int lowBound = 36;

	private int heroBase = 7, heroTop = 21, heroSpeed = 74;
	private int heroStep = -5;

	/**
	 * These colours are passed to fillColorBandsRange in drawScreen.
	 */
	private final int[] skyColors = { 0x5FD3D4, 0x4DD0D4, 0x43CDD4, 0x39CAD4, 0x1FBCD5, 0x0BB0D6, 0x01AAD6, 0x00A9D6,
			0x00A7D5, 0x009DD2, 0x0097D0 };

	private int phase;

	private final int startLevel = 1;

	private final int maxCount = 5;

	private final int colorCount = 6;

	public void updateTimer(){
		// Every stage here sets -1 seconds, so duration is -1000 and this block is skipped,
		// leaving timeLeft at the -1000 marker.
		if(duration > -1000){
			if(running)
				if(paused)
				  return;
				else{
					timeLeft = duration - (System.currentTimeMillis() - startTime);
					timeLeft = 0;
				}
			else timeLeft = duration;
		}
}
public boolean isPaused(){
	return paused;
}
public void setDurationSeconds(int seconds){
	resetTimer();
	duration = seconds*1000;
	if(duration == -1000) timeLeft = -1000;
}

public void startTimer(){
	if(!running){
		startTime = System.currentTimeMillis();
		running = true;
		updateTimer();
	}
	if(paused)
		paused = false;
}
public void resetTimer(){
	paused = false;
	running = false;
	timeLeft = 0;
}
public void pauseTimer(){
	if(!paused){
		paused = true;
		pauseStart = System.currentTimeMillis();
	}
}
public void resumeTimer(){
	if(paused){
		paused = false;
		startTime += System.currentTimeMillis() - pauseStart;
	}
}

public long getTimeLeft(){
	return timeLeft;
}

public boolean isTimeUp(){
	// With timeLeft at -1000 this is false, so the configured stages never fail on time.
	if(timeLeft <=0 && timeLeft > -1000)
		return true;
	else
		return false;
}

public void setPosition(int x, int y){
	posX = x;
	posY = y;
}
	
	/**
	 * Only command 26 builds the level. With other codes, phase stays 0 and update and paint do
	 * nothing.
	 */
	public LevelTwoScreen(int comInit, int stage) {
		handleCommand(comInit, stage);
	}

	/** 画面偏移复位，重载定位方法 */
	public void setScrollOffset(int offsetY) {
		scrollOffset = offsetY;
		updateCenter();
	}

	public void updateCenter() {
		centerX = GameCanvas.screenWidth / 2;
		centerY = ((GameCanvas.screenHeight - scrollOffset - 50) / 2) + 50;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void handleCommand(int comInit, int s) {
		this.stage = s;
		switch (comInit) {
		case 26:
			beginLevel();
			setPhase(Phase.EXECUT);
			break;
		}

	}

	public int getStage(){
		return stage;
	}
	/** 阶段设定 */
	public void setPhase(int nextPhase) {
		switch (nextPhase) {
		case Phase.DONE:
			Game.startStage(scrollOffset, stage);
			pauseTimer();
			break;
		case Phase.FAIL:
			Game.resetFailure();
			pauseTimer();
			break;
		}
		phase = nextPhase;
	}

	/** 输入检查 */
	public void checkInput() {
		switch (phase) {
		case Phase.EXECUT:
			// Keys 1 or 32768 select upward movement and keys 2 or -1024 select downward movement.
			// Nothing clears the flags, so a direction persists until the other group is pressed.
			if (GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768) {
				moveLeft = true;
				moveRight = false;
			}
			if (GameCanvas.getKeyState() == 2 || GameCanvas.getKeyState() == -1024) {
				moveRight = true;
				moveLeft = false;
			}
		}
	}

	public void update() {
		switch (phase) {
		case Phase.EXECUT:
			this.startTimer();
			if(this.isTimeUp()) {
				setPhase(Phase.FAIL);
			}
			// updateJump must come first: moveHero records a position before moveRunner reads
			// clouds at cloudIndex. checkHit and checkFall then judge the new positions.
			updateJump();
			checkHit();
			checkFall();
			moveAll();
			break;
		case Phase.DONE:
			// In DONE only the clouds and rocks keep moving.
			moveAll();
			Game.addScore();
			break;
		case Phase.FAIL:
			Game.addTimerBonus();
		}
		updateTimer();
	}

	public void paint(Graphics g) {
		switch (phase) {
		case Phase.EXECUT:
			drawBackdrop(g);
			drawStart(g);
			drawHud(g);
			drawPlayer(g);
			drawGoal(g);
			break;
		case Phase.DONE:
			drawBackdrop(g);
			drawStart(g);
			drawHud(g);
			drawPlayer(g);
			drawGoal(g);
			Game.drawStageResult(g, centerX, centerY);
			break;
		case Phase.FAIL:
			drawBackdrop(g);
			drawStart(g);
			drawHud(g);
			drawPlayer(g);
			drawGoal(g);
			Game.drawFailText(g, centerX, centerY);
			break;
		}
	}

	/** 初始化本关场景 */
	private void beginLevel() {
		setupLevel();
	}

	private void setupLevel() {
		setScrollOffset(70);
		configureStage();
		placeObjects();
		// Example for stage 0: 60 gives 3840/20 = 192 units, so the player moves 3 px per frame
		// sideways and when steered. The chaser also moves 3 px per frame before it starts
		// replaying.
		jumpStepY = (maxSpeed << 6) / 20;
		slideStep = (jumpSpeed << 6) / 20;
		runnerSpeedY = (shapeSize << 6) / 20;
		runnerSpeedX = runnerX << 6;
		jumpOffset = heroX << 6;
		fallOffset = heroY << 6;
		goalX = centerX + goalOffsetX;
		goalY = centerY + goalOffsetY;
		moveLeft = false;
		moveRight = false;
		finished = false;
		crashed = false;
		onGround = false;
		buildSprites();
		// The position record starts empty, and the chaser reads from index 0.
		clouds = new Vector();
		cloudIndex = 0;
		fastMode = false;
	}

	private void configureStage() {
		switch (stage) {
		case 0:
			shapeSize = 60;
			maxSpeed = 60;
			jumpSpeed = 60;
			groundLevel = 70;
			setDurationSeconds(-1);
			setPosition(-1,-1);
			break;
		case 1:
			shapeSize = 90;
			maxSpeed = 90;
			jumpSpeed = 90;
			groundLevel = 100;
			setDurationSeconds(-1);
			setPosition(-1,-1);
			break;
		case 2:
			shapeSize = 120;
			maxSpeed = 120;
			jumpSpeed = 120;
			groundLevel = 130;
			setDurationSeconds(-1);
			setPosition(-1,-1);
			break;
		case 3:
			shapeSize = 120;
			maxSpeed = 120;
			jumpSpeed = 120;
			groundLevel = 130;
			setDurationSeconds(-1);
			setPosition(-1,-1);
			break;
		}
	}

	private void placeObjects() {
		heroX = centerX + startOffsetX;
		// The start y is spread over groundLevel around centerY. Example: centerY 150 and
		// groundLevel 70 give 98 plus randomInt(70).
		heroY = centerY - groundLevel / 2 + Game.randomInt(groundLevel) - heroHeight / 2;
		// The chaser starts 116 px left of and 11 px above the player. prevY holds the chaser's
		// previous x.
		runnerX = heroX + hudOffsetX;
		runnerY = heroY + hudOffsetY;
		prevX = heroX;
		prevY = runnerX;
	}

	private void buildSprites() {
		buildClouds();
		buildRocks();
	}

	private void buildClouds() {
		// Each cloud row is {x, y, fixed x, fixed y, signed speed, 0}. The speed is (60 plus
		// randomInt(60)) converted to fixed point per frame, and the sign picks the direction.
		cloudCount = Game.randomInt(3) + 2;
		cloudData = new int[cloudCount][6];
		for (int i = 0; i < cloudCount; i++) {
			cloudData[i][0] = Game.randomInt(GameCanvas.screenWidth - cloudRange);
			cloudData[i][1] = 50 + Game.randomInt(GameCanvas.screenHeight - scrollOffset - 50 - cloudHeight);
			cloudData[i][2] = cloudData[i][0] << 6;
			cloudData[i][3] = cloudData[i][1] << 6;
			cloudData[i][4] = ((60 + Game.randomInt(60)) << 6) / 20 * (Game.randomInt(2) == 0 ? -1 : 1);
			cloudData[i][5] = 0;
		}
	}

	private void buildRocks() {
		// Rocks get a negative vertical speed in column 5, so they rise.
		rockCount = Game.randomInt(5) + 6;
		rockSpawns = new int[rockCount][6];
		for (int i = 0; i < rockCount; i++) {
			rockSpawns[i][0] = Game.randomInt(GameCanvas.screenWidth - rockRange);
			rockSpawns[i][1] = 50 + Game.randomInt(GameCanvas.screenHeight - scrollOffset - 50 - rockHeight);
			rockSpawns[i][2] = rockSpawns[i][0] << 6;
			rockSpawns[i][3] = rockSpawns[i][1] << 6;
			rockSpawns[i][4] = 0;
			rockSpawns[i][5] = ((-(60 + Game.randomInt(60))) << 6) / 20;
		}
	}

	private void moveAll() {
		moveClouds();
		moveRocks();
	}

	private void moveClouds() {
		for (int i = 0; i < cloudCount; i++) {
			cloudData[i][2] += cloudData[i][4];
			cloudData[i][0] = cloudData[i][2] >> 6;
			// Clouds wrap horizontally, taking a new random y each time they re-enter.
			if (cloudData[i][4] > 0) {
				if (cloudData[i][0] > GameCanvas.screenWidth) {
					cloudData[i][1] = 50 + Game.randomInt(GameCanvas.screenHeight - scrollOffset - 50 - cloudHeight);
					cloudData[i][0] = -cloudRange;
					cloudData[i][2] = cloudData[i][0] << 6;
					cloudData[i][3] = cloudData[i][1] << 6;
				}
			} else {
				if (cloudData[i][0] < -cloudRange) {
					cloudData[i][1] = 50 + Game.randomInt(GameCanvas.screenHeight - scrollOffset - 50 - cloudHeight);
					cloudData[i][0] = GameCanvas.screenWidth;
					cloudData[i][2] = cloudData[i][0] << 6;
					cloudData[i][3] = cloudData[i][1] << 6;
				}
			}
		}
	}

	private void moveRocks() {
		for (int i = 0; i < rockCount; i++) {
			rockSpawns[i][3] += rockSpawns[i][5];
			rockSpawns[i][1] = rockSpawns[i][3] >> 6;
			// Once a rock has risen above y 50 minus its height, it restarts at the band bottom
			// with a new x.
			if (rockSpawns[i][1] < 50 - rockHeight) {
				rockSpawns[i][0] = Game.randomInt(GameCanvas.screenWidth - rockRange);
				rockSpawns[i][1] = GameCanvas.screenHeight - scrollOffset;
				rockSpawns[i][2] = rockSpawns[i][0] << 6;
				rockSpawns[i][3] = rockSpawns[i][1] << 6;
			}
		}
	}

	private void updateJump() {
		moveHero();
		moveRunner();
	}

	private void moveHero() {
		if (!crashed) {
			prevX = heroX;
			jumpOffset += jumpStepY;
			heroX = jumpOffset >> 6;
			// Upward movement is clamped at y 50 and downward movement at the band bottom. Once
			// onGround is set, vertical movement stops.
			if (moveLeft && !onGround) {
				fallOffset -= slideStep;
				heroY = fallOffset >> 6;
				if (heroY < 50) {
					heroY = 50;
					fallOffset = heroY << 6;
				}
			} else if (moveRight && !onGround) {
				fallOffset += slideStep;
				heroY = fallOffset >> 6;
				if (heroY + heroHeight > GameCanvas.screenHeight - scrollOffset) {
					heroY = GameCanvas.screenHeight - scrollOffset - heroHeight;
					fallOffset = heroY << 6;
				}
			}
			// True only on the frame when the player's front (x+56) first reaches goalX+18, so
			// checkLanding runs once.
			if (heroX + topLimit >= goalX + 18 && prevX + topLimit < goalX + 18) {
				checkLanding();
			}
		} else {
			// A crash pins the player at the goal edge. Its recorded positions then repeat, the
			// chaser closes in, and checkHit gives FAIL.
			heroX = goalX + 18 - topLimit;
		}
		int[] entry = new int[] { heroX, heroY };
		clouds.addElement(entry);
	}

	private void moveRunner() {
		if (!finished) {
			prevY = runnerX;
			// Replay mode: one recorded position per frame. The record grows by one per frame too,
			// so cloudIndex stays behind its size.
			if (fastMode) {
				int[] entry = (int[]) clouds.elementAt(cloudIndex);
				runnerX = entry[0] + negJumpLimit;
				runnerY = entry[1] + hudOffsetY;
				cloudIndex++;
			} else {
				// Catch-up mode compares the chaser with the oldest recorded position. Example for
				// stage 0: the chaser starts 116 px back, moves 3 px per frame, and must pass 101
				// px back, so it switches to replay on frame 6.
				runnerSpeedX += runnerSpeedY;
				runnerX = runnerSpeedX >> 6;
				int[] entry = (int[]) clouds.elementAt(cloudIndex);
				if (runnerX - negJumpLimit > entry[0]) {
					runnerX = entry[0] + negJumpLimit;
					runnerY = entry[1] + hudOffsetY;
					fastMode = true;
					cloudIndex++;
				}
			}
			// Same one-frame crossing test as the player's, using the chaser's front at x+74.
			if (runnerX + heroSpeed >= goalX + 18 && prevY + heroSpeed < goalX + 18) {
				checkEnd();
			}
		} else {
			// Once finished, the chaser is pinned beside the goal.
			runnerX = goalX + 18 - heroSpeed;
			runnerY = goalY + heroStep;
		}
	}

	private void checkHit() {
		// During replay, runnerX+104 equals an earlier player x, which stays behind while the
		// player advances. Reaching the current x means the player has been caught.
		if (runnerX + jumpLimit >= heroX) {
			setPhase(Phase.FAIL);
		}
	}

	private void checkFall() {
		// Leaving the right edge fails only before finished; afterwards the player may run off
		// screen.
		if (heroX > GameCanvas.screenWidth && !finished) {
			setPhase(Phase.FAIL);
		}
		if (finished) {
			pauseTimer();
			if (trailTimer >= landingLevel) {
				trailTimer = 0;
				setPhase(Phase.DONE);
			} else {
				trailTimer += 50;
			}
		}
	}

	private void checkLanding() {
		// Example with goalY 157: heroY 160 gives 167 > 164 and 181 < 193, so it lands. heroY 140
		// gives 147 <= 164 and 161 > 157, so it crashes. heroY 130 meets neither test, so the
		// player passes over and later fails at the right edge.
		if (heroY + heroBase > goalY + hitTimer && heroY + heroTop < goalY + lowBound) {
			onGround = true;
		} else if ((heroY + heroBase <= goalY + hitTimer && heroY + heroTop > goalY)
				|| (heroY + heroTop >= goalY + lowBound)) {
			crashed = true;
		}
	}

	private void checkEnd() {
		// Without a landing the chaser passes the goal and replay continues.
		if (onGround) {
			finished = true;
		}
	}

	private void drawBackdrop(Graphics g) {
		Game.resetClip(g);
		for (int i = 0; i < cloudCount; i++) {
			if (cloudData[i][4] > 0) {
				GameAssets.levelTwoSprites[6].drawAt(g, cloudData[i][0], cloudData[i][1]);
			} else {
				// Left-moving clouds use drawFrame with frame 1, shifted right by cloudRange.
				GameAssets.levelTwoSprites[6].drawFrame(g, cloudData[i][0] + cloudRange, cloudData[i][1], 1);
			}
		}
		for (int i = 0; i < rockCount; i++) {
			GameAssets.levelTwoSprites[5].drawAt(g, rockSpawns[i][0], rockSpawns[i][1]);
		}
	}

	private void drawPlayer(Graphics g) {
		if (finished) {
			// The chaser uses animated image 2 once finished and static image 1 before that.
			GameAssets.levelTwoSprites[2].drawAt(g, runnerX, runnerY);
			GameAssets.levelTwoSprites[2].nextFrame();
		} else {
			GameAssets.levelTwoSprites[1].drawAt(g, runnerX, runnerY);
		}
	}

	private void drawHud(Graphics g) {
		// Draws the player, whose animation stops in FAIL.
		GameAssets.levelTwoSprites[0].drawAt(g, heroX, heroY);
		if(phase != Phase.FAIL)
		GameAssets.levelTwoSprites[0].nextFrame();
	}

	private void drawGoal(Graphics g) {
		// paint draws this last, so it covers the player and the chaser. Image 4 at the same point
		// is drawn first, beneath them.
		GameAssets.levelTwoSprites[3].drawAt(g, goalX, goalY);
	}

	private void drawStart(Graphics g) {
		GameAssets.levelTwoSprites[4].drawAt(g, goalX, goalY);
	}

	@Override
	public void drawScreen(int command) {
		switch (command) {
		case 26:
			// The eleven skyColors are applied between y 50 and the band bottom.
			Game.fillColorBandsRange(GameAssets.bufferGraphics, skyColors, 50, GameCanvas.screenHeight - scrollOffset);
			break;
		}
	}

	@Override
	public int[] getPosition(){
		// Returns a new array on each call; after configureStage it holds (-1, -1).
		return new int[] {posX, posY};
	}
}

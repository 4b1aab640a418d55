/*
 * Runs one timed stage. The player sprite drifts down the screen and climbs while a key is held,
 * aiming for the target sprite near the top, while obstacles sweep sideways across up to three
 * lanes. handleCommand with code 25 builds the level and enters EXECUT, and the caller then drives
 * it each frame through checkInput, update and paint. Moving positions are stored as fixed point
 * values shifted left by 6 bits (64 units per pixel) and shifted back to pixels for collision and
 * drawing. Reaching the target gives DONE, while a collision, falling off the bottom or running
 * out of time gives FAIL; both phases notify Game and pause the timer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelOneScreen implements GameScreen4 {
	/**
	 * Countdown state in milliseconds. startTime is pushed forward by each pause's length in
	 * resumeTimer, so paused time is not counted; a duration of -1000 marks a stage with no time
	 * limit.
	 */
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
		static final int DONE = 4;
		/** 失败状态 */
		static final int FAIL = 6;
	}

	/** 画面中心点坐标 */
	public static int centerX, centerY;
	public int scrollOffset;
	
	private int stage = 0;
	private Vector obstacles;
	private int laneCount;
	private int targetX;
	private int screenY;
	private int worldY;
	private final int heroWidth = 30;
	private final int heroHeight = 70;
	private final int jumpHeight = 35;
	private int hudHeight;
	private int hudY;
	private final int topMargin = 40;
	private final int spriteHeight = 23;
	private final int leftBound = - 80;
	private final int rightBound = 80;
	private final int frameSpeed = 30;
	private int baseX;
	private final int minY = 0;
	private int rangeY;
	private final int	typeOne = 1;
	private int[][] spriteData;
	private final int	typeTwo = 2;
	private final int lowerSpeed = 1;
	private final int startIndex = 0;
	private final int spawnRange = 44;
	private final int obstacleHitOffset = 10;
	private boolean fastFall ;
	private final int floorOffset = -200;
	private int stepCount;
	private final int inset = 10;
	private final int step = 10;
	private final int obstacleHitWidth = 60;
	private final int obstacleHitHeight = 17;
	private final int heroHitOffsetX = 0;
	private final int heroHitOffsetY = 10;
	private final int gapHeight = 30;
	private int spriteCount;
	private final int cloudSpeed = 70;
	private final int minSpeed = 0;
	private final int minOffset = 0;
	private final int stepSize = 1;
	
	private final int maxLevel = 4;
	private int maxSpeed;
	private final int maxCount = 6;
	private int moveStepX;
	private int moveStepY;
	private int scrollSpeed;

	private int phase;

	public void updateTimer(){
		// Untimed stages (duration -1000 or less) leave timeLeft alone. Before the timer starts,
		// the full duration is reported.
		if(duration > -1000){
			if(running)
				if(paused)
				  return;
				else{
					timeLeft = duration - (System.currentTimeMillis() - startTime);
					// Clamped so an overrun reads as 0, which isTimeUp treats as expired.
					if(timeLeft < 0) timeLeft = 0;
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
		// Passing -1 seconds means no limit. timeLeft gets the same -1000 marker, so isTimeUp
		// stays false.
		if(duration == -1000) timeLeft = -1000;
	}
	
	public void startTimer(){
		if(!running){
			startTime = System.currentTimeMillis();
			running = true;
			updateTimer();
		}
		// Unlike resumeTimer, this clears the pause flag without adding the paused span to
		// startTime.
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
			// Example: after a 2000 ms pause, startTime moves 2000 ms later, so the elapsed time
			// in updateTimer excludes the pause.
			startTime += System.currentTimeMillis() - pauseStart;
		}
	}
	
	public long getTimeLeft(){
		return timeLeft;
	}
	
	public boolean isTimeUp(){
		// Example: 0 gives true, while the untimed marker -1000 gives false.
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
	 * Only command 25 builds the level. With any other code, phase stays 0 and update, paint and
	 * checkInput do nothing.
	 */
	public LevelOneScreen(int comInit, int stage) {
		handleCommand(comInit, stage);
	}
	
	/** 画面偏移复位，重载定位方法 */
	public void setScrollOffset(int offsetY) {
		// centerX and centerY are static, so this recomputes them for every instance of the class.
		scrollOffset = offsetY;
		updateCenter();
	}

	public void updateCenter() {
		centerX = GameCanvas.screenWidth / 2;
		// centerY is the middle of the band between y 50 and the screen height minus the offset.
		// Example: height 320 and offset 70 give (320-70-50)/2+50 = 150.
		centerY = ((GameCanvas.screenHeight - scrollOffset - 50) / 2) + 50;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void handleCommand(int comInit, int s) {
		this.stage = s;
		switch (comInit) {
		case 25:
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
		default:
			break;
		}
		phase = nextPhase;
	}

	/** 输入检查 */
	public void checkInput() {
		switch (phase) {
		case Phase.EXECUT:
			// Holding key state 1 or 32768 makes moveHero climb; any other state lets the hero
			// drift down.
			if (GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768)
				fastFall = true;
			else
				fastFall = false;
			break;
		case Phase.DONE:
			// Discards key state while the result is shown.
			GameCanvas.clearKeys();
			break;	
		default:
			break;
		}
	}

	public void update() {
		switch (phase) {
			case Phase.EXECUT:
				// resetTimer left timeLeft at 0, which isTimeUp counts as expired, so startTimer
				// must run first. On the first frame it computes the real remaining time; later
				// calls only clear a pause.
				this.startTimer();
				if(this.isTimeUp()) {
				setPhase(Phase.FAIL);
				}
				// After a time-up the rest of this frame still runs. A later setPhase in the same
				// frame, such as checkFinish reaching DONE, replaces FAIL because phase keeps the
				// last value set.
				moveObstacles();
				moveHero();
				checkFinish();
				moveSprites();
				break;
			case Phase.DONE:
				Game.addScore();
				// stepBack lifts the hero 4 px per frame. Obstacles keep moving, but isColliding
				// returns false in DONE.
				stepBack();
				moveObstacles();
				moveSprites();
				break;
			case Phase.FAIL:
				Game.addTimerBonus();
				break;
			default:
				break;
		}
		// Once DONE or FAIL has paused the timer, this returns early and timeLeft stays frozen.
		updateTimer();
	}

	public void paint(Graphics g) {
		switch (phase) {
		case Phase.EXECUT:
			drawBackdrop(g);
			drawSprites(g);
			drawObstacles(g);
			drawHud(g);
			drawPlayer(g);
			break;
		case Phase.DONE:
			drawBackdrop(g);
			drawSprites(g);
			drawObstacles(g);
			drawHud(g);
			drawPlayer(g);
			Game.drawStageResult(g, centerX, centerY);
			break;
		case Phase.FAIL:
			drawBackdrop(g);
			drawSprites(g);
			drawObstacles(g);
			drawHud(g);
			drawPlayer(g);
			Game.drawFailText(g, centerX, centerY);
			break;
		default:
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
		// Example for stage 0: maxSpeed 30 gives 1920/20 = 96 units, so obstacles move 1.5 px per
		// frame. baseX -120 gives -384, so the hero climbs 6 px per frame while the key is held.
		// rangeY 30 gives a 1.5 px downward drift, shared by the hero and the background sprites.
		moveStepX = (maxSpeed << 6) / 20;
		moveStepY = (baseX << 6) / 20;
		scrollSpeed = (rangeY << 6) / 20;
		// Subtracting 15 centres the 30-px-wide hero. worldY is the fixed point copy of screenY
		// that moveHero advances.
		targetX = centerX - 15;
		screenY = centerY + 35;
		worldY = screenY << 6;
		hudHeight = centerX - 20;
		hudY = centerY - 80;
		// buildObstacles spaces its lanes between hudY and screenY, so both must be set first.
		buildObstacles();
		fastFall = false;
		buildSprites();
	}
	
	private void configureStage() {
		switch (stage) {
		case 0:
			baseX = -120;
			laneCount = 1;
			rangeY = 30;
			maxSpeed = 30;
			stepCount = -8;
			setDurationSeconds(10);
			setPosition(-1, -1);
			break;
		case 1:
			baseX = -120;
			laneCount = 2;
			rangeY = 60;
			maxSpeed = 50;
			stepCount = -8;
			setDurationSeconds(10);
			setPosition(-1, -1);
			break;
		case 2:
			baseX = -120;
			laneCount = 3;
			rangeY = 90;
			maxSpeed = 70;
			stepCount = -8;
			setDurationSeconds(10);
			setPosition(-1, -1);
			break;
		case 3:
			baseX = -120;
			laneCount = 3;
			rangeY = 100;
			maxSpeed = 90;
			stepCount = -8;
			setDurationSeconds(10);
			setPosition(-1, -1);
			break;
		}
	}
	
	private void buildObstacles() {
		obstacles = new Vector();
		// Lanes are spaced evenly between the target and the hero's start. Example: hudY 70 and
		// screenY 185 give top 93 and gap 23, so lanes sit at y 147, 124 and 101. Each entry is
		// {fixed x, fixed y, direction}, where direction 0 moves left and 1 moves right. A
		// laneCount of 1 builds only the middle lane.
		int top = hudY + 23;
		int gap = (screenY - top) / 4;
		if(laneCount >= 2) {
			// The random x is shifted by -80, the same margin as leftBound.
			int startX = Game.randomInt(GameCanvas.screenWidth + 160) - 80;
			int[] entry = new int[] { startX << 6, (top + 3 * gap - 15) << 6, 1 };
			obstacles.addElement(entry);
		}
		if (laneCount >= 1) {
			int startX = Game.randomInt(GameCanvas.screenWidth + 160) - 80;
			int[] entry = new int[] { startX << 6, (top + 2 * gap - 15) << 6, 0 };
			obstacles.addElement(entry);
		}
		if (laneCount >= 3) {
			int startX = Game.randomInt(GameCanvas.screenWidth + 160) - 80;
			int[] entry = new int[] { startX << 6, (top + gap - 15) << 6, 1 };
			obstacles.addElement(entry);
		}
	}

	private void buildSprites() {
		// Builds 8 plus randomInt(4) background sprites. Each row is {pixel x, pixel y, fixed x,
		// fixed y, type}, with type taken from randomInt(3).
		spriteCount = Game.randomInt(4) + 8;
		spriteData = new int[spriteCount][5]; 
		for (int i = 0; i < spriteCount; i++) {
			spriteData[i][0] = Game.randomInt(GameCanvas.screenWidth - 44); 
			spriteData[i][1] = Game.randomInt(GameCanvas.screenHeight - scrollOffset - 50 - 10) + 50;
			spriteData[i][2] = spriteData[i][0] << 6; 
			spriteData[i][3] = spriteData[i][1] << 6; 
			spriteData[i][4] = Game.randomInt(3); 
		}

	}
	private void moveSprites() {
		for (int i = 0; i < spriteCount; i++) {
			// Sprites drift down at the hero's drift speed. Past the band bottom they reappear at
			// y 40 with a new x and type.
			spriteData[i][3] += scrollSpeed;
			spriteData[i][1] = spriteData[i][3] >> 6; 
			if (spriteData[i][1] > GameCanvas.screenHeight - scrollOffset) { 
				spriteData[i][0] = Game.randomInt(GameCanvas.screenWidth - 44); 
				spriteData[i][1] = 40;
				spriteData[i][4] = Game.randomInt(3);
				spriteData[i][2] = spriteData[i][0] << 6; 
				spriteData[i][3] = spriteData[i][1] << 6; 
			}
		}

	}

	private void moveHero() {
		if (fastFall)
			worldY += moveStepY;
		else
			worldY += scrollSpeed;
		// screenY follows worldY only here. In DONE, stepBack changes screenY directly.
		screenY = worldY >> 6;
		checkBounds();
	}

	private void checkBounds() {
		if (screenY > GameCanvas.screenHeight - scrollOffset){
			setPhase(Phase.FAIL);
		}
	}

	private void stepBack() {
		screenY -= 4;
	}

	private void moveObstacles() {
		for (int i = 0; i < obstacles.size(); i++) {
			int[] entry = (int[]) obstacles.elementAt(i);
			int entryX = entry[0];
			int entryY = entry[1];
			int pixelY = entryY >> 6;
			int dir = entry[2];
			// Left-moving obstacles wrap to the right edge once past leftBound; right-moving ones
			// wrap to leftBound once past the screen width.
			if (dir == 0) {
				int nextX = entryX - moveStepX;
				int pixelX = nextX >> 6;
				if (pixelX < leftBound) {
					pixelX = GameCanvas.screenWidth;
					nextX = pixelX << 6;
				}
				// The collision test uses the pixel x after wrapping. A fresh array then replaces
				// the entry.
				if (isColliding(pixelX, pixelY))
					setPhase(Phase.FAIL);
				int[] updated = new int[] { nextX, entryY, dir };
				obstacles.setElementAt(updated, i);
			} else {
				int nextX = entryX + moveStepX;
				int pixelX = nextX >> 6;
				if (pixelX > GameCanvas.screenWidth) {
					pixelX = leftBound;
					nextX = pixelX << 6;
				}
				if (isColliding(pixelX, pixelY))
					setPhase(Phase.FAIL);
				int[] updated = new int[] { nextX, entryY, dir };
				obstacles.setElementAt(updated, i);
			}
		}
	}

	private void checkFinish() {
		// Example: with hudY 70, the stage is finished once screenY is 62 or less.
		if (screenY <= hudY + stepCount){
			setPhase(Phase.DONE);
		}
	}

	private boolean isColliding(int obstacleX, int obstacleY) {
		if (phase != Phase.DONE) {
			// The obstacle box is 60x17 at 10 px in from its corner. The hero box is 30x70,
			// starting 10 px below screenY.
			return Game.rectsOverlap(obstacleX + obstacleHitOffset, obstacleY + obstacleHitOffset, obstacleHitWidth, obstacleHitHeight,
					targetX + heroHitOffsetX, screenY + heroHitOffsetY, heroWidth, heroHeight);
		}
		return false;
	}

	private void drawBackdrop(Graphics g) {
	}

	private void drawPlayer(Graphics g) {
		if(phase == Phase.DONE) {
			GameAssets.rescueHimSprites[6].drawAt(g, targetX, screenY);
			GameAssets.rescueHimSprites[6].nextFrame();
		}
		else  {
			GameAssets.rescueHimSprites[0].drawAt(g, targetX, screenY);
			// In FAIL the hero's animation stops on its current frame.
			if(phase != Phase.FAIL)
			GameAssets.rescueHimSprites[0].nextFrame();
		}
	}

	private void drawHud(Graphics g) {
		if(phase == Phase.DONE)
			GameAssets.rescueHimSprites[7].drawAt(g, hudHeight, hudY);
		else 
			GameAssets.rescueHimSprites[5].drawAt(g, hudHeight, hudY);
	}

	private void drawObstacles(Graphics g) {
		for (int i = 0; i < obstacles.size(); i++) {
			int[] entry = (int[]) obstacles.elementAt(i);
			int entryX = entry[0];
			int entryY = entry[1];
			int dir = (int) entry[2];
			int pixelX = entryX >> 6;
			int pixelY = entryY >> 6;
			if (dir == 0) {
				GameAssets.rescueHimSprites[1].drawAt(g, pixelX, pixelY);
			} else {
					// Right-moving obstacles use drawFrame with frame 1 at x+80. nextFrame runs
					// once after the loop, so all obstacles share one animation step per paint.
					GameAssets.rescueHimSprites[1].drawFrame(g, pixelX + 80, pixelY, 1);
			}
		}
		GameAssets.rescueHimSprites[1].nextFrame();
	}

	private void drawSprites(Graphics g) {
		for (int i = 0; i < spriteCount; i++) {
			// Types 0, 1 and 2 draw images 2, 3 and 4.
			switch (spriteData[i][4]) {
			case typeOne:
				GameAssets.rescueHimSprites[3].drawAt(g, spriteData[i][0], spriteData[i][1]);
				break;
			case typeTwo:
				GameAssets.rescueHimSprites[4].drawAt(g, spriteData[i][0], spriteData[i][1]);
				break;
			case 0:
				GameAssets.rescueHimSprites[2].drawAt(g, spriteData[i][0], spriteData[i][1]);
				break;
			}
		}

	}

	@Override
	public void drawScreen(int command) {
		switch (command) {
		case 25:
			// Command 25 fills the whole back buffer with one sky colour.
			Game.resetClip(GameAssets.bufferGraphics);
			GameAssets.bufferGraphics.setColor(0x5AAEF7);
			GameAssets.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			break;
		}
	}

	@Override
	public int[] getPosition(){
		// Returns a new array on each call; after configureStage it holds (-1, -1).
		return new int[] {posX, posY};
		
	}
}

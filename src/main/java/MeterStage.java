import javax.microedition.lcdui.Graphics;

/**
 * One round of a power meter. A needle swings across the bar, and a key press freezes it. The
 * round ends in state 5 when the needle stopped inside barX..barEnd, and in state 6 otherwise.
 */
public final class MeterStage implements Scene {
	private static final int BAR_X_OFFSET = 58;
	private static final int BAR_HEIGHT = 5;
	private static final int BATTERY_WIDTH = 106;
	private static final int ICON_X_OFFSET = 15;
	private static final int ICON_Y_OFFSET = 63;
	private static final int SPRITE_OFFSET_X = 55;
	private static final int SPRITE_OFFSET_Y = 54;
	private static final int STATE_AIMING = 1;
	private static final int STATE_STOPPED = 2;
	private static final int STATE_RESULT = 4;
	private static final int STATE_WON = 5;
	private static final int STATE_FAILED = 6;
	private static final int STOPPED_LAST_FRAME = 13;
	private static final int RESULT_LAST_FRAME = 20;

	public int height;
	/**
	 * These are static, so the latest instance to run centerLayout sets them for every MeterStage.
	 */
	public static int centerX;
	public static int centerY;

	private int level = 0;
	private int state;
	private int frameCount = 0;

	private int barX;
	private int barY;
	private int barEnd;
	private int iconX;
	private int iconY;
	private int spriteX;
	private int spriteY;

	private boolean[] slotVisible;

	private int[][] slotOffsets;

	private int needleX;
	private int minSpeed;
	private int power;
	private int greenPercent;
	private int minX;
	private int maxX;
	private int velocityFixed;
	private int acceleration;
	private int needleXFixed;
	private int zoneWidth;
	private int baseSpeed;
	private int swingDirection;

	public MeterStage(int sceneId, int level) {
		this.start(sceneId, level);
	}

	public final int[] getPosition() {
		int[] position;
		return position = new int[]{this.posX, this.posY};
	}

	/** Position reported by getPosition(). */
	public int posX = 0;
	public int posY = 0;

	private void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	// ══════════════════════════════════════════════════════════════
	// Timer fields & methods
	// ══════════════════════════════════════════════════════════════

	/** Time remaining in milliseconds. -1000 means no timer. */
	public long remainingMillis = 0L;
	/** Timer start time (System.currentTimeMillis) */
	public long startMillis = 0L;
	/** Total duration in milliseconds */
	public long durationMillis = 10L;
	/** Whether the timer is currently running */
	public boolean running = false;
	/** Whether the timer is paused */
	public boolean paused = false;
	/** Timestamp when pause was triggered */
	public long pausedAtMillis = 0L;

	/**
	 * Returns whether the timer is paused.
	 */
	public final boolean isFinished() {
		return this.paused;
	}

	private void updateRemaining() {
		// A duration of -1000 or less means no timer. remainingMillis then keeps the -1000 marker
		// and isExpired never fires.
		if(this.durationMillis > -1000L) {
			if(this.running) {
				if(!this.paused) {
					// resume moves startMillis forward by the paused span, so paused time is not
					// counted here. The result is clamped at 0.
					this.remainingMillis = this.durationMillis - (System.currentTimeMillis() - this.startMillis);
					if(this.remainingMillis < 0L) {
						this.remainingMillis = 0L;
					}

				}
			} else {
				// Until startTimer runs, the full duration is reported.
				this.remainingMillis = this.durationMillis;
			}
		}
	}

	private void setDurationSeconds(int seconds) {
		this.resetTimer();
		// 5 seconds gives 5000. An argument of -1 gives the -1000 no-timer marker.
		this.durationMillis = (long)(seconds * 1000);
		if(this.durationMillis == -1000L) {
			this.remainingMillis = -1000L;
		}
	}

	private void startTimer() {
		// This is called every frame in state 1, and only the first call records the start time.
		if(!this.running) {
			this.startMillis = System.currentTimeMillis();
			this.running = true;
			this.updateRemaining();
		}

		if(this.paused) {
			this.paused = false;
		}

	}

	private void resetTimer() {
		this.running = false;
		this.paused = false;
		this.remainingMillis = 0L;
	}

	/**
	 * Pauses the timer.
	 */
	public final void pause() {
		if(!this.paused) {
			this.paused = true;
			this.pausedAtMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Resumes the timer, shifting the start time by the paused duration.
	 */
	public final void resume() {
		if(this.paused) {
			this.paused = false;
			this.startMillis += System.currentTimeMillis() - this.pausedAtMillis;
		}
	}

	/**
	 * Returns the remaining milliseconds: 0 once time is up, and -1000 with no timer.
	 */
	public final long getElapsed() {
		return this.remainingMillis;
	}

	private boolean isExpired() {
		// The -1000 marker is excluded, so a scene without a timer never expires.
		if(this.remainingMillis <= 0L && this.remainingMillis > -1000L) {
			return true;
		}
		return false;
	}

	// ══════════════════════════════════════════════════════════════
	// End timer methods
	// ══════════════════════════════════════════════════════════════

	private void setHeightAndCenter(int newHeight) {
		int value = newHeight;
		this.height = value;
		this.centerLayout();
	}

	private void centerLayout() {
		centerX = GameCanvas.width / 2;
		// This is the midpoint between y = 30 and the top of a bottom strip of this height. A
		// canvas height of 208 with height 78 gives (208 - 78 - 30) / 2 + 30 = 80.
		centerY = (GameCanvas.height - this.height - 30) / 2 + 30;
	}

	/**
	 * Returns the layout height, which is 78 after initGame.
	 */
	public final int getScore() {
		return this.height;
	}

	public final void start(int sceneId, int level) {
		this.level = level;
		// Only scene 3 builds the layout and enters state 1. For any other id the object stays in
		// state 0, where only the timer refresh runs.
		switch(sceneId) {
			case 3:
				this.initLayout();
				this.setState(STATE_AIMING);
			default:
		}
	}

	public final int getProgress() {
		return this.level;
	}

	public final void setState(int newState) {
		switch(newState) {
			case STATE_STOPPED:
				this.frameCount = 0;
				// Pausing freezes remainingMillis at the moment of the key press.
				this.pause();
				break;
			case STATE_RESULT:
				this.frameCount = 0;
				break;
			case STATE_WON:
				GameView.start(this.height, this.level);
				break;
			case STATE_FAILED:
				GameView.startRetry();
			case 3:
		}

		this.state = newState;
	}

	public final void update() {
		switch(this.state) {
			case STATE_AIMING:
				// Either of two key states stops the needle. moveNeedle runs only in state 1, so
				// needleX keeps this value from here on.
				if(GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
					this.setState(STATE_STOPPED);
					return;
				}
				break;
			case STATE_STOPPED:
				return;
			case STATE_RESULT:
				// Keys pressed while the result plays are discarded.
				GameCanvas.clearKeys();
				break;
			default:
		}
	}

	public final void handleInput() {
		switch(this.state) {
			case STATE_AIMING:
				// startTimer must come before isExpired. After resetTimer, remainingMillis is 0,
				// which reads as expired, and the first startTimer call refreshes it to the full
				// duration.
				this.startTimer();
				if(this.isExpired()) {
					this.setState(STATE_FAILED);
				}

				this.moveNeedle();
				break;
			case STATE_STOPPED:
				// Counting to 13 makes this state last 14 calls.
				if(this.frameCount >= STOPPED_LAST_FRAME) {
					this.frameCount = 0;
					this.setState(STATE_RESULT);
				} else {
					++this.frameCount;
				}
				break;
			case STATE_RESULT:
				// This state lasts 21 calls. markSlots runs before the state change so that states
				// 5 and 6 draw the final visibility.
				if(this.frameCount >= RESULT_LAST_FRAME) {
					this.frameCount = 0;
					this.markSlots();
					if(this.isInSweetZone()) {
						this.setState(STATE_WON);
					} else {
						this.setState(STATE_FAILED);
					}
				} else {
					++this.frameCount;
				}
				break;
			case STATE_WON:
				GameView.addScore();
				break;
			case STATE_FAILED:
				GameView.addCombo();
			default:
		}

		updateRemaining();
	}

	public final void paint(Graphics graphics) {
		// Every state draws the same layers in this order, and later draws cover earlier ones, so
		// the bar ends up on top.
		switch(this.state) {
			case STATE_AIMING:{
				this.drawIcon(graphics);
				this.drawBase(graphics);
				this.drawSlots(graphics);
				this.drawBar(graphics);
				break;}
			case STATE_STOPPED:{
				this.drawIcon(graphics);
				this.drawBase(graphics);
				this.drawSlots(graphics);
				this.drawBar(graphics);
				break;}
			case STATE_RESULT:{
				this.drawIcon(graphics);
				this.drawBase(graphics);
				this.drawSlots(graphics);
				this.drawBar(graphics);
				break;}
			case STATE_WON:{
				this.drawIcon(graphics);
				this.drawBase(graphics);
				this.drawSlots(graphics);
				this.drawBar(graphics);
				GameView.render(graphics, centerX, centerY);
				break;}
			case STATE_FAILED:{
				this.drawIcon(graphics);
				this.drawBase(graphics);
				this.drawSlots(graphics);
				this.drawBar(graphics);
				GameView.renderRetry(graphics, centerY);
			}
			default:
		}
	}

	private void initLayout() {
		this.initGame();
	}

	private void initGame() {
		// setHeightAndCenter must run before anything that reads centerX, and configureLevel
		// before the values derived below.
		this.setHeightAndCenter(78);
		this.configureLevel();
		// For level 0, greenPercent 70 gives 30, so barEnd = barX + 30 * 106 / 100 = barX + 31.
		this.zoneWidth = 100 - this.greenPercent;
		// Speeds and positions carry 8 fractional bits, so 256 is one pixel. For level 0, speed 5
		// becomes 1280, and power 20 gives 5120 / 20 = 256, one pixel per frame added each frame.
		this.baseSpeed = this.minSpeed;
		this.velocityFixed = this.baseSpeed << 8; // Convert to fixed-point with 8 bits of fraction
		this.acceleration = (this.power << 8) / 20; // Scale acceleration based on power
		this.barX = centerX - BAR_X_OFFSET; // Left edge of the bar
		this.barY = 38; // Y position of the bar
		this.barEnd = this.barX + (this.zoneWidth * BATTERY_WIDTH / 100); // End of sweet zone
		this.iconX=centerX + ICON_X_OFFSET ;
		this.iconY = GameCanvas.height - this.height - ICON_Y_OFFSET; // Fixed Y offset for icon
		this.spriteX = centerX - SPRITE_OFFSET_X; // Center base sprite horizontally
		this.spriteY = GameCanvas.height - this.height - SPRITE_OFFSET_Y; // Fixed Y offset for base sprite
		this.minX = this.barX; // Left boundary for needle movement
		this.maxX = this.minX + BATTERY_WIDTH; // Right boundary for needle movement
		this.needleX = this.maxX; // Start needle at right boundary
		this.needleXFixed = this.needleX << 8; // Convert needle X to fixed-point
		this.frameCount = 0;
		this.swingDirection = 0;
		this.initSlots();
	}

	private void initSlots() {
		this.slotVisible = new boolean[8]; // Initialize slot visibility array (8 slots)

		for(int i = 0; i < 8; ++i) {
			this.slotVisible[i] = true; // All slots start visible
		}

		this.slotOffsets = new int[8][2]; // Initialize slot offsets array (8 slots, [x, y] coordinates)
		// Set predefined offsets for each slot relative to spriteX and spriteY
		this.slotOffsets[0][0] = 41;
		this.slotOffsets[0][1] = 34; // Slot 0
		this.slotOffsets[1][0] = 31;
		this.slotOffsets[1][1] = 33; // Slot 1
		this.slotOffsets[2][0] = 34;
		this.slotOffsets[2][1] = 18; // Slot 2
		this.slotOffsets[3][0] = 25;
		this.slotOffsets[3][1] = 18; // Slot 3
		this.slotOffsets[4][0] = 25;
		this.slotOffsets[4][1] = 3;  // Slot 4
		this.slotOffsets[5][0] = 20;
		this.slotOffsets[5][1] = 34; // Slot 5
		this.slotOffsets[6][0] = 14;
		this.slotOffsets[6][1] = 17; // Slot 6
		this.slotOffsets[7][0] = 7;
		this.slotOffsets[7][1] = 34; // Slot 7
	}

	/**
	 * The leftward swing gains acceleration every frame. The rightward swing loses it, but never
	 * drops below minSpeed. Each bound clamps the position, so the needle stays within minX..maxX.
	 */
	private void moveNeedle() {
		if(this.swingDirection == 0) {
			// Accelerating to the left (decreasing needleX)
			this.velocityFixed += this.acceleration; // Increase velocity
			this.needleXFixed -= this.velocityFixed; // Move needle left
			this.needleX = this.needleXFixed >> 8; // Update needle X position
			if(this.needleX <= this.minX) { // Reached left boundary
				this.needleX = this.minX;
				this.needleXFixed = this.needleX << 8; // Update fixed-point position
				this.swingDirection = 1; // Switch to rightward movement
			}
		} else {
			// Decelerating to the right (increasing needleX)
			this.velocityFixed -= this.acceleration; // Decrease velocity
			if(this.velocityFixed < this.minSpeed << 8) { // Ensure minimum speed
				this.velocityFixed = this.minSpeed << 8;
			}
			this.needleXFixed += this.velocityFixed; // Move needle right
			this.needleX = this.needleXFixed >> 8; // Update needle X position
			if(this.needleX >= this.maxX) { // Reached right boundary
				this.needleX = this.maxX;
				this.needleXFixed = this.needleX << 8; // Update fixed-point position
				this.velocityFixed = this.minSpeed << 8; // Reset velocity
				this.swingDirection = 0; // Switch to leftward movement
			}
		}

	}

	private boolean isInSweetZone() {
		// Both ends are inclusive. needleX never drops below barX (which equals minX), so only the
		// barEnd test can fail.
		return this.needleX >= this.barX && this.needleX <= this.barEnd; // Check if needle is within sweet zone
	}

	private void markSlots() {
		if(this.isInSweetZone()) {
			// Hide all slots if needle is in sweet zone
			for(int i = 0; i < 8; ++i) {
				this.slotVisible[i] = false;
			}

		} else {
			// Calculate number of slots to hide based on needle position
			int scaled = 1 + (7 * (this.maxX - this.needleX) / (this.maxX - this.barEnd)); // Scale slots to hide
			int hideCount = scaled;

			for(int i = 0; i < hideCount; ++i) { // Hide slots from left
				this.slotVisible[i] = false;
			}

		}
	}

	private void drawBar(Graphics graphics) {
		// Draw the battery bar and needle

		GameView.clipScreen(graphics);
		graphics.setColor(11207644); // Purple background
		// The rectangle is one pixel larger on every side, which leaves a frame around the bar.
		graphics.fillRect(this.barX - 1, this.barY - 1, BATTERY_WIDTH + 2, BAR_HEIGHT + 2); // Draw background rectangle
		graphics.setColor(16711680); // Red sweet zone
		graphics.fillRect(this.barX, this.barY, this.barEnd - this.barX, BAR_HEIGHT); // Draw sweet zone

		graphics.setColor(16374024); // Yellow excessive zone
		graphics.fillRect(this.barEnd, this.barY, this.maxX - this.barEnd, BAR_HEIGHT); // Draw excessive zone
		// At minX the filled width would be 0.
		if(this.needleX !=this.minX) {
			graphics.setColor(0); // Black fill
			graphics.fillRect(this.barX, this.barY, this.needleX -this.barX, BAR_HEIGHT); // Draw filled part up to the needle

		}
		SceneAssets.blowCandlesSprites[9].drawSprite(graphics, this.barEnd-3, this.barY - 7); // Draw sprite
	}

	private void drawBase(Graphics graphics) {
		SceneAssets.blowCandlesSprites[4].drawSprite(graphics, this.spriteX, this.spriteY); // Draw base sprite
	}

	private void drawSlots(Graphics graphics) {
		// slotVisible is read only in states 5 and 6, after markSlots has run.
		if(this.state == 4) {
			for(int i = 0; i < 8; ++i) {
				SceneAssets.blowCandlesSprites[6].drawSprite(graphics, this.spriteX + this.slotOffsets[i][0] - 3, this.spriteY + this.slotOffsets[i][1] - 8);
			}
			SceneAssets.blowCandlesSprites[6].reset();
		}else if(this.state == 5||this.state==6) {
			for(int i = 0; i < 8; ++i) {
				if(this.slotVisible[i]) {
					SceneAssets.blowCandlesSprites[5].drawSprite(graphics, this.spriteX + this.slotOffsets[i][0]- 3, this.spriteY + this.slotOffsets[i][1]-8);
				} else {
					SceneAssets.blowCandlesSprites[7].drawSprite(graphics, this.spriteX + this.slotOffsets[i][0]- 3, this.spriteY + this.slotOffsets[i][1]-8);
				}
			}
			if(!SceneAssets.blowCandlesSprites[7].isFinished()) {
				SceneAssets.blowCandlesSprites[7].reset();
			}
		} else {
			for(int i = 0; i < 8; ++i) {
				SceneAssets.blowCandlesSprites[5].drawSprite(graphics, this.spriteX + this.slotOffsets[i][0] - 3, this.spriteY + this.slotOffsets[i][1] - 8); // Draw slot as candle lit
			}
			SceneAssets.blowCandlesSprites[5].reset();

		}
	}

	private void drawIcon(Graphics graphics) {
		if(this.state == 4) {
			SceneAssets.blowCandlesSprites[2].drawSprite(graphics, this.iconX, this.iconY);
			return;
		} else if(this.state == 2) {
			SceneAssets.blowCandlesSprites[1].drawSprite(graphics, this.iconX, this.iconY);
			return;
		} else if(this.state == 5) {
			SceneAssets.blowCandlesSprites[3].drawSprite(graphics, this.iconX, this.iconY);
			return;
		}
		else if(this.state == 6) {
		}
		// States 1 and 6 reach this line.
		SceneAssets.blowCandlesSprites[0].drawSprite(graphics, this.iconX, this.iconY); // Default icon
	}

	public final void onEvent(int sceneId) {
		switch(sceneId) {
			case 3: {
				GameView.clipScreen(SceneAssets.backBufferGraphics);
				SceneAssets.backBufferGraphics.setColor(50907); // Cyan background
				SceneAssets.backBufferGraphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
				GameView.fillTiled(SceneAssets.backBufferGraphics, SceneAssets.blowCandlesSprites[8], 50, 30, this.height); // Tile background
			}
			default:
		}
	}

	private void configureLevel() {
		// Configure level-specific parameters
		switch(this.level) {
			case 0:{
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				this.minSpeed = 5;
				this.power = 20;
				this.greenPercent = 70;
				return;}
			case 1:{
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				this.minSpeed = 5;
				this.power = 40;
				this.greenPercent = 75;
				return;}
			case 2:{
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				this.minSpeed = 5;
				this.power = 70;
				this.greenPercent = 80;
				return;}
			case 3:{
				this.setDurationSeconds(5);
				this.setPosition(-1, -1);
				this.minSpeed = 5;
				this.power = 90;
				this.greenPercent = 85;
			}
			default:
		}
	}
}

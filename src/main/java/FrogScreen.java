/*
 * Runs a timed stage in which a frog wanders a scrolling tiled field that is visible only through
 * a fixed 60x60 window at the screen center. The round is won when GameUtils.isInside reports the
 * frog's hit box inside that window. Setup runs once from the constructor, through init and
 * resetLevel, and only for stage 2. After that, checkInput, update and paint act on the current
 * phase: 1 is playing, 4 means time ran out and 5 means the round is won. Frog, scroll and timer
 * state are all instance fields shared by these methods, while the screen center is static.
 */
import javax.microedition.lcdui.Graphics;

public class FrogScreen implements Stage {

	/**
	 * Times are in milliseconds. A duration of -1000, set by setDuration(-1), marks an untimed
	 * stage: updateTimer then leaves timeLeft alone and isExpired returns false.
	 */
	public long timeLeft = 0;
	public long startTime = 0;
	public long duration = 10;
	public boolean started = false;
	public boolean paused = false;
	public long pauseStart = 0;

	public int originX = 0;
	public int originY = 0;
	public int bottomHeight;

	private final int hitWidth = 35;
	
	private final int hitHeight = 40;

	private final int halfFrame = 20;


	/**
	 * Before start(), timeLeft just mirrors duration. While running, it is duration minus elapsed
	 * wall time, clamped at 0. While paused it stays frozen, because startTime is shifted only
	 * when the timer resumes.
	 */
	public void updateTimer() {
		if (duration > -1000) {
			if (started) {
				if (!paused) {
					timeLeft = duration - (System.currentTimeMillis() - startTime);
					if (timeLeft < 0) timeLeft = 0;
				}
			} else {
				timeLeft = duration;
			}
		}
	}


	/**
	 * Calls reset() first, so the timer is stopped until the next start(). For example, 15 seconds
	 * becomes 15000.
	 */
	public void setDuration(int secs) {
		reset();
		duration = secs * 1000;
		if (duration == -1000) {
			timeLeft = -1000;
		}
	}


	public boolean isPaused() {
		return paused;
	}


	/**
	 * After the first call, start() only clears paused; unlike resumeTimer, it does not shift
	 * startTime.
	 */
	public void start() {
		if (!started) {
			startTime = System.currentTimeMillis();
			started = true;
			updateTimer();
		}
		if (paused) {
			paused = false;
		}
	}


	public void reset() {
		paused = false;
		started = false;
		timeLeft = 0;
	}


	public void pauseTimer() {
		if (!paused) {
			paused = true;
			pauseStart = System.currentTimeMillis();
		}
	}


	/**
	 * Moving startTime later by the paused span keeps the pause out of the elapsed time. For
	 * example, a 2000 ms pause moves startTime 2000 ms later.
	 */
	public void resumeTimer() {
		if (paused) {
			paused = false;
			startTime += (System.currentTimeMillis() - pauseStart);
		}
	}


	public long getTimeLeft() {
		return timeLeft;
	}


	/**
	 * True only when timeLeft is in the range -1000 (exclusive) to 0 (inclusive), so the untimed
	 * sentinel never counts as expired.
	 */
	public boolean isExpired() {
		if (timeLeft <= 0 && timeLeft > -1000)
			return true;
		else
			return false;
	}


	public int[] getPosition() {
		return new int[]{originX, originY};
	}


	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}


	/**
	 * Slope thresholds in 1/256 units for computeDirection. Each quadrant uses one pair of them to
	 * split itself into three sectors.
	 */
	private final int[] angleLimits	= new int[] {106, 618, -618, -106, 106, 618, -618, -106} ;

	private int level = 0;



	/**
	 * posX and posY are pixels. The fixed fields hold the same position in 1/64-pixel units
	 * (shifted left by 6), and each change to a fixed value is followed by a right shift of 6 to
	 * refresh the pixel value.
	 */
	private int posX; 
	private int posY; 
	private int fixedPosX; 
	private int fixedPosY; 
	private int rangeX; 
	private int stepX;
	private int rangeY; 
	private int stepY;

	
	
	private int areaX; 
	private int areaY; 
	private int baseStepX;
	private int velX; 
	private int baseStepY;
	private int velY; 
	private int margin; 

	
	private int direction; 

	
	/**
	 * Scales diagonal key moves. With velX 256, 256*45>>6 = 180, about 2.8 pixels per axis instead
	 * of the 4 pixels of a single-axis move.
	 */
	private final int moveSpeed = 45;


	private final int tileWidth = 46;
	private final int tileHeight = 15;
	private final int spriteWidth = 42;
	private final int spriteHeight = 56;

	
	/**
	 * Tile scroll offset, kept in the same fixed-point form. checkInput moves it by the same
	 * amount as the frog.
	 */
	private int scrollX; 
	private int scrollY; 
	private int scrollFixedX; 
	private int scrollFixedY; 
	
	
	private final int maxRange = 3; 

	
	
	/**
	 * Number of updates since the win phase began; paintEffects uses it to stagger the birds.
	 */
	private int frames; 

	private final int[][] frameOffsets = new int[][] {{17, -10}, {25, -20}, {17, -30}, {9, -40}, {17, -50}, {25, -60}}; 

	private final int trailLength = 10; 
	private final int minOffset = -10; 
	private final int diagScale = 181; 
	private final int minMode = 1; 
	private final int maxMode = 4; 

	private final int modeCount = 5; 

	private int[] aimOffset; 
	private int[][] trail;
	
	private int state;
	
	
	
	/**
	 * These are static, so every instance shares the center last computed by updateCenter.
	 */
	public static int centerX;
	public static int centerY;
	public void setBottomHeight(int barHeight) {
		bottomHeight = barHeight;
		updateCenter();
	}
	public void updateCenter() {
		centerX = GameView.screenWidth / 2;
		// Centers vertically in the band between the 16-pixel top strip and the bottom bar. For
		// example, with screen height 208 and a bar of 0: 192/2 + 16 = 112.
		centerY = (GameView.screenHeight - bottomHeight - 16) / 2 + 16;
	}
	public int getOffset() {
		return bottomHeight;
	}


	
	public FrogScreen(int stageId, int level)
	{
		
		init(stageId, level);

	}
	/**
	 * Only stage id 2 sets anything up. Other ids leave state at 0, where update only runs the
	 * timer and paint and checkInput do nothing.
	 */
	public void init(int stageId, int level) {
		this.level = level;
		switch (stageId) {
		case 2: beginLevel(); setPhase(1); break;
		}
	}
	
	
	
	public int getLevel() {
		return level;
	}
	/**
	 * Phases 4 and 5 both freeze the timer. Phase 5 also zeroes frames so the bird sequence starts
	 * from the beginning.
	 */
	public void setPhase(int mode) {
		switch (mode) {
		case 4 : GameUtils.startRetry(); pauseTimer();   break;
		case 5 : frames = 0; pauseTimer(); GameUtils.startRound(bottomHeight, level); break;
		}
	
		state = mode;
	}

    /**
     * Bits 4 and 8 move x up and down, and bits 1 and 2 move y up and down. The combined-bit
     * tests, or the listed exact states, move both axes at the reduced diagonal rate. They must
     * come before the single-bit tests, which would otherwise match first.
     */
    public void checkInput(){
    	switch (state) {
    	case 1 :
			if ((
					((GameView.getKeyState() & 4) != 0)  && 
					((GameView.getKeyState() & 1) != 0) ) ||
					
					GameView.getKeyState() == 16384 
					
					) {
				fixedPosX += velX* moveSpeed >> 6;
				posX = fixedPosX  >> 6;
				fixedPosY += velY* moveSpeed >> 6;
				posY = fixedPosY  >> 6;
				scrollFixedX += velX* moveSpeed >> 6;
				scrollX = scrollFixedX >> 6;
				scrollFixedY += velY*  moveSpeed >> 6;
				scrollY = scrollFixedY >> 6;
				
			} else if ((
						((GameView.getKeyState() & 4) != 0)  && 
						((GameView.getKeyState() & 2) != 0) )
					|| 
					GameView.getKeyState() == -2048 
					) {
				fixedPosX += velX* moveSpeed >> 6;
				posX = fixedPosX  >> 6;
				fixedPosY -= velY* moveSpeed >> 6;
				posY = fixedPosY  >> 6;
				scrollFixedX += velX* moveSpeed >> 6;
				scrollX = scrollFixedX >> 6;
				scrollFixedY -= velY*  moveSpeed >> 6;
				scrollY = scrollFixedY >> 6;
				
			} else if ((
					((GameView.getKeyState() & 8) != 0)  && 
					((GameView.getKeyState() & 1) != 0) )
					
					||
					
					GameView.getKeyState() == -32768 
				
					){
				fixedPosX -= velX* moveSpeed >> 6;
				posX = fixedPosX  >> 6;
				fixedPosY += velY* moveSpeed >> 6;
				posY = fixedPosY  >> 6;
				scrollFixedX -= velX* moveSpeed >> 6;
				scrollX = scrollFixedX >> 6;
				scrollFixedY += velY*  moveSpeed >> 6;
				scrollY = scrollFixedY >> 6;
				
			} else if ((
						((GameView.getKeyState() & 8) != 0)  && 
						((GameView.getKeyState() & 2) != 0) ) 
						
						||
						
						GameView.getKeyState() == -256 
					
						) {
				fixedPosX -= velX* moveSpeed >> 6;
				posX = fixedPosX  >> 6;
				fixedPosY -= velY* moveSpeed >> 6;
				posY = fixedPosY  >> 6;
				scrollFixedX -= velX* moveSpeed >> 6;
				scrollX = scrollFixedX >> 6;
				scrollFixedY -= velY*  moveSpeed >> 6;
				scrollY = scrollFixedY >> 6;
				
			} else if ((GameView.getKeyState() & 4) != 0 || GameView.getKeyState() == -16384) {
				fixedPosX += velX;
				posX = fixedPosX  >> 6;
				scrollFixedX += velX;
				scrollX = scrollFixedX >> 6;
			} else if ((GameView.getKeyState() & 8) != 0 || GameView.getKeyState() == -8192) {
				fixedPosX -= velX;
				posX = fixedPosX  >> 6;
				scrollFixedX -= velX;
				scrollX = scrollFixedX >> 6;
			} else if ((GameView.getKeyState() & 1) != 0 || GameView.getKeyState() == 32768) {
				fixedPosY += velY;
				posY = fixedPosY  >> 6;
				scrollFixedY += velY;
				scrollY = scrollFixedY >> 6;
			} else if ((GameView.getKeyState() & 2) != 0 || GameView.getKeyState() == -1024) {
				fixedPosY -= velY;
				posY = fixedPosY  >> 6;
				scrollFixedY -= velY;
				scrollY = scrollFixedY >> 6;
			}
			
			
    		break;
    	default: 
    	}
    }
	
  


    public void update(){
		switch (state) {
		// start() runs every tick but takes effect only once. If the time has expired, the phase
		// switches to 4, yet the rest of this case still runs in the same tick.
		case 1 : 
			start();
			if (isExpired()) setPhase(4);
		
			applyDirection();
			applyMovement();
			checkHit();
	        
			break;
		case 4 : 
			GameUtils.addLoseProgress();
			break;
		case 5 : 
			GameUtils.addWinProgress();
			frames++;
			break;
		default: 
		}
		// Runs in every phase. In phases 4 and 5 the timer is paused, so timeLeft stays where it
		// is.
		updateTimer();
    }
	
	
	public void paint(Graphics g) {
		switch (state) {
		// Drawing order matters: the frame mask drawn after the frog hides everything outside the
		// window, and the aim arrow is drawn on top of the mask.
		case 1 : 
			paintTiles(g);
			paintFrog(g);
			paintFrame(g);
			paintAim(g);
			GameUtils.drawLeftCap(g);
			break;
		case 4 : 
			paintTiles(g);
			paintFrog(g);
			paintFrame(g);
			paintAim(g);
			GameUtils.drawRetryText(g, centerX, centerY);
			GameUtils.drawLeftCap(g);
			break;
		// The won phase draws the whole field without the mask.
		case 5 :
			paintTiles(g);
			paintEffects(g);
			paintFrog(g);
			GameUtils.drawPraiseTextAt(g, centerX, centerY);
			break;
		default: 
		}
	}

	

	private void beginLevel() {

		resetLevel();
	}

	private void resetLevel() {

		
		setBottomHeight(0);
		

		// bottomHeight was just set to 0, so the center and the frog's placement use the full
		// height below the top strip.
		applyLevelSettings();

		// 60x60 view window centered on the screen
		areaX = centerX - halfFrame - 10;
		areaY = centerY - halfFrame - 10;
		// Must come after the window is set up, because placeRandomly reads areaX.
		placeRandomly();


		fixedPosX = posX << 6;
		fixedPosY = posY << 6;
		// Sets the per-tick flee step. At level 0, range 30 gives (30<<6)/20 = 96, i.e. 1.5
		// pixels. velX becomes (80<<6)/20 = 256, i.e. 4 pixels per key tick.
		stepX = (rangeX << 6) / 20;
		stepY = (rangeY << 6) / 20;
		baseStepX = 80;
		baseStepY = 80;
		velX = (baseStepX << 6) / 20;
		velY = (baseStepY << 6) / 20;

		
		trail = new int[trailLength][2];
		for (int i=0; i<trailLength; i++){
			trail[i][0] = 0;
			trail[i][1] = 0;
		}
		
		scrollX = 0;
		scrollY = 0;
		scrollFixedX = scrollX << 6;
		scrollFixedY = scrollY << 6;
		
		// The aim offset starts at twice the screen size, far off-screen, until applyDirection
		// sets a real one.
		aimOffset = new int[2];
		aimOffset[0] = GameView.screenWidth * 2;
		aimOffset[1] = GameView.screenHeight * 2;
		
	}

	private void placeRandomly() {
		posX = GameUtils.nextRandom(GameView.screenWidth - hitWidth);
		// keep the frog out of the view window when it starts in its columns
		if ((posX + hitWidth + halfFrame >=  areaX
				&&
				posX <=  areaX + 60 + halfFrame ) ) {

			// In these columns the frog is placed either at the top strip (y = 16) or below the
			// window. The value 16 + half the play height + 30 is the window's bottom edge, and
			// halfFrame adds a 20-pixel gap below it.
			if (GameUtils.nextRandom(2) == 0)  {
				posY = 16;
			} else {
				posY = 16 + (GameView.screenHeight - 16 
						- bottomHeight) / 2 + 30 + halfFrame;
					
				
			}


		} else {
				
			posY = GameUtils.nextRandom (GameView.screenHeight - 16 
					- bottomHeight) + 16;
		}
	}

	/**
	 * Ends the round with a win as soon as the hit box is inside the window; setPhase(5) also
	 * pauses the timer.
	 */
	private void checkHit() {
		if ( GameUtils.isInside(areaX + spriteWidth*0,  areaY + 0,                   
				60, 60, 
				posX, posY, 
				hitWidth, hitHeight)) 
				{
				
					setPhase(5);
					
				}
	}


	/**
	 * The direction points from the screen center toward the frog's hit-box center at (posX+17,
	 * posY+20). deltaY is flipped so that up is positive, and values 0 to 7 run counterclockwise
	 * from the right, so 2 is up and 6 is down. If the frog sits exactly on the center, direction
	 * keeps its previous value.
	 */
	private void computeDirection() {

		int x = posX + 17;
		int y = posY + 20;
		int deltaX;
		int deltaY;
		int quadrant = 0;
		deltaX = x - centerX;
		deltaY = centerY - y;
		if (deltaX == 0 && deltaY == 0)
			;
		else if (deltaY == 0) {
			if (deltaX > 0)
				direction = 0;
			else
				direction = 4;
		} else if (deltaX == 0) {
			if (deltaY > 0)
				direction = 2;
			else
				direction = 6;
		} else {
			if (deltaX > 0) {
				if (deltaY > 0)
					quadrant = 0;
				else
					quadrant = 3;
			} else {
				if (deltaY > 0)
					quadrant = 1;
				else
					quadrant = 2;
			}

			// The slope in 1/256 units. For example, deltaX 10 and deltaY 5 give 1280/10 = 128,
			// which lies between 106 and 618 in quadrant 0, so the direction is 1. In quadrants 1
			// and 3 the slope is negative, which is why their limits are negative.
			int angle = (deltaY << 8) / deltaX;
			switch (quadrant) {
			case 0:
				if (angle <= angleLimits[0])
					direction = 0;
				else if (angle >= angleLimits[1])
					direction = 2;
				else
					direction = 1;
				break;
			case 1:
				if (angle <= angleLimits[2])
					direction = 2;
				else if (angle >= angleLimits[3])
					direction = 4;
				else
					direction = 3;
				break;
			case 2:
				if (angle <= angleLimits[4])
					direction = 4;
				else if (angle >= angleLimits[5])
					direction = 6;
				else
					direction = 5;
				break;
			case 3:
				if (angle <= angleLimits[6])
					direction = 6;
				else if (angle >= angleLimits[7])
					direction = 0;
				else
					direction = 7;
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The offset is 50 pixels along one axis for straight directions, or 35 on each axis for
	 * diagonals.
	 */
	private void applyDirection() {
		computeDirection();

		switch (direction) {
		case 0:
			aimOffset[0] = 50;
			aimOffset[1] = 0;
			break;
		case 1:
			aimOffset[0] = 35;
			aimOffset[1] = -35;
			break;
		case 2:
			aimOffset[0] = 0;
			aimOffset[1] = -50;
			break;
		case 3:
			aimOffset[0] = -35;
			aimOffset[1] = -35;
			break;
		case 4:
			aimOffset[0] = -50;
			aimOffset[1] = 0;
			break;
		case 5:
			aimOffset[0] = -35;
			aimOffset[1] = 35;
			break;
		case 6:
			aimOffset[0] = 0;
			aimOffset[1] = 50;
			break;
		case 7:
			aimOffset[0] = 35;
			aimOffset[1] = 35;
			break;
		default:
			break;
		}
	}

	/**
	 * The frog moves only while its hit box, grown by margin on every side, overlaps the window,
	 * and it moves along direction, away from the center. Diagonal moves scale each axis by
	 * 181/256: a step of 96 becomes 96*181>>8 = 67.
	 */
	private void applyMovement() {
		if (GameUtils.overlaps(areaX, areaY, 
				60, 60, 
				posX - margin, posY - margin, 
				hitWidth + (margin * 2), hitHeight + (margin * 2))) {
			switch (direction) {
			case 0:
				fixedPosX += stepX;
				break;
			case 1:
				fixedPosX += (stepX * diagScale) >> 8;
				fixedPosY -= (stepY * diagScale) >> 8;
				break;
			case 2:
				fixedPosY -= stepY;
				break;
			case 3:
				fixedPosX -= (stepX * diagScale) >> 8;
				fixedPosY -= (stepY * diagScale) >> 8;
				break;
			case 4:
				fixedPosX -= stepX;
				break;
			case 5:
				fixedPosX -= (stepX * diagScale) >> 8;
				fixedPosY += (stepY * diagScale) >> 8;
				break;
			case 6:
				fixedPosY += stepY;
				break;
			case 7:
				fixedPosX += (stepX * diagScale) >> 8;
				fixedPosY += (stepY * diagScale) >> 8;
				break;
			default:
				break;
			}
			posX = fixedPosX >> 6;
			posY = fixedPosY >> 6;
		}
	}

	

	

	private void paintTiles(Graphics g) {
		
		GameUtils.setFullClip(g);
		
	
		for (int i=0; i<=GameView.screenWidth / tileWidth+2; i++)
			for (int j=0; j<=(GameView.screenHeight - bottomHeight
					- 16) / tileHeight + 4; j++){
				// Columns start one tile to the left (i-1) and shift by the scroll remainder;
				// Java's % keeps the sign, so a negative scroll shifts them left. For example,
				// scrollX 50 gives a remainder of 4, putting the first column at -42. The two
				// extra columns and four extra rows cover this shift.
				int x = (i-1)*tileWidth +  (scrollX) % tileWidth; 
				int y =  j*tileHeight  +  (scrollY) % tileHeight;
				
			// Outside the win phase, only tiles touching the window are drawn, since paintFrame
			// masks the rest.
			if ((state == 5) || (GameUtils.overlaps(x, y, 
				tileWidth, tileHeight,  
				areaX, areaY,
				60, 60))) {
			SpriteBank.findSprites[2].draw(g, x, y);
			}
			}
	}

		
		
	

	private void paintFrog(Graphics g) {
		// The frog's animation advances only on frames where it is drawn.
		if ((state == 5) || (GameUtils.overlaps(posX, posY, spriteWidth, spriteHeight, areaX, areaY, 60, 60))) {
			
			SpriteBank.findSprites[0].draw(g, posX, posY);
			
			SpriteBank.findSprites[0].nextFrame();
			
			if (posY < 16) return;
						

		}
	}
	
	private void paintFrame(Graphics g) {
		GameUtils.setFullClip(g);
		// black out everything outside the 60x60 view window
		g.setColor(0);
		// The four rectangles surround the window and leave the top 16 pixels and the bottom bar
		// untouched. mirrorImage is then drawn at the window's top-left corner.
		g.fillRect(0, 16, GameView.screenWidth, areaY - 16);
		g.fillRect(0, areaY, areaX, 60);
		g.fillRect(areaX + 60, areaY, GameView.screenWidth - areaX - 60, 60);
		g.fillRect(0, areaY + 60, GameView.screenWidth, 
				GameView.screenHeight -  bottomHeight - areaY - 60);
		GameUtils.setFullClip(g);
		g.drawImage(SpriteBank.mirrorImage, areaX, areaY, Graphics.TOP | Graphics.LEFT);
		}
	
	private void paintEffects(Graphics g) {
		// Bird i appears once frames exceeds 3*i; for example, frames 7 shows birds 0 to 2.
		// frameOffsets places each bird relative to the frog.
		for (int i=0; i<6; i++) {
			if (frames > (3*i)) {
				SpriteBank.findBirds[i].draw(g, posX + frameOffsets[i][0], posY + frameOffsets[i][1]);
				SpriteBank.findBirds[i].nextFrame();
			}
		}
		// When the last bird reaches its final frame, all birds rewind and frames restarts, so the
		// sequence loops.
		if (SpriteBank.findBirds[5].isLastFrame()) {
			for (int i=0; i<6; i++) { 
				SpriteBank.findBirds[i].setFrame(0);
			frames = 0;
			}
			
		}
	}

	

	private void paintAim(Graphics g) {
		// The arrow is drawn only while the frog's hit box is outside the window. Sprite 5 covers
		// horizontal directions, 3 vertical and 4 diagonal, and the frame number tells apart
		// directions that share a sprite.
		if (!GameUtils.overlaps(areaX, areaY, 
				60,  60, 
				posX, posY, 
				hitWidth, hitHeight ) ) {
		switch (direction) {

		case 0:
			SpriteBank.findSprites[5].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
			break;
		case 1:
			SpriteBank.findSprites[4].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
			break;
		case 2:
			SpriteBank.findSprites[3].draw(g, centerX + aimOffset[0], centerY + aimOffset[1]);
			break;
		case 3:
			SpriteBank.findSprites[4].drawFrame(g, centerX + aimOffset[0], centerY + aimOffset[1], 1);
			break;
		case 4:
			SpriteBank.findSprites[5].drawFrame(g, centerX + aimOffset[0], centerY + aimOffset[1], 1);
			break;
		case 5:
			SpriteBank.findSprites[4].drawFrame(g, centerX + aimOffset[0], centerY + aimOffset[1], 3);
			break;
		case 6:
			SpriteBank.findSprites[3].drawFrame(g, centerX + aimOffset[0], centerY + aimOffset[1], 2);
			break;
		case 7:
			SpriteBank.findSprites[4].drawFrame(g, centerX + aimOffset[0], centerY + aimOffset[1], 2);
			break;
		default:
			break;
		}
		}
	}
	/**
	 * Mode 2 clears the shared off-screen buffer to black; other modes do nothing.
	 */
	public void drawScreen(int mode, int seed){
		switch (mode) {
		case 2:
			GameUtils.setFullClip(SpriteBank.bufferGraphics);
			SpriteBank.bufferGraphics.setColor(0);
			SpriteBank.bufferGraphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			break;
	
		default:
		
	}
		
	}
	
	private void applyLevelSettings() {

		
		
		// Higher levels widen the flee margin and the flee step. Levels outside 0 to 3 change
		// nothing here, so these fields and the timer keep their earlier values. setDuration also
		// resets the timer, so it starts on the first phase-1 update.
		switch (level) {
		case 0:
			margin = 40;
			rangeX = 30;
			rangeY = 30;

			setDuration(15);
			setOrigin(-1, -1);
			
			break;
		case 1:
			margin = 50;
			rangeX = 40;
			rangeY = 40;

			setDuration(15);
			setOrigin(-1, -1);
			
			break;
		case 2:
			margin = 60;
			rangeX = 50;
			rangeY = 50;

			setDuration(15);
			setOrigin(-1, -1);
			
			break;
		case 3:
			margin = 60;
			rangeX = 60;
			rangeY = 60;

			setDuration(15);
			setOrigin(-1, -1);
			
			break;
		
		
		}
		

	}

	
}

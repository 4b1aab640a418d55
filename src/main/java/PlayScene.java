/*
 * Runs two timed mini-game rounds on one object, chosen by the command key given to handleCommand.
 * Key 11 builds a walking round: the player roams a wrapping field, is blocked by obstacle squares
 * and picks up scattered targets. Key 9 builds a path round: a marker first traces a random bent
 * path of points, and the player must then walk over the points it revealed. checkInput sets the
 * move direction, update advances the state and paint draws; all three branch on the integer
 * phase, and setPhase runs side effects on entry. Positions move in fixed point (pixels shifted
 * left by 6), and a millisecond countdown sends each round to a fail phase when it runs out.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds the state for both modes in one instance; initPlayLevel or initChaseLevel reassigns the
 * arrays and counters, so a new round replaces the previous one's data.
 */
public class PlayScene implements GameScreen4 {

    // ===== 타이머 정보 =====
    public long remainingTime = 0;
    /**
     * Wall-clock millisecond at which the countdown began; resumeTimer pushes it later by the
     * paused span so the pause does not count as elapsed time.
     */
    public long startTime = 0;
    /**
     * Holds milliseconds once setTimeLimit runs (seconds times 1000); the value -1000, from a
     * limit of -1 seconds, means no limit and makes updateTimer leave remainingTime alone.
     */
    public long timeLimit = 10;

    public boolean timerRunning = false;
    public boolean paused = false;
    /**
     * Wall-clock time recorded when pauseTimer starts a pause, consumed by resumeTimer.
     */
    public long pausedAt = 0;

    /**
     * In the walking round setOrigin stores 0 and the pickup count, and countActive later
     * overwrites originX with how many pickups are gone, so getPosition returns collected and
     * total; the path round stores -1, -1.
     */
    public int originX = 0;
    public int originY = 0;
    /**
     * Pixels reserved at the bottom of the screen; every playfield lower bound is screenHeight
     * minus this, and setMenuHeight also recomputes the center.
     */
    public int menuHeight;

    /**
     * Static, so the center is shared by every PlayScene instance and reflects whichever instance
     * last called recalcCenter.
     */
    public static int centerX;
    public static int centerY;

    // ===== 지연 시작용 카운터 =====
    private int frameCounter = 0;
    /**
     * Number of update frames the marker keeps sliding in phase 9 before control passes to the
     * player in phase 6.
     */
    private final int frameLimit = 30;

    // ===== player 위치관련 =====
    private int playerX, playerY;
    /**
     * Fixed-point copies of playerX and playerY, scaled by 64 (shift of 6), so steps that are not
     * whole pixels still add up; code that sets playerX or playerY directly also resets the fixed
     * value to keep the two in step.
     */
    private int playerFixX, playerFixY;
    private final int playerWidth = 23;
    /**
     * Top band kept free; spawns, clamps and path limits start the playfield at this y, and
     * several places use the literal 50 for the same boundary.
     */
    private final int topMargin = 50;
    private int moveDir;
    /**
     * Direction codes shared by moveDir, path segments and waypoints; in this class dirDown always
     * decreases y and dirUp increases it.
     */
    private final int dirNone = 0, dirRight = 1, dirLeft = 2, dirDown = 3, dirUp = 4;
    
    /**
     * Each row is x, y and a kind from 0 to 2; these 16-pixel squares block the walking player in
     * checkPlayerCollisions and are painted into the background buffer by drawScreen.
     */
    private int [][] playerPositions;
    /**
     * Each row is x, y and a type 0 or 1 that picks the sprite; enemyActive[i] turns false when
     * the player touches that entry.
     */
    private int [][] enemyPositions;
    private boolean [] enemyActive;
    private int playerCount;
    private int enemyCount;
    /**
     * Percent threshold compared against randomInt(100) in spawnEnemies to choose type 1.
     */
    private int enemySpawnChance;

    // ===== 강제 이동 및 경로 관련 =====
    private int[][] pathA, pathB, pathC;
    /**
     * Per-point visibility flags parallel to pathA, pathB and pathC: a flag turns true when the
     * tracing marker passes the point and false again when the player picks it up.
     */
    private boolean[] pathAActive, pathBActive, pathCActive;

    // ===== 방향 전환 관련 =====
    private int pathType;
    /**
     * Flips on every generated point so consecutive path points zigzag 4 pixels to either side of
     * the straight line; it carries over between segments and is reset in initChaseLevel.
     */
    private boolean movingRight = false;

    // ===== Hit 검사용 보정값 =====
    private final int hitOffsetX = -10;
    private final int hitOffsetY = 0;

    // ===== 이동 방향 종료 좌표 관련 =====
    private int targetX, targetY, playerDrawX, playerDrawY;
    /**
     * Current state: 1 walking, 3 walking fail, 10 walking clear, 5 path tracing, 9 marker
     * run-out, 6 player collecting path points, 8 path fail, 11 path clear; it stays 0 until
     * handleCommand picks a mode.
     */
    private int phase = 0; 

    // ===== 이동 경로 좌표 정보 =====
    private int areaWidth;
    /**
     * areaWidth and areaHeight only feed the per-frame step: step = (area << 6) / 20, one
     * twentieth of the area in 1/64-pixel units.
     */
    private int areaHeight;
    
    // ===== 이동 관련 =====
    private int stepX;   
    private int stepY;

    // ===== 아이템 관련 =====
    private int [][]coinPositions;
    /**
     * Number of decorative items painted into the background buffer; spawnCoins derives it from
     * minCoinCount and maxCoinCount.
     */
    private int coinCount;
    private final int coinSize = 16;
    private int minCoinCount = 1;
    private int maxCoinCount = 4;

    // ===== prevent helper =====
    private final int playerFootHeight = 25;

    // ==============================
    // ===== 생성자 =================
    // ==============================
    public PlayScene(int key, int screenIndex) {
        // The mode is picked at once; a key other than 11 or 9 leaves phase 0, where update only
        // refreshes the timer and paint draws nothing.
        handleCommand(key, screenIndex);
    }


    // 타이머 관련 메소드

    public void updateTimer() {
        // A timeLimit of -1000 or less means untimed, so remainingTime keeps the -1000 that
        // setTimeLimit left there.
        if (timeLimit > -1000)//무한시간이 아니다
        {
            if (timerRunning)//타이머 동작
            {
                if (!paused)
                {
                    // Elapsed time is measured from startTime; a limit of 10000 with 3500 ms
                    // elapsed gives 6500. Negative results are clamped to 0 so isExpired sees
                    // exactly 0.
                    remainingTime = timeLimit - (System.currentTimeMillis() - startTime);
                    if (remainingTime < 0) remainingTime = 0;
                }
            }
            else
            {
                // Before the timer starts, the remaining time shows the full limit.
                remainingTime = timeLimit;//리셋
            }
        }
    }

    public void setTimeLimit(int seconds) {
        // resetTimer runs first, so a new limit starts from a stopped, unpaused timer;
        // remainingTime is 0 afterwards unless the limit is the untimed -1 seconds.
        resetTimer();
        this.timeLimit = seconds * 1000;
        if (timeLimit == -1000) remainingTime = -1000;
    }

    public void startTimer() {
        // Only the first call records startTime, so update can call startTimer every frame without
        // restarting the countdown. The immediate updateTimer fills remainingTime before isExpired
        // is checked; otherwise the 0 left by resetTimer would read as expired.
        if (!timerRunning) {
            startTime = System.currentTimeMillis();
            timerRunning = true;
            updateTimer();
        }
        if (paused) paused = false;
    }

    public void resetTimer() {
        paused = false;
        timerRunning = false;
        remainingTime = 0;
    }

    public void pauseTimer() {
        // Only the first call records pausedAt, so repeated pause calls do not move it.
        if (!paused) {
            paused = true;
            pausedAt = System.currentTimeMillis();
        }
    }

    public void resumeTimer() {
        if (paused) {
            paused = false;
            // Paused for 2000 ms moves startTime 2000 later, so the countdown resumes from the
            // value it had when paused.
            startTime += System.currentTimeMillis() - pausedAt;
        }
    }

    public long getTimeLeft() {
        return remainingTime;
    }

    public boolean isExpired() {
        // True only for values in (-1000, 0]; positive time and the untimed marker -1000 are not
        // expired. Because updateTimer clamps at 0, exactly 0 is the case reached.
        if (remainingTime <= 0 && remainingTime > -1000)
            return true;
        return false;
    }

    public int[] getPosition() {
        // Returns a new array each call, so callers cannot change the stored origin through it.
        return new int[]{originX, originY};
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    // ==============================
    // ===== 상태 ====================
    // ==============================

    
    private int phaseIndex = 0;
    /**
     * Direction of the segment being traced, set by advancePath and read by drawArrows to choose
     * the marker sprite.
     */
    private int currentDir;
    private final int dirOffset = -2;
    private final int sideCount =3;
    /**
     * Number of direction codes used in random direction picks (randomInt(zoneCount) + 1).
     */
    private final int zoneCount =4;
    

    /**
     * Direction of the final segment, stored when tracing ends so advanceSpeed keeps the marker
     * moving that way in phase 9.
     */
    private int subState;

    /**
     * Set when the player picks up a path point; drawStaticSprites shows a label while it is true,
     * and updateLabel clears it when that label's animation reaches its last frame.
     */
    private boolean collected = false;
    /**
     * Tells whether the marker at (x, y) has passed point (px, py) along dir: right needs x at or
     * beyond px, left compares x shifted by hitOffsetX (-10), up needs y at or beyond py, and down
     * compares y minus 8. Moving right, a marker at x 120 has reached a point at 117 but not one
     * at 126.
     */
    private boolean isPathReached(int x, int y, int px, int py, int dir) 
    {
    	switch(dir)
    	{
    	case dirRight:
    		if (x >= px) return true; 
    		break;
    	case dirLeft:
    		if (x + hitOffsetX <= px) return true; 
    		break;
    	case dirUp:
    		if (y >= py) return true; 
    		break;
    	case dirDown:
    		if (y - 8 <= py) return true;  
    		break;
    	}
		// dirNone and any other code count as not reached.
		return false;
        
    }
    /**
     * Checks the flags of every segment that exists for this pathType (C only when 2, B when 1 or
     * more, A always) and returns true once no point is still visible. A point never traced stays
     * false and so counts as collected.
     */
    private boolean allCollected()
    {
    	if(pathType >= 2)
    	{
	    	for(int i = 0; i < pathC.length; i++)
	    	{
	    		if (pathCActive[i]) return false;
	    	}
    	}
    	if(pathType >= 1)
    	{
    		for(int i = 0; i < pathB.length; i++)
	    	{
	    		if (pathBActive[i]) return false;
	    	}
    	}
    	if(pathType >= 0)
    	{
    		for(int i = 0; i < pathA.length; i++)
    		{
    			if (pathAActive[i]) return false;
    		}
    	}
    	return true; 
    }

    // ==============================
    // ===== 스테이지 관련 ============
    // ==============================
    private int stage = 0;

    public void setMenuHeight(int height) {
        this.menuHeight = height;
        // The center depends on menuHeight, so it is recomputed on every change.
        recalcCenter();
    }

    public void recalcCenter() {
        centerX = GameCanvas.screenWidth / 2;
        // Midpoint of the band between y = 50 and the menu; a 320-pixel-high screen with a
        // 70-pixel menu gives (320 - 70 - 50) / 2 + 50 = 150.
        centerY = (GameCanvas.screenHeight - menuHeight - 50) / 2 + 50;
    }

    public int getScrollOffset() {
        return menuHeight;
    }

    // ==============================
    // ===== 명령 처리 ================
    // ==============================
    public void handleCommand(int key, int screenIndex) {
        // The stage is stored before initializing because configureLevel and configureArena read
        // it to choose sizes and counts.
        stage = screenIndex;

        switch (key) {
            // Key 11 starts the walking round in phase 1 and key 9 the path round in phase 5;
            // drawScreen uses the same two keys to paint the matching background.
            case 11: startPlayPhase(); setPhase(1); break;
            case 9: startChasePhase(); setPhase(5); break;
        }
    }
    
    public int getStage()
    {
    	return stage;
    }
    
    

    // ==============================
    // ===== 페이즈 시작 ==============
    // ==============================
    private void startPlayPhase() {
        initPlayLevel();
    }

    private void startChasePhase() {
        initChaseLevel();
    }
    
    //==============================================================
    //==============플레이 페이즈 초기화 및 안전 랜덤 스폰==============
    private void initPlayLevel() {
    	// menuHeight must be set first: centerY, the spawn ranges and the player start all
    	// subtract it.
    	setMenuHeight(70);
    	configureLevel();
        // Step per frame in 1/64 pixels: area 80 gives (80 * 64) / 20 = 256, exactly 4 pixels; 120
        // gives 6, 160 gives 8 and 180 gives 9.
        stepX = (areaWidth << 6) / 20;  
        stepY = (areaHeight << 6) / 20;
       
        playerX = (GameCanvas.screenWidth - playerWidth) / 2;
        // Centers the 23x50 player sprite in the band between topMargin and the menu.
        playerY = topMargin + (GameCanvas.screenHeight - topMargin - menuHeight - playerSpriteHeight) / 2;
        playerFixX = playerX << 6;
        playerFixY = playerY << 6;
        moveDir = dirNone;
        frameCounter = 0;
        // Pickups are placed before the obstacle squares because spawnPlayers tests against
        // enemyPositions, and both avoid the player start computed above.
        spawnEnemies();
        spawnPlayers();
        spawnCoins();
    }
    
    /**
     * Per-stage area size (which sets speed) and counts: stage 1 gives 120 / 24 = 5 pickups and
     * stage 3 gives 180 / 18 = 10. The obstacle count always equals the pickup count, and a stage
     * outside 0 to 3 leaves the fields as they were.
     */
    private void configureLevel() {
        switch (stage) {
            case 0:
                areaWidth = 80;
                areaHeight = 80;
                enemyCount = 3;
                playerCount = enemyCount;
                enemySpawnChance = 50;
                setTimeLimit(10);
                // Records 0 picked up out of enemyCount for getPosition.
                setOrigin(0, enemyCount);
                break;
            case 1:
                areaWidth = 120;
                areaHeight = 120;
                enemyCount = areaWidth / 24;
                playerCount = enemyCount;
                enemySpawnChance = 50;
                setTimeLimit(10);
                setOrigin(0, enemyCount);
                break;
            case 2:
                areaWidth = 160;
                areaHeight = 160;
                enemyCount = 7;
                playerCount = enemyCount;
                enemySpawnChance = 50;
                setTimeLimit(10);
                setOrigin(0, enemyCount);
                break;
            case 3:
                areaWidth = 180;
                areaHeight = 180;
                enemyCount = areaWidth / 18;
                playerCount = enemyCount;
                enemySpawnChance = 50;
                setTimeLimit(10);
                setOrigin(0, enemyCount);
                break;
        }
    }
    
    /**
     * Bound passed to randomInt when choosing an obstacle kind.
     */
    private int kindCount = 3;
    private final int itemSize = 16;
    private final int playerSpriteWidth = 23;
    private final int playerSpriteHeight = 50;
    private final int enemySpriteWidth = 19;
    private final int enemySpriteHeight = 16;
    // ==============================
    // ===== 스폰 ======================
    // ==============================
    
    private void spawnPlayers() 
    {
    	// Rejection sampling: a candidate position is redrawn until it clears the player start,
    	// keeps a 16-pixel gap (a 48x48 box around it) from every pickup, and keeps the same gap
    	// from earlier squares. A continue inside a do-while jumps to the while test, which
    	// repeats while overlapping is true.
    	playerPositions = new int[playerCount][3];
    	for(int i = 0; i < playerCount; i++)
    	{
    		boolean overlapping;
    		do {
    			overlapping = false;
    			// x stays within the screen minus one item width; y stays between topMargin and
    			// the menu minus one item height.
    			playerPositions[i][0] = Game.randomInt(GameCanvas.screenWidth - itemSize);
    	        playerPositions[i][1] = topMargin + Game.randomInt(GameCanvas.screenHeight - topMargin - menuHeight - itemSize);
    	        
    	        if(Game.rectsOverlap(playerX, playerY, playerSpriteWidth, playerSpriteHeight, playerPositions[i][0],
                        playerPositions[i][1], itemSize, itemSize)) 
    	        {
    	            overlapping = true;
    	            continue;
    	        }
    	        
    	        for(int j = 0; j < enemyCount; j++)
    	        {
    	        	 if(Game.rectsOverlap(enemyPositions[j][0], enemyPositions[j][1],
	    	                   enemySpriteWidth, enemySpriteHeight, playerPositions[i][0] - itemSize,
	    	                   playerPositions[i][1] - itemSize, itemSize * 3, itemSize * 3)) {
    	        		 overlapping = true;
    	                 break;
    	        	 }
    	        }
    	        if(overlapping) continue;
    	        
    	        
    	     // 추가 타겟 간 충돌 방지
    	        if (playerCount > 1) {
    	            for (int j = i - 1; j >= 0; j--) 
    	            {
    	                if (Game.rectsOverlap(
    	                	    playerPositions[j][0], playerPositions[j][1],
	  	                        itemSize, itemSize,
	  	                        playerPositions[i][0]  - itemSize, playerPositions[i][1]  - itemSize,
	  	                      itemSize * 3, itemSize * 3)) 
    	                {
    	                    overlapping = true;
    	                    break;
    	                }
    	            }
    	            if (overlapping) continue;
    	        }
    	        
    		}while(overlapping);
    		
            // The kind may be drawn from randomInt(kindCount) up to three times; an entry that
            // matches none of the tests keeps the array default 0.
            if (Game.randomInt(kindCount) == 0) playerPositions[i][2] = 0;
    		else if (Game.randomInt(kindCount) == 1) playerPositions[i][2] = 1;
    		else if (Game.randomInt(kindCount) == 2) playerPositions[i][2] = 2;
    	}
    }
    
    private void spawnEnemies() {
    	// All three arrays are sized to enemyCount here, the bound that checkPlayerCollisions,
    	// checkAllCollected and drawEnemies loop to.
    	enemyPositions = new int[enemyCount][3];
    	enemyActive = new boolean[enemyCount];
    	enemySprites = new SpriteAnimation[enemyCount];
    	for (int i = 0; i < enemyCount; i++) { 
        	
            enemyActive[i] = true;
            // Redraws the position until isEnemyBlocked finds no overlap with the player start or
            // an earlier pickup.
            do {
                enemyPositions[i][0] = Game.randomInt(GameCanvas.screenWidth - enemySpriteWidth);
                enemyPositions[i][1] = topMargin + Game.randomInt(GameCanvas.screenHeight - topMargin - menuHeight - itemSize);
            } while (isEnemyBlocked(i));
            
            // With enemySpawnChance 50, draws at or below 50 give type 1, which drawEnemies shows
            // with a different sprite.
            if (Game.randomInt(100) <= enemySpawnChance) 
            {
            	enemyPositions[i][2]= 1;
            	// Each entry gets its own animation object, played by drawEnemies after the pickup
            	// is taken.
            	enemySprites[i]  = new SpriteAnimation(SceneAssets.collectStrawberryAni, 9);
            } 
            else 
            {
          		enemyPositions[i][2]= 0;
          		enemySprites[i]  = new SpriteAnimation(SceneAssets.collectStrawberryAni, 9);
            }
              
            enemyActive[i] = true;
        }
    }
    
    private void spawnCoins() 
    {
    	// With min 1 and max 4 this is randomInt(3) + 1.
    	coinCount = Game.randomInt(maxCoinCount - minCoinCount) + minCoinCount;
    	coinPositions = new int[coinCount][3];
        for (int i = 0; i < coinCount; i++) 
        {
            // Margins of 25 and 22 keep the drawn item inside the field.
            coinPositions[i][0] = Game.randomInt(GameCanvas.screenWidth - 25);
            coinPositions[i][1] = topMargin + Game.randomInt(GameCanvas.screenHeight - topMargin - menuHeight - 22);
            // Chooses which of two sprites drawScreen uses for this item.
            coinPositions[i][2] = Game.randomInt(2);
        }
    }
    
    /**
     * Tests entry index against the player start rectangle and every lower-indexed entry at plain
     * sprite size, with no extra gap, unlike spawnPlayers.
     */
    private boolean isEnemyBlocked(int index) 
    {
    	 if(Game.rectsOverlap(playerX, playerY,
                         playerSpriteWidth, playerSpriteHeight, enemyPositions[index][0],
                         enemyPositions[index][1], enemySpriteWidth, enemySpriteHeight)) 
    	 {
             return true;
         }
    	 
    	// 추가 타겟과 타겟 간 충돌 방지
         if(enemyCount > 1) 
         {
             if (index > 0) 
             { 
                 for (int j = index - 1; j >= 0; j--) 
                 {
                     if (Game.rectsOverlap(enemyPositions[j][0], enemyPositions[j][1],
                    		   enemySpriteWidth, enemySpriteHeight, enemyPositions[index][0],
                     		   enemyPositions[index][1], enemySpriteWidth, enemySpriteHeight)) 
                     {
                         return true;
                     }
                 }
             }
         }
         return false;
    }
    
    private int arenaWidth;
    private int arenaHeight;
    /**
     * Spacing in pixels between generated path points, and the size of each point's pickup box.
     */
    private final int cellSize = 9;
    private final int gridStep = cellSize;

    /**
     * Per-segment end coordinate that advancePath compares against to switch segments; pathDirs
     * holds each segment's direction.
     */
    private int[][] pathWaypoints;
    private int[] pathDirs;
    
    /**
     * pathType sets how many turns the path takes: 0 gives one segment, 1 two, and 2 (stages 2 and
     * 3) three. A size of 160 gives a marker speed of 160 / 20 = 8 pixels and a player step of 8
     * pixels per frame; the limit is 5 seconds.
     */
    private void configureArena() 
    {
    	switch (stage) 
    	{
        case 0:
        	pathType = 0;
        	arenaWidth = 160;
            arenaHeight = 160;
            areaWidth = 160;
            areaHeight = 160;
            setTimeLimit(5);
            setOrigin(-1, -1);
            break;

        case 1:
        	pathType = 1;
        	arenaWidth = 160;
            arenaHeight = 160;
            areaWidth = 160;
            areaHeight = 160;
            setTimeLimit(5);
            setOrigin(-1, -1);
            break;

        case 2:
        	pathType = 2;
        	arenaWidth = 160;
            arenaHeight = 160;
            areaWidth = 160;
            areaHeight = 160;
            setTimeLimit(5);
            setOrigin(-1, -1);
            break;

        case 3:
        	pathType = 2;
        	arenaWidth = 160;
            arenaHeight = 160;
            areaWidth = 160;
            areaHeight = 160;
            setTimeLimit(5);
            setOrigin(-1, -1);
            break;
    	}
    }
    
    /**
     * The shared current array starts at the player spot, and buildPathSegments advances it point
     * by point, so each segment begins where the previous one ended. Each later direction comes
     * from randomTurn and is perpendicular to the one before.
     */
    private void buildPaths() {
    	int [][] pathPoints = new int[3][2];
    	int [] pathInts = new int[3];
    	

        // 시작 지점
        int[] current = { targetX, targetY };
       
        int rightPath = 0;
        int leftPath = 0;
        int downPath = 0;
        int rightPathPoints = 0;
        int leftPathPoints = 0;
        int downPathPoints = 0;
        // Upper bound for a random segment length in points; a 320-pixel screen with a 70-pixel
        // menu gives (320 - 70 - 50 - 9) / 2 / 9 - 3 = 7.
        int maxRandomInt = (GameCanvas.screenHeight - menuHeight - topMargin - cellSize) / 2 / cellSize - 3;

        switch (pathType) {
            case 0: 
            	// The single segment runs from the start to the screen edge in a random direction;
            	// the +1 moves the pick past dirNone (0).
            	rightPath = Game.randomInt(zoneCount) + 1;
        		pathA = buildPathSegments(current, computeAxisCount(current, rightPath), rightPath);
        		// Stores current itself, which after buildPathSegments holds the point one
        		// cellSize past the last generated point.
        		pathPoints[0] = current;
        		pathInts[0] = rightPath;
        		break;
    	    case 1: 
    	    	// Length in points of the first segment: randomInt(maxRandomInt) plus 2.
    	    	rightPath = Game.randomInt(maxRandomInt) + 1;
    	        rightPath = rightPath + 1;
    	        
    	        rightPathPoints = Game.randomInt(zoneCount) + 1;
    	        
    	    	pathA = buildPathSegments(current, rightPath, rightPathPoints);
    	    	pathPoints[0] = current;
    	    	pathInts[0] = rightPathPoints;
    	    	
    	    	leftPathPoints = randomTurn(rightPathPoints);
    	    	// The last segment runs to the screen edge via computeAxisCount, while the earlier
    	    	// ones get random lengths.
    	    	leftPath = computeAxisCount(current, leftPathPoints);
    	    	
    	    	pathB = buildPathSegments(current, leftPath,leftPathPoints);
    	    	pathPoints[1] = current;
    	    	pathInts[1] = leftPathPoints;
    	    	break;
    	        
    	    case 2: 
    	    	rightPath = Game.randomInt(maxRandomInt)+ 1;
    	        rightPath = rightPath + 1;
    	        
    	        rightPathPoints = Game.randomInt(zoneCount) + 1;
    	        
    	    	pathA = buildPathSegments(current, rightPath, rightPathPoints);
    	    	// copyPoint takes a snapshot, so the later segments, which keep advancing current,
    	    	// leave this waypoint at the first segment's end.
    	    	pathPoints[0] = copyPoint(current,rightPath,rightPathPoints);
    	    	pathInts[0] = rightPathPoints;
    	    	
    	    	leftPath = Game.randomInt(maxRandomInt)+ 1;
    	        leftPath = leftPath + 1;
    	        
    	        leftPathPoints = randomTurn(rightPathPoints);    	
    	        
    	        pathB = buildPathSegments(current, leftPath,leftPathPoints);
    	        pathPoints[1] = copyPoint(current,leftPath,leftPathPoints);
    	        pathInts[1] = leftPathPoints;
    	        
    	    	// The third turn is perpendicular to the second, so it runs parallel to the first
    	    	// segment.
    	    	downPathPoints = randomTurn(leftPathPoints);    	
    	    	downPath = computeAxisCount(current, downPathPoints);
    	    	
    	        pathC = buildPathSegments(current, downPath,downPathPoints);
    	        pathPoints[2] = copyPoint(current,downPath,downPathPoints);
    	        pathInts[2] = downPathPoints;
    	        break;
    	}
    	pathWaypoints = pathPoints;
    	pathDirs = pathInts;
    }
    
    /**
     * Creates flags sized to each built segment, all false, so nothing is drawn until the marker
     * passes it; this must run after buildPaths because it reads the segment lengths.
     */
    private void resetPathFlags() 
    {
    	if(pathType == 2) {
    		pathCActive = new boolean[pathC.length];
    		for (int k = 0; k < pathCActive.length; k++) pathCActive[k] = false;
    	}
    	if(pathType >= 1) {
    		pathBActive = new boolean[pathB.length];
    		for (int k = 0; k < pathBActive.length; k++) pathBActive[k] = false;
    	}
    	pathAActive = new boolean[pathA.length];
    	for (int k = 0; k < pathAActive.length; k++) pathAActive[k] = false;
    }
    
    /**
     * Counts how many points spaced cellSize apart fit from current to the edge in direction axis.
     * Moving right on a 240-wide screen from x 116 gives (240 - 116) / 9 + 1 = 14. Down counts
     * toward y = 50 and up toward the menu line.
     */
    private int computeAxisCount(int[] current, int axis) 
    {	
    	 int count = 0 ;
    	 switch (axis) 
         {
         case dirRight: 
        	 count = ((GameCanvas.screenWidth - current[0])/ cellSize) + 1;
    		break; 			
         case dirLeft: 
        	 count = (current[0] + cellSize) / cellSize+ 1; 
    		break;
         case dirDown: 
        	 count = (current[1] - 50) / cellSize + 1; 
    		break;
         case dirUp: 
        	 count = (GameCanvas.screenHeight - menuHeight  - current[1])/ cellSize + 0; 
    		break;
         } 
    	 return count;
    }
    
    /**
     * Returns a direction perpendicular to dir, choosing one of the two with randomInt(2); dirNone
     * gives 0.
     */
    private int randomTurn(int dir) 
    {
    	int randomDir = 0;
    	switch (dir) 
        {
        case dirRight: 
        case dirLeft: 
       	 	randomDir = Game.randomInt(2) == 0 ? dirDown : dirUp; 
   		break;
        case dirDown: 
        case dirUp: 
      	     randomDir = Game.randomInt(2) == 0 ? dirLeft : dirRight; 
    	break;
        } 
    	return randomDir;
    }
    
    /**
     * Returns a new two-element copy of start's x and y; axis and dir are not read.
     */
    private int[] copyPoint(int[] start, int axis, int dir)
    {
    	int [] current = new int[2];//pathPoints에 대입하기 위해
     	
    	current[0] = start[0]; 
    	current[1] = start[1]; 
    	return current;
    }
    //경로, 포지션에 따라 랜덤하게 사용
    private int[][] buildPathSegments(int[] start,int axis ,int dir) 
    {
    	// Creates axis entries of x, y and direction. Each pass records the current point, shifts
    	// it 4 pixels sideways (alternating via movingRight), then advances start by cellSize, so
    	// the caller's array ends one step past the last point. Right from (116, 150) with
    	// movingRight false gives (116, 146), (125, 154), (134, 146) and so on.
    	int [][] current = new int[axis][3];
    	
        switch (dir) 
        {
            case dirRight: 
            	for (int q = 0; q < axis; q++) 
		       	{ 
		   			current[q] = makePoint(start, dirRight);
		   			
		   			if(movingRight) current[q][1] += 4; 
		            else current[q][1] -= 4;  
		            start[0] += cellSize; 
		   			movingRight = !movingRight; 
		   		} 
            	break;                 
            case dirLeft: 
            	for (int m = 0; m < axis; m++) 
		       	{ 
		       		current[m] = makePoint(start, dirLeft); 
		       		
		       		if(movingRight) current[m][1] += 4; 
		            else current[m][1] -= 4; 
		       		start[0] -= cellSize; 
		       		movingRight = !movingRight; 
		   		} 
            	break; 
            case dirDown: 
            	for (int i = 0; i < axis; i++) 
		       	{ 
		       		current[i] = makePoint(start, dirDown); 
		       		if(movingRight) current[i][0] += 4; 
		            else current[i][0] -= 4; 
		       		// Down lowers y, matching advancePath and movePlayer.
		       		start[1] -= cellSize; 
		       		movingRight = !movingRight; 
		   		} 
            	break; 	  
            case dirUp: 
            	for (int j = 0; j < axis; j++) 
		       	{ 
		       		current[j] = makePoint(start, dirUp); 
		       		if(movingRight) current[j][0] += 4; 
		            else current[j][0] -= 4; 
		       		start[1] += cellSize; 
		       		movingRight = !movingRight; 
		   		} 
            	break;
        }
        return current;
    }
    
  //배열에 쉽게 대입하기 위함. 
    private int[] makePoint(int[] start, int dir)
    {
    	// Copies start's coordinates into a new array so later advances of start do not alter the
    	// recorded points.
    	int [] current = new int[3];//pathPoints에 대입하기 위해
     	
    	current[0] = start[0]; 
    	current[1] = start[1]; 
    	current[2] = dir;
    	
    	return current;
    }
    
    
    /**
     * Refreshes the picked-up count first, then moves to phase 10 only when every enemyActive flag
     * is false.
     */
    private void checkAllCollected() {
        countActive();
        for (int i = 0; i < enemyCount; i++) {
            if (enemyActive[i]) return; // 아직 남아있다
        }
        setPhase(10); // 스테이지 클리어
    }
    
    private void countActive() 
    {
    	// Counts inactive entries, that is pickups already taken, and stores the count in originX;
    	// three pickups with one taken gives 1.
    	int score = 0;
    	for(int i = 0; i < enemyCount; i++)
    	{
    		if(!enemyActive[i]) score++;
    	}
    	setOriginX(score);
    }

    public void setOriginX(int x){this.originX = x;}
    
 // ==============================
 // ===== 업데이트 ==========
 // ==============================
    private int speedPosX;        // 오른쪽 이동용 +값
    private int speedNegX;        // 왼쪽 이동용 -값
    private int speedNegY;        // 위쪽 이동용 -값
    private int speedPosY;        // 아래쪽 이동용 +값

    private void initChaseLevel() {
    	setMenuHeight(70);
    	configureArena();
        // Speeds are one twentieth of the arena per frame: 160 / 20 = 8 pixels.
        speedNegX = -(arenaWidth / 20);
        speedPosX =  (arenaWidth / 20);
        speedNegY = -(arenaHeight / 20);
        speedPosY =  (arenaHeight / 20);
        
        // Player and marker both start 4 pixels up and left of the center.
        playerX = centerX - 4;
        playerY = centerY - 4;
        playerFixX = playerX << 6;
        playerFixY = playerY << 6;
        
        stepX = (areaWidth << 6) / 20;  
        stepY = (areaHeight << 6) / 20;
        
        moveDir = dirNone;
        frameCounter = 0;
        // targetX and targetY seed the path start in buildPaths; playerDrawX and playerDrawY are
        // the marker that traces the path in phases 5 and 9.
        targetX = playerX;
        targetY = playerY;
        playerDrawX = playerX;
        playerDrawY = playerY;
        // Resetting phaseIndex, movingRight and collected keeps the new path independent of any
        // previous round.
        phaseIndex = 0;
        movingRight = false;
        collected = false;
        // buildPaths must come before resetPathFlags, which sizes the flags from the segments.
        buildPaths();
        resetPathFlags();
    }

    /**
     * Keeps the marker moving in the final direction during phase 9; down uses the negative y
     * speed, as elsewhere.
     */
    private void advanceSpeed() 
    {
       
        switch(subState) 
        {
            case dirRight: playerDrawX += speedPosX; break;
            case dirLeft:  playerDrawX += speedNegX; break;
            case dirDown: playerDrawY += speedNegY; break;
            case dirUp: playerDrawY += speedPosY; break;
        }
    }
    
    private void advancePath() {
    	 // Moves the marker 8 pixels per frame along the current segment until it reaches that
    	 // segment's waypoint on the moving axis; then it steps to the next segment or, when
    	 // phaseIndex equals pathType (the last segment), records the direction and enters phase
    	 // 9. Right from x 116 to a waypoint at 242 takes 16 frames, ending at 244.
    	 currentDir = pathDirs[phaseIndex];
    	 
         switch(currentDir) 
         {
             case dirRight: 
            	 playerDrawX += speedPosX;
                 if(playerDrawX >= pathWaypoints[phaseIndex][0]) 
                 {
                     if(phaseIndex == pathType) 
                     {
                    	subState = dirRight;
                        setPhase(9);
                     } 
                     else
                     {
                    	phaseIndex++; 
                     }
                 }
                 break;
             case dirLeft:  
            	 playerDrawX += speedNegX; 
            	 if(playerDrawX <= pathWaypoints[phaseIndex][0]) 
                 {
                    if(phaseIndex == pathType) 
                     {
                   	subState = dirLeft;
                       setPhase(9);
                     } 
                     else{ 
                   	phaseIndex++; 
                    }
                 }
            	 break;
             case dirDown: 
            	 playerDrawY += speedNegY;
            	 if(playerDrawY <= pathWaypoints[phaseIndex][1]) 
                 {
            		   if(phaseIndex == pathType) 
                       {
                    	subState = dirDown;
                        setPhase(9);
                       }
            		 else 
            		 { 
                		 phaseIndex++;
            	 	 }
                 }
            	 break;
             case dirUp: 
            	 playerDrawY += speedPosY;
            	 if(playerDrawY >= pathWaypoints[phaseIndex][1]) 
                 {
                     if(phaseIndex == pathType) 
                     {
                    	subState = dirUp;
                        setPhase(9);
                     }
                     else
                     { 
                    	 phaseIndex++;
                     }
                 }
            	 break;
         }
     }
    
    /**
     * Only the segment at phaseIndex is tested, so its points turn visible one by one as the
     * marker passes them; segments already finished are no longer updated.
     */
    private void updatePathVisibility()
    {
    	switch(phaseIndex)
    	{
    		case 0: 
				for(int i = 0; i < pathA.length; i++) 
				{
					pathAActive[i] = isPathReached(playerDrawX, playerDrawY, pathA[i][0], pathA[i][1], pathA[i][2]);
				}
				break;
			case 1: 
				for(int i = 0; i < pathB.length; i++) 
				{
					pathBActive[i] = isPathReached(playerDrawX, playerDrawY, pathB[i][0], pathB[i][1], pathB[i][2]);
				}
				break;
			case 2: 
				for(int i = 0; i < pathC.length; i++) 
				{
					pathCActive[i] = isPathReached(playerDrawX, playerDrawY, pathC[i][0], pathC[i][1], pathC[i][2]);
				}
				break;
    	}
    }
    
    private void movePlayer() {
    	// Adds or subtracts the fixed-point step and takes the pixel part with >> 6; a step of 256
    	// moves exactly 4 pixels and 384 moves 6.
    	switch(moveDir)
    	{
    	case dirRight: 
    		playerFixX += stepX;
        	playerX = playerFixX >> 6;
    		break;
    	case dirLeft: 
    		playerFixX -= stepX;
    		playerX = playerFixX >> 6;
    		break;
    	case dirDown: 
    		playerFixY -= stepY;
        	playerY = playerFixY >> 6;
    		break;
    	case dirUp: 
    		playerFixY += stepY;
    		playerY = playerFixY >> 6;
    		break;
    	}
    }
    
    /**
     * Wraps the player to the opposite edge: past the right edge it re-enters at -spriteWidth,
     * past the left at screenWidth, and vertically it wraps between 50 - spriteHeight and the menu
     * line. Only the current direction is checked, and the fixed value is reset along with the
     * pixel one.
     */
    private void clampPlayer(int spriteWidth, int spriteHeight) {
    	switch(moveDir)
    	{
    	case dirRight:
    		if (playerX >= GameCanvas.screenWidth) 
    		{
    			playerX = -spriteWidth;
        		playerFixX = playerX << 6;
    		}
    		break;
    	case dirLeft: 
    		if (playerX <= -spriteWidth) 
    		{
   				playerX = GameCanvas.screenWidth;
   				playerFixX = playerX << 6;
	        }
    		break;
    	case dirDown:
    		if (playerY <= 50 - spriteHeight) 
    		{ 
    			playerY = GameCanvas.screenHeight - menuHeight ;
    			playerFixY = playerY << 6; 
    		} 
    		break;
    	case dirUp: 
    		if (playerY >= GameCanvas.screenHeight - menuHeight) 
    		{ 
    			playerY = 50 - spriteHeight;
    			playerFixY = playerY << 6; 
     		} 
    		break;
    	}
        
    }

    
    /**
     * Runs one frame of the current phase, then refreshes the timer. In phase 1 the order matters:
     * wrapping uses last frame's position, then the move, then obstacle blocking undoes any
     * overlap before pickups are counted.
     */
    public void update() {
        switch(phase) {
            case 1: 
            	// Starts the countdown on the first frame of the phase; later frames leave it
            	// running.
            	startTimer();
            	
            	if(isExpired())
            	{
            		setPhase(3);
            	}
            	// topMargin is passed as the sprite height, so vertical wrapping happens at y = 0
            	// and at the menu line.
            	clampPlayer(playerWidth, topMargin);
            	movePlayer();
            	checkPlayerCollisions();
            	checkAllCollected();
            	break;
            case 3: 
            	// Called on every frame for as long as phase 3 lasts.
            	Game.addTimerBonus();	
            	break;
            case 5: 
            	// Tracing: the marker moves first, then the points it has just passed become
            	// visible.
            	advancePath(); 
            	updatePathVisibility();
            	break;
            case 6: 
            	startTimer();
            	
            	if(isExpired())
            	{
            		setPhase(8);
            	}
            	// clampToField stops the player at the field edges instead of wrapping, unlike
            	// phase 1.
            	applyMove();
            	clampToField();
            	checkItemPickup();
            	updateLabel();
            	// Checked after pickup, so collecting the last point ends the round in the same
            	// frame.
            	if(allCollected())
            	{	
            		setPhase(11);
            	}
           
            	break;
            case 8: 
            	Game.addTimerBonus();	
            	break;
            case 9: 
            	// The marker keeps sliding for frameLimit (30) frames; setPhase(9) already zeroed
            	// frameCounter.
            	advanceSpeed();
                frameCounter++;

                if(frameCounter >= frameLimit) 
                {
                    frameCounter = 0;
                    setPhase(6);
                }
                break;
            case 10:
            	Game.addScore();	
            	break;
            case 11: 
            	Game.addScore();	
            	break;
        }
        // Runs after the phase logic in every phase, including those that set no limit.
        updateTimer();
    }
    
 // ==============================
 // ===== 렌더링 ==========
 // ==============================
    public void paint(Graphics g) {
        // Phases 1, 3 and 10 draw the walking round, with fail or result text for 3 and 10; 5 and
        // 9 draw visible path points with the marker; 6 and 8 draw path points with the player,
        // and 11 draws the player with the result.
        switch(phase) {
            case 1: 
            	drawBackgroundA(g); 
            	drawEmptyLayer(g); 
            	drawEnemies(g); 
            	drawPlayer(g); 
            	break;
            case 3: 
            	drawBackgroundA(g);
                drawEmptyLayer(g);
                drawEnemies(g);
                drawPlayer(g);
            	Game.drawFailText(g, centerX, centerY); 
            	break;
            case 5: drawBackgroundB(g); drawPathPoints(g); drawArrows(g); break;
            case 6: drawBackgroundB(g); drawPathPoints(g); drawStaticSprites(g); break;
            case 8: 
            	drawBackgroundB(g);
            	drawPathPoints(g);
            	drawStaticSprites(g); 
            	Game.drawFailText(g, centerX, centerY); 
            	break;
            case 9: drawBackgroundB(g); drawPathPoints(g); drawArrows(g); break;
            case 10: 
            	drawBackgroundA(g); 
            	drawEmptyLayer(g); 
            	drawEnemies(g); 
            	drawPlayer(g); 
            	Game.drawStageResult(g, centerX, centerY);
            	break;
            case 11: 
            	drawBackgroundB(g); 
            	drawStaticSprites(g); 
            	Game.drawStageResult(g, centerX, centerY);
            	break;
        }
    }
    
    private void drawPlayer(Graphics g) {
    	// Picks a sprite by moveDir; dirNone shows frame 0 of the first sprite. Frames advance on
    	// every paint except in phase 10, so the player stops animating on the clear screen. Left
    	// uses drawFrame at an x shifted by the sprite width.
    	Game.resetClip(g);
    	switch(moveDir)
    	{
	    	case dirNone: 
				SceneAssets.sceneSprites[0].setFrame(0);
				SceneAssets.sceneSprites[0].drawAt(g, playerX, playerY);
				break;
			case dirRight: 
				SceneAssets.sceneSprites[1].drawAt(g, playerX, playerY);
				if(phase != 10) SceneAssets.sceneSprites[1].nextFrame();
				break;
			case dirLeft: 
				SceneAssets.sceneSprites[1].drawFrame(g, playerX + playerWidth, playerY, 1);
				if(phase != 10) SceneAssets.sceneSprites[1].nextFrame();
				break;
			case dirDown: 
				SceneAssets.sceneSprites[2].drawAt(g, playerX, playerY);
				if(phase != 10) SceneAssets.sceneSprites[2].nextFrame();
				break;
			case dirUp: 
				SceneAssets.sceneSprites[0].drawAt(g, playerX, playerY);
				if(phase != 10) SceneAssets.sceneSprites[0].nextFrame();
				break;
	    }
    }     

    private void drawBackgroundA(Graphics g) {
      
    }

    private void drawBackgroundB(Graphics g) {
       
    }
    
    private void drawStaticSprites(Graphics g) {
    	// Draws the player sprite 42 pixels above playerY and advances it every frame; in phase 6
    	// the pickup label appears 33 pixels left of the player while collected is true.
    	SceneAssets.effectSprites[1].drawAt(g, playerX, playerY-42);
        SceneAssets.effectSprites[1].nextFrame();
        if(phase == 6)
        {
        	if(collected) SceneAssets.effectSprites[2].drawAt(g, playerX-33, playerY);
        }
    }
    
    private final int arrowOffsetX = -18;
    private final int arrowOffsetY = -5;
    
    private final int arrowOffsetX2 = -18;
    private final int arrowOffsetY2 = -5;
    
    
    private final int iconOffsetX = -7;
    private final int iconOffsetY = -14;
    
    private final int iconOffsetX2 = -7;
    private final int iconOffsetY2 = -14;
    private void drawArrows(Graphics g) {
    	
        
    		// Draws the marker at playerDrawX and playerDrawY, with one sprite for horizontal
    		// segments and another for vertical ones; currentDir comes from advancePath.
    		switch(currentDir)
    		{
    			case dirRight: 
    				SceneAssets.effectSprites[6].drawAt(g, playerDrawX + arrowOffsetX, playerDrawY + arrowOffsetY - 2);
                	SceneAssets.effectSprites[6].nextFrame();
	    			break;
    			 case dirLeft: 
    				SceneAssets.effectSprites[6].drawAt(g, playerDrawX + arrowOffsetX, playerDrawY + arrowOffsetY - 2);
                	SceneAssets.effectSprites[6].nextFrame();
	    			break;
    			 case dirDown: 
    				SceneAssets.effectSprites[5].drawAt(g, playerDrawX + iconOffsetX + 3, playerDrawY + iconOffsetY);
                	SceneAssets.effectSprites[5].nextFrame();
	    			break;
    			 case dirUp: 
    				SceneAssets.effectSprites[5].drawAt(g, playerDrawX + iconOffsetX + 3, playerDrawY + iconOffsetY);
                	SceneAssets.effectSprites[5].nextFrame();
	    			break;
    		}
        	
        
       
    }
    
    private final int bubbleSize = 10;
    private final int padding = 8;
    private final int iconBox = 16;
    private void drawPathPoints(Graphics g) {
        // Draws only points whose flag is true, for the segments that exist under pathType, so
        // points appear behind the marker and vanish once picked up.
        switch(pathType) 
        {
            case 0: 
            	for(int i = 0; i < pathA.length; i++)
            	{	
        			if(pathAActive[i])	drawPoint(g, pathA[i][0], pathA[i][1], pathA[i][2]);
            	} 
            	break; 
            case 1: 
            	for(int i = 0; i < pathA.length; i++)
            	{	
        			if(pathAActive[i])	drawPoint(g, pathA[i][0], pathA[i][1], pathA[i][2]);
            	}
            	for(int i = 0; i < pathB.length; i++)
            	{
            		if(pathBActive[i])drawPoint(g, pathB[i][0], pathB[i][1], pathB[i][2]);
            	}
            	break; 
            case 2:  
            	for(int i = 0; i < pathA.length; i++)
            	{	
        			if(pathAActive[i])	drawPoint(g, pathA[i][0], pathA[i][1], pathA[i][2]);
            	}
            	for(int i = 0; i < pathB.length; i++)
            	{
            		if(pathBActive[i])drawPoint(g, pathB[i][0], pathB[i][1], pathB[i][2]);
            	}
            	for(int i = 0; i < pathC.length; i++)
            	{
            		if(pathCActive[i])drawPoint(g, pathC[i][0], pathC[i][1], pathC[i][2]);
            	}
            	break; 
        }
    }
    
    private void drawPoint(Graphics g,int px, int py, int dir)
    {
    	// Horizontal points use sprite 3 and vertical ones sprite 4, with a different frame call
    	// and offset for each of the two directions.
    	switch(dir)
		{
			case dirRight: 
				SceneAssets.effectSprites[3].drawFrame(g, px+10, py, 1);
				break;
			case dirLeft: 
				SceneAssets.effectSprites[3].drawAt(g, px, py);
				break;
			case dirDown: 
				SceneAssets.effectSprites[4].drawFrame(g, px, py + 8, 2);
				break;
			case dirUp: 
				SceneAssets.effectSprites[4].drawAt(g, px, py);
				break;
		}
    }

    private void drawEmptyLayer(Graphics g) {
       
    }
    
    public static SpriteAnimation[] enemySprites;
    private void drawEnemies(Graphics g) {
    	// Active entries are drawn by type; a taken entry plays its own animation once, one frame
    	// per paint, until isLastFrame, after which it is no longer drawn.
    	for(int i = 0; i < enemyCount; i++)
    	{
    		if(enemyActive[i])
    		{
    			switch(enemyPositions[i][2])
    			{
    				case 0:
    					SceneAssets.sceneSprites[6].drawAt(g, enemyPositions[i][0], enemyPositions[i][1]);
    					break;
			    	 case 1:
			    		 SceneAssets.sceneSprites[7].drawAt(g, enemyPositions[i][0], enemyPositions[i][1]);
			    		 break;
    			}
    		}else {
    			if(!enemySprites[i].isLastFrame())
    			{	
    				enemySprites[i].drawAt(g, enemyPositions[i][0], enemyPositions[i][1]);
    				enemySprites[i].nextFrame();
    			}
    	    }
    	}
    }
    
 // ==============================
 // ===== 명령 처리 ================
 // ==============================
    public boolean isPaused() {
    	return this.paused;
    }
    
    public void setPhase(int newPhase) {
        // Side effects for the phase being entered run before phase changes. Clear phases (10, 11)
        // and fail phases (3, 8) pause the timer so the remaining time stays fixed while the
        // result shows; entering 9 zeroes the run-out counter.
        switch(newPhase) {
            case 10: 
            	Game.startStage(menuHeight, stage); 
            	frameCounter = 0;
            	pauseTimer();
            	break;
            case 11: 
            	Game.startStage(menuHeight, stage); 
            	frameCounter = 0;
            	pauseTimer();
            	break;
            case 3: 
            	Game.resetFailure();
            	pauseTimer();
            	break;
            case 8: 
            	Game.resetFailure();
            	pauseTimer();
            	break;
            case 9:
            	frameCounter = 0; 
            	break;
            	
        }
        phase = newPhase;
    }

    public void checkInput() {
        // Only phases 1 and 6 accept input. Each direction matches either of two key-state values,
        // the last matching test wins, moveDir persists between frames so the player keeps moving,
        // and the key state is cleared after reading.
        switch(phase) {
            case 1: 
            	if(GameCanvas.getKeyState() == 8
            	 ||GameCanvas.getKeyState() == -8192) moveDir = dirRight;
            	if(GameCanvas.getKeyState() == 4
            	|| GameCanvas.getKeyState() == -16384) moveDir= dirLeft;
            	if(GameCanvas.getKeyState() == 1
            	|| GameCanvas.getKeyState() == 32768)moveDir = dirDown;
            	if(GameCanvas.getKeyState() == 2
            	|| GameCanvas.getKeyState() == -1024) moveDir= dirUp;
            	GameCanvas.clearKeys();
            	break;
            case 6: 
            	if(GameCanvas.getKeyState() == 8
            	 ||GameCanvas.getKeyState() == -8192) moveDir = dirRight;
            	if(GameCanvas.getKeyState() == 4
            	|| GameCanvas.getKeyState() == -16384) moveDir= dirLeft;
            	if(GameCanvas.getKeyState() == 1
            	|| GameCanvas.getKeyState() == 32768)moveDir = dirDown;
            	if(GameCanvas.getKeyState() == 2
            	|| GameCanvas.getKeyState() == -1024) moveDir= dirUp;
            	GameCanvas.clearKeys();
            	break;
        }
    }
    
   
 // ==============================
 // ===== 이동 처리 ================
 // ==============================
    
    private void applyMove() {
    	// Same fixed-point stepping as movePlayer, used in the path round.
    	if(moveDir == dirLeft)
    	{
    		playerFixX -= stepX;
    		playerX = playerFixX >> 6;
    	}
    	if(moveDir == dirRight)
    	{
    		playerFixX += stepX;
    		playerX = playerFixX >> 6;
    	}
    	if(moveDir == dirDown)
    	{
    		playerFixY -= stepY;
    		playerY = playerFixY >> 6;
    	}
    	if(moveDir == dirUp)
    	{
    		playerFixY += stepY;
    		playerY = playerFixY >> 6;
    	}
    	
    }
    
    private void clampToField() {
    	 // Keeps x between 0 and screenWidth - 16 and y between topMargin and the menu line; each
    	 // clamped value also resets its fixed-point copy.
    	 if (playerX < 0) { 
    		 playerX = 0; 
    		 playerFixX = playerX << 6;
    	 }
    	 if (playerX > GameCanvas.screenWidth - itemSize) 
    	 { 
    		 playerX = GameCanvas.screenWidth - itemSize; 
    		 playerFixX = playerX << 6;
    	 }
    	 if (playerY < topMargin) { 
    		 playerY = topMargin; 
    		 playerFixY = playerY << 6;
    	 }
    	 if (playerY > GameCanvas.screenHeight - menuHeight){ 
    		 playerY = GameCanvas.screenHeight - menuHeight;
    		 playerFixY = playerY << 6;
    	 }
    }
    
    private void updateLabel() {
    	// Advances the label only while collected; reaching its last frame clears collected, which
    	// hides the label and lets the next pickup start it again.
    	if(collected)
    	{
    		SceneAssets.effectSprites[2].nextFrame();
    		if(SceneAssets.effectSprites[2].isLastFrame()) collected = false;
    	}
    }
    
    private final int labelOffsetX = -42;
    private final int labelOffsetY = -33;
    private void checkPlayerCollisions() {
    	final int playerSpriteWidth = 23;
        final int playerSpriteHeight = 50;
        final int enemySpriteWidth = 19;
        final int enemySpriteHeight = 16;
    	
    	// Only the lower part of the player, starting 25 pixels down with height 25, counts as its
    	// body. Overlapping an obstacle square pushes the player back to the edge it came from,
    	// based on moveDir; overlapping an active pickup marks it taken. Both pickup types are
    	// handled the same way.
    	for(int i = 0; i < playerCount; i++)
    	{
    		 if(Game.rectsOverlap(playerX, playerY + playerFootHeight,
                     playerSpriteWidth, playerSpriteHeight - playerFootHeight, playerPositions[i][0],
                     playerPositions[i][1], itemSize, itemSize)) 
    		 {
    			 switch(moveDir)
    		        {
    		        	case dirRight: 
    		        		// Moving right into a square at x 100 sets the player x to 100 - 23 =
    		        		// 77, touching its left side.
    		        		playerX = playerPositions[i][0] - playerSpriteWidth;
    		        		playerFixX = playerX << 6;
    		        		break;	
    		        	case dirLeft: 
    		        		playerX = playerPositions[i][0] + itemSize;
    		        		playerFixX = playerX << 6;
    		        		break;
    		        	case dirDown: 
    		        		// Down lowers y, so the player is placed with its foot box starting at
    		        		// the square's far edge: y = square y + 16 - 25.
    		        		playerY = playerPositions[i][1] + itemSize - playerFootHeight;
    		        		playerFixY = playerY << 6;
    		        		break;
    		        	case dirUp: 
    		        		playerY = playerPositions[i][1] - playerSpriteHeight;
    		        		playerFixY = playerY << 6;
    		        		break;
    		        }
    		 }
    	}
    	
        
    	for(int i = 0; i < enemyCount; i++)
    	{
    		if(enemyActive[i])
    		{
    			switch(enemyPositions[i][2])
    			{
		    	 	case 0:
		    	 		if(Game.rectsOverlap(playerX, playerY + playerFootHeight,
		                         playerSpriteWidth, playerSpriteHeight - playerFootHeight, enemyPositions[i][0],
		                         enemyPositions[i][1], enemySpriteWidth, enemySpriteHeight)) 
		             {
		    			 enemyActive[i] = false;
		    		 }
		    		 break;
		    	 	case 1:
		    	 		if(Game.rectsOverlap(playerX, playerY + playerFootHeight,
		                        playerSpriteWidth, playerSpriteHeight - playerFootHeight, enemyPositions[i][0],
		                        enemyPositions[i][1], enemySpriteWidth, enemySpriteHeight)) 
		             {
		    		 enemyActive[i] = false;
		    		 }
		    		 break;
    			}
    		}
    	}
    }
    
    private void checkItemPickup() {
    	// Tests a 20x20 box offset by -10 from the player against each 9x9 path point; only a
    	// visible point is consumed, so untraced points cannot be collected, and any pickup starts
    	// the label.
    	if(pathType >= 2)
    	{
    		for(int i = 0; i < pathC.length; i++)
    		{
    			if(Game.rectsOverlap(playerX + hitOffsetX, playerY + hitOffsetX,
                        20, 20, pathC[i][0],
                        pathC[i][1], cellSize, cellSize)) 
    			{
    				if(pathCActive[i])
    				{
    					pathCActive[i] = false;
    					if(!collected) collected = true;
    				}
    			}
    		}
    	}
    	if(pathType >= 1)
    	{
    		for(int i = 0; i < pathB.length; i++)
    		{
    			if(Game.rectsOverlap(playerX + hitOffsetX, playerY + hitOffsetX,
                        20, 20, pathB[i][0],
                        pathB[i][1], cellSize, cellSize))
    			{	
    				if(pathBActive[i])
    				{	
    					pathBActive[i] = false;
    					if(!collected) collected = true;		
    				}
    			}
    		}
    	}
    	for(int i = 0; i < pathA.length; i++)
		{
    		if(Game.rectsOverlap(playerX + hitOffsetX, playerY + hitOffsetX,
                    20, 20, pathA[i][0],
                    pathA[i][1], cellSize, cellSize)) 
		   {
				if(pathAActive[i])
				{
					pathAActive[i] = false;
					if(!collected) collected = true;
				}
		   }
		}
    	
    }
 // ==============================
 // ===== 배경 버퍼 그리기 ==========
 // ==============================
    public void drawScreen(int command) {
    	// Paints the static background into the shared buffer: command 11 tiles 25x22 cells, then
    	// stamps the decorative items and the obstacle squares; command 9 tiles 70x24 cells. The
    	// <= bounds add one more tile so a partial tile covers the right and bottom edges; 240 /
    	// 25 = 9 gives tiles 0 to 9, reaching x 250.
    	switch (command) {
	        case 11:
	            Game.resetClip(SceneAssets.bufferGraphics);
	            for (int i = 0; i <= GameCanvas.screenWidth / 25; i++) 
	            	for (int j = 0; j <= GameCanvas.screenHeight / 22; j++) SceneAssets.sceneSprites[3].drawAt(
	                    SceneAssets.bufferGraphics, i * 25, j * 22);
	            
	            for(int i =0; i < coinCount; i++)
	            {
	            	
		            if(coinPositions[i][2] == 0) SceneAssets.sceneSprites[11].drawAt(SceneAssets.bufferGraphics, coinPositions[i][0], coinPositions[i][1]);
		            else SceneAssets.sceneSprites[10].drawAt(SceneAssets.bufferGraphics, coinPositions[i][0], coinPositions[i][1]);
	            
	            }
	            
	            for(int i = 0; i < playerCount; i++)
		    	{
		    		
			    			// Obstacle kind 0, 1 or 2 picks one of three sprites.
			    			if(playerPositions[i][2] == 0) SceneAssets.sceneSprites[4].drawAt(SceneAssets.bufferGraphics,playerPositions[i][0], playerPositions[i][1]);
			    			else if(playerPositions[i][2] == 1) SceneAssets.sceneSprites[5].drawAt(SceneAssets.bufferGraphics, playerPositions[i][0], playerPositions[i][1]);
		    			else if(playerPositions[i][2] == 2) SceneAssets.sceneSprites[12].drawAt(SceneAssets.bufferGraphics, playerPositions[i][0], playerPositions[i][1]);
			    }

	            break;

	        case 9:
	            Game.resetClip(SceneAssets.bufferGraphics);
	            for (int i = 0; i <= GameCanvas.screenWidth / tileWidth; i++) {
	                for (int j = 0; j <= GameCanvas.screenHeight / tileHeight; j++) {
	                	SceneAssets.effectSprites[0].drawAt(SceneAssets.bufferGraphics, i * tileWidth, j * tileHeight);
	                }
	            }
	            break;
	            
	        default: 
	        	break;
        }
    }
    /**
     * Tile size used by drawScreen for command 9.
     */
    private int tileWidth = 70;
    private int tileHeight = 24;
    private final int gateWidth = 25;
    private final int gateHeight = 22;
    
 // ==============================
 // ===== 상수 ====================
 // ==============================
    private final int fieldStep = 1;
    private final int stepCount = 10;
    private final int extraCount = 3;
    private final int pauseFrames = 5;
    private final int rowSpacing = cellSize;
    private final int colSpacing = 6;
    
 	private final int fieldIndex = 11;
 	private final int spacing = 8;
}

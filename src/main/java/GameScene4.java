/*
 * Runs two mini-game scenes chosen by start. In scene A (id 21) the player scrolls left past
 * columns of obstacles while a held key lifts it against gravity; in scene B (id 17) key presses
 * push the player up a wall from the ground. The caller drives an instance through update for
 * keys, handleInput for physics, checks and timing, and paint for drawing, all switching on state:
 * 1 and 5 are live play, 2 and 6 follow success checks, and 3 and 7 follow failure checks.
 * Positions and speeds are fixed-point values scaled by 64 beside whole-pixel copies.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene4 implements Scene 
{
    
	private int level = 0;
	private boolean landed;//ブースト時のバナーアニメーションを再生するかどうか
	private int playerX;
	private int playerY;
	/**
	 * These are fixed-point copies scaled by 64, and the pixel fields are recomputed from them by
	 * shifting right 6, so a write to only the pixel value is lost on the next physics step.
	 */
	private int playerXFixed;
	private int playerYFixed;
	private int panelWidth;
	private int velocityY;
	/**
	 * Per-call horizontal move in fixed point: (50 << 6) / 20 = 160, which is 2.5 pixels.
	 */
	private int scrollStep;
	private int velocityFixed;
	/**
	 * Holds one {x, y} pair per obstacle in world coordinates, filled column by column. Index 0 is
	 * the first column, which after offsetObjects lies furthest left and is the last one the
	 * player reaches.
	 */
	private int[][] obstacles;
	private int obstacleCount;
	private int rowCount;
	private int jumpForce;//ジャンプ
	private int jumpForceFixed;//固定小数点
	private int gravity;//通常の重力
	private int gravityFixed;//固定小数点
	
	/**
	 * Top-left corner of scene B's 173-pixel-wide layout, centred horizontally; the ground, wall
	 * and player positions are all offsets from it.
	 */
	private int sceneX;
	private int sceneY;
	
	
	/**
	 * Height of scene B's ground column; the resting player Y is sceneY + 170 - groundHeight - 33.
	 */
	private int groundHeight;
	private int bounceVelocity;//super jumpの加速度
	private int bounceVelocityFixed;//固定小数点
	/**
	 * The most negative, that is fastest upward, speed in whole pixels that key presses in scene B
	 * can reach.
	 */
	private int minVelocityY;
	
    
	/**
	 * Track spacings in pixels, derived from the screen width and used to place obstacle columns
	 * and to compute the track length.
	 */
	private final int spacingStart = GameCanvas.width;
    private final int halfSpacing = GameCanvas.width / 2;
    private final int spacingEnd = GameCanvas.width*2;
    private int columnSpacing;
    /**
     * Track length computed by createObstacles. createClouds sizes its arrays from it, and
     * offsetObjects shifts everything by width - trackEnd.
     */
    private int trackEnd;
    private int cloudCount;
    private int bushCount;
    private int[][] cloudPositions;
    private int[][] bushPositions;
    /**
     * Player Y at the previous checkLanding call, so a landing is detected only on the call that
     * reaches the ground.
     */
    private int prevY;
    private boolean boostActive;
    /**
     * Total scroll in pixels. Drawing adds it to world X, so the player keeps a fixed screen
     * column while obstacles move right.
     */
    private int scrollOffset;
    private int scrollFixed;
    /**
     * Stays false until the player passes X 130 in scene A; vertical physics runs only after that.
     */
    private boolean airborne;
    
    /**
     * Colour tables passed to GameView.fillStripesRange for the scene A and scene B backdrops.
     */
    private final int[] palette1 = {6533337, 7122651, 8104926, 9545698, 11117286, 9545698, 13081836, 13867758, 14391536, 14784497};
    private final int[] palette2 = {3514111, 3843583, 4238847, 4502783, 4832255, 5161727, 5491199, 5754879};
    
    // 着地エフェクト再生中かどうか
    private boolean flashing;
    
    /**
     * Current phase, read by update, handleInput and paint and written only through setState.
     */
    private int state;
    
	/**
	 * remainingMillis is derived by updateTimer. A value of -1000 in durationMillis or
	 * remainingMillis marks the unlimited mode set by setDuration(-1).
	 */
	public long remainingMillis = 0;
	public long startMillis = 0;
	public long durationMillis = 10;   // タイマーの持続時間（秒単位で渡すと内部でミリ秒に変換）
	public boolean timerRunning = false;
	public boolean timerPaused = false;
	public long pauseStartMillis = 0;
	
	// カーソル位置
	public int cursorX = 0;
	public int cursorY = 0;
	
	// 画面下部の余白の高さ
	public int bottomMargin;
	
	// 画面中央の座標
	public static int centerX;
	/**
	 * These are static, so every instance shares the last values computed by updateCenter.
	 */
	public static int baseY;
	
//------------------------------------------------------------------------------
	public int getScore(){
		// Returns bottomMargin, which is 10 after scene A starts and 30 after scene B starts.
		return bottomMargin;
	}
//------------------------------------------------------------------------------
	public int getProgress(){
		return level;// レベルを返す
	}
//------------------------------------------------------------------------------    
	/** タイマーの状態更新（残り時間を算出） */
	private void updateTimer() {
		// -1000は無制限モードの意味
		if (durationMillis <= -1000) {
		    return;
		}
		
	    // Remaining time is duration - (now - start). Example: a 10000 ms duration started 4000 ms
	    // ago leaves 6000, and once more than 10000 ms pass it stays at 0. Before startTimer runs,
	    // the full duration is reported.
	    if (timerRunning) {
	        if (timerPaused) {
	            // 一時停止中なら何もしない
	            return;
	        }
	        remainingMillis = durationMillis - (System.currentTimeMillis() - startMillis);
	        if (remainingMillis < 0) {
	            remainingMillis = 0;
	        }
	    } else {
	        remainingMillis = durationMillis; // まだ始まっていなければ、全体時間をそのまま返す
	    }
	}
	
	//------------------------------------------------------------------------------
	/**
	 * タイマーの持続時間を「秒単位」で設定するメソッド。
	 * durationSec に指定した秒数 を内部でミリ秒に変換して保持する。
	 * 例）10 なら 10秒 を意味する。
	 */
	private void setDuration(int durationSec) {
	    resetTimer(); // 設定変更時に状態をリセットしておく
	    // The multiplication is done in int before widening to long; -1 becomes -1000, the
	    // unlimited marker checked below and by updateTimer and isExpired.
	    this.durationMillis = durationSec * 1000;
	    if(durationMillis == -1000){
	    	
	    	// resetTimer left remainingMillis at 0, which isExpired would treat as expired, so it
	    	// is set to the marker instead.
	    	remainingMillis = -1000;
	    }
	}

	//------------------------------------------------------------------------------
	/**
	 * タイマーが一時停止中かどうか。
	 */
	public final boolean isFinished() {
	    // Reports the pause flag, which setState raises when it enters state 2, 3, 6 or 7.
	    return timerPaused;
	}

	//------------------------------------------------------------------------------
	/** タイマーを開始 */
	private void startTimer() {
	    // Only the first call records the start time. handleInput calls this on every step of
	    // states 1 and 5, so later calls only clear a pause.
	    if (!timerRunning) {
	        // まだ「開始」してない場合
	        startMillis = System.currentTimeMillis();
	        timerRunning = true;

	        // 開始時に一度状態を更新しておく
	        updateTimer();
	    }
	    if (timerPaused) {
	        timerPaused = false;
	    }
	}

	//------------------------------------------------------------------------------
	/** タイマーをリセット（初期状態に戻す） */
	private void resetTimer() {
	    
	    // 状態も初期化
	    timerPaused = false;
	    timerRunning = false;
	    remainingMillis = 0;
	}

	//------------------------------------------------------------------------------
	/** タイマーを一時停止する */
	public final void pause() {
	    if (!timerPaused) {
	        timerPaused = true;
	        pauseStartMillis = System.currentTimeMillis();
	    }
	}

	//------------------------------------------------------------------------------
	/** タイマーを再開する */
	public final void resume() {
	    if (timerPaused) {
	        timerPaused = false;
	        // 一時停止していた時間を考慮して、開始時刻をずらす
	        long pausedDuration = System.currentTimeMillis() - pauseStartMillis;
	        // Moving the start forward by the pause length keeps the pause out of the elapsed
	        // time; a 3000 ms pause shifts the start 3000 ms later.
	        startMillis += pausedDuration;
	    }
	}

	//------------------------------------------------------------------------------
	/**
	 * タイマーの残り時間（ミリ秒）を返す。
	 */
	public final long getElapsed() {
	    return remainingMillis;
	}

	//------------------------------------------------------------------------------
	/**
	 * 残り時間が尽きたかを判定する。
	 * 尽きていれば true を返す。
	 */
	private boolean isExpired() {
	    // The lower bound excludes the -1000 unlimited marker, so scene A levels 0 to 3, which all
	    // set -1, never time out.
	    if (remainingMillis <= 0 && remainingMillis > -1000) {
	        return true;
	    }
	    return false;
	}
	
	//------------------------------------------------------------------------------
	/**
	 * カーソルの現在位置を取得する
	 */
	public final int[] getPosition() {
	    // Returns a new array on each call; configureLevel and setupLevelParams set both values to
	    // -1.
	    return new int[]{ cursorX, cursorY };
	}

	//------------------------------------------------------------------------------
	/**
	 * カーソルの位置を更新する
	 */
	private void setCursorPosition(int x, int y) {
	    this.cursorX = x;
	    this.cursorY = y;
	}

	
	//------------------------------------------------------------------------------
	public GameScene4(int sceneId, int level) 
	{
		// The constructor does all of its setup through start.
		start(sceneId, level);
		
	}
	
	//------------------------------------------------------------------------------
	/**
	 * 画面下部の余白の高さを設定
	 */
	private void setBottomMargin(int newbottomMargin) {
	    // Keeps centerX and baseY in step with the new margin.
	    bottomMargin = newbottomMargin;
		updateCenter();
	}
	//------------------------------------------------------------------------------
	/**
	 * 画面中央の座標を更新
	 */
	private void updateCenter() {
	    centerX = GameCanvas.width / 2;
	    // baseY is the middle of the band from y 30 down to the bottom margin; height 320 and
	    // margin 10 give 30 + 280 / 2 = 170.
	    baseY = 30 + (GameCanvas.height - this.bottomMargin - 30) / 2;
	}
	
	//------------------------------------------------------------------------------	
    public final void start(int sceneId, int level) 
    {
    	// level is stored first because the init methods read it to pick the level's parameters.
    	this.level = level;
        // Only ids 17 and 21 are handled; any other id leaves the scene uninitialised and state
        // unchanged.
        switch (sceneId) { 
            case 17:
            {
                // B 初期化
            	enterSceneB();
            	setState(5);
                break;
            }
            case 21:
            {
            	enterSceneA();
            	setState(1);
                return;
            }
        }
        
    }
	
	//------------------------------------------------------------------------------
    // B 初期化
    private void enterSceneB() 
    {
        initSceneB();
    }
	
	//------------------------------------------------------------------------------
    public final void setState(int s) 
    {
        // 状態を変更
        switch (s) {
    	
            // States 2 and 6 pass bottomMargin and level to GameView.start, while 3 and 7 call
            // GameView.startRetry; all four pause the timer. States 1 and 5 only record the state.
            case 2:
            {
            	GameView.start(bottomMargin, level);
		        pause();
                break;
            }
            case 3:
            {
            	GameView.startRetry();
		        pause();
            	break;
            }
            case 6:
            {
            	GameView.start(bottomMargin, level);
            	pause();
                break;
            }
            case 7:
            {
            	GameView.startRetry();
            	pause();
            	break;
            }
        }
        // Any value is stored, including ones that no switch handles; those make update,
        // handleInput and paint do nothing.
        state = s;
    }

	
	//------------------------------------------------------------------------------
    public final void update() 
    {

        switch (state) {
            case 1:
            	// In scene A, boost holds only while getKeyState returns one of these two values
            	// on this poll, so it drops on the first poll that returns anything else.
            	if(GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768 ){
            		boostActive = true;
            	}
            	else{
            		boostActive = false;
            	}
                break;
            case 2:
            {	
                break;
            }
            case 3:
            {
                break;
            }
            case 5:
            {
            	if(GameCanvas.getKeyState() == 1 
            			|| GameCanvas.getKeyState() == 32768  ){
    						
							// Each matching poll adds bounceVelocityFixed (-640, which is -10
							// pixels) to the speed, and landed starts the banner animation in
							// drawBanner.
							velocityFixed += bounceVelocityFixed;//super jumpの速度設定
							velocityY = velocityFixed >> 6;
							// Caps the upward speed at minVelocityY. -70 pixels is -4480 in fixed
							// point, so repeated presses stop accelerating past it.
							if ( velocityY < minVelocityY ) {
								velocityY = minVelocityY;
								velocityFixed = (velocityY<<6);
							}
							landed = true; 
                	}
        		// Runs on every state 5 update, whether or not a key matched.
        		GameCanvas.clearKeys();
                break;
            }
        }
    }
    
	//------------------------------------------------------------------------------
    public final void handleInput() 
    {
    	
        switch (state) {
            case 1:
            {	// タイマースタート
            	startTimer();
            	
            	// 時間切れになったかを判定
                if (isExpired()) {
                    // 時間切れの処理
                	setState(3);

                }
            	
            	// Scene A step order: move the player, then check for leaving the screen, obstacle
            	// hits and passing the track; each check may call setState.
            	updateJump();
        		checkOutOfBounds();
    			checkCollisions();//Game Overかどうかの判定タイミング
    			checkObstacleAhead();//game clearかどうかの判定
                break;
            }
            case 2:
            {	
            	// Within one step, updateJump in state 2 still applies any airborne motion and
            	// then clears airborne. After that the player only scrolls, while
            	// GameView.addScore runs on each step.
            	updateJump();
        		GameView.addScore();
                break;
            }
            case 3:
            {
            	GameView.addCombo();
                break;
            }
            case 5:
            {
            	// タイマースタート
            	startTimer();
            	// 時間切れになったかを判定
                if (isExpired()) {
                    // 時間切れの処理
                	setState(7);
                }
            		// Scene B step: fall under gravity and clamp to the ground, detect the landing
            		// frame, then test whether the player reached the top.
            		updateFalling();
        			checkLanding();
        			checkCeiling();  
                break;
            }
            case 6:
            {
            	GameView.addScore();
                break;
            }
            case 7:
            {
            	GameView.addCombo();
                break;
            }
        }
        // Runs in every state. Once a pause is set, updateTimer returns early, so the remaining
        // time stops changing.
        updateTimer();
        
    }

	//------------------------------------------------------------------------------
    public final void paint(Graphics g) 
    {

    	
        // Scene A draws the player, then obstacles. Scene B draws the wall, banner, player effect
        // and ground in that order, with later calls painting over earlier ones. The end states
        // add GameView's overlay on top.
        switch (state) {
            
            case 1:
            
            	drawPlayer(g);
        		drawObstacles(g);
            	
                break;
            case 2:
            {
            	drawPlayer(g);
        		drawObstacles(g);
            	GameView.render(g,centerX,baseY);
        		
                break;
            }
            case 3:
            {
            	drawPlayer(g);
        		drawObstacles(g);
            	GameView.renderRetry(g,baseY);
                break;
            }
            case 5:
            {	
            	drawWall(g);
				drawBanner(g);
				drawEffect(g);
				drawGround(g);
            	break;
            }
            case 6:
            {
            	drawWall(g);
				drawBanner(g);
				drawEffect(g);
				drawGround(g);
				
            	GameView.render(g,centerX,baseY);
                break;
            }
            case 7:
            {
            	drawWall(g);
				drawBanner(g);
				drawEffect(g);
				drawGround(g);
            	GameView.renderRetry(g,baseY);
                break;
            }
        }
    }
    
   
	
	//------------------------------------------------------------------------------
	/**
	 * ワールドレイヤー（シーンA）で使用する変数の初期化
	 */
    private void enterSceneA() 
    {
    	initSceneA();
    }
    
	//------------------------------------------------------------------------------
	private void initSceneA() {
    	// Order matters: the margin feeds the obstacle lanes and cloud ranges, and configureLevel
    	// supplies rowCount and columnSpacing for createObstacles. createObstacles sets trackEnd
    	// for createClouds, and offsetObjects needs all three arrays.
    	setBottomMargin(10);//画面下部の余白の高さ
        
    	configureLevel();//レベルに応じたステージの作成
    	
        // ゴミアイテムのデータを作成する
    	createObstacles();

        // 雲・草の位置のデータを作成する
    	createClouds();


        offsetObjects();//位置調整
        //自機配置・速度・重力・ジャンプ力設定
		panelWidth = 50;//パネル幅
        velocityY = 0;
        
		// 移動関連処理系
		scrollStep 		= (panelWidth<<6) / 20;//スクロール速度
		velocityFixed	= (velocityY<<6) / 20;//プレイヤーの上下方向の速度
		// Starts 10 pixels in from the right edge for a 50-pixel panel; a width of 240 gives X
		// 180.
		playerX = GameCanvas.width - panelWidth - 10;
		// Centres a 38-pixel-tall player in the band below y 30; height 320 gives 30 + (320 - 10 -
		// 30 - 38) / 2 = 151.
		playerY = 30 + (GameCanvas.height - this.bottomMargin - 30 - 38) / 2;
		playerXFixed = (playerX<<6);
		playerYFixed = (playerY<<6);
		// Per-call fixed-point gravity is (20 << 6) / 20 = 64, one pixel per call squared.
		// jumpForce gives (-40 << 6) / 20 = -128, so holding boost nets -64 and the player speeds
		// upward.
		gravity = 20 ;//20 : 重力, number of pixel to add to y each 20 loop
		gravityFixed = (gravity<<6)/20;
		jumpForce = -40;// 40 - number of pixel to add to y when jump button pressed
		jumpForceFixed = (jumpForce<<6)/20;
        
		// Resetting the scroll and flags lets a restarted scene A begin unscrolled and not yet
		// airborne.
		scrollOffset = 0;
		scrollFixed = (scrollOffset<<6);
		boostActive = false;
		airborne = false;
		
	}
	
	//------------------------------------------------------------------------------
	private void initSceneB() {
    	
    	setBottomMargin(30);
		
        // This must run before gravityFixed and bounceVelocityFixed are computed below, because it
        // sets gravity and bounceVelocity.
        setupLevelParams();
        
        // 各座標を算出
        sceneX = (GameCanvas.width - 173) / 2;
        sceneY = 30 ;
    	
        velocityY = 0;
        velocityFixed	= (velocityY<<6) / 20;//playerの上下方向の速度
    	// The player stands on top of the ground column. For level 0, Y = 30 + 170 - 60 - 33 =
    	// 107, the same rest line that updateFalling clamps to.
    	playerX = sceneX + 81 ;
		playerY = sceneY + 170 - groundHeight -33;
		
		playerXFixed = (playerX<<6);
		playerYFixed = (playerY<<6);

		
		// Level 0 gravity of 30 gives (30 << 6) / 20 = 96 per call. The bounce is not divided by
		// 20, so one press adds -640, more than six calls' worth of gravity.
		gravityFixed = (gravity<<6) / 20;
		bounceVelocityFixed = bounceVelocity <<6 ;//ボタン押下時に加える速度
		flashing = false;
		landed = false;
        // Starting prevY on the ground keeps the first checkLanding call from starting the flash.
        prevY = playerY;
		
	}
	//------------------------------------------------------------------------------
	private void setupLevelParams() {
		// Levels 0 to 3 set parameters, with 2 and 3 identical and every level setting a 10-second
		// limit. Other levels keep whatever values the fields already hold.
		switch (level) {
        
            case 0: 
            	groundHeight = 60;
            	gravity = 30 ;
            	minVelocityY =  -70;
            	bounceVelocity = -10;

            	setDuration(10);
            	setCursorPosition(-1, -1);
            	break;
            case 1: 
            	groundHeight = 40;
            	gravity = 40 ;
            	minVelocityY =  -70;
            	bounceVelocity = -10;
            	
            	setDuration(10);
            	setCursorPosition(-1, -1);
            	
            	break;
            case 2: 
            	groundHeight = 25;
            	gravity = 45 ;
            	minVelocityY =  -70;
            	bounceVelocity = -10;
            	
            	setDuration(10);
            	setCursorPosition(-1, -1);
            	
            	break;
            case 3: 
            	groundHeight = 25;
            	gravity = 45 ;
            	minVelocityY =  -70;
            	bounceVelocity = -10;
            	
            	setDuration(10);
            	setCursorPosition(-1, -1);
            	break;
        }

	}

	//------------------------------------------------------------------------------
    private void createObstacles() {
    	
    	// ゴミアイテムの縦位置候補
        final int[] obstacleY = {
            30 + (GameCanvas.height - 30 - this.bottomMargin) / 8        - 20, 
            30 + (GameCanvas.height - 30 - this.bottomMargin) / 2        - 20,
            30 + (GameCanvas.height - 30 - this.bottomMargin) * 7 / 8    - 20,
        };
        
        
        // Each column holds nextRandom(2) + 1 obstacles. obstacleCount sums them first so that the
        // array can be sized before it is filled.
        obstacleCount = 0;
        final int[] obstacleNum	= new int[rowCount];
        
        for (int col = 0; col < rowCount; ++col) {
            obstacleNum[col] = GameView.nextRandom(2) + 1;
            obstacleCount += obstacleNum[col];
        }
        obstacles = new int[obstacleCount][2];
            
        int index = 0;
        
        for (int col = 0; col < rowCount; ++col) {
            switch (obstacleNum[col]) {
            // ゴミが一個のとき
            case 1: 
                // All obstacles in a column share its X, spacingStart + spacingEnd + col *
                // columnSpacing, and columns are 120 apart at every level. Lanes sit at 1/8, 1/2
                // and 7/8 of the play band less 20; height 320 and margin 10 give 45, 150 and 255.
                obstacles[index][0] = spacingStart + spacingEnd + col * columnSpacing;
                obstacles[index][1] = obstacleY[GameView.nextRandom(3)];
                break;
            // ゴミが二個のとき
            case 2: 
                obstacles[index][0] = spacingStart + spacingEnd + col * columnSpacing;
                obstacles[index][1] = obstacleY[GameView.nextRandom(3)];
                // The second obstacle of a pair takes the next slot. The loop below redraws its
                // lane until it differs from the first, so a pair never shares a lane.
                ++index;
                
                obstacles[index][0] = spacingStart + spacingEnd + col * columnSpacing;
                obstacles[index][1] = obstacleY[GameView.nextRandom(3)];
                while (obstacles[index][1] == obstacles[index - 1][1]) {
                    obstacles[index][1] = obstacleY[GameView.nextRandom(3)];
                }
                break;
            // A count other than 1 or 2 skips the index increment and writes nothing for that
            // column.
            default:
                continue;
            }
            ++index;
        }
        // Track length example: width 240 and 3 columns give 240 + 120 + 360 + 480 = 1200.
        trackEnd = spacingStart + halfSpacing + rowCount * columnSpacing + spacingEnd;
    }
    
	//------------------------------------------------------------------------------
    private void createClouds() {
    	// 雲の数（50 pixelあたり一個）
        cloudCount = (trackEnd - 40) / 50 ;
        
        // 草の数（50 pixelあたり一個）
        bushCount = (trackEnd - 56) / 50 ;
        
        // 雲と草の座標
        cloudPositions  = new int[cloudCount][2];
        // With trackEnd 1200 there are (1200 - 40) / 50 = 23 clouds and (1200 - 56) / 50 = 22
        // bushes.
        bushPositions   = new int[bushCount][2];
        
        // 雲のY座標とX座標をランダムに決める
        for (int cloud = 0; cloud < cloudCount; ++cloud) {
            // Each item gets its own 50-pixel slot, placed at a random offset within the slot by
            // nextRandom(50).
            cloudPositions[cloud][0]  = GameView.nextRandom(50) + cloud * 50 ;
            // Y starts at 30 and the range is the band height less 19 here, or 21 for bushes.
            cloudPositions[cloud][1]  = GameView.nextRandom(GameCanvas.height - 30 - this.bottomMargin - 19) + 30;
        }
        // 草のY座標とX座標をランダムに決める
        for (int bush = 0; bush < bushCount; ++bush) {
            bushPositions[bush][0]  = GameView.nextRandom(50) + bush * 50 ;
            bushPositions[bush][1]  = GameView.nextRandom(GameCanvas.height - 30 - this.bottomMargin - 21) + 30;
        }
    }
    
	//------------------------------------------------------------------------------
    private void offsetObjects() {
        // Shifts the whole track left by trackEnd - width so that its end lines up with the right
        // screen edge. With width 240 and trackEnd 1200, the first column moves from 720 to -240
        // and the last from 960 to 0.
        final int offset = GameCanvas.width - trackEnd;
        for (int cnt = 0; cnt < obstacles.length; ++cnt) {
            obstacles[cnt][0]  += offset;
        }
        for (int cnt = 0; cnt < cloudPositions.length; ++cnt) {
            cloudPositions[cnt][0]  += offset;
        }
        for (int cnt = 0; cnt < bushPositions.length; ++cnt) {
            bushPositions[cnt][0]  += offset;
        }
        
    }
    //------------------------------------------------------------------------------ 	
    
    private void checkLanding() {
        
        // Uses the rest line for the current level. The flash starts only on the call that moves
        // from above the line onto it, and it is cleared whenever the player is above the line.
        if(playerY == sceneY + 170 - groundHeight -33 && prevY<sceneY + 170 - groundHeight -33 ){//地面についたら
        	flashing = true;
        	// アニメーションをリセット
        	SceneAssets.animations[2].setFrame(0);
        }
        
        else if(playerY < sceneY + 170 - groundHeight -33 ) {
        	flashing = false;
        }
        prevY = playerY;
    }
    
//------------------------------------------------------------------------------
    private void updateFalling(){
		// Speed is updated first, then position, all in fixed point; level 0 adds 96 to the speed
		// each call.
		velocityFixed += gravityFixed;
        playerYFixed += velocityFixed;
    	playerY = (playerYFixed >>6);

    	// Clamping to the rest line and zeroing both speeds keeps gravity from carrying the player
    	// through the ground.
    	if ( playerY >= (sceneY + 170 - groundHeight -33)) {
    		playerY = sceneY + 170 - groundHeight -33;
    		playerYFixed = (playerY<<6);
    		velocityY = 0;
    		velocityFixed = (velocityY<<6);
    	}
    }
//------------------------------------------------------------------------------
    private void updateJump() {
    	// Boost is applied before gravity within the same step.
    	if (airborne) {
            // 踏み切りで空中にいる間の物理挙動
			if (boostActive) {
				
				velocityFixed += jumpForceFixed;
			}
            velocityFixed += gravityFixed;
            playerYFixed += velocityFixed;
            
            playerY = (playerYFixed >>6);
            
        } else {
            // まだ踏み切っていなければ、特定のX座標を超えた時点で踏み切り
            if (playerX < 130 && state != 2) {
                // Take-off happens once the scrolling X drops below 130; starting from X 180, that
                // takes 21 calls at 2.5 pixels each.
                airborne = true;
                
            }

        }
		// In state 2 the flag is cleared after this step's motion, so the player keeps scrolling
		// with no further vertical movement.
		if ( state == 2) {
			airborne = false;
			
		}
        
		// playerX, in world coordinates, falls while scrollOffset rises by the same step, so the
		// drawn X, playerX + scrollOffset, stays near its start. Because each value is truncated
		// separately, the two can differ by a pixel.
		playerXFixed -= scrollStep;
    	playerX = (playerXFixed>>6);
		
        
        scrollFixed += scrollStep;
		scrollOffset = (scrollFixed >>6);
		
    }
	//------------------------------------------------------------------------------
    /** 画面外チェック */
    private void checkOutOfBounds() {
        // 上下方向に画面外へ出たら失敗
        if (playerY > GameCanvas.height - this.bottomMargin || playerY + 38 < 30) {
            // 38 is the player height used when centring it. The check fails once the top passes
            // the bottom edge or the bottom passes y 30.
            setState(3);
        }
    }
    
	//------------------------------------------------------------------------------
    private void checkObstacleAhead() {
        
        // obstacles[0] belongs to the leftmost column, the last one reached, so this fires once
        // the player's 50-pixel width is fully past it; with that column at -240, it fires when
        // playerX < -290.
        if ( playerX + 50 < obstacles[0][0]) {
            setState(2);
        }
        
	}
	//------------------------------------------------------------------------------
    private void checkCeiling() {
    	// 上端に届いたらクリア
        if (playerY < sceneY + 17) {
            // Anything within 17 pixels below sceneY counts as the top of the wall.
            setState(6);
        }

    }
	//------------------------------------------------------------------------------
    private void checkCollisions() {
    	// GameOverかどうかのチェックタイミング
    	//1.プレイヤー対障害物
    	
        for (int cnt = 0; cnt < obstacles.length; ++cnt) {
            // Hitboxes are inset: the player's is 36x28 at offset (9, 5) and each obstacle's is
            // 25x15 at offset (7, 14). All are compared in unscrolled world coordinates.
            if (rectOverlap(playerX + 9, playerY + 5, 36, 28, (obstacles[cnt][0] + 7), (obstacles[cnt][1]+14), 25, 15)) {
                setState(3);
            }
        }
        
    }
	//------------------------------------------------------------------------------
    // 矩形同士の重なり判定（a: 自機, b: 障害物）
    private static boolean rectOverlap(final int ax, final int ay, final int aw, final int ah,
            final int bx, final int by, final int bw, final int bh) {
        // On each axis, the gap from the rectangle that starts first is compared with that
        // rectangle's size; an equal value means the edges only touch, which does not count.
        // Example: ax 10, aw 36 and bx 40 give 30 < 36, an X overlap.
        if (bx < ax) {
            if (by < ay) {
                if ((ax - bx) < bw && (ay - by) < bh) {
                    return true;
                }
            } else {
                if ((ax - bx) < bw && (by - ay) < ah) {
                    return true;
                }
            }
        } else {
            if (by < ay) {
                if ((bx - ax) < aw && (ay - by) < bh) {
                    return true;
                }
            } else {
                if ((bx - ax) < aw && (by - ay) < ah) {
                    return true;
                }
            }
        }
        return false;
    }

	//------------------------------------------------------------------------------
    private void drawObstacles(Graphics g) {
    	
    	// 障害物描画
        for (int cnt = 0; cnt < obstacles.length; ++cnt) {
            // Draws only obstacles whose screen X is greater than -37 and less than the width.
            if ((obstacles[cnt][0] + scrollOffset) > -37 &&
                (obstacles[cnt][0] + scrollOffset) <  GameCanvas.width) {
            	
            	SceneAssets.sprites[8].draw(g, obstacles[cnt][0] + scrollOffset, obstacles[cnt][1]);
            }

        }
        // Animations freeze in state 3, holding the frame shown at the moment of failure.
        if(state != 3){
        	SceneAssets.sprites[8].nextFrame();	
        }
        
    }
    
    //------------------------------------------------------------------------------
    private void drawPlayer(Graphics g) {
    	// Drawn at the scrolled X, so its screen position stays constant.
    	SceneAssets.sprites[3].draw(g, playerX + scrollOffset, playerY	);
        if(state != 3){
        	SceneAssets.sprites[3].nextFrame();	
        }
        // Calls GameView.renderHud while any part of the 38-pixel player is outside the band from
        // y 30 to the bottom margin.
        if(playerY + 38 > GameCanvas.height - this.bottomMargin|| 30 > playerY) {
        	GameView.renderHud(g);
        }
    }
    
    //------------------------------------------------------------------------------
    private void drawGround(Graphics g) {
    	//	for bottom object
    	GameView.clipScreen(g);
    	

	    //create bottom image
    	g.setColor(0x0D68CE);
    	// The ground column is 40 pixels wide at sceneX + 68 and rises groundHeight pixels from
    	// the bottom margin.
    	g.fillRect(sceneX + 68  , GameCanvas.height - this.bottomMargin - groundHeight , 40 , groundHeight );
        
    }
    
  //------------------------------------------------------------------------------
    private void drawBanner(Graphics g) {
    	SceneAssets.animations[0].draw(g, sceneX +60, sceneY + 0	);
        
        // The banner advances while the player moves up or a press has set landed, and stops in
        // states 6 and 7. Once the animation reports finished after a press, landed is cleared.
        if((velocityFixed<0 || landed) && state != 6 && state != 7){
        		SceneAssets.animations[0].nextFrame();	
        		if( SceneAssets.animations[0].isFinished() && landed){
        			landed = false;
        		}
        }
    }
    
    private void drawEffect(Graphics g) {
        
    	// animations[1] is drawn while not flashing. After a landing, animations[2] is advanced
    	// and drawn until it reports finished.
    	if(flashing==false){
    		SceneAssets.animations[1].draw(g, playerX, playerY);
    	}
    	else{
    		SceneAssets.animations[2].nextFrame();
    		SceneAssets.animations[2].draw(g, playerX, playerY);
    		
    		if(SceneAssets.animations[2].isFinished()){
    			flashing = false;
    		}
    	}
    	
    	
    }
    private void drawWall(Graphics g) {
        // Wall tiles are stacked every 6 pixels from sceneY + 5 down towards the player, with tile
        // 0 at playerY - 6. Example: sceneY 30 and playerY 107 give immediateY 72 and i from 0 to
        // 12, so tiles span y 35 to 101.
        int immediateY = ( playerY - sceneY )- 5;
    	
    	
        for ( int i = 0; i <= immediateY / 6; ++i ) {
    		if ( i == 0 ) {
    			SceneAssets.animations[3].draw(g,sceneX + 87,playerY-6);
    		}
    		else {
    			SceneAssets.animations[3].draw(g,sceneX + 87,sceneY + 5 + ( i - 1 ) * 6);
    		}
        }
        
    }
    
//------------------------------------------------------------------------------
    public final void onEvent(int eventId)
    {                
    	// Pre-renders the static background into the off-screen buffer for the matching start
    	// state. It reads bottomMargin and sceneY, so it must follow start.
    	switch (eventId)
        {
		case 21:
		{
		    GameView.clipScreen(SceneAssets.bufferGraphics);
            
		    // Scene A backdrop: palette1 stripes over the whole band from y 30 to the bottom
		    // margin.
		    GameView.fillStripesRange(SceneAssets.bufferGraphics, palette1, 30, GameCanvas.height - bottomMargin);
		    
            return;
        }
        case 17:
        {
			// 背景等の静的要素をオフスクリーンに先に描いておく。
			GameView.clipScreen(SceneAssets.bufferGraphics);
			// Scene B backdrop: stripes down to sceneY + 70, a line there, a 5-pixel band below
			// it, then a fill to the bottom margin, with animations[4] drawn on top at the scene
			// origin.
			GameView.fillStripesRange(SceneAssets.bufferGraphics, palette2, 30, sceneY + 70);
			GameView.clipScreen(SceneAssets.bufferGraphics);
			SceneAssets.bufferGraphics.setColor(0x075310);
			SceneAssets.bufferGraphics.drawLine(0, sceneY + 70, GameCanvas.width, sceneY +70);
			SceneAssets.bufferGraphics.setColor(0xA44229);
			SceneAssets.bufferGraphics.fillRect(0, sceneY + 70 + 1, GameCanvas.width, 5);
			SceneAssets.bufferGraphics.setColor(0xA45429);
			SceneAssets.bufferGraphics.fillRect(0, sceneY + 70 + 1 + 5, GameCanvas.width, GameCanvas.height  - this.bottomMargin - (sceneY + 70 + 1 + 5));
		    
			SceneAssets.animations[4].draw(SceneAssets.bufferGraphics,sceneX,sceneY);
		    
            break;
        }
		}
    }

	private void configureLevel() {
		// Scene A levels differ only in column count, from 3 to 6. All use 120-pixel spacing and
		// the unlimited timer, so a run ends by passing the track, hitting an obstacle or leaving
		// the screen.
		switch (level) {
        
            case 0: 
            	rowCount = 3;
            	columnSpacing = 120;
            	setDuration(-1);
            	setCursorPosition(-1, -1);
            	
                break;
            case 1:
            	
            	rowCount = 4;
            	columnSpacing = 120;
            	setDuration(-1);
            	setCursorPosition(-1, -1);
            	
            	break;
            case 2:
            	rowCount = 5;
            	columnSpacing = 120;
            	setDuration(-1);
            	setCursorPosition(-1, -1);
            	
            	break;
            case 3:
            	rowCount = 6;
            	columnSpacing = 120;
            	setDuration(-1);
            	setCursorPosition(-1, -1);
            	
            	break;
        }
        
	}
    
}

/*
 * Runs a stopping mini-game: a sprite starts right of a marked zone moving left at a
 * level-dependent speed, holding the key brakes it, and it must come to rest inside the zone.
 * update() turns the key state into the charging flag, velocity changes and the finished flag.
 * handleInput() moves the sprite, sends it to retry state 6 if it leaves the screen, and once
 * finished waits in state 4 for six ticks before judging it into result state 5 or retry state 6.
 * Building with state 4 prepares the level and enters play state 1, and onEvent(4) paints the
 * static track into SceneAssets.backBufferGraphics. Position and velocity are fixed-point values
 * scaled by 256.
 */
import javax.microedition.lcdui.Graphics;

public final class SwingScene implements Scene {
    ///////////////////////////////////////////////////////////
    // API

    public final long getElapsed(){
        return remainingMillis;
    }
    public final boolean isFinished() {
        return paused;
    }
    public long remainingMillis=0;
    public long startTime=0;
    public long durationMillis=0;
    public boolean running=false;
    public boolean paused=false;
    public long pauseStart=0;
    //////////////////////
    private void updateRemaining() {
        final long now = System.currentTimeMillis();
        if(durationMillis>-1000){
            if(running){
                if(paused)return;
                remainingMillis = durationMillis - (now - startTime);
                if(remainingMillis < 0){
                    remainingMillis = 0;
                }
            }else{
                remainingMillis = durationMillis;
            }
        }
    }
    private void setDuration(final int newDuration) {
        reset();
        durationMillis = newDuration*1000;
        /*パラメーター無：-1sec*/
        if(durationMillis==-1000){
            remainingMillis = -1000;
            return;
        }
    }
    private void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            updateRemaining();
        }
        if (paused) {
            paused = false;
        }
    }
    private void reset() {
        running = false;
        paused = false;
        remainingMillis = 0;
    }
    public final void pause() {
        if (!paused) {
            paused = true;
            pauseStart = System.currentTimeMillis();
        }
    }
    public final void resume() {
        if (paused) {
            paused = false;
            final long now = System.currentTimeMillis();
            startTime += (now - pauseStart);
        }
    }
    private boolean isExpired() {
        // This tests durationMillis, not remainingMillis: the -1 sentinel set by every level never
        // expires, while a duration of 0 or more expires once remaining clamps to 0.
        return (remainingMillis<=0 && durationMillis>-1000);
    }
    public int gridX=0;
    public int gridY=0;
    public final int[] getPosition(){
        return new int[]{gridX,gridY};
    }
    private void setPosition(final int x,final int y){
        gridX=x;
        gridY=y;
    }

    ///////////////////////////////////////////////////////////
    // Fields
    private int state;
    private int level=0;
    ///////////////////////////////////////////////////////////
    // Constructors
    
    ///////////////////////////////////////////////////////////
    // 呼び出し用
    public SwingScene( int state, int level) {
        // State 4 builds the level and enters play state 1; other values leave the scene
        // uninitialised.
        start(state, level);
    }
    ///////////////////////////////////////////////////////////

    public static int centerY,centerX;
    public int barHeight;
    private void setHeight(int h){
        barHeight=h;
        updateCenter();
    }
    private void updateCenter(){
        centerX=GameCanvas.width/2;
        centerY=(GameCanvas.height-barHeight-30)/2+30;
    }
    public final int getScore() {
        return barHeight;
    }
    public final int getProgress() {
        return level;
    }
    ///////////////////////////////////////////////////////////
    public final void start(final int state, final int level) {
        this.level = level;
        switch (state) {
            case 4:
                init();
                setState(1);
            break;
        }
    }
    public final void setState(final int newState) {
        switch (newState) {
            case 4:
                // Clears the counter so the judge in handleInput always waits the full six ticks.
                frameCount = 0;
                break;
            case 5:
                GameView.start(barHeight,level);
                pause();
                break;
            case 6:
                GameView.startRetry();
                pause();
                break;
            default:
                break;
        }
        state = newState;
    }
    public final void update() {
        switch (state) {
            case 1:                
                // A held key brakes: gravity is added to the negative velocity each tick until it
                // reaches 0, which stops the sprite and sets finished.
                if(
                    GameCanvas.getKeyState()==256  ||
                    GameCanvas.getKeyState()==-4096 
                    ){// キー押下中
                    if(velocity >= 0){
                        velocity = 0;
                        if(charging) charging=false;
                        finished=true;
                        break;
                    }else if(velocity <0){
                        velocity += gravity;
                        if(!charging){
                            charging = true;
                            // The first braking tick only raises charging; these returns skip
                            // clearKeys, which only the break paths reach.
                            return;
                        }
                    }
                }else{//Btnが離された際
                    if(charging){
                        charging = false;
                        // Release finishes only at -256 or slower, 1 px per tick; level 0 starts
                        // at -640 and gains 51 per held tick, so 8 ticks of braking are needed
                        // (-232). Released any sooner, the sprite keeps sliding, and holding again
                        // resumes braking.
                        if(velocity>=-64*4){
                            finished=true;
                            break;
                        }
                    }
                }
                return;
            case 4:
            // While waiting for the judge, keys are cleared on every tick.
            break;
            default:
                return;
        }
        GameCanvas.clearKeys();
    }
    public final void handleInput() {
        switch (state) {
            case 1:
                // Each play tick moves first, then checks the screen edge, then finished; a
                // setState(6) from either check does not stop the rest of this block.
                start();
                if(isExpired()){
                    setState(6);
                }
                swing();
                checkOffscreen();
                if (finished) {
                    setState(4);
                }
                break;
            case 5:
                GameView.updateResult();
            break;
            case 6:
                GameView.addCombo();
            break;
            case 4:
                frameCount++;
                // The stop is judged on the sixth tick in state 4.
                if (frameCount > 5) {
                    frameCount = 0;
                    checkHit();
                }
            break;
        }
        updateRemaining();
    }
    public final void paint(final Graphics g) {
        switch (state) {
            case 1:
                drawSwing(g);
                break;
            case 5:
                drawSwing(g);
                GameView.render(g,centerX,centerY);
                break;
            case 6:
                drawSwing(g);
                GameView.renderRetry(g,centerY);
                break;
            case 4:
                drawSwing(g);
            break;
        }
    }

    // シーン質の型毎
    private void init() {
        initValues();
    }
    
    // レベル毎のパラメーター（configureLevel()から必要項目選択代入）
    private int x;
    private int baseY;
    private int fixedX;
    private int startX;/*レベル毎*/
    private int velocity;
    private int power;/*レベル毎*/
    private int gravity;
    private int trackWidth,width,leftX,topY;/*レベル毎*/
    private int minX,maxX;
    private boolean finished;
    private boolean charging;

    // 他のパラメータ
    private int frameCount = 0;
        
    // レベル共通の初期化
    private void initValues() {
        // barHeight 109 sets the centres and the vertical placement of the track.
        setHeight(109);
        configureLevel();
        
        // Uses width from configureLevel; onEvent(4) later reads the results.
        computeBounds();
        
        // Level 0: (-50 << 8)/20 = -640, moving left 2.5 px per tick.
        velocity = (startX << 8) / 20;
        power = 80;
        // ((80 << 8)/20)/20 = 1024/20 = 51 after integer division.
        gravity = ((power << 8) / 20) / 20;
        
        // Starts at leftX + 170, right of the zone.
        x = (GameCanvas.width / 2) + 90;
        baseY = GameCanvas.height - barHeight -2 -35;
        
        fixedX = x << 8;
        
        leftX = (GameCanvas.width / 2) -80;
        topY = 30;
        
        frameCount = 0;
        
        finished = false;
        charging = false;
    }
    // アニメーションの境界と運動学的なパラメータを計算
    private void computeBounds() {
        // Level 0: width 80 gives trackWidth 92, minX 48 and maxX 68, which onEvent uses as tile
        // lengths.
        trackWidth = 12 + width;
        
        minX = trackWidth - 44;
        maxX = trackWidth - 24;
    }

    private void swing() {
        fixedX += velocity;
        // The shift drops the 1/256 fraction, rounding toward negative infinity.
        x = fixedX >> 8;
    }
    
    // 補正をしない基本的なヒット判定
    private void checkHit() {
        // The 44 px span from x + 5 must fit between leftX + 12 and leftX + trackWidth - 12, so
        // leftX + 7 <= x <= leftX + trackWidth - 61: 25 positions at level 0 and 10 at levels 2
        // and 3.
        if (x + 5 >= leftX + 12 && x + 5 + 44 <= leftX + trackWidth - 12) {
            setState(5);
        } else {
            setState(6);
        }
    }
    
    // 画面外に出た場合
    private void checkOffscreen() {
        // Clearing keys keeps a still-held key from carrying over into the retry state.
        if (x < -51) {
            setState(6);
            GameCanvas.clearKeys();
        }
    }
    private void drawSwing(final Graphics g) {
        // Sprite 1 animates while braking, sprite 2 stays still once stopped and sprite 0 animates
        // otherwise; each frame is drawn before it advances.
        if (charging) {
            SceneAssets.stopCarriageSprites[1].draw(g, x, baseY);
            SceneAssets.stopCarriageSprites[1].nextFrame();
        } else if (finished) {
            SceneAssets.stopCarriageSprites[2].draw(g, x, baseY);
        } else {
            SceneAssets.stopCarriageSprites[0].draw(g, x, baseY);
            SceneAssets.stopCarriageSprites[0].nextFrame();
        }
    }
    // 静的背景描画
    public final void onEvent(final int event) {
        switch (event) {
            case 4:
                GameView.clearScreen(SceneAssets.backBufferGraphics);
                // Inclusive bounds draw one more tile so the row also covers the leftover width.
                for (int i = 0; i <= (GameCanvas.width /3); ++i) {
                    SceneAssets.stopCarriageSprites[6].draw(SceneAssets.backBufferGraphics, i * 3, 30); // BG_TOP
                }
                for (int i = 0; i <= (GameCanvas.width /2); ++i) {
                    SceneAssets.stopCarriageSprites[7].draw(SceneAssets.backBufferGraphics, i * 2, (GameCanvas.height - barHeight -2 -29)); // BG_BOTTOM
                }
                // Draws minX/5 + 1 tiles of sprite 4 from leftX + 22 along the top and maxX/3 + 1
                // tiles of sprite 5 from leftX + 12, 38 px lower; level 0 gives 10 and 23.
                for (int i = 0; i <= (minX /5); ++i) {
                    SceneAssets.stopCarriageSprites[4].draw(SceneAssets.backBufferGraphics, leftX + 22 + i * 5, topY);
                }
                for (int i = 0; i <= (maxX /3); ++i) {
                    SceneAssets.stopCarriageSprites[5].draw(SceneAssets.backBufferGraphics, leftX + 12 + i * 3, topY + 38);
                }
                SceneAssets.stopCarriageSprites[3].draw(SceneAssets.backBufferGraphics, leftX, topY);
                // The end sprite is drawn at both ends of the track, the right one with an extra
                // argument 1.
                SceneAssets.stopCarriageSprites[3].draw(SceneAssets.backBufferGraphics, leftX + trackWidth, topY, 1);
                break;
        }
    }

    ///////////////////////////////////////////////////////////
    // レベルパラメータ読込
    private void configureLevel() {
        // Lower levels start slower and have a wider zone; only levels 0 to 3 set values.
        switch (level) {
            case 0:
                startX = -50;
                setDuration(-1);
                // getPosition reports -1, -1 for this scene.
                setPosition(-1,-1);
                width = 80;
                break;
            case 1:
                startX = -70;
                setDuration(-1);
                setPosition(-1,-1);
                width = 70;
                break;
            case 2:
                startX = -90;
                setDuration(-1);
                setPosition(-1,-1);
                width = 65;
                break;
            case 3:
                startX = -110;
                setDuration(-1);
                setPosition(-1,-1);
                width = 65;
                break;
        }
    }


}

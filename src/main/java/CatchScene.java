/*
 * Runs a catching mini-game: items queued on a top row are released one by one, slide right, then
 * fall with a random sideways drift, and the player moves a paddle to catch them. update() only
 * turns the left and right keys into two flags, and handleInput() uses those flags to advance one
 * tick. paint() draws the frame for the current state, and onEvent(6) paints the static background
 * into SceneAssets.backBufferGraphics. Building with state 6 creates every per-level array and
 * enters play state 1. Catching all items leads to result state 5 through GameView.start, while an
 * item falling off the bottom leads to retry state 6 through GameView.startRetry.
 */
import javax.microedition.lcdui.Graphics;

public final class CatchScene implements Scene {
    ///////////////////////////////////////////////////////////
    // API
    public final long getElapsed(){
        return remainingMillis;
    }
    public final boolean isFinished() {
        return paused;
    }
    /**
     * Countdown fields used by updateRemaining, start, pause, resume and isExpired; a
     * durationMillis of -1000 or less switches counting off, and each of levels 0 to 3 sets
     * exactly that through setDuration(-1).
     */
    public long remainingMillis=0;
    public long startTime=0;
    public long durationMillis=10;
    public boolean running=false;
    public boolean paused=false;
    public long pauseStart=0;
    //////////////////////
    private void updateRemaining() {
        final long now = System.currentTimeMillis();
        if(durationMillis>-1000){
            if(running){
                // Returning while paused freezes remainingMillis; resume() later moves startTime
                // forward by the paused span so the count continues where it stopped.
                if(paused)return;
                remainingMillis = durationMillis - (now - startTime);
                // Clamping at zero lets isExpired see exactly 0 once time is up.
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
        // Seconds become milliseconds after reset() clears the run; the -1 passed by
        // configureLevel gives -1000, which updateRemaining skips and isExpired rejects.
        durationMillis = newDuration*1000;
        /*パラメーター無：-1sec*/
        if(durationMillis==-1000){
            remainingMillis = -1000;
            return;
        }
    }
    private void start() {
        // Only the first call records startTime, so handleInput can call this every play tick;
        // every call also clears paused.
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
        paused = false;
        running = false;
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
            // Example: paused at 5000 and resumed at 7000 moves startTime 2000 later, so the pause
            // is not counted as elapsed.
            startTime += (now - pauseStart);
        }
    }
    private boolean isExpired() {
        // True only for remainingMillis in (-1000, 0]: the clamped 0 after a real countdown, never
        // the -1000 sentinel.
        return (remainingMillis<=0 && remainingMillis>-1000);
    }
    public int gridX=0;
    public int gridY=0;
    public final int[] getPosition(){
        // Returns a new array of gridX, the caught count from countCaught, and gridY, the item
        // total from configureLevel.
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
    public CatchScene( int state, int level) {
        // State 6 builds the level and enters play; any other value leaves the scene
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
        // centerX and centerY are static, so this overwrites the values seen by every CatchScene.
        centerX=GameCanvas.width/2;
        // Centres vertically between a 30 px top band and the bar; a 200 px high screen with
        // barHeight 10 gives (200-10-30)/2+30 = 110.
        centerY=(GameCanvas.height-barHeight-30)/2+30;
    }
    public final int getScore() {
        // Reports barHeight, which initValues fixes at 10.
        return barHeight;
    }
    public final int getProgress() {
        return level;
    }
    ///////////////////////////////////////////////////////////
    public final void start(final int state, final int level) {
        this.level = level;
        switch (state) {
            case 6:
                init();
                setState(1);
            break;
        }
    }
    public final void setState(final int newState) {
        switch (newState) {
            case 5:
                // Both end states hand off to GameView and then pause the countdown, which also
                // makes isFinished report true.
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
        // Only play state 1 reads keys. Both flags are recomputed on each call, so releasing stops
        // the paddle; the key state must equal a listed value exactly, so combining it with
        // another key moves nothing.
        switch (state) {
            case 1:
                // 左移動キー
                if (
                    GameCanvas.getKeyState() == 4 ||
                    GameCanvas.getKeyState() == -16384
                ) {
                    moveLeft = true;
                } else
                moveLeft = false;
                // 右移動キー
                if (
                    GameCanvas.getKeyState() == 8 ||
                    GameCanvas.getKeyState() == -8192
                ) {
                    moveRight = true;
                } else
                moveRight = false;
                break;
        }
    }
    public final void handleInput() {
        switch (state) {
            case 1:
                start();
                // With the -1000 sentinel this never fires; when it does, the rest of this tick
                // still runs and checkWin can still switch to state 5.
                if(isExpired()){
                    setState(6);
                }
                // Release comes before movement so a newly released item slides this tick, and
                // checkWin sees the states after this tick's moves.
                spawnItem();
                updateAll();
                checkWin();
                break;
            case 5:
                GameView.updateResult();
            break;
            case 6:
                GameView.addCombo();
            break;
        }
        // Runs in every state; once setState has paused the timer it returns without changes.
        updateRemaining();
    }
    public final void paint(final Graphics g) {
        switch (state) {
            case 1:

                // Normal items are drawn before the paddle and missed ones after it, so a missed
                // item appears in front of the paddle.
                drawItems(g);
                drawPaddle(g);
                drawMissed(g);
            break;
            case 5:
                drawPaddle(g);
                GameView.render(g,centerX,centerY);
            break;
            case 6:
                drawItems(g);
                drawPaddle(g);
                drawMissed(g);
                // drawPaddle stops advancing the stand animation in this state, so the play field
                // stays frozen under the retry overlay.
                GameView.renderRetry(g,centerY);
            break;
        }
    }

    // シーン質の型毎
    private void init() {
        initValues();
    }
    
    // レベル毎のパラメーター（configureLevel()から必要項目選択代入）
    private int slideSpeedRaw,slideSpeed;
    private int fallSpeedRaw,fallSpeed;
    private int spawnX,spawnY;
    private int count;
    private int throwSpeedRaw,throwSpeed;
    private int paddleSpeedRaw,paddleSpeed;

    // レベル毎のパラメーター（configureLevel()から共通項目押込、initValues()から定項展開代入）
    private int baseX,baseY;
    private int offsetX=-35;/*背景スプライト*/
    private int itemWidth=18,itemHeight=21;
    private int marginX=68,marginY=78;
    private int paddleX;
    private int paddleY;/*画面下から*/
    private int paddleXFixed;
    private int narrowWidth=26,mediumWidth=32,wideWidth=38;
    private int bottomMargin=14;
    private int paddleType;/*[0=narrow,1=medium,2=wide*/
    /**
     * Per-item arrays, each of length count and indexed by item; the Fixed variants hold the same
     * coordinates scaled by 64.
     */
    private int[][] itemPos;
    private int[][] itemPosFixed;
    SpriteAnimation[] itemAnims,splashAnims;
    /**
     * Phases: 0 waiting, 1 sliding on the top row, 2 falling, 3 caught and sinking with its
     * splash, 4 off-screen animation, 5 done.
     */
    private int[] itemState;
    private int[][] itemVelocity;
    /**
     * Set when a falling item crosses the miss line away from the paddle; it only decides which
     * draw method shows the item.
     */
    private boolean[] missed;
    private int spawnRange,spawnMin;
    private int spawnTimer;
    private int[] itemOffset; // パドル上でのアイテムのオフセット
    private int paddleWidth;
    private boolean moveLeft;
    private boolean moveRight;

    // 他のパラメータ
    private int hitOffsetX=7,hitWidth=8; // アイテム幅に対するヒット判定の補正値、左右を小さくする
    private int hitOffset=0;
    private int paddleWidthCache;


    // レベル共通の初期化
    private void initValues() {
        // The centres must exist before baseX, baseY and the paddle position are derived below,
        // and configureLevel must run before the speeds and arrays that use its values.
        setHeight(10);
        configureLevel();
        // baseX = centerX - 35 - 68 = centerX - 103, so the row end baseX + 68 and the paddle's
        // left bound both sit at centerX - 35.
        baseX = (centerX + offsetX) - marginX;
        baseY = GameCanvas.height - barHeight - marginY;
        // パドル初期化
        paddleX = centerX - mediumWidth/2;
        paddleY = GameCanvas.height - barHeight - bottomMargin;
        paddleXFixed = paddleX << 6;
        // Raw speeds are pixels per 20 ticks, scaled by 64: paddleSpeedRaw 100 gives 6400/20 =
        // 320, 5 px per tick; throwSpeedRaw 80 gives 256, 4 px per tick.
        paddleSpeed = (paddleSpeedRaw <<6) / 20;
        throwSpeed = (throwSpeedRaw <<6) / 20;
        // Slide and sink speeds do not depend on level: 80 gives 4 px per tick, 20 gives 1 px per
        // tick.
        slideSpeedRaw = 80;
        slideSpeed = (slideSpeedRaw <<6) / 20;
        fallSpeedRaw = 20;
        fallSpeed = (fallSpeedRaw <<6) / 20;
        spawnX = baseX;
        spawnY = baseY - itemHeight;
        spawnTimer = 0;
        moveLeft = false;
        moveRight = false;
        // 各パドルのサイズ
        if (paddleType == 0) {
            paddleWidth = narrowWidth;//narrow
        } else if (paddleType == 1) {
            paddleWidth = mediumWidth;//medium
        } else {
            paddleWidth = wideWidth;//wide
        }
        // Needs count, spawnX, spawnY and throwSpeed from the steps above.
        initItems();
    }
    // アイテムの配列の初期化と生成
    private void initItems() {
        itemPos = new int[count][2];
        itemAnims = new SpriteAnimation[count];
        itemPosFixed = new int[count][2];
        itemState = new int[count];
        itemVelocity = new int[count][2];
        itemOffset = new int[count];
        splashAnims = new SpriteAnimation[count];/*アイテムあたり1アニメーション*/
        missed = new boolean[count];/*アイテムあたり1判定*/
        for (int i = 0; i < count; ++i) {
            itemAnims[i] = new SpriteAnimation(SceneAssets.catchCupAnim, 2);
            splashAnims[i] = new SpriteAnimation(SceneAssets.catchCupAnim, 8);
            itemPos[i][0] = spawnX;
            itemPos[i][1] = spawnY;
            itemPosFixed[i][0] = itemPos[i][0] << 6;
            itemPosFixed[i][1] = itemPos[i][1] << 6;
            itemState[i] = 0;
            // Each item draws its own sideways drift once here, while all share throwSpeed
            // downward.
            itemVelocity[i][0] = randomSpeed();/*左右*/
            itemVelocity[i][1] = throwSpeed;/*上下*/
            itemOffset[i] = 0;
            missed[i] = false;
        }
    }
    // ランダムなX方向の速度を生成
    private int randomSpeed() {
        int rand=0;
        // spawnMin is added to GameView.nextRandom(spawnRange - spawnMin); a result of 25 becomes
        // (25 << 6)/20 = 80, 1.25 px per tick.
        rand = GameView.nextRandom(spawnRange - spawnMin) + spawnMin;
        return (rand << 6) / 20;
    }
    // 次のアイテムをいつ出現させるかを決める
    private void spawnItem() {
        // spawnTimer grows by 50 per play tick, so index spawnTimer/1000 steps up every 20 ticks:
        // item 0 is released on the first tick, item 1 on the 21st, until the index reaches count.
        // The guard covers only the inner if, and the increment always runs.
        if(spawnTimer/1000<count)
        if (itemState[spawnTimer/1000] == 0) {
            itemState[spawnTimer/1000] = 1;
        }
        spawnTimer += 50;
    }
    
    // アイテムが画面外にあるかどうかをチェック
    private boolean isOffScreen(final int y) {
        // True once the item's bottom edge passes the top of the bar.
        if (y + itemHeight > GameCanvas.height - barHeight) {
            return true;
        }
        return false;
    }
     
    private void updateAll() {
        movePaddle();
        moveItems();
    }
    // アイテムの状態を0-5に応じて、描画位置を更新、落下速度に応じて下方に移動
    private void moveItems() {
        for (int i = 0; i < count; ++i) {
            switch (itemState[i]) {
                case 0:
                    break;
                case 1://スタンバイ_横スクロール
                // Starting at baseX and moving 4 px per tick, x must exceed baseX + 68, so falling
                // begins on the 18th tick at baseX + 72.
                itemPosFixed[i][0] += slideSpeed;
                itemPos[i][0] = itemPosFixed[i][0] >> 6;
                if (itemPos[i][0] > baseX + marginX) { // アイテムが待機状態から外れる位置までの設定
                    itemState[i] = 2;
                }
                itemAnims[i].nextFrame();//通常アニメ
                break;
                case 2:
            { // 落下中の処理
                itemAnims[i].setFrame(0);//初期化
                // The previous bottom edge lets the checks below fire only on the tick that
                // crosses a line.
                final int lastY = itemPos[i][1];/*missed判定用*/
                // 落下とランダム横移動の累積
                itemPosFixed[i][0] += itemVelocity[i][0];
                itemPos[i][0] = itemPosFixed[i][0] >> 6;
                itemPosFixed[i][1] += itemVelocity[i][1];
                itemPos[i][1] = itemPosFixed[i][1] >> 6;
                if ((lastY + itemHeight < (paddleY - 8) && itemPos[i][1] + itemHeight >= (paddleY - 8)) && !isOverPaddle(itemPos[i][0])) {
                    missed[i] = true;/*flag : miss */
                }else if ((lastY + itemHeight < (paddleY + 4) && itemPos[i][1] + itemHeight >= (paddleY + 4)) && isOverPaddle(itemPos[i][0])) {
                // Crossing 4 px below paddleY over the paddle snaps the bottom onto that line and
                // resyncs the fixed value, dropping the fraction.
                itemPos[i][1] = paddleY + 4 - itemHeight;
                itemPosFixed[i][1] = itemPos[i][1] << 6;
                // The stored offset lets state 3 keep the item at the same spot on the moving
                // paddle.
                itemOffset[i] = paddleX - itemPos[i][0];
                itemState[i] = 3;
                }
                // A snapped item cannot trigger this: its bottom at paddleY + 4 is height -
                // barHeight - 10, above the bar.
                if (isOffScreen(itemPos[i][1])) {//画面外
                    // A new animation replaces the item's one so state 4 plays from its first
                    // frame.
                    itemAnims[i] = new SpriteAnimation(SceneAssets.catchCupAnim, 4);
                    itemState[i] = 4;
                }
            } break;

            case 3:
            itemAnims[i].setFrame(0);
                // Caught items follow the paddle and sink 1 px per tick until the splash reaches
                // its last frame.
                itemPosFixed[i][1] += fallSpeed;
                itemPos[i][0] = paddleX - itemOffset[i]; // offsetの差分を保持しキャッチ
                itemPos[i][1] =  itemPosFixed[i][1] >> 6;
                splashAnims[i].nextFrame();
                if(splashAnims[i].isLastFrame()){
                    itemState[i] = 5;
                }
                break;

            case 4:
            // 画面外処理
            itemAnims[i].nextFrame();
            // The round ends in retry once this animation completes; the remaining items in this
            // loop are still processed.
            if(itemAnims[i].isLastFrame()){
                setState(6);
            }
            break;

            case 5:
                break;
            }
        }
    }
    // プレイヤーの入力に応じてパドルを移動
    private void movePaddle() {
        // Left wins when both flags are set.
        if (moveLeft) {
            paddleXFixed -= paddleSpeed;
            paddleX = paddleXFixed >> 6;
            // The fixed value is resynced after each clamp so its fraction cannot push past the
            // bound.
            if (paddleX < baseX + 68) { // 左境界の考慮
                paddleX = baseX + 68;
                paddleXFixed = (paddleX << 6);
            }
        } else if (moveRight) {
            paddleXFixed += paddleSpeed;
            paddleX = paddleXFixed >> 6;
            if (paddleX + paddleWidth > GameCanvas.width) { // 右の境界の考慮
                paddleX = GameCanvas.width - paddleWidth;
                paddleXFixed = paddleX << 6;
            }
        }
    }
    
    // アイテムがパドルの上に完全に乗ったかを判定
    private boolean isOverPaddle(final int x) {
        paddleWidthCache = paddleWidth;
        // The item's 8 px centre strip, x + 7 to x + 15, must lie strictly inside the paddle; for
        // the 38 px paddle this means paddleX - 7 < x < paddleX + 23.
        if (!(x + hitOffsetX > paddleX + hitOffset && x + hitOffsetX + hitWidth < paddleX + hitOffset + paddleWidthCache)) {
            return false;
        } else {
            return true;
        }
    }
    private void checkWin() {
        // gridX is refreshed on every tick, even before the round ends; with count 0 the loop is
        // empty and the result state is entered at once.
        countCaught();
        for (int i = 0; i < count; ++i) {
            if (itemState[i] != 5) {
                return;
            }
        }
        setState(5);
    }
    // スコア
    private void countCaught() {
        int caughtCount = 0;
        for (int i = 0; i < count; ++i) {
            if (itemState[i] == 5) {
                ++caughtCount;
            }
        }
        gridX = caughtCount;
    }
    private void drawItems(final Graphics g) {
        for (int i = 0; i < count; ++i) {
                // Missed items are left to drawMissed unless caught; waiting and finished items
                // are skipped.
                if (missed[i]==false || itemState[i] == 3) {
                    if (itemState[i] == 0/*待機影響なし*/ || itemState[i] == 5/*キャッチ済影響なし*/) {
                        continue;
                    }
                    itemAnims[i].draw(g, itemPos[i][0], itemPos[i][1]);
                }
        }
    }
    private void drawMissed(final Graphics g) {
        for (int i = 0; i < count; ++i) {
                if (missed[i]==true && itemState[i] != 0 && itemState[i] != 5 && itemState[i] != 3) {
                    itemAnims[i].draw(g, itemPos[i][0], itemPos[i][1]);
                }
                if(itemState[i] == 3){/* spray animation 出力位置補正*/ 
                    // The splash sits 13 px left of the item x (itemWidth/2 - 22) and 15 px above
                    // paddleY.
                    splashAnims[i].draw(g,itemPos[i][0]-22+itemWidth/2, paddleY-30+15);
                }
        }
    }
    private void drawPaddle(final Graphics g) {
                // Draw base stand
                switch (paddleType) {
                    case 0:
                    // Not advancing in retry freezes the stand; sprite 1 then copies its frame so
                    // both stay in step.
                    if(state!=6)SceneAssets.catchCupSprites[5].nextFrame();
                    SceneAssets.catchCupSprites[5].draw(g, paddleX, paddleY); // パッド
                    SceneAssets.catchCupSprites[1].setFrame(SceneAssets.catchCupSprites[5].getFrame()); //アニメ同期
                    // Sprite 1 is placed 26 px left of the paddle centre and 30 px above paddleY.
                    SceneAssets.catchCupSprites[1].draw(g,(paddleX-26+paddleWidth/2),paddleY-30);
                    break;

                    case 1:
                    if(state!=6)SceneAssets.catchCupSprites[6].nextFrame();
                    SceneAssets.catchCupSprites[6].draw(g, paddleX, paddleY); // パッド
                    SceneAssets.catchCupSprites[1].setFrame(SceneAssets.catchCupSprites[6].getFrame()); //アニメ同期
                    SceneAssets.catchCupSprites[1].draw(g,(paddleX-26+paddleWidth/2),paddleY-30);
                    break;

                    case 2:
                    if(state!=6)SceneAssets.catchCupSprites[7].nextFrame();
                    SceneAssets.catchCupSprites[7].draw(g, paddleX, paddleY); // パッド
                    SceneAssets.catchCupSprites[1].setFrame(SceneAssets.catchCupSprites[7].getFrame()); //アニメ同期
                    SceneAssets.catchCupSprites[1].draw(g,(paddleX-26+paddleWidth/2),paddleY-30);
                    break;
                }
    }
    
    // 静的背景の描画
    public final void onEvent(final int event) {
        switch (event) {
            case 6:
                // Paints the static background once into the back buffer; it reads barHeight,
                // baseX and baseY, so initValues must already have run.
                GameView.clipScreen(SceneAssets.backBufferGraphics);

                SceneAssets.backBufferGraphics.setColor(0xCA69F7);
                SceneAssets.backBufferGraphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

                GameView.fillTiled(SceneAssets.backBufferGraphics, SceneAssets.catchCupSprites[3],// 横送りBG
                    50, 35, (barHeight));

                SceneAssets.catchCupSprites[0].draw(SceneAssets.backBufferGraphics, baseX, baseY);//footer
                break;
        }
    }

    ///////////////////////////////////////////////////////////
    // レベルパラメータ読込
    private void configureLevel() {
        // Only levels 0 to 3 set values; higher levels add items and throw faster with a narrower
        // paddle, and other levels leave the fields unchanged.
        switch(level){
        case 0:
            paddleType = 2;
            paddleSpeedRaw = 100;

            count = 3;
            throwSpeedRaw = 80;/*縦送り飛び出し速度*/
            spawnMin = 5;spawnRange = 60;
            
            setDuration(-1);
            // gridY holds the item total and gridX starts at 0 for countCaught.
            setPosition(0,count);
            break;
        case 1:
            paddleType = 1;
            paddleSpeedRaw = 100;

            count = 5;
            throwSpeedRaw = 100;/*縦送り飛び出し速度*/
            spawnMin = 5;spawnRange = 80;
            
            setDuration(-1);
            setPosition(0,count);
            break;
        case 2:
            paddleType = 0;
            paddleSpeedRaw = 100;

            count = 10;
            throwSpeedRaw = 120;/*縦送り飛び出し速度*/
            spawnMin = 5;spawnRange = 100;
            
            setDuration(-1);
            setPosition(0,count);
            break;
        case 3:
            paddleType = 0;
            paddleSpeedRaw = 100;
            
            count = 10;
            throwSpeedRaw = 140;/*縦送り飛び出し速度*/
            spawnMin = 5;spawnRange = 100;
            
            setDuration(-1);
            setPosition(0,count);
            break;
            }
    }

}

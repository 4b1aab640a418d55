/*
 * Runs a stage screen in two modes chosen by the constructor command. Command 5 scrolls a stage
 * where slots rise, fall and can strike the hero while enemies drift down. Command 10 cycles
 * through climb, hold and wait periods, drawing sprites at spawned target spots and entering phase
 * 6 if the hero overlaps one during the wait. Each init method loads level numbers for the
 * variant, then setPhase stores a phase number in lastKey, and checkInput, update and paint branch
 * on mode and that phase. Motion keeps 64x fixed-point copies of pixel values, with per-tick steps
 * of (value << 6) / 20.
 */
import javax.microedition.lcdui.Graphics;

public class StageScreen implements GameScreen4 {
    /**
     * Returns a fresh two-element array, so writing into it leaves posX and posY unchanged. After
     * configureLevel or configureResults, index 1 holds the round goal and index 0 the rounds
     * finished so far.
     */
    public int[] getPosition() {
        return new int[]{this.posX, this.posY};
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * updateLanes and updateCycle call this with the finished round count after each completed
     * round.
     */
    public void setPosX(int x) {
        this.posX = x;
    }

    public int posX = 0, posY = 0;

    /**
     * Sets up the whole screen at once: handleCommand uses the command to pick the mode and the
     * variant to pick the level table.
     */
    public StageScreen(int cmd, int variant) {
        handleCommand(cmd, variant);
    }

    public int margin;
    /**
     * Static, so every instance reads the values from the latest updateCenter call. They must be
     * set from the screen size and margin before any hero or slot position is derived from them.
     */
    public static int centerX, baseY;
    /**
     * Times are in milliseconds. A duration of -1000, from setTimer(-1), marks the stage as
     * untimed: updateTimeLeft then leaves timeLeft alone and isTimeUp stays false.
     */
    public long timeLeft = 0, startTime = 0, duration = 10;
    public boolean timing = false, paused = false;
    public long pauseStart = 0;

    private int variant = 0;
    /**
     * hitWidth and hitHeight form the hero collision box used by checkCollision, and hitWidth is
     * also the clamp width in playing mode; heroHeight places the hero below baseY.
     */
    private final int hitWidth = 54, hitHeight = 42, heroHeight = 41;
    private int[] enemySpeeds;//对应三种sprite的速度
    private int[][] enemyPos, enemyPosFixed;//对应三种sprite的位置
    private int[] enemyKind;//对应三种sprite的种类
    private final int startX = 0;
    private final int stepSize = 1;
    private final int spawnGap = 2;
    private final int rowHeight = 28;
    private final int[] enemyHeights = {13, 9, 4};
    private int speedMax;
    private int speedMin;
    private int enemyCount;
    /**
     * Per-slot state for playing mode, each array sized slotCount. slotPos holds pixels and slotY
     * the 64x fixed-point y. The three flags mark the rising, falling and finished stages of each
     * slot's round.
     */
    private int[][] slotPos;
    private int[] slotY;
    private boolean[] slotHit;
    private boolean[] slotDone;
    private boolean[] slotActive;
    /**
     * Shuffled index order: placeDrops puts the slot named by the first entry under the hero and
     * scatters the others.
     */
    private int[] slotOrder;
    private int groundY;
    private int normalSpeed, fastSpeed;
    private int scrollSpeed;
    /**
     * Each pair stores a pixel offset and the same offset scaled by 64. Sub-pixel speeds
     * accumulate in the scaled value, and the pixel value is that value >> 6.
     */
    private int scrollX, scrollX16;
    private int groundX, groundX16;
    private int cloudX, cloudX16;
    private final int dropWidth = 19;
    private final int gapStep = 10;
    private final int heroBoxH = 56;
    private final int cloudGap = 38;
    /**
     * Hero x in 64x fixed point. moveHero adds speedNow here, and clampHero rewrites it whenever
     * heroX is clamped.
     */
    private int heroPos16 = 0;
    private final int cloudBase = -77;
    private final int rowGap = 39;
    private final int rowCount = 13;
    private final int pillarCount = 5;
    /**
     * Playing-mode level numbers from configureLevel. firstDelay and laneStep decide when each
     * slot starts rising, maxRounds ends the stage, and slotCount is 1 to 3.
     */
    private int firstDelay, maxRounds, slotCount;
    private int laneStep;
    private int minY, maxY;
    /**
     * Raw speeds in pixels per 20 ticks, which the init methods turn into fixed-point per-tick
     * steps. dropLimit is how far above groundY a slot rises.
     */
    private int jumpFloor, jumpFloorAlt, jumpMin, jumpMax, dropLimit, dropSpeed, fallSpeed;
    private int upSpeedFast;
    private final int bgWidth = 20;
    private final int bgHeight = 87;
    private int speedNow;
    private final int lanesY = 72;
    private int mode;
    private final int lanesHeight = 30;
    private final int lanesGap = 34;
    private final int lanesBase = -99;
    private final int cloudOffset = -82;
    private final int cloudStep = -23;
    private final int slotStep = 40;
    /**
     * Holds the current phase number written by setPhase, not a key code.
     */
    private int lastKey;
    /**
     * These names double as the phase numbers 2, 4, 5 and 6 that setPhase stores in lastKey;
     * checkInput, update and paint switch on them.
     */
    private final byte keyUp = 2, keyDown = 4, keyLeft = 5, keyRight = 6;
    private int heroX, heroY;
    private int timerTicks = 0;
    /**
     * Gradient colors that drawScreen hands to fillColorBandsRange for command 5; palette below is
     * used for command 10.
     */
    private final int[] bgColors = {0x0D7DE9, 0x1485EC, 0x1A8CEF, 0x1F93F1,
            0x259AF4, 0x2CA3F7, 0x34ACFA, 0x3CB7FE};
    private int roundCount;
    private int groundOffset, groundScroll;
    private int groundOffset16, groundScroll16;
    private final int sideGap = 28;
    private final int sideSpeed = 39;
    private final int sideCount = 30;
    private int roundsDone;
    /**
     * Per-slot counter in playing mode. It rises by 50 per updateLanes call until that slot's
     * start time is reached.
     */
    private int[] slotWait;
    public int[] palette = {
            0x24242B, 0x242443, 0x242456, 0x242467,
            0x252579, 0x2E3288, 0x3B458E, 0x4B5A93
    };
    private final int maxSteps = 15;
    private int waitTimer;
    private final int hazardCount = 6;
    private final int laneStart = 54;
    /**
     * Slot index recorded by checkCollision. moveLanes leaves this slot in place while the phase
     * is 6.
     */
    private int lastHitSlot;
    private int holdTimer;

    private int goalRounds; // 目标轮次
    private int targetCount; // 采样点数量（子弹只显示前 targetCount 个）

    private int climbTime; // 进入停留阶段前的计时上限
    private int[] targetX; // 采样点 X
    private int targetY;
    private int holdTime; // 停留时长
    private int waitTime; // 等待时长
    private boolean holding;         // 当前是否处于“停留阶段”
    private boolean waitingDone;     // 当前是否处于“等待阶段”


    /**
     * Margin is the strip left at the bottom of the screen. Changing it recomputes centerX and
     * baseY, so call this before anything reads them.
     */
    public void setMargin(int h) {
         margin = h;
         updateCenter();
     }

/**
 * baseY centers the area between the top 50 pixels and the bottom margin. Example: a
 * 320-pixel-high screen with margin 70 gives (320 - 70 - 50) / 2 + 50 = 150.
 */
public void updateCenter() {
    centerX = MainCanvas.screenWidth / 2;
    baseY   = ((MainCanvas.screenHeight - margin - 50) / 2) + 50;
}

public int getScrollOffset() {
    return margin;
}
public boolean isPaused() {
    return paused;
}
/**
 * Refreshes timeLeft only for timed stages. While running and not paused it is duration minus
 * elapsed time, floored at 0. Before startTimer it mirrors duration, and while paused it keeps its
 * last value.
 */
public void updateTimeLeft(){
    if(duration > -1000) {
        if(timing) {
            if(!paused) {
                timeLeft = duration - (System.currentTimeMillis() - startTime);
                if(timeLeft < 0) {
                    timeLeft = 0;
                }
            }
        } else {
            timeLeft = duration;
        }
    }
}public void setTimer(int timer) {
    // Takes seconds. resetTimer first stops any running count. An argument of -1 becomes -1000 and
    // also sets timeLeft to -1000, so the stage counts as untimed from the start.
    resetTimer();
    duration = timer * 1000;
    if(duration == -1000) {
        timeLeft = -1000;
    }
}public void startTimer() {
    // Only the first call after resetTimer records the start time, so update can call this every
    // tick without restarting the count. It clears paused directly, leaving startTime as it was.
    if(!timing) {
        startTime = System.currentTimeMillis();
        timing = true;
        updateTimeLeft();
    }
    if(paused) {
        paused = false;
    }
}public void resetTimer() {
    paused = false;
    timing = false;
    timeLeft = 0;
}public void pauseTimer() {
    // Records when the pause began so resumeTimer can push startTime forward by the paused span.
    if(!paused) {
        paused = true;
        pauseStart = System.currentTimeMillis();
    }
}
public void resumeTimer() {
    if(paused) {
        paused = false;
        // Shifting startTime by the pause length keeps updateTimeLeft from counting the paused
        // time as elapsed.
        startTime += System.currentTimeMillis() - pauseStart;
    }
}
public long getTimeLeft() {
    return timeLeft;
}
public boolean isTimeUp() {
    // True only for a real countdown at zero; the -1000 untimed marker fails the lower bound.
    if(timeLeft <= 0 && timeLeft > -1000) {
        return true;
    }
    return false;
}


    public int getStage() {
        return variant;
    }

    /**
     * Commands other than 5 and 10 only store mode and variant and leave level state unset. Both
     * known commands end in phase 2, the running phase.
     */
    public void handleCommand(int cmd, int variant) {
        mode = cmd;
        this.variant = variant;
        switch (cmd) {
            case 5:
                initPlaying();
                setPhase(2);
                break;
            case 10:
                initResults();
                setPhase(2);
                break;
        }
    }

    private void initPlaying() {
        // Margin is set first because the hero, ground and enemy positions below read baseY,
        // centerX and margin.
        setMargin(70);
        configureLevel();
        // Each raw value v becomes a per-tick fixed-point step (v << 6) / 20. Example: jumpFloor
        // -100 gives -6400 / 20 = -320, which is -5 pixels per tick; jumpMin -60 in variant 0
        // gives -192, or -3 pixels.
        upSpeedFast = (jumpFloorAlt << 6) / 20;
        normalSpeed = (minY << 6) / 20;
        fastSpeed = (maxY << 6) / 20;
        scrollSpeed = (jumpFloor << 6) / 20;
        dropSpeed = (jumpMin << 6) / 20;
        fallSpeed = (jumpMax << 6) / 20;
        groundOffset = 0;
        groundOffset16 = groundOffset << 6;
        groundScroll = 0;
        groundScroll16 = groundScroll << 6;
        // placeDrops still uses this centered x for the first slot, before setPhase(2) moves the
        // hero to x = 80.
        heroX = centerX - 27;
        heroPos16 = heroX << 6;
        heroY = baseY + heroHeight;
        roundsDone = 0;
        groundY = baseY + 10;
        // The slot arrays must exist before resetEnemySlots and placeDrops write to them.
        slotPos = new int[slotCount][2];
        slotY = new int[slotCount];
        slotOrder = new int[slotCount];
        slotHit = new boolean[slotCount];
        slotActive = new boolean[slotCount];
        slotDone = new boolean[slotCount];
        slotWait = new int[slotCount];
        resetEnemySlots();
        placeDrops();
        createEnemies();
    }

    /** 初始化小怪 */
    private void createEnemies() {
        enemySpeeds = new int[enemyCount];
        enemyPos = new int[enemyCount][2];
        enemyPosFixed = new int[enemyCount][2];
        enemyKind = new int[enemyCount];
        // Each enemy gets a kind that indexes the three-entry enemyHeights, an x that keeps its
        // sprite on screen, and a y between 50 and the ground strip line. Its speed is speedMin
        // plus GameUtils.randomInt(speedMax - speedMin). Because + binds tighter than <<, the sum
        // is scaled by 64 before dividing: a roll of 20 plus 10 gives 1920 / 20 = 96, or 1.5
        // pixels per tick.
        for (int i = 0; i < enemyCount; i++) {
            enemyKind[i] = GameUtils.randomInt(3);
            enemyPos[i][0] = GameUtils.randomInt(MainCanvas.screenWidth - enemyHeights[enemyKind[i]]);
            enemyPos[i][1] = 50 + GameUtils.randomInt(MainCanvas.screenHeight - 50 - margin - rowHeight);
            enemyPosFixed[i][0] = enemyPos[i][0] << 6;
            enemyPosFixed[i][1] = enemyPos[i][1] << 6;
            enemySpeeds[i] = (GameUtils.randomInt(speedMax - speedMin) + speedMin << 6) / 20;
        }
    }
    /**
     * Clears every slot's flags and wait counter so a new round starts with all slots idle;
     * updateLanes calls it between rounds.
     */
    private void resetEnemySlots() {
        for(int i = 0; i < slotCount; ++i) {
            slotHit[i] = false;
            slotActive[i] = false;
            slotDone[i] = false;
            slotWait[i] = 0;
        }
    }
    private void placeDrops() {
        // A single slot needs no order. With two or three slots, the shuffled order decides which
        // slot sits under the hero's center (heroX + 27 - 9) and which get random x values on
        // screen. Every slot's y is reset to groundY.
        if (slotCount != 1) {
            int[] temp = new int[slotCount];
            for (int i = 0; i < slotCount; i++) temp[i] = i;
            slotOrder = GameUtils.shuffled(temp);
        }

        // slotCount values other than 1 to 3 leave the positions untouched.
        switch (slotCount) {
            case 1:
                slotPos[0][0] = GameUtils.randomInt(MainCanvas.screenWidth - dropWidth);
                slotPos[0][1] = groundY;
                slotY[0] = slotPos[0][1] << 6;
                break;

            case 2:
                slotPos[slotOrder[0]][0] = heroX + 27 - 9;
                slotPos[slotOrder[1]][0] = GameUtils.randomInt(MainCanvas.screenWidth - dropWidth);
                slotPos[0][1] = groundY;
                slotY[0] = slotPos[0][1] << 6;
                slotPos[1][1] = groundY;
                slotY[1] = slotPos[1][1] << 6;
                break;

            case 3:
                slotPos[slotOrder[0]][0] = heroX + 27 - 9;
                slotPos[slotOrder[1]][0] = GameUtils.randomInt(MainCanvas.screenWidth - dropWidth);
                slotPos[slotOrder[2]][0] = GameUtils.randomInt(MainCanvas.screenWidth - dropWidth);
                slotPos[0][1] = groundY;
                slotY[0] = slotPos[0][1] << 6;
                slotPos[1][1] = groundY;
                slotY[1] = slotPos[1][1] << 6;
                slotPos[2][1] = groundY;
                slotY[2] = slotPos[2][1] << 6;
                break;
        }
    }
    /**
     * Variants differ in jumpMin, jumpMax, dropLimit, slotCount and laneStep. Each one makes the
     * timer untimed and stores the round goal in posY. Variants outside 0 to 3 leave the fields as
     * they were.
     */
    private void configureLevel() {
        switch (variant) {
            case 0:
                jumpMin = -60;
                jumpMax = 60;
                dropLimit = 50;
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                firstDelay = 1500;
                maxRounds = 3;
                slotCount = 1;
                laneStep = 500;
                enemyCount = 20;
                speedMin = 10;
                speedMax = 50;
                setTimer(-1);
                setPosition(0, maxRounds);
                break;
            case 1:
                jumpMin = -120;
                jumpMax = 120;
                dropLimit = 50;
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                firstDelay = 1500;
                maxRounds = 3;
                slotCount = 2;
                laneStep = 500;
                enemyCount = 20;
                speedMin = 10;
                speedMax = 50;
                setTimer(-1);
                setPosition(0, maxRounds);
                break;
            case 2:
                jumpMin = -160;
                jumpMax = 160;
                dropLimit = 60;
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                firstDelay = 1500;
                maxRounds = 3;
                slotCount = 3;
                laneStep = 700;
                enemyCount = 20;
                speedMin = 10;
                speedMax = 50;
                setTimer(-1);
                setPosition(0, maxRounds);
                break;
            case 3:
                jumpMin = -180;
                jumpMax = 180;
                dropLimit = 60;
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                firstDelay = 1500;
                maxRounds = 3;
                slotCount = 3;
                laneStep = 700;
                enemyCount = 20;
                speedMin = 10;
                speedMax = 50;
                setTimer(-1);
                setPosition(0, maxRounds);
                break;
        }
    }

    /**
     * Uses the same fixed-point setup as initPlaying for the hero speeds and the shared scroll
     * speed, but without the slot speeds. targetX is sized from targetCount, so configureResults
     * must run first.
     */
    private void initResults() {
        setMargin(70);
        configureResults();
        upSpeedFast = (jumpFloorAlt << 6) / 20;
        normalSpeed = (minY << 6) / 20;
        fastSpeed = (maxY << 6) / 20;
        scrollSpeed = (jumpFloor << 6) / 20;
        scrollX = 0;
        scrollX16 = scrollX << 6;
        groundX = 0;
        groundX16 = groundX << 6;
        cloudX = 0;
        cloudX16 = cloudX << 6;


        heroX = centerX - 28;
        heroPos16 = heroX << 6;
        heroY = baseY + 40;
        // cloudBase places the target sprites 77 pixels above baseY.
        targetY = baseY + cloudBase;
        roundCount = 0;
        timerTicks = 0;
        holdTimer = 0;
        waitTimer = 0;
        holding = false;
        waitingDone = false;
        targetX = new int[targetCount];
        roundCount = 0;
    }


    /**
     * Variants 0 to 2 raise targetCount from 1 to 3 over three rounds; variant 3 keeps three
     * targets and needs five rounds. Timing is the same everywhere: 1500 climb, 1000 hold and 500
     * wait, counted in steps of 50 per tick.
     */
    private void configureResults() {
        switch(variant) {
            case 0:
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                climbTime = 1500;
                holdTime = 1000;
                waitTime = 500;
                goalRounds = 3;
                targetCount = 1;
                setTimer(-1);
                setPosition(0, goalRounds);
                break;
            case 1:
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                climbTime = 1500;
                holdTime = 1000;
                waitTime = 500;
                goalRounds = 3;
                targetCount = 2;
                setTimer(-1);
                setPosition(0, goalRounds);
                break;
            case 2:
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                climbTime = 1500;
                holdTime = 1000;
                waitTime = 500;
                goalRounds = 3;
                targetCount = 3;
                setTimer(-1);
                setPosition(0, goalRounds);
                break;
            case 3:
                jumpFloor =-100;
                jumpFloorAlt = -100;
                minY = 0;
                maxY = 200;
                climbTime = 1500;
                holdTime = 1000;
                waitTime = 500;
                goalRounds = 5;
                targetCount = 3;
                setTimer(-1);
                setPosition(0, goalRounds);
                break;
        }
    }



    /**
     * Runs the side effects for the mode and then keeps the phase number in lastKey. Phase 2
     * restarts timerTicks and, in playing mode, puts the hero at x = 80. Phase 4 hands margin and
     * variant to GameUtils.startStage. Phases 5 and 6 pause the timer and call
     * GameUtils.resetFailure. Other numbers are stored with no side effect.
     */
    public void setPhase(int mode) {
        if(this.mode == 10){
            switch (mode) {
                case 2:
                    timerTicks = 0;
                    break;
                case 4:
                    GameUtils.startStage(margin,variant);
                    pauseTimer();
                    break;
                case 5:
                    pauseTimer();
                    GameUtils.resetFailure();
                    break;
                case 6:
                    pauseTimer();
                    GameUtils.resetFailure();
                    timerTicks = 0;
                    break;
            }
        }else{
            switch (mode) {
                case 2:
                    timerTicks = 0;
                    heroX = 80;
                    heroPos16 = heroX << 6;
                    break;
                case 4:
                    GameUtils.startStage(margin,variant);
                    pauseTimer();
                    break;
                case 5:
                    pauseTimer();
                    GameUtils.resetFailure();
                    break;
                case 6:
                    pauseTimer();
                    GameUtils.resetFailure();
                    break;
            }
        }
        this.lastKey = mode;
    }

    /**
     * Sets the hero's per-tick step from the key state. In phase 2, state 4 or -16384 gives
     * upSpeedFast (-5 pixels), state 8 or -8192 gives fastSpeed (640, or 10 pixels), and anything
     * else stops the hero. Phase 4 always stops it, and other phases keep the previous step.
     */
    public void checkInput() {
        if(mode == 10){
            switch(lastKey){
                case keyUp:
                    if(MainCanvas.getKeyState() == 4||MainCanvas.getKeyState() == -16384) {
                        speedNow = upSpeedFast;
                    }
                    else if(MainCanvas.getKeyState() == 8||MainCanvas.getKeyState() == -8192) {
                        speedNow = fastSpeed;
                    }
                    else {
                        speedNow = normalSpeed;
                    }
                    break;
                case keyDown:
                    speedNow = normalSpeed;
                    break;
            }
        }else{
            switch(lastKey) {
                case keyUp:
                    if(MainCanvas.getKeyState() == 4||MainCanvas.getKeyState() == -16384) {
                        speedNow = upSpeedFast;
                    }
                    else if(MainCanvas.getKeyState() == 8||MainCanvas.getKeyState() == -8192) {
                        speedNow = fastSpeed;
                    }
                    else {
                        speedNow = normalSpeed;
                    }
                    break;
                case keyDown:
                    speedNow = normalSpeed;
                    break;
            }
        }
    }

    /**
     * Runs one tick for the current mode and phase, and refreshes timeLeft at the end for every
     * phase. In results mode, phase 2 starts the timer, scrolls, moves and clamps the hero to
     * heroBoxH, then advances the climb, hold and wait counters before testing targets.
     */
    public void update() {
        if(mode == 10){
            switch(lastKey){
                case keyUp:
                    startTimer();
                    // Never true for untimed stages, since timeLeft stays -1000.
                    if (isTimeUp()) {
                        setPhase(5);
                    }
                    scrollBackground();
                    moveHero();
                    clampHero(heroBoxH);
                    updateCountdown();
                    updateCycle();
                    checkHits();
                    break;
                case keyDown:
                    // Phase 4 calls GameUtils.addScore every tick while the scene keeps scrolling
                    // and the hero can still move.
                    GameUtils.addScore();
                    scrollBackground();
                    moveHero();
                    clampHero(heroBoxH);
                    break;
                case keyLeft:
                    GameUtils.addTimerBonus();
                    break;
                case keyRight:
                    GameUtils.addTimerBonus();
                    break;
            }
        }else{
            switch(lastKey) {
                case keyUp:
                    startTimer();
                    if (isTimeUp()) {
                        setPhase(5);
                    }
                    // In playing mode, phase 2 runs updateLanes before and after moveLanes. Each
                    // tick therefore raises the slot wait counters by 100 and checks twice for a
                    // finished round. Collision is tested after the slots move.
                    scrollGround();
                    moveEnemies();
                    ++timerTicks;
                    moveHero();
                    clampHero(hitWidth);
                    updateLanes();
                    moveLanes();
                    checkCollision();
                    updateLanes();
                    break;
                case keyDown:
                    scrollGround();
                    moveEnemies();
                    moveHero();
                    clampHero(hitWidth);
                    // Phase 4 keeps scrolling, calls GameUtils.addScore and holds the timer paused
                    // on every tick.
                    GameUtils.addScore();
                    pauseTimer();
                    break;
                // Phase 5 calls addTimerBonus and pauses. Phase 6 also counts timerTicks, which
                // setPhase(2) clears.
                case keyLeft:
                    GameUtils.addTimerBonus();
                    pauseTimer();
                    break;
                case keyRight:
                    ++timerTicks;
                    GameUtils.addTimerBonus();
                    break;
            }
        }
        updateTimeLeft();
    }

    /**
     * Draws back to front. Phase 4 overlays the stage result, and phases 5 and 6 overlay the fail
     * text, both at centerX and baseY. In results mode, phases 5 and 6 swap the hero sprite for
     * sprite 14.
     */
    public void paint(Graphics g) {
        if(mode == 10){
            switch(lastKey){
                case keyUp:
                    paintBackground(g);
                    paintHero(g);
                    paintBullets(g);
                    paintTargets(g);
                    paintTop(g);
                    break;
                case keyDown:
                    paintBackground(g);
                    paintHero(g);
                    paintTop(g);
                    GameUtils.drawStageResult(g, centerX, baseY);
                    break;
                case keyLeft:
                    paintBackground(g);
                    paintHeroAlt(g);
                    paintBullets(g);
                    paintTargets(g);
                    paintTop(g);
                    GameUtils.drawFailText(g, centerX, baseY);
                    break;
                case keyRight:
                    paintBackground(g);
                    paintHeroAlt(g);
                    paintBullets(g);
                    paintTargets(g);
                    paintTop(g);
                    GameUtils.drawFailText(g, centerX, baseY);
                    break;
            }
        }else{
            switch (lastKey) {
                case keyUp:
                    paintGround(g);
                    paintLanes(g);

                    paintClouds(g);
                    paintPlayer(g);

                    paintSlots(g);
                    paintEnemies(g);
                    break;
                case keyDown:
                    paintGround(g);
                    paintLanes(g);
                    paintClouds(g);
                    paintPlayer(g);

                    paintSlots(g);
                    paintEnemies(g);
                    GameUtils.drawStageResult(g, centerX, baseY);
                    break;
                case keyLeft:
                    paintGround(g);
                    paintLanes(g);
                    paintClouds(g);
                    paintPlayer(g);
                    paintSlots(g);
                    paintEnemies(g);

                    GameUtils.drawFailText(g, centerX, baseY);
                    break;
                case keyRight:
                    paintGround(g);
                    paintLanes(g);
                    paintClouds(g);
                    paintPlayer(g);

                    paintSlots(g);
                    paintEnemies(g);

                    GameUtils.drawFailText(g, centerX, baseY);
                    break;
            }
        }
    }


    /**
     * heroX is always derived from the fixed-point value, so fractional steps carry over between
     * ticks.
     */
    private void moveHero() {
        heroPos16 += speedNow;
        heroX = heroPos16 >> 6;
    }
    /**
     * During the climb timerTicks grows by 50 per tick. With climbTime 1500 it reaches the limit
     * after 30 increments, and the next call starts holding, spawns targets and clears timerTicks.
     */
    private void updateCountdown() {
        if (!holding && !waitingDone) {
            if (timerTicks >= climbTime) {
                holding = true;
                spawnTargets();
                timerTicks = 0;
            } else {
                timerTicks += 50;
            }
        }
    }


    /**
     * With one target its x is random within screenWidth - 39. With more, the first target sits 13
     * pixels left of heroX and the rest are random.
     */
    private void spawnTargets() {
        if (targetCount <= 1) {
            targetX[0] = GameUtils.randomInt(MainCanvas.screenWidth - 39);
        }
        else {
            targetX[0] = heroX - 13;
            for (int i = 1; i < targetCount; i++) {
                targetX[i] = GameUtils.randomInt(MainCanvas.screenWidth - 39);
            }
        }
    }
    /**
     * Three layers share scrollSpeed and wrap at their tile widths (87 for the top strip, 38 and
     * 30 lower down), matching the spacing used when painting. Example: at -5 pixels per tick,
     * scrollX goes -85, then -90, and -90 wraps to -3. Rewriting the scaled value after a wrap
     * keeps it in step with the pixel value.
     */
    private void scrollBackground() {

        scrollX16 += scrollSpeed;
        scrollX = scrollX16 >> 6;      // 用右移替代 /64
        if (scrollX < -87) {           // 仅负向回卷，避免除法
            scrollX += 87;
            scrollX16 = scrollX << 6;
        }

        groundX16 += scrollSpeed;
        groundX = groundX16 >> 6;
        if (groundX < -38) {
            groundX += 38;
            groundX16 = groundX << 6;
        }
        cloudX16 += scrollSpeed;
        cloudX = cloudX16 >> 6;
        if (cloudX < -30) {
            cloudX += 30;
            cloudX16 = cloudX << 6;
        }

    }
    /**
     * The hold lasts until holdTimer reaches holdTime (1000 takes 20 increments of 50), then the
     * wait runs to waitTime. A finished wait counts a round, reports it through setPosX, and
     * enters phase 4 once goalRounds is reached. During the climb neither branch runs.
     */
    private void updateCycle() {
        if (holding && !waitingDone) {
            if (holdTimer >= holdTime) {
                holding = false;
                waitingDone = true;
                holdTimer = 0;
            } else {
                holdTimer += 50;
            }
        }
        else if (!holding && waitingDone) {
            if (waitTimer >= waitTime) {
                waitingDone = false;
                waitTimer = 0;
                ++roundCount;
                this.setPosX(roundCount);
                if (roundCount >= goalRounds) {
                    setPhase(4);
                }
            } else {
                waitTimer += 50;
            }
        }
    }
    /**
     * Each strip draws one more tile than fits across the screen, so an offset between 0 and minus
     * the tile width never leaves a gap at the right edge.
     */
    private void paintBackground(Graphics g) {
        GameUtils.resetClip(g);

        for (int i = 0; i <= MainCanvas.screenWidth / 30 + 1; i++)
            Resources.dtdwSprites[13].drawAt(g, (i * 30 + cloudX), baseY + bgWidth + 52);
        for (int i = 0; i <= MainCanvas.screenWidth / 38 + 1; i++)
            Resources.dtdwSprites[9].drawAt(g, i * 38 + groundX, baseY + 34);
    }
    private void paintTop(Graphics g) {
        for (int i = 0; i <= MainCanvas.screenWidth / 87 + 1; i++)
            Resources.dtdwSprites[11].drawAt(g, i * 87 + scrollX , baseY - 99);
    }
    /**
     * Advances the animation one frame per paint.
     */
    private void paintHero(Graphics g) {
        Resources.dtdwSprites[8].drawAt(g,heroX,heroY);
        Resources.dtdwSprites[8].nextFrame();
    }
    /**
     * These sprites show only while holding, at targetX - 18 and 82 pixels above baseY; the frame
     * advances on every paint either way.
     */
    private void paintBullets(Graphics g) {
        if(holding){
        for (int i = 0; i < targetCount; i++) {
            Resources.dtdwSprites[12].drawAt(g, targetX[i] - 23 + 5, baseY - 82);
        }
        }
        Resources.dtdwSprites[12].nextFrame();
    }
    /**
     * Targets show and animate only while waitingDone is set, which is the same window in which
     * checkHits tests them.
     */
    private void paintTargets(Graphics g) {
        if(waitingDone) {
        for (int i = 0; i < targetCount; i++) {
            Resources.dtdwSprites[10].drawAt(g, targetX[i], targetY);}
        Resources.dtdwSprites[10].nextFrame();
        }

    }
    private void paintHeroAlt(Graphics g) {
        Resources.dtdwSprites[14].drawAt(g,heroX,heroY);
        Resources.dtdwSprites[14].nextFrame();
    }
    /**
     * The hero span from heroX to heroX + 56 must overlap the range from targetX + 13 to targetX +
     * 20. Example: a target at x 100 is hit by a hero at x 60, since 60 <= 120 and 116 >= 113.
     * Each overlapping target calls setPhase(6) again.
     */
    private void checkHits() {
            if (waitingDone)
                for (int i = 0; i < targetCount; i++) {
                int targetCenterX = targetX[i] + 20;
                int playerLeft = heroX;
                int playerRight = heroX + heroBoxH;
                if (playerLeft <= targetCenterX && playerRight >= targetX[i] + 13) {
                    setPhase(6);
                }
            }
    }

    /**
     * The ground strip sits 28 pixels above the bottom margin. Enemies respawn when they pass this
     * line, and the playing gradient in drawScreen stops here.
     */
    private void paintGround(Graphics g) {
        GameUtils.resetClip(g);
        for (int i = 0; i <= MainCanvas.screenWidth / 30 + 1; i++)
            Resources.dtdwSprites[2].drawAt(g, ((i * 30 + groundScroll)), MainCanvas.screenHeight - margin - 28);
    }
    /**
     * Falling slots use sprite 7; paintLanes draws the rising ones.
     */
    private void paintSlots(Graphics g) {
        for(int i = 0; i < slotCount; ++i) {
            if (slotActive[i]) {
                Resources.dtdwSprites[7].drawAt(g, slotPos[i][0], slotPos[i][1]);
            }
        }
    }
    /**
     * This strip is drawn 39 pixels above the ground strip and scrolls with groundOffset, which
     * wraps at its 28-pixel tile spacing.
     */
    private void paintClouds(Graphics g) {
        for (int i = 0; i <= MainCanvas.screenWidth / 28 + 1; i++)
            Resources.dtdwSprites[1].drawAt(g, (i * 28 + groundOffset), MainCanvas.screenHeight - margin - 28 - 39);
    }
    /**
     * Kinds 0 to 2 pick sprites 3 to 5; moveEnemies may change the kind when an enemy respawns.
     */
    private void paintEnemies(Graphics g) {
        for (int i = 0; i < enemyCount; ++i) {
            switch (enemyKind[i]) {
                case 0:
                    Resources.dtdwSprites[3].drawAt(g, enemyPos[i][0], enemyPos[i][1]);
                    break;
                case 1:
                    Resources.dtdwSprites[4].drawAt(g, enemyPos[i][0], enemyPos[i][1]);
                    break;
                case 2:
                    Resources.dtdwSprites[5].drawAt(g, enemyPos[i][0], enemyPos[i][1]);

            }
        }
    }

    /**
     * Rising slots, those with slotHit set, use sprite 6 at the same slot position.
     */
    private void paintLanes(Graphics g) {
        for(int i = 0; i < slotCount; ++i) {
            if (slotHit[i]) {
                Resources.dtdwSprites[6].drawAt(g, slotPos[i][0], slotPos[i][1]);
            }
        }
    }

    /**
     * The animation advances only in phases 2 and 4, so the hero holds still on the fail screens.
     */
    private void paintPlayer(Graphics g) {
        Resources.dtdwSprites[0].drawAt(g,heroX,heroY);
        if(lastKey == keyUp||lastKey == keyDown){
            Resources.dtdwSprites[0].nextFrame();
        }

    }

    /**
     * groundOffset wraps at 28 for paintClouds and groundScroll at 30 for paintGround; both move
     * at scrollSpeed.
     */
    private void scrollGround() {
        groundOffset16 += scrollSpeed;
        groundOffset = groundOffset16 >> 6;
        if (groundOffset < -28) {
            groundOffset += 28;
            groundOffset16 = groundOffset << 6;
        }
        groundScroll16 += scrollSpeed;
        groundScroll = groundScroll16 >> 6;
        if (groundScroll < -30) {
            groundScroll += 30;
            groundScroll16 = groundScroll << 6;
        }

    }
    /**
     * Horizontal scrolling applies only in phases 2 and 4, but each enemy always falls at its own
     * speed.
     */
    private void moveEnemies() {
        for (int i = 0; i < enemyCount; ++i) {
            if (lastKey == keyUp||lastKey == keyDown) {
                enemyPosFixed[i][0] += scrollSpeed;
                enemyPos[i][0] = enemyPosFixed[i][0] >> 6;
            }
            enemyPosFixed[i][1] += enemySpeeds[i];
            enemyPos[i][1] = enemyPosFixed[i][1] >> 6;
            // An enemy that goes past the left edge by more than its enemyHeights entry returns at
            // the right edge with a new kind, a new y and a new speed.
            if (enemyPos[i][0] < -enemyHeights[enemyKind[i]]) {
                enemyKind[i] = GameUtils.randomInt(3);
                enemyPos[i][0] = MainCanvas.screenWidth;
                enemyPos[i][1] = 50 + GameUtils.randomInt(MainCanvas.screenHeight - 50 - margin - rowHeight);
                enemyPosFixed[i][0] = enemyPos[i][0] << 6;
                enemyPosFixed[i][1] = enemyPos[i][1] << 6;
                enemySpeeds[i] = (GameUtils.randomInt(speedMax - speedMin) + speedMin << 6) / 20;
            }
            // An enemy that falls below the ground strip line returns at a random x just above y
            // 50, with a new kind and speed. Both fixed-point values are rewritten so the next
            // step starts from the new spot.
            if (enemyPos[i][1] > MainCanvas.screenHeight - margin - rowHeight) {
                enemyKind[i] = GameUtils.randomInt(3);
                enemyPos[i][0] = GameUtils.randomInt(MainCanvas.screenWidth - enemyHeights[enemyKind[i]]);
                enemyPos[i][1] = 50 - enemyHeights[enemyKind[i]];
                enemyPosFixed[i][0] = enemyPos[i][0] << 6;
                enemyPosFixed[i][1] = enemyPos[i][1] << 6;
                enemySpeeds[i] = (GameUtils.randomInt(speedMax - speedMin) + speedMin << 6) / 20;
            }
        }
    }


    /**
     * An idle slot (not rising, falling or done) counts up to firstDelay + i * laneStep and then
     * starts rising. Example, variant 1: slot 0 starts at 1500 and slot 1 at 2000. Starting slot 0
     * also reruns placeDrops, which picks new x values and sets every slot's y back to groundY.
     */
    private void updateLanes() {
        for(int i = 0; i < slotCount; ++i) {
            if (!slotActive[i] && !slotHit[i] && !slotDone[i]) {
                if (slotWait[i] >= firstDelay + i * laneStep) {
                    slotHit[i] = true;
                    if (i == 0) {
                        placeDrops();
                    }
                } else {
                    slotWait[i] += 50;
                }
            }
        }
        // When every slot has landed, a round ends and its count goes to posX. Phase 4 follows
        // once maxRounds is reached; otherwise all slots return to idle with their wait counters
        // at zero, so the delays repeat.
        if (allLanded()) {
            ++roundsDone;
            this.setPosX(roundsDone);
            if (roundsDone >= maxRounds) {
               setPhase(4);
            }
            else {
                resetEnemySlots();
            }
        }
    }
    private boolean allLanded() {
        for(int i = 0; i < slotCount; ++i) {
            if (!slotDone[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rising slots move by dropSpeed, which is negative and so moves them up, until they pass
     * groundY - dropLimit. There they are pinned and switch to falling. Falling slots move by
     * fallSpeed until they pass groundY + 15, then snap to groundY and are done. Example, variant
     * 0: with groundY 160 and dropLimit 50 a slot pins at 110, then falls in 3-pixel steps until y
     * passes 175.
     */
    private void moveLanes() {
        for(int i = 0; i < slotCount; ++i) {
            // While the phase is 6, the slot that hit the hero stays where it is.
            if (lastKey != keyRight || i != lastHitSlot) {
                if (slotHit[i]) {
                    slotY[i] += dropSpeed;
                    slotPos[i][1] = slotY[i] >> 6;
                    if (slotPos[i][1] < groundY - dropLimit) {
                        slotPos[i][1] = groundY - dropLimit;
                        slotY[i] = slotPos[i][1] << 6;
                        slotHit[i] = false;
                        slotActive[i] = true;
                    }
                }

                if (slotActive[i]) {
                    slotY[i] += fallSpeed;
                    slotPos[i][1] = slotY[i] >> 6;
                    if (slotPos[i][1] > groundY + 15) {
                        slotPos[i][1] = groundY;
                        slotY[i] = slotPos[i][1] << 6;
                        slotDone[i] = true;
                        slotActive[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Keeps heroX between 0 and screenWidth - heroWidth. The fixed-point value is rewritten too;
     * otherwise the next moveHero would carry the hero back past the edge.
     */
    private void clampHero(int heroWidth) {
        if (heroX < 0) {
            heroX = 0;
            heroPos16 = heroX << 6;
        }

        if (heroX > MainCanvas.screenWidth - heroWidth) {
            heroX = MainCanvas.screenWidth - heroWidth;
            heroPos16 = heroX << 6;
        }

    }

    /**
     * Only falling slots can hit. The hero box is hitWidth by hitHeight at heroX, heroY, and the
     * slot box is 7 by 54, starting 6 pixels into the slot. The first hit records the slot, enters
     * phase 6 and stops the scan.
     */
    private void checkCollision() {
        for(int i = 0; i < slotCount; ++i) {
            if (slotActive[i] && GameUtils.rectsOverlap(heroX, heroY, hitWidth, hitHeight, slotPos[i][0] + 6, slotPos[i][1], 7, 54)) {
                lastHitSlot = i;
                setPhase(6);
                return;
            }
        }
    }

    /**
     * Paints the background into the shared buffer. Command 5 fills bands from y 50 down to the
     * ground strip line with bgColors; command 10 fills down to the bottom margin with palette.
     * Other commands draw nothing.
     */
    public void drawScreen(int command) {
        switch (command) {
            case 5:
                GameUtils.resetClip(Resources.bufferGraphics);
                GameUtils.fillColorBandsRange(Resources.bufferGraphics, bgColors, 50, MainCanvas.screenHeight - margin - 28);
                break;
            case 10:
                GameUtils.resetClip(Resources.bufferGraphics);
                GameUtils.fillColorBandsRange(Resources.bufferGraphics, palette, 50, MainCanvas.screenHeight - margin);
        }

    }
}

/*
 * Runs a two-mode catch minigame as a state machine driven by the host's per-frame calls. update
 * reads and clears the shared key word, handleInput advances timers and motion, and paint draws
 * the sprites for the current state. onEvent renders the static background into Resources.buffer.
 * Scene 18 throws type targets one at a time from a launch point along one of three lanes, using
 * fixed-point velocity and gravity, and fire must be pressed as a target crosses the goal. Scene
 * 28 marches a sprite through a random pattern of pauses, then drops it past a row where fire must
 * be pressed. Some paint helpers also change state, so progress depends on paint running.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Catch minigame. Draws its sprites from the Resources.catch* tables.
 */
public final class GameScene3 implements Scene {

    private int level = 0;
    /**
     * Besides the named constants, state also takes 9 after a variant 1 target is caught and 12
     * when a round fails or its timer runs out.
     */
    private int state;
    /**
     * Counts frames during approach and milliseconds, 50 per frame, in STATE_WAITING.
     */
    private int tick = 0;
    /**
     * True for up to 500 ms after fire in STATE_CATCH; checkCatch succeeds only while it is set.
     */
    private boolean active;
    /**
     * rollVariant gives variant 2 when nextRandom(100) is below this value. Level 0 sets it to 0.
     */
    private int threshold;
    private int goalX;
    private int goalY;
    /**
     * Fixed-point velocity added to speedY every frame: accelRaw 20 gives (20<<6)/20 = 64, one
     * pixel per frame per frame.
     */
    private int accel;
    private int speedY;
    private int speedX;
    // positions in fixed point with 6 fractional bits
    private int fixedX;
    /**
     * rowX and rowY place the hero and the scoring row in level mode; the hit window is measured
     * against rowY.
     */
    private int rowX;
    private int spriteX;
    private int rowY;
    private int spriteY;
    private int fixedY;
    private boolean keyHeld;
    /**
     * Allows one catch attempt per target; it is rearmed each time STATE_APPROACH is entered.
     */
    private boolean fireArmed;
    private int hitTimer;
    /**
     * Increments once per STATE_HIT frame, and drawRow uses it to reveal row sprites.
     */
    private int hitCount;
    private int rowOffset;
    private boolean hitFlag;
    /**
     * Pairs of x and y offsets from (rowX, rowY), one pair for each of the six row sprites.
     */
    private final int rowSpriteOffsets[][] = { { 10, -15 }, { 18, -25 }, { 10, -35 },
            { 2, -45 }, { 10, -55 }, { 18, -65 } };
    /**
     * Number of targets in a round: 3, 5, 7 or 10 by level.
     */
    private int type;
    /**
     * Either 1 or 2. A variant 1 target must be caught and a variant 2 target must be let past.
     */
    private byte variant;
    /**
     * Set once approach reaches frame 2; drawTrail draws nothing until then.
     */
    private boolean shown;
    private int currentIndex;
    /**
     * Lane index chosen for each target, kept so pickLane can compare against the two before it.
     */
    private int[] targets;
    private int accelRaw;
    /**
     * targetX and targetY are the pixel offset a throw covers in 20 frames. In level mode targetY
     * alone sets the fall speed.
     */
    private int targetY;
    private int targetX;
    private int lane2Y;
    private int lane2X;
    private int lane1Y;
    private int lane1X;
    private int lane0Y;
    private int lane0X;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * moving and waiting select the march phase in updateMarch; both false means the march is
     * over.
     */
    private boolean moving;
    private boolean waiting;
    private int waitTick;
    private int waitLimit;
    private int spawnX;
    private int spawnY;
    /**
     * Index of the current march segment; the fall starts when it reaches sampleIndex.
     */
    private int phase;
    /**
     * Number of march segments, one more than nextRandom(maxCatchLenRange).
     */
    private int sampleIndex;
    private int segIndex;
    private int waitIndex;
    private int countIndex;
    /**
     * Length of each march segment in units of 8 frames.
     */
    private int[] waitCounts;
    private int maxCatchLen;
    private SpriteAnimation descAnim;
    private int maxCatchLenRange;
    private int maxCatchLenStart;

    /**
     * Scene 18 starts a catch round in state 7, and 28 starts a level in state 1. Any other
     * scene leaves state 0, where update and paint do nothing.
     */
    public GameScene3(int sceneId, int level) {
        start(sceneId, level);
    }

    /**
     * level is set first because the init methods read it through configureRound and
     * configureLevel.
     */
    public final void start(int sceneId, int level) {
        this.level = level;
        switch (sceneId) {
        case 18:
            initRound();
            setState(STATE_APPROACH);
            break;

        case 28:

            restartLevel();
            setState(STATE_INTRO);
            return;

        }

    }

    /**
     * setPanelHeight must run first because centerX and centerY feed the goal and end points. On
     * the 208x208 canvas with panel 70, centerX is 104 and centerY is 84. That puts the goal at
     * (45, 98) and the end point at (144, 91).
     */
    private void initRound() {
        setPanelHeight(70);
        configureRound();

        accel = (accelRaw << 6) / 20;
        goalX = centerX - 40 - 19;
        goalY = centerY + 14;
        endX = centerX + 40;
        endY = centerY + 7;
        tick = 0;

        targets = new int[type];
        currentIndex = 0;
    }

    /**
     * With panel 64, centerY is 87. Level 0 has rowOffset 28 and targetY 80, which gives speedY
     * 256 (4 px per frame). The spawn point is then (92, 112) and the row (52, 90). The sprite
     * starts at (93, 69). keyHeld starts true, so the level accepts exactly one fire press.
     */
    private void initLevel() {
        setPanelHeight(64);
        configureLevel();

        speedY = (targetY << 6) / 20;
        spawnX = centerX - 12;
        spawnY = (centerY + 53) - rowOffset;
        rowX = (spawnX - 40);
        rowY = (spawnY + rowOffset) - 50;
        startX = spawnX + 1;
        startY = spawnY - 43;
        spriteX = startX;
        spriteY = startY;
        fixedX = spriteX << 6;
        fixedY = spriteY << 6;
        tick = 0;
        hitFlag = false;
        keyHeld = true;
        waitTick = 0;
        waitLimit = 10;

        buildPattern();
    }

    /**
     * Refreshes timeLeft every frame. A value of -1000 or below means disabled and is left alone.
     * Before startTimer it holds the full duration, and while paused it is frozen. Otherwise it is
     * duration minus the time since startMillis, clamped at 0: duration 10000 with 3000 ms gone
     * gives 7000.
     */
    private void getTick() {
        if (timeLeft > -1000) {
            if (this.timing) {
                if (paused) {
                    return;
                }
                timeLeft = duration - (System.currentTimeMillis() - startMillis);
                if (timeLeft < 0) {
                    timeLeft = 0;
                }
            } else {
                timeLeft = duration;
            }
        }
    }

    /**
     * Called from drawBackdrop once the catch animation ends, so this step happens during paint.
     * With type 3, raising the index from 2 to 3 ends the round in STATE_BOSS_DEFEAT. x mirrors
     * the count for getPosition.
     */
    private void nextTarget() {
        currentIndex++;

        if (currentIndex >= type) {
            setState(STATE_BOSS_DEFEAT);
        } else {
            setState(STATE_APPROACH);
        }
        x = currentIndex;

    }

    /**
     * Each segment moves for 8 frames per unit of its count, so a count of 3 marches for 24
     * frames. All counters are rewound so updateMarch starts in the first moving segment.
     */
    private void buildPattern() {
        sampleIndex = GameView.nextRandom(maxCatchLenRange) + 1;
        waitCounts = new int[sampleIndex];
        for (int i2 = 0; i2 < sampleIndex; i2++) {
            waitCounts[i2] = maxCatchLenStart + GameView.nextRandom((maxCatchLen - maxCatchLenStart) + 1);
        }
        moving = true;
        waiting = false;
        segIndex = 0;
        waitIndex = 0;
        countIndex = 0;
        phase = 0;
    }

    private void resetTimer() {
        paused = false;
        timing = false;
        timeLeft = 0;
    }

    /**
     * seconds -1 becomes -1000, the value that disables the countdown: getTick skips it and
     * isExpired never reports it. Every configured level uses this.
     */
    private void setDuration(int seconds) {
        resetTimer();
        duration = seconds * 1000;

        if (duration == -1000) {
            timeLeft = -1000;
        }

    }

    /**
     * Called every frame in STATE_INTRO and STATE_APPROACH. Only the first call records
     * startMillis; later calls just clear paused.
     */
    private void startTimer() {

        if (!timing) {
            startMillis = System.currentTimeMillis();
            timing = true;
            getTick();
        }
        if (paused) {
            paused = false;
        }
    }

    private void restartLevel() {
        initLevel();
    }

    /**
     * pausedAt lets resume push startMillis forward by the paused span, so the countdown picks up
     * where it stopped.
     */
    public final void pause() {
        if (!paused) {
            paused = true;
            pausedAt = System.currentTimeMillis();
        }
    }

    public final void resume() {
        if (paused) {
            paused = false;
            startMillis += System.currentTimeMillis() - pausedAt;
        }
    };

    /**
     * Returns the remaining time in ms, or -1000 when the countdown is disabled, rather than an
     * elapsed time.
     */
    public final long getElapsed() {
        return this.timeLeft;
    }

    /**
     * True only for values from -999 up to 0, which excludes the -1000 disabled marker.
     */
    private boolean isExpired() {
        if (timeLeft <= 0 && timeLeft > -1000) {
            return true;
        }
        return false;
    }

    /**
     * Reports the paused flag. setState raises it on entering STATE_HIT, STATE_MISS,
     * STATE_BOSS_DEFEAT and 12, and the host can raise it through pause.
     */
    public final boolean isFinished() {
        return this.paused;
    }

    /**
     * Round mode sets (0, type) and then x tracks targets done; level mode sets (-1, -1).
     */
    public int y = 0;
    public int x = 0;

    public final int[] getPosition() {
        return new int[] { x, y };
    }

    private void setPosition(int _x, int _y) {
        x = _x;
        y = _y;
    }

    /**
     * Static, so every GameScene3 shares it, and each setPanelHeight call recomputes it.
     */
    public static int centerX;
    private static final int STATE_CATCH = 8;
    private static final int STATE_WAITING = 14;
    private static final int STATE_MISS_HOLD = 6;
    public static int centerY;
    /**
     * Countdown in milliseconds; -1000 marks it as disabled.
     */
    public long timeLeft = 0;
    public long startMillis = 0;
    public long duration = 10;
    public boolean timing = false;
    public boolean paused = false;
    public long pausedAt = 0;
    private static final int STATE_INTRO = 1;
    private static final int STATE_BOSS_DEFEAT = 11;

    private static final int STATE_FALL = 2;
    private static final int STATE_HIT = 3;
    private static final int STATE_APPROACH = 7;
    private static final int STATE_MISS = 4;
    public int panelHeight;

    /**
     * centerY is the middle of the band between a 30-pixel top strip and the bottom panel: height
     * 208 with panel 70 gives 30 + 108 / 2 = 84.
     */
    private void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        centerX = GameCanvas.width / 2;
        centerY = (GameCanvas.height - panelHeight - 30) / 2 + 30;
    }

    /**
     * Returns the panel height: 70 in round mode, 64 in level mode.
     */
    public final int getScore() {
        return this.panelHeight;
    }

    public final int getProgress() {
        return level;
    }

    /**
     * Only polls keys; movement happens in handleInput. Fire counts only when keyState is exactly
     * 256 or -4096, so fire held with a direction is ignored. Keys are cleared after each poll, so
     * one press is read once.
     */
    public final void update() {
        switch (state) {
        default:
            return;

        case STATE_INTRO:
            // The first press clears keyHeld, so the level allows one attempt. hitFlag then opens
            // a window that updatePause closes after waitLimit frames. A press during the intro
            // uses up the attempt as well.
            if (keyHeld && (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096)) {
                hitFlag = true;
                keyHeld = false;
            }
            GameCanvas.clearKeys();
            return;

        case STATE_FALL:
            if (keyHeld && (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096)) {
                hitFlag = true;
                keyHeld = false;
            }
            GameCanvas.clearKeys();

            return;

        case STATE_HIT:
        case STATE_MISS:
            return;

        case STATE_APPROACH:
            return;

        case STATE_CATCH:
            // fireArmed keeps each target to a single attempt until the next approach rearms it.
            if ((GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096)
                    && fireArmed) {
                active = true;
                fireArmed = false;
                hitTimer = 0;
            }
            GameCanvas.clearKeys();
            break;

        case STATE_WAITING:
            return;

        case STATE_MISS_HOLD:
            return;

        case 9:

            return;
        }
    }

    /**
     * Advances one frame of logic for the current state, then refreshes timeLeft through getTick.
     */
    public final void handleInput() {
        switch (state) {
        case STATE_INTRO:
            startTimer();
            if (isExpired()) {
                setState(STATE_MISS_HOLD);
            }
            updatePause();
            updateMarch();
            break;
        case STATE_FALL:
            if (isExpired()) {
                setState(STATE_MISS_HOLD);
            }
            updatePause();
            advanceY();
            checkHitZone();
            checkExit();
            break;
        case STATE_HIT:
            // Each STATE_HIT frame bumps hitCount, and drawRow reveals the row from it.
            GameView.updateResult();
            hitCount++;
            break;
        case STATE_MISS_HOLD:
            GameView.updateRetry();
            break;
        case STATE_APPROACH:
            startTimer();
            if (isExpired()) {
                setState(12);
            }
            updateApproach();
            break;
        // Moves the target first, then ages the fire window, then tests for a catch and a miss.
        // With goal x 45, a catch needs spriteX in 60..70 while active, and a miss is spriteX
        // below 41.
        case STATE_CATCH:
            if (isExpired()) {
                setState(12);
            }
            updateSpeed();
            updateHits();
            checkCatch();
            checkMissed();
            break;
        case 9:
            if (isExpired()) {
                setState(12);
            }
            break;
        case STATE_BOSS_DEFEAT:
            GameView.updateResult();
            break;
        case 12:
            GameView.updateRetry();
            break;
        case STATE_WAITING:
            // Adds 50 per frame and moves to STATE_MISS_HOLD on the call after tick reaches 1000,
            // the 21st frame.
            if (tick >= 1000) {
                setState(STATE_MISS_HOLD);
                break;
            }
            tick += 50;
            break;
        default:
            break;
        }
        getTick();
    }

    /**
     * Draws the static background into Resources.buffer, keyed by scene id rather than state.
     * start with the same id must run first, since panelHeight and descAnim come from it. With
     * panel 70, scene 18 tiles sprite 6 in (208-70-30-22)/30 + 1 = 3 rows at y 30, 60 and 90, with
     * 10 columns each. Two rows of sprite 5 follow, 16 pixels apart.
     */
    public final void onEvent(int state) {
        switch (state) {
        case 18:
            GameView.clipScreen(Resources.buffer);

            for (int y = 0; y <= (GameCanvas.height - panelHeight - 30 - 22)
                    / 30; y++)
                for (int x = 0; x <= GameCanvas.width / 21; x++)
                    Resources.catchDiamondsSprites[6].draw(Resources.buffer, x * 21, 30 + y * 30);

            for (int y = 0; y <= 1; y++)
                for (int x = 0; x <= GameCanvas.width / 26; x++)
                    Resources.catchDiamondsSprites[5].draw(Resources.buffer, x * 26, GameCanvas.height - panelHeight - 22 + (16 * (1 - y)));

            break;

        case 28:
            GameView.clipScreen(Resources.buffer);

            // Fills the stripes from y 30 down to 25 pixels above the panel, then lays a ground
            // row of 18-pixel tiles at that line.
            GameView.fillStripesRange(Resources.buffer, palette, 30, GameCanvas.height - panelHeight - 25);

            for (int x = 0; x <= GameCanvas.width / 18; x++)
                Resources.catchArielFrames[7].draw(Resources.buffer, x * 18, GameCanvas.height - panelHeight
                        - 25);

            descAnim.draw(Resources.buffer, spawnX, spawnY);
            break;
        }

    }

    /**
     * Entry actions run before state is assigned, so code in each case still sees the old state.
     * Some callers are paint helpers, so transitions can happen mid-paint.
     */
    public final void setState(int newState) {

        switch (newState) {

        case STATE_INTRO:
            active = false;
            tick = 0;

            break;

        case STATE_FALL:
            // The sprite shifts 10 px left as the fall starts, and fixedX is resynced because any
            // direct change to spriteX would otherwise be undone by the next fixed-point step.
            spriteX -= 10;
            fixedX = spriteX << 6;
            break;

        case STATE_HIT:
            GameView.start(panelHeight, level);
            tick = 0;
            tick = 0;
            hitCount = 0;
            pause();
            break;

        case STATE_MISS:
            pause();
            // The +10 and -10 cancel, so the sprite is set to row height and the miss animation
            // starts from frame 3.
            spriteY = (rowY + 10) - 10;
            fixedY = spriteY << 6;
            Resources.catchArielFrames[2].setFrame(3);
            tick = 0;

            break;

        case STATE_MISS_HOLD:
            GameView.startRetry();

            break;

        // Resets the per-target flags and rerolls the variant for the next throw.
        case STATE_APPROACH:
            tick = 0;
            shown = false;
            fireArmed = true;
            active = false;
            rollVariant();
            break;

        case 9:
            shown = false;
            break;

        case STATE_BOSS_DEFEAT:
            pause();
            GameView.start(panelHeight, level);

            break;

        case 12:
            pause();
            GameView.startRetry();
            break;

        case STATE_WAITING:
            tick = 0;
            break;
        default:
            break;
        }
        state = newState;
    }

    private void rollVariant() {
        int randomValue;
        if ((randomValue = GameView.nextRandom(100)) >= threshold) {
            variant = 1;

            return;
        }

        variant = 2;

    }

    /**
     * Puts the target 26 px left of the end point, at (118, 91) for end (144, 91). The fixed-point
     * copies are synced so the throw starts there.
     */
    private void moveToTarget() {
        spriteX = endX - 26;
        spriteY = endY;
        fixedX = spriteX << 6;
        fixedY = spriteY << 6;

    }

    /**
     * Frames 0 and 1 wait. From frame 2 the target sits at the launch point and is shown. On the
     * seventh call, once tick reaches 6, a lane is picked, the side sprite rewinds and the throw
     * begins.
     */
    private void updateApproach() {
        if (tick >= 6) {
            pickLane();
            if (variant == 1) {
                Resources.catchDiamondsSprites[3].setFrame(0);
            } else {
                Resources.catchDiamondsSprites[4].setFrame(0);
            }
            setState(STATE_CATCH);
            return;
        }

        if (tick >= 2) {
            moveToTarget();
            if (!shown) {
                shown = true;
            }
        }
        tick++;
    }

    /**
     * Stops three throws in a row on one lane: if the previous two match, it rerolls until the new
     * lane differs. Lane 0, at (-70, -140), gives speedX -4480/20 = -224 and speedY -448. That is
     * 3.5 px left and 7 px up per frame, and gravity 64 cancels the rise after 7 frames.
     */
    private void pickLane() {
        targets[currentIndex] = GameView.nextRandom(3);
        if (currentIndex >= 2
                && targets[currentIndex - 1] == targets[currentIndex - 2]) {
            while (targets[currentIndex] == targets[currentIndex - 1]) {
                targets[currentIndex] = GameView.nextRandom(3);
            }
        }

        switch (targets[currentIndex]) {
        case 0:
            targetX = lane0X;
            targetY = lane0Y;
            break;
        case 1:
            targetX = lane1X;
            targetY = lane1Y;
            break;
        case 2:
            targetX = lane2X;
            targetY = lane2Y;
            break;
        }

        speedX = (targetX << 6) / 20;
        speedY = (targetY << 6) / 20;
    }

    /**
     * Alternates moving and waiting and only counts frames; the sprite does not move here. A
     * moving segment ends once segIndex reaches 8 times its count. A wait ends once waitIndex
     * reaches 14, or 10 in the last phase. After the last wait the fall starts.
     */
    private void updateMarch() {
        if (!moving) {
            if (waiting) {
                int pauseLimit = 14;
                if (phase == sampleIndex - 1) {
                    pauseLimit = 10;
                }

                if (waitIndex >= pauseLimit) {
                    waitIndex = 0;
                    phase++;
                    if (phase == sampleIndex) {
                        moving = false;
                        waiting = false;
                        setState(STATE_FALL);
                        return;
                    }
                    moving = true;
                    waiting = false;
                    Resources.catchArielFrames[0].setFrame(0);
                    return;
                }
                waitIndex++;
            }
            return;
        }
        if (segIndex >= 8 * waitCounts[countIndex]) {
            segIndex = 0;
            countIndex++;
            moving = false;
            waiting = true;
            Resources.catchArielFrames[1].setFrame(0);
            return;
        }
        segIndex++;
    }

    /**
     * Works in fixed point so fractional speeds add up: -224 per frame shows as steps of 3 or 4
     * pixels after the arithmetic shift. Gravity is added before the y step.
     */
    private void updateSpeed() {
        fixedX += speedX;
        spriteX = fixedX >> 6;
        speedY += accel;
        fixedY += speedY;
        spriteY = fixedY >> 6;
    }

    /**
     * The fall runs at constant speed with no acceleration; level 0 moves 4 px per frame.
     */
    private void advanceY() {
        fixedY += speedY;
        spriteY = fixedY >> 6;
    }

    /**
     * The window lies strictly between rowY-10 and rowY+10, which is 81..99 for rowY 90. Falling
     * from 69 at 4 px per frame passes through 81, 85, 89, 93 and 97, so there are five chances
     * while hitFlag is set.
     */
    private void checkHitZone() {
        if (spriteY > rowY - 10 && spriteY < rowY + 10 && hitFlag) {
            setState(STATE_HIT);
        }
    }

    /**
     * The flag survives 10 checks with waitLimit 10 and is cleared on the 11th. If the march
     * outlasts it, the press is lost before the fall.
     */
    private void updatePause() {
        if (hitFlag) {
            if (waitTick >= waitLimit) {
                waitTick = 0;
                hitFlag = false;
            } else {
                waitTick++;
            }
        }
    }

    /**
     * With rowY 90, the first frame at 100 or lower ends the fall in STATE_MISS; the 4 px steps
     * from 69 reach 101.
     */
    private void checkExit() {
        if (spriteY >= rowY + 10) {
            setState(STATE_MISS);
        }
    }

    /**
     * At 50 ms per frame the window covers 10 frames and closes on the 11th.
     */
    private void updateHits() {
        if (active) {
            if (hitTimer >= 500) {
                active = false;
            } else {
                hitTimer += 50;
            }
        }
    }

    /**
     * Catching a variant 1 target leads to state 9 and the celebration animation. Catching a
     * variant 2 target fails the round.
     */
    private void checkCatch() {
        if (spriteX <= goalX + 25 && spriteX >= goalX + 15 && active) {
            if (variant == 1) {
                setState(9);
                return;
            }
            setState(12);
        }
    }

    /**
     * A variant 1 target that gets past fails the round. A variant 2 target that gets past
     * rethrows without advancing currentIndex.
     */
    private void checkMissed() {
        if (spriteX < goalX + 15 - 19) {
            if (variant == 1) {
                setState(12);
                return;
            }
            setState(STATE_APPROACH);
        }
    }

    /**
     * Row sprite i appears once hitCount exceeds 2i, so all six show by hitCount 11, and each
     * shown sprite advances a frame. When sprite 5 reaches its last frame, all six rewind and the
     * reveal starts over.
     */
    private void drawRow(Graphics g) {
        for (int i = 0; i < 6; i++) {

            if (hitCount > 2 * i) {
                Resources.catchArielSprites[i].draw(g, rowX + rowSpriteOffsets[i][0],
                        rowY + rowSpriteOffsets[i][1]);
                Resources.catchArielSprites[i].nextFrame();
            }
        }
        if (Resources.catchArielSprites[5].isLastFrame()) {
            for (int i = 0; i < 6; i++) {
                Resources.catchArielSprites[i].setFrame(0);
            }
            hitCount = 0;

        }

    }

    /**
     * Picks the animation by state. In state 2 the animation only steps off its first frame. In
     * state 4 it plays through and switches to STATE_WAITING on the last frame, from inside paint.
     * States 14 and 6 hold on the last frame.
     */
    private void drawTarget(Graphics g) {

        if (state == 1) {
            if (moving) {
                Resources.catchArielFrames[0].draw(g, spriteX, spriteY);
                Resources.catchArielFrames[0].nextFrame();
                return;
            } else if (waiting) {
                Resources.catchArielFrames[1].draw(g, spriteX, spriteY);
                Resources.catchArielFrames[1].nextFrame();
                return;
            }
        } else if (state == 2) {
            Resources.catchArielFrames[2].draw(g, spriteX, spriteY);
            if (Resources.catchArielFrames[2].isFirstFrame()) {
                Resources.catchArielFrames[2].nextFrame();
            }

            return;
        } else if (state == 4) {
            Resources.catchArielFrames[2].draw(g, spriteX, spriteY);
            Resources.catchArielFrames[2].nextFrame();
            if (Resources.catchArielFrames[2].isLastFrame()) {
                setState(STATE_WAITING);
                return;
            }
        } else if (state == 14) {
            if (!Resources.catchArielFrames[2].isLastFrame()) {
                Resources.catchArielFrames[2].nextFrame();
            }

            Resources.catchArielFrames[2].draw(g, spriteX, spriteY);
            return;
        } else if (state == 6) {
            if (!Resources.catchArielFrames[2].isLastFrame()) {
                Resources.catchArielFrames[2].nextFrame();
            }
            Resources.catchArielFrames[2].draw(g, spriteX, spriteY);

        }
    }

    /**
     * States 3, 14 and 6 use their own poses. Every other state shows pose 5 while hitFlag is set
     * and pose 4 otherwise, so the fire window is visible.
     */
    private void drawHero(Graphics g) {
        if (state == 3) {
            Resources.catchArielFrames[3].draw(g, rowX - 8, rowY - 3);
            return;
        } else if (state == 14) {
            Resources.catchArielFrames[6].draw(g, rowX, rowY);
            Resources.catchArielFrames[6].nextFrame();

            return;
        } else if (state == 6) {
            Resources.catchArielFrames[6].draw(g, rowX, rowY);

            return;
        } else if (hitFlag) {
            Resources.catchArielFrames[5].draw(g, rowX, rowY);
        } else {
            Resources.catchArielFrames[4].draw(g, rowX, rowY);
        }
    }

    /**
     * In state 9, goal sprite 2 plays once and then calls nextTarget from within paint. Otherwise
     * sprite 1 shows while active, and animated sprite 0 shows in all other cases, including
     * STATE_BOSS_DEFEAT.
     */
    private void drawBackdrop(Graphics g) {
        if (state != STATE_BOSS_DEFEAT) {
            if (state == 9) {
                Resources.catchDiamondsSprites[2].draw(g, goalX, goalY);
                Resources.catchDiamondsSprites[2].nextFrame();
                if (Resources.catchDiamondsSprites[2].isLastFrame()) {
                    Resources.catchDiamondsSprites[2].setFrame(0);
                    nextTarget();
                    return;
                }

                return;
            }

            if (active) {
                Resources.catchDiamondsSprites[1].draw(g, goalX, goalY);
                return;
            }
        }

        Resources.catchDiamondsSprites[0].draw(g, goalX, goalY);
        Resources.catchDiamondsSprites[0].nextFrame();
    }

    /**
     * The side sprite for the current variant animates only during approach and is held at frame 0
     * otherwise.
     */
    private void drawSide(Graphics g) {
        if (variant == 1) {
            Resources.catchDiamondsSprites[3].draw(g, endX, endY);
            if (state == STATE_APPROACH) {
                Resources.catchDiamondsSprites[3].nextFrame();
            } else {
                Resources.catchDiamondsSprites[3].setFrame(0);
            }
        } else {
            Resources.catchDiamondsSprites[4].draw(g, endX, endY);
            if (state == STATE_APPROACH) {
                Resources.catchDiamondsSprites[4].nextFrame();
            } else {
                Resources.catchDiamondsSprites[4].setFrame(0);
            }
        }

    }

    /**
     * Draws only once shown and while the target is above 18 px over the panel. Variant 1 advances
     * two frames per paint in STATE_CATCH. In other states it steps once and then rewinds, so it
     * stays on frame 0.
     */
    private void drawTrail(Graphics g) {
        if (shown && spriteY < GameCanvas.height - panelHeight - 18) {
            if (variant == 1) {
                Resources.catchDiamondsSprites[7].draw(g, spriteX, spriteY);
                Resources.catchDiamondsSprites[7].nextFrame();
                if (state == STATE_CATCH) {
                    Resources.catchDiamondsSprites[7].nextFrame();

                } else {
                    Resources.catchDiamondsSprites[7].setFrame(0);
                }
            } else {
                Resources.catchDiamondsSprites[8].draw(g, spriteX, spriteY);
            }
        }

    }

    /**
     * Level states draw the hero and target, round states draw the goal, side and trail, and
     * result or retry states add the GameView overlay on top.
     */
    public final void paint(Graphics g) {
        switch (state) {
        default:
            return;
        case STATE_INTRO:
            drawHero(g);
            drawTarget(g);
            return;
        case STATE_FALL:
            drawHero(g);
            drawTarget(g);
            return;
        case STATE_HIT:
            drawHero(g);
            drawTarget(g);
            drawRow(g);
            
            GameView.render(g, centerX, centerY);
            return;
        case STATE_MISS:
            drawHero(g);
            drawTarget(g);
            return;

        case STATE_MISS_HOLD:
            drawHero(g);
            drawTarget(g);
            GameView.renderRetry(g, centerY);
            return;
        case 9:
            drawBackdrop(g);
            drawSide(g);
            return;
        case STATE_APPROACH:
            drawBackdrop(g);
            drawSide(g);
            drawTrail(g);
            return;
        case STATE_BOSS_DEFEAT:
            drawBackdrop(g);
            drawSide(g);
            GameView.render(g, centerX, centerY);
            return;

        case STATE_CATCH:
            drawBackdrop(g);
            drawSide(g);
            drawTrail(g);
            return;
        case 10:
            drawBackdrop(g);
            drawSide(g);
            drawTrail(g);
            return;
        case 12:
            drawBackdrop(g);
            drawSide(g);
            drawTrail(g);
            GameView.renderRetry(g, centerY);
            return;

        case STATE_WAITING:
            drawHero(g);
            drawTarget(g);
            return;
        }
    }

    /**
     * All four levels share lanes and gravity; only the target count (3, 5, 7, 10) and the variant
     * threshold (0, 20, 30, 30) differ. Other level values set nothing.
     */
    private void configureRound() {
        switch (level) {
        case 0:
            type = 3;
            threshold = 0;
            accelRaw = 20;
            lane0X = -70;
            lane0Y = -140;
            lane1X = -100;
            lane1Y = -100;
            lane2X = -170;
            lane2Y = -40;
            setDuration(-1);
            setPosition(0, type);
            return;
        case 1:
            type = 5;
            threshold = 20;
            accelRaw = 20;
            lane0X = -70;
            lane0Y = -140;
            lane1X = -100;
            lane1Y = -100;
            lane2X = -170;
            lane2Y = -40;
            setDuration(-1);
            setPosition(0, type);
            return;
        case 2:
            type = 7;
            threshold = 30;
            accelRaw = 20;
            lane0X = -70;
            lane0Y = -140;
            lane1X = -100;
            lane1Y = -100;
            lane2X = -170;
            lane2Y = -40;
            setDuration(-1);
            setPosition(0, type);
            return;
        case 3:
            type = 10;
            threshold = 30;
            accelRaw = 20;
            lane0X = -70;
            lane0Y = -140;
            lane1X = -100;
            lane1Y = -100;
            lane2X = -170;
            lane2Y = -40;
            setDuration(-1);
            setPosition(0, type);
            return;

        default:
            return;
        }

    }

    /**
     * Higher levels fall slower and sit the row closer to the spawn: targetY 80, 70 and 60 give 4,
     * 3.5 and 3 px per frame through (targetY<<6)/20.
     */
    private void configureLevel() {
        switch (level) {

        case 0:
            maxCatchLenStart = 2;
            maxCatchLen = 3;
            maxCatchLenRange = 3;
            targetY = 80;
            descAnim = Resources.catchArielFrames[10];
            rowOffset = 28;
            setDuration(-1);
            setPosition(-1, -1);
            return;
        case 1:
            maxCatchLenStart = 2;
            maxCatchLen = 3;
            maxCatchLenRange = 3;
            targetY = 70;
            descAnim = Resources.catchArielFrames[9];
            rowOffset = 24;
            setDuration(-1);
            setPosition(-1, -1);
            return;
        case 2:
            maxCatchLenStart = 2;
            maxCatchLen = 3;
            maxCatchLenRange = 3;
            targetY = 60;
            descAnim = Resources.catchArielFrames[8];
            rowOffset = 19;
            setDuration(-1);
            setPosition(-1, -1);
            return;
        case 3:
            maxCatchLenStart = 2;
            maxCatchLen = 3;
            maxCatchLenRange = 3;
            targetY = 60;
            descAnim = Resources.catchArielFrames[8];
            rowOffset = 19;
            setDuration(-1);
            setPosition(-1, -1);

            return;

        default:
            return;
        }
    }

    /**
     * Colours handed to GameView.fillStripesRange for the scene 28 background.
     */
    private final int palette[] = { 7593980, 7659519, 7856382,
            8446975, 9168381, 11136252, 12120570, 13170168, 13760759 };

}

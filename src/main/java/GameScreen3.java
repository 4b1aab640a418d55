/*
 * Holds two timing minigames, chosen by the type passed to start. Type 8 uses states 1, 3, 4 and
 * 6: a sprite moves left past a fixed target, and a single key press opens a short window in which
 * the sprite must sit within a range just right of the target. Type 20 uses states 8, 9, 11 and
 * 12: a sprite moves left beneath a dart the key releases, and after a hit the sprite carries the
 * dart off the left edge. update reads keys, handleInput advances one tick and paint draws by
 * state, with positions kept in fixed point with 6 fraction bits.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen3 implements Scene {
    //Timer
    public long remaining = 0, startTime = 0, duration = 10;
    public boolean running = false, paused = false;
    public long pauseTime = 0;
    public int posX = 0;
    public int posY = 0;

    public int height;
    /**
     * Static, so every instance shares them, and computeCenter rewrites them.
     */
    public static int centerX, centerY;
    /**
     * Allows one press per round in state 1; the press clears it.
     */
    private boolean armed;
    private int mode = 0;
    /**
     * Set by the press for a short span; success is only tested while it holds.
     */
    private boolean flashing;
    /**
     * Whether the sprite stops for a while on its way in, decided by rollObstacle.
     */
    private boolean spawning;
    private int bodyX, bodyY, fixedX;
    private int jumpSpeed, speedX;
    private int targetX, targetY;
    private int dartX, dartY, dartFixedY, dartSpeed, dartVelocity;
    private int offsetY = -61;
    private int startOffsetX = 0;
    private int startOffsetY = 36;
    /**
     * gapLength and triggerFrame are counted in ticks, and frameCounter counts ticks since
     * rollObstacle.
     */
    private int spawnChance, gapLength, heightOffset, frameCounter, triggerFrame;
    private int randomRange, minInterval, maxInterval, flashTimer = 0;
    /**
     * dartFlying marks a released dart, falling marks the hit animation riding on the sprite, and
     * landed marks that animation as done.
     */
    private boolean dartFlying, landed, falling;
    private int hitCount;
    /**
     * Spark offsets from the target, one row per spark sprite.
     */
    private final int[][] particleOffsets = {
        {17, -25}, {25, -30}, {17, -35}, {9, -40}, {17, -45}, {25, -50}
    };
    /**
     * 1 playing, 3 success, 4 miss and 6 expiry for type 8; 8 waiting for the dart, 9 hit, 11
     * success and 12 failure for type 20.
     */
    private int state;

    /**
     * Reports the pause flag, which setState sets for states 3, 4, 9 and 12 but not for 6 or 11.
     */
    public final boolean isFinished() {
        return paused;
    }

    private void updateTimer() {
        if (duration > -1000) {
            if (running) {
                if (paused) return;

                remaining = duration - (System.currentTimeMillis() - startTime);
                if (remaining < 0) remaining = 0;
            } else {
                remaining = duration;
            }
        }
    }

    /**
     * -1 becomes -1000, the disabled marker, and remaining is set to match so isExpired stays
     * false.
     */
    private void setDuration(int seconds) {
        resetTimer();
        duration = seconds * 1000;
        if (duration == -1000) {
            remaining = -1000;
        }
    }

    /**
     * Only the first call records the start time, so calling it every tick keeps one countdown; it
     * also clears the pause flag.
     */
    private void startTimer() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            updateTimer();
        }
        if (paused) paused = false;
    }

    private void resetTimer() {
        paused = false;
        running = false;
        remaining = 0;
    }

    public final void pause() {
        if (!paused) {
            paused = true;
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Moves the start time forward by the paused span so that time is not counted.
     */
    public final void resume() {
        if (paused) {
            paused = false;
            startTime += (System.currentTimeMillis() - pauseTime);
        }
    }

    public final long getElapsed() {
        return remaining;
    }

    /**
     * The lower bound keeps the disabled value -1000 from counting as expired.
     */
    private boolean isExpired() {
        if (remaining <= 0 && remaining > -1000) {
            return true;
        }
        return false;
    }

    public final int[] getPosition() {
        int[] position = { posX, posY };
        return position;
    }

    private void setPosition(final int x, final int y) {
        posX = x;
        posY = y;
    }
    public GameScreen3(final int type, final int level) {
        start(type, level);
    }
    private void setHeight(final int h) {
        height = h;
        computeCenter();
    }

    private void computeCenter() {
        centerX = GameCanvas.width / 2;
        centerY = (GameCanvas.height - height - 30) / 2 + 30;
    }

    public final int getScore() {
        return height;
    }
    /**
     * Type 8 sets up the first game and state 1, and type 20 the second and state 8; any other
     * type leaves state 0.
     */
    public final void start(final int type, final int level) {
        mode = level;
        switch (type) {
            case 8:
                startNormal();
                setState(1);
                break;

            case 20:
                startHard();
                setState(8);
                break;

            default:
                break;
        }
    }

    public final int getProgress() {
        return mode;
    }

    /**
     * Entering 3 also clears hitCount so the spark sequence starts over. Entering 9 turns the
     * released dart into the hit animation.
     */
    public final void setState(final int newState) {
        switch (newState) {
            case 4:
                GameUtil.startRetry();
                pause();
                break;

            case 12:
                GameUtil.startRetry();
                pause();
                break;

            case 6:
                GameUtil.startRetry();
                break;

            case 3:
                GameUtil.start(height, mode);
                hitCount = 0;
                pause();
                break;

            case 9:
                dartFlying = false;
                falling = true;
                pause();
                break;

            case 11:
                GameUtil.start(height, mode);
                break;

            default:
                break;
        }
        state = newState;
    }

    public final void update() {
        switch (state) {
            case 8:
                if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                    dartFlying = true;
                }
                GameCanvas.clearKeys();
                break;

            case 1:
                if (armed) {
                    if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                        flashing = true;
                        armed = false;
                    }
                }
                GameCanvas.clearKeys();
                break;

            case 4:
                break;
            case 6:
                break;
            case 3:
                break;
        }
    }

    /**
     * State 4 falls through, so the missed sprite keeps moving left while the retry counter runs.
     */
    public final void handleInput() {
        switch (state) {
            case 4:
                advanceBird();
                // fall through
            case 12:
                GameUtil.addCombo();
                break;

            case 6:
                GameUtil.addCombo();
                break;

            case 1:
                startTimer();
                if (isExpired() == true) {
                    setState(6);
                }
                // updateFlash runs before checkSuccess, so a flash is tested on 10 ticks and is
                // already cleared on the eleventh. updateObstacle runs before advanceBird so that
                // a pause cancels this tick's move.
                updateFlash();
                updateObstacle();
                advanceBird();
                checkSuccess();
                checkMiss();
                break;

            // hitCount counts ticks once the catch animation sits on its last frame; drawParticles
            // uses it to reveal sparks.
            case 3:
                if (Resources.catchSprites[4].isLastFrame()) {
                    hitCount++;
                }
                GameUtil.addScore();
                break;

            case 11:
                GameUtil.addScore();
                break;

            case 8:
                startTimer();
                if (isExpired() == true) {
                    setState(12);
                }
                // The sprite moves before updateDart tests the hit against its new position.
                applyVelocity();
                updateDart();
                checkGround();
                break;

            // After a hit, the sprite keeps moving with the dart attached until it leaves the
            // screen.
            case 9:
                applyVelocity();
                updateDart();
                finishFall();
                checkOffscreen();
                break;
        }
        updateTimer();
    }

    public final void paint(final Graphics g) {
        switch (state) {
            case 4:
                drawTarget(g);
                drawShadow(g);
                GameUtil.renderRetry(g, centerY);
                break;

            case 12:
                drawBird(g);
                drawDart(g);
                GameUtil.renderRetry(g, centerY);
                break;

            case 6:
                drawTarget(g);
                drawShadow(g);
                GameUtil.renderRetry(g, centerY);
                break;

            case 3:
                drawTarget(g);
                drawShadow(g);
                drawParticles(g);
                GameUtil.render(g, centerX, centerY);
                break;

            case 10:
            default:
                break;
                
            case 11:
                drawBird(g);
                drawDart(g);
                GameUtil.render(g, centerX, centerY);
                break;

            case 1:
                drawTarget(g);
                drawShadow(g);
                break;

            case 8:
                drawBird(g);
                drawDart(g);
                break;

            case 9:
                drawBird(g);
                drawDart(g);
                break;
        }
    }

    private void startNormal() {
        setupNormal();
    }

    private void startHard() {
        setupHard();
    }

    /**
     * setHeight comes first because targetX, bodyY and rollObstacle depend on centerX and centerY.
     * speedX must be set before rollObstacle divides by it; jumpSpeed -60 gives -192 fixed units,
     * or 3 px left per tick.
     */
    private void setupNormal() {
        setHeight(50);
        configureJump();
        // speeds and positions are kept in fixed point with 6 fraction bits
        speedX = jumpSpeed * 64 / 20;
        bodyX = GameCanvas.width - 30;
        bodyY = centerY + 15;
        fixedX = bodyX << 6;
        targetX = centerX - 75;
        targetY = centerY + 12;
        flashing = false;
        armed = true;
        rollObstacle();
    }

    /**
     * The dart starts 61 px above centerY. dartSpeed 140 gives 140 * 64 / 20 = 448 fixed units, or
     * 7 px down per tick. The sprite starts at the right edge, 36 px below centerY.
     */
    private void setupHard() {
        setHeight(10);
        configureDrop();
        dartX = centerX - 5;
        dartY = centerY + offsetY;
        dartFixedY = dartY << 6;
        dartVelocity = dartSpeed * 64 / 20;
        speedX = jumpSpeed * 64 / 20;
        bodyX = GameCanvas.width + startOffsetX;
        bodyY = centerY + startOffsetY;
        fixedX = bodyX << 6;
        landed = false;
        dartFlying = false;
        falling = false;
    }

    /**
     * Pause length is min + nextRandom(max - min) milliseconds divided by 50, so 500 gives 10
     * ticks. triggerFrame is the number of ticks the sprite needs to travel from width - 30 to
     * targetX + 41 + heightOffset plus a random extra, with the subtraction done before the shift.
     * Width 240, targetX 45, heightOffset 20, extra 0 and speedX -384 give 104 px, and 6656 / 384
     * = 17 ticks, stopping just right of the success range.
     */
    private void rollObstacle() {
        int roll;
        if ((roll = GameUtil.nextRandom(100)) < spawnChance) {
            spawning = true;
            gapLength = (minInterval + GameUtil.nextRandom(maxInterval - minInterval)) / 50;
        } else {
            spawning = false;
        }
        if (spawning) {
            frameCounter = 0;
            triggerFrame = (GameCanvas.width - (GameUtil.nextRandom(randomRange) + (targetX + 41 + heightOffset)) - 30 << 6) / (speedX >= 0 ? speedX : -speedX);
        }
    }

    /**
     * speedX is negative in every mode, so x decreases.
     */
    private void applyVelocity() {
        fixedX += speedX;
        bodyX = fixedX >> 6;
    }

    /**
     * While falling, the dart is pinned to the sprite. A hit needs the dart's bottom, dartY + 12,
     * to cross bodyY on this tick, and the dart's span, dartX + 3 to dartX + 6, to lie inside
     * bodyX to bodyX + 35.
     */
    private void updateDart() {
        if (falling) {
            dartX = bodyX + 20;
            dartY = bodyY - 9;
            return;
        }
        if (dartFlying) {
            int prevDartY = dartY;
            dartFixedY += dartVelocity;
            dartY = dartFixedY >> 6;
            if (dartY + 12 > bodyY && prevDartY + 12 <= bodyY && dartX + 3 > bodyX + 0 && dartX + 3 +
                    3 < bodyX + 0 + 35) {
                setState(9);
            }
        }
    }

    /**
     * Once the hit animation reaches its last frame, it is rewound and the sprite switches to its
     * landed look.
     */
    private void finishFall() {
        if (falling && Resources.dropSprites[2].isLastFrame()) {
            Resources.dropSprites[2].setFrame(0);
            falling = false;
            landed = true;
        }
    }

    /**
     * bodyX + 78 < 0 means the sprite has passed the left edge.
     */
    private void checkOffscreen() {
        if (state == 9 && bodyX + 78 < 0) {
            setState(11);
        }
    }

    /**
     * The dart counts as missed once it reaches the ground line at GameCanvas.height - height.
     */
    private void checkGround() {
        if (dartY >= GameCanvas.height - height) {
            setState(12);
        }
    }

    /**
     * During ticks triggerFrame to triggerFrame + gapLength - 1, the move is undone here and
     * reapplied by advanceBird, so the sprite stands still.
     */
    private void updateObstacle() {
        if (spawning) {
            frameCounter++;
            if (frameCounter >= triggerFrame && frameCounter < triggerFrame + gapLength) {
                fixedX -= speedX;
            }
        }
    }

    private void advanceBird() {
        fixedX += speedX;
        bodyX = fixedX >> 6;
    }

    /**
     * flashTimer counts 10 ticks, then the flash ends and the counter resets for the next use.
     */
    private void updateFlash() {
        if (flashing) {
            if (flashTimer >= 10) {
                flashTimer = 0;
                flashing = false;
                return;
            }
            flashTimer++;
        }
    }

    /**
     * The window is bodyX strictly between targetX + 23 and targetX + 41, tested only while the
     * flash holds.
     */
    private void checkSuccess() {
        if (bodyX > targetX + 23 && bodyX < targetX + 41 && flashing) {
            setState(3);
        }
    }

    /**
     * A miss happens once the sprite reaches 50 px or more left of the target.
     */
    private void checkMiss() {
        if (bodyX <= targetX - 50) {
            setState(4);
        }
    }

    /**
     * A flying dart draws sprite 2 without advancing it, and GameUtil.renderHud is called after it
     * once dartY + 37 passes the ground line. Before release, sprite 1 is shown only in state 8.
     */
    private void drawDart(final Graphics g) {
        if (dartFlying) {
            Resources.dropSprites[2].draw(g, dartX, dartY);
            if (dartY + 37 > GameCanvas.height - height) {
                GameUtil.renderHud(g);
            }
            return;
        }
        if (falling) {
            Resources.dropSprites[2].draw(g, dartX, dartY);
            Resources.dropSprites[2].nextFrame();
            return;
        }
        if (state == 8) {
            Resources.dropSprites[1].draw(g, dartX, dartY);
        }
    }

    /**
     * The animation is frozen in state 12.
     */
    private void drawBird(final Graphics g) {
        if (landed) {
            Resources.dropSprites[3].draw(g, bodyX, bodyY);
            if (state != 12) {
                Resources.dropSprites[3].nextFrame();
            }
        } else {
            Resources.dropSprites[0].draw(g, bodyX, bodyY);
            if (state != 12) {
                Resources.dropSprites[0].nextFrame();
            }
        }
    }

    /**
     * Hidden in state 3.
     */
    private void drawShadow(final Graphics g) {
        if (state != 3) {
            Resources.catchSprites[0].draw(g, bodyX, bodyY);
            Resources.catchSprites[0].nextFrame();
        }
    }

    /**
     * In state 3 the catch animation stops on its last frame, while in state 4 the miss animation
     * keeps cycling.
     */
    private void drawTarget(final Graphics g) {
        if (state == 3) {
            Resources.catchSprites[4].draw(g, targetX, targetY);
            if (!Resources.catchSprites[4].isLastFrame()) {
                Resources.catchSprites[4].nextFrame();
            }
        } else if (state == 4) {
            Resources.catchSprites[2].draw(g, targetX, targetY);
            Resources.catchSprites[2].nextFrame();
        } else if (flashing) {
            Resources.catchSprites[3].draw(g, targetX, targetY);
        } else {
            Resources.catchSprites[1].draw(g, targetX, targetY);
        }
    }

    /**
     * Spark i appears once hitCount exceeds 2 * i, so a new spark joins every two ticks. When the
     * last spark's animation ends, all sparks rewind and hitCount restarts at 0, repeating the
     * sequence.
     */
    private void drawParticles(final Graphics g) {
        if (Resources.catchSprites[4].isLastFrame()) {
            for (int i = 0; i < 6; i++) {
                if (hitCount > 2 * i) {
                    Resources.sparkSprites[i].draw(g, targetX + particleOffsets[i][0], targetY + particleOffsets[i][1]);
                    Resources.sparkSprites[i].nextFrame();
                }
            }
            if (Resources.sparkSprites[5].isLastFrame()) {
                for (int i = 0; i < particleOffsets.length; i++) {
                    Resources.sparkSprites[i].setFrame(0);
                    hitCount = 0;
                }
            }
        }
    }

    /**
     * Type 20 tiles the play area with 21 by 26 tiles from y 30; the <= bound adds one tile to
     * cover the remainder, so width 240 gives columns 0 to 11. Rows of 14 px and 12 px tiles sit
     * 37 and 20 px below the dart's start, and sprite 4 sits 24 px above it at centerX - 52. Type
     * 8 draws stripes and a pattern above a solid 20 px band that rests on the bottom area.
     */
    public final void onEvent(final int type) {
        switch (type) {
            case 20:
                GameUtil.clipScreen(Resources.backGraphics);
                for (int col = 0; col <= GameCanvas.width / 21; col++) {
                    for (int row = 0; row <= (GameCanvas.height - height - 30) / 26; row++) {
                        Resources.dropSprites[5].draw(Resources.backGraphics, col * 21, 30 + row * 26);
                    }
                }
                for (int col = 0; col <= GameCanvas.width / 14; col++) {
                    Resources.dropSprites[6].draw(Resources.backGraphics, col * 14, centerY + offsetY + 37);
                }
                Resources.dropSprites[4].draw(Resources.backGraphics, centerX - 52, centerY + offsetY + 37 - 61);
                for (int col = 0; col <= GameCanvas.width / 12; col++) {
                    Resources.dropSprites[7].draw(Resources.backGraphics, col * 12, centerY + offsetY + 37 - 17);
                }
                break;
            case 8:
                GameUtil.fillStripesRange(Resources.backGraphics, GameUtil.stripeColors, 30, GameCanvas.height - height - 20);
                GameUtil.fillPattern(Resources.backGraphics, Resources.backPattern);
                GameUtil.clipScreen(Resources.backGraphics);
                Resources.backGraphics.setColor(15560630);
                Resources.backGraphics.fillRect(0, GameCanvas.height - height - 20, GameCanvas.width, 20);
                break;
        }
    }
    /**
     * Speed grows with the mode. Modes 0 and 1 set spawnChance to 0 and modes 2 and 3 set it to
     * 100; this is the threshold the roll in rollObstacle must fall below. Every branch disables
     * the timer.
     */
    private void configureJump() {
        switch (mode) {
            case 0:
                jumpSpeed = -60;
                spawnChance = 0;
                randomRange = 30;
                maxInterval = 1500;
                minInterval = 500;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 1:
                jumpSpeed = -90;
                spawnChance = 0;
                randomRange = 30;
                maxInterval = 1500;
                minInterval = 500;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 2:
                jumpSpeed = -120;
                spawnChance = 100;
                heightOffset = 20;
                randomRange = 40;
                maxInterval = 1500;
                minInterval = 500;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 3:
                jumpSpeed = -150;
                spawnChance = 100;
                heightOffset = 20;
                randomRange = 40;
                maxInterval = 1500;
                minInterval = 500;
                setDuration(-1);
                setPosition(-1, -1);
                break;
        }
    }

    /**
     * Only the sprite speed changes with the mode; the dart speed stays at 140.
     */
    private void configureDrop() {
        switch (mode) {
            case 0:
                jumpSpeed = -40;
                dartSpeed = 140;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 1:
                jumpSpeed = -65;
                dartSpeed = 140;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 2:
                jumpSpeed = -90;
                dartSpeed = 140;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 3:
                jumpSpeed = -115;
                dartSpeed = 140;
                setDuration(-1);
                setPosition(-1, -1);
                break;
        }
    }
}

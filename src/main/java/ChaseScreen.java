/*
 * Runs a side-scrolling chase. The player sprite moves right at a fixed speed, the keys only steer
 * it up or down, and a pursuer follows behind. start builds the round and enters state 1. Each
 * tick, handleInput moves the player and the pursuer, tests capture, landing and exit, and drifts
 * background flyers and drops, while paint draws whatever the current state shows. The player's
 * position is appended to a trail every tick, and once the pursuer reaches that trail it replays
 * it 65 px behind. State 5 ends the round with success and state 6 with failure, and both pause
 * the timer that isFinished reports.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChaseScreen implements Scene {
    //Timer
    public long remaining = 0, startTime = 0, duration = 10;
    public boolean running = false, paused = false;
    public long pauseTime = 0;
    public int posX = 0;
    public int posY = 0;

    public int height;
    /**
     * Static, so every instance shares the last values written by computeCenter.
     */
    public static int centerX, centerY;

    private int mode = 0;
    /**
     * Player positions as int[]{x, y}, one appended per movePlayer call; the pursuer reads them in
     * order once it starts following.
     */
    private Vector trail;
    /**
     * Index of the next trail entry the pursuer will read; it stays 0 until returning is set.
     */
    private int trailIndex;
    /**
     * Set once the pursuer has reached the trail; from then on it copies trail entries instead of
     * moving at its own speed.
     */
    private boolean returning;
    private int playerX;
    private int playerY;
    private int playerFixedX;
    private int playerFixedY;
    private int baseSpeedX;
    private int baseSpeedY;
    private int velocityX;
    private int velocityY;
    private int offsetX = -118;
    private int targetX;
    private int targetY;
    private int targetFixedX;
    private int targetSpeed;
    private int baseTargetSpeed;
    private int targetOffsetX = -80;
    private int targetOffsetY = -11;
    private int goalX;
    private int goalY;
    private int goalOffsetX = 50;
    private int goalOffsetY = 23;
    private int startRange;
    private int playerWidth = 38;
    private int playerHeight = 9;
    private int catchDistance = 65;
    /**
     * Each row holds x, y, fixed x, fixed y, fixed x velocity and fixed y velocity; the flyers
     * array uses the same layout.
     */
    private int[][] dropItems;
    private int dropCount;
    private int dropWidth = 10;
    private int dropHeight = 21;
    private int[][] flyers;
    private int flyerCount;
    private int flyerWidth = 43;
    private int flyerHeight = 36;
    /**
     * Horizontal gap kept between the pursuer and a replayed trail point, which works out to -65
     * px.
     */
    private final int dropOffset = -catchDistance;
    /**
     * Milliseconds counted after finishing, 50 per tick, before state 5 is entered.
     */
    private int waitTimer;
    private boolean movingUp, movingDown, finished, missed, landed;
    /**
     * prevY holds the pursuer's previous x, not a y value; placePlayer and moveTarget set it that
     * way, and the crossing test in moveTarget depends on it.
     */
    private int prevX, prevY;
    private int goalTop = 4;
    private int goalBottom = 24;
    private int hitboxTop = 3;
    private int hitboxBottom = 12;
    private int targetLength = 50;
    private int targetYOffset = -3;
    private final int[] backgroundColors = {
        6280148, 5099732, 4443604, 3787476, 2079957, 766166, 109270, 43478, 42965, 40402, 38864
    };
    /**
     * 0 until start accepts type 26, then 1 while playing, 5 after success and 6 after failure.
     */
    private int state;

    /**
     * Reports the pause flag, which setState sets on entering 5 or 6 and checkExit sets once the
     * pursuer has finished.
     */
    public final boolean isFinished() {
        return paused;
    }

    /**
     * Recomputes remaining from the wall clock while running and unpaused, clamping it at 0. A
     * paused timer keeps its last value, and a disabled timer is left untouched.
     */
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
     * Seconds become milliseconds; -1 becomes -1000, the disabled marker, so remaining is set to
     * match and isExpired stays false.
     */
    private void setDuration(int seconds) {
        resetTimer();
        duration = seconds * 1000;
        if (duration == -1000) {
            remaining = -1000;
        }
    }

    /**
     * Only the first call records the start time, so calling this every tick keeps one continuous
     * countdown; each call also clears the pause flag.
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
     * Moves the start time forward by the length of the pause so the paused span is not charged
     * against the duration.
     */
    public final void resume() {
        if (paused) {
            paused = false;
            startTime += (System.currentTimeMillis() - pauseTime);
        }
    }

    /**
     * Returns the remaining milliseconds rather than the time used, or -1000 when the timer is
     * disabled.
     */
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
    public ChaseScreen(final int type, final int level) {
        start(type, level);
    }
    private void setHeight(final int h) {
        height = h;
        computeCenter();
    }

    /**
     * The play area runs from y 30 to GameCanvas.height - height, and centerY is its midpoint; a
     * canvas 300 high with height 10 gives (300 - 10 - 30) / 2 + 30 = 160.
     */
    private void computeCenter() {
        centerX = GameCanvas.width / 2;
        centerY = (GameCanvas.height - height - 30) / 2 + 30;
    }

    public final int getScore() {
        return height;
    }
    /**
     * Any type other than 26 returns before setState, leaving state 0, where update, handleInput
     * and paint do nothing but tick the timer.
     */
    public final void start(final int type, final int level) {
        mode = level;
        switch (type) {
            case 26:
                startGame();
                break;

            default:
                return;
        }
        setState(1);
    }

    public final int getProgress() {
        return mode;
    }

    /**
     * The side effects run before state is stored; entering 5 or 6 also pauses the timer.
     */
    public final void setState(final int newState) {
        switch (newState) {
            case 5:
                GameUtil.start(height, mode);
                pause();
                break;

            case 6:
                GameUtil.startRetry();
                pause();
                break;
        }
        state = newState;
    }

    /**
     * Direction latches: an up key sets movingUp until a down key is read, and the player keeps
     * moving that way on every tick in between.
     */
    public final void update() {
        switch (state) {
            case 1:
                if (GameCanvas.getKeyState() == 1 || GameCanvas.getKeyState() == 32768) {
                    movingUp = true;
                    movingDown = false;
                }
                if (GameCanvas.getKeyState() == 2 || GameCanvas.getKeyState() == -1024) {
                    movingDown = true;
                    movingUp = false;
                }
                break;
        }
    }

    /**
     * Runs one game tick. A setState made by a check in state 1 does not stop the calls after it
     * in the same tick, so checkExit and updateActors still run after a capture. In state 5 the
     * background keeps moving while the score is counted.
     */
    public final void handleInput() {
        switch (state) {
            case 6:
                GameUtil.addCombo();
                break;
            case 5:
                updateActors();
                GameUtil.addScore();
                break;

            case 1:
                startTimer();
                if (isExpired() == true) {
                    setState(6);
                }
                // The player moves before the pursuer so the trail already holds the entry the
                // pursuer reads this tick.
                updatePlayerAndTarget();
                checkCaught();
                checkExit();
                updateActors();
                break;

        }
        updateTimer();
    }

    /**
     * The goal sprite is drawn after the player and the pursuer, so it covers them where they
     * overlap it.
     */
    public final void paint(final Graphics g) {
        switch (state) {
            case 5:
                drawFlyers(g);
                drawGoalMarker(g);
                drawPlayer(g);
                drawTarget(g);
                drawGoal(g);
                GameUtil.render(g, centerX, centerY);
                break;

            case 6:
                drawFlyers(g);
                drawGoalMarker(g);
                drawPlayer(g);
                drawTarget(g);
                drawGoal(g);
                GameUtil.renderRetry(g, centerY);
                break;

            case 1:
                drawFlyers(g);
                drawGoalMarker(g);
                drawPlayer(g);
                drawTarget(g);
                drawGoal(g);
                break;
        }
    }

    private void startGame() {
        initGame();
    }

    /**
     * setHeight runs first because placePlayer, the goal position and the spawn ranges all depend
     * on centerX, centerY and height. configureMode must come before placePlayer, which reads
     * startRange.
     */
    private void initGame() {
        setHeight(10);
        configureMode();
        placePlayer();
        // speeds and positions are kept in fixed point with 6 fraction bits
        velocityX = baseSpeedX * 64 / 20;
        velocityY = baseSpeedY * 64 / 20;
        targetSpeed = baseTargetSpeed * 64 / 20;
        targetFixedX = targetX << 6;
        playerFixedX = playerX << 6;
        playerFixedY = playerY << 6;
        goalX = centerX + goalOffsetX;
        goalY = centerY + goalOffsetY;
        movingUp = false;
        movingDown = false;
        finished = false;
        missed = false;
        landed = false;
        placeObjects();
        trail = new Vector();
        trailIndex = 0;
        returning = false;
    }

    /**
     * The player starts 118 px left of centre at a random height inside startRange around centerY;
     * with startRange 60, its top is centerY - 30 + nextRandom(60) - 4. The pursuer starts 80 px
     * behind it and 11 px higher.
     */
    private void placePlayer() {
        playerX = centerX + offsetX;
        playerY = centerY - (startRange / 2) + GameUtil.nextRandom(startRange) - playerHeight / 2;
        targetX = playerX + targetOffsetX;
        targetY = playerY + targetOffsetY;
        prevX = playerX;
        prevY = targetX;
    }

    private void placeObjects() {
        spawnFlyers();
        spawnDrops();
    }

    /**
     * The flyer count is nextRandom(2) + 1. Speed is (r + 60) << 6 divided by 20 with a random
     * sign, so r = 0 gives 192 fixed units, or 3 px per tick. Spawn y lies in the play area below
     * the top band of 30 px.
     */
    private void spawnFlyers() {
        flyerCount = GameUtil.nextRandom(2) + 1;
        flyers = new int[flyerCount][6];
        for (int i = 0; i < flyerCount; i++) {
            flyers[i][0] = GameUtil.nextRandom(GameCanvas.width - flyerWidth);
            flyers[i][1] = GameUtil.nextRandom(GameCanvas.height - height - 30 - flyerHeight) + 30;
            flyers[i][2] = flyers[i][0] << 6;
            flyers[i][3] = flyers[i][1] << 6;
            flyers[i][4] = (GameUtil.nextRandom(60) + 60 << 6) / 20 * (GameUtil.nextRandom(2) == 0 ? -1 : 1);
            flyers[i][5] = 0;
        }
    }

    /**
     * Drops move only upward. Their y velocity is -(r + 60) << 6 divided by 20, so r = 0 gives
     * -192, or 3 px per tick up.
     */
    private void spawnDrops() {
        dropCount = GameUtil.nextRandom(5) + 6;
        dropItems = new int[dropCount][6];
        for (int i = 0; i < dropCount; i++) {
            dropItems[i][0] = GameUtil.nextRandom(GameCanvas.width - dropWidth);
            dropItems[i][1] = GameUtil.nextRandom(GameCanvas.height - height - 30 - dropHeight) + 30;
            dropItems[i][2] = dropItems[i][0] << 6;
            dropItems[i][3] = dropItems[i][1] << 6;
            dropItems[i][4] = 0;
            dropItems[i][5] = (-(GameUtil.nextRandom(60) + 60) << 6) / 20;
        }
    }

    private void updateActors() {
        moveFlyers();
        moveDrops();
    }

    /**
     * A flyer leaving one side re-enters just outside the other at a new random height, so the
     * count never changes.
     */
    private void moveFlyers() {
        for (int i = 0; i < flyerCount; i++) {
            flyers[i][2] += flyers[i][4];
            flyers[i][0] = flyers[i][2] >> 6;
            if (flyers[i][4] > 0) {
                if (flyers[i][0] > GameCanvas.width) {
                    flyers[i][1] = GameUtil.nextRandom(GameCanvas.height - height - 30 - flyerHeight) + 30;
                    flyers[i][0] = -flyerWidth;
                    flyers[i][2] = flyers[i][0] << 6;
                    flyers[i][3] = flyers[i][1] << 6;
                }
            } else if (flyers[i][0] < -flyerWidth) {
                flyers[i][1] = GameUtil.nextRandom(GameCanvas.height - height - 30 - flyerHeight) + 30;
                flyers[i][0] = GameCanvas.width;
                flyers[i][2] = flyers[i][0] << 6;
                flyers[i][3] = flyers[i][1] << 6;
            }
        }
    }

    /**
     * A drop rising above y 30 restarts at the bottom of the play area with a new random x.
     */
    private void moveDrops() {
        for (int i = 0; i < dropCount; i++) {
            dropItems[i][3] += dropItems[i][5];
            dropItems[i][1] = dropItems[i][3] >> 6;
            if (dropItems[i][1] < 30) {
                dropItems[i][0] = GameUtil.nextRandom(GameCanvas.width - dropWidth);
                dropItems[i][1] = GameCanvas.height - height - dropHeight;
                dropItems[i][2] = dropItems[i][0] << 6;
                dropItems[i][3] = dropItems[i][1] << 6;
            }
        }
    }

    private void updatePlayerAndTarget() {
        movePlayer();
        moveTarget();
    }

    /**
     * Vertical movement stops once the player has landed, and y is clamped to the play area.
     */
    private void movePlayer() {
        if (!missed) {
            prevX = playerX;
            playerFixedX += velocityX;
            playerX = playerFixedX >> 6;
            if (movingUp && !landed) {
                playerFixedY -= velocityY;
                playerY = playerFixedY >> 6;
                if (playerY < 30) {
                    playerY = 30;
                    playerFixedY = playerY << 6;
                }
            } else if (movingDown && !landed) {
                playerFixedY += velocityY;
                playerY = playerFixedY >> 6;
                if (playerY + playerHeight > GameCanvas.height - height) {
                    playerY = GameCanvas.height - height - playerHeight;
                    playerFixedY = playerY << 6;
                }
            }
            // True only on the tick when the player's right edge passes goalX + 10, so
            // checkLanding runs once per pass.
            if (playerX + playerWidth >= goalX + 10 && prevX + playerWidth < goalX + 10) {
                checkLanding();
            }
        }
        // A missed player is held with its right edge on the goal line. The pursuer keeps
        // replaying trail entries of that held position until checkCaught fires.
        if (missed) {
            playerX = goalX + 10 - playerWidth;
        }
        // A new array is stored every tick, so the trail grows by one entry per tick for the whole
        // round.
        int[] point = { playerX, playerY };
        trail.addElement(point);
    }

    /**
     * Until returning is set, the pursuer advances at its own speed and compares itself with trail
     * entry 0. When its x plus 65 passes that entry, it snaps onto the trail and then takes one
     * entry per tick, staying a fixed number of entries behind the player.
     */
    private void moveTarget() {
        if (!finished) {
            prevY = targetX;
            if (returning) {
                int[] point = (int[])trail.elementAt(trailIndex);
                targetX = point[0] + dropOffset;
                targetY = point[1] + targetOffsetY;
                trailIndex++;
            } else {
                targetFixedX += targetSpeed;
                targetX = targetFixedX >> 6;
                int[] point = (int[])trail.elementAt(trailIndex);
                if (targetX - dropOffset > point[0]) {
                    targetX = point[0] + dropOffset;
                    targetY = point[1] + targetOffsetY;
                    returning = true;
                    trailIndex++;
                }
            }

            // Uses the same crossing test as the player, applied to the pursuer's front edge at
            // targetX + 50. Finishing also needs the player to have landed; otherwise the pursuer
            // passes on.
            if (targetX + targetLength >= goalX + 10 && prevY + targetLength < goalX + 10) {
                triggerFinish();
                return;
            }
        } else {
            targetX = goalX + 10 - targetLength;
            targetY = goalY + targetYOffset;
        }
    }

    /**
     * Capture happens when the pursuer's x plus 65 reaches the player's x.
     */
    private void checkCaught() {
        if (targetX + catchDistance >= playerX) {
            setState(6);
        }
    }

    /**
     * After finishing, the counter adds 50 per tick, so 30 ticks pass before state 5 is set on the
     * next tick.
     */
    private void checkExit() {
        if (playerX > GameCanvas.width + playerWidth && !finished) {
            setState(6);
        }
        if (finished) {
            pause();
            if (waitTimer >= 1500) {
                waitTimer = 0;
                setState(5);
                return;
            }
            waitTimer += 50;
        }
    }

    /**
     * Landing needs the player's hitbox rows, playerY + 3 to playerY + 12, to lie strictly inside
     * goalY + 4 to goalY + 24; goalY 183 with playerY 185 gives 188 to 197, inside 187 to 207. A
     * hitbox that overlaps the goal's top edge or reaches its bottom edge sets missed. One lying
     * wholly above goalY sets neither flag, and the player flies on.
     */
    private void checkLanding() {
        if (playerY + hitboxTop > goalY + goalTop && playerY + hitboxBottom < goalY + goalBottom) {
            landed = true;
            return;
        }
        if (playerY + hitboxTop <= goalY + goalTop && playerY + hitboxBottom > goalY || playerY + hitboxBottom >= goalY + goalBottom) {
            missed = true;
        }
    }

    private void triggerFinish() {
        if (landed) {
            finished = true;
        }
    }

    /**
     * Flyers moving left are drawn with frame 1, shifted right by flyerWidth.
     */
    private void drawFlyers(final Graphics g) {
        for (int i = 0; i < flyerCount; i++) {
            if (flyers[i][4] > 0) {
                Resources.chaseSprites[6].draw(g, flyers[i][0], flyers[i][1]);
            } else {
                Resources.chaseSprites[6].drawFrame(g, flyers[i][0] + flyerWidth, flyers[i][1], 1);
            }
        }
    }

    /**
     * The finished pursuer uses sprite 2 and advances its animation; otherwise sprite 1 is drawn
     * without advancing.
     */
    private void drawTarget(final Graphics g) {
        if (finished) {
            Resources.chaseSprites[2].draw(g, targetX, targetY);
            Resources.chaseSprites[2].nextFrame();
            return;
        }
        Resources.chaseSprites[1].draw(g, targetX, targetY);
    }

    /**
     * The player's animation is frozen in state 6.
     */
    private void drawPlayer(final Graphics g) {
        Resources.chaseSprites[0].draw(g, playerX, playerY);
        if (state != 6) {
            Resources.chaseSprites[0].nextFrame();
        }
    }

    private void drawGoal(final Graphics g) {
        Resources.chaseSprites[3].draw(g, goalX, goalY);
    }

    private void drawGoalMarker(final Graphics g) {
        Resources.chaseSprites[4].draw(g, goalX, goalY);
    }

    /**
     * Type 26 paints the background, filling the stripe colours from y 30 down to the top of the
     * bottom band, which is height px tall.
     */
    public final void onEvent(final int type) {
        switch (type) {
            case 26:
                GameUtil.clipScreen(Resources.backGraphics);
                GameUtil.fillStripesRange(Resources.backGraphics, backgroundColors, 30, GameCanvas.height - height);
                break;
        }
    }
    /**
     * Modes 0 to 3 give the player and the pursuer equal base speeds, and modes 2 and 3 use the
     * same values. Every branch disables the timer and sets the position to -1, -1. Any other mode
     * leaves these fields unchanged.
     */
    private void configureMode() {
        switch (mode) {
            case 0:
                baseTargetSpeed = 40;
                baseSpeedX = 40;
                baseSpeedY = 40;
                startRange = 60;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 1:
                baseTargetSpeed = 70;
                baseSpeedX = 70;
                baseSpeedY = 70;
                startRange = 75;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 2:
                baseTargetSpeed = 90;
                baseSpeedX = 90;
                baseSpeedY = 90;
                startRange = 90;
                setDuration(-1);
                setPosition(-1, -1);
                break;

            case 3:
                baseTargetSpeed = 90;
                baseSpeedX = 90;
                baseSpeedY = 90;
                startRange = 90;
                setDuration(-1);
                setPosition(-1, -1);
                break;
        }
    }
}

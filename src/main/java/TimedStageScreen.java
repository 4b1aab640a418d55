/*
 * Runs a timing screen where a sprite slides left on its own and the player holds a key to slow
 * it, aiming to stop it inside a target panel. handleCommand(4) lays out the level and enters
 * phase 1. In that phase update moves the sprite in 8-bit fixed point and checkInput changes its
 * velocity. Once the sprite stops, phase 4 waits six updates and checkStageEnd picks phase 5
 * (inside the panel) or 6 (outside). Sliding past x -74 also leads to phase 6. Every level 0..3
 * sets a -1 second limit, so isExpired stays false there.
 */
import javax.microedition.lcdui.Graphics;

public class TimedStageScreen implements GameScreen4 {

    // süre sayacı
    public long remainingMillis = 0L;
    public long startTime = 0L;
    /**
     * Stays 0 for levels outside 0..3; isExpired then returns true as soon as phase 1 starts the
     * timer.
     */
    public long limitMillis = 0L;
    public boolean started = false;
    public boolean paused = false;
    public long pauseStart = 0L;

    public int offsetX = 0, offsetY = 0;


    public void updateRemaining() {
        if (limitMillis <= -1000) return;      // 👈 infinite ise dokunma
        if (started) {
            if (!paused) {
                long running = System.currentTimeMillis() - startTime;
                remainingMillis = limitMillis - running;
                if (remainingMillis < 0) remainingMillis = 0;
            }
        } else {
            remainingMillis = limitMillis;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * A limit of -1 second or less makes updateRemaining return early and keeps isExpired false;
     * exactly -1 also stores remainingMillis -1000.
     */
    public void setLimitSeconds(int seconds) {
        reset();
        limitMillis = seconds * 1000;
        if (limitMillis == -1000) {
            remainingMillis = -1000;
        }
    }

    /**
     * Called on every phase 1 update; only the first call after reset records startTime and
     * refreshes remainingMillis.
     */
    public void start() {
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;
            updateRemaining();
        }
        if (paused) {
            paused = false;
        }
    }

    public void reset() {
        started = false;
        paused = false;
        remainingMillis = 0;
    }

    public void pauseTimer() {
        if (!paused ) {
            paused = true;
            pauseStart = System.currentTimeMillis();
        }
    }

    public void resumeTimer() {
        if (paused) {
            paused = false;
            long pauseDuration = System.currentTimeMillis() - pauseStart;
            startTime += pauseDuration;
        }
    }

    public long getTimeLeft() {
        return remainingMillis;
    }

    /**
     * Tests limitMillis rather than remainingMillis for the no-limit case, so any limit of -1000
     * or below never expires.
     */
    public boolean isExpired() {
        if (remainingMillis <= 0 && limitMillis > -1000) return true;
        return false;
    }

    public int[] getPosition() {
        return new int[]{offsetX, offsetY};
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }


    public int screenHeight;
    public static int centerX;
    public static int centerY;
    private int level = 0;

    private int ballX;
    private int ballY;
    /**
     * Sprite x in fixed point with 8 fractional bits; ballX is derived from it after each move.
     */
    private int ballXFixed;
    private int leftLimit;
    /**
     * Added to ballXFixed on each update and negative while the sprite moves left; 256 is one
     * pixel per update.
     */
    private int velocity;
    private int baseSpeed;
    private int accel;
    private final int pivotSize = 74;
    /**
     * Horizontal span of the panel measured from trackLeft, 28 more than panelSize.
     */
    private int panelHeight;
    private int panelSize;
    private int trackLeft;
    private int trackTop;
    private final int rightEdgeX = 120;
    private final int leftEdgeY = -58;
    private final int topOffset = -100;
    private final int bottomOffset = -104;
    private final int markerSize = 37;
    private final int hitBand = 24;
    private final int spacing = 14;
    private int trackLength;
    private int innerLength;
    private final int stepSize = 8;
    private final int dropOffset = 58;
    private final int sideGap = 6;
    private final int lowerGap = 57;
    private final int tickCount = 3;
    private final int barWidth = 47;
    /**
     * Set when the sprite stops; update then moves to phase 4, and drawBall shows sprite 2.
     */
    private boolean finished;
    private boolean swinging;
    private final int edgeWidth = 4;
    private final int edgeHeight = 57;
    private final int maxSteps = 6;
    private int frameCounter = 0;
    private int phase;
    private final int startPhase = 1;
    private final int endPhase = 4;
    private final int rowCount = 5;
    private final int colCount = 6;

    public TimedStageScreen(int type, int level) {
        handleCommand(type, level);
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height;
        computeLayout();
    }

    public void computeLayout() {
        centerX = GameCanvas.width / 2;
        centerY = 50 + (GameCanvas.height - screenHeight - 50) / 2;
    }

    public int getScrollOffset() {
        return screenHeight;
    }

    public void handleCommand(int command, int level) {
        this.level = level;

        switch (command) {
            case 4:
                setup();
                setPhase(1);
                break;
        }
    }

    public int getStage() {
        return level;
    }

    /**
     * Phases 5 and 6 pause the timer so that getTimeLeft freezes; phase 4 restarts its counter.
     */
    public void setPhase(int newPhase) {
        switch (newPhase) {
            case 4:
                frameCounter = 0;
                break;
            case 5:
                Game.startStage(screenHeight, level);
                pauseTimer(); // 👈 timer dur
                break;
            case 6:
                Game.resetFailure();
                pauseTimer(); // 👈 timer dur
                break;
        }
        phase = newPhase;
    }

    /**
     * While either key state is held, each call adds accel to a negative velocity; once velocity
     * is 0 or above, the sprite stops. Example: level 0 starts at -768, and 15 held calls bring it
     * to -3.
     */
    public void checkInput() {
        switch (phase) {
            case 1:
                if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                    if (velocity < 0) {
                        velocity = velocity + accel;
                        if (!swinging)
                            swinging = true;
                    } else {
                        velocity = 0;
                        if (swinging)
                            swinging = false;
                        finished = true;
                        GameCanvas.clearKeys();
                    }
                } else {
                    // Releasing the key stops the sprite only if velocity is -256 or above, slower
                    // than one pixel per update; otherwise it keeps sliding at its reduced speed.
                    if (swinging) {
                        swinging = false;
                        if (velocity < -256)
                            break;
                        finished = true;
                        GameCanvas.clearKeys();
                    }
                }
                break;
            case 4:
                GameCanvas.clearKeys();
                break;
        }
    }

    /**
     * Phase 1 tests isExpired, then checkFallen, then finished, so stopping in the same update as
     * a fall still ends in phase 4.
     */
    public void update() {
        switch (phase) {
            case 1:
                start();
                if (isExpired())
                    setPhase(6);
                advanceBall();
                checkFallen();
                if (finished)
                    setPhase(4);
                break;
            case 4:
                frameCounter++;
                // frameCounter reaches 6 on the sixth call, so phase 4 lasts six updates before
                // the result is judged.
                if (frameCounter > 5) {
                    frameCounter = 0;
                    checkStageEnd();
                }
                break;
            case 5:
                Game.addScore();
                break;
            case 6:
                Game.addTimerBonus();
                break;
        }
        updateRemaining();
    }

    public void paint(Graphics graphics) {
        switch (phase) {
            case 1:
                drawNothingA(graphics);
                drawNothingB(graphics);
                drawBall(graphics);
                break;
            case 4:
                drawNothingA(graphics);
                drawNothingB(graphics);
                drawBall(graphics);
                break;
            case 5:
                drawNothingA(graphics);
                drawNothingB(graphics);
                drawBall(graphics);
                Game.drawStageResult(graphics, centerX, centerY);
                break;
            case 6:
                drawNothingA(graphics);
                drawNothingB(graphics);
                drawBall(graphics);
                Game.drawFailText(graphics, centerX, centerY);
                break;
        }
    }

    private void setup() {
        resetLayout();
    }

    /**
     * Order matters: applyLevelSettings sets leftLimit and panelSize, and layoutPanel and velocity
     * need those values.
     */
    private void resetLayout() {
        setScreenHeight(166);
        applyLevelSettings();
        layoutPanel();
        // Example: leftLimit -60 gives (-60 * 256) / 20 = -768, three pixels left per update;
        // accel is 20480 / 20 / 20 = 51.
        velocity = (leftLimit << 8) / 20;
        baseSpeed = 80;
        accel = (baseSpeed << 8) / 20 / 20;
        // The sprite starts 220 pixels right of trackLeft (width / 2 + 120 against width / 2 -
        // 100).
        ballX = GameCanvas.width / 2 + rightEdgeX;
        ballY = GameCanvas.height - screenHeight - dropOffset;
        ballXFixed = ballX << 8;
        trackLeft = GameCanvas.width / 2 - 100;
        trackTop = GameCanvas.height - screenHeight - 104;
        frameCounter = 0;
        finished = false;
        swinging = false;
    }

    /**
     * Higher levels start faster and shrink the panel; levels 2 and 3 use the same values.
     */
    private void applyLevelSettings() {
        switch (level) {
            case 0:
                leftLimit = -60;
                panelSize = 90;
                setLimitSeconds(-1);
                setOffset(-1, -1);
                break;
            case 1:
                leftLimit = -100;
                panelSize = 80;
                setLimitSeconds(-1);
                setOffset(-1, -1);
                break;
            case 2:
                leftLimit = -140;
                panelSize = 70;
                setLimitSeconds(-1);
                setOffset(-1, -1);
                break;
            case 3:
                leftLimit = -140;
                panelSize = 70;
                setLimitSeconds(-1);
                setOffset(-1, -1);
                break;
        }
    }

    /**
     * Example: panelSize 90 gives panelHeight 118, trackLength 44 and innerLength 70.
     */
    private void layoutPanel() {
        panelHeight = 28 + panelSize;
        trackLength = panelHeight - 74;
        innerLength = panelHeight - 48;
    }

    private void advanceBall() {
        // konum 8 bit kesirli sabit noktalı tutulur
        ballXFixed += velocity;
        ballX = ballXFixed >> 8;
    }

    /**
     * Success needs the span from ballX + 8 to ballX + 66 to lie inside the panel, with a 14-pixel
     * inset on each side. Example: panelHeight 118 accepts ballX from trackLeft + 6 to trackLeft +
     * 38, and panelHeight 98 narrows the upper bound to trackLeft + 18.
     */
    private void checkStageEnd() {
        if (ballX + stepSize >= trackLeft + 14 && ballX + stepSize + dropOffset <= trackLeft + panelHeight - 14)
            setPhase(5);
        else
            setPhase(6);
    }

    /**
     * Past x -74 the sprite counts as lost: the screen switches to phase 6 and pending keys are
     * cleared.
     */
    private void checkFallen() {
        if (ballX < -pivotSize) {
            setPhase(6);
            GameCanvas.clearKeys();
        }
    }

    private void drawNothingA(Graphics graphics) {
    }

    /**
     * Uses sprite 1 while the key is held, sprite 2 after stopping, and sprite 0 otherwise; frames
     * advance inside paint, so animation speed follows paint calls.
     */
    private void drawBall(Graphics graphics) {
        if (swinging) {
            SceneAssets.stopCarriageSprites[1].drawAt(graphics, ballX, ballY);
            SceneAssets.stopCarriageSprites[1].nextFrame();
        } else if (finished) {
            SceneAssets.stopCarriageSprites[2].drawAt(graphics, ballX, ballY);
        } else {
            SceneAssets.stopCarriageSprites[0].drawAt(graphics, ballX, ballY);
            SceneAssets.stopCarriageSprites[0].nextFrame();
        }
    }

    private void drawNothingB(Graphics graphics) {
    }

    /**
     * Command 4 draws the static scene into bufferGraphics: two strips across the full width above
     * the bottom area, runs along the panel at trackTop and trackTop + 57, and end caps at
     * trackLeft and trackLeft + panelHeight.
     */
    public void drawScreen(int command) {
        switch (command) {
            case 4:
                Game.clearScreen(SceneAssets.bufferGraphics);
                int x;
                for (x = 0; x <= GameCanvas.width / 6; x++)
                    SceneAssets.stopCarriageSprites[4].drawAt(SceneAssets.bufferGraphics, x * 6, GameCanvas.height - screenHeight - barWidth - lowerGap);
                for (x = 0; x <= GameCanvas.width / 3; x++)
                    SceneAssets.stopCarriageSprites[5].drawAt(SceneAssets.bufferGraphics, x * 3, GameCanvas.height - screenHeight - barWidth);
                // Example: trackLength 44 draws 12 pieces, 4 pixels apart, starting at trackLeft +
                // 37.
                for (x = 0; x <= trackLength / 4; x++)
                    SceneAssets.stopCarriageSprites[6].drawAt(SceneAssets.bufferGraphics, trackLeft + markerSize + x * 4, trackTop);
                for (x = 0; x <= innerLength / 6; x++)
                    SceneAssets.stopCarriageSprites[7].drawAt(SceneAssets.bufferGraphics, trackLeft + hitBand + x * 6, trackTop + lowerGap);


                SceneAssets.stopCarriageSprites[3].drawAt(SceneAssets.bufferGraphics, trackLeft, trackTop);
                SceneAssets.stopCarriageSprites[3].drawFrame(SceneAssets.bufferGraphics, trackLeft + panelHeight, trackTop, 1);
                break;
        }
    }
}

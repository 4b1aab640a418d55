import javax.microedition.lcdui.Graphics;

/**
 * Memory stage. A sequence of buttons lights up, each with a digit label. The player then presses
 * the matching digit keys in order within the time limit.
 */
public class SequenceMatchScreen implements GameScreen4 {

    // süre sayacı
    public long remainingMillis = 0L;
    public long startTime = 0L;
    public long limitMillis = 10;
    public boolean started = false;
    public boolean paused = false;
    public long pauseStart = 0L;

    public int offsetX = 0, offsetY = 0;

    public void updateTimer() {
        // Same no-limit sentinel as setLimitSeconds(-1). Otherwise remainingMillis is clamped at
        // 0.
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

    public void setLimitSeconds(int seconds) {
        reset();
        limitMillis = seconds * 1000;
        if (limitMillis == -1000) {
            remainingMillis = -1000;
        }
    }

    public void start() {
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;

        }
        if (paused) {
            paused = false;
        }
    }

    public void reset() {
        paused = false;
        started = false;
        remainingMillis = 0;
    }

    public void pauseTimer() {
        if (!paused) {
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

    public boolean isExpired() {
        // True only for remainingMillis in (-1000, 0]. The -1000 sentinel of an unlimited stage is
        // excluded.
        if (remainingMillis <= 0 && remainingMillis > -1000) return true;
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

    private int currentIndex;
    private int[][] labelPos;
    private final int zeroConst = 0;
    private final int minusSevenConst = -7;
    private final int fortyTwoConst = 42;
    private final int minusTwentyTwoConst = -22;
    private final int seventyConst = 70;
    private final int minusEighteenConst = -18;
    private final int minusEightyFiveConst = -85;
    private final int minusSeventeenConst = -17;
    private final int minusFiftyTwoConst = -52;
    private final int minusEighteenBConst = -18;
    private final int fiftyNineConst = 59;
    private final int hundredConst = 100;
    private final int sixteenConst = 16;
    private final int twentyOneConst = 21;
    private final int minusFortyFiveConst = -45;
    private final int minusTwentyFiveConst = -25;
    private final int twentyTwoConst = 22;
    private final int minusTwoConst = -2;
    private final int minusThirtyFiveConst = -35;
    private final int zeroConstB = 0;
    private final int minusThirtyFiveB = -35;
    private final int minusNineConst = -9;
    private final int minusThirtyFiveC = -35;
    private final int zeroConstC = 0;
    private final int minusThirtyFiveD = -35;
    private final int minusTwentyNineConst = -29;
    private final int minusThirtyFiveE = -35;
    private final int minusThirtyFourConst = -34;
    private final int minusThirtyFiveF = -35;
    private int[] belt;
    private boolean[] belt2;
    private int[] dist;
    private int replayDelay;
    private int shownIndex;
    private final int[] colorTable = new int[]{13761196, 13367461, 13170594, 12908443, 12580245, 12317582, 11924358, 11595902, 11267960,
            11136885, 11071092, 10940017};
    private final int fortyConst = 40;
    private final int twentyConst = 20;
    private final int twentyBConst = 20;
    private final int zeroConstD = 0;
    private final int zeroConstE = 0;
    private final int sixtyConst = 60;
    private final int sixteenBConst = 16;
    private final int sevenConst = 7;

    private int frame = 0;
    private final int eightConst = 8;
    private final int oneConst = 1;
    private final int twoConst = 2;
    private final int threeConst = 3;
    private final int fourConst = 4;
    private final int fiveConst = 5;
    private final int sixConst = 6;
    private final int nineConst = 9;
    private final int sevenBConst = 7;
    public int[][] buttonPos;
    private int phase;

    private int[] seq;

    private int currentY;
    private int rightX;
    private int bottomY;
    private int n;
    private int currentX;
    private int delay;

    public SequenceMatchScreen(int command, int level) {
        handleCommand(command, level);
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
            case 13:
                initLayout();
                setPhase(8);
                break;
        }
    }

    public int getStage() {
        return level;
    }

    /**
     * Phases as used below: 8 intro, 1 show sequence, 4 "Start!" prompt, 2 input, 7 wrong answer,
     * 3 replay, 9 closing animation, 5 success, 6 failure.
     */
    public void setPhase(int newPhase) {
        switch (newPhase) {
            case 1:
                frame = 0;
                shownIndex = 0;
                break;
            case 2:
                // Each entry into input starts matching from the first item.
                currentIndex = 0;
                break;
            case 4:
                frame = 0;
                break;
            case 5:
                Game.startStage(screenHeight, level);
                pauseTimer(); // 👈 timer dur
                break;
            case 6:
                Game.resetFailure();
                break;
            case 7:
                frame = 0;
                pauseTimer();
                break;
            case 8:
                frame = 0;
                break;
        }
        phase = newPhase;
    }

    public void checkInput() {
        switch (phase) {
            case 2:
                // The key states map to digits in this order: 4096=0, 16384=1, 32768=2, -32768=3,
                // -16384=4, -4096=5, -8192=6, -2048=7, -1024=8, -256=9. A match lights the item
                // and advances. A match on the last item goes to phase 9, and any mismatch goes to
                // phase 7.
                if (GameCanvas.getKeyState() == 4096) {
                    if (dist[currentIndex] == 0) {
                        if (currentIndex >= n - 1){
                            belt2[currentIndex] = true;

                                setPhase(9);}
                        else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == 16384) {
                    if (dist[currentIndex] == 1) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == 32768) {
                    if (dist[currentIndex] == 2) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -32768) {
                    if (dist[currentIndex] == 3) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -16384) {
                    if (dist[currentIndex] == 4) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -4096) {
                    if (dist[currentIndex] == 5) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -8192) {
                    if (dist[currentIndex] == 6) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -2048) {
                    if (dist[currentIndex] == 7) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -1024) {
                    if (dist[currentIndex] == 8) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -256) {
                    if (dist[currentIndex] == 9) {
                        if (currentIndex >= n - 1) {
                            belt2[currentIndex] = true;
                            setPhase(9);
                        } else {
                            belt2[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                }
                // Cleared after every check so one press counts once.
                GameCanvas.clearKeys();

                break;
            case 4:
                // Either key skips the prompt wait. Clearing keys here stops -4096 from also
                // counting as digit 5 in the first input update.
                if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                    setPhase(2);

                }
                GameCanvas.clearKeys();

                break;
        }
    }

    public void update() {
        switch (phase) {
            case 1:
                updateSelection();
                break;
            case 2:
                start();
                // Must run before isExpired(). reset() leaves remainingMillis at 0, which would
                // read as expired.
                updateTimer();
                if (isExpired())
                    setPhase(6);
                animateTargets();
                break;
            case 3:
                updateSelection();
                break;
            case 4:
                // Each update counts as 50 ms, so the prompt lasts 42 updates before input starts.
                if (frame > 2000) {
                    frame = 0;
                    setPhase(2);
                    break;
                }
                else{
                frame += 50;
            }
                break;
            case 5:
                Game.addScore();
                break;
            case 6:
                Game.addTimerBonus();
                break;
            case 7:
                // The wrong-answer text stays for 32 updates, then the replay starts.
                if (frame > 30) {
                    frame = 0;
                    setPhase(3);
                    break;
                }
                frame++;
                break;
            case 8:
                // The first update adds 50, and the second moves on to showing the sequence.
                if (frame > 0) {
                    frame = 0;
                    setPhase(1);
                    break;
                }
                frame += 50;
                break;
            case 9:
                animateTargets();
                checkAllDone();
                break;
        }
        updateTimer();
    }

    public void paint(Graphics graphics) {
        switch (phase) {
            case 1:
                drawNothing(graphics);
                drawTargets(graphics);
                break;
            case 2:
                drawNothing(graphics);
                drawTargets(graphics);
                break;
            case 3:
                drawNothing(graphics);
                drawTargets(graphics);
                break;
            case 4:
                drawNothing(graphics);
                drawTargets(graphics);
                drawStartText(graphics);
                break;
            case 5:
                drawNothing(graphics);
                drawTargets(graphics);
                Game.drawStageResult(graphics, centerX, centerY);
                break;
            case 6:
                drawNothing(graphics);
                drawTargets(graphics);
                Game.drawFailText(graphics, centerX, centerY);
                break;
            case 7:
                drawNothing(graphics);
                drawTargets(graphics);
                drawWrongText(graphics);
                break;
            case 8:
                drawNothing(graphics);
                drawTargets(graphics);
                break;
            case 9:
                drawNothing(graphics);
                drawTargets(graphics);
                break;
        }
    }

    private void initLayout() {
        setup();
    }

    /**
     * Order matters. centerY must exist before currentY and bottomY, n before the arrays, and the
     * anchor positions before layoutButtons().
     */
    private void setup() {
        setScreenHeight(70);
        loadLevel();
        fillTargets(n);
        currentX = zeroConstC;
        currentY = centerY - 45;
        rightX = GameCanvas.width + twentyTwoConst;
        bottomY = centerY - 25;
        shuffleSequence();
        layoutButtons();
        belt = new int[n];
        belt2 = new boolean[n];
        for (int i = 0; i < n; i++) {
            belt[i] = 0;
            belt2[i] = false;
        }
    }

    /**
     * delay is the time each item is shown, in ms at 50 per update: 1500 ms is 30 updates per item
     * at level 0. Levels outside 0..3 leave n and the timings unchanged.
     */
    private void loadLevel() {
        switch (level) {
            case 0:
                n = threeConst;
                delay = 1500;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 1:
                n = fiveConst;
                delay = 1000;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 2:
                n = sevenConst;
                delay = 500;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 3:
                n = nineConst;
                delay = 500;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
        }
    }

    private void shuffleSequence() {
        int[] base = new int[]{oneConst, twoConst, threeConst, fourConst, fiveConst, sixConst, sevenBConst};
        int[] order = Game.shuffled(base);
        dist = new int[n];
        int[] seq2 = new int[n];
        // Cycles through the shuffled digits. With n = 9 the cycle wraps, so two entries repeat.
        for (int i = 0; i < n; i++)
            seq2[i] = order[i % order.length];
        dist = Game.shuffled(seq2);
    }

    /**
     * seq holds button indices 0..5, filled in blocks of six. The loop runs to count / 6 inclusive
     * to cover a partial last block. Example: count 9 uses blocks 0 and 1 and keeps indices below
     * 9.
     */
    private void fillTargets(int count) {
        seq = new int[count];
        int[] buttons = new int[6];
        int[] order = new int[6];
        for (int i = 0; i < 6; i++)
            order[i] = i;
        for (int j = 0; j <= count / 6; j++) {
            int[] shuffled = Game.shuffled(order);
            for (int k = 0; k < 6; k++) {
                if (k + j * 6 < count)
                    seq[k + j * 6] = shuffled[k];
            }
        }
    }

    private void layoutButtons() {
        // Button 0 is placed from centerX and the bottom area, buttons 1-3 from currentX/currentY,
        // and buttons 4-5 from rightX/bottomY.
        buttonPos = new int[6][2];
        buttonPos[0][0] = centerX + minusTwentyNineConst;
        buttonPos[0][1] = GameCanvas.height - screenHeight - hundredConst;
        buttonPos[1][0] = currentX + zeroConst;
        buttonPos[1][1] = currentY + minusSevenConst;
        buttonPos[2][0] = currentX + fortyTwoConst;
        buttonPos[2][1] = currentY + minusTwentyTwoConst;
        buttonPos[3][0] = currentX + seventyConst;
        buttonPos[3][1] = currentY + minusEighteenConst;
        buttonPos[4][0] = rightX + minusEightyFiveConst + sixteenConst;
        buttonPos[4][1] = bottomY + minusSeventeenConst;
        buttonPos[5][0] = rightX + minusFiftyTwoConst + twentyOneConst;
        buttonPos[5][1] = bottomY + minusEighteenBConst;

        // Each label sits 35 px above its button, with its own x shift. Example: label 2 is at
        // button 2 plus (-9, -35).
        labelPos = new int[6][2];
        labelPos[0][0] = buttonPos[0][0] + minusTwoConst;
        labelPos[0][1] = buttonPos[0][1] + minusThirtyFiveConst;
        labelPos[1][0] = buttonPos[1][0] + zeroConstB;
        labelPos[1][1] = buttonPos[1][1] + minusThirtyFiveB;
        labelPos[2][0] = buttonPos[2][0] + minusNineConst;
        labelPos[2][1] = buttonPos[2][1] + minusThirtyFiveC;
        labelPos[3][0] = buttonPos[3][0] + zeroConstC;
        labelPos[3][1] = buttonPos[3][1] + minusThirtyFiveD;
        labelPos[4][0] = buttonPos[4][0] + minusTwentyNineConst;
        labelPos[4][1] = buttonPos[4][1] + minusThirtyFiveE;
        labelPos[5][0] = buttonPos[5][0] + minusThirtyFourConst;
        labelPos[5][1] = buttonPos[5][1] + minusThirtyFiveF;
    }

    /**
     * A lit item pushes its button toward the last frame, then goes dark after delay ms at 50 per
     * call. An unlit item pulls its button back. Two items sharing a button both step it in the
     * same call.
     */
    private void animateTargets() {
        for (int r = 0; r < n; r++) {
            if (belt2[r]) {
                if (!SceneAssets.cassCombo[seq[r]].isLastFrame()) {
                    SceneAssets.cassCombo[seq[r]].nextFrame();
                }
                if (belt[r] >= delay) {
                    if (belt2[r]) {
                        belt2[r] = false;
                    }
                    belt[r] = 0;
                } else {
                    belt[r] += 50;
                }
            } else {
                if (!SceneAssets.cassCombo[seq[r]].isFirstFrame()) {
                    SceneAssets.cassCombo[seq[r]].prevFrame();
                }
            }
        }
    }

    private void checkAllDone() {
        // Phase 5 is reached only when all six buttons are back on their first frame. The first
        // button not at rest stops the scan.
        for (int j = 0; j < 6; j++) {
            if (!SceneAssets.cassCombo[j].isFirstFrame()) {
                break;
            }
            if (j == 5)
                setPhase(5);
        }
    }

    private void updateSelection() {
        // tekrar gösteriminde (faz 3) kendi aralığı kullanılır
        if (phase == 3) {
            // Example: delay 1500 shows item 0 while frame is 0..1450 and item 1 from 1500. At n =
            // 3, frame 4500 ends the sequence.
            shownIndex = frame / replayDelay;
        } else {
            shownIndex = frame / delay;
        }
        if (shownIndex >= n) {
            // After the last item, one lit button steps back per call until all are at rest. After
            // that, the show leads to the prompt, and the replay always ends in failure.
            for (int j = 0; j < n; j++) {
                if (!SceneAssets.cassCombo[seq[j]].isFirstFrame()) {
                    SceneAssets.cassCombo[seq[j]].prevFrame();
                    return;
                }
            }
            if (phase == 1) {
                setPhase(4);
            } else if (phase == 3) {
                setPhase(6);
            }
        } else {
            // Only the current item's button moves toward its last frame. All others fall back.
            for (int k = 0; k < 6; k++) {
                if (k != seq[shownIndex]) {
                    if (!SceneAssets.cassCombo[k].isFirstFrame())
                        SceneAssets.cassCombo[k].prevFrame();
                } else if (!SceneAssets.cassCombo[k].isLastFrame()) {
                    SceneAssets.cassCombo[k].nextFrame();
                }
            }
        }
        // The early return above skips this, so frame stops growing while buttons settle.
        frame += 50;
    }

    private void drawStartText(Graphics graphics) {
        Game.fontSmall.drawString(graphics, "Start!", centerX - Game.fontSmall.getStringWidth("Start!") / 2, centerY);
    }

    private void drawWrongText(Graphics graphics) {
        // Centred vertically on centerY using the wrapped height at full screen width.
        Game.fontSmall.drawWrapped(graphics, "That's not correct.\nPlease see the replay.", 0, centerY - Game.fontSmall.getWrappedHeight("That's not correct.\nPlease see the replay.", GameCanvas.width) / 2, GameCanvas.width, GameCanvas.width, 2);
    }

    private void drawNothing(Graphics graphics) {
    }

    private void drawTargets(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            if (i > 3)
                SceneAssets.cassCombo[i].drawFrame(graphics, buttonPos[i][0], buttonPos[i][1], 1);
            else
                SceneAssets.cassCombo[i].drawAt(graphics, buttonPos[i][0], buttonPos[i][1]);
        }
        // While showing or replaying, only the current item's label is drawn. During input and the
        // closing animation, every lit item keeps its label.
        if (phase == 1 || phase == 3) {
            for (int i = 0; i < n; i++) {
                if (i == shownIndex) {
                    SceneAssets.cassSprites[1].drawAt(graphics, labelPos[seq[i]][0], labelPos[seq[i]][1]);
                    Game.fontSmall.drawString(graphics, dist[i] + "", labelPos[seq[i]][0] + sixteenConst, labelPos[seq[i]][1] + sevenConst);
                }
            }
        } else if (phase == 2 || phase == 9) {
            for (int i = 0; i < n; i++) {
                if (belt2[i]) {
                    SceneAssets.cassSprites[1].drawAt(graphics, labelPos[seq[i]][0], labelPos[seq[i]][1]);
                    Game.fontSmall.drawString(graphics, dist[i] + "", labelPos[seq[i]][0] + sixteenConst, labelPos[seq[i]][1] + sevenConst);
                }
            }
        }
    }

    /**
     * Draws the backdrop into SceneAssets.bufferGraphics. Tile rows are 20 px apart starting at y
     * = -20. The test z + 2 >= x drops the inner tiles of lower rows on both sides of centerX.
     */
    public void onKey(int command) {
        switch (command) {
            case 13:
                Game.resetClip(SceneAssets.bufferGraphics);
                Game.fillColorBandsRange(SceneAssets.bufferGraphics, colorTable, 50, GameCanvas.height - screenHeight);
                for (int x = 0; x < 3; x++) {
                    for (int z = 0; z < GameCanvas.width / fortyConst + 2; z++)
                        SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, z * fortyConst, (x - 1) * twentyConst);
                }
                for (int x = 0; x < 5; x++) {
                    for (int z = 0; z < (centerX + zeroConstB) / fortyConst + 2; z++) {
                        if (z + 2 >= x)
                            SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, centerX + zeroConstD - fortyConst - z * fortyConst, (x - 1) * twentyBConst);
                    }
                }
                for (int x = 0; x < 5; x++) {
                    for (int z = 0; z < (GameCanvas.width - (centerX + zeroConstE)) / fortyConst + 2; z++) {
                        if (z + 2 >= x)
                            SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, centerX + zeroConstD + z * fortyConst, (x - 1) * twentyBConst);
                    }
                }
                SceneAssets.cassSprites[7].drawAt(SceneAssets.bufferGraphics, currentX, currentY);
                SceneAssets.cassSprites[7].drawFrame(SceneAssets.bufferGraphics, rightX, bottomY, 1);
                break;
        }
    }
}

/*
 * Runs one round of a memory mini-game: numbers are shown one at a time on six slots, then the
 * player repeats them with key presses against a countdown. start with event 0x0D builds the level
 * and enters state 8; each handleInput call advances the state machine, update reads keys, and
 * paint draws for the current state. The demo (1) leads to a wait (4) and input (2); a full
 * correct entry goes to 9 and then 5, a wrong key to a message (7) and replay (3), and a replay's
 * end or expired timer to 6. elapsed and slot timers grow by 50 per call, while the countdown uses
 * the system clock. A slot is highlighted by pausing its animation in
 * SceneAssets.cassOutfitSprites.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene2 implements Scene {
    /**
     * Countdown in milliseconds: clamped at 0 while timed, equal to duration before the start, and
     * -1000 when the round is untimed.
     */
    public long remainingTime = 0L;
    public long startTime = 0L;
    /**
     * Milliseconds once setDuration runs; at or below -1000 updateTimer leaves remainingTime
     * alone.
     */
    public long duration = 10L;
    public boolean started = false;
    public boolean paused = false;
    /**
     * System time of pause(); resume() adds the paused span to startTime so it doesn't count
     * against the countdown.
     */
    public long pauseTime = 0L;
    public int cursorX = 0;
    public int cursorY = 0;
    public int bottomHeight;
    /**
     * Static, so all instances and the static draw helpers share one centre, rewritten by
     * computeCenter.
     */
    public static int centerX;
    public static int centerY;

    private int state;
    private int level = 0;
    private int elapsed = 0;
    private int startX;
    private int startY;
    private int screenWidth;
    private int statusY;

    int[][] buttonPositions;
    private int[][] numberPositions;
    private int currentIndex;

    /**
     * Value to enter at each step; slotOrder gives the slot each step uses, and slotTimers with
     * revealed track how long a correct entry stays shown.
     */
    private int[] sequence;
    private int[] slotTimers;
    private int[] slotOrder;
    private boolean[] revealed;

    /**
     * Milliseconds per step in the demo and how long a revealed number stays; altStepTime is the
     * per-step time during replay.
     */
    private int stepTime;
    private int altStepTime;
    private int sequenceLength;
    private int activeIndex;

    /**
     * Stripe colours handed to GameView.fillStripesRange for the background.
     */
    private final int[] colors = new int[] {
        13761196, 13367461, 13170594, 12908443,
        12580245, 12317582, 11924358, 11595902,
        11267960, 11136885, 11071092, 10940017
    };

    /**
     * Returns the timer's paused flag, which entering state 5 or 7 sets through pause().
     */
    public final boolean isFinished() {
        return paused;
    }

    private void updateTimer() {
        if (duration <= -1000) return;
        if (started) {
            if (paused) return;
            // Example: duration 10000 and 3200 ms since startTime leave 6800.
            remainingTime = duration - (System.currentTimeMillis() - startTime);
            if (remainingTime < 0) {
                remainingTime = 0;
            }
        } else {
            remainingTime = duration;
        }
    }

    private void setDuration(int seconds) {
        // Resetting clears started, so the next startTimer takes a fresh start time.
        // setDuration(10) gives 10000 ms; setDuration(-1) gives the -1000 untimed marker.
        resetTimer();
        duration = seconds * 1000;
        if (duration == -1000) {
            remainingTime = -1000;
        }
    }

    private void startTimer() {
        // State 2 calls this every time, but only the first call records startTime, so the
        // countdown runs from the first input-phase call.
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;
        }
        if (paused) {
            paused = false;
        }
    }

    private void resetTimer() {
        paused = started = false;
        remainingTime = 0;
    }

    public final void pause() {
        if (!paused) {
            paused = true;
            pauseTime = System.currentTimeMillis();
        }
    }

    public final void resume() {
        if (paused) {
            paused = false;
            // Paused at 5000 and resumed at 7000, startTime moves forward 2000.
            startTime += System.currentTimeMillis() - pauseTime;
        }
    }

    public final long getElapsed() {
        return remainingTime;
    }

    private boolean isTimeUp() {
        // The lower bound excludes the -1000 marker, so untimed rounds never time out.
        if (remainingTime <= 0 && remainingTime > -1000) {
            return true;
        }
        return false;
    }

    public final int[] getPosition() {
        // Builds a new array each time, so callers can't change the cursor through it.
        int[] pos = new int[]{cursorX, cursorY};
        return pos;
    }

    private void setCursor(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
    }

    public final int getProgress() {
        return level;
    }

    private void setBottomHeight(int height) {
        bottomHeight = height;
        computeCenter();
    }

    private void computeCenter() {
        centerX = GameCanvas.width / 2;
        // A 208-pixel canvas with bottomHeight 41 gives (208 - 41 - 30) / 2 + 30 = 98, the middle
        // of the band between y 30 and the bottom strip.
        centerY = (GameCanvas.height - bottomHeight - 30) / 2 + 30;
    }

    public final int getScore() {
        return bottomHeight;
    }

    public final void onEvent(int event) {
        switch (event) {
            case 0x0D:
                // Draws into SceneAssets.backBufferGraphics, not the paint Graphics, and reads
                // centerX, startX, startY, screenWidth and statusY, so initLevel must have run
                // first.
                GameView.clipScreen(SceneAssets.backBufferGraphics);
                GameView.fillStripesRange(SceneAssets.backBufferGraphics, colors, 30, GameCanvas.height - bottomHeight);

                // Two full-width rows of tile 0x11, 23 pixels apart, at y -20 and 0; the two extra
                // tiles cover a partial last column.
                for (int i = 0; i < 2; i++) {
                    int stripeCount = GameCanvas.width / 23 + 2;
                    for (int j = 0; j < stripeCount; j++) {
                        SceneAssets.decorSprites[0x11].drawSprite(
                            SceneAssets.backBufferGraphics,
                            j * 23,
                            (i - 1) * 20
                        );
                    }
                }

                // Five rows from y -20 down in 20-pixel steps, tiled leftwards from centerX. The j
                // + 2 >= i test omits the innermost tiles of lower rows: row 3 skips one, row 4 (y
                // 60) skips two, leaving a widening gap at the centre.
                for (int i = 0; i < 5; i++) {
                    int leftWidth = centerX + 0;
                    int maxLoop = leftWidth / 23 + 2;
                    for (int j = 0; j < maxLoop; j++) {
                        if (j + 2 >= i) {
                            SceneAssets.decorSprites[0x11].drawSprite(
                                SceneAssets.backBufferGraphics,
                                centerX + 0 - 23 - j * 23,
                                (i - 1) * 20
                            );
                        }
                    }
                }

                // Mirror of the left side, tiled rightwards from centerX.
                for (int i = 0; i < 5; i++) {
                    int rightWidth = GameCanvas.width - (centerX + 0);
                    int maxLoop = rightWidth / 23 + 2;
                    for (int j = 0; j < maxLoop; j++) {
                        if (j + 2 >= i) {
                            SceneAssets.decorSprites[0x11].drawSprite(
                                SceneAssets.backBufferGraphics,
                                centerX + 0 + j * 23,
                                (i - 1) * 20
                            );
                        }
                    }
                }

                SceneAssets.decorSprites[0x10].drawSprite(SceneAssets.backBufferGraphics, startX, startY);
                // Uses the four-argument drawSprite with 1, as slots 4 and 5 do in drawButtons.
                SceneAssets.decorSprites[0x10].drawSprite(SceneAssets.backBufferGraphics, screenWidth, statusY, 1);
                break;
        }
    }

    public final void setState(int newState) {
        // The switch runs before state is assigned, so pause() and the GameView calls run while
        // state still holds the previous value.
        switch (newState) {
            case 1:
                elapsed = 0;
                activeIndex = 0;
                break;
            case 2:
                currentIndex = 0;
                break;
            case 4:
                elapsed = 0;
                break;
            case 5:
                // Passes bottomHeight and level to GameView.start, then freezes the countdown;
                // state 7 freezes it too while the message shows.
                GameView.start(bottomHeight, level);
                pause();
                break;
            case 6:
                GameView.startRetry();
                break;
            case 7:
                elapsed = 0;
                pause();
                break;
            case 8:
                elapsed = 0;
                break;
        }
        state = newState;
    }

    public final void update() {
        switch (state) {
            case 0x02:
                // Ten key-state values stand for 0 (4096) up to 9 (-256). A match marks the step
                // revealed and moves on, the last match goes to 9, and any other listed key goes
                // to 7; unlisted key states are ignored.
                if (GameCanvas.getKeyState() == 4096) {
                    if (sequence[currentIndex] == 0) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == 16384) {
                    if (sequence[currentIndex] == 1) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == 32768) {
                    if (sequence[currentIndex] == 2) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -32768) {
                    if (sequence[currentIndex] == 3) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -16384) {
                    if (sequence[currentIndex] == 4) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -4096) {
                    if (sequence[currentIndex] == 5) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -8192) {
                    if (sequence[currentIndex] == 6) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -2048) {
                    if (sequence[currentIndex] == 7) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -1024) {
                    if (sequence[currentIndex] == 8) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                } else if (GameCanvas.getKeyState() == -256) {
                    if (sequence[currentIndex] == 9) {
                        if (currentIndex >= sequenceLength - 1) {
                            revealed[currentIndex] = true;
                            setState(0x09);
                        } else {
                            revealed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setState(0x07);
                    }
                }
                // Clearing after each call means a reading is acted on once unless GameCanvas sets
                // it again.
                GameCanvas.clearKeys();
                break;
            case 0x04:
                // Either of two key states skips the rest of the "Start!" wait.
                if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                    setState(0x02);
                }
                GameCanvas.clearKeys();
                break;
            case 0x08:
                break;
        }
    }

    public final void handleInput() {
        switch (state) {
            case 1:
                updateSelection();
                break;
            case 2:
                // The countdown keeps running here; reaching 0 sends the round to 6 even
                // mid-entry, and updateRevealed then ages the shown numbers.
                startTimer();
                updateTimer();
                if (isTimeUp()) {
                    setState(6);
                }
                updateRevealed();
                break;
            case 3:
                updateSelection();
                break;
            case 4:
                // At 50 per call the "Start!" screen lasts 42 calls: elapsed first exceeds 2000 at
                // 2050.
                if (elapsed > 2000) {
                    elapsed = 0;
                    setState(2);
                } else {
                    elapsed += 50;
                }
                break;
            case 5:
                GameView.addScore();
                break;
            case 6:
                GameView.addCombo();
                break;
            case 7:
                // Counts calls one by one, not in steps of 50: elapsed first exceeds 30 on call
                // 32, which starts the replay.
                if (elapsed > 30) {
                    elapsed = 0;
                    setState(3);
                } else {
                    elapsed++;
                }
                break;
            case 8:
                // The first call adds 50 and the second enters state 1, a one-call delay before
                // the demo.
                if (elapsed > 0) {
                    elapsed = 0;
                    setState(1);
                } else {
                    elapsed += 50;
                }
                break;
            case 9:
                // Keeps ageing revealed numbers and waits for all six slot animations to report
                // ready before state 5.
                updateRevealed();
                checkAllDone();
                break;
        }
        // Runs for every state; while paused or untimed it changes nothing.
        updateTimer();
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                drawButtons(g);
                break;
            case 2:
                drawButtons(g);
                break;
            case 3:
                drawButtons(g);
                break;
            case 4:
                drawButtons(g);
                drawStart(g);
                break;
            case 5:
                drawButtons(g);
                GameView.render(g, centerX, centerY);
                break;
            case 6:
                drawButtons(g);
                GameView.renderRetry(g, centerY);
                break;
            case 7:
                drawButtons(g);
                drawWrongMessage(g);
                break;
            case 8:
                drawButtons(g);
                break;
            case 9:
                drawButtons(g);
                break;
        }
    }

    private void startLevel() {
        initLevel();
    }

    private void initLevel() {
        // Order matters: bottomHeight feeds computeCenter, centerY feeds startY and statusY, those
        // feed buildLayout, and configureLevel must set sequenceLength before slotOrder, sequence
        // and the per-step arrays are sized.
        setBottomHeight(41);
        configureLevel();
        buildSlotOrder(sequenceLength);

        startX = 0;
        startY = centerY - 30;
        // Right-hand anchor for slots 4 and 5 and the right decoration.
        screenWidth = GameCanvas.width + 0;
        statusY = centerY - 16;

        buildSequence();
        buildLayout();

        slotTimers = new int[sequenceLength];
        revealed = new boolean[sequenceLength];
        for (int i = 0; i < sequenceLength; i++) {
            slotTimers[i] = 0;
            revealed[i] = false;
        }
    }

    private void buildSequence() {
        // The values 1 to 7 are shuffled, repeated cyclically up to sequenceLength, then shuffled
        // again; for length 9, positions 7 and 8 reuse shuffled[0] and shuffled[1] before the
        // final shuffle.
        int[] values = new int[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};
        int[] shuffled = GameView.shuffle(values);
        sequence = new int[sequenceLength];
        int[] src = new int[sequenceLength];
        for (int i = 0; i < sequenceLength; i++) {
            src[i] = shuffled[i % shuffled.length];
        }
        sequence = GameView.shuffle(src);
    }

    // Fills the slot order with shuffled batches of the six slots.
    private void buildSlotOrder(int length) {
        slotOrder = new int[length];
        int[] slots = new int[6];
        for (int i = 0; i < 6; i++) {
            slots[i] = i;
        }
        // The inclusive bound adds a batch for the remainder: length 9 takes two shuffles, the
        // second filling only three entries; length 3 uses the first three of one shuffle; for
        // length 6 the second batch writes nothing.
        int batchCount = length / 6;
        for (int i = 0; i <= batchCount; i++) {
            int[] batch = GameView.shuffle(slots);
            for (int j = 0; j < 6; j++) {
                if (j + i * 6 < length) {
                    slotOrder[j + i * 6] = batch[j];
                }
            }
        }
    }

    private void buildLayout() {
        buttonPositions = new int[6][2];
        // Slot 0 sits 66 pixels above the bottom strip near centerX, slots 1 to 3 hang from the
        // left anchor and slots 4 and 5 from the right; a 208-high canvas puts slot 0 at y 101.
        buttonPositions[0][0] = centerX - 20;
        buttonPositions[0][1] = GameCanvas.height - bottomHeight - 66;
        buttonPositions[1][0] = startX + 0;
        buttonPositions[1][1] = startY - 4;
        buttonPositions[2][0] = startX + 27;
        buttonPositions[2][1] = startY - 14;
        buttonPositions[3][0] = startX + 47;
        buttonPositions[3][1] = startY - 13;
        buttonPositions[4][0] = screenWidth - 32 + 11;
        buttonPositions[4][1] = statusY - 10;
        buttonPositions[5][0] = screenWidth - 55 + 11;
        buttonPositions[5][1] = statusY - 13;

        numberPositions = new int[6][2];
        // Each number badge sits 20 pixels above its slot with a per-slot horizontal nudge.
        numberPositions[0][0] = buttonPositions[0][0] - 2;
        numberPositions[0][1] = buttonPositions[0][1] - 20;
        numberPositions[1][0] = buttonPositions[1][0] + 0;
        numberPositions[1][1] = buttonPositions[1][1] - 20;
        numberPositions[2][0] = buttonPositions[2][0] - 9;
        numberPositions[2][1] = buttonPositions[2][1] - 20;
        numberPositions[3][0] = buttonPositions[3][0] + 0;
        numberPositions[3][1] = buttonPositions[3][1] - 20;
        numberPositions[4][0] = buttonPositions[4][0] - 24;
        numberPositions[4][1] = buttonPositions[4][1] - 20;
        numberPositions[5][0] = buttonPositions[5][0] - 24;
        numberPositions[5][1] = buttonPositions[5][1] - 20;
    }

    private void updateRevealed() {
        // Steps can share a slot: with more than six steps slotOrder must repeat some of the six.
        for (int i = 0; i < sequenceLength; i++) {
            if (revealed[i]) {
                if (!SceneAssets.cassOutfitSprites[slotOrder[i]].isFinished()) {
                    SceneAssets.cassOutfitSprites[slotOrder[i]].pause();
                }
                // After stepTime, counted at 50 per call, the step is hidden and its timer zeroed;
                // a hidden step resumes its slot only if that animation isn't ready.
                if (slotTimers[i] >= stepTime) {
                    if (revealed[i]) {
                        revealed[i] = false;
                    }
                    slotTimers[i] = 0;
                } else {
                    slotTimers[i] += 50;
                }
            } else if (!SceneAssets.cassOutfitSprites[slotOrder[i]].isReady()) {
                SceneAssets.cassOutfitSprites[slotOrder[i]].resume();
            }
        }
    }

    private void checkAllDone() {
        // Checks all six slot animations, not only those the sequence used.
        for (int i = 0; i < 6; i++) {
            if (!SceneAssets.cassOutfitSprites[i].isReady()) {
                return;
            }
        }
        setState(0x05);
    }

    private void updateSelection() {
        if (state == 3) {
            // Example at level 0 with stepTime 1500: elapsed 0 to 1450 shows step 0, 1500 shows
            // step 1, and at 4500 activeIndex 3 reaches sequenceLength.
            activeIndex = elapsed / altStepTime;
        } else {
            activeIndex = elapsed / stepTime;
        }

        if (activeIndex >= sequenceLength) {
            // After the last step, each call resumes the first used slot that isn't ready and
            // returns without advancing elapsed, so the phase ends only when every used slot is
            // ready; the demo then goes to 4, the replay to 6.
            for (int i = 0; i < sequenceLength; i++) {
                if (!SceneAssets.cassOutfitSprites[slotOrder[i]].isReady()) {
                    SceneAssets.cassOutfitSprites[slotOrder[i]].resume();
                    return;
                }
            }

            if (state == 1) {
                setState(4);
            } else if (state == 3) {
                setState(6);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                // The active step's slot is held paused while all others run, which is how that
                // slot stands out.
                if (i != slotOrder[activeIndex]) {
                    if (!SceneAssets.cassOutfitSprites[i].isReady()) {
                        SceneAssets.cassOutfitSprites[i].resume();
                    }
                } else if (!SceneAssets.cassOutfitSprites[i].isFinished()) {
                    SceneAssets.cassOutfitSprites[i].pause();
                }
            }
        }
        elapsed += 50;
    }

    private static void drawStart(Graphics g) {
        GameView.font.drawText(
            g,
            "Start!",
            centerX - GameView.font.getStringWidth("Start!") / 2,
            centerY
        );
    }

    private static void drawWrongMessage(Graphics g) {
        String msg = "That's not correct.\nPlease see the replay.";
        int y = centerY - GameView.font.getTextHeight(msg, GameCanvas.width) / 2;
        GameView.font.drawWrapped(g, msg, 0, y, GameCanvas.width, GameCanvas.width, 0x02);
    }

    private void drawButtons(Graphics g) {
        for (int i = 0; i < 6; i++) {
            if (i > 3) {
                SceneAssets.cassOutfitSprites[i].drawSprite(
                    g,
                    buttonPositions[i][0],
                    buttonPositions[i][1],
                    1
                );
            } else {
                SceneAssets.cassOutfitSprites[i].drawSprite(
                    g,
                    buttonPositions[i][0],
                    buttonPositions[i][1]
                );
            }
        }

        // Demo and replay show only the active step's number; input and state 9 show every
        // revealed step.
        if (state == 1 || state == 3) {
            for (int i = 0; i < sequenceLength; i++) {
                if (i == activeIndex) {
                    SceneAssets.decorSprites[0x12].drawSprite(
                        g,
                        numberPositions[slotOrder[i]][0],
                        numberPositions[slotOrder[i]][1]
                    );
                    GameView.font.drawText(
                        g,
                        new StringBuffer().append(sequence[i]).append("").toString(),
                        numberPositions[slotOrder[i]][0] + 10,
                        numberPositions[slotOrder[i]][1] + 1
                    );
                }
            }
        } else if (state == 2 || state == 9) {
            for (int i = 0; i < sequenceLength; i++) {
                if (revealed[i]) {
                    SceneAssets.decorSprites[0x12].drawSprite(
                        g,
                        numberPositions[slotOrder[i]][0],
                        numberPositions[slotOrder[i]][1]
                    );
                    GameView.font.drawText(
                        g,
                        new StringBuffer().append(sequence[i]).append("").toString(),
                        numberPositions[slotOrder[i]][0] + 10,
                        numberPositions[slotOrder[i]][1] + 1
                    );
                }
            }
        }
    }

    private void configureLevel() {
        // Only levels 0 to 3 set values: the sequence grows by two per level, the demo step drops
        // from 1500 to 500 ms by level 2, and each gets a 10-second countdown and cursor (-1, -1).
        switch (level) {
            case 0:
                sequenceLength = 3;
                stepTime = 1500;
                altStepTime = 500;
                setDuration(10);
                setCursor(-1, -1);
                break;
            case 1:
                sequenceLength = 5;
                stepTime = 1000;
                altStepTime = 500;
                setDuration(10);
                setCursor(-1, -1);
                break;
            case 2:
                sequenceLength = 7;
                stepTime = 500;
                altStepTime = 500;
                setDuration(10);
                setCursor(-1, -1);
                break;
            case 3:
                sequenceLength = 9;
                stepTime = 500;
                altStepTime = 500;
                setDuration(10);
                setCursor(-1, -1);
                break;
        }
    }

    public GameScene2(int stateParam, int levelParam) {
        start(stateParam, levelParam);
    }

    public final void start(int state, int level) {
        this.level = level;
        // Only event 0x0D builds a round and enters state 8; any other value just stores level.
        switch (state) {
            case 0x0D:
                startLevel();
                setState(8);
                break;
        }
    }
}

/*
 * Runs a screen that shows a sequence of digits on six animated buttons, then checks that the
 * player keys the digits back in order within a countdown. handleCommand(13) lays out the board
 * and enters phase 8. update() then moves on to phase 1 (show the sequence), 4 (start prompt) and
 * 2 (input). A full correct entry leads to 9 and then 5; a wrong key leads to 7 (message), 3
 * (replay) and 6, and a timeout also leads to 6. checkInput, update and paint all switch on the
 * shared phase field, while frame, shownIndex, pressed and holdTimes carry timing from one call to
 * the next. The timer fields measure wall-clock time and are refreshed at the end of every update
 * call.
 */
import javax.microedition.lcdui.Graphics;

public class SequenceMatchScreen implements GameScreen4 {

    // timer
    public long remainingMillis = 0L;
    public long startTime = 0L;
    /**
     * Countdown length in ms; at -1000 or below updateTimer leaves remainingMillis untouched, and
     * setLimitSeconds replaces this starting value of 10.
     */
    public long limitMillis = 10;
    public boolean started = false;
    public boolean paused = false;
    /**
     * Wall-clock time of the latest pauseTimer call, read by resumeTimer to shift startTime
     * forward by the paused span.
     */
    public long pauseStart = 0L;

    public int offsetX = 0, offsetY = 0;

    /**
     * Recomputes remainingMillis from the wall clock: before start() it equals the full limit,
     * while paused it keeps its last value, and otherwise it is the limit minus the time since
     * startTime, clamped at 0. Example: limit 10000 with 2500 ms elapsed gives 7500, and 12000 ms
     * elapsed gives 0.
     */
    public void updateTimer() {
        if (limitMillis <= -1000) return;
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
     * Also resets the run state. seconds * 1000 is an int product, so it overflows above 2147483
     * seconds. Only -1 stores remainingMillis -1000, the value isExpired treats as never expiring;
     * any other negative value leaves remainingMillis at 0 from reset.
     */
    public void setLimitSeconds(int seconds) {
        reset();
        limitMillis = seconds * 1000;
        if (limitMillis == -1000) {
            remainingMillis = -1000;
        }
    }

    /**
     * Called on every update in phase 2, so it records startTime only on the first call after
     * reset; later calls just clear paused.
     */
    public void start() {
        if (!started) {
            startTime = System.currentTimeMillis();
            started = true;

        }
        if (paused) {
            paused = false;
        }
    }

    /**
     * Leaves limitMillis and startTime as they are; the next start() records a fresh startTime
     * because started is false again.
     */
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

    /**
     * Moving startTime later by the pause length removes the paused span from the elapsed time
     * that updateTimer computes. Example: a 3000 ms pause moves startTime 3000 ms later.
     */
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
     * Reads remainingMillis alone: -1000 from a -1 second limit never counts as expired, while 0
     * always does.
     */
    public boolean isExpired() {
        if (remainingMillis <= 0 && remainingMillis > -1000) return true;
        return false;
    }

    /**
     * Returns a new two-element array on each call; loadLevel sets both offsets to -1 for levels
     * 0..3.
     */
    public int[] getPosition() {
        return new int[]{offsetX, offsetY};
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }


    /**
     * Height of the bottom area kept out of the play field; setup sets it to 70, and computeLayout
     * centers the board between y 50 and the top edge of that area.
     */
    public int screenHeight;
    /**
     * Static, so every instance of this class shares one center, and the latest computeLayout call
     * sets it for all of them.
     */
    public static int centerX;
    public static int centerY;
    private int level = 0;

    /**
     * Index of the next sequence item the player must key in phase 2; setPhase(2) resets it to 0.
     */
    private int currentIndex;
    /**
     * Anchor of the digit badge for each button 0..5, filled by layoutButtons.
     */
    private int[][] labelPos;
    private final int button1X = 0;
    private final int button1Y = -7;
    private final int button2X = 42;
    private final int button2Y = -22;
    private final int button3X = 70;
    private final int button3Y = -18;
    private final int button4X = -85;
    private final int button4Y = -17;
    private final int button5X = -52;
    private final int button5Y = -18;
    private final int bottomMargin = 100;
    private final int labelTextX = 16;
    private final int button5ShiftX = 21;
    private final int boardOffsetY = -45;
    private final int boardBottomOffsetY = -25;
    private final int boardRightShiftX = 22;
    private final int label0X = -2;
    private final int label0Y = -35;
    private final int label1X = 0;
    private final int label1Y = -35;
    private final int label2X = -9;
    private final int label2Y = -35;
    private final int originX = 0;
    private final int label3Y = -35;
    private final int button0X = -29;
    private final int label4Y = -35;
    private final int label5X = -34;
    private final int label5Y = -35;
    /**
     * Per sequence item, the ms a correctly keyed item has stayed lit, stepped by 50 in
     * animateTargets and reset to 0 once it reaches showDelay.
     */
    private int[] holdTimes;
    /**
     * Per sequence item, true from the correct key press until its hold time runs out; in phases 2
     * and 9 drawTargets shows a badge for each true item.
     */
    private boolean[] pressed;
    /**
     * Digit for each sequence item; item i is shown on button buttonOrder[i].
     */
    private int[] values;
    /**
     * Display time per item during the replay in phase 3, counted in the same 50-per-update steps
     * as showDelay.
     */
    private int replayDelay;
    /**
     * Sequence item currently shown in phases 1 and 3; it is at or above length once the sequence
     * has ended.
     */
    private int shownIndex;
    /**
     * Twelve band colors passed to Game.fillColorBandsRange for the background in drawScreen.
     */
    private final int[] colorTable = new int[]{13761196, 13367461, 13170594, 12908443, 12580245, 12317582, 11924358, 11595902, 11267960,
            11136885, 11071092, 10940017};
    private final int tileWidth = 40;
    private final int tileRowHeight = 20;
    private final int tileShiftX = 0;
    private final int button4ShiftX = 16;
    private final int labelTextY = 7;

    /**
     * Phase-local counter: it advances 50 per update in phases 1, 3, 4 and 8 and 1 per update in
     * phase 7, and it is zeroed before each of these phases starts.
     */
    private int frame = 0;
    /**
     * Draw position of each of the six buttons, filled by layoutButtons.
     */
    public int[][] buttonPos;
    /**
     * Current state 1..9, read by checkInput, update, paint and drawTargets, and changed only
     * through setPhase.
     */
    private int phase;

    /**
     * Button 0..5 on which each sequence item is shown, built by fillTargets.
     */
    private int[] buttonOrder;

    private int boardY;
    private int boardRight;
    private int boardBottom;
    /**
     * Number of sequence items, set by loadLevel to 3, 5, 7 or 9; it sizes values, buttonOrder,
     * pressed and holdTimes.
     */
    private int length;
    private int boardX;
    /**
     * Display time per item in phase 1, and also the time a keyed item stays lit in
     * animateTargets.
     */
    private int showDelay;

    /**
     * Goes through handleCommand, so command 13 leaves the screen laid out and in phase 8.
     */
    public SequenceMatchScreen(int command, int level) {
        handleCommand(command, level);
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height;
        computeLayout();
    }

    /**
     * centerY is the midpoint between y 50 and the top of the bottom area. Example: height 320 and
     * screenHeight 70 give 50 + 200 / 2 = 150.
     */
    public void computeLayout() {
        centerX = GameCanvas.width / 2;
        centerY = 50 + (GameCanvas.height - screenHeight - 50) / 2;
    }

    public int getScrollOffset() {
        return screenHeight;
    }

    /**
     * Stores level first because setup reads it through loadLevel; any command other than 13 only
     * changes the level.
     */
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
     * Runs the entry step for the new phase before storing it. Phases 1, 4, 7 and 8 restart frame,
     * 1 also restarts shownIndex, 2 restarts input at item 0, 5 and 7 pause the timer, and 5 and 6
     * call into Game. Phases 3 and 9 have no entry step.
     */
    public void setPhase(int newPhase) {
        switch (newPhase) {
            case 1:
                frame = 0;
                shownIndex = 0;
                break;
            case 2:
                currentIndex = 0;
                break;
            case 4:
                frame = 0;
                break;
            case 5:
                Game.startStage(screenHeight, level);
                pauseTimer();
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

    /**
     * In phase 2 each of ten key-state values stands for one digit, 0 through 9 in the order
     * tested. A key matching the current item's value lights that item and moves to the next one;
     * matching the last item leads to phase 9.
     */
    public void checkInput() {
        switch (phase) {
            case 2:
                if (GameCanvas.getKeyState() == 4096) {
                    if (values[currentIndex] == 0) {
                        if (currentIndex >= length - 1){
                            pressed[currentIndex] = true;

                                setPhase(9);}
                        else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        // A wrong digit ends input at once; phase 7 shows the message and then
                        // hands over to the replay.
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == 16384) {
                    if (values[currentIndex] == 1) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == 32768) {
                    if (values[currentIndex] == 2) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -32768) {
                    if (values[currentIndex] == 3) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -16384) {
                    if (values[currentIndex] == 4) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -4096) {
                    if (values[currentIndex] == 5) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -8192) {
                    if (values[currentIndex] == 6) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -2048) {
                    if (values[currentIndex] == 7) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -1024) {
                    if (values[currentIndex] == 8) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                } else if (GameCanvas.getKeyState() == -256) {
                    if (values[currentIndex] == 9) {
                        if (currentIndex >= length - 1) {
                            pressed[currentIndex] = true;
                            setPhase(9);
                        } else {
                            pressed[currentIndex] = true;
                            currentIndex++;
                        }
                    } else {
                        setPhase(7);
                    }
                }
                // Keys are cleared after every check in this phase, so each key state is handled
                // once.
                GameCanvas.clearKeys();

                break;
            case 4:
                // Either of these key states ends the start prompt early instead of waiting out
                // the delay in update.
                if (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096) {
                    setPhase(2);

                }
                GameCanvas.clearKeys();

                break;
        }
    }

    /**
     * Advances the current phase once per call; the frame and hold counters add 50 per call.
     * updateTimer runs after every phase so that getTimeLeft stays current.
     */
    public void update() {
        switch (phase) {
            case 1:
                updateSelection();
                break;
            case 2:
                start();
                updateTimer();
                // Expiry switches to phase 6, but animateTargets still runs in this same call.
                if (isExpired())
                    setPhase(6);
                animateTargets();
                break;
            case 3:
                updateSelection();
                break;
            case 4:
                // frame is 2050 after 41 calls, so the 42nd call switches to phase 2.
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
                // Phases 5 and 6 have no exit in this class; they call into Game on every update
                // for as long as they last.
                Game.addScore();
                break;
            case 6:
                Game.addTimerBonus();
                break;
            case 7:
                // Counts plain updates: frame reaches 31 after 31 calls, so the wrong-answer
                // message lasts 32 updates before the replay starts.
                if (frame > 30) {
                    frame = 0;
                    setPhase(3);
                    break;
                }
                frame++;
                break;
            case 8:
                // Phase 8 lasts two updates: the first moves frame from 0 to 50, and the second
                // starts showing the sequence.
                if (frame > 0) {
                    frame = 0;
                    setPhase(1);
                    break;
                }
                frame += 50;
                break;
            case 9:
                // Phase 9 waits for the last keyed item's hold time to run out and for its button
                // to return before checkAllDone can move to phase 5.
                animateTargets();
                checkAllDone();
                break;
        }
        updateTimer();
    }

    /**
     * Every phase draws the buttons and badges through drawTargets; phases 4 to 7 add a text or
     * result overlay on top.
     */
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
     * Order matters. centerY must exist before boardY and boardBottom, length before the arrays,
     * and the anchor positions before layoutButtons().
     */
    private void setup() {
        // Also recomputes centerX and centerY, which the board anchors below depend on.
        setScreenHeight(70);
        loadLevel();
        fillTargets(length);
        boardX = originX;
        boardY = centerY + boardOffsetY;
        // boardRight lies 22 pixels past the right screen edge.
        boardRight = GameCanvas.width + boardRightShiftX;
        boardBottom = centerY + boardBottomOffsetY;
        shuffleSequence();
        layoutButtons();
        // Sized after loadLevel with one entry per sequence item; the loop sets the zero and false
        // starting values explicitly.
        holdTimes = new int[length];
        pressed = new boolean[length];
        for (int i = 0; i < length; i++) {
            holdTimes[i] = 0;
            pressed[i] = false;
        }
    }

    /**
     * showDelay is the time each item is shown, in ms at 50 per update: 1500 ms is 30 updates per
     * item at level 0. Levels outside 0..3 leave length and the timings unchanged.
     */
    private void loadLevel() {
        switch (level) {
            case 0:
                length = 3;
                showDelay = 1500;
                replayDelay = 500;
                // Every level gets a 10 second input limit, and the countdown starts when phase 2
                // first calls start().
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 1:
                length = 5;
                showDelay = 1000;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 2:
                length = 7;
                showDelay = 500;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
            case 3:
                length = 9;
                showDelay = 500;
                replayDelay = 500;
                setLimitSeconds(10);
                setOffset(-1, -1);
                break;
        }
    }

    /**
     * Builds values with two shuffles: Game.shuffled on the digits 1..7, then a shuffle of the
     * length entries taken from that result in order.
     */
    private void shuffleSequence() {
        int[] base = new int[]{1, 2, 3, 4, 5, 6, 7};
        int[] order = Game.shuffled(base);
        values = new int[length];
        int[] seq2 = new int[length];
        // Cycles through the shuffled digits. With length 9 the cycle wraps, so two entries repeat.
        for (int i = 0; i < length; i++)
            seq2[i] = order[i % order.length];
        values = Game.shuffled(seq2);
    }

    /**
     * buttonOrder holds button indices 0..5, filled in blocks of six. The loop runs to count / 6 inclusive
     * to cover a partial last block. Example: count 9 uses blocks 0 and 1 and keeps indices below
     * 9.
     */
    private void fillTargets(int count) {
        buttonOrder = new int[count];
        int[] buttons = new int[6];
        int[] order = new int[6];
        for (int i = 0; i < 6; i++)
            order[i] = i;
        // Example: count 6 runs j = 0 and 1, and every write of block 1 is skipped because k + 6
        // >= 6.
        for (int j = 0; j <= count / 6; j++) {
            int[] shuffled = Game.shuffled(order);
            for (int k = 0; k < 6; k++) {
                if (k + j * 6 < count)
                    buttonOrder[k + j * 6] = shuffled[k];
            }
        }
    }

    private void layoutButtons() {
        // Button 0 is placed from centerX and the bottom area, buttons 1-3 from boardX/boardY,
        // and buttons 4-5 from boardRight/boardBottom.
        buttonPos = new int[6][2];
        buttonPos[0][0] = centerX + button0X;
        // Button 0 sits bottomMargin pixels above the bottom area: with height 320 and
        // screenHeight 70, y = 320 - 70 - 100 = 150.
        buttonPos[0][1] = GameCanvas.height - screenHeight - bottomMargin;
        buttonPos[1][0] = boardX + button1X;
        buttonPos[1][1] = boardY + button1Y;
        buttonPos[2][0] = boardX + button2X;
        buttonPos[2][1] = boardY + button2Y;
        buttonPos[3][0] = boardX + button3X;
        buttonPos[3][1] = boardY + button3Y;
        buttonPos[4][0] = boardRight + button4X + button4ShiftX;
        buttonPos[4][1] = boardBottom + button4Y;
        buttonPos[5][0] = boardRight + button5X + button5ShiftX;
        buttonPos[5][1] = boardBottom + button5Y;

        // Each badge sits 35 pixels above its button and is shifted left by a per-button amount;
        // button 3 has no shift and button 4 shifts by 29.
        labelPos = new int[6][2];
        labelPos[0][0] = buttonPos[0][0] + label0X;
        labelPos[0][1] = buttonPos[0][1] + label0Y;
        labelPos[1][0] = buttonPos[1][0] + label1X;
        labelPos[1][1] = buttonPos[1][1] + label1Y;
        labelPos[2][0] = buttonPos[2][0] + label2X;
        labelPos[2][1] = buttonPos[2][1] + label2Y;
        labelPos[3][0] = buttonPos[3][0];
        labelPos[3][1] = buttonPos[3][1] + label3Y;
        labelPos[4][0] = buttonPos[4][0] - 29;
        labelPos[4][1] = buttonPos[4][1] + label4Y;
        labelPos[5][0] = buttonPos[5][0] + label5X;
        labelPos[5][1] = buttonPos[5][1] + label5Y;
    }

    /**
     * A lit item pushes its button toward the last frame, then goes dark after showDelay ms at 50 per
     * call. An unlit item pulls its button back. Two items sharing a button both step it in the
     * same call.
     */
    private void animateTargets() {
        for (int r = 0; r < length; r++) {
            if (pressed[r]) {
                if (!SceneAssets.cassCombo[buttonOrder[r]].isLastFrame()) {
                    SceneAssets.cassCombo[buttonOrder[r]].nextFrame();
                }
                // Example: with showDelay 1500 an item stays lit for 31 calls, since holdTimes
                // climbs 0, 50 ... 1500 and the call that finds 1500 turns it off.
                if (holdTimes[r] >= showDelay) {
                    if (pressed[r]) {
                        pressed[r] = false;
                    }
                    holdTimes[r] = 0;
                } else {
                    holdTimes[r] += 50;
                }
            } else {
                if (!SceneAssets.cassCombo[buttonOrder[r]].isFirstFrame()) {
                    SceneAssets.cassCombo[buttonOrder[r]].prevFrame();
                }
            }
        }
    }

    /**
     * Breaks at the first button not yet back at its first frame; reaching j == 5 means all six
     * are back, which moves to phase 5. The check covers all six buttons, not only those in the
     * sequence.
     */
    private void checkAllDone() {
        for (int j = 0; j < 6; j++) {
            if (!SceneAssets.cassCombo[j].isFirstFrame()) {
                break;
            }
            if (j == 5)
                setPhase(5);
        }
    }

    /**
     * Shows item frame / delay on its button, stepping that button one frame forward and every
     * other button one frame back per call. After the last item it steps one sequence button back
     * per call without advancing frame, then leaves phase 1 for 4 or phase 3 for 6.
     */
    private void updateSelection() {
        // The replay (phase 3) steps at its own interval
        if (phase == 3) {
            // Example: showDelay 1500 shows item 0 while frame is 0..1450 and item 1 from 1500. At
            // length 3, frame 4500 ends the sequence.
            shownIndex = frame / replayDelay;
        } else {
            shownIndex = frame / showDelay;
        }
        // Example for the replay: replayDelay 500 at length 5 shows each item for 10 calls and
        // ends the sequence at frame 2500.
        if (shownIndex >= length) {
            for (int j = 0; j < length; j++) {
                if (!SceneAssets.cassCombo[buttonOrder[j]].isFirstFrame()) {
                    SceneAssets.cassCombo[buttonOrder[j]].prevFrame();
                    // Returning here skips frame += 50, so this end branch repeats until every
                    // sequence button is back at its first frame.
                    return;
                }
            }
            if (phase == 1) {
                setPhase(4);
            } else if (phase == 3) {
                setPhase(6);
            }
        } else {
            for (int k = 0; k < 6; k++) {
                if (k != buttonOrder[shownIndex]) {
                    if (!SceneAssets.cassCombo[k].isFirstFrame())
                        SceneAssets.cassCombo[k].prevFrame();
                } else if (!SceneAssets.cassCombo[k].isLastFrame()) {
                    SceneAssets.cassCombo[k].nextFrame();
                }
            }
        }
        frame += 50;
    }

    private void drawStartText(Graphics graphics) {
        // x is centerX minus half the text width, which centers the text horizontally.
        Game.fontSmall.drawString(graphics, "Start!", centerX - Game.fontSmall.getStringWidth("Start!") / 2, centerY);
    }

    private void drawWrongText(Graphics graphics) {
        // Wrapped to the full screen width and raised by half its wrapped height, so the block is
        // centered on centerY.
        Game.fontSmall.drawWrapped(graphics, "That's not correct.\nPlease see the replay.", 0, centerY - Game.fontSmall.getWrappedHeight("That's not correct.\nPlease see the replay.", GameCanvas.width) / 2, GameCanvas.width, GameCanvas.width, 2);
    }

    private void drawNothing(Graphics graphics) {
    }

    /**
     * Draws all six buttons in their current animation frames, then digit badges: the item at
     * shownIndex in phases 1 and 3, each pressed item in phases 2 and 9, and none in other phases.
     * Buttons 4 and 5 are drawn through drawFrame with frame 1 instead of drawAt. Items that share
     * a button share a badge position, so a later item draws over an earlier one.
     */
    private void drawTargets(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            if (i > 3)
                SceneAssets.cassCombo[i].drawFrame(graphics, buttonPos[i][0], buttonPos[i][1], 1);
            else
                SceneAssets.cassCombo[i].drawAt(graphics, buttonPos[i][0], buttonPos[i][1]);
        }
        if (phase == 1 || phase == 3) {
            for (int i = 0; i < length; i++) {
                if (i == shownIndex) {
                    SceneAssets.cassSprites[1].drawAt(graphics, labelPos[buttonOrder[i]][0], labelPos[buttonOrder[i]][1]);
                    Game.fontSmall.drawString(graphics, values[i] + "", labelPos[buttonOrder[i]][0] + labelTextX, labelPos[buttonOrder[i]][1] + labelTextY);
                }
            }
        } else if (phase == 2 || phase == 9) {
            for (int i = 0; i < length; i++) {
                if (pressed[i]) {
                    SceneAssets.cassSprites[1].drawAt(graphics, labelPos[buttonOrder[i]][0], labelPos[buttonOrder[i]][1]);
                    Game.fontSmall.drawString(graphics, values[i] + "", labelPos[buttonOrder[i]][0] + labelTextX, labelPos[buttonOrder[i]][1] + labelTextY);
                }
            }
        }
    }

    /**
     * For command 13, renders the static background into SceneAssets.bufferGraphics: color bands
     * from y 50 down to the bottom area, rows of tiles, and the two board sprites at the layout
     * anchors.
     */
    public void drawScreen(int command) {
        switch (command) {
            case 13:
                Game.resetClip(SceneAssets.bufferGraphics);
                Game.fillColorBandsRange(SceneAssets.bufferGraphics, colorTable, 50, GameCanvas.height - screenHeight);
                // Three full-width rows at y -20, 0 and 20; width / 40 + 2 columns run past the
                // right edge.
                for (int x = 0; x < 3; x++) {
                    for (int z = 0; z < GameCanvas.width / tileWidth + 2; z++)
                        SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, z * tileWidth, (x - 1) * tileRowHeight);
                }
                // Left half, stepping left from the tile that starts 40 pixels left of centerX. In
                // rows x = 3 and 4 the test z + 2 >= x fails for the tiles nearest the center,
                // which leaves gaps of 80 and 160 pixels around centerX at the 40-pixel spacing.
                for (int x = 0; x < 5; x++) {
                    for (int z = 0; z < (centerX + tileShiftX) / tileWidth + 2; z++) {
                        if (z + 2 >= x)
                            SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, centerX + tileShiftX - tileWidth - z * tileWidth, (x - 1) * tileRowHeight);
                    }
                }
                // Right half, stepping right from centerX with the same skipped tiles near the
                // center.
                for (int x = 0; x < 5; x++) {
                    for (int z = 0; z < (GameCanvas.width - (centerX + tileShiftX)) / tileWidth + 2; z++) {
                        if (z + 2 >= x)
                            SceneAssets.cassSprites[8].drawAt(SceneAssets.bufferGraphics, centerX + tileShiftX + z * tileWidth, (x - 1) * tileRowHeight);
                    }
                }
                SceneAssets.cassSprites[7].drawAt(SceneAssets.bufferGraphics, boardX, boardY);
                SceneAssets.cassSprites[7].drawFrame(SceneAssets.bufferGraphics, boardRight, boardBottom, 1);
                break;
        }
    }
}

/*
 * Runs one mini-game scene with two modes, chosen by start from the scene id: a play mode, where
 * the player steers a sprite that wraps around the screen, is stopped by fixed blocks and knocks
 * out stationary targets by touching them, and a bonus mode, where a cursor traces a randomly
 * built zigzag path of one to three perpendicular segments to reveal markers, which the player
 * must then pick up before a countdown ends. setState selects a numeric state and runs its entry
 * side effects. update turns key codes into moveDirection. handleInput advances the logic for the
 * current state and always finishes with updateTimer. paint draws by state, and onEvent tiles
 * backgrounds into the shared back buffer. All methods share the player position (in pixels and in
 * fixed point), the countdown fields and the path and flag arrays, so setupPlay or setupBonus must
 * run before any per-frame call.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene5 implements Scene {

    /**
     * Countdown left in milliseconds, as last computed by updateTimer; it is clamped at 0, and
     * -1000 means no countdown is kept.
     */
    private long           remainingMillis      = 0;
    /**
     * Wall-clock time when startTimer first ran; resume moves it forward by the length of each
     * pause.
     */
    private long           startMillis          = 0;
    /**
     * Replaced by setDuration before any countdown starts; a value of -1000 or less makes
     * updateTimer leave remainingMillis alone.
     */
    private long           durationMillis       = 10; // ms
    private boolean        running              = false;
    private boolean        paused               = false;
    private long           pauseStartMillis     = 0;
    /**
     * Public result pair, also read through getPosition: play mode stores the knocked-out count in
     * width and the total target count in height, and bonus mode stores -1 in both.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Height in pixels of the bottom HUD strip; the playing band runs from y 30 down to
     * MainCanvas.height minus this value.
     */
    public int hudHeight = 0;

    /**
     * Static, so every instance shares the last centre computed by updateScreenCenter.
     */
    public static int      screenCenterX;
    public static int      screenCenterY;
    /**
     * Counts frames of the cursor's exit slide in state 9; it is reset on entry to states 9, 10
     * and 11.
     */
    private int            frameCounter         = 0;
    private int level = 0;

    // Play state; positions are also kept in fixed point with 6 fractional bits
    private int            moveSpeedX               = 0;
    /**
     * Like moveSpeedX, this is a per-frame step in fixed point (pixels times 64), derived from the
     * board size so one board length takes 20 frames.
     */
    private int            moveSpeedY               = 0;
    /**
     * Integer pixel position, always taken from the fixed-point fields by a right shift of 6, so
     * fractions of a pixel build up between frames.
     */
    private int            playerX            = 0;
    private int            playerY            = 0;
    private int            playerFixedX            = 0;
    private int            playerFixedY            = 0;
    // 1 = right, 2 = left, 3 = up, 4 = down
    private int            moveDirection         = 0;
    /**
     * One row per block: [0] x and [1] y of a 14 by 14 box, and [2] is set to 0 and not read
     * elsewhere.
     */
    private int[][]        itemPositions          = null;
    /**
     * One row per target: [0] x and [1] y of a 16 by 11 box, and [2] the kind, 0 or 1, which
     * selects the sprite used while the target is alive.
     */
    private int[][]        walkerPositions        = null;
    /**
     * Origin of the bonus path; buildPaths copies it into the cursor array that buildPath
     * advances.
     */
    private int            startX                 = 0;
    private int            startY                 = 0;
    /**
     * True until checkCollisions sees the player's feet touch that target; checkLevelClear and
     * drawWalkers read it.
     */
    private boolean[]      walkerAlive            = null;
    private int            walkerCount          = 0;
    private int            itemCount           = 0;
    private int            boardWidth            = 0;
    private int            boardHeight           = 0;
    /**
     * Percentage threshold compared against Util.nextRandom(100) when each target's kind is
     * chosen.
     */
    private int            walkerChance;
    /**
     * Static knock-out animation for each target, replaced on every spawnWalkers call and played
     * once by drawWalkers after the target is hit.
     */
    public static Animation[]       sprites    = null;

    // Number of extra path segments (0..2)
    private int                    pathType             = 0;

    // Bonus state
    private int[][]        pathA  = null;
    private int[][]        pathB        = null;
    private int[][]        pathC        = null;

    /**
     * Per-node flags for each path: true means the cursor has revealed the marker and the player
     * has not yet picked it up.
     */
    private boolean[]      pathADone   = null;
    private boolean[]      pathBDone         = null;
    private boolean[]      pathCDone        = null;

    /**
     * Bonus speeds come from these: 160 / 20 gives 8 pixels per frame for both the cursor and the
     * path.
     */
    private int               areaWidth         = 0;
    private int               areaHeight        = 0;
    /**
     * End point of each segment, compared by advancePath with the cursor to detect when a segment
     * is done.
     */
    private int[][]        pathPoints          = null;
    /**
     * Direction code (1 to 4) for each of the three segment slots; 0 marks an unused slot.
     */
    private int[]             pathTurns        = null;

    /**
     * Direction of the last segment, which moveBonus keeps following while the cursor slides off
     * in state 9.
     */
    private int        exitSide             = 0;
    /**
     * Bonus cursor position in whole pixels; unlike the player it has no fixed-point copy.
     */
    private int        cursorX              = 0;
    private int        cursorY              = 0;
    /**
     * Signed per-frame cursor steps, where left and up are negative, so advancePath only ever adds
     * them.
     */
    private int        speedLeft             = 0;
    private int        speedRight            = 0;
    private int        speedUp               = 0;
    private int        speedDown             = 0;
    /**
     * Direction of the segment the cursor is on, copied from pathTurns each frame and also used by
     * drawMarker to pick its sprite.
     */
    private int        currentTurn          = 0;
    /**
     * Index into pathA, pathB and pathC through pathTurns and pathPoints; it counts up to
     * pathType.
     */
    private int        segmentIndex            = 0;

    /**
     * Side of the zigzag for the next node; it persists across buildPath calls, so the alternation
     * carries on from one segment to the next.
     */
    private boolean flipSide = false;

    /**
     * Background tile grid of 46 by 15 pixels used by onEvent for event 9.
     */
    private int tileWidth = 15*2 + 16;
    private int tileHeight = 15*1;

    /**
     * True from the first pickup until the banner animation reaches its last frame; it is only
     * drawn in state 6.
     */
    private boolean bannerShown = false;

    /**
     * Values used: 1 play, 3 play timed out, 10 play cleared, 5 cursor tracing the path, 9 cursor
     * sliding off, 6 bonus pickup, 8 bonus timed out, 11 bonus cleared.
     */
    private int state;

    /**
     * Returns the pause flag; setState sets it on entry to states 3, 8, 10 and 11, so it turns
     * true once a round ends.
     */
    public final boolean isFinished() {
        return paused;
    }

    private void setDuration(int seconds) {
        // Resetting first clears running and paused, so the next startTimer starts the count again
        // from now; for example, 10 seconds gives 10000 ms, and only -1 seconds yields the -1000
        // no-countdown marker.
        resetTimer();
        durationMillis = seconds * 1000;
        if (durationMillis == -1000) {
            remainingMillis = -1000;
        }
    }

    private void updateTimer() {
        // Three guards run in order: no countdown, not started yet (shows the full duration), and
        // paused (keeps the frozen value). Only then is the time left derived from the wall clock.
        if (durationMillis <= -1000){
            return;
        }
        if (!running) {
            remainingMillis = durationMillis;
            return;
        }
        if (paused) {
            return;
        }
        remainingMillis = durationMillis - (System.currentTimeMillis() - startMillis);
        if (remainingMillis < 0) {
            remainingMillis = 0;
            return;
        }
    }

    private void startTimer() {
        // Only the first call records startMillis, so calling it every frame is harmless. Unlike
        // resume, clearing paused here does not move startMillis, so any time spent paused still
        // counts.
        if (!running) {
            startMillis = System.currentTimeMillis();
            running = true;
            updateTimer();
        }
        if (paused) {
            paused = false;
        }
    }

    private void resetTimer() {
        // Returns the countdown to its not-started state; updateTimer will then report the full
        // duration until startTimer runs.
        paused = false;
        running = false;
        remainingMillis = 0;
    }

    public final void pause() {
        // Repeated calls keep the first pause time, so resume measures the whole pause.
        if (!paused) {
            paused = true;
            pauseStartMillis = System.currentTimeMillis();
        }
    }

    public final void resume() {
        // Shifting the start keeps the time left where it froze. For example, started at 1000,
        // paused at 4000 and resumed at 6000 gives startMillis 3000, so 3000 ms still count as
        // elapsed at 6000.
        if (paused) {
            paused = false;
            startMillis += (System.currentTimeMillis() - pauseStartMillis);
        }
    }

    public final long getElapsed() {
        // Returns the milliseconds left, not the milliseconds used.
        return remainingMillis;
    }

    private boolean isExpired() {
        // The lower bound keeps the -1000 no-countdown marker from counting as expired.
        return (remainingMillis <= 0 && remainingMillis > -1000);
    }

    public final int[] getPosition() {
        // Returns a new array on each call, so callers cannot change width and height through it.
        return new int[]{width, height};
    }

    private void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public GameScene5(int sceneId, int variant) {
        // The scene is fully set up by start before the constructor returns.
        start(sceneId, variant);
    }

    private void setHudHeight(int h) {
        // The screen centre depends on the HUD height, so it is recomputed on every change.
        hudHeight = h;
        updateScreenCenter();
    }

    private void updateScreenCenter() {
        screenCenterX = MainCanvas.width / 2;
        // This centres vertically within the band below y 30; for example, height 320 and HUD 10
        // give (320 - 10 - 30) / 2 + 30 = 170.
        screenCenterY = (MainCanvas.height - (hudHeight) - 30) / 2 + 30;
    }

    public final int getScore() {
        // Returns hudHeight.
        return hudHeight;
    }

    public final void start(int sceneId, int variant) {
        // Scene id 9 sets up bonus mode in state 5 and 11 sets up play mode in state 1; any other
        // id only stores the level and leaves the old state in place.
        level = variant;
        switch (sceneId) {
            case 9:
                enterBonus();
                setState(5);
                break;
            case 11:
                enterPlay();
                setState(1);
                break;
        }
    }

    public final int getProgress() {
        return level;
    }

    public final void setState(int newState) {
        // Entry side effects: timeout states 3 and 8 start the retry overlay, and clear states 10
        // and 11 start the result overlay with hudHeight and level. All four then pause, which
        // freezes the countdown.
        switch (newState) {
            case 3:
                Util.startRetry();
                pause();
                break;
            case 8:
                Util.startRetry();
                pause();
                break;
            case 9:
                frameCounter = 0;
                break;
            case 10:
                Util.start(hudHeight, level);
                frameCounter = 0;
                pause();
                break;
            case 11:
                Util.start(hudHeight, level);
                frameCounter = 0;
                pause();
                break;
        }

        // The new state is stored only after the side effects, so code in those branches still
        // sees the previous state.
        state = newState;
    }

    public final void update() {
        // Only states 1 and 6 read keys; the other states ignore input.
        switch (state) {
            case 1:
                // Each direction accepts two codes. All four checks test the same key state, so
                // only one can match, and with no match the previous direction stays.
                if (MainCanvas.getKeyState() == 8 || MainCanvas.getKeyState() == -8192) {
                    moveDirection = 1;
                }
                if (MainCanvas.getKeyState() == 4 || MainCanvas.getKeyState() == -16384) {
                    moveDirection = 2;
                }
                if (MainCanvas.getKeyState() == 1 || MainCanvas.getKeyState() == 32768) {
                    moveDirection = 3;
                }
                if (MainCanvas.getKeyState() == 2 || MainCanvas.getKeyState() == -1024) {
                    moveDirection = 4;
                }
                // Keys are cleared every frame, so the sprite keeps moving in the last chosen
                // direction until another key is pressed.
                MainCanvas.clearKeys();
                break;
            case 3:
                break;

            case 5:
                break;

            case 6:
                if (MainCanvas.getKeyState() == 8 || MainCanvas.getKeyState() == -8192) {
                    moveDirection = 1;
                }
                if (MainCanvas.getKeyState() == 4 || MainCanvas.getKeyState() == -16384) {
                    moveDirection = 2;
                }
                if (MainCanvas.getKeyState() == 1 || MainCanvas.getKeyState() == 32768) {
                    moveDirection = 3;
                }
                if (MainCanvas.getKeyState() == 2 || MainCanvas.getKeyState() == -1024) {
                    moveDirection = 4;
                }
                MainCanvas.clearKeys();
                break;
            case 9:
                break;

            case 10:
                break;
        }
    }

    public final void handleInput() {
        // This is the per-frame logic step, and updateTimer runs after it in every state.
        switch (state) {
            case 1:
                startTimer();
                // An expiry switches to state 3, but the rest of this case still runs for the
                // current frame.
                if (isExpired()) {
                    setState(3);
                }
                // The wrap test uses last frame's position, before moveCharacter moves it, and
                // collisions are checked on the position after the move.
                wrapPosition(20, 34);
                moveCharacter();
                checkCollisions();
                checkLevelClear();
                break;

            case 3:
                Util.addCombo();
                break;

            case 5:
                // The cursor moves first, so the flags for the current segment reflect its new
                // position.
                advancePath();
                updateCollectibles();
                break;

            case 6:
                startTimer();
                if (isExpired()) {
                    setState(8);
                }
                applyDirection();
                clampPosition();
                collectItems();
                updateBanner();
                // All markers revealed during state 5 must be picked up; the check also runs after
                // a timeout switch made in this same frame.
                if (allCollected()) {
                    setState(11);
                }
                break;

            case 8:
                Util.addCombo();
                break;

            case 9:
                // The cursor keeps sliding for 30 frames, then pickup starts in state 6.
                moveBonus();
                frameCounter++;
                if (frameCounter >= 30) {
                    frameCounter = 0;
                    setState(6);
                }
                break;

            case 10:
                Util.addScore();
                break;

            case 11:
                Util.addScore();
                break;
        }
        // Runs after the state logic, so a countdown that started this frame already shows its
        // value.
        updateTimer();
    }

    public final void paint(Graphics g) {
        // States 10 and 11 draw the result overlay over the final scene, and 3 and 8 draw the
        // retry overlay in the same way.
        switch (state) {
            case 1:
                drawWalkers(g);
                drawPlayer(g);
                break;

            case 3:
                drawWalkers(g);
                drawPlayer(g);
                Util.renderRetry(g, screenCenterY);
                break;

            case 5:
                drawCollectibles(g);
                drawMarker(g);
                break;

            case 6:
                drawCollectibles(g);
                drawFinish(g);
                break;

            case 8:
                drawCollectibles(g);
                drawFinish(g);
                Util.renderRetry(g, screenCenterY);
                break;

            case 9:
                drawCollectibles(g);
                drawMarker(g);
                break;

            case 10:
                drawWalkers(g);
                drawPlayer(g);
                Util.render(g, screenCenterX, screenCenterY);
                break;

            case 11:
                drawFinish(g);
                Util.render(g, screenCenterX, screenCenterY);
                break;
        }
    }

    // Play state
    private void enterPlay() {
        // Wraps setupPlay.
        setupPlay();
    }

    private void enterBonus() {
        // Wraps setupBonus.
        setupBonus();
    }

    private void setupPlay() {
        // The HUD height must be set before configureLevel and the spawns, since both use it for
        // the playing band.
        setHudHeight(10);

        configureLevel();
        // Per-frame step in fixed point; for example, board 80 gives (80 << 6) / 20 = 256, which
        // is 4 pixels per frame, and board 160 gives 8.
        moveSpeedX = (boardWidth << 6) / 20;
        moveSpeedY = (boardHeight << 6) / 20;

        playerX = (MainCanvas.width - 20) / 2;
        // Centres the 34-pixel player vertically; for example, height 320 and HUD 10 give 30 +
        // (320 - 34 - 10 - 30) / 2 = 153.
        playerY = 30 + ((MainCanvas.height - 30 - 4) - hudHeight - 30) / 2;
        playerFixedX = playerX << 6;
        playerFixedY = playerY << 6;

        moveDirection = 0;
        frameCounter = 0;

        // Targets must be placed before blocks, because isSpotBlocked keeps blocks away from
        // target positions.
        spawnWalkers();
        spawnItems();
    }

    private void setupBonus() {
        setHudHeight(10);
        configureBonus();
        // These speeds are in whole pixels, not fixed point; an area of 160 gives 8 pixels per
        // frame.
        speedLeft = -(areaWidth / 20);
        speedRight = (areaWidth / 20);
        speedUp = -(areaHeight / 20);
        speedDown = (areaHeight / 20);
        // Puts the player 4 pixels up and left of the screen centre, which is also where the path
        // starts.
        playerX = screenCenterX - 4;
        playerY = screenCenterY - 4;
        playerFixedX = playerX << 6;
        playerFixedY = playerY << 6;
        moveSpeedX = (boardWidth << 6) / 20;
        moveSpeedY = (boardHeight << 6) / 20;
        moveDirection = 0;
        frameCounter = 0;
        // The path origin and the cursor both start at the player position.
        startX = playerX;
        startY = playerY;
        cursorX = playerX;
        cursorY = playerY;
        segmentIndex = 0;
        // Reset so each new path zigzags from the same side.
        flipSide = false;
        bannerShown = false;
        // initCollected sizes its flag arrays from the paths, so buildPaths must run first.
        buildPaths();
        initCollected();
    }

    private void spawnItems() {
        // Allocates itemCount rows; with itemCount 0 the array is empty and the loop does not run.
        itemPositions = new int[itemCount][3];
        for (int i = 0; i < itemCount; i++) {
            // Both coordinates are drawn again until isSpotBlocked passes, and y is offset by 30
            // to keep the block below the top band.
            do {
                itemPositions[i][0] = Util.nextRandom(MainCanvas.width - 14);
                itemPositions[i][1] = Util.nextRandom(MainCanvas.height - hudHeight - 30 - 14) + 30;
            } while (isSpotBlocked(i));
            itemPositions[i][2] = 0;
        }
    }

    private boolean isSpotBlocked(int index) {
        // Rejects a spot that overlaps the player box or sits within 14 pixels of any target or
        // earlier block; the 42 by 42 box is the 14-pixel block grown by 14 on each side.
        if (Util.overlaps(playerX, playerY, 20, 34, itemPositions[index][0], itemPositions[index][1], 14, 14)) {
            return true;
        }
        for (int j = 0; j < walkerCount; j++) {
            if (Util.overlaps(walkerPositions[j][0], walkerPositions[j][1], 16, 11, itemPositions[index][0] - 14, itemPositions[index][1] - 14, 42, 42)) {
                return true;
            }
        }
        if (itemCount > 1) {
            for (int j = index - 1; j >= 0; j--) {
                if (Util.overlaps(itemPositions[j][0], itemPositions[j][1], 14, 14, itemPositions[index][0] - 14, itemPositions[index][1] - 14, 42, 42)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void spawnWalkers() {
        // Replaces all three per-target arrays, so their lengths always match walkerCount.
        walkerPositions = new int[walkerCount][3];
        walkerAlive = new boolean[walkerCount];
        sprites = new Animation[walkerCount];
        for (int i = 0; i < walkerCount; i++) {
            walkerAlive[i] = true;
            do {
                walkerPositions[i][0] = Util.nextRandom(MainCanvas.width - 16);
                walkerPositions[i][1] = Util.nextRandom(MainCanvas.height - hudHeight - 30 - 11) + 30;
            } while (isWalkerBlocked(i));
            // The kind decides both the alive sprite (3 or 5 in drawWalkers) and which knock-out
            // animation is built.
            if (Util.nextRandom(100) <= walkerChance) {
                walkerPositions[i][2] = 1;
                sprites[i] = new Animation(Resources.collectStrawberryAnim, 8);
            } else {
                walkerPositions[i][2] = 0;
                sprites[i] = new Animation(Resources.collectStrawberryAnim, 7);
            }
        }
    }

    private boolean isWalkerBlocked(int index) {
        // Rejects a target that overlaps the player or an earlier target; unlike blocks, targets
        // need no gap between them.
        if (Util.overlaps(playerX, playerY, 20, 34, walkerPositions[index][0], walkerPositions[index][1], 16, 11)) {
            return true;
        }
        if (walkerCount > 1 && index > 0) {
            for (int j = index - 1; j >= 0; j--) {
                if (Util.overlaps(walkerPositions[j][0], walkerPositions[j][1], 16, 11, walkerPositions[index][0], walkerPositions[index][1], 16, 11)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Bonus state
    private void buildPaths() {
        // Builds pathType + 1 segments as node arrays, each perpendicular to the one before. Every
        // segment except the last gets a random number of nodes, and the last runs to the screen
        // edge. The segment directions are stored in pathTurns and the end points in pathPoints.
        // The speed, speed1 and rot2 values hold direction codes 1 to 4.
        int[][] points = new int[][]{{0,0},{0,0},{0,0}};
        int[] length = new int[]{0,0,0};
        // Working cursor that buildPath moves forward, so each segment starts one 9-pixel step
        // past the end of the previous one.
        int[] turn = new int[]{startX, startY};
        int index = 0;
        int offset = 0;
        int count = 0;
        int j = 0;
        int speed2 = 0;
        int rot1 = 0;
        int passes = 0;
        int speed = 0;
        int max = 0;
        int speed1 = 0;
        int rot2 = 0;
        // This caps a vertical middle segment by the 9px steps in half the play height, minus 3.
        // For example, height 320 with hudHeight 10 gives 271 / 2 / 9 - 3 = 12, so passes is
        // nextRandom(12) + 2. A horizontal one is capped by half the width in the same way.
        max = (((MainCanvas.height - hudHeight - 30 - 9) / 2) / 9) - 3;
        // For example, width 240 gives 120 / 9 - 3 = 10, so a horizontal middle segment has
        // nextRandom(10) + 2 nodes.
        int maxAcross = ((MainCanvas.width / 2) / 9) - 3;
        switch (pathType) {
            default:
                break;

            case 0:{
                speed = Util.nextRandom(4) + 1;
                // The single segment runs from the start to the screen edge in a random direction.
                pathA = buildPath(turn, computeEdgeDistance(turn, speed), speed);
                length[0] = speed;
                points[0] = turn;
                break;}

            case 1:{
                speed = Util.nextRandom(4) + 1;
                // Directions 1 and 2 are horizontal, so they take the width cap; the + 2 ensures
                // at least two nodes.
                passes = Util.nextRandom(speed <= 2 ? maxAcross : max) + 2;
                pathA = buildPath(turn, passes, speed);
                length[0] = speed;
                points[0] = turn;
                // Turns to one of the two perpendicular directions, and the closing segment then
                // runs to the edge.
                speed1 = randomTurn(speed);
                pathB = buildPath(turn, computeEdgeDistance(turn, speed1), speed1);
                length[1] = speed1;
                points[1] = turn;
                break;}

            case 2:{
                speed = Util.nextRandom(4) + 1;
                passes = Util.nextRandom(speed <= 2 ? maxAcross : max) + 2;
                pathA = buildPath(turn, passes, speed);
                length[0] = speed;
                // Snapshots each end point, because buildPath keeps moving turn while the next
                // segment is built.
                points[0] = copyPoint(turn);
                speed1 = randomTurn(speed);
                passes = Util.nextRandom(speed1 <= 2 ? maxAcross : max) + 2;
                pathB = buildPath(turn, passes, speed1);
                length[1] = speed1;
                points[1] = copyPoint(turn);
                rot2 = randomTurn(speed1);
                pathC = buildPath(turn, computeEdgeDistance(turn, rot2), rot2);
                length[2] = rot2;
                points[2] = copyPoint(turn);
                break;}
        }
        // The slots that a case leaves alone stay {0,0} with direction 0.
        pathPoints = points;
        pathTurns = length;
    }

    private void initCollected() {
        // Allocates flags only for the paths that pathType uses, each starting as false (hidden).
        if (pathType == 2) {
            pathCDone = new boolean[pathC.length];
            for (int i = 0; i < pathCDone.length; i++) {
                pathCDone[i] = false;
            }
        }
        if (pathType >= 1) {
            pathBDone = new boolean[pathB.length];
            for (int j = 0; j < pathBDone.length; j++) {
                pathBDone[j] = false;
            }
        }
        pathADone = new boolean[pathA.length];
        for (int k = 0; k < pathADone.length; k++) {
            pathADone[k] = false;
        }
    }

    private int computeEdgeDistance(int[] point, int speed) {
        // Counts the 9-pixel nodes from the point to the screen edge in the given direction; any
        // other code gives 0.
        int idx = 0;
        switch (speed) {
            case 1:
                // For example, x 116 on width 240 gives 124 / 9 + 1 = 14 nodes, the last at x 233.
                idx = (MainCanvas.width - point[0]) / 9 + 1;
                break;
            case 2:
                idx = (point[0] + 9) / 9 + 1;
                break;
            case 3:
                idx = (point[1] - 30) / 9 + 1;
                break;
            case 4:
                // Downward uses the top of the HUD as the edge, with no extra node.
                idx = ((MainCanvas.height - hudHeight) - point[1]) / 9 + 0;
                break;
        }
        return idx;
    }

    private static int randomTurn(int speed) {
        // Horizontal turns to up or down and vertical turns to left or right, each with even odds;
        // any other code gives 0.
        int idx = 0;
        switch (speed) {
            case 1:
            case 2:
                idx = Util.nextRandom(2) == 0 ? 3 : 4;
                break;
            case 3:
            case 4:
                idx = Util.nextRandom(2) == 0 ? 2 : 1;
                break;
        }
        return idx;
    }

    private static int[] copyPoint(int[] point) {
        // Copies the two coordinates into a new array, so later changes to the source do not show
        // in the copy.
        int[] buf = new int[]{0, 0};
        buf[0] = point[0];
        buf[1] = point[1];
        return buf;
    }

    private int[][] buildPath(int[] origin, int length, int speed) {
        // Lays out length nodes 9 pixels apart along the direction, each shifted 4 pixels to
        // alternating sides across it. For example, origin (100,150), direction 1, length 3 and
        // flipSide false give (100,146), (109,154) and (118,146), and leave origin at (127,150)
        // with flipSide true.
        int[][] list = new int[length][3];
        int i = 0;

        switch (speed) {
            case 1:
                while (i < length) {
                    list[i] = makePathNode(origin, 1);

                    // The offset is applied to the node copy, not to origin, so the center line of
                    // the path stays straight.
                    if (flipSide) {
                        list[i][1] += (0 + 4);
                    } else {
                        list[i][1] -= (0 + 4);
                    }

                    // origin is changed in place, and callers rely on this to chain the segments.
                    origin[0] += 9;
                    flipSide = !flipSide;
                    i++;
                }
                break;

            case 2:
                while (i < length) {
                    list[i] = makePathNode(origin, 2);

                    if (flipSide) {
                        list[i][1] += (0 + 4);
                    } else {
                        list[i][1] -= (0 + 4);
                    }

                    origin[0] -= 9;
                    flipSide = !flipSide;
                    i++;
                }
                break;

            case 3:
                while (i < length) {
                    list[i] = makePathNode(origin, 3);

                    if (flipSide) {
                        list[i][0] += (0 + 4);
                    } else {
                        list[i][0] -= (0 + 4);
                    }

                    origin[1] -= 9;
                    flipSide = !flipSide;
                    i++;
                }
                break;

            case 4:
                while (i < length) {
                    list[i] = makePathNode(origin, 4);

                    if (flipSide) {
                        list[i][0] += (0 + 4);
                    } else {
                        list[i][0] -= (0 + 4);
                    }

                    origin[1] += 9;
                    flipSide = !flipSide;
                    i++;
                }
                break;

        }

        return list;
    }

    private static int[] makePathNode(int[] origin, int dir) {
        // Returns a new [x, y, direction] node, so the caller can offset it without touching
        // origin.
        int[] step = new int[3];
        step[0] = origin[0];
        step[1] = origin[1];
        step[2] = dir;
        return step;
    }

    // Movement and collision
    private void checkLevelClear() {
        // The knocked-out count is refreshed on every frame before the check, and the round clears
        // only when no target is left alive; with no targets it clears on the first frame.
        countRemaining();
        for (int i = 0; i < walkerCount; i++) {
            if (walkerAlive[i]) {
                return;
            }
        }
        setState(10);
    }

    private void countRemaining() {
        // Stores the knocked-out count in width, which getPosition then reports.
        int cnt = 0;
        for (int i = 0; i < walkerCount; i++) {
            if (!walkerAlive[i]) {
                cnt++;
            }
        }
        width = cnt;
    }

    private void moveBonus() {
        // Follows the direction of the last segment at bonus speed; with exitSide 0 the cursor
        // stays put.
        switch (exitSide) {
            case 1:
                cursorX += speedRight;
                return;
            case 2:
                cursorX += speedLeft;
                return;
            case 3:
                cursorY += speedUp;
                return;
            case 4:
                cursorY += speedDown;
                return;
        }
    }

    private void advancePath() {
        // Moves the cursor by one step along the current segment. Once it reaches or passes the
        // segment's end point on that axis, it either moves to the next segment or, on the last
        // one, records the exit direction and enters state 9.
        currentTurn = pathTurns[segmentIndex];
        switch (currentTurn) {
            case 0:
                return;
            case 1:
                cursorX += speedRight;
                // Overshoot is kept; for example, at 8 pixels per frame the cursor can finish up
                // to 7 pixels past the end point.
                if (cursorX >= pathPoints[segmentIndex][0]) {
                    // segmentIndex equals pathType on the final segment, because pathType counts
                    // the extra segments.
                    if (segmentIndex == pathType) {
                        exitSide = 1;
                        setState(9);
                    } else {
                        segmentIndex++;
                    }
                    return;
                }
                return;
            case 2:
                cursorX += speedLeft;
                if (cursorX <= pathPoints[segmentIndex][0]) {
                    if (segmentIndex == pathType) {
                        exitSide = 2;
                        setState(9);
                    } else {
                        segmentIndex++;
                    }
                }
                return;
            case 3:
                cursorY += speedUp;
                if (cursorY <= pathPoints[segmentIndex][1]) {
                    if (segmentIndex == pathType) {
                        exitSide = 3;
                        setState(9);
                    } else {
                        segmentIndex++;
                    }
                }
                return;
            case 4:
                cursorY += speedDown;
                if (cursorY >= pathPoints[segmentIndex][1]) {
                    if (segmentIndex == pathType) {
                        exitSide = 4;
                        setState(9);
                    } else {
                        segmentIndex++;
                    }
                }
                return;
        }
    }

    private void updateCollectibles() {
        // Only the current segment's flags are recomputed; flags of earlier segments keep the
        // values set while the cursor crossed them.
        switch (segmentIndex) {
            case 0:
                for (int i = 0; i < pathA.length; i++) {
                    pathADone[i] = isTriggered(cursorX, cursorY, pathA[i][0], pathA[i][1], pathA[i][2]);
                }
                return;
            case 1:
                for (int i = 0; i < pathB.length; i++) {
                    pathBDone[i] = isTriggered(cursorX, cursorY, pathB[i][0], pathB[i][1], pathB[i][2]);
                }
                return;
            case 2:
                for (int i = 0; i < pathC.length; i++) {
                    pathCDone[i] = isTriggered(cursorX, cursorY, pathC[i][0], pathC[i][1], pathC[i][2]);
                }
                return;
        }
    }

    private static boolean isTriggered(int cx, int cy, int px, int py, int dir) {
        // A node is reached once the cursor has come to it along its direction. Left and up allow
        // 10 and 8 pixels of lead, the same offsets drawCollectible uses for those directions. Any
        // other code never triggers.
        switch (dir) {
            case 1:
                if ((cx + 0) >= px) {
                    return true;
                }
                return false;
            case 2:
                // For example, a node at x 100 triggers for a leftward cursor at x 110, since 110
                // - 10 <= 100.
                if ((cx + 0) - 10 <= px) {
                    return true;
                }
                return false;
            case 3:
                if ((cy + 0) - 8 <= py) {
                    return true;
                }
                return false;
            case 4:
                if ((cy + 0) >= py) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void moveCharacter() {
        // Moves along one axis only, then rounds the fixed-point value down to pixels; for
        // example, y 153 (9792) plus 256 gives 10048, which is y 157.
        switch (moveDirection) {
            case 1:
                playerFixedX += moveSpeedX;
                playerX = playerFixedX >> 6;
                return;
            case 2:
                playerFixedX -= moveSpeedX;
                playerX = playerFixedX >> 6;
                return;
            case 3:
                playerFixedY -= moveSpeedY;
                playerY = playerFixedY >> 6;
                return;
            case 4:
                playerFixedY += moveSpeedY;
                playerY = playerFixedY >> 6;
                return;
        }
    }

    private void wrapPosition(int w, int h) {
        // Wraps only once the sprite is fully off screen in the direction of travel, and re-enters
        // fully hidden on the opposite side.
        switch (moveDirection) {
            case 1:
                if (playerX >= MainCanvas.width + 0) {
                    // For example, leaving at x 240 on a 240-wide screen puts the player at x -20,
                    // just out of view on the left.
                    playerX = -w;
                    playerFixedX = playerX << 6;
                    return;
                }
                return;
            case 2:
                if (playerX <= 0 - w) {
                    playerX = MainCanvas.width + 0;
                    playerFixedX = playerX << 6;
                    return;
                }
                return;
            case 3:
                if (playerY <= 30 - h) {
                    // Vertical wrapping uses the playing band: the top edge is y 30 and the bottom
                    // edge is the top of the HUD.
                    playerY = (MainCanvas.height + 0) - (hudHeight);
                    playerFixedY = playerY << 6;
                    return;
                }
                return;
            case 4:
                if (playerY >= (MainCanvas.height + 0) - (hudHeight)) {
                    playerY = 30 - h;
                    playerFixedY = playerY << 6;
                    return;
                }
                return;
        }
    }

    private void drawPlayer(Graphics g) {
        // Picks the sprite strip by direction and steps its animation, except in state 10, where
        // the clear overlay shows a frozen pose.
        Util.clipScreen(g);
        switch (moveDirection) {
            case 0:
                Resources.collectStrawberrySprites[0].setFrame(0);
                Resources.collectStrawberrySprites[0].draw(g, playerX, playerY);
                break;
            case 1:
                Resources.collectStrawberrySprites[1].draw(g, playerX, playerY);
                if (state != 10) {
                    Resources.collectStrawberrySprites[1].nextFrame();
                }
                break;
            case 2:
                // Leftward motion reuses the rightward strip through drawFrame with 1 as its last
                // argument, drawn 20 pixels (one player width) further right.
                int idx = playerX + 20;
                Resources.collectStrawberrySprites[1].drawFrame(g, idx, playerY, 1);
                if (state != 10) {
                    Resources.collectStrawberrySprites[1].nextFrame();
                }
                break;
            case 3:
                Resources.collectStrawberrySprites[2].draw(g, playerX, playerY);
                if (state != 10) {
                    Resources.collectStrawberrySprites[2].nextFrame();
                }
                break;
            case 4:
                Resources.collectStrawberrySprites[0].draw(g, playerX, playerY);
                if (state != 10) {
                    Resources.collectStrawberrySprites[0].nextFrame();
                }
                break;
        }
        // If the 36-pixel-tall sprite reaches above y 30 or into the HUD, Util.renderHud is called
        // after it is drawn.
        if ((playerY >= 30) && ((playerY + 36) <= MainCanvas.height - hudHeight)) {
            return;
        }
        Util.renderHud(g);
    }

    private void drawFinish(Graphics g) {
        // In bonus mode the sprite is drawn 27 pixels above the player point, so the pickup box in
        // collectItems sits lower on the sprite.
        Resources.cleanFootprintSprites[0].draw(g, playerX, playerY - 27);
        Resources.cleanFootprintSprites[0].nextFrame();
        // The banner is shown only during pickup, even though bannerShown can still be true after
        // leaving state 6.
        if (state == 6 && bannerShown) {
            Resources.cleanFootprintSprites[1].draw(g, (playerX - 18), playerY);
        }
        if (((playerY - 27) + 33 <= (MainCanvas.height + 0) - (hudHeight)) &&
            ((playerY - 27) >= 30)) {
            return;
        }
        Util.renderHud(g);
    }

    private void drawMarker(Graphics g) {
        boolean clipped = false;
        // Horizontal segments use sprite 5 and vertical ones use sprite 4, each offset from the
        // cursor. clipped records whether the drawn box leaves the band, so the HUD is rendered
        // after it; with currentTurn 0 nothing is drawn.
        switch (currentTurn) {
            case 1:
                Resources.cleanFootprintSprites[5].draw(g, ((cursorX - 15) ), (cursorY - (4 + 0)) - 2);
                Resources.cleanFootprintSprites[5].nextFrame();
                clipped = false;
                if (((cursorY - (4 + 0)) - 2 >= 30) && (((cursorY - (4 + 0)) - 2) + 14 <= MainCanvas.height - hudHeight)) {
                    clipped = false;
                    break;
                }
                clipped = true;
                break;
            case 2:
                Resources.cleanFootprintSprites[5].draw(g, cursorX - 15, (cursorY - (4 + 0)) - 2);
                Resources.cleanFootprintSprites[5].nextFrame();
                clipped = false;
                if ((cursorY - (4 + 0)) - 2 < 30 || ((cursorY - (4 + 0)) - 2) + 14 > (MainCanvas.height + 0) - (hudHeight)) {
                    clipped = true;
                }
                break;
            case 3:
                Resources.cleanFootprintSprites[4].draw(g, (((cursorX - (5 + 0)) + 4) - 1), cursorY - (4 + 0) - 8);
                Resources.cleanFootprintSprites[4].nextFrame();
                int iy = cursorY - (4 + 0) - 8;
                clipped = false;
                // The vertical marker box is treated as 33 - 7 = 26 pixels tall for this band
                // test.
                if ((iy >= 30) && ((iy + 33) - 7 <= (MainCanvas.height + 0) - (hudHeight))) {
                    break;
                }
                clipped = true;
                break;
            case 4:
                Resources.cleanFootprintSprites[4].draw(g, ((cursorX - (5 + 0)) + 4) - 1, cursorY - (4 + 0) - 8);
                Resources.cleanFootprintSprites[4].nextFrame();
                int iy1 = cursorY - (4 + 0) - 8;
                clipped = false;
                if ((iy1 >= 30) && ((iy1 + 33) - 7 <= (MainCanvas.height + 0) - (hudHeight))) {
                    break;
                }
                clipped = true;
                break;
        }
        if (clipped) {
            Util.renderHud(g);
        }
    }

    private void drawCollectibles(Graphics g) {
        // Draws only the markers flagged as revealed and not yet picked, over as many paths as
        // pathType uses.
        int i = 0;
        switch (pathType) {
            case 0:
                for (i = 0; i < pathA.length; i++) {
                    if (pathADone[i]) {
                        drawCollectible(g, pathA[i][0], pathA[i][1], pathA[i][2]);
                    }
                }
                return;
            case 1:
                for (i = 0; i < pathA.length; i++) {
                    if (pathADone[i]) {
                        drawCollectible(g, pathA[i][0], pathA[i][1], pathA[i][2]);
                    }
                }
                for (i = 0; i < pathB.length; i++) {
                    if (pathBDone[i]) {
                        drawCollectible(g, pathB[i][0], pathB[i][1], pathB[i][2]);
                    }
                }
                return;
            case 2:
                for (i = 0; i < pathA.length; i++) {
                    if (pathADone[i]) {
                        drawCollectible(g, pathA[i][0], pathA[i][1], pathA[i][2]);
                    }
                }
                for (i = 0; i < pathB.length; i++) {
                    if (pathBDone[i]) {
                        drawCollectible(g, pathB[i][0], pathB[i][1], pathB[i][2]);
                    }
                }
                for (i = 0; i < pathC.length; i++) {
                    if (pathCDone[i]) {
                        drawCollectible(g, pathC[i][0], pathC[i][1], pathC[i][2]);
                    }
                }
                return;
        }
    }

    private static void drawCollectible(Graphics g, int x, int y, int dir) {
        // Each direction picks a sprite and offsets it; any other direction draws nothing.
        switch (dir) {
            case 1:
                Resources.cleanFootprintSprites[2].draw(g, x, y);
                break;

            case 2:
                int dx = 0 + x;
                // Leftward nodes draw sprite 2 through drawFrame with 1, shifted 10 pixels right,
                // the same lead isTriggered allows.
                int wx = dx + 10;
                Resources.cleanFootprintSprites[2].drawFrame(g, wx, y, 1);
                break;

            case 3:
                Resources.cleanFootprintSprites[3].drawFrame(g, 0 + x, y + 8, 2);
                break;

            case 4:
                Resources.cleanFootprintSprites[3].draw(g, x + 0, y);
                break;

        }
    }

    private void drawWalkers(Graphics g) {
        // Live targets use the sprite for their kind. A knocked-out target plays its own animation
        // once and is no longer drawn after the last frame.
        for (int i = 0; i < walkerCount; i++) {
            if (walkerAlive[i]) {
                if (walkerPositions[i][2] == 0) {
                    Resources.collectStrawberrySprites[3].draw(g, walkerPositions[i][0], walkerPositions[i][1]);
                } else {
                    Resources.collectStrawberrySprites[5].draw(g, walkerPositions[i][0], walkerPositions[i][1]);
                }
            } else if (!sprites[i].isLastFrame()) {
                // isLastFrame is checked before drawing, so the animation stops once it reaches
                // its final frame.
                sprites[i].draw(g, walkerPositions[i][0], walkerPositions[i][1]);
                sprites[i].nextFrame();
            }
        }
    }

    private void applyDirection() {
        // Bonus movement uses the same fixed-point steps as moveCharacter, but clampPosition then
        // keeps the player on screen instead of wrapping.
        if (moveDirection == 2) {
            playerFixedX -= moveSpeedX;
            playerX = playerFixedX >> 6;
        }
        if (moveDirection == 1) {
            playerFixedX += moveSpeedX;
            playerX = playerFixedX >> 6;
        }
        if (moveDirection == 3) {
            playerFixedY -= moveSpeedY;
            playerY = playerFixedY >> 6;
        }
        if (moveDirection == 4) {
            playerFixedY += moveSpeedY;
            playerY = playerFixedY >> 6;
        }
    }

    private void clampPosition() {
        // Keeps the player point inside x 0 to width and y 30 to the top of the HUD, re-syncing
        // the fixed-point copy so the next step starts from the clamped value.
        if (playerX < 0) {
            playerX = 0;
            playerFixedX = playerX << 6;
        }
        if (playerX > MainCanvas.width + 0) {
            playerX = MainCanvas.width + 0;
            playerFixedX = playerX << 6;
        }

        if (playerY < 30) {
            playerY = 30;
            playerFixedY = playerY << 6;
        }
        if (playerY > (MainCanvas.height + 0) - (hudHeight)) {
            playerY = (MainCanvas.height + 0) - (hudHeight);
            playerFixedY = playerY << 6;
        }
    }

    private boolean allCollected() {
        // Returns false as soon as any path still has a revealed marker; the pathType >= 0 test
        // holds for every value buildPaths uses.
        if (pathType >= 2) {
            for (int i = 0; i < pathCDone.length; i++) {
                if (pathCDone[i]) {
                    return false;
                }
            }
        }
        if (pathType >= 1) {
            for (int i = 0; i < pathBDone.length; i++) {
                if (pathBDone[i]) {
                    return false;
                }
            }
        }
        if (pathType >= 0) {
            for (int i = 0; i < pathADone.length; i++) {
                if (pathADone[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void updateBanner() {
        // Steps the banner animation each frame it is shown and hides it at the last frame.
        if (bannerShown) {
            Resources.cleanFootprintSprites[1].nextFrame();
            if (Resources.cleanFootprintSprites[1].isLastFrame()) {
                bannerShown = false;
            }
        }
    }

    private void checkCollisions() {
        for (int i = 0; i < itemCount; i++) {
            // Tests only the lower half of the player (17 of 34 pixels), so the head can overlap a
            // block; on contact the player is pushed back flush against the side it ran into.
            if (Util.overlaps(playerX, playerY + 17, 20, 17, itemPositions[i][0], itemPositions[i][1], 14, 14)) {
                switch (moveDirection) {
                    case 1:
                        // For example, moving right into a block at x 100 puts the player at x 80,
                        // just touching its left side.
                        playerX = itemPositions[i][0] - 20;
                        playerFixedX = playerX << 6;
                        break;
                    case 2:
                        playerX = itemPositions[i][0] + 14;
                        playerFixedX = playerX << 6;
                        break;
                    case 3:
                        // Moving up sets the top of the feet box (y + 17) to the block's bottom
                        // edge; moving down sets the sprite's bottom to the block's top.
                        playerY = (itemPositions[i][1] + 14 - 17);
                        playerFixedY = playerY << 6;
                        break;
                    case 4:
                        playerY = itemPositions[i][1] - 34;
                        playerFixedY = playerY << 6;
                        break;
                }
            }
        }

        for (int i = 0; i < walkerCount; i++) {
            // Each target is hit only once, because the alive check skips targets already knocked
            // out.
            if (walkerAlive[i] &&
                Util.overlaps(playerX, playerY + 17, 20, 17, walkerPositions[i][0], walkerPositions[i][1], 16, 11)) {
                walkerAlive[i] = false;
            }
        }
    }

    private void collectItems() {
        // A 14 by 14 box centred on the player point picks up each overlapping revealed 9 by 9
        // marker. The first pickup turns the banner on, and later pickups leave it running.
        if (pathType >= 2) {
            for (int i = 0; i < pathC.length; i++) {
                if (Util.overlaps((playerX - (7 + 0)), (playerY - (7 + 0)), 14, 14, pathC[i][0], pathC[i][1], 9, 9) &&
                    pathCDone[i]) {
                    pathCDone[i] = false;
                    if (!bannerShown) {
                        bannerShown = true;
                    }
                }
            }
        }

        if (pathType >= 1) {
            for (int j = 0; j < pathB.length; j++) {
                if (Util.overlaps((playerX - (7 + 0)), (playerY - (7 + 0)), 14, 14, pathB[j][0], pathB[j][1], 9, 9) &&
                    pathBDone[j]) {
                    pathBDone[j] = false;
                    if (!bannerShown) {
                        bannerShown = true;
                    }
                }
            }
        }

        for (int k = 0; k < pathA.length; k++) {
            if (Util.overlaps((playerX - (7 + 0)), (playerY - (7 + 0)), 14, 14, pathA[k][0], pathA[k][1], 9, 9) &&
                pathADone[k]) {
                pathADone[k] = false;
                if (!bannerShown) {
                    bannerShown = true;
                }
            }
        }
    }

    public final void onEvent(int eventId) {
        // The event ids match the scene ids: 9 tiles the bonus background, and 11 tiles the play
        // background and then paints the blocks into it, so paint never draws blocks.
        switch (eventId) {
            case 9:
                Util.clipScreen(Resources.backBufferGraphics);
                // The <= bound adds one tile past the last full one to cover a partial edge; for
                // example, width 240 gives columns 0 to 5, the last at x 230.
                for (int col = 0; col <= (MainCanvas.width + 0) / tileWidth; col++) {
                    for (int row = 0; row <= (MainCanvas.height + 0) / tileHeight; row++) {
                        Resources.cleanFootprintSprites[6].draw(Resources.backBufferGraphics, col * tileWidth, row * tileHeight);
                    }
                }
                break;

            case 11:
                Util.clipScreen(Resources.backBufferGraphics);
                for (int col = 0; col <= (MainCanvas.width + 0) / 17; col++) {
                    for (int row = 0; row <= (MainCanvas.height + 0) / 14; row++) {
                        Resources.collectStrawberrySprites[6].draw(Resources.backBufferGraphics, col * 17, row * 14);
                    }
                }
                // Blocks are drawn once into the back buffer here, so they must be placed before
                // this event.
                for (int i = 0; i < itemCount; i++) {
                    Resources.collectStrawberrySprites[4].draw(Resources.backBufferGraphics, itemPositions[i][0], itemPositions[i][1]);
                }
                break;
        }
    }

    // Level configuration
    private void configureLevel() {
        // Levels 0 to 3 raise the board size (and with it the speed) and the target and block
        // counts together, all on a 10-second countdown; any other level keeps the previous
        // values.
        switch(level) {
            case 2:
                boardWidth  = 160;
                boardHeight = 160;
                walkerCount  = 7;
                itemCount  = 7;
                walkerChance = 50;
                setDuration(10);
                // Starts the result pair at 0 knocked out out of walkerCount.
                setSize(0, walkerCount);
                break;
            case 1:
                boardWidth  = 120;
                boardHeight = 120;
                walkerCount  = 5;
                itemCount  = 5;
                walkerChance = 50;
                setDuration(10);
                setSize(0, walkerCount);
                break;
            case 0:
                boardWidth  = 80;
                boardHeight = 80;
                walkerCount  = 3;
                itemCount  = 3;
                walkerChance = 50;
                setDuration(10);
                setSize(0, walkerCount);
                break;
            case 3:
                boardWidth  = 180;
                boardHeight = 180;
                walkerCount  = 10;
                itemCount  = 10;
                walkerChance = 50;
                setDuration(10);
                setSize(0, walkerCount);
                break;
        }
    }

    private void configureBonus() {
        // The level sets the number of path segments (level 3 matches level 2), while the area
        // size, speed and the 5-second countdown are the same at every level; any other level
        // keeps the previous values.
        switch(level) {
            case 2:
                pathType       = 2;
                areaWidth         = 160;
                areaHeight        = 160;
                boardWidth   = areaWidth;
                boardHeight  = areaHeight;
                setDuration(5);
                // Marks the result pair as unused in bonus mode.
                setSize(-1, -1);
                break;
            case 1:
                pathType       = 1;
                areaWidth         = 160;
                areaHeight        = 160;
                boardWidth   = areaWidth;
                boardHeight  = areaHeight;
                setDuration(5);
                setSize(-1, -1);
                break;
            case 0:
                pathType       = 0;
                areaWidth         = 160;
                areaHeight        = 160;
                boardWidth   = areaWidth;
                boardHeight  = areaHeight;
                setDuration(5);
                setSize(-1, -1);
                break;
            case 3:
                pathType       = 2;
                areaWidth         = 160;
                areaHeight        = 160;
                boardWidth   = areaWidth;
                boardHeight  = areaHeight;
                setDuration(5);
                setSize(-1, -1);
                break;
        }
    }
}

/*
 * Runs a six-card memory round with a built-in countdown. Cards in a 3×2 grid flip open all at
 * once, in a fixed order, or in a random order, depending on the stage. They stay open for a hold
 * period and then close. A target image is then shown, and the player picks a slot by key before
 * time runs out. update() advances a frame-driven phase machine keyed by mode, setPhase() does
 * each phase's entry work, checkInput() reacts only in the choose phase, and paint() draws per
 * phase. Per-slot progress (0–4) drives both the flip animation and the drawing, while
 * revealed/locked move it up or down; handleCommand must initialise the arrays before update or
 * paint run.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timer and phase state are per instance, but centerX/centerY are static, so every instance shares
 * one play-area centre.
 */
public class PuzzleScreen implements GameScreen4 {

    // ===== 타이머 =====
    public long timeLeft = 0;
    /**
     * Wall-clock start in ms; resumeTimer moves it forward by the paused span so that elapsed time
     * excludes pauses.
     */
    public long startTime = 0;
    /**
     * Countdown length in ms, set by setDuration as seconds × 1000. The value -1000 (from
     * setDuration(-1)) means no limit: updateTime skips all work and isExpired stays false.
     */
    public long durationMs = 10;
    /**
     * running is set by start() and cleared by reset(); paused is set by pauseTimer() and cleared
     * by start(), reset() or resumeTimer().
     */
    public boolean running = false, paused = false;
    /**
     * Time the current pause began, used by resumeTimer to shift startTime.
     */
    public long pauseStart = 0;
    /**
     * Set to (-1, -1) for every stage by setupByStage; getPosition returns them in a new array.
     */
    public int posX = 0, posY = 0;
    /**
     * Vertical space subtracted from the screen height when centring the board; initGame sets it
     * to 70.
     */
    public int arenaHeight;

    // 플레이 영역 중앙 좌표 (layoutCenter()에서 계산)
    public static int centerX, centerY;

    // =========================================================
    // ===== 게임 스테이지 / 레이아웃 =====
    // =========================================================
    private int currentStage = 0;
    /**
     * One of layoutAll (0), layoutFixedOrder (1) or layoutRandomOrder (2), chosen by setupByStage
     * from currentStage.
     */
    private int layoutType;

    private int[][] slotPos;                    // [슬롯][x=0, y=1] 슬롯 중심 좌표
    private boolean[] revealed;                 // 열리는 중인 슬롯
    private boolean[] locked;                   // 닫히는 중인 슬롯
    /**
     * drawSlot maps these steps to pictures: 0 back with icon, 1 and 3 narrow card, 2 edge-on
     * strip, 4 face image, so 0→4 plays a flip.
     */
    private int[] progress;                     // 슬롯별 열림 단계 0~4
    /**
     * Frame counter shared by several phases; setPhase resets it on entry to most phases so each
     * phase counts from zero.
     */
    private int tick = 0;

    /**
     * Slot index the player must find; -1 after initGame until pickTarget runs on entry to
     * modeFind.
     */
    private int target;
    /**
     * Slot the player chose wrongly; set in checkInput just before entering modeWrongChoice.
     */
    private int wrongSlot;

    /**
     * Index into order of the slot currently being shown in the sequenced layouts; 5 is the last.
     */
    private int seqPosition = 0;                // 순서 공개 진행 위치
    /**
     * Grows by 20 per frame while a fully open slot is held, until it reaches the layout's
     * threshold.
     */
    private int[] holdTimer;                    // 슬롯별 열린 상태 유지 누적값

    /**
     * While true, drawChoose draws and steps the answer sprite at the target slot.
     */
    private boolean correctFlash = false;
    /**
     * Hold accumulator used only by layoutAll; it grows by 20 per frame once slot 5 is fully open
     * and is reset on entry to modeReveal.
     */
    private int points = 0;

    /**
     * Set when the last slot in order starts closing; updateProgress then waits for that slot's
     * progress to reach 0 before moving to modeFind.
     */
    private boolean sequenceComplete = false;   // 순서 공개 완료 여부

    // =========================================================
    // ===== 레이아웃 상수 =====
    // =========================================================
    private final int slotCount = 6;

    // 카드 크기
    private final int cardWidth = 50;
    /**
     * Full card is 50×50 pixels, centred on the slot point.
     */
    private final int cardHeight = 50;
    /**
     * Width of the narrow card drawn at progress steps 1 and 3.
     */
    private final int narrowCardWidth = 34;

    /**
     * Top margin added back when centring vertically in layoutCenter.
     */
    private final int boardTop = 50;
    /**
     * Width of the edge-on strip drawn at progress step 2.
     */
    private final int lineCardWidth = 5;
    /**
     * Left and right columns sit at centerX ∓ (50 + 15) = ∓65 pixels from the middle column.
     */
    private final int slotSpacing = 50;
    private final int labelOffset = 15;         // 열 간격 여백

    // 배치 종류
    private final int layoutAll = 0;
    /**
     * These values match the literal 0/1/2 tests in initOrder, revealFirst and updateProgress.
     */
    private final int layoutFixedOrder = 1;
    private final int layoutRandomOrder = 2;

    /**
     * Top row at centerY − 43, bottom row at centerY + 43.
     */
    private final int rowOffset = 43;           // 중앙 → 상/하단 행 거리
    /**
     * Passed to setDuration, giving a 5000 ms countdown for every stage.
     */
    private final int durationSeconds = 5;

    // 열린 상태 유지 임계값
    private final int holdThresholdAll = 2000;  // 전체 공개 배치
    /**
     * Counted in steps of 20 per frame, so 500 keeps a slot open about 25 frames, 300 about 15,
     * and the 2000 above about 100.
     */
    private final int holdThresholdLow = 500;   // 고정 순서 배치
    private final int holdThresholdHard = 300;  // 무작위 순서 배치

    // X 표시 이미지 오프셋
    private final int crossOffsetX = -13, crossOffsetY = -12;

    // 안내 패널 크기 / 문구 위치
    private final int panelWidth = 200, panelHeight = 71;
    /**
     * Offsets of the "Find this" text from the play-area centre.
     */
    private final int noteOffsetX = -74, noteOffsetY = -10;

    // 이미지 위치
    private final int imagePos = 23;

    // 카드 색상

private int colorBorderDark = 0x931702, colorBorderMid = 0xFFB95F, colorBorderLight = 0xD57903, colorBorderDotted = 0xFFEDCC;

    /**
     * Current phase; 0 until setPhase assigns one, and no switch below handles 0.
     */
    private int mode = 0;
    /**
     * Phase codes shared by update, setPhase, paint, checkInput and drawOverlay.
     */
    private final int modePlay = 1, modeReveal = 2, modeFind = 3,
                      modeChoose = 4, modeWrong = 6,
                      modeTimeout = 10, modeCorrect = 7,
                      modeWrongChoice = 8,
                      modeShowAnswer = 9;

    // =========================================================
    // ===== Getter / Setter =====
    // =========================================================
    
    public void update() {
        // Called once per frame; each phase either counts ticks toward its next phase or runs its
        // animation checks, and the timer is refreshed afterwards.
        switch (mode) {
            case modePlay:
                // tick goes 0→1→2→3 on the first three frames, so the switch to modeReveal happens
                // on the fourth update.
                if (tick > 2) {
                    tick = 0;
                    setPhase(modeReveal);
                } else {
                    tick++;
                }
                break;

            case modeReveal:
                // Counters move first so that updateProgress sees a slot reach step 4 on the same
                // frame it gets there.
                advanceCounters();
                updateProgress();
                break;

            case modeFind:
                // The target panel stays up for 26 counting frames and switches to modeChoose on
                // the 27th.
                if (tick > 25) {
                    tick = 0;
                    setPhase(modeChoose);
                } else {
                    tick++;
                }
                break;

            case modeChoose:
                // Runs every frame, but only the first call starts the clock because start()
                // checks running; it also clears any pause.
                start();
                // Reads the timeLeft that updateTime stored at the end of the previous update (or
                // inside start() on the first frame).
                if (isExpired()) {
                    setPhase(modeTimeout);
                }
                break;

            case modeWrong:
                // No transition leaves this phase inside update, so this runs every frame until a
                // new command resets the game.
                Game.addTimerBonus();
                break;

            case modeCorrect:
                advanceCounters();
                // Runs every frame of the phase, so Game.addScore is called once per frame while
                // modeCorrect lasts.
                checkCorrectTarget();
                Game.addScore();
                break;

            case modeWrongChoice:
                advanceCounters();
                checkWrongChoice();
                break;

            case modeShowAnswer:
                advanceCounters();
                checkShowAnswer();
                break;

            case modeTimeout:
                Game.addTimerBonus();
                break;
        }
        // Runs after the phase work in every mode, so the countdown display keeps updating even
        // outside modeChoose.
        updateTime();
    }

    public boolean isPaused() {
        return paused;
    }

    public void updateTime() {
        // Skipped entirely for the unlimited value -1000, leaving timeLeft at -1000.
        if (durationMs > -1000) {
            if (running) {
                if (!paused) {
                    // Time left is the duration minus the time since start, never below 0.
                    // Example: durationMs 5000 with 1200 ms gone gives 3800.
                    timeLeft = (durationMs - (System.currentTimeMillis() - startTime));
                    // Clamps at 0 so that isExpired sees exactly 0 once time runs out.
                    if (timeLeft < 0)
                        timeLeft = 0;
                }
            } else {
                // Before start(), the full duration is reported, so a fresh timer shows 5000 for
                // stage durations.
                timeLeft = durationMs;
            }
        }
    }

    /**
     * Calls reset() first, so a new duration always begins stopped and unpaused.
     */
    public void setDuration(int d) {
        reset();
        durationMs = d * 1000;
        // A duration of -1 seconds gives -1000 ms, which is mirrored into timeLeft so isExpired
        // stays false.
        if (durationMs == -1000) {
            timeLeft = -1000;
        }
    }

    public void start() {
        // Only the first call after a reset records the start time; later calls keep the original
        // start.
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            updateTime();
        }
        if (paused) {
            paused = false;
        }
    }

    public void reset() {
        // Leaves durationMs and startTime untouched; the next start() records a new startTime.
        paused = false;
        running = false;
        timeLeft = 0;
    }

    public void pauseTimer() {
        if (!paused) {
            paused = true;
            // Repeated pauses keep the first pauseStart because of the paused check.
            pauseStart = System.currentTimeMillis();
        }
    }

    public void resumeTimer() {
        if (paused) {
            paused = false;
            // Example: a pause of 800 ms moves startTime 800 ms later, so timeLeft resumes from
            // the value it had when paused.
            startTime += (System.currentTimeMillis() - pauseStart);
        }
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public boolean isExpired() {
        // Zero means expired; -1000 (unlimited) and anything below it is never expired.
        if (timeLeft <= 0 && timeLeft > -1000) {
            return true;
        }
        return false;
    }

    public int[] getPosition() {
        // A new array is returned each call, so changing it does not move the screen.
        return new int[] { posX, posY };
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    // =========================================================
    // ===== 스테이지별 셋업 =====
    // =========================================================

    public PuzzleScreen(int type, int level) {
        // The first argument is handled as a command and the second as the stage; only commands
        // 14, 24 and 29 build the board.
        handleCommand(type, level);
    }

    public void setArenaHeight(int height) {
        arenaHeight = height;
        // Recomputes the shared static centre, which initPositions reads, so it must run before
        // slot positions are built.
        layoutCenter();
    }

    /* ===== 플레이 공간(scene) 기준 중심 계산 */
    public void layoutCenter() {
        centerX = GameCanvas.width / 2;
        // Example: screen 240×320 with arena 70 gives centerX 120 and centerY (320 − 70 − 50) / 2
        // + 50 = 150.
        centerY = (GameCanvas.height - arenaHeight - boardTop) / 2 + boardTop;
    }

    /* ===== 플레이 공간의 세로 길이 반환 */
    public int getScrollOffset() {
        // Returns the arena height set by setArenaHeight.
        return arenaHeight;
    }

    public int getStage() {
        return currentStage;
    }

    /* ===== 단계 변경 */
    public void setPhase(int phase) {
        // Entry work runs while mode still holds the previous phase; mode is assigned only after
        // the switch.
        switch (phase) {
            case modePlay:
                tick = 0;
                break;

            case modeReveal:
                // Opens the first card(s) now; advanceCounters then turns them one step per frame.
                revealFirst();
                points = 0;
                break;

            case modeFind:
                // Chooses the target on entry so that drawFind has an index to show this frame.
                pickTarget();
                tick = 0;
                break;

            case modeWrong:
                // Same entry call as modeTimeout; both failure phases reach Game.resetFailure.
                Game.resetFailure();
                break;

            case modeCorrect:
                // Pausing freezes timeLeft, because updateTime skips the calculation while paused.
                pauseTimer(); // 시간 재기 멈춤

                Game.startStage(arenaHeight, currentStage);
                tick = 0;
                // Marks the target to open, so advanceCounters flips it to its face over the next
                // frames.
                revealed[target] = true;
                break;

            case modeWrongChoice:
                pauseTimer();
                tick = 0;
                // Opens the wrongly chosen card so the player sees what was there.
                revealed[wrongSlot] = true;
                break;

            case modeShowAnswer:
                pauseTimer();
                tick = 0;
                // Opens the real target after a wrong pick, for the answer animation in
                // checkShowAnswer.
                revealed[target] = true;
                break;

            case modeTimeout:
                Game.resetFailure();
                break;
        }
        // The mode changes last, so update and paint switch to the new phase on their next call.
        mode = phase;
    }

    // =========================================================
    // ===== 스테이지별 독립 ↑ / 공통 로직 ↓ =====
    // =========================================================

    private void resetGame() {
        // 모든 스테이지에서 동일한 초기화
        initGame();
    }

    /**
     * Order matters: centre before positions, stage setup before order (order depends on
     * layoutType), and arrays before anything reads progress.
     */
    private void initGame() {
        setArenaHeight(70);
        setupByStage();
        initPositions();
        loadImages();
        initOrder();
        initArrays();
        // No target until modeFind, so drawFind and the check methods must not run before
        // pickTarget.
        target = -1;
        wrongSlot = -1;
        points = 0;
        tick = 0;
        sequenceComplete = false;
    }

    // =========================================================
    // ===== 공통 로직 =====
    // =========================================================

    /* ===== 1. 난이도(currentStage) 설정 */
    private void setupByStage() {
        // Stages 2 and 3 are set up identically; any other stage value leaves layoutType and the
        // timer as they were.
        switch (currentStage) {
            case 0:
                layoutType = layoutAll;
                // Every stage uses the same 5-second limit; stages differ only in layout.
                setDuration(durationSeconds);
                setPosition(-1, -1);
                break;

            case 1:
                layoutType = layoutFixedOrder;
                setDuration(durationSeconds);
                setPosition(-1, -1);
                break;

            case 2:
                layoutType = layoutRandomOrder;
                setDuration(durationSeconds);
                setPosition(-1, -1);
                break;

            case 3:
                layoutType = layoutRandomOrder;
                setDuration(durationSeconds);
                setPosition(-1, -1);
                break;
        }
    }

    /* ===== 2. 슬롯별 중심 좌표 초기화 (3열 2행) */
    private void initPositions() {
        // Slot i sits in column i % 3 and row i / 3: slots 0–2 form the top row and 3–5 the bottom
        // row, left to right.
        slotPos = new int[slotCount][2];
        for (int i = 0; i < slotCount; i++) {
            // 좌우 여백으로 대칭 배치
            if (i % 3 == 0)
                slotPos[i][0] = centerX - slotSpacing - labelOffset; // 좌
            else if (i % 3 == 2)
                slotPos[i][0] = centerX + slotSpacing + labelOffset; // 우
            else
                slotPos[i][0] = centerX; // 중앙

            // i / 3 is 0 for slots 0–2 (top row) and 1 for slots 3–5 (bottom row).
            if ((i / 3) == 0)
                slotPos[i][1] = centerY - rowOffset; // 상단 행
            else
                slotPos[i][1] = centerY + rowOffset; // 하단 행
        }
    }

    /* ===== 3. 이미지 셔플 */
    private void loadImages() {

        // Builds a reordered copy of the shared image array using an index permutation.
        Image[] shuffled = new Image[slotCount];
        int[] indices = new int[slotCount];
        for (int i = 0; i < slotCount; i++)
            indices[i] = i;

        // The returned array is used as a list of source indices, one per slot.
        int[] shuffledIndices = Game.shuffled(indices);
        for (int i = 0; i < slotCount; i++)
            shuffled[i] = SceneAssets.objectImages[shuffledIndices[i]];

        // Replaces the shared static array, so each new game reshuffles the previous order, and
        // slot i and drawFind's target image both read this array.
        SceneAssets.objectImages = shuffled;
    }

    // =========================================================
    // ===== 4. layoutType별 순서 초기화 =====
    // =========================================================
    private int[] order; // 슬롯 공개 순서

    private void initOrder() {
        // A fresh order array each game; the random branch replaces it with the shuffled result.
        order = new int[slotCount];

        // All zeros here because revealFirst opens every slot at once for this layout and never
        // reads order.
        if (layoutType == 0) {
            // 모든 슬롯 동시 공개 - 순서 무관
            for (int i = 0; i < slotCount; i++)
                order[i] = 0;
        } else if (layoutType == 1) {
            // 고정 순서
            seqPosition = 0;
            // Fixed path 0, 1, 2, 5, 4, 3 runs along the top row left to right, then along the
            // bottom row right to left.
            order[0] = 0;
            order[1] = 1;
            order[2] = 2;
            order[3] = 5;
            order[4] = 4;
            order[5] = 3;
        } else if (layoutType == 2) {
            // 무작위 순서
            seqPosition = 0;
            // Slot indices 0–5 to be permuted into a random reveal order.
            int[] slots = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
                slots[i] = i;

            order = Game.shuffled(slots);
        }
    }

    private void initArrays() {
        // Fresh arrays every game so no slot keeps progress or open/closed flags from a previous
        // round.
        progress = new int[slotCount];
        revealed = new boolean[slotCount];
        locked = new boolean[slotCount];
        holdTimer = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            progress[i] = 0;
            revealed[i] = false;
            locked[i] = false;
            holdTimer[i] = 0;
        }
    }

    /* ===== 5. 목표 아이템 선택 */
    private void pickTarget() {
        // Used to index revealed, progress, slotPos and objectImages, so the result must be a slot
        // index from 0 to 5.
        target = Game.randomInt(6);
    }

    /* ===== 6. 초기 카드 공개 */
    private void revealFirst() {
        // Layout 0 opens all six cards together; the sequenced layouts open only the first slot in
        // order, and updateProgress opens the rest.
        if (layoutType == 0) {
            // 모두 공개
            for (int i = 0; i < slotCount; i++)
                revealed[i] = true;
        } else if (layoutType == 1 || layoutType == 2) {
            // 순서상 첫 슬롯만 공개
            revealed[order[0]] = true;
        }
    }

    /* ===== 7. 카운터 전진 */
    private void advanceCounters() {
        // One step per frame, so a card takes 4 frames to open or close; callers clear revealed
        // when setting locked so that the two never cancel.
        for (int i = 0; i < slotCount; i++) {
            if (revealed[i] && progress[i] < 4)
                progress[i]++;
            if (locked[i] && progress[i] > 0)
                progress[i]--;
        }
    }

    private void checkWrongChoice() {
        if (progress[wrongSlot] == 4) {// 틀린 슬롯이 완전히 열리면 잠시 후 정답 표시 단계로 전환
            // After the wrong card is fully open, tick counts to 41 before the answer is shown,
            // which gives drawOverlay time to blink the cross.
            if (tick > 40) {
                tick = 0;
                setPhase(modeShowAnswer);
            } else
                tick++;
        }
    }

    private void checkCorrectTarget() {
        // Sets the flag only once the target face is fully shown, so the sprite starts after the
        // flip ends.
        if (progress[target] == 4)
            correctFlash = true; // 정답 애니메이션 재생 시작
        // 애니메이션 마지막 프레임에서 틱 진행
        if (SceneAssets.findItOutSprites[0].isLastFrame()) {
            // tick grows only on frames where the sprite sits on its last frame; the first such
            // frame moves tick to 1, and the next one clears the flag, ending the sprite.
            if (correctFlash && tick > 0) {
                correctFlash = false;
            } else
                tick++;
        }
    }

    private void checkShowAnswer() {
        if (progress[target] == 4)
            correctFlash = true; // 정답 애니메이션 재생 시작
        // 애니메이션 마지막 프레임에서 틱 진행 후 실패 단계로 전환
        if (SceneAssets.findItOutSprites[0].isLastFrame()) {
            // Same flag handling as checkCorrectTarget, but here tick keeps counting.
            if (correctFlash && tick > 0) {
                correctFlash = false;
            }
            // Once tick passes 10 on last-frame frames, the round moves to the failure phase
            // modeWrong.
            if (tick > 10) {
                tick = 0;
                setPhase(modeWrong);
            } else
                tick++;
        }
    }

    /* ===== 8. 상태 업데이트 */
    private void updateProgress() {

        // In layoutAll all slots move together, so slot 5 stands for the whole board's open and
        // closed state.
        if (layoutType == 0) {
            if (revealed[5]) {
                if (progress[5] == 4) {
                    // points rises by 20 per frame while slot 5 is fully open; at 2000 (100
                    // frames) every slot is switched to closing.
                    if(points >= holdThresholdAll) {
                        // 유지 시간이 지나면 모든 슬롯 닫기
                        for (int i = 0; i < slotCount; i++) {
                            revealed[i] = false;
                            locked[i] = true;
                        }
                    } else points += 20;
                }
            } else if (locked[5] && progress[5] == 0) {
                // Closing is complete when slot 5 reaches 0; the locks are cleared so that no
                // later flag drives progress below zero.
                for (int i = 0; i < slotCount; i++)
                    locked[i] = false;
                // 모두 닫히면 목표 제시 단계로
                setPhase(modeFind);
            } 
        
        } else if (layoutType == 1 || layoutType == 2) {
            // Each fully open slot is checked every frame; in practice only the current slot in
            // order is open, so at most one closes at a time.
            for (int i = 0; i < slotCount; i++) {
                if (revealed[i] && progress[i] == 4) {
                    // Fixed order holds each card for 500, random order for 300, both counted in
                    // steps of 20.
                    if (holdTimer[i] >= (layoutType == 1 ? holdThresholdLow : holdThresholdHard)) {
                        // While not on the last position, the held slot starts closing and the
                        // next slot in order starts opening on the same frame.
                        if (seqPosition != 5) {
                            // 현재 슬롯을 닫고 다음 순서의 슬롯 공개
                            revealed[i] = false;
                            locked[i] = true;
                            seqPosition++;
                            // Example with fixed order: after slot 0 is held, seqPosition becomes
                            // 1 and slot 1 opens while slot 0 closes.
                            revealed[order[seqPosition]] = true;
                        } else {
                            sequenceComplete = true;

                            // 마지막 슬롯도 닫기
                            revealed[i] = false;
                            locked[i] = true;
                        }
                    } else {
                        // Counts only while the slot is fully open and below the threshold.
                        holdTimer[i] += 20;
                    }
                }
                // Checked inside the slot loop: once the last slot in order has fully closed, all
                // flags are cleared and the target phase begins.
                if (sequenceComplete && progress[order[5]] == 0) { // 마지막 슬롯이 다 닫히면 목표 제시 단계로
                    for (int j = 0; j < slotCount; j++) {
                        revealed[j] = false;
                        locked[j] = false;
                    }
                    setPhase(modeFind);
                }
            }
        }
    }

    /* ===== 9. 입력 확인 */
    public void checkInput() {
        // Only modeChoose reacts; input in other phases is ignored and left in place.
        switch (mode) {
            case modeChoose:
                // 키 입력으로 슬롯 선택
                if (GameCanvas.getKeyState() == 16384) {
                    if (target == 0)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 0;
                        setPhase(modeWrongChoice);
                    }
                } else if (GameCanvas.getKeyState() == 32768) {
                    if (target == 1)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 1;
                        setPhase(modeWrongChoice);
                    }
                } else if (GameCanvas.getKeyState() == -32768) {
                    if (target == 2)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 2;
                        setPhase(modeWrongChoice);
                    }
                } else if (GameCanvas.getKeyState() == -16384) {
                    if (target == 3)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 3;
                        setPhase(modeWrongChoice);
                    }
                } else if (GameCanvas.getKeyState() == -4096) {
                    if (target == 4)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 4;
                        setPhase(modeWrongChoice);
                    }
                } else if (GameCanvas.getKeyState() == -8192) {
                    if (target == 5)
                        setPhase(modeCorrect);
                    else {
                        wrongSlot = 5;
                        setPhase(modeWrongChoice);
                    }
                }
                // Clears the key state on every choose frame, whether or not a slot was picked.
                GameCanvas.clearKeys();
                break;
        }
    }

    // =========================================================
    // ===== 그리기  =====
    // =========================================================
    
    /* ===== 렌더링 */
    public void paint(Graphics g) {
        
        // Every phase draws the background and all six slots first, then adds its own overlays.
        switch (mode) {
            case modePlay:
                drawBackground(g);
                drawSlots(g);

                break;
            case modeReveal:
                drawBackground(g);
                drawSlots(g);

                break;
            case modeFind:
                drawBackground(g);
                drawSlots(g);

                // Draws the panel with the target image on top of the closed cards.
                drawFind(g);

                break;
            case modeChoose:
                drawBackground(g);
                drawSlots(g);

                // Numbers 1–6 on the slots match the six keys checked in checkInput.
                drawNumbers(g);

                break;
            case modeCorrect:
                drawBackground(g);
                drawSlots(g);
                // Draws the answer sprite before the stage result, so the result is painted above
                // it.
                drawChoose(g);

                Game.drawStageResult(g, centerX, centerY);
                break;

            case modeWrong:
                drawBackground(g);
                drawSlots(g);
                // In modeWrong the cross stays on the wrong slot beneath the failure text.
                drawOverlay(g);
                Game.drawFailText(g, centerX, centerY);

                break;
            case modeWrongChoice:
                drawBackground(g);
                drawSlots(g);

                drawOverlay(g);

                break;
            case modeShowAnswer:
                drawBackground(g);
                drawSlots(g);
                drawChoose(g);

                drawOverlay(g);
                break;
            case modeTimeout:
                drawBackground(g);
                drawSlots(g);

                Game.drawFailText(g, centerX, centerY);
                break;
        }
    }

    // =========================================================
    // ===== 정답 애니메이션 및 오버레이 =====
    // =========================================================

    private void drawChoose(Graphics g) {
        // The sprite's frame is advanced here during paint, so the isLastFrame checks in update
        // depend on paint running between updates.
        if (correctFlash) {
            SceneAssets.findItOutSprites[0].drawAt(g, slotPos[target][0], slotPos[target][1]);
            SceneAssets.findItOutSprites[0].nextFrame();
        }
    }

    private void drawOverlay(Graphics g){
        // In modeWrongChoice the cross blinks on tick values whose last digit is 6–9 and stays on
        // once tick passes 25; in the two later phases it always shows.
        if ((mode == modeWrongChoice && (tick > 25 || tick % 10 > 5)) || mode == modeShowAnswer || mode == modeWrong) {
            Game.resetClip(g);
            g.drawImage(SceneAssets.crossImage, slotPos[wrongSlot][0] + crossOffsetX, slotPos[wrongSlot][1] + crossOffsetY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawBackground(Graphics g) { }

    private void drawSlots(Graphics g) {
        Game.resetClip(g);
        for (int i = 0; i < slotCount; i++){
            // Each slot's look comes only from its progress step and the image at the same index.
            drawSlot(g, SceneAssets.objectImages[i], slotPos[i][0], slotPos[i][1], progress[i]);
        }
    }

    private void drawNumbers(Graphics g){
        Game.resetClip(g);
        for(int n = 0; n < slotCount; n++){
            // Centres each number on its slot by subtracting half the text width and half the
            // wrapped text height.
            Game.fontSmall.drawString(g, String.valueOf(n+1),
            slotPos[n][0]  - Game.fontSmall.getStringWidth(String.valueOf(n+1)) / 2,
            slotPos[n][1]  - Game.fontSmall.getWrappedHeight(String.valueOf(n+1), GameCanvas.width) / 2);
        }
    }

    private void drawFind(Graphics g) {
        // A 200×71 panel centred on the play area.
        Game.drawPanel(g, centerX - panelWidth / 2, centerY - panelHeight / 2, panelWidth, panelHeight);
        Game.fontSmall.drawString(g, "Find this", centerX + noteOffsetX, centerY + noteOffsetY);

        Game.resetClip(g);
        // Top-left anchored at centerX + 23 + half the image width; for a 30-pixel-wide image that
        // is centerX + 38, to the right of the text.
        g.drawImage(SceneAssets.objectImages[target],
            centerX + imagePos + SceneAssets.objectImages[target].getWidth() / 2,
            centerY - SceneAssets.objectImages[target].getHeight() / 2,
            Graphics.TOP | Graphics.LEFT);
    }

    /* ===== 슬롯 1개 그리기 */

    private void drawSlot(Graphics g, Image face, int cx, int cy, int prog) {
        Game.resetClip(g);

        // Steps 0→1→2→3→4 draw back, narrow, edge, narrow, face, which gives the turning-card
        // effect; other values draw nothing.
        switch (prog) {
            case 0: 
                drawCard(g, cx, cy, 1);
                g.drawImage(SceneAssets.iconImage, cx - (SceneAssets.iconImage.getWidth() / 2),
                    cy - (SceneAssets.iconImage.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
            case 3: 
                // 좁은 카드
                drawCard(g, cx, cy, 2);
                break;
            case 2:
                // 옆면 카드
                drawCard(g, cx, cy, 3);
                break;
            case 4: 
                // 앞면 이미지 표시
                drawCard(g, cx, cy, 1);
                g.drawImage(face, cx - (face.getWidth() / 2), cy - (face.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void drawCard(Graphics g, int cx, int cy, int type) {
        int h = 0 , g1 = 0 , g2 = 0 ; int g3 = 0;
        Game.resetClip(g);
        if (type == 3) {        // 옆면 카드
            // The strip is 5 wide starting at cx − 2, so it spans cx − 2 to cx + 2, centred on the
            // slot.
            int x = cx - 2;
            int y = cy - cardHeight / 2;
            int lw = lineCardWidth;
            int lh = cardHeight;
            int b = 1;
            int gap = 1;

            // borderDark 배경 채움
            g.setColor(colorBorderDark);
            g.fillRect(x, y, lw, lh);
            // 3색 세로선
            g.setColor(colorBorderDotted);
            // Three one-pixel vertical lines at x + 1, x + 2 and x + 3 inside the 5-pixel dark
            // strip.
            g.drawLine(x + b, y + b, x + b, y + lh - b);
            g.setColor(colorBorderMid);
            g.drawLine(x + b + gap, y + b, x + b + gap, y + lh - b);
            g.setColor(colorBorderLight);
            g.drawLine(x + b + gap * 2, y + b, x + b + gap * 2, y + lh - b);
        } else {        // 기본 배경
            int lx, ly, lw, lh, b, gap;
            // Type 1 is the full 50-wide card with a 3-pixel inner gap; any other type here is the
            // 34-wide card with a 2-pixel gap.
            if (type == 1) {
                lx = cx - cardWidth / 2;
                ly = cy - cardHeight / 2;
                lw = cardWidth;
                lh = cardHeight;
                b = 1;
                gap = 3;
            } else {
                lx = cx - narrowCardWidth / 2;
                ly = cy - cardHeight / 2;
                lw = narrowCardWidth;
                lh = cardHeight;
                b = 1;
                gap = 2;
            }

            // 1단계: borderDark 배경 채움
            g.setColor(colorBorderDark);
            g.fillRect(lx, ly, lw, lh);
            // 2단계: borderMid 테두리
            g.setColor(colorBorderMid);
            // Nested fills: for the full card, dark 50×50, mid 48×48 at +1, then light at +4 sized
            // 50 − 2 − 6 = 42 on each side.
            g.fillRect(lx + b, ly + b, lw - b * 2, lh - b * 2);
            // 3단계: borderLight 안쪽
            g.setColor(colorBorderLight);
            g.fillRect(lx + b + gap, ly + b + gap,
                lw - b * 2 - gap * 2, lh - b * 2 - gap * 2);
        }

    }

    // =========================================================
    // ===== 시작/종료  =====
    // =========================================================
    
    public void drawScreen(int command) {
        switch (command){
            // Only these command values redraw the colour bands. Any other command is ignored.
            case 14:
            case 24:
            case 29:
            // Palette bands are filled first and theme bands second, into the same buffer
            // graphics.
            Game.fillColorBands(SceneAssets.bufferGraphics, SceneAssets.palette);
            Game.fillColorBands(SceneAssets.bufferGraphics, SceneAssets.themeData);
            break;
        }
    }

    /**
     * The stage is stored before the command check, so even an ignored command changes
     * currentStage for the next reset.
     */
    public void handleCommand(int cmd, int eventType) {
        currentStage = eventType;
        switch (cmd) {
            case 14:
            case 24:
            case 29:
                // Rebuilds the whole board, then starts the short waiting phase before cards open.
                resetGame();
                setPhase(modePlay);
                break;
        }
    }
}

/*
 * Runs two mini-game scenes that handleCommand selects; checkInput, update and paint each act on
 * currentPhase, and drawScreen paints a static background into SceneAssets.bufferGraphics. In the
 * first scene a sprite slides left in 1/64-pixel steps and may hold still for a burst of updates.
 * A single key press arms hitFlag for a few updates, and it only counts if the sprite is inside a
 * window to the right of anchorX. In the second scene a sprite crosses the screen, and a key press
 * drops a body that must land on it; the body then rides along until the sprite leaves the left
 * edge. currentPhase is written only by setPhase, which also runs each phase's entry effects on
 * Game and the timer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two scenes share this class. Command 8 builds the first, with phases 1, 3, 4 and 6, and command
 * 20 builds the second, with phases 8, 9, 11 and 12. drawScreen paints the matching background
 * for the same codes.
 */
public class BonusScene implements Screen {
  /**
   * Milliseconds left, as last computed by updateRemaining; -1000 marks an untimed scene, which
   * isExpired never treats as expired.
   */
  public long remainingMillis = 0L; // NOLINT
  public long startMillis = 0L; // NOLINT
  public long durationMillis = 10L; // NOLINT
  /**
   * Set by the first startTimer after resetTimer; while it is false, updateRemaining copies the
   * full duration into remainingMillis.
   */
  public boolean running = false; // NOLINT
  public boolean paused = false; // NOLINT
  public long pausedAtMillis = 0L; // NOLINT

  /**
   * Does nothing when durationMillis is -1000 or less, and nothing while paused, so a paused value
   * stays frozen. Example: a duration of 30000 started 12000 ms ago gives 18000, and past the end
   * the value is clamped to 0 rather than going negative.
   */
  public void updateRemaining() {
    if (this.durationMillis > -1000L) {
      if (this.running) {
        if (!this.paused) {
          this.remainingMillis =
              this.durationMillis - (System.currentTimeMillis() - this.startMillis);
          if (this.remainingMillis < 0L) {
            this.remainingMillis = 0L;
          }
        }
      } else {
        this.remainingMillis = this.durationMillis;
      }
    }
  }

  public void resetTimer() {
    this.paused = false;
    this.running = false;
    this.remainingMillis = 0L;
  }

  public boolean isPaused() {
    return this.paused;
  }

  /**
   * Only the first call after resetTimer stamps startMillis, so update can call this on every pass
   * and still keep the original start. It also clears paused.
   */
  public void startTimer() {
    if (!this.running) {
      this.startMillis = System.currentTimeMillis();
      this.running = true;
      updateRemaining();
    }
    if (this.paused) {
      this.paused = false;
    }
  }

  public void pauseTimer() {
    if (!this.paused) {
      this.paused = true;
      this.pausedAtMillis = System.currentTimeMillis();
    }
  }

  /**
   * Moves startMillis forward by the paused span so the pause is not counted as elapsed. Example:
   * started at 1000, paused at 5000 and resumed at 8000 gives startMillis 4000, so at 9000 the
   * elapsed time is 5000.
   */
  public void resumeTimer() {
    if (this.paused) {
      this.paused = false;
      this.startMillis += System.currentTimeMillis() - this.pausedAtMillis;
    }
  }

  public long getTimeLeft() {
    return this.remainingMillis;
  }

  /**
   * True only for 0, the clamped end value; the -1000 untimed marker and any positive value both
   * give false.
   */
  public boolean isExpired() {
    return this.remainingMillis <= 0L && this.remainingMillis > -1000L; // NOLINT
  }

  public int posX = 0; // NOLINT
  public int posY = 0; // NOLINT

  /**
   * Returns a new two-element array on each call, so changing it does not move posX or posY.
   */
  public int[] getPosition() {
    return new int[]{this.posX, this.posY};
  }

  public void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  /**
   * Difficulty index taken from handleCommand's value; applyLevelA and applyLevelB only configure
   * stages 0 to 3.
   */
  private int stage = 0;

  public int bannerHeight;

  /**
   * Set by the one accepted key press and cleared by updateHold when its countdown ends;
   * checkStart needs it to be true while the sprite is in the window.
   */
  private boolean hitFlag; // NOLINT
  /**
   * True from initFirstScene until the first accepted press, so the first scene accepts only one
   * press per build.
   */
  private boolean pendingStart; // NOLINT
  /**
   * Whether pickNextDelay scheduled a pause in the sprite's slide for this run.
   */
  private boolean moveScheduled; // NOLINT
  private final int sparkCount = 6; // NOLINT

  private int spriteX; // NOLINT
  private int spriteY; // NOLINT

  /**
   * spriteX in 1/64 pixel units; moveAhead and advanceSprite recompute spriteX from it with a
   * right shift by 6.
   */
  private int spriteXFixed; // NOLINT
  private int rowOffset; // NOLINT
  /**
   * Per-update change of spriteXFixed; it is negative for every stage, so the sprite moves left.
   */
  private int stepFixed; // NOLINT
  private final int offsetCenterX = 50; // NOLINT

  private int anchorX; // NOLINT
  private int anchorY; // NOLINT
  private final int ceilingY = -100; // NOLINT
  private final int dropDelta = -6; // NOLINT
  private final int noneIndex = -1; // NOLINT
  private final int spriteSize = 21; // NOLINT
  private final int groundOffset = 54; // NOLINT
  private final int lowerOffset = 78; // NOLINT

  private int bodyX; // NOLINT
  private int bodyY; // NOLINT
  private int bodyYFixed; // NOLINT

  private int hopSpeed; // NOLINT
  private int bodyStep; // NOLINT
  private int bodyOffsetY = -73; // NOLINT
  private int startOffsetX = 0; // NOLINT
  private int trackOffsetY = 36; // NOLINT

  private int chanceThreshold; // NOLINT
  private int burstLength; // NOLINT

  private int gapSize; // NOLINT
  private int burstCounter; // NOLINT
  private int burstStart; // NOLINT
  private int randomRange; // NOLINT

  private final int tileSpacing = 20; // NOLINT
  private final int slideStep = -9; // NOLINT
  private final int stepSpacing = 16; // NOLINT

  private final int flashCount = 3; // NOLINT
  private final int altFrameCount = 3; // NOLINT
  private final int fishOffsetX = 0; // NOLINT

  private final int fallLimit = 65; // NOLINT
  private boolean reelIn; // NOLINT
  private int minDelay; // NOLINT
  private int maxDelay; // NOLINT
  private int armTicks = 0; // NOLINT
  private final int minSpeedStep = 10; // NOLINT
  private final int hudLimit = 50; // NOLINT
  private final int wideOffset = 70; // NOLINT
  private final int negOffset = -50; // NOLINT
  private final int shiftX = 20; // NOLINT
  private final int tileWidth = 32; // NOLINT
  private final int sideOffset = 40; // NOLINT
  private final int pillarSpan = 21; // NOLINT
  private final int bottomMarginY = 158; // NOLINT
  private final int fallOffset = -98; // NOLINT
  private final int shadowSpan = 19; // NOLINT
  private final int jumpOffsetY = 27; // NOLINT
  private int currentPhase; // NOLINT
  private final int signFlag = 2; // NOLINT
  /**
   * Offsets from anchorX and anchorY for the six catchBelleCopies that drawHits places, one pair
   * per copy, matching sparkCount.
   */
  private final int[][] sparkOffsets = { // NOLINT
      {17, -25}, {25, -30}, {17, -35}, {9, -40}, {17, -45}, {25, -50}
  };
  private boolean sinking; // NOLINT
  private boolean showFinished; // NOLINT
  private int dropCount; // NOLINT
  private final int stateRunning = 1; // NOLINT
  private final int stateHit = 3; // NOLINT
  private final int stateMissed = 4; // NOLINT
  private final int stateTimeUp = 6; // NOLINT
  private final int stateSinking = 8; // NOLINT
  private final int stateReeling = 9; // NOLINT
  private final int stateTen = 10; // NOLINT
  private final int stateReeledIn = 11; // NOLINT
  private final int stateSinkTimeUp = 12; // NOLINT
  /**
   * Static, so every BonusScene shares one centre, and the most recent setBannerHeight call on any
   * instance decides it.
   */
  public static int centerX; // NOLINT
  public static int centerY; // NOLINT

  /**
   * Resets the timer first. An argument of -1 gives durationMillis -1000, the untimed marker, and
   * remainingMillis is set to match so isExpired stays false; the multiplication is done in int
   * before it is widened.
   */
  public void setDuration(int seconds) {
    resetTimer();
    this.durationMillis = seconds * 1000; // NOLINT
    if (this.durationMillis == -1000L) { // NOLINT
      this.remainingMillis = -1000L; // NOLINT
    }
  }

  public void setBannerHeight(int height) {
    bannerHeight = height;
    recalcCenter();
  }

  /**
   * centerY is the midpoint of the band between the 50-pixel top margin and the top of the banner.
   * Example: height 320 and bannerHeight 138 give (320 - 138 - 50) / 2 + 50 = 116.
   */
  public void recalcCenter() {
    centerX = GameCanvas.width / 2;
    centerY = (GameCanvas.height - bannerHeight - offsetCenterX) / 2 + offsetCenterX;
  }

  public int getScrollOffset() { // NOLINT
    return bannerHeight;
  }

  public BonusScene(int command, int value) { // NOLINT
    handleCommand(command, value); // NOLINT
  }

  /**
   * The stage is stored before a scene is built because applyLevelA and applyLevelB read it. Any
   * other command changes only stage and leaves the phase as it was.
   */
  public void handleCommand(int command, int value) { // NOLINT
    stage = value;
    switch (command) {
      case 8:
        resetScene();
        setPhase(stateRunning);
        break;
      case 20:
        startScene();
        setPhase(stateSinking);
        break;
      default:
        break;
    }
  }

  public int getStage() { // NOLINT
    return stage;
  }

  /**
   * Runs the entry effects of the new phase, then records it. Phases 1 and 8 have no entry
   * effects.
   */
  public void setPhase(int phase) { // NOLINT
    switch (phase) {
      case stateHit:
        Game.startStage(bannerHeight, // NOLINT
                stage);
        dropCount = 0; // NOLINT
        pauseTimer();
        break;
      case stateMissed:
        Game.resetFailure(); // NOLINT
        pauseTimer();
        break;
      case stateTimeUp:
        Game.resetFailure(); // NOLINT
        break;
      case stateReeling:
        sinking = false; // NOLINT
        reelIn = true; // NOLINT
        pauseTimer();
        break;
      // No pauseTimer call here, since entering phase 9 has already paused the timer.
      case stateReeledIn:
        Game.startStage(bannerHeight, // NOLINT
                stage);
        break;
      case stateSinkTimeUp:
        Game.resetFailure(); // NOLINT
        pauseTimer();
        break;
      default:
        break;
    }
    currentPhase = phase;
  }

  /**
   * Key state 256 or -4096 counts as a press in both scenes. Keys are cleared after each read, in
   * phases 1 and 8 only.
   */
  public void checkInput() {
    switch (currentPhase) {
      case stateRunning:
        if (GameCanvas.getKeyState() != 256 // NOLINT
            && GameCanvas.getKeyState() == -4096) {
        }
        // The press is accepted once, because pendingStart is set again only when the scene is
        // rebuilt.
        if (pendingStart && (GameCanvas.getKeyState() == 256 // NOLINT
            || GameCanvas.getKeyState() == -4096)) {
          hitFlag = true; // NOLINT
          pendingStart = false; // NOLINT
        }
        GameCanvas.clearKeys();
        break;
      case stateSinking:
        if (GameCanvas.getKeyState() == 256 // NOLINT
            || GameCanvas.getKeyState() == -4096) {
          // This starts the body falling in updateBody; it stays set until entering phase 9 or a
          // rebuild clears it.
          sinking = true; // NOLINT
        }
        GameCanvas.clearKeys();
        break;
      default:
        break;
    }
  }

  /**
   * updateRemaining runs last for every phase, so paint sees the time left after this update's
   * work.
   */
  public void update() {
    switch (currentPhase) {
      case stateRunning:
        startTimer();
        // With the -1 duration that stages 0 to 3 set, remainingMillis stays at -1000, so for
        // those stages this never fires.
        if (isExpired()) {
          setPhase(stateTimeUp);
        }
        // Order matters: during a pause advanceWait takes off one step before advanceSprite adds
        // it, so spriteX stays put, and checkStart and checkMiss then test the new position.
        updateHold();
        advanceWait();
        advanceSprite();
        checkStart();
        checkMiss();
        break;
      case stateHit:
        // dropCount grows once per update after the catch animation reaches its last frame, which
        // paces the sparks that drawHits shows.
        if (SceneAssets.catchBelleSprites[1].isLastFrame()) {
          dropCount++;
        }
        Game.addScore(); // NOLINT
        break;
      case stateMissed:
        // After a miss the sprite keeps sliding left.
        advanceSprite();
        Game.addTimerBonus(); // NOLINT
        break;
      case stateTimeUp:
        Game.addTimerBonus(); // NOLINT
        break;
      case stateSinking:
        startTimer();
        if (isExpired()) {
          setPhase(stateSinkTimeUp);
        }
        // The sprite moves first, so the landing test in updateBody uses this update's sprite
        // position.
        moveAhead();
        updateBody();
        checkOverflow();
        break;
      case stateReeling:
        moveAhead();
        updateBody();
        checkCatch();
        checkEnd();
        break;
      case stateReeledIn:
        Game.addScore(); // NOLINT
        break;
      case stateSinkTimeUp:
        Game.addTimerBonus(); // NOLINT
        break;
      default:
        break;
    }
    updateRemaining();
  }

  public void paint(Graphics graphics) {
    switch (currentPhase) {
      case stateRunning:
        drawBackdrop(graphics); // NOLINT
        drawRunner(graphics); // NOLINT
        drawIdle(graphics); // NOLINT
        break;
      case stateHit:
        drawBackdrop(graphics); // NOLINT
        drawRunner(graphics); // NOLINT
        drawIdle(graphics); // NOLINT
        drawHits(graphics); // NOLINT
        Game.drawStageResult(graphics, // NOLINT
                centerX, centerY);
        break;
      case stateMissed:
        drawBackdrop(graphics); // NOLINT
        drawRunner(graphics); // NOLINT
        drawIdle(graphics); // NOLINT
        Game.drawFailText(graphics, centerX, // NOLINT
                centerY);
        break;
      case stateTimeUp:
        drawBackdrop(graphics); // NOLINT
        drawRunner(graphics); // NOLINT
        drawIdle(graphics); // NOLINT
        Game.drawFailText(graphics, centerX, centerY); // NOLINT
        break;
      case stateSinking:
        drawEmpty(graphics); // NOLINT
        drawGoal(graphics); // NOLINT
        drawPrimary(graphics); // NOLINT
        break;
      case stateReeling:
        drawEmpty(graphics); // NOLINT
        drawGoal(graphics); // NOLINT
        drawPrimary(graphics); // NOLINT
        break;
      case stateReeledIn:
        drawEmpty(graphics); // NOLINT
        drawGoal(graphics); // NOLINT
        drawPrimary(graphics); // NOLINT
        Game.drawStageResult(graphics, centerX, centerY); // NOLINT
        break;
      case stateSinkTimeUp:
        drawEmpty(graphics); // NOLINT
        drawGoal(graphics); // NOLINT
        drawPrimary(graphics); // NOLINT
        Game.drawFailText(graphics, centerX, centerY); // NOLINT
        break;
      default:
        break;
    }
  }

  private void resetScene() {
    initFirstScene();
  }

  private void startScene() {
    initSecondScene();
  }

  /**
   * setBannerHeight must come first because every position below derives from centerX and centerY,
   * and pickNextDelay must come last because it reads anchorX and stepFixed. Example: stage 0
   * gives stepFixed (-60 << 6) / 20 = -192, 3 pixels left per update, and stage 3 gives -480, 7.5
   * pixels.
   */
  private void initFirstScene() {
    setBannerHeight(138);
    applyLevelA();
    // speeds and positions are kept in 1/64 pixel units
    stepFixed = ((rowOffset << 6) / tileSpacing); // NOLINT
    spriteX = GameCanvas.width - 50;
    spriteY = centerY - 1;
    spriteXFixed = spriteX << 6;
    // anchorX is centerX - 100.
    anchorX = centerX + ceilingY;
    anchorY = centerY - 6;

    hitFlag = false;
    pendingStart = true;
    pickNextDelay();
  }

  /**
   * With hopSpeed 150, bodyStep is (150 << 6) / 20 = 480, so a released body falls 7.5 pixels per
   * update; stepFixed runs from -192 at stage 0 to -576 at stage 3, which is 3 to 9 pixels per
   * update. The sprite starts at the right edge and the body 73 pixels above centerY.
   */
  private void initSecondScene() {
    setBannerHeight(70);
    applyLevelB();
    bodyX = centerX - 10;
    bodyY = centerY + bodyOffsetY;
    bodyYFixed = bodyY << 6;
    bodyStep = ((hopSpeed << 6) / tileSpacing); // NOLINT
    stepFixed = ((rowOffset << 6) / tileSpacing); // NOLINT

    spriteX = GameCanvas.width + startOffsetX;
    spriteY = centerY + trackOffsetY;
    spriteXFixed = spriteX << 6;
    showFinished = false; // NOLINT
    sinking = false; // NOLINT
    reelIn = false; // NOLINT
  }

  /**
   * Later stages move faster. Only stages 2 and 3 set a nonzero chanceThreshold and a gapSize, and
   * all four leave the scene untimed through setDuration(-1).
   */
  private void applyLevelA() {
    switch (stage) {
      case 0:
        rowOffset = -60; // NOLINT
        chanceThreshold = 0;
        randomRange = 30; // NOLINT

        maxDelay = 1500; // NOLINT
        minDelay = 500; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 1:
        rowOffset = -90; // NOLINT
        chanceThreshold = 0;
        randomRange = 30; // NOLINT

        maxDelay = 1500; // NOLINT
        minDelay = 500; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 2:
        rowOffset = -120; // NOLINT
        chanceThreshold = 100;
        gapSize = 30; // NOLINT
        randomRange = 40;

        maxDelay = 1500; // NOLINT
        minDelay = 500; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 3:
        rowOffset = -150; // NOLINT
        chanceThreshold = 100;
        gapSize = 30; // NOLINT
        randomRange = 40;

        maxDelay = 1500; // NOLINT
        minDelay = 500; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      default:
        break;
    }
  }

  private void applyLevelB() {
    switch (stage) {
      case 0:
        rowOffset = -60; // NOLINT
        hopSpeed = 150; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 1:
        rowOffset = -100; // NOLINT
        hopSpeed = 150; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 2:
        rowOffset = -140; // NOLINT
        hopSpeed = 150; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      case 3:
        rowOffset = -180; // NOLINT
        hopSpeed = 150; // NOLINT

        setDuration(-1);
        setPosition(-1, -1);
        break;
      default:
        break;
    }
  }

  /**
   * burstLength is the pause length in updates: minDelay plus a random part, divided by 50.
   * burstStart is how many updates the sprite needs to cover safeX pixels at the size of
   * stepFixed. Example: width 240 puts anchorX at 20; with gapSize 30 and a random 10, safeX is
   * 240 - 10 - 120 - 50 = 60, and at stepFixed -384 burstStart is 3840 / 384 = 10.
   */
  private void pickNextDelay() {
    // by chance the sprite is held in place for a random number of frames
    if (Game.randomInt(100) < chanceThreshold) { // NOLINT
      moveScheduled = true; // NOLINT
      burstLength = (minDelay + Game.randomInt(
              maxDelay - minDelay)) / 50; // NOLINT
    } else {
      moveScheduled = false; // NOLINT
    }
    if (moveScheduled) {
      burstCounter = 0; // NOLINT

      int safeX = GameCanvas.width - Game.randomInt(randomRange)
              - (anchorX + wideOffset + gapSize) - offsetCenterX;
      burstStart =
          (safeX << 6) / ((stepFixed >= 0) ? stepFixed : -stepFixed); // NOLINT
    }
  }

  /**
   * This is the same step as advanceSprite; the arithmetic shift rounds down, so at -192 per
   * update spriteX falls by exactly 3 pixels each time.
   */
  private void moveAhead() {
    spriteXFixed += stepFixed;
    spriteX = spriteXFixed >> 6;
  }

  /**
   * While reelIn is set the body is pinned to the sprite, and while sinking is set it falls and is
   * tested for landing; otherwise it stays where it is.
   */
  private void updateBody() {
    if (reelIn) {
      bodyX = spriteX + shiftX;
      bodyY = spriteY + slideStep;
    } else if (sinking) {
      int oldY = bodyY;
      bodyYFixed += bodyStep;
      bodyY = bodyYFixed >> 6;

      int bodyLeft = bodyX + 3; // NOLINT
      int bodyRight = bodyLeft + 3; // NOLINT
      int fishLeft = spriteX + fishOffsetX;
      int fishRight = fishLeft + fallLimit;

      // Landing needs the body's bottom, 16 pixels below bodyY, to cross spriteY during this
      // update, and its span from bodyX + 3 to bodyX + 6 to lie strictly inside the 65 pixels from
      // spriteX. Because the crossing is tested against oldY, a body that is already below the
      // line cannot land later. Example: starting 73 above centerY with spriteY 36 below it, the
      // bottom crosses on the 13th falling update, when bodyY has moved 97 pixels.
      if (bodyY + 16 > spriteY // NOLINT
          && oldY + 16 <= spriteY // NOLINT
          && bodyLeft > fishLeft && bodyRight < fishRight) {
        setPhase(stateReeling);
      }
    }
  }

  /**
   * Ends the reeling animation once jodbSprites[2] reaches its last frame and rewinds it. From
   * then on updateBody leaves the body alone, drawPrimary draws no body, and drawGoal switches to
   * jodbSprites[11].
   */
  private void checkCatch() {
    if (reelIn && SceneAssets.jodbSprites[signFlag].isLastFrame()) {
      SceneAssets.jodbSprites[signFlag].setFrame(0);
      reelIn = false;
      showFinished = true;
    }
  }

  /**
   * The scene is won once the sprite is more than 78 pixels past the left edge.
   */
  private void checkEnd() {
    if (currentPhase == stateReeling) {
      if (spriteX + lowerOffset < 0) {
        setPhase(stateReeledIn);
      }
    }
  }

  /**
   * The second scene fails when the body reaches the top of the banner.
   */
  private void checkOverflow() {
    if (bodyY >= GameCanvas.height - bannerHeight) {
      setPhase(stateSinkTimeUp);
    }
  }

  /**
   * Counts updates since the run started; from burstStart, for burstLength updates, it takes off
   * one step, cancelling the step that advanceSprite adds.
   */
  private void advanceWait() {
    if (moveScheduled) {
      burstCounter++;
      if (burstCounter >= burstStart
              && burstCounter < burstStart + burstLength) {
        spriteXFixed -= stepFixed;
      }
    }
  }

  private void advanceSprite() {
    spriteXFixed += stepFixed;
    spriteX = spriteXFixed >> 6;
  }

  /**
   * Keeps hitFlag true for 11 updates after the press: the first 10 calls increment armTicks, and
   * the 11th resets it and clears the flag.
   */
  private void updateHold() {
    if (hitFlag) {
      if (armTicks >= 10) { // NOLINT
        armTicks = 0;
        hitFlag = false;
      } else {
        armTicks++;
      }
    }
  }

  /**
   * The catch window is spriteX strictly between anchorX + 50 and anchorX + 70, which is 19 pixel
   * positions; at 3 pixels per update the sprite spends about 6 updates inside it.
   */
  private void checkStart() {
    if (spriteX > anchorX + 50
            && spriteX < anchorX + wideOffset
            && hitFlag) {
      setPhase(stateHit);
    }
  }

  /**
   * Because this needs spriteX to be at most anchorX - 50, it can never overlap the catch window.
   */
  private void checkMiss() {
    if (spriteX <= anchorX - 50) {
      setPhase(stateMissed);
    }
  }

  private void drawBackdrop(Graphics graphics) {
  }

  private void drawEmpty(Graphics graphics) {
  }

  /**
   * In phase 8 before the press, jodbSprites[1] shows the waiting body; a falling body uses a
   * still jodbSprites[2], and reeling animates it. When neither flag is set and the phase is not
   * 8, nothing is drawn, as happens after checkCatch.
   */
  private void drawPrimary(Graphics graphics) {
    if (sinking) {
      SceneAssets.jodbSprites[2].drawAt(graphics, bodyX, bodyY);
    } else if (reelIn) {
      SceneAssets.jodbSprites[2].drawAt(graphics, bodyX, bodyY);
      SceneAssets.jodbSprites[2].nextFrame();
    } else if (currentPhase == stateSinking) {
      SceneAssets.jodbSprites[1].drawAt(graphics, bodyX, bodyY);
    }
  }

  /**
   * The animation freezes in phase 12 so that the sprite holds still under the fail text.
   */
  private void drawGoal(Graphics graphics) {
    if (showFinished) {
      SceneAssets.jodbSprites[11].drawAt(graphics, spriteX, spriteY);
      if (currentPhase != stateSinkTimeUp) {
        SceneAssets.jodbSprites[11].nextFrame();
      }
    } else {
      SceneAssets.jodbSprites[0].drawAt(graphics, spriteX, spriteY);
      if (currentPhase != stateSinkTimeUp) {
        SceneAssets.jodbSprites[0].nextFrame();
      }
    }
  }

  /**
   * Hidden in phase 3, where the catch animation from drawRunner takes its place.
   */
  private void drawIdle(Graphics graphics) {
    if (currentPhase != stateHit) {
      SceneAssets.catchBelleSprites[0].drawAt(graphics, spriteX, spriteY);
      SceneAssets.catchBelleSprites[0].nextFrame();
    }
  }

  /**
   * In phase 3 the catch animation plays once and holds its last frame, which drawHits and update
   * wait for; phase 4 loops the miss animation, and otherwise the pose shows whether hitFlag is
   * armed.
   */
  private void drawRunner(Graphics graphics) {
    if (currentPhase == stateHit) {
      SceneAssets.catchBelleSprites[1].drawAt(graphics, anchorX, anchorY);
      if (!SceneAssets.catchBelleSprites[1].isLastFrame()) {
        SceneAssets.catchBelleSprites[1].nextFrame();
      }
    } else if (currentPhase == stateMissed) {
      SceneAssets.catchBelleSprites[3].drawAt(graphics, anchorX, anchorY);
      SceneAssets.catchBelleSprites[3].nextFrame();
    } else if (hitFlag) {
      SceneAssets.catchBelleSprites[4].drawAt(graphics, anchorX, anchorY);
    } else {
      SceneAssets.catchBelleSprites[2].drawAt(graphics, anchorX, anchorY);
    }
  }

  /**
   * Spark i appears once dropCount exceeds 2 * i, so the six copies appear one every two updates.
   * When the last copy reaches its last frame, all copies are rewound and dropCount restarts, so
   * the burst repeats.
   */
  private void drawHits(Graphics graphics) {
    if (SceneAssets.catchBelleSprites[1].isLastFrame()) {
      for (int i = 0; i < sparkCount; i++) {
        if (dropCount > 2 * i) {
          SceneAssets.catchBelleCopies[i].drawAt(graphics,
              anchorX + sparkOffsets[i][0],
              anchorY + sparkOffsets[i][1]);
          SceneAssets.catchBelleCopies[i].nextFrame();
        }
      }

      if (SceneAssets.catchBelleCopies[sparkCount-1].isLastFrame()) {
        for (int i = 0; i < sparkCount; i++) {
          SceneAssets.catchBelleCopies[i].setFrame(0);
          dropCount = 0;
        }
      }
    }
  }

  /**
   * Reads centerX, centerY and bannerHeight, so the matching scene must be built first for the
   * layout to line up.
   */
  public void drawScreen(int command) {
    switch (command) {
    case 8:
      Game.drawTopBar(SceneAssets.bufferGraphics,
          Game.paletteB, offsetCenterX, GameCanvas.height - bannerHeight - 20);
      Game.fillColorBands(
          SceneAssets.bufferGraphics, Game.colorBands);
      Game.resetClip(SceneAssets.bufferGraphics);
      // This fills a 20-pixel strip directly above the banner.
      SceneAssets.bufferGraphics.setColor(0xed6fb6);
      SceneAssets.bufferGraphics.fillRect(
          0, GameCanvas.height - bannerHeight - 20,
          GameCanvas.width, 20);
      break;
    case 20:
      Game.resetClip(SceneAssets.bufferGraphics);
      // Columns run up to width / 32 inclusive, so the last tile may reach past the right edge;
      // rows of 40 pixels start below the 50-pixel top margin and continue to the banner.
      for (int col = 0; col <= GameCanvas.width / tileWidth; col++) {
        for (int row = 0;
             row <= (GameCanvas.height - bannerHeight - offsetCenterX)
               / 40; row++) {
          SceneAssets.jodbSprites[4].drawAt(SceneAssets.bufferGraphics,
                  col * tileWidth, offsetCenterX + row * 40);
        }
      }
      // This row sits at centerY - 19, which is 54 below the body's start height.
      for (int col = 0; col <= GameCanvas.width / spriteSize; col++) {
        SceneAssets.jodbSprites[5].drawAt(SceneAssets.bufferGraphics,
                col * spriteSize, centerY + bodyOffsetY + groundOffset);
      }
      // Placed 98 pixels above that row, at centerY - 117.
      SceneAssets.jodbSprites[3].drawAt(SceneAssets.bufferGraphics,
              centerX - 79, centerY + bodyOffsetY
                      + groundOffset + fallOffset);
      // A second tiled row, 27 pixels above the first, at centerY - 46.
      for (int col = 0; col <= GameCanvas.width / shadowSpan; col++) {
        SceneAssets.jodbSprites[6].drawAt(SceneAssets.bufferGraphics,
                col * shadowSpan, centerY + bodyOffsetY
                        + groundOffset - jumpOffsetY);
      }
      break;
    default:
      break;
    }
  }

}

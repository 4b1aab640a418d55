/*
 * Runs a timed stop-and-go scene: while key state 8 or -8192 is held, the box slides right toward
 * endX, and on release it stops in one of two random poses. updateFlags cycles the figure at endX
 * through a waiting stage, a flagDropped stage and a flagRaised stage, each timed by steps of 50.
 * checkGoal fails the run if the box is moving during flagRaised, and advanceBoxes wins it once
 * the box reaches the goal, before the timer runs out. currentPhase is written only by setPhase,
 * which also runs each phase's entry effects on Game and the timer; centerX and centerY are static
 * and shared by every instance.
 */
import javax.microedition.lcdui.Graphics;

public class StageScene implements Screen {
  /**
   * Milliseconds left, as last computed by updateRemaining; stages 0 to 3 start from 30000.
   */
  public long remainingMillis = 0L; // NOLINT
  public long startMillis = 0L; // NOLINT
  public long durationMillis = 10L; // NOLINT
  public boolean running = false; // NOLINT
  public boolean paused = false; // NOLINT
  public long pausedAtMillis = 0L; // NOLINT

  /**
   * Clamps to 0 once the elapsed time passes the duration and freezes while paused; it does
   * nothing when durationMillis is -1000 or less.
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

  public boolean isPaused() {
    return this.paused;
  }

  /**
   * resetTimer leaves remainingMillis at 0, which isExpired reads as expired, so the first
   * startTimer must run before any expiry check.
   */
  public void setDuration(int seconds) {
    resetTimer();
    this.durationMillis = seconds * 1000;
    if (this.durationMillis == -1000L) { // NOLINT
      this.remainingMillis = -1000L; // NOLINT
    }
  }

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

  public void resetTimer() {
    this.paused = false;
    this.running = false;
    this.remainingMillis = 0L;
  }

  public void pauseTimer() {
    if (!this.paused) {
      this.paused = true;
      this.pausedAtMillis = System.currentTimeMillis();
    }
  }

  /**
   * Moves startMillis forward by the paused span so the pause does not count toward elapsed time.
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

  public boolean isExpired() {
    return this.remainingMillis <= 0L && this.remainingMillis > -1000L; // NOLINT
  }

  public int posX = 0; // NOLINT
  public int posY = 0; // NOLINT

  public int[] getPosition() {
    return new int[]{this.posX, this.posY};
  }

  public void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }
  private int stage = 0;

  public int bannerHeight;

  private int boxX; // NOLINT
  private int boxY; // NOLINT

  /**
   * Fixed-point copy of boxX that moveBox advances by scrollStep.
   */
  private int scrollPos; // NOLINT
  private final int startDelay = 10;
  private int scrollStep; // NOLINT
  private int endX; // NOLINT

  private final int maxOffset = 85; // NOLINT

  private final int targetOffsetY = -25; // NOLINT
  private final int boxOffsetX = -120; // NOLINT
  private final int boxOffsetY = 40; // NOLINT

  private int targetY; // NOLINT

  private final int footerHeight = 28; // NOLINT
  private int frameCounter; // NOLINT

  /**
   * Length of the flagDropped stage in timer units; stages 0 to 3 use 500, 400, 300 and 300.
   */
  private int holdLimit; // NOLINT

  private int minDelay; // NOLINT

  private int maxDelay; // NOLINT

  private final int topMargin = 50; // NOLINT

  private final int dropSpeed = -3; // NOLINT

  /**
   * Length of the next waiting stage, drawn again by resetWaitTimer each time the cycle restarts.
   */
  private int nextDelay; // NOLINT
  private int waitTimer; // NOLINT

  private int holdTimer; // NOLINT

  private int fadeTimer; // NOLINT

  /**
   * Length of the flagRaised stage, 300 plus Game.randomInt(1700), drawn again by pickNextDelay.
   */
  private int fadeLimit; // NOLINT

  private boolean blinkOn; // NOLINT

  private final int[] gradientColors = { // NOLINT
      0xffb776, 0xffbd83, 0xffc796, 0xffcda3,
      0xffd4b4, 0xffdfc5
  };

  private final int shadowOffsetY = -12; // NOLINT
  private final int barOffset = 63; // NOLINT

  private final int sideStep = 2; // NOLINT

  private final int sideStepY = 2; // NOLINT

  private final int hitLimit = 2; // NOLINT
  private final int fadeStep = 3; // NOLINT
  private final int hitOffsetX = -15; // NOLINT
  private final int iconOffsetY = 55; // NOLINT

  private boolean flagDropped; // NOLINT

  private boolean flagRaised; // NOLINT

  /**
   * True while the move key is not held, so moveBox stands still and checkGoal passes; false while
   * the key is held.
   */
  private boolean hitDetected; // NOLINT

  /**
   * Which stopped pose drawTarget shows; a new one is picked at random on each release.
   */
  private byte hitPose; // NOLINT
  private final byte defaultPose = 0; // NOLINT
  private final byte altPose = 1; // NOLINT
  private final int iconOffsetX = 22; // NOLINT
  private final int labelOffsetY = -50; // NOLINT
  private final int stepLimit = 32; // NOLINT
  private final int altIconOffsetY = -43; // NOLINT
  private int phaseTicks = 0; // NOLINT

  private int currentPhase; // NOLINT
  private final int statePlaying = 1; // NOLINT
  private final int stateBlink = 2; // NOLINT
  private final int stateWon = 3; // NOLINT
  private final int stateTimeUp = 4; // NOLINT
  private final int stateCaught = 5; // NOLINT

  public static int centerX; // NOLINT
  public static int centerY; // NOLINT

  public void setBannerHeight(int height) {
    bannerHeight = height;
    recalcCenter();
  }

  /**
   * Example: height 320 and bannerHeight 138 give centerY (320 - 138 - 50) / 2 + 50 = 116, which
   * puts targetY at 91.
   */
  public void recalcCenter() {
    centerX = GameCanvas.width / 2;
    centerY = (GameCanvas.height - bannerHeight - topMargin) / 2 + topMargin;
  }

  public int getScrollOffset() {
    return bannerHeight;
  }

  public StageScene(int command, int value) {
    handleCommand(command, value);
  }

  /**
   * Only command 23 builds the scene. stage is stored first because applySpeedPreset reads it.
   */
  public void handleCommand(int command, int value) {
    stage = value;
    switch (command) {
      case 23:
        restartScene();
        setPhase(statePlaying);
        break;
      default:
        break;
    }
  }

  public int getStage() {
    return stage;
  }

  /**
   * Entering statePlaying sets hitDetected, so play starts with the box stopped even though
   * initScene cleared the flag.
   */
  public void setPhase(int phase) {
    switch (phase) {
      case statePlaying:
        hitDetected = true;
        break;
      case stateBlink:
        phaseTicks = 0;
        break;
      case stateWon:
        Game.startStage(bannerHeight, stage);
        pauseTimer();
        break;
      case stateTimeUp:
        Game.resetFailure();
        pauseTimer();
        break;
      case stateCaught:
        Game.resetFailure();
        pauseTimer();
        phaseTicks = 0;
        break;
      default:
        break;
    }
    // The phase is stored after the switch, so the case bodies still see the previous phase in
    // currentPhase.
    currentPhase = phase;
  }

  /**
   * A pose is picked only on the change from held to released, so it stays fixed for as long as
   * the key stays up.
   */
  public void checkInput() {
    switch (currentPhase) {
      case statePlaying:
        if (GameCanvas.getKeyState() == 8
            || GameCanvas.getKeyState() == -8192) {
          if (hitDetected) {
            hitDetected = false;
          }
        } else {
          if (!hitDetected) {
            hitDetected = true;
            hitPose = (Game.randomInt(2) == 0) ? (byte) 0 : (byte) 1; // NOLINT
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Later setPhase calls in the same update overwrite earlier ones, so checkGoal, which runs last,
   * decides when several conditions are met at once.
   */
  public void update() {
    switch (currentPhase) {
      case statePlaying:
        // This must come before isExpired, since until the first startTimer remainingMillis is
        // still the 0 left by resetTimer.
        startTimer();
        if (isExpired()) {
          setPhase(stateTimeUp);
        }
        updateFrame();
        moveBox();
        updateFlags();
        updateNothing();
        advanceBoxes();
        checkGoal();
        break;
      // After 10 updates here, play resumes through setPhase(statePlaying), which also sets
      // hitDetected.
      case stateBlink:
        updateFrame();
        phaseTicks++;
        if (phaseTicks >= 10) { // NOLINT
          phaseTicks = 0;
          setPhase(statePlaying);
        }
        break;
      case stateWon:
        Game.addScore();
        break;
      case stateTimeUp:
        Game.addTimerBonus();
        break;
      case stateCaught:
        Game.addTimerBonus();
        break;
      default:
        break;
    }
    updateRemaining();
  }

  public void paint(Graphics graphics) {
    switch (currentPhase) {
      case statePlaying:
        drawFlag(graphics);
        drawTarget(graphics);
        drawPlayer(graphics);
        break;
      case stateBlink:
        drawFlag(graphics);
        drawTarget(graphics);
        drawPlayer(graphics);
        break;
      case stateWon:
        drawFlag(graphics);
        drawTarget(graphics);
        drawPlayer(graphics);
        Game.drawStageResult(graphics, centerX,
                centerY);
        break;
      case stateTimeUp:
        drawFlag(graphics);
        drawTarget(graphics);
        drawPlayer(graphics);
        Game.drawFailText(graphics, centerX,
                centerY);
        break;
      case stateCaught:
        drawFlag(graphics);
        drawTarget(graphics);
        drawPlayer(graphics);
        Game.drawFailText(graphics, centerX,
                centerY);
        break;
      default:
        break;
    }
  }

  private void restartScene() {
    initScene();
  }

  /**
   * setBannerHeight comes first because every position derives from centerX and centerY. The box
   * starts 120 pixels left of centerX and endX lies 85 right of it; at scrollStep 32, which is
   * half a pixel per update, winning takes 260 updates of movement.
   */
  private void initScene() {
    setBannerHeight(138);
    applySpeedPreset();
    boxX = centerX + boxOffsetX;
    boxY = centerY + boxOffsetY;
    // the box position is tracked in 1/64 pixel units
    scrollPos = boxX << 6;
    endX = centerX + maxOffset;
    targetY = centerY + targetOffsetY;
    scrollStep = stepLimit;
    phaseTicks = 0;
    frameCounter = 0;
    holdTimer = 0;
    fadeTimer = 0;
    waitTimer = 0;
    blinkOn = false;
    flagDropped = false;
    flagRaised = false;
    hitDetected = false;
    hitPose = defaultPose;
    resetWaitTimer();
  }

  /**
   * Higher stages shorten the flagDropped stage and the waiting delays, and all four stages allow
   * 30 seconds.
   */
  private void applySpeedPreset() {
    switch (stage) {
      case 0:
        holdLimit = 500;
        minDelay = 3000;
        maxDelay = 4000;

        setDuration(30);
        setPosition(-1, -1);
        break;
      case 1:
        holdLimit = 400;
        minDelay = 2000;
        maxDelay = 4000;

        setDuration(30);
        setPosition(-1, -1);
        break;
      case 2:
        holdLimit = 300;
        minDelay = 1000;
        maxDelay = 3000;

        setDuration(30);
        setPosition(-1, -1);


      case 3:
        holdLimit = 300;
        minDelay = 1000;
        maxDelay = 3000;

        setDuration(30);
        setPosition(-1, -1);
        break;
      default:
        break;
    }
  }

  /**
   * Called on entering flagRaised, so each flagRaised stage gets a fresh length.
   */
  private void pickNextDelay() {
    fadeLimit = Game.randomInt(1700) + 300; // NOLINT
  }

  /**
   * Wins once boxX + 72 reaches endX - 3, which means boxX is at least centerX + 10, 130 pixels
   * from the start.
   */
  private void advanceBoxes() {
    if (boxX + (topMargin + iconOffsetX) >= endX + dropSpeed) {
      setPhase(stateWon);
    }
  }

  /**
   * Moving during flagRaised loses, but moving during flagDropped does not.
   */
  private void checkGoal() {
    if (flagRaised && !hitDetected) {
      setPhase(stateCaught);
    }
  }

  /**
   * The waiting length is minDelay plus Game.randomInt(maxDelay - minDelay).
   */
  private void resetWaitTimer() {
    waitTimer = 0;
    nextDelay = Game.randomInt(maxDelay - minDelay) + minDelay;
  }

  /**
   * Each update adds 50 to the timer of the active stage, and the stage ends on the first update
   * after that timer reaches its limit. Example: nextDelay 3400 takes 68 increments, so
   * flagDropped is set on the 69th update; with holdLimit 500 it lasts 10 increments before
   * flagRaised starts.
   */
  private void updateFlags() {
    if (flagDropped) {
      if (holdTimer >= holdLimit) {
        holdTimer = 0;
        flagDropped = false;
        flagRaised = true;
        pickNextDelay();
      } else {
        holdTimer += 50; // NOLINT
      }
    } else if (flagRaised) {
      if (fadeTimer >= fadeLimit) {
        fadeTimer = 0;
        flagDropped = false;
        flagRaised = false;
        resetWaitTimer();
      } else {
        fadeTimer += 50; // NOLINT
      }
    } else {
      if (waitTimer >= nextDelay) {
        flagDropped = true;
        waitTimer = 0;
      } else {
        waitTimer += 50; // NOLINT
      }
    }
  }

  private void updateNothing() {
  }

  /**
   * The box moves only while the key is held.
   */
  private void moveBox() {
    if (!hitDetected) {
      scrollPos += scrollStep;
      boxX = scrollPos >> 6;
    }
  }

  /**
   * The counter resets after passing 30, so it runs from 1 to 31 and the modulo never changes it;
   * blinkOn is true for values 1 to 13, which is 13 of every 31 updates.
   */
  private void updateFrame() {
    frameCounter++;
    if (frameCounter % 100 < 14) { // NOLINT
      blinkOn = true;
    } else {
      blinkOn = false;
    }

    if (frameCounter > 30) { // NOLINT
      frameCounter = 0;
    }
  }

  private void drawFlag(Graphics graphics) {
    SceneAssets.stayHiddenSprites[7].drawAt(graphics,
            endX + hitOffsetX, targetY + iconOffsetY);
    SceneAssets.stayHiddenSprites[7].nextFrame();
  }

  /**
   * Each flag stage has its own sprite at endX; in the waiting stage sprite 4 animates only while
   * blinkOn is set and is otherwise held on frame 0.
   */
  private void drawPlayer(Graphics graphics) {
    if (flagDropped) {
      SceneAssets.stayHiddenSprites[5].drawAt(graphics,
              endX, targetY);
    } else if (flagRaised) {
      SceneAssets.stayHiddenSprites[6].drawAt(graphics,
              endX, targetY);
    } else {
      SceneAssets.stayHiddenSprites[4].drawAt(graphics,
              endX, targetY);
      if (blinkOn) {
        SceneAssets.stayHiddenSprites[4].nextFrame();
      } else {
        SceneAssets.stayHiddenSprites[4].setFrame(0);
      }
    }
  }

  /**
   * In stateCaught and stateWon the moving sprite is drawn without animation. While the box is
   * stopped, the chosen pose is drawn, with pose 1 offset by 32 and -43; otherwise the moving
   * sprite animates.
   */
  private void drawTarget(Graphics graphics) {
    if (currentPhase == stateBlink) {
      SceneAssets.stayHiddenSprites[2].drawAt(graphics,
              boxX, boxY);
    } else if (currentPhase == stateCaught || currentPhase == stateWon) {
      SceneAssets.stayHiddenSprites[0].drawAt(graphics,
              boxX + iconOffsetX, boxY + labelOffsetY);
    } else if (hitDetected) {
      switch (hitPose) {
        case 0:
          SceneAssets.stayHiddenSprites[2].drawAt(graphics,
                  boxX, boxY);
          break;
        case 1:
          SceneAssets.stayHiddenSprites[1].drawAt(graphics,
                  boxX + stepLimit, boxY + altIconOffsetY);
          break;
        default:
          break;
      }
    } else {
      SceneAssets.stayHiddenSprites[0].drawAt(graphics,
              boxX + iconOffsetX, boxY + labelOffsetY);
      SceneAssets.stayHiddenSprites[0].nextFrame();
    }
  }

  /**
   * Reads bannerHeight, endX and targetY, so initScene must run first for the layout to line up.
   */
  public void drawScreen(int command) {
    switch (command) {
    case 23:
      Game.resetClip(SceneAssets.bufferGraphics);
      // Each band is a rectangle that reaches the bottom of the screen, so later bands cover the
      // lower part of earlier ones. Example: height 320 and bannerHeight 138 give bands (320 - 138
      // - 50 - 28) / 6 = 17 pixels tall, starting at 50, 67 and so on up to 135.
      for (int i = 0; i < gradientColors.length; i++) {
        SceneAssets.bufferGraphics.setColor(gradientColors[i]);
        SceneAssets.bufferGraphics.fillRect(0, // NOLINT
            i * ((GameCanvas.height - bannerHeight - topMargin - footerHeight)
                / gradientColors.length) + topMargin,
            GameCanvas.width, GameCanvas.height);
      }

      Game.tileRowSprites(SceneAssets.bufferGraphics,
          SceneAssets.stayHiddenSprites[3], 45, 30, bannerHeight); // NOLINT

      Game.resetClip(SceneAssets.bufferGraphics);
      // This fills a 28-pixel strip directly above the banner.
      SceneAssets.bufferGraphics.setColor(0xdd7859);
      SceneAssets.bufferGraphics.fillRect(
          0, GameCanvas.height - bannerHeight - footerHeight,
          GameCanvas.width, footerHeight);

      Game.resetClip(SceneAssets.bufferGraphics);
      SceneAssets.bufferGraphics.setColor(0x922b0b);
      // A dotted line of 2 by 3 rectangles runs from 63 below targetY down to the banner, each dot
      // 5 pixels lower and 2 pixels to the right of the last. Example: with targetY 91 it starts
      // at 154, and (320 - 138 - 154) / 5 = 5 gives six dots.
      for (int i = 0;
          i <= (GameCanvas.height - bannerHeight - (targetY + barOffset)) / 5;
          i++) {
        SceneAssets.bufferGraphics.fillRect(
            endX - 12 + sideStep * i, // NOLINT
            targetY + barOffset + i * 5, 2, 3); // NOLINT
      }

      break;
    default:
      break;
    }
  }
}

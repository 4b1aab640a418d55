/*
 * Runs one level session by switching on a shared static phase: 0 runs the story stage, 1 shows
 * the menu screen object, 2 runs the challenge stage (nextStage) and 3 shows a pause overlay.
 * checkInput, update and paint each dispatch on that phase, and setPhase loads SpriteBank scenes
 * when entering 0 or 2. Wins and losses are first recorded in static flags by the star key,
 * requestWin or requestLose, then acted on once in update, which moves the screen object to a
 * result state and returns to phase 1. Pausing saves the prior phase and whether the stage timer
 * was running, so resuming restores both. All level state is static, so every instance shares it.
 */
import javax.microedition.lcdui.Graphics;

public class LevelScreen implements Stage
{
	  public GameView canvas;
	  
	  public int getLevel()
	  {
	    return 0;
	  }
	  
	  /**
	   * Returns a new array holding x and y. drawHud hides the progress text when either entry is
	   * -1.
	   */
	  public int[] getPosition()
	  {
	    return new int[] { this.x, this.y };
	  }
	  
	  public int x = 0;
	  public int y = 0;
	  
	  public int getOffset()
	  {
	    return 0;
	  }
	  
	  /**
	   * Phase saved when the pause overlay opens, and restored by checkInput and
	   * returnToMenuScreen.
	   */
	  private int previousPhase;
	  /**
	   * Records whether the paused stage's timer was running, so resuming restarts only a timer
	   * that pausing stopped.
	   */
	  private boolean stageWasRunning = true;
	  /**
	   * Set when key 1024 is pressed in phase 0 or 2: true if that press stopped a running timer,
	   * false if the stage was already paused.
	   */
	  public static boolean keyHandled = true;
	  /**
	   * Each request flag is one-shot: cleared on entering phase 0 or 2 and again once update acts
	   * on it.
	   */
	  public static boolean winRequested = false;
	  public static boolean loseRequested = false;
	  
	  public boolean isPaused()
	  {
	    return false;
	  }
	  
	  public long getTimeLeft()
	  {
	    return 0L;
	  }
	  
	  public void pauseTimer() {}
	  
	  public void resumeTimer() {}
	  
	  /**
	   * Both arguments are ignored; this only builds the menu screen object and enters phase 1.
	   */
	  public void init(int stageId, int level)
	  {
	    initScreen();
	  }
	  
	  public void drawScreen(int stageId, int level) {}
	  
	  /**
	   * Entering phase 0 or 2 clears stale requests, loads that stage's scene into SpriteBank and
	   * draws the stage's own screen. phase is assigned last, so the case 3 test still sees the
	   * phase being left.
	   */
	  public void setPhase(int newPhase)
	  {
	    switch (newPhase)
	    {
	    case 0: 
	      winRequested = loseRequested = false;
	      SpriteBank.updateScene(stageId);
	      SpriteBank.createBuffer();
	      stage.drawScreen(stageId, stage.getLevel());
	      break;
	    case 2: 
	      winRequested = loseRequested = false;
	      SpriteBank.updateScene(nextStageId);
	      SpriteBank.createBuffer();
	      nextStage.drawScreen(nextStageId, nextStage.getLevel());
	      break;
	    case 3: 
	      // Repeated calls while already paused change nothing, so resuming still finds the stage
	      // to return to and the timer that the first call stopped.
	      if (phase != 3) {
	        previousPhase = phase;
	      } else {
	        break;
	      }
	      if (previousPhase == 0)
	      {
	        if (!stage.isPaused())
	        {
	          stageWasRunning = true;
	          stage.pauseTimer();
	        }
	        else
	        {
	          stageWasRunning = false;
	        }
	      }
	      else if (previousPhase == 2)
	      {
	        if (!nextStage.isPaused())
	        {
	          stageWasRunning = true;
	          nextStage.pauseTimer();
	        }
	        else
	        {
	          stageWasRunning = false;
	        }
	      }
	      break;
	    }
	    phase = newPhase;
	  }
	  
	  /**
	   * Pixel offsets from the screen centre for the pause overlay's title, resume line and edge
	   * segments.
	   */
	  private final int titleOffsetY = -44;
	  private final int resumeOffsetY = -2;
	  private final int textOffsetX = -42;
	  private final int menuCount = 2;
	  
	  /**
	   * In phases 0 and 2, key 1024 moves the screen object to state 47 or 50 and stops the stage
	   * timer if it was running, but leaves phase unchanged. Keys are cleared before the stage's
	   * own checkInput runs, so the stage never sees a handled press.
	   */
	  public void checkInput()
	  {
	    switch (phase)
	    {
	    case 0: 
	      if (GameView.getKeyState() == 1024)
	      {
	        screen.setPhase(47);
	        if (!stage.isPaused())
	        {
	          keyHandled = true;
	          stage.pauseTimer();
	        }
	        else
	        {
	          keyHandled = false;
	        }
	        GameView.clearKeys();
	      }
	      // The star key wins the stage only while GameView.winKeyEnabled is set. The request is
	      // carried out later by update, not here.
	      if ((GameView.getKeyState() == 8192) && (GameView.winKeyEnabled))
	      {
	        if (!winRequested) {
	          winRequested = true;
	        }
	        GameView.clearKeys();
	      }
	      stage.checkInput();
	      break;
	    case 1: 
	      screen.checkInput();
	      break;
	    case 2: 
	      if (GameView.getKeyState() == 1024)
	      {
	        screen.setPhase(50);
	        if (!nextStage.isPaused())
	        {
	          keyHandled = true;
	          nextStage.pauseTimer();
	        }
	        else
	        {
	          keyHandled = false;
	        }
	        GameView.clearKeys();
	      }
	      if ((GameView.getKeyState() == 8192) && (GameView.winKeyEnabled))
	      {
	        if (!winRequested) {
	          winRequested = true;
	        }
	        GameView.clearKeys();
	      }
	      nextStage.checkInput();
	      break;
	    case 3: 
	      // Any of three key codes leaves the overlay. Keys are cleared every frame in phase 3,
	      // pressed or not.
	      if ((GameView.getKeyState() == 1024) || (GameView.getKeyState() == 256) || (GameView.getKeyState() == -4096))
	      {
	        // Assigned directly rather than through setPhase, so resuming does not reload the
	        // SpriteBank scene or redraw the stage screen.
	        phase = previousPhase;
	        if (phase == 0)
	        {
	          if (stageWasRunning) {
	            stage.resumeTimer();
	          }
	        }
	        else if (phase == 2) {
	          if (stageWasRunning) {
	            nextStage.resumeTimer();
	          }
	        }
	      }
	      GameView.clearKeys();
	    }
	  }
	  
	  /**
	   * Result handling runs right after the stage's update, so a request raised during that
	   * update is acted on in the same frame.
	   */
	  public void update()
	  {
	    switch (phase)
	    {
	    case 0: 
	      stage.update();
	      handleStoryResult();
	      break;
	    case 1: 
	      screen.update();
	      break;
	    case 2: 
	      nextStage.update();
	      handleChallengeResult();
	      break;
	    case 3: 
	      returnToMenuScreen();
	    }
	  }
	  
	  /**
	   * Static so stage code can call it. Outside phases 0 and 2 the call does nothing, and the
	   * flag is acted on only by the next update.
	   */
	  public static void requestWin()
	  {
	    switch (phase)
	    {
	    case 0: 
	      if (!winRequested) {
	        winRequested = true;
	      }
	      break;
	    case 2: 
	      if (!winRequested) {
	        winRequested = true;
	      }
	      break;
	    }
	  }
	  
	  public static void requestLose()
	  {
	    switch (phase)
	    {
	    case 0: 
	      if (!loseRequested) {
	        loseRequested = true;
	      }
	      break;
	    case 2: 
	      if (!loseRequested) {
	        loseRequested = true;
	      }
	      break;
	    }
	  }
	  
	  /**
	   * Used while nextStage runs. A win request counts one more in GameUtils.challengeRound, and a
	   * lose request shows results. Each flag is cleared before acting so a request is handled
	   * once, and keys are cleared so the triggering press is not replayed on the screen.
	   */
	  public void handleChallengeResult()
	  {
	    if (winRequested)
	    {
	      winRequested = false;
	      nextChallengeRound();
	      setPhase(1);
	      GameView.clearKeys();
	    }
	    else if (loseRequested)
	    {
	      loseRequested = false;
	      showResults();
	      setPhase(1);
	      GameView.clearKeys();
	    }
	  }
	  
	  /**
	   * One more round counted; the screen object then shows state 57.
	   */
	  public void nextChallengeRound()
	  {
	    GameUtils.challengeRound += 1;
	    screen.setPhase(57);
	  }
	  
	  /**
	   * A count above bestRecord selects screen state 34. A count equal to or below it selects 33.
	   */
	  public void showResults()
	  {
	    // Writes the round count and best record to standard output, separated by four spaces.
	    System.out.println(new StringBuffer().append(GameUtils.challengeRound).append("    ").append(GameUtils.bestRecord).toString());
	    if (GameUtils.challengeRound > GameUtils.bestRecord) {
	      screen.setPhase(34);
	    } else {
	      screen.setPhase(33);
	    }
	  }
	  
	  /**
	   * Used while stage runs. Same one-shot handling as handleChallengeResult, but a lose
	   * request steps GameUtils.hearts back by one.
	   */
	  public void handleStoryResult()
	  {
	    if (winRequested)
	    {
	      winRequested = false;
	      showRoundWon();
	      setPhase(1);
	      GameView.clearKeys();
	    }
	    else if (loseRequested)
	    {
	      loseRequested = false;
	      loseHeart();
	      setPhase(1);
	      GameView.clearKeys();
	    }
	  }
	  
	  public void showRoundWon()
	  {
	    screen.setPhase(56);
	  }
	  
	  /**
	   * Takes one heart off the shared count and shows screen state 19.
	   */
	  public void loseHeart()
	  {
	    GameUtils.hearts -= 1;
	    screen.setPhase(19);
	  }
	  
	  /**
	   * Phases 0 and 2 draw the buffered background, then the stage, then the HUD on top. Phase 3
	   * draws a banded fade, a panel and the centred Paused and Resume text.
	   */
	  public void paint(Graphics graphics)
	  {
	    switch (phase)
	    {
	    case 0: 
	      SpriteBank.paintBuffer(graphics);
	      stage.paint(graphics);
	      drawHud(graphics, stage.getOffset(), stage.getTimeLeft(), stage.getPosition());
	      break;
	    case 1: 
	      screen.paint(graphics);
	      break;
	    case 2: 
	      SpriteBank.paintBuffer(graphics);
	      nextStage.paint(graphics);
	      drawHud(graphics, nextStage.getOffset(), nextStage.getTimeLeft(), nextStage.getPosition());
	      break;
	    case 3: 
	      GameUtils.fillBands(graphics, GameUtils.fadeColors);
	      GameScreen.drawPanel(graphics);
	      GameUtils.textRenderer.drawCentered(graphics, "Paused", GameView.screenHeight / 2 + titleOffsetY);
	      GameUtils.textRenderer.drawCentered(graphics, "Resume", GameView.screenHeight / 2 + resumeOffsetY);
	      GameUtils.drawEdgeSegments(graphics, GameView.screenWidth / 2 + textOffsetX, GameView.screenHeight / 2 + 2);
	      GameUtils.drawLeftEdge(graphics);
	    }
	  }
	  
	  /**
	   * Calling init(0, 0) sets the shared phase to 1, so building an instance puts every shared
	   * view back on the menu screen.
	   */
	  public LevelScreen(GameView gameView)
	  {
	    canvas = gameView;
	    init(0, 0);
	  }
	  
	  public Stage screen;
	  
	  /**
	   * Clears the story stage and its hint and releases all SpriteBank resources; nextStage is
	   * left as it is.
	   */
	  public static void resetLevels()
	  {
	    levelIndex = 0;
	    stage = null;
	    stageHint = null;
	    SpriteBank.releaseAll();
	  }
	  
	  /**
	   * Leaves stageHint and stageId set for index but builds no Stage object.
	   */
	  public static void startLevel(int index)
	  {
	    resetLevels();
	    for (int i = 0; i < 3; i++)
	    {
	      stageHint = getStageHint(index);
	      stageId = getStageId(index);
	    }
	  }
	  
	  public static int phase;
	  public static Stage stage;
	  public static int stageId;
	  public static Stage nextStage;
	  public static int nextStageId;
	  public static String stageHint;
	  public static String nextStageHint;
	  
	  private void initScreen()
	  {
	    this.screen = new GameScreen(this);
	    setPhase(1);
	  }
	  
	  /**
	   * Maps indexes 0 to 5 onto stage ids. Any other index gives -1, for which createStage
	   * returns null.
	   */
	  public static int getStageId(int index)
	  {
	    int id = -1;
	    switch (index)
	    {
	    case 0: 
	      id = 2;
	      break;
	    case 1: 
	      id = 7;
	      break;
	    case 2: 
	      id = 13;
	      break;
	    case 3: 
	      id = 15;
	      break;
	    case 4: 
	      id = 21;
	      break;
	    case 5: 
	      id = 26;
	    }
	    return id;
	  }
	  
	  /**
	   * Example: index 3 gives id 15, a GameStage(15, level), and the hint "Drop the flowers\nin
	   * the vase.".
	   */
	  public static void loadNextLevel(int index, int level)
	  {
	    nextStage = null;
	    nextStageHint = getStageHint(index);
	    nextStageId = getStageId(index);
	    nextStage = createStage(nextStageId, level);
	  }
	  
	  public static int levelIndex;
	  public static int centerX;
	  public static int centerY;
	  
	  /**
	   * Integer halves, so a 176-pixel-wide screen gives centerX 88.
	   */
	  public static void computeCenter()
	  {
	    centerX = GameView.screenWidth / 2;
	    centerY = GameView.screenHeight / 2;
	  }
	  
	  public static Stage createStage(int stageId, int level)
	  {
	    switch (stageId)
	    {
	    case 2: 
	      return new FrogScreen(2, level);
	    case 15: 
	      return new GameStage(15, level);
	    case 7: 
	      return new GameStage(7, level);
	    case 13: 
	      return new GameScreen2(13, level);
	    case 21: 
	      return new Bird(21, level);
	    case 26: 
	      return new GameScene(26, level);
	    }
	    return null;
	  }
	  
	  /**
	   * Ids not listed fall through to the return after the switch.
	   */
	  public static String getHintText(int stageId)
	  {
	    switch (stageId)
	    {
	    case 2: 
	      return "Find the prince\nand I.";
	    case 7: 
	      return "Feed him soup.";
	    case 13: 
	      return "Sing along with us.";
	    case 15: 
	      return "Drop the flowers\nin the vase.";
	    case 21: 
	      return "Avoid the birds.";
	    case 26: 
	      return "Escape from\nthe shark.";
	    }
	    return "";
	  }
	  
	  /**
	   * Same index order as getStageId, so one index always pairs a hint with its stage id.
	   */
	  public static String getStageHint(int index)
	  {
	    String hint = "";
	    switch (index)
	    {
	    case 0: 
	      hint = getHintText(2);
	      break;
	    case 1: 
	      hint = getHintText(7);
	      break;
	    case 2: 
	      hint = getHintText(13);
	      break;
	    case 3: 
	      hint = getHintText(15);
	      break;
	    case 4: 
	      hint = getHintText(21);
	      break;
	    case 5: 
	      hint = getHintText(26);
	    }
	    return hint;
	  }
	  
	  /**
	   * Paints a 16-pixel black bar at the top and a bottomHeight-high bar at the bottom before
	   * drawing text. Time is in milliseconds shown as seconds and hundredths: 12345 gives 12'34"
	   * and 5050 gives 5'05", the second figure padded to two digits.
	   */
	  private void drawHud(Graphics graphics, int bottomHeight, long time, int[] progress)
	  {
	    GameUtils.setFullClip(graphics);
	    graphics.setColor(0);
	    graphics.fillRect(0, 0, GameView.screenWidth, 16);
	    graphics.fillRect(0, GameView.screenHeight - bottomHeight, GameView.screenWidth, bottomHeight);
	    // A time of -1000 or less hides the timer, and the progress text then moves from x 74 to x
	    // -27.
	    if (time > -1000L) {
	      GameUtils.drawPlainText(graphics, new StringBuffer().append(String.valueOf(time / 1000L)).append("'").append(time % 1000L / 10L < 10L ? new StringBuffer().append("0").append(String.valueOf(time % 1000L / 10L)).toString() : new StringBuffer().append("").append(String.valueOf(time % 1000L / 10L)).toString()).append("\"").toString(), 18, 1);
	    }
	    // Progress is drawn as "a/b", for example 3/10.
	    if ((progress[0] != -1) && (progress[1] != -1))
	    {
	      int i = 0;
	      if (time <= -1000L) {
	        i = -101;
	      }
	      GameUtils.drawPlainText(graphics, String.valueOf(new StringBuffer().append(progress[0]).append("").append("/").append(progress[1]).toString()), 74 + i, 1);
	    }
	    GameUtils.drawLeftCap(graphics);
	  }
	  
	  public void noop() {}
	  
	  /**
	   * Hiding the canvas goes through the same check as opening the overlay directly.
	   */
	  public void onHide()
	  {
	    openPauseOverlay();
	  }
	  
	  /**
	   * The state test reads GameScreen's static state, not the screen field of this instance.
	   */
	  public void openPauseOverlay()
	  {
	    // Any screen state other than these five opens the pause overlay when the canvas is hidden.
	    if ((GameScreen.state != 1) && (GameScreen.state != 10) && (GameScreen.state != 64) && (GameScreen.state != 66) && (GameScreen.state != 31)) {
	      setPhase(3);
	    }
	  }
	  
	  /**
	   * Called every update while paused. If the overlay opened over phase 1 and the screen object
	   * is in a listed state, phase 1 comes back without a key press; states 47 and 50 are the
	   * ones the pause key sets in checkInput.
	   */
	  public void returnToMenuScreen()
	  {
	    if ((previousPhase == 1) && ((GameScreen.state == 37) || (GameScreen.state == 48) || (GameScreen.state == 47) || (GameScreen.state == 50) || (GameScreen.state == 67) || (GameScreen.state == 44) || (GameScreen.state == 51))) {
	      phase = previousPhase;
	    }
	  }
	}

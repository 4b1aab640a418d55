/*
 * Runs one catch stage: items drop from four launcher columns toward a player who moves left and
 * right along a fixed line, and the stage is cleared once enough catchable items are caught.
 * checkInput, update and paint each branch on the shared state field, which setPhase sets to 1
 * (playing), 5 (cleared) or 6 (failed). update releases and moves items, checkInput moves the
 * player, and the player and items keep x and y in fixed point with six fractional bits, shifted
 * right by 6 for drawing and collision. A pausable countdown timer sits beside this, but each
 * difficulty from 0 to 3 sets the no-limit value -1000, so expiry does not end those stages.
 * drawScreen paints the static backdrop into a shared off-screen buffer.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PlayScene2
  implements GameScreen4
{
  /**
   * cursorX counts catches and cursorY holds the target; setCursor sets both at level start and
   * getPosition returns them as a pair.
   */
  public int cursorX = 0; public int cursorY = 0;
  public void setCursorX(int x) { this.cursorX = x; }
  public void setCursor(int x, int y) { this.cursorX = x; this.cursorY = y; }

  /**
   * Times are in milliseconds; a timeLimit and timeLeft of -1000 mean no limit, which updateTimer
   * skips and isExpired reports as not expired.
   */
  public long timeLeft = 0L;
  public long timerStart = 0L;
  public long timeLimit = 10L;
  public boolean timing = false;
  public boolean paused = false;
  public long pauseStart = 0L;
  public int panelHeight;

  public boolean isPaused()
  {
    return this.paused;
  }

  /**
   * timeLeft is the limit minus the time since timerStart, clamped at 0. Before startTimer it
   * mirrors the limit, and while paused it keeps its last value. Example: a limit of 10000 started
   * 4000 ms ago gives 6000.
   */
  public void updateTimer()
  {
    if (this.timeLimit > -1000L) {
      if (this.timing) {
        if (!this.paused) {
          this.timeLeft = (this.timeLimit - (System.currentTimeMillis() - this.timerStart));
          if (this.timeLeft < 0L)
            this.timeLeft = 0L;
        }
      }
      else this.timeLeft = this.timeLimit;

    }
  }

  /**
   * resetTimer runs first so a new limit never counts from an old start. An argument of -1 becomes
   * -1000, the no-limit marker, and timeLeft is set to match so isExpired stays false.
   */
  public void setTimeLimit(int seconds)
  {
    resetTimer();
    this.timeLimit = (seconds * 1000);
    if (this.timeLimit == -1000L)
      this.timeLeft = -1000L;
  }

  /**
   * Only the first call after a reset records the start, so calling this on every update in state
   * 1 is harmless. It also clears a pause without shifting timerStart.
   */
  public void startTimer()
  {
    if (!this.timing) {
      this.timerStart = System.currentTimeMillis();
      this.timing = true;
      updateTimer();
    }
    if (this.paused)
      this.paused = false;
  }

  public void resetTimer()
  {
    this.paused = false;
    this.timing = false;
    this.timeLeft = 0L;
  }

  public void pauseTimer()
  {
    if (!this.paused) {
      this.paused = true;
      this.pauseStart = System.currentTimeMillis();
    }
  }

  public void resumeTimer()
  {
    if (this.paused) {
      this.paused = false;
      // Moving timerStart forward by the paused span keeps that span out of the elapsed time.
      this.timerStart += System.currentTimeMillis() - this.pauseStart;
    }
  }

  public long getTimeLeft() {
    return this.timeLeft;
  }

  /**
   * The lower bound excludes the -1000 no-limit marker.
   */
  public boolean isExpired() { return (this.timeLeft <= 0L) && (this.timeLeft > -1000L); }
  public int[] getPosition() {
    return new int[] { this.cursorX, this.cursorY };
  }

  private final int tileSize = 29;
  private final int offsetTop = -73;
  private final int originX = 20;
  private final int originY = 59;
  private final int capacity = 60;

  /**
   * A catch needs the 9-pixel-wide item inside a 28-pixel span starting at playerX + columnOffset;
   * hitMargin raises the catch band above lineY.
   */
  private int hitWidth = 9; private int hitMargin = 12; private int hitHeight = 28; private int columnOffset = 0;

  private boolean lost = false;
  private int difficulty = 0;

  private boolean spawning = false;
  private boolean moving = false;
  private int facing;
  private final int columns = 4;
  private final int cellWidth = 29;
  private final int cellHeight = 29;
  private final int barHeight = 23;
  private final int footerHeight = 15;
  private final int tileStride = 40;
  private final int pad = 20;
  private final int spawnMaxY = 60;
  private int playerX;
  private int lineY;
  /**
   * Holds x in sixty-fourths of a pixel so fractional steps add up; playerX is this shifted right
   * by 6.
   */
  private int playerPos;
  private int baseSpeed;
  private int moveStep;
  private int[][] columnPos;
  private int columnIndex;
  /**
   * Decor offsets {dx, dy} from the screen centre and the top of the bottom panel, used by
   * drawScreen.
   */
  private final int[][] slotPos = { new int[] { -27, -23 }, new int[] { 6, -22 }, new int[] { 20, -15 }, new int[] { 19, -29 }, new int[] { -120, -23 }, new int[] { -145, -29 }, new int[] { 130, -26 }, new int[] { 135, -16 }, new int[] { -50, -21 } };

  private final int[][] bottomSlots = { new int[] { -16, -19 }, new int[] { 61, -17 }, new int[] { 100, -27 }, new int[] { 19, -29 }, new int[] { -110, -12 } };
  private int fallSpeed;
  private int fallStep;
  private int spawnInterval;
  private int spawnTimer;
  private int spawnChance;
  private Vector spawnHistory;
  private int spawnCount;
  /**
   * Each element is an int[3]: x and y in sixty-fourths of a pixel, then type 0 (to catch) or 1
   * (to avoid).
   */
  private Vector objects;
  private int spawnType;
  private int targetCount;
  private int hitCount;
  private final int stateNone = 0;
  private final int stateActive = 1;
  private int state;
  private boolean hitFlash = false;
  private final int startLives = 1;
  private final int maxMisses = 5;
  private final int maxCombo = 6;
  /**
   * Centre of the play area, used to anchor the result and failure text; static, so it holds the
   * last layout of any instance.
   */
  public static int gridX;
  public static int gridY;

  public int getStage() {
    return this.difficulty;
  }

  /**
   * The first argument matters only when it is 22, which builds and starts the level; the second
   * becomes the difficulty.
   */
  public PlayScene2(int scene, int target) {
    handleCommand(scene, target);
  }

  public void setPanelHeight(int height) {
    this.panelHeight = height;
    layout();
  }

  public void layout() {
    gridX = GameCanvas.screenWidth / 2;
    // Middle of the band between the top 50 pixels and the panel: height 320 with panel 70 gives
    // (320-70-50)/2+50 = 150.
    gridY = (GameCanvas.screenHeight - this.panelHeight - 50) / 2 + 50;
  }

  public int getScrollOffset() {
    return this.panelHeight;
  }

  public void handleCommand(int action, int value) {
    this.difficulty = value;
    switch (action) {
    case 22:
      restart();
      setPhase(1);
    }
  }

  /**
   * state is assigned after the case work, and any number is stored, even one with no case.
   */
  public void setPhase(int phase) {
    switch (phase) {
    case 1:
      chooseSpawnType();
      this.spawning = true;
      break;
    case 5:
      Game.startStage(this.panelHeight, this.difficulty);
      pauseTimer();
      break;
    case 6:
      Game.resetFailure();
      pauseTimer();
    }

    this.state = phase;
  }

  /**
   * Movement is read only in state 1. At base speed 120 moveStep is 384, or 6 pixels per call.
   * Clamping keeps playerX in 0 to screenWidth-29 and rewrites playerPos so the fixed-point value
   * cannot drift past an edge.
   */
  public void checkInput() {
    switch (this.state) {
    case 1:
      if ((GameCanvas.getKeyState() == 4) || (GameCanvas.getKeyState() == -16384)) {
        this.facing = 1;
        this.moving = true;
        this.playerPos -= this.moveStep;
        this.playerX = (this.playerPos >> 6);
        if (this.playerX < 0) {
          this.playerX = 0;
          this.playerPos = (this.playerX << 6);
        }

      }
      else if ((GameCanvas.getKeyState() == 8) || (GameCanvas.getKeyState() == -8192)) {
        this.facing = 0;
        this.moving = true;
        this.playerPos += this.moveStep;
        this.playerX = (this.playerPos >> 6);
        if (this.playerX > GameCanvas.screenWidth - 29) {
          this.playerX = (GameCanvas.screenWidth - 29);
          this.playerPos = (this.playerX << 6);
        }
      }
      else {
        GameCanvas.clearKeys();
        this.moving = false;
      }
      break;
    }
  }

  /**
   * In state 1 the first update starts the timer, and expiry fails the stage unless lost is set,
   * in which case the timer only pauses. States 5 and 6 hand each update to Game, and updateTimer
   * runs last in every state.
   */
  public void update() {
    switch (this.state) {
    case 1:
      startTimer();
      if (isExpired()) {
        if (!this.lost)
          setPhase(6);
        else {
          pauseTimer();
        }
      }
      updateSpawning();
      updateObjects();
      break;
    case 5:
      Game.addScore();
      break;
    case 6:
      Game.addTimerBonus();
    }

    updateTimer();
  }

  public void paint(Graphics g) {
    switch (this.state) {
    case 1:
      drawBackdrop(g);
      drawColumns(g);
      drawObjects(g);
      drawEffect(g);
      drawPlayer(g);
      break;
    case 5:
      drawBackdrop(g);
      drawColumns(g);
      drawObjects(g);
      drawEffect(g);
      drawPlayer(g);
      Game.drawStageResult(g, gridX, gridY);
      break;
    // The failure screen leaves the items out.
    case 6:
      drawBackdrop(g);
      drawColumns(g);
      drawEffect(g);
      drawPlayer(g);
      Game.drawFailText(g, gridX, gridY);
    }
  }

  private void restart() {
    initLevel();
  }

  private void initLevel() {
    // setPanelHeight must run before lineY, which uses panelHeight: height 320 gives lineY =
    // 320-70-73 = 177. fallSpeed 60 becomes (60<<6)/20 = 192, 3 pixels per update.
    setPanelHeight(70);
    configureDifficulty();
    this.fallStep = ((this.fallSpeed << 6) / 20);
    this.moveStep = ((this.baseSpeed << 6) / 20);
    this.playerX = ((GameCanvas.screenWidth - 29) / 2);
    this.lineY = (GameCanvas.screenHeight - this.panelHeight + -73);
    this.playerPos = (this.playerX << 6);
    this.objects = new Vector();
    this.spawnHistory = new Vector();
    this.spawnTimer = 0;
    this.spawning = false;
    this.moving = false;
    this.lost = false;
    this.facing = 0;

    initColumns();
    this.spawnCount = 0;
    this.hitCount = 0;
  }

  /**
   * Difficulty values outside 0 to 3 leave earlier settings in place.
   */
  private void configureDifficulty()
  {
    switch (this.difficulty) {
    case 0:
      this.baseSpeed = 120;
      this.fallSpeed = 60;
      this.spawnInterval = 2000;
      this.spawnChance = 0;
      this.targetCount = 3;
      setTimeLimit(-1);

      setCursor(0, this.targetCount);
      break;
    case 1:
      this.baseSpeed = 120;
      this.fallSpeed = 80;
      this.spawnInterval = 1000;
      this.spawnChance = 15;
      this.targetCount = 5;
      setTimeLimit(-1);

      setCursor(0, this.targetCount);
      break;
    case 2:
      this.baseSpeed = 120;
      this.fallSpeed = 100;
      this.spawnInterval = 1000;
      this.spawnChance = 25;
      this.targetCount = 10;
      setTimeLimit(-1);

      setCursor(0, this.targetCount);
      break;
    case 3:
      this.baseSpeed = 150;
      this.fallSpeed = 120;
      this.spawnInterval = 500;
      this.spawnChance = 25;
      this.targetCount = 10;
      setTimeLimit(-1);

      setCursor(0, this.targetCount);
    }
  }

  private void initColumns()
  {
    this.columnPos = new int[4][2];
    // Columns split the width into fifths: width 240 gives x = 48, 96, 144 and 192, all at y 110.
    int spacing = GameCanvas.screenWidth / 5;
    for (int i = 0; i < 4; i++) {
      this.columnPos[i][0] = (spacing * (i + 1));
      this.columnPos[i][1] = 110;
    }
  }

  /**
   * Picks a column and rolls type 1 when Game.randomInt(100) is below spawnChance. A type 1
   * becomes 0 if the only earlier spawn or either of the last two was type 1, so history [0,1]
   * forces 0. spawnCount and the history grow together, which keeps size()-2 non-negative once the
   * count is 2.
   */
  private void chooseSpawnType() {
    this.columnIndex = Game.randomInt(4);
    if (Game.randomInt(100) < this.spawnChance)
      this.spawnType = 1;
    else {
      this.spawnType = 0;
    }

    if (this.spawnType == 1) {
      if (this.spawnCount == 1) {
        for (int i = 0; i < this.spawnHistory.size(); i++)
          if (((Integer)this.spawnHistory.elementAt(i)).intValue() == 1)
            this.spawnType = 0;
      }
      else if (this.spawnCount >= 2) {
        for (int i = this.spawnHistory.size() - 2; i < this.spawnHistory.size(); i++)
          if (((Integer)this.spawnHistory.elementAt(i)).intValue() == 1) {
            this.spawnType = 0;
          }
      }
    }
    this.spawnHistory.addElement(new Integer(this.spawnType));
    this.spawnCount += 1;
  }

  private void updateObjects()
  {
    if (!this.objects.isEmpty()) {
      // Objects are handled only while the stage is still being played, so one pass never both
      // clears and fails it.
      for (int i = 0; i < this.objects.size() && this.state == 1; i++) {
        int[] data = (int[])this.objects.elementAt(i);
        // prevY is read before the move so the test compares positions across this step.
        int prevY = data[1] >> 6;
        data[1] += this.fallStep;
        // Fires when an item moves from above lineY - hitMargin to at least 2 pixels higher than
        // that: with lineY 177, prevY below 165 and new y at least 163. The & evaluates both
        // sides.
        if (((data[1] >> 6 >= this.lineY - 2 - this.hitMargin ? 1 : 0) & (prevY < this.lineY - this.hitMargin ? 1 : 0)) != 0) {
          if (isHit(data[0] >> 6, this.hitWidth, this.playerX + this.columnOffset, this.hitHeight)) {
            if (data[2] == 1)
              setPhase(6);
            else {
              // Decrementing i makes the loop revisit the element that shifted into this slot.
              this.objects.removeElementAt(i--);
              this.hitCount += 1;

              setCursorX(this.hitCount);
              if (this.hitCount >= this.targetCount)
                setPhase(5);
            }
            // Any catch, good or bad, starts the flash that drawEffect plays.
            this.hitFlash = true;
          }
          else {
            this.hitFlash = false;
            // update reads lost to keep timer expiry from failing the stage.
            this.lost = true;
          }

        }

        // At the top of the 23-pixel bar, a catchable item fails the stage and an avoidable one is
        // dropped.
        if (data[1] >> 6 >= GameCanvas.screenHeight - this.panelHeight - this.barHeight) {
          if (data[2] == 0)
            setPhase(6);
          else
            this.objects.removeElementAt(i--);
        }
      }
    }
  }

  /**
   * The last argument is a width: with playerX 100, objX must be 101 to 118 for the 9-pixel item
   * to lie inside the 28-pixel span.
   */
  private boolean isHit(int objX, int objWidth, int playerMinX, int playerMaxX)
  {
    return (objX > playerMinX) && (objX + objWidth < playerMinX + playerMaxX);
  }

  /**
   * While spawning, the chosen column's launcher plays one frame per update, the left set for type
   * 0 and the right for type 1; on its last frame it resets and releases an item at the column
   * point. Otherwise idle updates count as 50 ms each, so an interval of 2000 starts the next
   * launch after 40.
   */
  private void updateSpawning() {
    if (this.spawning) {
      if (this.spawnType == 0) {
        if (SceneAssets.cassLeftSprites[this.columnIndex].isLastFrame()) {
          this.spawning = false;
          SceneAssets.cassLeftSprites[this.columnIndex].setFrame(0);

          int[] data = { this.columnPos[this.columnIndex][0] << 6, this.columnPos[this.columnIndex][1] << 6, this.spawnType };

          this.objects.addElement(data);
        }
        else {
          SceneAssets.cassLeftSprites[this.columnIndex].nextFrame();
        }
      } else if (SceneAssets.cassRightSprites[this.columnIndex].isLastFrame()) {
        this.spawning = false;
        SceneAssets.cassRightSprites[this.columnIndex].setFrame(0);

        int[] data = { this.columnPos[this.columnIndex][0] << 6, this.columnPos[this.columnIndex][1] << 6, this.spawnType };

        this.objects.addElement(data);
      } else {
        SceneAssets.cassRightSprites[this.columnIndex].nextFrame();
      }
    } else if (this.spawnTimer * 50 >= this.spawnInterval) {
      this.spawning = true;
      this.spawnTimer = 0;
      chooseSpawnType();
    } else {
      this.spawnTimer += 1;
    }
  }

  private void drawBackdrop(Graphics g)
  {
  }

  /**
   * Facing 1 uses drawFrame offset by the 29-pixel width. Painting also drives the animation,
   * which advances only while moving and rests on frame 0 otherwise and after failure.
   */
  private void drawPlayer(Graphics g)
  {
    if (this.facing == 0) {
      SceneAssets.cassSprites[9].drawAt(g, this.playerX, this.lineY);
    } else {
      SceneAssets.cassSprites[9].drawFrame(g, this.playerX + 29, this.lineY, 1);
    }
    if (this.state == 6) {
      SceneAssets.cassSprites[9].setFrame(0);
    } else if (this.moving) {
      SceneAssets.cassSprites[9].nextFrame();
    } else
      SceneAssets.cassSprites[9].setFrame(0);
  }

  /**
   * Every launcher uses the set of the current spawnType, drawn 20 left of and 59 above its column
   * point; the loop runs over the left set's length, which must not exceed the four columns.
   */
  private void drawColumns(Graphics g)
  {
    for (int i = 0; i < SceneAssets.cassLeftSprites.length; i++)
      if (this.spawnType == 0) {
        SceneAssets.cassLeftSprites[i].drawAt(g, this.columnPos[i][0] - 20, this.columnPos[i][1] - 59);
      } else
        SceneAssets.cassRightSprites[i].drawAt(g, this.columnPos[i][0] - 20, this.columnPos[i][1] - 59);
  }

  /**
   * Drawn every frame; while hitFlash is set it advances one frame per paint and clears the flag
   * on its last frame.
   */
  private void drawEffect(Graphics g)
  {
    SceneAssets.cassSprites[18].drawAt(g, this.playerX, this.lineY);
    if (this.hitFlash) {
      if (SceneAssets.cassSprites[18].isLastFrame()) {
        this.hitFlash = false;
        SceneAssets.cassSprites[18].setFrame(0);
      } else
        SceneAssets.cassSprites[18].nextFrame();
    }
  }

  private void drawObjects(Graphics g)
  {
    if (!this.objects.isEmpty())
      for (int i = 0; i < this.objects.size(); i++) {
        int[] data = (int[])this.objects.elementAt(i);
        int x = data[0] >> 6;
        int y = data[1] >> 6;
        if (data[2] == 1)
          SceneAssets.cassSprites[15].drawAt(g, x, y);
        else
          SceneAssets.cassSprites[16].drawAt(g, x, y);
      }
  }

  /**
   * Command 22 fills the play area and tiles a sprite down the centre every 29 pixels, with one
   * extra row to cover any remainder.
   */
  public void drawScreen(int command)
  {
    switch (command)
    {
    case 22:
      Game.resetClip(SceneAssets.bufferGraphics);
      SceneAssets.bufferGraphics.setColor(8638463);
      SceneAssets.bufferGraphics.fillRect(0, 50, GameCanvas.screenWidth, GameCanvas.screenHeight - 50 - this.panelHeight);
      int h = (GameCanvas.screenHeight - this.panelHeight - 50) / 29;
      for (int i = 0; i <= h; i++) {
        SceneAssets.cassSprites[12].drawAt(SceneAssets.bufferGraphics, (GameCanvas.screenWidth - 29) / 2, 50 + i * 29);
      }
      Game.resetClip(SceneAssets.bufferGraphics);
      // A 15-pixel strip sits above the panel, and 23-pixel bars on each side leave a 29-pixel
      // centre gap: width 240 gives a left bar 105 wide and a right bar from 134, 106 wide.
      SceneAssets.bufferGraphics.setColor(8376576);
      SceneAssets.bufferGraphics.fillRect(0, GameCanvas.screenHeight - this.panelHeight - 15, GameCanvas.screenWidth, 15);
      SceneAssets.bufferGraphics.fillRect(0, GameCanvas.screenHeight - this.panelHeight + -23, (GameCanvas.screenWidth - 29) / 2, 23);
      SceneAssets.bufferGraphics.fillRect((GameCanvas.screenWidth - 29) / 2 + 29, GameCanvas.screenHeight - this.panelHeight + -23, GameCanvas.screenWidth - (GameCanvas.screenWidth - 29) / 2 - 29, 23);
      for (int i = 0; i < this.slotPos.length; i++)
        SceneAssets.cassSprites[14].drawAt(SceneAssets.bufferGraphics, GameCanvas.screenWidth / 2 + this.slotPos[i][0], GameCanvas.screenHeight - this.panelHeight + this.slotPos[i][1]);
      for (int i = 0; i < this.bottomSlots.length; i++)
        SceneAssets.cassSprites[13].drawAt(SceneAssets.bufferGraphics, GameCanvas.screenWidth / 2 + this.bottomSlots[i][0], GameCanvas.screenHeight - this.panelHeight + this.bottomSlots[i][1]);
      // Five rows of width/40 + 2 tiles, starting one tile up and left so partial tiles cover the
      // edges; width 240 gives 8 per row.
      for (int i = 0; i < 5; i++)
        for (int j = 0; j < GameCanvas.screenWidth / 40 + 2; j++)
          SceneAssets.cassSprites[19].drawAt(SceneAssets.bufferGraphics, (j - 1) * 40, (i - 1) * 20);
    }
  }
}

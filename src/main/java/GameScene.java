/*
 * Runs one mini-game in which the player steers a bird up or down toward a target gap while a
 * shadow chases it by replaying the bird's recorded path. A caller drives it through checkInput,
 * update and paint on each tick, and drawScreen fills the background. update dispatches on the
 * state field: 1 is play, 5 the win sequence and 6 the retry sequence. Positions are kept both in
 * whole pixels and in fixed point scaled by 64, so fractional speeds add up across ticks. The
 * timer fields at the top serve all phases, and -1000 milliseconds marks a round with no time
 * limit.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameScene
  implements Stage
{
  /**
   * Recomputes remainingTime from the wall clock while started and not paused, clamping it at 0.
   * Before start it shows the full duration, and while paused it keeps its last value. The outer
   * guard skips all of this for the untimed marker -1000, so remainingTime stays -1000.
   */
  public long remainingTime = 0;  public void updateTimer() { if (this.durationMillis > -1000l) {
      if (this.started) {
        if (!this.paused)
        {
          remainingTime = (durationMillis - (System.currentTimeMillis() - startedAt));
          if (remainingTime < 0)
            remainingTime = 0;
        } 
      } else {
        remainingTime = durationMillis;
      } } }
 public long startedAt = 0; 
  public long durationMillis = 10; 
  public boolean started = false; 
  public boolean paused = false; 
  
  public long pausedAt = 0;
  public int offsetX = 0; 
  public int offsetY = 0;
  /**
   * Resets the timer before storing the new length. For -1 seconds, durationMillis becomes -1000
   * and remainingTime gets the same marker, so isExpired reports false.
   */
  public void setDurationSeconds(int seconds)
  {
    resetTimer();

    durationMillis = (seconds * 1000); 
    if (durationMillis == -1000) remainingTime = -1000;
  } 
  public boolean isPaused() { return paused; }
  
  /**
   * update calls this on every play tick, so only the first call in a round records startedAt;
   * later calls only clear paused.
   */
  public void start() {
    if (!started) {
      startedAt = System.currentTimeMillis();
      started = true;
      updateTimer();
    }
    if (paused) {
      paused = false;
    }
  }

  public void resetTimer()
  {
    paused = false;
    started = false;
    remainingTime = 0l;
  }
  
  public void pauseTimer()
  {
    if (!paused) {
      paused = true;
      pausedAt = System.currentTimeMillis();
    }
  }
  
  /**
   * Moves startedAt forward by the length of the pause so the paused interval is not counted. For
   * example, a pause from 4000 to 5500 ms adds 1500 ms to startedAt.
   */
  public void resumeTimer()
  {
    if (paused) {
      paused = false;
      startedAt += System.currentTimeMillis() - pausedAt;
    }
  }
  
  public long getTimeLeft() { return remainingTime; }
  
  public boolean isExpired()
  {
    // True only for 0 or a negative value above -1000, so an untimed round never expires.
    return (remainingTime <= 0l) && (remainingTime > -1000l);
  }
  
  public int[] getPosition()
  {
    return new int[] { offsetX, offsetY };
  }
  
  public void setOffset(int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  private int level = 0;
  public int hudHeight;
  /**
   * Static, so every instance shares the last computed play-area centre.
   */
  public static int centerX;
  public static int centerY;
  /**
   * path collects one {x, y} pair per play tick for the shadow to replay.
   */
  private Vector path; private int pathIndex; private boolean following; private int birdX; private int birdY; private int birdXFixed; private int birdYFixed; private int forwardSpeedBase;
  private int verticalSpeedBase;
  private int forwardSpeed; private int verticalSpeed; private int birdOffsetX = -118; private int shadowX; private int shadowY; private int shadowXFixed; private int shadowSpeed; private int glideSpeedBase; private int shadowOffsetX = -70; private int shadowOffsetY = -7; private int targetX;
  private int targetY;
  private int targetOffsetX = 36; private int targetOffsetY = 11; private int spawnRange; private int birdSize = 30;
  
  private int birdPadding = 8; private int hitDistance = 50;
  
  /**
   * Each pillar and cloud row holds x, y, fixed x and fixed y, then two velocity slots: clouds
   * move by slot 4 (horizontal), pillars by slot 5 (vertical).
   */
  private int[][] pillars; private int pillarCount; private int pillarMargin = 6; private int pillarInset = 13;
  
  private int[][] clouds; private int cloudCount; private int cloudMargin = 20; private int cloudInset = 18;
  
  /**
   * Equals -50, so a shadow following the path sits 50 pixels left of the recorded bird position.
   */
  private final int shadowLag = -hitDistance; private int waitTimer;
  private final int waitLimit = 1500;
  private boolean movingUp;
  private boolean movingDown; private boolean landed; private boolean passedTop; private boolean inGap;
  private final int gapMargin = 10;
  private int prevBirdX;
  private int prevShadowX;
  private int gapTopInset = 4; private int gapBottomInset = 17;
  
  private int birdLeftInset = 3; private int birdRightInset = 9;
  
  private int shadowSize = 36;
  
  private int shadowYOffset = -2;
  /**
   * Band colours passed to the background fill in drawScreen.
   */
  private final int[] colors = { 6280148, 5099732, 4443604, 3787476, 2079957, 
    766166, 109270, 43478, 42965, 40402, 38864 };
  
  private int state;
  private final int stepSize = 1;
  private final int maxLives = 5;
  private final int retryCode = 6;
  
  public GameScene(int stageId, int level)
  {
    init(stageId, level);
  }
  
  public void setHudHeight(int height)
  {
    hudHeight = height;
    updateCenter();
  }
  
  /**
   * Centres the area between the top strip ending at y=16 and the HUD. With a 320-pixel screen and
   * hudHeight 0, centerY = (320 - 0 - 16) / 2 + 16 = 168.
   */
  public void updateCenter()
  {
    centerX = (GameView.screenWidth / 2);
    centerY = ((GameView.screenHeight - hudHeight - 16) / 2 + 16);
  }
  
  public int getOffset()
  {
    return hudHeight;
  }
  
  public void init(int stageId, int level)
  {
    this.level = level;
    switch (stageId) {
    // Only stage 26 sets up a level; any other stage id leaves the scene uninitialised with state
    // 0, where update and paint do nothing.
    case 26:  initLevel();
      setPhase(1);
    }
  }
  
  public int getLevel()
  {
    return level;
  }
  
  /**
   * Phases 5 and 6 start their GameUtils sequences and freeze the clock; any value is then stored
   * as state.
   */
  public void setPhase(int phase) {
    switch (phase) {
    case 5: GameUtils.startRound(hudHeight, level);
      pauseTimer();
      break;
    case retryCode: GameUtils.startRetry();
      pauseTimer();
    }
    state = phase;
  }
  
  /**
   * Directions are latched: a press sets one flag and clears the other, and the bird keeps moving
   * that way until the opposite key is pressed.
   */
  public void checkInput() {
    switch (state) {
    case 1: if ((GameView.getKeyState() == 1) || (GameView.getKeyState() == 32768)) {
        movingUp = true;
        movingDown = false;
      }
      if ((GameView.getKeyState() == 2) || (GameView.getKeyState() == -1024)) {
        movingDown = true;
        movingUp = false;
      }
      break;
    }
  }
  
  /**
   * In phase 1 the order matters: the bird moves and records its path before the shadow reads from
   * it, and the catch and exit checks see this tick's positions. updateTimer runs last in every
   * state.
   */
  public void update() {
    switch (state) {
    case 1: start();
      if (isExpired()) setPhase(retryCode);
      updatePlayer();
      checkShadowCatch();
      checkFallOrWait();
      updateObstacles();
      break;
    case 5: updateObstacles();
    	GameUtils.addWinProgress();
      break;
    case retryCode: GameUtils.addLoseProgress();
    }
    
    updateTimer();
  }
  
  public void paint(Graphics g) {
    switch (state) {
    case 1: paintClouds(g);
      paintGoal(g);
      paintPlayer(g);
      paintShadow(g);
      paintMarker(g);
      break;
    case 5: paintClouds(g);
      paintGoal(g);
      paintPlayer(g);
      paintShadow(g);
      paintMarker(g);
      GameUtils.drawPraiseTextAt(g, centerX, centerY);
      break;
    case retryCode: paintClouds(g);
      paintGoal(g);
      paintPlayer(g);
      paintShadow(g);
      paintMarker(g);
      GameUtils.drawRetryText(g, centerX, centerY);
    }
  }
  
  private void initLevel()
  {
    resetLevel();
  }
  
  private void resetLevel() {
    // Recomputes the centre first, because placement and target coordinates derive from centerX
    // and centerY.
    setHudHeight(0); 
    setDifficulty();
    placePlayer();
    // Speeds are base/20 pixels per tick in fixed point: base 40 gives (40 << 6) / 20 = 128, which
    // is 2 pixels, and base 70 gives 224, which is 3.5 pixels.
    forwardSpeed = (forwardSpeedBase << 6) / 20;
    verticalSpeed = (verticalSpeedBase << 6) / 20;
    shadowSpeed = (glideSpeedBase << 6) / 20;
    
    shadowXFixed = (shadowX << 6);
    
    birdXFixed = (birdX << 6);
    birdYFixed = (birdY << 6);
    targetX = (centerX + targetOffsetX);
    targetY = (centerY + targetOffsetY);
    movingUp = false;
    movingDown = false;
    landed = false;
    passedTop = false;
    inGap = false;
    
    initObstacles();
    path = new Vector();
    pathIndex = 0;following = false;
  }
  
  private void placePlayer()
  {
    birdX = (centerX + birdOffsetX);
    // With spawnRange 60 and birdPadding 8, this gives centerY - 30 + nextRandom(60) - 4.
    birdY = (centerY - spawnRange / 2 + GameUtils.nextRandom(spawnRange) - birdPadding / 2);
    
    shadowX = (birdX + shadowOffsetX);
    shadowY = (birdY + shadowOffsetY);
    prevBirdX = birdX;
    prevShadowX = shadowX;
  }
  
  private void initObstacles()
  {
    initClouds();
    initPillars();
  }
  
  private void initClouds() {
    cloudCount = (GameUtils.nextRandom(2) + 1);
    clouds = new int[cloudCount][6];
    for (int i = 0; i < cloudCount; i++) {
      clouds[i][0] = GameUtils.nextRandom(GameView.screenWidth - cloudMargin);
      clouds[i][1] = (GameUtils.nextRandom(GameView.screenHeight - hudHeight - 16 - cloudInset) + 16);
      
      clouds[i][2] = (clouds[i][0] << 6);
      clouds[i][3] = (clouds[i][1] << 6);
      
      // The + binds tighter than <<, so the sum is shifted before dividing. A draw of 0 gives (60
      // << 6) / 20 = 192, which is 3 pixels per tick, with a random sign choosing the direction.
      clouds[i][4] = ((GameUtils.nextRandom(60) + 60 << 6) / 20 * (GameUtils.nextRandom(2) == 0 ? -1 : 1));
      
      clouds[i][5] = 0;
    }
  }
  
  private void initPillars() {
    pillarCount = (GameUtils.nextRandom(2) + 2);
    pillars = new int[pillarCount][6];
    for (int i = 0; i < pillarCount; i++) {
      pillars[i][0] = GameUtils.nextRandom(GameView.screenWidth - pillarMargin);
      pillars[i][1] = (GameUtils.nextRandom(GameView.screenHeight - hudHeight - 16 - pillarInset) + 16);
      
      pillars[i][2] = (pillars[i][0] << 6);
      pillars[i][3] = (pillars[i][1] << 6);
      
      pillars[i][4] = 0;
      
      // Always negative, so pillars only rise.
      pillars[i][5] = ((-(GameUtils.nextRandom(60) + 60) << 6) / 20);
    }
  }
  
  private void updateObstacles()
  {
    updateClouds();
    updatePillars();
  }
  
  private void updateClouds() {
    for (int i = 0; i < cloudCount; i++) {
      clouds[i][2] += clouds[i][4];
      clouds[i][0] = (clouds[i][2] >> 6);
      
      // A rightward cloud past screenWidth restarts at -cloudMargin with a new y. A leftward one
      // past -cloudMargin restarts at screenWidth.
      if (clouds[i][4] > 0) {
        if (clouds[i][0] > GameView.screenWidth) {
          clouds[i][1] = (GameUtils.nextRandom(GameView.screenHeight - hudHeight - 16 - cloudInset) + 16);
          clouds[i][0] = -cloudMargin;
          clouds[i][2] = (clouds[i][0] << 6);
          clouds[i][3] = (clouds[i][1] << 6);
        }
      } else if (clouds[i][0] < -cloudMargin) {
        clouds[i][1] = (GameUtils.nextRandom(GameView.screenHeight - hudHeight - 16 - cloudInset) + 16);
        clouds[i][0] = GameView.screenWidth;
        clouds[i][2] = (clouds[i][0] << 6);
        clouds[i][3] = (clouds[i][1] << 6);
      }
    }
  }
  
  private void updatePillars() {
    for (int i = 0; i < pillarCount; i++) {
      pillars[i][3] += pillars[i][5];
      pillars[i][1] = (pillars[i][3] >> 6);
      // A pillar rising above y=16 reappears at the bottom of the play area at a new random x.
      if (pillars[i][1] < 16) {
        pillars[i][0] = GameUtils.nextRandom(GameView.screenWidth - pillarMargin);
        pillars[i][1] = (GameView.screenHeight - hudHeight - pillarInset);
        pillars[i][2] = (pillars[i][0] << 6);
        pillars[i][3] = (pillars[i][1] << 6);
      }
    }
  }
  
  private void updatePlayer()
  {
    updatePlayerX();
    updateShadow();
  }
  
  /**
   * The gap test runs only on the tick when the bird's right edge first reaches targetX + 10,
   * which is found by comparing against prevBirdX. Vertical steering stops once inGap is set.
   */
  private void updatePlayerX() {
    if (!passedTop) {
      prevBirdX = birdX;
      birdXFixed += forwardSpeed;
      birdX = (birdXFixed >> 6);
      if ((movingUp) && (!inGap)) {
        birdYFixed -= verticalSpeed;
        birdY = (birdYFixed >> 6);
        if (birdY < 16) {
          birdY = 16;
          birdYFixed = (birdY << 6);
        }
      } else if ((movingDown) && (!inGap)) {
        birdYFixed += verticalSpeed;
        birdY = (birdYFixed >> 6);
        if (birdY + birdPadding > GameView.screenHeight - hudHeight) {
          birdY = (GameView.screenHeight - hudHeight - birdPadding);
          birdYFixed = (birdY << 6);
        }
      }
      if ((birdX + birdSize >= targetX + 10) && (prevBirdX + birdSize < targetX + 10)) {
        checkGap();
      }
    }
    // Once passedTop is set, forward motion stops and the bird is held with its right edge at
    // targetX + 10, while the same position keeps being appended to path.
    if (passedTop) {
      birdX = (targetX + 10 - birdSize);
    }
    int[] curPos = { birdX, birdY };
    // path grows by exactly one entry per play tick. pathIndex advances by at most one per tick,
    // so elementAt in updateShadow stays in bounds.
    path.addElement(curPos);
  }
  
  /**
   * The shadow first glides at shadowSpeed. Once shadowX + 50 passes the x of the path entry at
   * pathIndex, it snaps to that entry and then replays one recorded bird position per tick,
   * trailing the bird's route with a delay.
   */
  private void updateShadow() {
    if (!landed) {
      prevShadowX = shadowX;
      if (following) {
        int[] curPos = (int[])path.elementAt(pathIndex);
        shadowX = (curPos[0] + shadowLag);
        shadowY = (curPos[1] + shadowOffsetY);
        pathIndex += 1;
      } else {
        shadowXFixed += shadowSpeed;
        shadowX = (shadowXFixed >> 6);
        int[] curPos = (int[])path.elementAt(pathIndex);
        if (shadowX - shadowLag > curPos[0]) {
          shadowX = (curPos[0] + shadowLag);
          shadowY = (curPos[1] + shadowOffsetY);
          following = true;
          pathIndex += 1;
        }
      }
      // Like the gap test, this fires only on the crossing tick, and it lands only if the bird
      // already entered the gap.
      if ((shadowX + shadowSize >= targetX + 10) && (prevShadowX + shadowSize < targetX + 10)) {
        checkLanding();
      }
    } else {
      shadowX = (targetX + 10 - shadowSize);
      shadowY = (targetY + shadowYOffset);
    }
  }
  
  /**
   * Triggers when the shadow comes within 50 pixels of the bird. While following, this means the
   * replayed x has caught up with the bird's current x, as happens once passedTop holds the bird
   * still.
   */
  private void checkShadowCatch() {
    if (shadowX + hitDistance >= birdX) {
      setPhase(retryCode);
    }
  }
  
  private void checkFallOrWait() {
    // A bird that flies past screenWidth + birdSize without landing sends the round to retry.
    if ((birdX > GameView.screenWidth + birdSize) && (!landed)) {
      setPhase(retryCode);
    }
    // After landing, waitTimer grows by 50 per tick and reaches 1500 after 30 ticks, when the win
    // phase begins.
    if (landed) {
      pauseTimer();
      if (waitTimer >= 1500) {
        waitTimer = 0;
        setPhase(5);
      }
      else {
        waitTimer += 50;
      } } }
  /**
   * With targetY as T, a birdY from T+2 to T+7 fits the gap. A birdY from T-8 to T+1, or T+8 and
   * below, sets passedTop. A bird at T-9 or higher crosses with neither flag set.
   */
  private void checkGap() { if ((birdY + birdLeftInset > targetY + gapTopInset) && (birdY + birdRightInset < targetY + gapBottomInset)) {
      inGap = true;
    } else if (((birdY + birdLeftInset <= targetY + gapTopInset) && (birdY + birdRightInset > targetY)) || 
      (birdY + birdRightInset >= targetY + gapBottomInset)) {
      passedTop = true;
    } }
  private void checkLanding() { 
	  if (inGap) landed = true; 
  }
  
  /**
   * Leftward clouds use frame 1, drawn cloudMargin pixels further right. Pillars are drawn after
   * the clouds, so they appear over them.
   */
  private void paintClouds(Graphics g) {
    for (int i = 0; i < cloudCount; i++) {
      if (clouds[i][4] > 0) {
        SpriteBank.swimSprites[6].draw(g, clouds[i][0], clouds[i][1]);
      } else {
        SpriteBank.swimSprites[6].drawFrame(g, clouds[i][0] + cloudMargin, clouds[i][1], 1);
      }
    }
    for (int i = 0; i < pillarCount; i++) {
      SpriteBank.swimSprites[5].draw(g, pillars[i][0], pillars[i][1]);
    }
  }
  
  private void paintShadow(Graphics g) {
    // A landed shadow switches to sprite 2 and advances its animation on each paint.
    if (landed) {
      SpriteBank.swimSprites[2].draw(g, shadowX, shadowY);
      SpriteBank.swimSprites[2].nextFrame();
    } else {
      SpriteBank.swimSprites[1].draw(g, shadowX, shadowY);
    }
  }
  
  private void paintPlayer(Graphics g) {
    SpriteBank.swimSprites[0].draw(g, birdX, birdY);
    // The bird's animation stops in the retry phase.
    if (state != 6) SpriteBank.swimSprites[0].nextFrame();
  }
  
  private void paintMarker(Graphics g) {
    SpriteBank.swimSprites[3].draw(g, targetX, targetY);
  }
  
  private void paintGoal(Graphics g) {
    SpriteBank.swimSprites[4].draw(g, targetX, targetY);
  }
  
  /**
   * Only phase 26 paints: it fills the back buffer from y=16 down to the HUD with the colors
   * bands.
   */
  public void drawScreen(int phase, int yOffset) {
    switch (phase) {
    case 26: 
      GameUtils.setFullClip(SpriteBank.bufferGraphics);
      GameUtils.fillBandsRange(SpriteBank.bufferGraphics, colors, 16, GameView.screenHeight - hudHeight);
    }
  }
  
  /**
   * Levels raise glide, forward and vertical speeds together and widen spawnRange, and each listed
   * level makes the round untimed. Other level values leave these fields unchanged.
   */
  private void setDifficulty() {
    switch (this.level) {
    case 0:
      glideSpeedBase = 40;
      forwardSpeedBase = 40;
      verticalSpeedBase = 40;
      spawnRange = 60;
      setDurationSeconds(-1);setOffset(-1, -1);
      break;
    case 1:
      glideSpeedBase = 70;
      forwardSpeedBase = 70;
      verticalSpeedBase = 70;
      spawnRange = 75;
      setDurationSeconds(-1);setOffset(-1, -1);
      break;
    case 2:
      glideSpeedBase = 90;
      forwardSpeedBase = 90;
      verticalSpeedBase = 90;
      spawnRange = 90;
      setDurationSeconds(-1);
      setOffset(-1, -1);
      break;
    case 3:
      glideSpeedBase = 90;
      forwardSpeedBase = 90;
      verticalSpeedBase = 90;
      spawnRange = 90;
      setDurationSeconds(-1);
      setOffset(-1, -1);
    }
  }
}

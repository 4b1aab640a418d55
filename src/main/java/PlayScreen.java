/*
 * Runs two timed mini-games on one screen, chosen by the command passed to the constructor or
 * handleCommand. With command 2 the player moves the character and the tiled background together
 * toward a fixed 80×80 window at the screen center, while the character is pushed away whenever it
 * comes near. With command 12 the player moves a cursor over a randomly roaming character and gets
 * one shot at it. An integer phase selects what checkInput, update and paint do; checkInput sets
 * direction and shot flags that update then consumes, and setPhase records the phase and starts
 * the failure or result effects in Game. Positions are kept in fixed point with six fraction bits
 * (64 units per pixel), and a millisecond countdown moves either mode to a failure phase when it
 * reaches zero.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayScreen implements GameScreen4 {
   
   public long timeLeft = 0;  // remaining ms
   public long startTime = 0;  // start time
   public long durationMs = 10;  // length in ms
   public boolean timing = false;  // counting
   public boolean paused = false;  // paused
   public long pauseStart = 0;  // when the pause began
   public int posX = 0;
   public int posY = 0;
   /**
    * Height kept free at the bottom of the screen; the playfield runs from y = 50 down to
    * screenHeight - offsetY, and both modes set it to 30.
    */
   public int offsetY;
   /**
    * Static, so every instance shares the last center computed by updateCenter; the arrow and the
    * fail and result text are placed from it.
    */
   public static int centerX;
   public static int centerY;
   /**
    * Levels 0 to 3 pick sizes, speeds and durations in setLevelSizes and setLevelSpeeds; other
    * values skip those switches and leave the fields unchanged.
    */
   private int level = 0;
   /**
    * Cursor direction from the keys in phase 7, numbered 0 to 7 clockwise from up (0 up, 2 right,
    * 4 down, 6 left on screen), or -1 for no movement.
    */
   private int aimDir;
   private int charX;
   private int charY;
   /**
    * Fixed-point copies of charX and charY in 1/64 pixel; movement adds to these and the pixel
    * fields are their values shifted right by 6, so sub-pixel steps accumulate.
    */
   private int charFixedX;
   private int charFixedY;
   /**
    * Per-level distance in pixels the character covers in 20 updates; stepX = spriteW * 64 / 20,
    * so 30 gives 96 units, 1.5 pixels per update.
    */
   private int spriteW;
   private int stepX;
   private int spriteH;
   private int stepY;
   private final int frameW = 46;
   private final int frameH = 60;
   private int targetX;
   private int targetY;
   /**
    * Pixels moved in 20 updates by the keys in phase 1; 80 gives speedX = 80 * 64 / 20 = 256
    * units, 4 pixels per update.
    */
   private int moveW;
   private int speedX;
   private int moveH;
   private int speedY;
   private final int targetW = 80;
   private final int targetH = 80;
   private final int dialogW = 27;
   private final int cursorOffset = 15;
   /**
    * Cursor top-left in pixels for phase 7, with screenFixedX and screenFixedY as its 1/64-pixel
    * copies.
    */
   private int screenX;
   private int screenY;
   private int screenFixedX;
   private int screenFixedY;
   private final int pieceW = 44;
   private final int pieceH = 46;
   /**
    * Cursor distance in pixels per 20 updates; 120 gives 384 units, 6 pixels per update, and a
    * diagonal component of 384 * 45 >> 6 = 270.
    */
   private int maxSpeedW;
   private int maxSpeedH;
   /**
    * stepDiagY drives horizontal cursor moves, stepDiagFixed vertical ones and stepDiagFixed2 each
    * axis of a diagonal; stepDiagX is the diagonal component for the character.
    */
   private int stepDiagY;
   private int stepDiagFixed;
   private int stepDiagFixed2;
   private int stepDiagX;
   /**
    * Border added on each side of the character frame in applyMove; the push starts once this
    * enlarged box overlaps the window.
    */
   private int margin;
   private final int cellW = 80;
   private final int speedDiv = 20;
   /**
    * Character heading in phase 7, with the same 0 to 7 numbering as aimDir, applied by moveByDir.
    */
   private int moveDir;
   private final int noneDir = -1;
   private final int dirSlot0 = 0;
   private final int dirSlot1 = 1;
   private final int dirSlot2 = 2;
   private final int dirSlot3 = 3;
   private final int dirSlot4 = 4;
   private final int dirSlot5 = 5;
   private final int dirSlot6 = 6;
   private final int dirSlot7 = 7;
   /**
    * Updates left before tickTurn picks a new heading.
    */
   private int turnTimer;
   private final int windowGap = 20;
   private final int hitOffsetX = 8;
   private final int hitOffsetY = 10;
   private final int hitWidth = 30;
   private final int hitHeight = 40;
   private final int tipOffsetX = 14;
   private final int tipOffsetY = 15;
   private final int tipWidth = 4;
   private final int tipHeight = 4;
   /**
    * Set only by initIntro and cleared when the shot is taken, so each phase-7 round allows one
    * shot; hitFlag is true only for the update after that key press.
    */
   private boolean armed;
   private boolean hitFlag;
   /**
    * Whether the cursor tip lies on the character hit box; paintCharacter draws an overlay while
    * it is set.
    */
   private boolean hoverFlag;
   /**
    * Direction from the screen center to the character, 0 to 7 counterclockwise from right (0
    * right, 2 up, 4 left, 6 down), set by updateAimDir and used both to push the character and to
    * choose the arrow sprite.
    */
   private int aimIndex;
   /**
    * Slope thresholds in 1/256 units (dy * 256 / dx), one pair per quadrant with signs matching
    * that quadrant's slopes, splitting each quadrant into a near-horizontal, a diagonal and a
    * near-vertical band.
    */
   private final int[] angleBands = new int[]{
      106,  618, -618, -106,
      106,  618, -618, -106
   };
   private final int sideLimit = 39;
   private boolean flipFlag;
   /**
    * Counts 0 to 7 and is halved in paintCharacter, so each of four sprite frames lasts two
    * updates.
    */
   private int animFrame;
   private int scrollX;
   private int scrollY;
   private int scrollFixedX;
   private int scrollFixedY;
   private final int aimDistance = 70;
   public Image glassImage;
   private final int burstStagger = 3;
   /**
    * Updates since the burst began in phase 5; copy i of the burst shows once this exceeds
    * burstStagger * i.
    */
   private int frameIdx;
   /**
    * Offsets from the character's top-left for the six burst copies drawn by paintBurst, rising 10
    * pixels per copy while swinging between x 9 and 25.
    */
   private final int[][] pathOffsets = new int[][]{
      {17,-10},
      {25,-20},
      {17,-30},
      {9,-40},
      {17,-50},
      {25,-60}
   };
   private int[][] trail;
   private final int diagonalScale = 181;
   /**
    * 1 play, 4 time-out and 5 caught for command 2; 7 play, 9 miss or time-out and 10 hit for
    * command 12. Other values make checkInput and paint do nothing and leave update only
    * refreshing the timer.
    */
   private int phase;
   /**
    * Arrow position relative to the screen center, set by applyAimOffset.
    */
   private int[] aimOffset;
   private int tickCount;

   public boolean isPaused() {
      return this.paused;
   }

   /**
    * Recomputes timeLeft from the wall clock only while timing and not paused, clamping at 0;
    * before startTimer it shows the full duration, and a duration of -1000 or less skips
    * everything. Example: a 15000 ms duration started at 1000 leaves 5000 at 11000.
    */
   public void refreshTimer() {
      if (this.durationMs > -1000L) {
         if (this.timing) {
            if (!this.paused) {
               this.timeLeft = this.durationMs - (System.currentTimeMillis() - this.startTime);
               if (this.timeLeft < 0L) {
                  this.timeLeft = 0L;
               }
            }
         } else {
            this.timeLeft = this.durationMs;
         }
      }

   }

   /**
    * Resets the countdown first; -1 seconds becomes -1000, which is written to timeLeft directly
    * because refreshTimer will not touch it, and isExpired treats it as not expired.
    */
   public void setDurationSeconds(int seconds) {
      this.clearTimer();
      this.durationMs = (long)(seconds * 1000);
      if (this.durationMs == -1000L) {
         this.timeLeft = -1000L;
      }

   }

   /**
    * Called every update in phases 1 and 7, but only the first call records startTime. Clearing
    * paused here leaves startTime unchanged, so a pause ended this way counts toward elapsed time,
    * unlike resumeTimer.
    */
   public void startTimer() {
      if (!this.timing) {
         this.startTime = System.currentTimeMillis();
         this.timing = true;
         this.refreshTimer();
      }

      if (this.paused) {
         this.paused = false;
      }

   }

   public void clearTimer() {
      this.paused = false;
      this.timing = false;
      this.timeLeft = 0L;
   }

   /**
    * Freezes timeLeft, since refreshTimer skips paused timers, and notes when the pause began; a
    * second call keeps the first start time.
    */
   public void pauseTimer() {
      if (!this.paused) {
         this.paused = true;
         this.pauseStart = System.currentTimeMillis();
      }

   }

   /**
    * Moves startTime forward by the pause length so paused time is not counted: a pause from 5000
    * to 7000 with startTime 1000 gives startTime 3000.
    */
   public void resumeTimer() {
      if (this.paused) {
         this.paused = false;
         this.startTime += System.currentTimeMillis() - this.pauseStart;
      }

   }

   public long getTimeLeft() {
      return this.timeLeft;
   }

   /**
    * True once the countdown reaches 0; the -1000 value of an untimed round fails the second test.
    */
   public boolean isExpired() {
      return this.timeLeft <= 0L && this.timeLeft > -1000L;
   }

   public int[] getPosition() {
      return new int[]{this.posX, this.posY};
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * If glass.png fails to load, the trace is printed and construction continues with glassImage
    * null.
    */
   public PlayScreen(int index, int phaseVal) {
      try {
         this.glassImage = Image.createImage("/Image/glass.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }
      // Picks the mode and level right away, so a new instance is ready for update and paint.
      this.handleCommand(index, phaseVal);
   }

   public void setOffset(int value) {
      this.offsetY = value;
      this.updateCenter();
   }

   /**
    * Centers on the band between the 50-pixel top strip and the bottom reserve: with a 240×320
    * screen and offsetY 30, centerX is 120 and centerY is (320 - 30 - 50) / 2 + 50 = 170.
    */
   public void updateCenter() {
      this.centerX = GameCanvas.screenWidth / 2;
      this.centerY = (GameCanvas.screenHeight - this.offsetY - 50) / 2 + 50;
   }

   public int getScrollOffset() {
      return this.offsetY;
   }

   /**
    * x is stored as the level for any key; keys other than 2 and 12 neither initialize a mode nor
    * change the phase.
    */
   public void handleCommand(int key, int x) {
      level = x;
      switch (key) {
         case 2:
            startPlay();
            setPhase(1);
            break;
         case 12:
            startIntro();
            setPhase(7);
            break;
      }
   }

   public int getStage() {
      return level;
   }

   /**
    * The end phases pause the countdown so the shown time freezes; 4 and 9 reset the failure
    * display in Game, 5 and 10 start the stage result with the offset and level, and phase is
    * assigned only after these calls.
    */
   public void setPhase(int index) {
      switch (index) {
         case 4:
            Game.resetFailure();
            pauseTimer();
            break;
         case 5:
            tickCount = 0;
            frameIdx = 0;
            pauseTimer();
            Game.startStage(offsetY, level);
            break;
         case 9:
            Game.resetFailure();
            pauseTimer();
            break;
         case 10:
            Game.startStage(offsetY, level);
            tickCount = 0;
            flipFlag = true;
            pauseTimer();
            break;
      }
      phase = index;
   }

   /**
    * The key state is read fresh for each test; the combined bit pairs and their exact values are
    * checked before the single directions, so a diagonal wins over its axes.
    */
   public void checkInput() {
      switch (phase) {
         case 1:
            if (((GameCanvas.getKeyState() & 4) != 0 && (GameCanvas.getKeyState() & 1) != 0) || GameCanvas.getKeyState() == 16384) {
               // Diagonal: each axis moves speedX * 45 >> 6, about 0.7 of a straight step, e.g.
               // 256 * 45 >> 6 = 180 units. The character and the background scroll change by the
               // same amount, so they stay aligned.
               charFixedX += speedX * 45 >> 6;
               charX = charFixedX >> 6;
               charFixedY += speedY * 45 >> 6;
               charY = charFixedY >> 6;
               scrollFixedX += speedX * 45 >> 6;
               scrollX = scrollFixedX >> 6;
               scrollFixedY += speedY * 45 >> 6;
               scrollY = scrollFixedY >> 6;
            } else if (((GameCanvas.getKeyState() & 4) != 0 && (GameCanvas.getKeyState() & 2) != 0) || GameCanvas.getKeyState() == -2048) {
               charFixedX += speedX * 45 >> 6;
               charX = charFixedX >> 6;
               charFixedY -= speedY * 45 >> 6;
               charY = charFixedY >> 6;
               scrollFixedX += speedX * 45 >> 6;
               scrollX = scrollFixedX >> 6;
               scrollFixedY -= speedY * 45 >> 6;
               scrollY = scrollFixedY >> 6;
            } else if (((GameCanvas.getKeyState() & 8) != 0 && (GameCanvas.getKeyState() & 1) != 0) || GameCanvas.getKeyState() == -32768) {
               charFixedX -= speedX * 45 >> 6;
               charX = charFixedX >> 6;
               charFixedY += speedY * 45 >> 6;
               charY = charFixedY >> 6;
               scrollFixedX -= speedX * 45 >> 6;
               scrollX = scrollFixedX >> 6;
               scrollFixedY += speedY * 45 >> 6;
               scrollY = scrollFixedY >> 6;
            } else if (((GameCanvas.getKeyState() & 8) != 0 && (GameCanvas.getKeyState() & 2) != 0) || GameCanvas.getKeyState() == -256) {
               charFixedX -= speedX * 45 >> 6;
               charX = charFixedX >> 6;
               charFixedY -= speedY * 45 >> 6;
               charY = charFixedY >> 6;
               scrollFixedX -= speedX * 45 >> 6;
               scrollX = scrollFixedX >> 6;
               scrollFixedY -= speedY * 45 >> 6;
               scrollY = scrollFixedY >> 6;
            } else if ((GameCanvas.getKeyState() & 4) != 0 || GameCanvas.getKeyState() == -16384) {
               // Bit 4 alone moves right by a full step; bits 8, 1 and 2 below move left, down and
               // up.
               charFixedX += speedX;
               charX = charFixedX >> 6;
               scrollFixedX += speedX;
               scrollX = scrollFixedX >> 6;
            } else if ((GameCanvas.getKeyState() & 8) != 0 || GameCanvas.getKeyState() == -8192) {
               charFixedX -= speedX;
               charX = charFixedX >> 6;
               scrollFixedX -= speedX;
               scrollX = scrollFixedX >> 6;
            } else if ((GameCanvas.getKeyState() & 1) != 0 || GameCanvas.getKeyState() == 32768) {
               charFixedY += speedY;
               charY = charFixedY >> 6;
               scrollFixedY += speedY;
               scrollY = scrollFixedY >> 6;
            } else if ((GameCanvas.getKeyState() & 2) != 0 || GameCanvas.getKeyState() == -1024) {
               charFixedY -= speedY;
               charY = charFixedY >> 6;
               scrollFixedY -= speedY;
               scrollY = scrollFixedY >> 6;
            }
            break;
         case 7:
            // Maps the same key tests to a cursor direction; no key gives -1, which stops the
            // cursor in stepMove.
            if (((GameCanvas.getKeyState() & 4) != 0 && (GameCanvas.getKeyState() & 1) != 0) || GameCanvas.getKeyState() == 16384) {
               aimDir = 7;
            } else if (((GameCanvas.getKeyState() & 4) != 0 && (GameCanvas.getKeyState() & 2) != 0) || GameCanvas.getKeyState() == -2048) {
               aimDir = 5;
            } else if (((GameCanvas.getKeyState() & 8) != 0 && (GameCanvas.getKeyState() & 1) != 0) || GameCanvas.getKeyState() == -32768) {
               aimDir = 1;
            } else if (((GameCanvas.getKeyState() & 8) != 0 && (GameCanvas.getKeyState() & 2) != 0) || GameCanvas.getKeyState() == -256) {
               aimDir = 3;
            } else if ((GameCanvas.getKeyState() & 4) != 0 || GameCanvas.getKeyState() == -16384) {
               aimDir = 6;
            } else if ((GameCanvas.getKeyState() & 8) != 0 || GameCanvas.getKeyState() == -8192) {
               aimDir = 2;
            } else if ((GameCanvas.getKeyState() & 1) != 0 || GameCanvas.getKeyState() == 32768) {
               aimDir = 0;
            } else if ((GameCanvas.getKeyState() & 2) != 0 || GameCanvas.getKeyState() == -1024) {
               aimDir = 4;
            } else {
               aimDir = -1;
            }
            // Firing needs one of two exact key states while armed; the keys are cleared so the
            // press is not read again, and hitFlag lasts only until the next checkInput.
            if (armed && (GameCanvas.getKeyState() == 256 || GameCanvas.getKeyState() == -4096)) {
               armed = false;
               hitFlag = true;
               GameCanvas.clearKeys();
            } else {
               hitFlag = false;
            }
            break;
      }
   }

   /**
    * refreshTimer runs at the end of every update, whatever the phase.
    */
   public void update() {
      switch (phase) {
         case 1:
            // Starts the countdown on the first play update; the time-out check comes before
            // movement, and the rest of this case still runs in the same update.
            startTimer();
            if (isExpired()) {
               setPhase(4);
            }
            // Order matters: the aim direction is computed first, applyMove uses it to push the
            // character, then checkCatch tests the new position.
            applyAimOffset();
            applyMove();
            checkCatch();
            break;
         case 4:
            Game.addTimerBonus();
            break;
         case 5:
            Game.addScore();
            frameIdx++;
            break;
         case 7:
            startTimer();
            if (isExpired()) {
               setPhase(9);
            }
            // Character and cursor move first, then checkHit uses the new positions and the shot
            // flag set by checkInput.
            updateGame();
            checkHit();
            ++animFrame;
            if (animFrame >= 8) {
               animFrame = 0;
            }
            break;
         case 9:
            updateGame();
            ++animFrame;
            if (animFrame >= 8) {
               animFrame = 0;
            }
            Game.addTimerBonus();
            break;
         case 10:
            updateGame();
            ++animFrame;
            if (animFrame >= 8) {
               animFrame = 0;
               // In the hit phase flipFlag toggles every 8 updates, swapping the character sprite
               // set in paintCharacter.
               flipFlag = !flipFlag;
            }
            ++tickCount;
            Game.addScore();
            break;
      }
      refreshTimer();
   }

   /**
    * In the command-2 phases the tiles and character are drawn under the black frame so only the
    * window shows them, with the arrow on top; phase 5 drops the frame and adds the burst.
    */
   public void paint(Graphics graphics) {
      switch (phase) {
         case 1:
            paintBackground(graphics);
            paintShadow(graphics);
            paintFrame(graphics);
            paintAim(graphics);
            break;
         case 4:
            paintBackground(graphics);
            paintShadow(graphics);
            paintFrame(graphics);
            paintAim(graphics);
            Game.drawFailText(graphics, centerX, centerY);
            break;
         case 5:
            paintBackground(graphics);
            paintBurst(graphics);
            paintShadow(graphics);
            Game.drawStageResult(graphics, centerX, centerY);
            break;
         case 7:
            paintEmpty(graphics);
            paintCharacter(graphics);
            paintHud(graphics);
            break;
         case 9:
            paintEmpty(graphics);
            paintCharacter(graphics);
            paintHud(graphics);
            Game.drawFailText(graphics, centerX, centerY);
            break;
         case 10:
            paintEmpty(graphics);
            paintCharacter(graphics);
            paintHud(graphics);
            Game.drawStageResult(graphics, centerX, centerY);
            break;
      }
   }

   private void resetDirection() {
      aimDir = -1;
   }

   /**
    * Draws Game.randomInt(8) until it differs from the current heading, so a turn always changes
    * direction.
    */
   private void pickDirection() {
      int prev = moveDir;
      while (moveDir == prev) {
         moveDir = Game.randomInt(8);
      }
   }

   private void startPlay() {
      initPlay();
   }

   private void startIntro() {
      initIntro();
   }

   /**
    * setOffset must run first because the window position comes from the center, and
    * placeCharacter needs the window to avoid it.
    */
   private void initPlay() {
      setOffset(30);
      setLevelSizes();
   
      // Centers the 80×80 window: a center of 120,170 gives a window at 80,130.
      targetX = centerX - 40;
      targetY = centerY - 40;
   
      placeCharacter();
      charFixedX = charX << 6;
      charFixedY = charY << 6;
   
      // stepX and stepY are the push speed used by applyMove; speedX and speedY below are the key
      // speed.
      stepX = (spriteW << 6) / 20;
      stepY = (spriteH << 6) / 20;
   
      moveW = 80;
      moveH = 80;
      speedX = (moveW << 6) / 20;
      speedY = (moveH << 6) / 20;
      tickCount = 0;
   
      trail = new int[10][2];
      for (int i = 0; i < 10; i++) {
         trail[i][0] = 0;
         trail[i][1] = 0;
      }
   
      scrollX = 0;
      scrollY = 0;
      scrollFixedX = scrollX << 6;
      scrollFixedY = scrollY << 6;
   
      aimOffset = new int[2];
      // Puts the arrow far off screen until applyAimOffset sets a real offset.
      aimOffset[0] = GameCanvas.screenWidth * 2;
      aimOffset[1] = GameCanvas.screenHeight * 2;
   }

   /**
    * Places the cursor in the middle of the playfield and the character 80 pixels left of center,
    * in pixels and fixed point, then derives the step sizes from the level values.
    */
   private void initIntro() {
      setOffset(30);
      setLevelSpeeds();
   
      screenX = (GameCanvas.screenWidth - dialogW) / 2;
      screenY = (GameCanvas.screenHeight - offsetY - 50 - cursorOffset) / 2 + 50;
      screenFixedX = screenX << 6;
      screenFixedY = screenY << 6;
   
      charX = (GameCanvas.screenWidth - pieceW) / 2 - 80;
      charY = (GameCanvas.screenHeight - offsetY - 50 - pieceH) / 2 + 50;
      charFixedX = charX << 6;
      charFixedY = charY << 6;
   
      stepX = (spriteW << 6) / 20;
      stepY = (spriteH << 6) / 20;
   
      // Diagonal step for the character, e.g. spriteW 60 gives stepX 192 and 192 * 45 >> 6 = 135.
      stepDiagX = stepX * 45 >> 6;
      stepDiagY = (maxSpeedW << 6) / 20;
      stepDiagFixed = (maxSpeedH << 6) / 20;
      stepDiagFixed2 = stepDiagY * 45 >> 6;
   
      tickCount = 0;
      animFrame = 0;
      armed = true;
      hitFlag = false;
      flipFlag = false;
      hoverFlag = false;
   
      pickDirection();
      resetTurnTimer();
   
      trail = new int[10][2];
      for (int i = 0; i < 10; i++) {
         trail[i][0] = 0;
         trail[i][1] = 0;
      }
   
      // The cursor stays still until checkInput reads a direction.
      resetDirection();
   }

   /**
    * Higher levels use a wider push margin and a faster push for the command-2 mode, each with 15
    * seconds.
    */
   private void setLevelSizes() {
      switch (level) {
         case 0:
            margin = 40; spriteW = 30; spriteH = 30; setDurationSeconds(15); setPosition(-1, -1); break;
         case 1:
            margin = 50; spriteW = 40; spriteH = 40; setDurationSeconds(15); setPosition(-1, -1); break;
         case 2:
            margin = 60; spriteW = 50; spriteH = 50; setDurationSeconds(15); setPosition(-1, -1); break;
         case 3:
            margin = 60; spriteW = 55; spriteH = 55; setDurationSeconds(15); setPosition(-1, -1); break;
      }
   }

   /**
    * Per-level character and cursor speeds for the command-12 mode, each with 10 seconds; only
    * level 3 raises the cursor speed.
    */
   private void setLevelSpeeds() {
      switch (level) {
         case 0:
            spriteW = 60; spriteH = 60; maxSpeedW = 120; maxSpeedH = 120; setDurationSeconds(10); setPosition(-1, -1); break;
         case 1:
            spriteW = 80; spriteH = 80; maxSpeedW = 120; maxSpeedH = 120; setDurationSeconds(10); setPosition(-1, -1); break;
         case 2:
            spriteW = 100; spriteH = 100; maxSpeedW = 120; maxSpeedH = 120; setDurationSeconds(10); setPosition(-1, -1); break;
         case 3:
            spriteW = 120; spriteH = 120; maxSpeedW = 150; maxSpeedH = 150; setDurationSeconds(10); setPosition(-1, -1); break;
      }
   }

   /**
    * Random x across the screen; if the 46-pixel frame, widened by the 20-pixel gap, overlaps the
    * window's columns, y is forced to the top of the playfield or just below the window. With the
    * window at 80,130 on a 240×320 screen the choices are 50 (frame ends at 110, 20 above the
    * window) and 50 + 120 + 40 + 20 = 230 (20 below the window's bottom at 210).
    */
   private void placeCharacter() {
      charX = Game.randomInt(GameCanvas.screenWidth - frameW);
   
      if ((charX + frameW + windowGap < targetX || charX > targetX + cellW + windowGap)) {
         charY = Game.randomInt(GameCanvas.screenHeight - 50 - offsetY) + 50;
      } else {
         if (Game.randomInt(2) == 0) {
            charY = 50;
         } else {
            charY = 50 + (GameCanvas.screenHeight - 50 - offsetY) / 2 + 40 + windowGap;
         }
      }
   }

   /**
    * Keeps the cursor between x 0 and screenWidth - 27 and between y 89 (50 + 39) and screenHeight
    * - offsetY - 15, resyncing the fixed-point copy whenever a bound applies so the next step
    * starts from the clamped pixel.
    */
   private void clampPosition() {
      if (screenX < 0) {
         screenX = 0;
         screenFixedX = screenX << 6;
      }
   
      if (screenX > GameCanvas.screenWidth - dialogW) {
         screenX = GameCanvas.screenWidth - dialogW;
         screenFixedX = screenX << 6;
      }
   
      if (screenY < 50 + 39) {
         screenY = 50 + 39;
         screenFixedY = screenY << 6;
      }
   
      if (screenY > GameCanvas.screenHeight - offsetY - cursorOffset) {
         screenY = GameCanvas.screenHeight - offsetY - cursorOffset;
         screenFixedY = screenY << 6;
      }
   }

   /**
    * The cursor stops in the miss phase; a direction of -1 matches no case and also leaves it
    * still.
    */
   private void stepMove() {
      if (phase == 9) return;
   
      switch (aimDir) {
         case 0: screenFixedY -= stepDiagFixed; screenY = screenFixedY >> 6; break;
         case 1: screenFixedX += stepDiagFixed2; screenX = screenFixedX >> 6;
                 screenFixedY -= stepDiagFixed2; screenY = screenFixedY >> 6; break;
         case 2: screenFixedX += stepDiagY; screenX = screenFixedX >> 6; break;
         case 3: screenFixedX += stepDiagFixed2; screenX = screenFixedX >> 6;
                 screenFixedY += stepDiagFixed2; screenY = screenFixedY >> 6; break;
         case 4: screenFixedY += stepDiagFixed; screenY = screenFixedY >> 6; break;
         case 5: screenFixedX -= stepDiagFixed2; screenX = screenFixedX >> 6;
                 screenFixedY += stepDiagFixed2; screenY = screenFixedY >> 6; break;
         case 6: screenFixedX -= stepDiagY; screenX = screenFixedX >> 6; break;
         case 7: screenFixedX -= stepDiagFixed2; screenX = screenFixedX >> 6;
                 screenFixedY -= stepDiagFixed2; screenY = screenFixedY >> 6; break;
      }
   }

   /**
    * The character moves and is kept in bounds before the turn timer ticks, so a bounce resets the
    * timer and tickTurn does not override the bounce heading in the same update; the cursor then
    * moves and is clamped.
    */
   private void updateGame() {
      moveByDir();
      bounceOff();
      tickTurn();
      stepMove();
      clampPosition();
   }

   /**
    * Only the first edge in this order is handled each update, and the new heading points back
    * into the playfield: left edge 1 or 2, right edge 5 or 6, top 3 or 4, bottom 7, 0 or 1. The
    * top and bottom limits keep 39 pixels clear of the playfield edges.
    */
   private void bounceOff() {
      if (charX < 0) {
         charX = 0; charFixedX = charX << 6;
         moveDir = dirSlot1 + Game.randomInt(2);
         resetTurnTimer();
      } else if (charX > GameCanvas.screenWidth - pieceW) {
         charX = GameCanvas.screenWidth - pieceW; charFixedX = charX << 6;
         moveDir = dirSlot5 + Game.randomInt(2);
         resetTurnTimer();
      } else if (charY < 50 + sideLimit) {
         charY = 50 + sideLimit; charFixedY = charY << 6;
         moveDir = dirSlot3 + Game.randomInt(2);
         resetTurnTimer();
      } else if (charY > GameCanvas.screenHeight - offsetY - sideLimit - pieceH) {
         charY = GameCanvas.screenHeight - offsetY - sideLimit - pieceH; charFixedY = charY << 6;
         switch (Game.randomInt(3)) {
            case 0: moveDir = dirSlot7; break;
            case 1: moveDir = dirSlot0; break;
            default: moveDir = dirSlot1; break;
         }
         resetTurnTimer();
      }
   }

   /**
    * When the counter runs out the heading changes and a new wait is drawn; otherwise it counts
    * down by one per update.
    */
   private void tickTurn() {
      if (turnTimer <= 0) {
         pickDirection();
         resetTurnTimer();
      } else {
         turnTimer--;
      }
   }

   // The next turn comes in 10 to 19 updates
   private void resetTurnTimer() {
      turnTimer = Game.randomInt(10) + 10;
   }

   /**
    * Same 0 to 7 clockwise-from-up numbering as stepMove, with straight moves of stepX or stepY
    * and both axes of a diagonal moved by stepDiagX.
    */
   private void moveByDir() {
      switch (moveDir) {
         case 0:
            charFixedY -= stepY; charY = charFixedY >> 6; break;
         case 1:
            charFixedX += stepDiagX; charX = charFixedX >> 6;
            charFixedY -= stepDiagX; charY = charFixedY >> 6; break;
         case 2:
            charFixedX += stepX; charX = charFixedX >> 6; break;
         case 3:
            charFixedX += stepDiagX; charX = charFixedX >> 6;
            charFixedY += stepDiagX; charY = charFixedY >> 6; break;
         case 4:
            charFixedY += stepY; charY = charFixedY >> 6; break;
         case 5:
            charFixedX -= stepDiagX; charX = charFixedX >> 6;
            charFixedY += stepDiagX; charY = charFixedY >> 6; break;
         case 6:
            charFixedX -= stepX; charX = charFixedX >> 6; break;
         case 7:
            charFixedX -= stepDiagX; charX = charFixedX >> 6;
            charFixedY -= stepDiagX; charY = charFixedY >> 6; break;
      }
   }

   /**
    * Compares the 4×4 tip at cursor + (14, 15) with the 30×40 hit box at character + (8, 10)
    * through Game.rectContains. On the update after a shot the result decides hit (10) or miss
    * (9); otherwise it only sets hoverFlag.
    */
   private void checkHit() {
      if (hitFlag) {
         if (Game.rectContains(charX + hitOffsetX, charY + hitOffsetY, hitWidth, hitHeight,
               screenX + tipOffsetX, screenY + tipOffsetY, tipWidth, tipHeight)) {
            setPhase(10);
         } else {
            setPhase(9);
         }
      } else {
         if (Game.rectContains(charX + hitOffsetX, charY + hitOffsetY, hitWidth, hitHeight,
               screenX + tipOffsetX, screenY + tipOffsetY, tipWidth, tipHeight)) {
            hoverFlag = true;
         } else {
            hoverFlag = false;
         }
      }
   }

   /**
    * Ends the round as caught when Game.rectContains holds for the 80×80 window and the 46×60
    * character frame.
    */
   private void checkCatch() {
      if (Game.rectContains(targetX, targetY, cellW, targetH, charX, charY, frameW, frameH)) {
         setPhase(5);
      }
   }

   /**
    * Measures from the screen center to the frame's middle (charX + 23, charY + 30), with dy
    * flipped so up is positive. Example: dx 100, dy 50 gives slope 128, between 106 and 618 in
    * quadrant 0, so aimIndex 1. When the middle sits exactly on the center, aimIndex keeps its
    * previous value.
    */
   private void updateAimDir() {
      int cx = charX + 23;
      int cy = charY + 30;
      int dx = cx - centerX;
      int dy = centerY - cy;
   
      if (dx == 0 && dy == 0) return;
   
      if (dy == 0) {
         aimIndex = (dx > 0) ? 0 : 4;
      } else if (dx == 0) {
         aimIndex = (dy > 0) ? 2 : 6;
      } else {
         // Quadrant 0 is right-up, 1 left-up, 2 left-down and 3 right-down; slopes are positive in
         // 0 and 2 and negative in 1 and 3.
         int quadrant = (dx > 0)
            ? ((dy > 0) ? 0 : 3)
            : ((dy > 0) ? 1 : 2);
   
         int slope = (dy << 8) / dx;
         switch (quadrant) {
            case 0:
               if (slope <= angleBands[0]) aimIndex = 0;
               else if (slope >= angleBands[1]) aimIndex = 2;
               else aimIndex = 1;
               break;
            case 1:
               if (slope <= angleBands[2]) aimIndex = 2;
               else if (slope >= angleBands[3]) aimIndex = 4;
               else aimIndex = 3;
               break;
            case 2:
               if (slope <= angleBands[4]) aimIndex = 4;
               else if (slope >= angleBands[5]) aimIndex = 6;
               else aimIndex = 5;
               break;
            case 3:
               if (slope <= angleBands[6]) aimIndex = 6;
               else if (slope >= angleBands[7]) aimIndex = 0;
               else aimIndex = 7;
               break;
         }
      }
   }

   /**
    * Turns aimIndex into an arrow offset 70 pixels from center; diagonals use 49 on each axis,
    * which is 70 * 181 >> 8.
    */
   private void applyAimOffset() {
      updateAimDir();
   
      switch (aimIndex) {
         case 0: aimOffset[0] = aimDistance; aimOffset[1] = 0; break;
         case 1: aimOffset[0] = 49; aimOffset[1] = -49; break;
         case 2: aimOffset[0] = 0; aimOffset[1] = -aimDistance; break;
         case 3: aimOffset[0] = -49; aimOffset[1] = -49; break;
         case 4: aimOffset[0] = -aimDistance; aimOffset[1] = 0; break;
         case 5: aimOffset[0] = -49; aimOffset[1] = 49; break;
         case 6: aimOffset[0] = 0; aimOffset[1] = aimDistance; break;
         case 7: aimOffset[0] = 49; aimOffset[1] = 49; break;
      }
   }

   /**
    * Returns without pushing until the character frame, grown by margin on each side, overlaps the
    * window; with margin 40 that box is 126×140. Only the character's fixed coordinates move, not
    * the scroll.
    */
   private void applyMove() {
      int gridW = frameW + 2 * margin;
      int gridH = frameH + 2 * margin;
   
      if (!Game.rectsOverlap(targetX, targetY, cellW, targetH,
            charX - margin, charY - margin, gridW, gridH)) {
         return;
      }
   
      // aimIndex points from the screen center toward the character, so this step pushes the
      // character away from the 80×80 window. Diagonals scale by diagonalScale/256 ≈ 0.707. For example,
      // stepX 96 gives 96 × 181 >> 8 = 67.
      switch (aimIndex) {
         case 0: charFixedX += stepX; break;
         case 1: charFixedX += ((stepX * diagonalScale) >> 8); charFixedY -= ((stepY * diagonalScale) >> 8); break;
         case 2: charFixedY -= stepY; break;
         case 3: charFixedX -= ((stepX * diagonalScale) >> 8); charFixedY -= ((stepY * diagonalScale) >> 8); break;
         case 4: charFixedX -= stepX; break;
         case 5: charFixedX -= ((stepX * diagonalScale) >> 8); charFixedY += ((stepY * diagonalScale) >> 8); break;
         case 6: charFixedY += stepY; break;
         case 7: charFixedX += ((stepX * diagonalScale) >> 8); charFixedY += ((stepY * diagonalScale) >> 8); break;
      }
   
      charX = charFixedX >> 6;
      charY = charFixedY >> 6;
   }

   private void paintEmpty(Graphics graphics) {
   }

   /**
    * Draws the cursor's two sprite layers a few pixels inside screenX and screenY and advances the
    * animated layer on each paint.
    */
   private void paintHud(Graphics graphics) {
      SceneAssets.hitThemSprites[3].drawAt(graphics, screenX + 15, screenY + 16);
      Game.spritesA[1].drawAt(graphics, screenX + 13, screenY + 14);
      Game.spritesA[1].nextFrame();
   }

   /**
    * animFrame / 2 gives frames 0 to 3, and flipFlag picks between two sprite sets; the hover
    * overlay is left out in the hit phase.
    */
   private void paintCharacter(Graphics graphics) {
      SpriteAnimation anim = flipFlag ? SceneAssets.hitThemSprites[2] : SceneAssets.hitThemSprites[1];
      anim.setFrame(animFrame / 2);
      anim.drawAt(graphics, charX, charY);
   
      if (hoverFlag && phase != 10) {
         SceneAssets.hitThemSprites[5].drawAt(graphics, charX, charY);
      }
   }

   /**
    * Tiles 70×24 pieces shifted by the scroll remainder, which keeps the sign of the scroll value
    * and so lies between -69 and 69; starting one column to the left and drawing spare columns
    * covers either direction. Outside phase 5 only tiles touching the window are drawn, since
    * paintFrame blacks out the rest.
    */
   private void paintBackground(Graphics graphics) {
      Game.resetClip(graphics);
      for (int i = 0; i <= GameCanvas.screenWidth / 70 + 2; i++) {
         for (int j = 0; j <= (GameCanvas.screenHeight - offsetY - 50) / 24 + 4; j++) {
            int drawX = (i - 1) * 70 + scrollX % 70;
            int drawY = j * 24 + scrollY % 24;
            if (phase == 5 || Game.rectsOverlap(drawX, drawY, 70, 24, targetX, targetY, cellW, targetH)) {
               SceneAssets.findThemSprites[2].drawAt(graphics, (i - 1) * 70 + scrollX % 70, j * 24 + scrollY % 24);
            }
         }
      }
   }

   /**
    * Draws this sprite at the character's position and advances its animation on every paint.
    */
   private void paintShadow(Graphics graphics) {
      SceneAssets.findThemSprites[0].drawAt(graphics, charX, charY);
      SceneAssets.findThemSprites[0].nextFrame();
   }

   /**
    * Blacks out everything outside the window with four bands: full width above, left and right of
    * the window at its height, and full width below. The glass image goes over the window last.
    */
   private void paintFrame(Graphics graphics) {
      Game.resetClip(graphics);
   
      graphics.setColor(0);
   
      graphics.fillRect(0, 0, GameCanvas.screenWidth, targetY);
      graphics.fillRect(0, targetY, targetX, targetH);
      graphics.fillRect(targetX + cellW, targetY, GameCanvas.screenWidth - targetX - cellW, targetH);
      graphics.fillRect(0, targetY + targetH, GameCanvas.screenWidth, GameCanvas.screenHeight - targetY - targetH);
   
      graphics.drawImage(glassImage, targetX, targetY, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Copy i starts once frameIdx passes 3 * i, so copy 0 appears from frameIdx 1 and copy 5 from
    * 16. When the last copy reaches its final frame, all six rewind and frameIdx restarts,
    * repeating the burst for as long as phase 5 lasts.
    */
   private void paintBurst(Graphics graphics) {
      for (int i = 0; i < 6; i++) {
         if (frameIdx > burstStagger * i) {
            SceneAssets.findThemCopies[i].drawAt(graphics, charX + pathOffsets[i][0], charY + pathOffsets[i][1]);
            SceneAssets.findThemCopies[i].nextFrame();
         }
      }
   
      if (SceneAssets.findThemCopies[5].isLastFrame()) {
         for (int i = 0; i < 6; i++) {
            SceneAssets.findThemCopies[i].setFrame(0);
            frameIdx = 0;
         }
      }
   }

   /**
    * Hidden once the character frame overlaps the window. Right and left share one sprite, up and
    * down another and the four diagonals a third, with each direction selecting its own frame.
    */
   private void paintAim(Graphics graphics) {
      if (Game.rectsOverlap(targetX, targetY, cellW, targetH, charX, charY, frameW, frameH)) {
         return;
      }
   
      switch (aimIndex) {
         case 0: SceneAssets.findThemSprites[5].drawAt(graphics, centerX + aimOffset[0], centerY + aimOffset[1]); break;
         case 1: SceneAssets.findThemSprites[4].drawAt(graphics, centerX + aimOffset[0], centerY + aimOffset[1]); break;
         case 2: SceneAssets.findThemSprites[3].drawAt(graphics, centerX + aimOffset[0], centerY + aimOffset[1]); break;
         case 3: SceneAssets.findThemSprites[4].drawFrame(graphics, centerX + aimOffset[0], centerY + aimOffset[1], 1); break;
         case 4: SceneAssets.findThemSprites[5].drawFrame(graphics, centerX + aimOffset[0], centerY + aimOffset[1], 1); break;
         case 5: SceneAssets.findThemSprites[4].drawFrame(graphics, centerX + aimOffset[0], centerY + aimOffset[1], 3); break;
         case 6: SceneAssets.findThemSprites[3].drawFrame(graphics, centerX + aimOffset[0], centerY + aimOffset[1], 2); break;
         case 7: SceneAssets.findThemSprites[4].drawFrame(graphics, centerX + aimOffset[0], centerY + aimOffset[1], 2); break;
      }
   }

   /**
    * Prepares the shared off-screen buffer using the same command numbers as handleCommand: 12
    * tiles the playfield from y 50 down and lays a row of 33-pixel pieces along y 50, and 2 fills
    * the buffer black.
    */
   public void drawScreen(int command) {
      switch (command) {
         case 12:
            Game.resetClip(SceneAssets.bufferGraphics);
            for (int j = 0; j <= GameCanvas.screenWidth / 70; j++) {
               for (int k = 0; k <= (GameCanvas.screenHeight - offsetY - 50) / 24; k++) {
                  SceneAssets.hitThemSprites[6].drawAt(SceneAssets.bufferGraphics, j * 70, k * 24 + 50);
               }
            }
            for (int j = 0; j <= GameCanvas.screenWidth / 33; j++) {
               SceneAssets.hitThemSprites[4].drawAt(SceneAssets.bufferGraphics, j * 33, 50);
            }
            break;
         case 2:
            Game.resetClip(SceneAssets.bufferGraphics);
            SceneAssets.bufferGraphics.setColor(0);
            SceneAssets.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            break;
      }
   }
}

/*
 * Runs a dodging minigame: a 62-pixel obstacle slides back and forth above a 32-pixel player,
 * hangs still, falls toward the ground and rises again. The round ends in a retry state if a fall
 * lands on the player, or in a finished state when the countdown reaches zero. Positions move in
 * fixed point and are converted back to whole pixels after each step. The caller's update moves
 * the player from the key state, handleInput advances the timer, the obstacle and the state
 * machine, and paint draws by the same state number; state only changes through setState, which
 * runs each state's entry actions.
 */
import javax.microedition.lcdui.Graphics;

public final class JumpGame implements Scene {
   /**
    * Milliseconds remaining, recomputed by updateTimer; -1000 marks a round without a time limit,
    * which isTimeUp never reports as over.
    */
   public long timeLeft = 0L;
   public long startTime = 0L;
   /**
    * Round length in milliseconds, replaced by setDuration when applyLevel runs for levels 0 to 3.
    */
   public long duration = 10L;
   public boolean started = false;
   public boolean paused = false;
   /**
    * Time pause was entered, used by resume to push startTime forward by the paused span.
    */
   public long pauseStart = 0L;
   public int posX = 0;
   public int posY = 0;
   public int panelHeight;
   /**
    * Static, so every instance shares the centre last computed by updateCenter.
    */
   public static int centerX;
   public static int centerY;
   private int level = 0;
   /**
    * Milliseconds counted before the obstacle becomes active; see updateStartDelay.
    */
   private int startDelay;
   private int playerX;
   // positions ending in Fixed are in fixed point (1/64 pixel)
   private int playerXFixed;
   private int playerY;
   private int obstacleX;
   private int obstacleXFixed;
   private int obstacleY;
   private int obstacleYFixed;
   /**
    * Limits of the obstacle's vertical travel, 120 pixels apart; the obstacle slides at the top.
    */
   private int obstacleTopY;
   private int obstacleBottomY;
   /**
    * Speeds from applyLevel are spread over 20 steps; resetGame turns each into a fixed-point step
    * stored in the matching Step field.
    */
   private int obstacleSpeedX;
   private int obstacleStepX;
   private int obstacleSpeedY;
   private int obstacleStepY;
   private int playerSpeed;
   private int playerStep;
   /**
    * Milliseconds the obstacle hangs still in state 3 before falling.
    */
   private int dropDelay;
   // 1 = moving left, 2 = moving right
   private int obstacleDirection;
   // 3 = rising, 4 = falling
   private int dropPhase;
   private boolean obstacleActive;
   /**
    * In hard mode, requests an immediate second drop once the obstacle is back at the top.
    */
   private boolean doubleDrop;
   private boolean hardMode;
   /**
    * Milliseconds of sliding after which a drop is forced even without overlap.
    */
   private int dropInterval;
   /**
    * Cleared when an overlap is passed over without dropping, so that overlap cannot trigger again
    * until player and obstacle separate.
    */
   private boolean canDrop;
   /**
    * Whether the last overlap decision dropped; after a skipped overlap the next overlap always
    * drops.
    */
   private boolean lastOverlapDropped;
   /**
    * Set during a fall that crosses the catch line over the player; hides the player and sends the
    * round to state 2 when the fall ends.
    */
   private boolean caught;
   /**
    * Obstacle y before the current fall step, so the catch test can find the one step that crosses
    * the catch line.
    */
   private int prevObstacleY;
   private int hitOffset;
   // 0 = idle, 1 = walking left, 2 = walking right
   private int animState;
   // 1 = left, 2 = right
   private int facing;
   private int tickCounter = 0;
   /**
    * 1 sliding, 2 caught, 3 hanging before a drop, 4 falling or rising, 5 time up.
    */
   private int state;

   public final boolean isPaused() {
      return this.paused;
   }

   /**
    * Recomputes timeLeft from wall-clock time: untimed rounds are skipped, paused rounds freeze,
    * unstarted rounds show the full duration, and the result stops at zero. Example: duration
    * 10000 with 2500 ms since startTime gives 7500.
    */
   private void updateTimer() {
      if (this.duration > -1000L) {
         if (this.started) {
            if (this.paused) {
               return;
            }

            this.timeLeft = this.duration - (System.currentTimeMillis() - this.startTime);
            if (this.timeLeft < 0L) {
               this.timeLeft = 0L;
               return;
            }
         } else {
            this.timeLeft = this.duration;
         }
      }
   }

   /**
    * Takes seconds and stores milliseconds; -1 gives -1000, the untimed marker, which is also
    * written to timeLeft so isTimeUp stays false.
    */
   private void setDuration(int seconds) {
      this.resetTimer();
      this.duration = (long)(seconds * 1000);
      if (this.duration == -1000L) {
         this.timeLeft = -1000L;
      }
   }

   /**
    * handleInput calls this on every state 1 step; startTime is only taken on the first call after
    * a reset, and a set pause flag is cleared directly, without the startTime shift that resume
    * applies.
    */
   private void startTimer() {
      if (!this.started) {
         this.startTime = System.currentTimeMillis();
         this.started = true;
         this.updateTimer();
      }

      if (this.paused) {
         this.paused = false;
      }
   }

   private void resetTimer() {
      this.paused = false;
      this.started = false;
      this.timeLeft = 0L;
   }

   public final void pause() {
      if (!this.paused) {
         this.paused = true;
         this.pauseStart = System.currentTimeMillis();
      }
   }

   public final void resume() {
      if (this.paused) {
         this.paused = false;
         // Shifting startTime by the paused span keeps that span out of the elapsed time: paused
         // 4000 ms in and resumed 3000 ms later, the next update still sees 4000 ms elapsed.
         this.startTime += System.currentTimeMillis() - this.pauseStart;
      }
   }

   public final long getTimeLeft() {
      return this.timeLeft;
   }

   /**
    * True only for 0 down to -999, so the -1000 untimed marker never ends a round; timeLeft is
    * also 0 right after resetTimer until updateTimer runs.
    */
   private boolean isTimeUp() {
      if (this.timeLeft <= 0L && this.timeLeft > -1000L) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns a new two-element array on each call.
    */
   public final int[] getPosition() {
      int[] position;
      return position = new int[]{this.posX, this.posY};
   }

   private void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public JumpGame(int id, int level) {
      this.init(id, level);
   }

   private void setPanelHeight(int height) {
      this.panelHeight = height;
      this.updateCenter();
   }

   /**
    * centerY is the middle of the band between the 30-pixel top strip and the bottom panel; with a
    * 320-pixel screen and panelHeight 10 it is (320-10-30)/2+30 = 170.
    */
   private void updateCenter() {
      centerX = GameCanvas.screenWidth / 2;
      centerY = (GameCanvas.screenHeight - this.panelHeight - 30) / 2 + 30;
   }

   public final int getScore() {
      return this.panelHeight;
   }

   /**
    * Only id 27 builds the round and enters state 1; any other id only records the level.
    */
   public final void init(int id, int level) {
      this.level = level;
      switch(id) {
      case 27:
         this.initGame();
         this.setState(1);
      default:
      }
   }

   public final int getProgress() {
      return this.level;
   }

   /**
    * Runs the entry actions of the new state before recording it, so those actions still see the
    * old state.
    */
   public final void setState(int newState) {
      switch(newState) {
      case 1:
         // Entering sliding starts a new forced-drop countdown.
         this.scheduleDrop();
         break;
      case 2:
         Game.startRetry();
         this.tickCounter = 0;
         this.pause();
         break;
      case 3:
         this.tickCounter = 0;
         // In hard mode the flag toggles on entries to state 3: when clear it is set if
         // nextRandom(2) is 0, when set it is cleared, so at most two drops run back to back.
         if (this.hardMode) {
            if (!this.doubleDrop) {
               if (Game.nextRandom(2) == 0) {
                  this.doubleDrop = true;
               }
            } else {
               this.doubleDrop = false;
            }
         }
         break;
      case 4:
         this.tickCounter = 0;
         // Every fall starts with dropPhase 4; moveObstacleY switches it to 3 at the bottom.
         this.dropPhase = 4;
         break;
      case 5:
         // Time up: the player is drawn idle and the countdown is paused.
         this.animState = 0;
         Game.start(this.panelHeight, this.level);
         this.pause();
      }

      this.state = newState;
   }

   /**
    * Moves the player from the current key state in states 1, 3 and 4, so the player can keep
    * dodging while the obstacle hangs and falls; states 2 and 5 ignore input. 4 or -16384 moves
    * left, 8 or -8192 moves right, and any other key state leaves the player idle.
    */
   public final void update() {
      switch(this.state) {
      case 1:
         if (GameCanvas.getKeyState() == 4 || GameCanvas.getKeyState() == -16384) {
            this.facing = 1;
            this.animState = 1;
            this.playerXFixed -= this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            // Clamps at the left edge and resyncs the fixed-point value so the next step starts
            // from the clamped pixel.
            if (this.playerX < 0) {
               this.playerX = 0;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         } else if (GameCanvas.getKeyState() != 8 && GameCanvas.getKeyState() != -8192) {
            this.animState = 0;
         } else {
            this.facing = 2;
            this.animState = 2;
            this.playerXFixed += this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            // The player is 32 pixels wide, so screenWidth - 32 keeps it fully on screen.
            if (this.playerX > GameCanvas.screenWidth - 32) {
               this.playerX = GameCanvas.screenWidth - 32;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         }
         break;
      case 3:
         if (GameCanvas.getKeyState() == 4 || GameCanvas.getKeyState() == -16384) {
            this.facing = 1;
            this.animState = 1;
            this.playerXFixed -= this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            if (this.playerX < 0) {
               this.playerX = 0;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         } else if (GameCanvas.getKeyState() != 8 && GameCanvas.getKeyState() != -8192) {
            this.animState = 0;
         } else {
            this.facing = 2;
            this.animState = 2;
            this.playerXFixed += this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            if (this.playerX > GameCanvas.screenWidth - 32) {
               this.playerX = GameCanvas.screenWidth - 32;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         }
         break;
      case 4:
         if (GameCanvas.getKeyState() == 4 || GameCanvas.getKeyState() == -16384) {
            this.facing = 1;
            this.animState = 1;
            this.playerXFixed -= this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            if (this.playerX < 0) {
               this.playerX = 0;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         } else if (GameCanvas.getKeyState() != 8 && GameCanvas.getKeyState() != -8192) {
            this.animState = 0;
         } else {
            this.facing = 2;
            this.animState = 2;
            this.playerXFixed += this.playerStep;
            this.playerX = this.playerXFixed >> 6;
            if (this.playerX > GameCanvas.screenWidth - 32) {
               this.playerX = GameCanvas.screenWidth - 32;
               this.playerXFixed = this.playerX << 6;
               return;
            }
         }
      }

   }

   /**
    * Advances the game one step; the counters here add 50 per call and are compared with
    * millisecond values such as the 1000 ms start delay and dropDelay. updateTimer runs last in
    * every state.
    */
   public final void handleInput() {
      switch(this.state) {
      case 1:
         this.startTimer();
         if (this.isTimeUp()) {
            this.setState(5);
         }

         // A pending double drop skips sliding and goes straight back to state 3.
         if (this.doubleDrop) {
            this.setState(3);
         } else {
            this.updateStartDelay();
            this.moveObstacleX();
            this.checkDrop();
         }
         break;
      case 2:
         Game.addCombo();
         break;
      case 3:
         // Waits dropDelay in 50 ms steps: with dropDelay 500 the check passes on the 11th call,
         // after 10 increments.
         if (this.tickCounter >= this.dropDelay) {
            this.tickCounter = 0;
            this.setState(4);
         } else {
            this.tickCounter += 50;
         }
         break;
      case 4:
         if (this.isTimeUp()) {
            this.setState(5);
         }

         this.moveObstacleY();
         break;
      case 5:
         Game.addScore();
      }

      this.updateTimer();
   }

   /**
    * The obstacle is drawn before the player so the player appears on top; state 2 leaves the
    * player out and draws the retry overlay, and state 5 adds Game.render at the centre.
    */
   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 1:
         this.drawObstacle(graphics);
         this.drawPlayer(graphics);
         return;
      case 2:
         this.drawObstacle(graphics);
         Game.renderRetry(graphics, centerY);
         return;
      case 3:
         this.drawObstacle(graphics);
         this.drawPlayer(graphics);
         return;
      case 4:
         this.drawObstacle(graphics);
         this.drawPlayer(graphics);
         return;
      case 5:
         this.drawObstacle(graphics);
         this.drawPlayer(graphics);
         Game.render(graphics, centerX, centerY);
      default:
      }
   }

   private void initGame() {
      this.resetGame();
   }

   /**
    * setPanelHeight runs first so centerX is current for the starting positions, and applyLevel
    * runs before the step sums that read its speeds.
    */
   private void resetGame() {
      this.setPanelHeight(10);
      this.applyLevel();
      this.tickCounter = 0;
      // Each step is speed times 64 divided by 20: at level 0 the obstacle slides 120*64/20 = 384
      // units, 6 pixels, and falls 400*64/20 = 1280 units, 20 pixels, so its 120-pixel drop takes
      // 6 steps.
      this.obstacleStepX = this.obstacleSpeedX << 6;
      this.obstacleStepX /= 20;
      this.obstacleStepY = this.obstacleSpeedY << 6;
      this.obstacleStepY /= 20;
      this.playerStep = this.playerSpeed << 6;
      this.playerStep /= 20;
      this.obstacleTopY = GameCanvas.screenHeight - this.panelHeight - 160;
      this.obstacleBottomY = GameCanvas.screenHeight - this.panelHeight - 40;
      // Subtracting half the widths, 31 for the 62-pixel obstacle and 16 for the 32-pixel player,
      // centres both horizontally.
      this.obstacleX = centerX - 31;
      this.obstacleY = this.obstacleTopY;
      this.obstacleXFixed = this.obstacleX << 6;
      this.obstacleYFixed = this.obstacleY << 6;
      this.playerX = centerX - 16;
      // The player stands 2 pixels above obstacleBottomY.
      this.playerY = GameCanvas.screenHeight - this.panelHeight - 42;
      this.playerXFixed = this.playerX << 6;
      this.pickDirection();
      this.facing = 2;
      this.animState = 0;
      this.randomizeOverlapDrop();
      this.startDelay = 0;
      this.doubleDrop = false;
      this.caught = false;
   }

   /**
    * Levels 0 to 2 raise the slide and fall speeds and shorten the hang delay, level 3 repeats
    * level 2, and only levels 2 and 3 enable hardMode; each sets a 10-second round. Any other
    * level changes none of these fields.
    */
   private void applyLevel() {
      switch(this.level) {
      case 0:
         this.playerSpeed = 180;
         this.obstacleSpeedX = 120;
         this.obstacleSpeedY = 400;
         this.dropDelay = 500;
         this.hitOffset = 10;
         this.hardMode = false;
         this.setDuration(10);
         this.setPosition(-1, -1);
         return;
      case 1:
         this.playerSpeed = 180;
         this.obstacleSpeedX = 150;
         this.obstacleSpeedY = 500;
         this.dropDelay = 400;
         this.hitOffset = 10;
         this.hardMode = false;
         this.setDuration(10);
         this.setPosition(-1, -1);
         return;
      case 2:
         this.playerSpeed = 180;
         this.obstacleSpeedX = 200;
         this.obstacleSpeedY = 600;
         this.dropDelay = 300;
         this.hitOffset = 10;
         this.hardMode = true;
         this.setDuration(10);
         this.setPosition(-1, -1);
         return;
      case 3:
         this.playerSpeed = 180;
         this.obstacleSpeedX = 200;
         this.obstacleSpeedY = 600;
         this.dropDelay = 300;
         this.hitOffset = 10;
         this.hardMode = true;
         this.setDuration(10);
         this.setPosition(-1, -1);
      default:
      }
   }

   /**
    * Starts the obstacle moving left when nextRandom(2) is 0, otherwise right.
    */
   private void pickDirection() {
      if (Game.nextRandom(2) == 0) {
         this.obstacleDirection = 1;
      } else {
         this.obstacleDirection = 2;
      }

   }

   /**
    * Randomly seeds lastOverlapDropped, which decides whether the first overlap is a sure drop.
    */
   private void randomizeOverlapDrop() {
      if (Game.nextRandom(2) == 0) {
         this.lastOverlapDropped = false;
      } else {
         this.lastOverlapDropped = true;
      }

   }

   /**
    * Keeps the obstacle inactive for 20 increments of 50 ms, so it activates on the 21st call;
    * once set, obstacleActive is never cleared here.
    */
   private void updateStartDelay() {
      if (!this.obstacleActive) {
         if (this.startDelay >= 1000) {
            this.startDelay = 0;
            this.obstacleActive = true;
         } else {
            this.startDelay += 50;
         }
      }

   }

   /**
    * Tests whether the obstacle's 62-pixel span strictly encloses a narrow slice of the player's
    * columns, where the slice's offset depends on facing and on which side of the obstacle the
    * player is. Example: facing right at playerX 100 with obstacleX 110, the slice 117 to 134 lies
    * inside 110 to 172, so it overlaps.
    */
   private boolean overlapsPlayer() {
      if (this.facing == 2) {
         if (this.playerX < this.obstacleX) {
            if (this.obstacleX + 0 < this.playerX + 17 && this.obstacleX + 0 + 62 > this.playerX + 17 + 17) {
               return true;
            }
         } else if (this.obstacleX + 0 < this.playerX && this.obstacleX + 0 + 62 > this.playerX + 17) {
            return true;
         }
      } else if (this.playerX + 32 > this.obstacleX + 0 + 62) {
         if (this.obstacleX + 0 < this.playerX + 21 && this.obstacleX + 0 + 62 > this.playerX + 21 + 17) {
            return true;
         }
      } else if (this.obstacleX + 0 < this.playerX + 21 + 17 && this.obstacleX + 0 + 62 > this.playerX + 32) {
         return true;
      }

      return false;
   }

   /**
    * Sets the forced-drop time to 1000 ms plus nextRandom(1000), restarts the count and re-enables
    * overlap drops.
    */
   private void scheduleDrop() {
      this.dropInterval = Game.nextRandom(1000) + 1000;
      this.tickCounter = 0;
      this.canDrop = true;
   }

   /**
    * A sliding obstacle drops once tickCounter reaches dropInterval, or on an overlap while
    * canDrop is set. After an overlap that dropped, the next overlap drops only when
    * nextRandom(100) is below 35; a skipped overlap clears canDrop until the overlap ends and
    * makes the next overlap a sure drop.
    */
   private void checkDrop() {
      if (this.obstacleActive) {
         this.tickCounter += 50;
         if (this.tickCounter >= this.dropInterval) {
            this.setState(3);
         } else if (this.overlapsPlayer()) {
            if (this.canDrop) {
               if (!this.lastOverlapDropped) {
                  this.setState(3);
                  this.lastOverlapDropped = true;
               } else if (Game.nextRandom(100) < 35) {
                  this.setState(3);
                  this.lastOverlapDropped = true;
               } else {
                  this.lastOverlapDropped = false;
                  this.canDrop = false;
               }
            }
         } else if (!this.canDrop) {
            this.canDrop = true;
         }
      }

   }

   /**
    * Bounces the obstacle between x 0 and screenWidth - 62, clamping and reversing direction at
    * each edge.
    */
   private void moveObstacleX() {
      if (this.obstacleDirection == 1) {
         this.obstacleXFixed -= this.obstacleStepX;
         this.obstacleX = this.obstacleXFixed >> 6;
         if (this.obstacleX < 0) {
            this.obstacleX = 0;
            this.obstacleXFixed = this.obstacleX << 6;
            this.obstacleDirection = 2;
         }
      } else if (this.obstacleDirection == 2) {
         this.obstacleXFixed += this.obstacleStepX;
         this.obstacleX = this.obstacleXFixed >> 6;
         if (this.obstacleX > GameCanvas.screenWidth - 62) {
            this.obstacleX = GameCanvas.screenWidth - 62;
            this.obstacleXFixed = this.obstacleX << 6;
            this.obstacleDirection = 1;
         }
      }

   }

   /**
    * dropPhase 4 falls and 3 rises. At the bottom the obstacle turns back up; if it caught the
    * player, state 2 ends the round, otherwise the rise ends at the top with state 1.
    */
   private void moveObstacleY() {
      if (this.dropPhase == 3) {
         this.obstacleYFixed -= this.obstacleStepY;
         this.obstacleY = this.obstacleYFixed >> 6;
         if (this.obstacleY < this.obstacleTopY) {
            this.obstacleY = this.obstacleTopY;
            this.obstacleYFixed = this.obstacleY << 6;
            this.setState(1);
         }
      } else if (this.dropPhase == 4) {
         this.prevObstacleY = this.obstacleY;
         this.obstacleYFixed += this.obstacleStepY;
         this.obstacleY = this.obstacleYFixed >> 6;
         // The catch line is playerY + hitOffset - 50, 78 pixels below obstacleTopY and 42 above
         // obstacleBottomY; only the step that crosses it from above counts, so a player who steps
         // under the obstacle after that step is not caught.
         if (this.prevObstacleY < this.playerY + this.hitOffset - 50 && this.obstacleY >= this.playerY + this.hitOffset - 50 && this.overlapsPlayer()) {
            this.caught = true;
         }

         if (this.obstacleY > this.obstacleBottomY) {
            this.obstacleY = this.obstacleBottomY;
            this.obstacleYFixed = this.obstacleY << 6;
            if (this.caught) {
               this.setState(2);
            }

            this.dropPhase = 3;
         }
      }

   }

   /**
    * Not drawn once caught. Sprite 1 is idle and sprite 0 walking; left-facing frames use
    * transform 1 anchored at playerX + 32, the player's right edge. The shown sprite advances one
    * frame per paint.
    */
   private void drawPlayer(Graphics graphics) {
      if (!this.caught) {
         if (this.animState == 0) {
            if (this.facing == 2) {
               Resources.jumpSprites[1].draw(graphics, this.playerX, this.playerY);
            } else {
               Resources.jumpSprites[1].drawTransformed(graphics, this.playerX + 32, this.playerY, 1);
            }

            Resources.jumpSprites[1].nextFrame();
         } else if (this.animState == 1) {
            Resources.jumpSprites[0].drawTransformed(graphics, this.playerX + 32, this.playerY, 1);
            Resources.jumpSprites[0].nextFrame();
         } else if (this.animState == 2) {
            Resources.jumpSprites[0].draw(graphics, this.playerX, this.playerY);
            Resources.jumpSprites[0].nextFrame();
         }

      }
   }

   /**
    * Sprite 3 marks the obstacle in state 4 and after a catch; sprite 2 is used otherwise.
    */
   private void drawObstacle(Graphics graphics) {
      if (this.state != 4 && this.state != 2) {
         Resources.jumpSprites[2].draw(graphics, this.obstacleX, this.obstacleY);
      } else {
         Resources.jumpSprites[3].draw(graphics, this.obstacleX, this.obstacleY);
      }
   }

   /**
    * For id 27, draws the static background into the back buffer: the tile strip, the ground
    * pattern, then a row of 19-pixel tiles 25 pixels above the panel.
    */
   public final void onEvent(int id) {
      switch(id) {
      case 27:
         Game.stripTiles(Resources.backBufferGraphics, Game.tileStrip, 30, GameCanvas.screenHeight - this.panelHeight);
         Game.fillPattern(Resources.backBufferGraphics, Resources.jumpGround);

         // Using <= adds one more tile so the row reaches the right edge; with a 240-pixel width
         // tiles run from x 0 to 228.
         for(int tile = 0; tile <= GameCanvas.screenWidth / 19; ++tile) {
            Resources.jumpSprites[4].draw(Resources.backBufferGraphics, tile * 19, GameCanvas.screenHeight - this.panelHeight - 25);
         }
      default:
      }
   }
}

/*
 * Runs a sliding minigame: each left or right key press sends the 46-pixel player across a
 * mirrored platform to the opposite rest position, and reaching targetSlides crossings before the
 * countdown ends wins. update only latches a slide request, while handleInput moves the player in
 * fixed point, recolours the platform backdrop by progress, animates rising particles and checks
 * for the win. paint draws by the same state number. setState runs entry actions for the finished
 * (2), time-up (3) and post-win wait (4) states; state 1 is play.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SlideGame implements Scene {
   public long timeLeft = 0L;
   public long startTime = 0L;
   public long duration = 10L;
   public boolean started = false;
   public boolean paused = false;
   public long pauseStart = 0L;
   public int posX = 0;
   public int posY = 0;
   public int panelHeight;
   public static int centerX;
   public static int centerY;
   private int level = 0;
   /**
    * Player's left edge; rests at screenWidth/2 + 10 on the right or screenWidth/2 - 56 on the
    * left.
    */
   private int playerX;
   private int playerY;
   // player x in fixed point (1/64 pixel)
   private int playerXFixed;
   private int speed;
   private int step;
   /**
    * Left edge of the platform image; mirrorX is where its mirrored copy starts, at the centre.
    */
   private int platformX;
   private int mirrorX;
   private int platformY;
   // each entry: x, y, sway range, sway direction, sway speed, y velocity, base x
   private Vector bars;
   /**
    * Side the player last reached; a slide can only be requested toward the other side.
    */
   private boolean onRight;
   private int targetSlides;
   /**
    * x from the previous play step, used by updateColors to detect crossing the middle.
    */
   private int lastPlayerX;
   /**
    * Completed slides, copied into posX by checkWin.
    */
   private int slideCount;
   /**
    * At most one of these is set: a left slide needs onRight set and a right slide needs it clear,
    * and onRight only changes when a slide ends.
    */
   private boolean movingLeft;
   private boolean movingRight;
   /**
    * Flips each moving step so particles spawn on every second step.
    */
   private boolean spawnToggle;
   private int colorRed;
   private int colorGreen;
   private int colorBlue;
   private int progressPercent;
   private int tickCounter = 0;
   private int state;

   public final boolean isPaused() {
      return this.paused;
   }

   /**
    * Recomputes timeLeft in milliseconds: untimed rounds are skipped, paused rounds freeze,
    * unstarted rounds show the full duration, and the result stops at zero.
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
    * Converts seconds to milliseconds; -1 yields the -1000 untimed marker, which is also written
    * to timeLeft.
    */
   private void setDuration(int seconds) {
      this.resetTimer();
      this.duration = (long)(seconds * 1000);
      if (this.duration == -1000L) {
         this.timeLeft = -1000L;
      }
   }

   /**
    * Acts only for timed rounds; startTime is taken once per reset, and a set pause flag is
    * cleared without the startTime shift that resume applies.
    */
   private void startTimer() {
      if (this.duration > -1000L) {
         if (!this.started) {
            this.startTime = System.currentTimeMillis();
            this.started = true;
            this.updateTimer();
         }

         if (this.paused) {
            this.paused = false;
         }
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
         // Moving startTime forward by the paused span keeps paused time out of the countdown.
         this.startTime += System.currentTimeMillis() - this.pauseStart;
      }
   }

   public final long getTimeLeft() {
      return this.timeLeft;
   }

   /**
    * Reports 0 down to -999 as over, never the -1000 untimed marker.
    */
   private boolean isTimeUp() {
      if (this.timeLeft <= 0L && this.timeLeft > -1000L) {
         return true;
      } else {
         return false;
      }
   }

   public final int[] getPosition() {
      int[] position;
      return position = new int[]{this.posX, this.posY};
   }

   private void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public SlideGame(int id, int level) {
      this.init(id, level);
   }

   private void setPanelHeight(int height) {
      this.panelHeight = height;
      this.updateCenter();
   }

   /**
    * centerY is the centre of the band between the 30-pixel top strip and the bottom panel.
    */
   private void updateCenter() {
      centerX = GameCanvas.screenWidth / 2;
      centerY = (GameCanvas.screenHeight - this.panelHeight - 30) / 2 + 30;
   }

   public final int getScore() {
      return this.panelHeight;
   }

   /**
    * Only id 19 builds the round and starts play; other ids just store the level.
    */
   public final void init(int id, int level) {
      this.level = level;
      switch(id) {
      case 19:
         this.initGame();
         this.setState(1);
      default:
      }
   }

   public final int getProgress() {
      return this.level;
   }

   /**
    * Entry actions run before the new state is stored: 2 hands panelHeight and level to
    * Game.start, 3 and 4 pause the countdown, and 4 also restarts the wait counter.
    */
   public final void setState(int newState) {
      switch(newState) {
      case 2:
         Game.start(this.panelHeight, this.level);
         break;
      case 3:
         Game.startRetry();
         this.pause();
         break;
      case 4:
         this.tickCounter = 0;
         this.pause();
      }

      this.state = newState;
   }

   /**
    * During play, latches a slide request from the key state, 4 or -16384 for left and 8 or -8192
    * for right, only when the player is on the opposite side and not already sliding; clearKeys
    * runs after both checks.
    */
   public final void update() {
      switch(this.state) {
      case 1:
         if ((GameCanvas.getKeyState() == 4 || GameCanvas.getKeyState() == -16384) && this.onRight && !this.movingLeft) {
            this.movingLeft = true;
         }

         if ((GameCanvas.getKeyState() == 8 || GameCanvas.getKeyState() == -8192) && !this.onRight && !this.movingRight) {
            this.movingRight = true;
         }

         GameCanvas.clearKeys();
      default:
      }
   }

   /**
    * In play, moves the player, then recolours, then moves particles, then checks for the win;
    * particles keep drifting in states 2 and 4.
    */
   public final void handleInput() {
      switch(this.state) {
      case 1:
         this.startTimer();
         if (this.isTimeUp()) {
            this.setState(3);
         }

         this.moveBar();
         this.updateColors();
         this.moveBars();
         this.checkWin();
         break;
      case 2:
         this.moveBars();
         Game.addScore();
         break;
      case 3:
         Game.addCombo();
         break;
      case 4:
         // tickCounter rises by one per call here rather than by milliseconds, so the switch to
         // state 2 comes on the 11th call.
         if (this.tickCounter >= 10) {
            this.tickCounter = 0;
            this.setState(2);
         } else {
            ++this.tickCounter;
         }

         this.moveBars();
      }

      this.updateTimer();
   }

   /**
    * State 3 draws no trail; state 2 adds Game.render on top of the scene.
    */
   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 1:
         this.drawBackground(graphics);
         this.drawPlatform(graphics);
         this.drawPlayer(graphics);
         this.drawTrail(graphics);
         return;
      case 2:
         this.drawBackground(graphics);
         this.drawPlatform(graphics);
         this.drawPlayer(graphics);
         this.drawTrail(graphics);
         Game.render(graphics, centerX, centerY);
         return;
      case 3:
         this.drawBackground(graphics);
         this.drawPlatform(graphics);
         this.drawPlayer(graphics);
         Game.renderRetry(graphics, centerY);
         break;
      case 4:
         this.drawBackground(graphics);
         this.drawPlatform(graphics);
         this.drawPlayer(graphics);
         this.drawTrail(graphics);
      }

   }

   private void initGame() {
      this.resetGame();
   }

   /**
    * setPanelHeight runs first so centerX and centerY are current for the positions below, and
    * applyLevel before step is derived from speed. At level 0 step is 200*64/20 = 640 units, 10
    * pixels, so the 66 pixels between rest positions take 7 steps, the last one clamped.
    */
   private void resetGame() {
      this.setPanelHeight(10);
      this.applyLevel();
      // Starts at the right rest position, matching onRight being true.
      this.playerX = centerX + 10;
      this.playerY = centerY - 17;
      this.playerXFixed = this.playerX << 6;
      // The platform image and its mirror meet at centerX.
      this.platformX = centerX - Resources.platformImage.getWidth();
      this.mirrorX = centerX + 0;
      this.platformY = centerY - 8;
      this.step = this.speed << 6;
      this.step /= 20;
      this.tickCounter = 0;
      this.onRight = true;
      this.slideCount = 0;
      this.lastPlayerX = this.playerX;
      this.movingLeft = false;
      this.movingRight = false;
      this.spawnToggle = false;
      this.bars = new Vector();
      this.resetColors();
   }

   /**
    * Initial backdrop colour, the same value updateColors yields at 0 percent.
    */
   private void resetColors() {
      this.colorRed = 120;
      this.colorGreen = 70;
      this.colorBlue = 3;
      this.progressPercent = 0;
   }

   /**
    * Adds nextRandom(6) + 4 particles spread evenly across the player's 46-pixel width just below
    * its feet; each gets a random sway range, direction and speed, a y velocity of -1 so it rises,
    * and its starting x as its sway centre. With 4 particles the x offsets are 0, 11, 23 and 34.
    */
   private void spawnBars() {
      int count;
      int[][] newBars = new int[count = Game.nextRandom(6) + 4][7];

      for(int index = 0; index < count; ++index) {
         newBars[index][0] = this.playerX + 46 * index / count;
         newBars[index][1] = Game.nextRandom(7) + this.playerY + 19;
         newBars[index][2] = Game.nextRandom(15) + 2;
         newBars[index][3] = Game.nextRandom(2);
         newBars[index][4] = Game.nextRandom(4) + 1;
         newBars[index][5] = -1;
         newBars[index][6] = this.playerX + 46 * index / count;
         this.bars.addElement(newBars[index]);
      }

   }

   /**
    * Enters the wait state once slideCount reaches targetSlides, and exposes the count through
    * posX for getPosition.
    */
   private void checkWin() {
      if (this.slideCount >= this.targetSlides) {
         this.setState(4);
      }

      this.posX = this.slideCount;
   }

   /**
    * middle is the x at which the 46-pixel player is centred. When a slide crosses it in either
    * direction, the backdrop moves toward (249, 194, 116) by the share of slides done including
    * this one: with targetSlides 5 and slideCount 0, progress is 20 percent and red is 249 -
    * 129*80/100 = 146.
    */
   private void updateColors() {
      int middle = (GameCanvas.screenWidth - 46) / 2;
      if (this.lastPlayerX > middle && this.playerX <= middle || this.lastPlayerX < middle && this.playerX >= middle) {
         this.progressPercent = (this.slideCount + 1) * 100 / this.targetSlides;
         this.colorRed = 249 - 129 * (100 - this.progressPercent) / 100;
         this.colorGreen = 194 - 124 * (100 - this.progressPercent) / 100;
         this.colorBlue = 116 - 113 * (100 - this.progressPercent) / 100;
      }

      this.lastPlayerX = this.playerX;
   }

   /**
    * Each particle sways between its base x minus and plus its range, reversing at each bound, and
    * climbs by its y velocity; particles above y 30 are removed, and the index is stepped back so
    * the element that shifts into that slot is not skipped.
    */
   private void moveBars() {
      if (!this.bars.isEmpty()) {
         for(int index = 0; index < this.bars.size(); ++index) {
            int[] bar;
            if ((bar = (int[])this.bars.elementAt(index))[3] == 0) {
               bar[0] -= bar[4];
               if (bar[0] < bar[6] - bar[2]) {
                  bar[0] = bar[6] - bar[2];
                  bar[3] = 1;
               }
            } else {
               bar[0] += bar[4];
               if (bar[0] > bar[6] + bar[2]) {
                  bar[0] = bar[6] + bar[2];
                  bar[3] = 0;
               }
            }

            bar[1] += bar[5];
            if (bar[1] < 30) {
               this.bars.removeElementAt(index--);
            } else {
               this.bars.setElementAt(bar, index);
            }
         }
      }

   }

   /**
    * Advances an active slide, checking movingRight first; on passing the rest position the player
    * is clamped there, the side flips, the request clears and slideCount rises. The left rest is
    * screenWidth/2 - 10 - 46, so the player's right edge sits 10 pixels left of centre.
    */
   private void moveBar() {
      if (this.movingRight) {
         this.playerXFixed += this.step;
         this.playerX = this.playerXFixed >> 6;
         if (this.playerX > GameCanvas.screenWidth / 2 + 10) {
            this.playerX = GameCanvas.screenWidth / 2 + 10;
            this.playerXFixed = this.playerX << 6;
            this.onRight = true;
            this.movingRight = false;
            ++this.slideCount;
         }

         // Particles spawn on every second moving step, including the step that ends a slide.
         if (this.spawnToggle) {
            this.spawnBars();
         }

         this.spawnToggle = !this.spawnToggle;
      } else if (this.movingLeft) {
         this.playerXFixed -= this.step;
         this.playerX = this.playerXFixed >> 6;
         if (this.playerX < GameCanvas.screenWidth / 2 - 10 - 46) {
            this.playerX = GameCanvas.screenWidth / 2 - 10 - 46;
            this.playerXFixed = this.playerX << 6;
            this.onRight = false;
            this.movingLeft = false;
            ++this.slideCount;
         }

         if (this.spawnToggle) {
            this.spawnBars();
         }

         this.spawnToggle = !this.spawnToggle;
      }

   }

   /**
    * Fills the area under both platform halves with the progress colour; paint then draws the
    * platform over it.
    */
   private void drawBackground(Graphics graphics) {
      Game.clipScreen(graphics);
      graphics.setColor(this.colorRed, this.colorGreen, this.colorBlue);
      graphics.fillRect(this.platformX, this.platformY, Resources.platformImage.getWidth() * 2, Resources.platformImage.getHeight());
   }

   /**
    * Draws the image at platformX and a horizontally mirrored copy (transform 2 is
    * Sprite.TRANS_MIRROR) starting at mirrorX, both anchored at their top-left by the value 20.
    */
   private void drawPlatform(Graphics graphics) {
      Game.clipScreen(graphics);
      graphics.drawImage(Resources.platformImage, this.platformX, this.platformY, 20);
      graphics.drawRegion(Resources.platformImage, 0, 0, Resources.platformImage.getWidth(), Resources.platformImage.getHeight(), 2, this.mirrorX, this.platformY, 20);
   }

   /**
    * Sprite 2 while sliding left, 1 while sliding right, 0 at rest.
    */
   private void drawPlayer(Graphics graphics) {
      if (this.movingLeft) {
         Resources.slideSprites[2].draw(graphics, this.playerX, this.playerY);
      } else if (this.movingRight) {
         Resources.slideSprites[1].draw(graphics, this.playerX, this.playerY);
      } else {
         Resources.slideSprites[0].draw(graphics, this.playerX, this.playerY);
      }

   }

   /**
    * While sliding, draws an animated trail sprite 17 pixels below the player's top, shifted 8
    * pixels left for right slides.
    */
   private void drawTrail(Graphics graphics) {
      if (this.movingLeft) {
         Resources.slideSprites[3].draw(graphics, this.playerX + 0, this.playerY + 17);
         Resources.slideSprites[3].nextFrame();
      } else if (this.movingRight) {
         Resources.slideSprites[3].draw(graphics, this.playerX - 8, this.playerY + 17);
         Resources.slideSprites[3].nextFrame();
      }

   }

   /**
    * For id 19, fills the play band between the top strip and the panel in the back buffer with a
    * fixed colour.
    */
   public final void onEvent(int id) {
      switch(id) {
      case 19:
         Game.clipScreen(Resources.backBufferGraphics);
         Resources.backBufferGraphics.setColor(48383);
         Resources.backBufferGraphics.fillRect(0, 30, GameCanvas.screenWidth, GameCanvas.screenHeight - 30 - this.panelHeight);
      default:
      }
   }

   /**
    * Levels 0 to 2 raise both the number of slides needed and the slide speed, level 3 repeats
    * level 2, and each sets a 5-second round; other levels change nothing here.
    */
   private void applyLevel() {
      switch(this.level) {
      case 0:
         this.targetSlides = 5;
         this.speed = 200;
         this.setDuration(5);
         this.setPosition(-1, -1);
         return;
      case 1:
         this.targetSlides = 7;
         this.speed = 300;
         this.setDuration(5);
         this.setPosition(-1, -1);
         return;
      case 2:
         this.targetSlides = 11;
         this.speed = 400;
         this.setDuration(5);
         this.setPosition(-1, -1);
         return;
      case 3:
         this.targetSlides = 11;
         this.speed = 400;
         this.setDuration(5);
         this.setPosition(-1, -1);
      default:
      }
   }
}

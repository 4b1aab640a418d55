/*
 * Shared static helpers for the game: random numbers, stage scoring and rating, sprite placement,
 * tiled backgrounds and frames cut from image strips, a sliding banner message, MIDI playback and
 * saving progress to the record store. Every member is static, so all scenes read and change the
 * same fields. Sprites, fonts, images and the GameCanvas dimensions must be set before any drawing
 * method runs. A stage runs startStage, then repeated addScore and addTimerBonus calls that notify
 * MiniGameScene at thresholds, then drawStageResult and advanceCounter, which bumps a per-rank
 * count and saves. Most frame pieces clip to a small window and offset a shared strip image so
 * that only one cell shows.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Game {
    public Game() {}

    public static Random random = new Random();

    /**
     * Returns a new random permutation with a partial Fisher-Yates pass. Each step picks among the
     * first `length` live slots and then moves the last live value into the picked slot. The
     * caller's array is consumed: its slots are overwritten. For example, {10,20,30} with a first
     * pick of 0 gives tmp[0]=10 and leaves values {30,20,30} with two live slots.
     */
    public static int[] shuffled(int[] values) {
        if (values == null) return null;
        int[] tmp = new int[values.length];
        int length = values.length;
        for (int i = 0; i < values.length; i++) {
            int tmpN = randomInt(length);
            tmp[i] = values[tmpN];
            values[tmpN] = values[length - 1];
            length--;
        }
        return tmp;
    }


    public static int[][] spritePositions = new int[2][2];
    public static int spriteSpacing = 7;
    /**
     * n must be positive, because n of zero throws ArithmeticException from the modulo. The result
     * lies in 0..n-1.
     */
    public static int randomInt(int n) {
        return Math.abs(random.nextInt()) % n;
    }

    /**
     * Sprite 0 starts on frame 0 and sprite 1 on frame 1*(7/2)=3, so the two animations run out of
     * step. sprites must already hold at least two entries.
     */
    public static void placeSprites() {
        for (int i = 0; i < 2; i++) {
            spritePositions[i] = randomSpritePosition();
            int offset = i % 2;
            int frame = offset * (spriteSpacing / 2);
            sprites[i].setFrame(frame);
        }
    }

    /**
     * x is drawn from 0..width-41. y is offset by 50 and kept clear of a bottom strip that grows
     * with stageNumber. For example, with height 320 and stage 2, hudHeight is 52 and y falls in
     * 50..277. Both ranges must be positive, or randomInt divides by zero.
     */
    public static int[] randomSpritePosition() {
        int[] pos = new int[2];
        pos[0] = randomInt(GameCanvas.width - 40);
        int hudHeight = 50 + stageNumber;
        pos[1] = randomInt(GameCanvas.height - hudHeight - 40) + 50;
        return pos;
    }

    /**
     * A sprite that has reached frame 6 is moved to a fresh random spot. Its frame is not reset
     * here. It is called only from addScore.
     */
    public static void respawnFinishedSprites() {
        for (int i = 0; i < 2; i++) {
            if (sprites[i].getFrame() == 6) {
                spritePositions[i] = randomSpritePosition();
            }
        }
    }

    public static int scoreProgress;
    public static int bonusProgress;
    public static int stageNumber;

    /**
     * MiniGameScene.markPaused fires on every call once the score is at or above 4000, which is 80
     * addScore calls. No flag stops it from firing again.
     */
    public static void checkScoreBonus() {
        if (scoreProgress >= 4000)
            MiniGameScene.markPaused();
    }


    /**
     * Fires on every call once bonusProgress reaches 2000, which is 40 addTimerBonus calls.
     */
    public static void checkTimerBonus() {
        if (bonusProgress >= 2000)
            MiniGameScene.markBonus();
    }


    /**
     * Clears scoreProgress but not bonusProgress, which only resetFailure clears. The rating text
     * is picked at random, independent of rankIndex, and only the medal follows rankIndex.
     */
    public static void startStage(int stage, int rankIndex) {
        scoreProgress = 0;
        stageNumber = stage;
        pickRating();
        setRating(rankIndex);
        placeSprites();
    }


    public static String[] ratings = {"FANTASTIC", "NICE", "GOOD"};
    public static int rank = 0;
    public static String rating;
    public static void resetFailure() {
        bonusProgress = 0;
        setFailMessage();
    }

    /**
     * Each point step is 50. Score crossing 2000 makes drawStageResult show the rating, and 4000
     * triggers checkScoreBonus.
     */
    public static void addScore() {
        scoreProgress += 50;
        respawnFinishedSprites();
        checkScoreBonus();
    }


    public static void addTimerBonus() {
        bonusProgress += 50;
        checkTimerBonus();
    }


    /**
     * Animates the sprites every frame, since drawSprites also advances them. The medal and rating
     * appear only after 40 addScore calls, once scoreProgress is at least 2000.
     */
    public static void drawStageResult(Graphics g, int x, int y) {
        drawSprites(g);
        if (scoreProgress >= 2000)
            drawRating(g, x, y);
    }


    public static String failMessage;


    /**
     * The medal's left edge sits halfWidth+17 px left of centerX and 19 px above y. For example, a
     * 60 px wide rating at centerX 120 puts the medal at x 73.
     */
    public static void drawRating(Graphics g, int centerX, int y) {
        int halfWidth = fontSmall.getStringWidth(rating) / 2;
        drawMedal(g, rank, centerX - halfWidth - 29 + 12, y - 3 - 16);
        fontSmall.drawLine(g, rating, 12, y - 16, GameCanvas.width, GameCanvas.height, 2);
    }


    public static void drawFailText(Graphics g, int x, int y) {
        fontSmall.drawLine(g, failMessage, 0, y - 16, GameCanvas.width, GameCanvas.height, 2);
    }

    /**
     * Maps rankIndex to a medal number and caps it at 3. For example, 0 gives 1, and 5 gives 3.
     * Rank 0 is the starting value and draws no medal.
     */
    public static void setRating(int rankIndex) {
        rank = rankIndex + 1;
        if (rank > 3) {
            rank = 3;
        }
    }

    /**
     * Counts the finished stage under its medal and saves at once. When rank is still 0, no
     * counter moves, but the save still runs.
     */
    public static void advanceCounter() {
        switch (rank) {
            case 1:
                rank1Count++;
                break;
            case 2:
                rank2Count++;
                break;
            case 3:
                rank3Count++;
                break;
        }
        saveProgress();
    }


    public static void pickRating() {
        rating = ratings[randomInt(3)];
    }


    public static void setFailMessage() {
        failMessage = "TRY AGAIN";
    }


    public static Image iconImage;
    public static Image titleImage;
    public static SpriteSheet menuPanel;

    /**
     * iconImage is a strip of three medal cells. The clip window shows one cell and the x offset
     * slides the strip under it: medal 3 at strip x 0, 2 at 24, 1 at 46. Anchor 20 is TOP|LEFT.
     * Other values draw nothing.
     */
    public static void drawMedal(Graphics g, int medal, int x, int y) {
        switch (medal) {
            case 1:
                g.setClip(x, y, 24, 23);
                g.drawImage(iconImage, x - 24 - 22, y, 20);
                break;
            case 2:
                g.setClip(x, y, 22, 23);
                g.drawImage(iconImage, x - 24, y, 20);
                break;
            case 3:
                g.setClip(x, y, 24, 23);
                g.drawImage(iconImage, x, y, 20);
                break;
        }
    }

    /**
     * Draws each sprite, then steps it to its next frame, so calling this twice in one frame
     * doubles the animation speed.
     */
    public static void drawSprites(Graphics g) {
        for (int i = 0; i < 2; i++) {
            sprites[i].drawAt(g, spritePositions[i][0], spritePositions[i][1]);
            sprites[i].nextFrame();
        }
    }

    /**
     * Tiles rows from y=50 down to height-bottomMargin, and each row spans the screen width
     * inclusively. Odd rows shift half a cell right. For example, height 320, margin 30 and
     * cellHeight 40 give (240/40)+1 = 7 rows at y 50..290.
     */
    public static void tileRowSprites(Graphics g, SpriteAnimation sprite, int cellWidth, int cellHeight, int bottomMargin) {
        int stagger = 0;
        int i = 0;
        while (i <= (GameCanvas.height - bottomMargin - 50) / cellHeight) {
            for (int j = 0; j <= GameCanvas.width / cellWidth; j++) {
                int tx = j * cellWidth + ((i % 2 == 0) ? stagger : cellWidth / 2);
                int ty = i * cellHeight + 50;
                sprite.drawAt(g, tx, ty);
            }
            i++;
        }
    }

    /**
     * scrollPosition serves as the column pitch and currentLevel as the row pitch. bottomX and
     * bottomY act as the extents of the grid, not as end coordinates. Odd rows are shifted half a
     * column, and a zero pitch throws ArithmeticException.
     */
    public static void tileSpriteGrid(Graphics g, SpriteAnimation sprite, int topX, int topY, int bottomX, int bottomY, int scrollPosition, int currentLevel) {
        int j;
        int i = j = 0;
        while (i < bottomY / currentLevel) {
            for (int col = j; col < bottomX / scrollPosition; col++) {
                int tx = topX + col * scrollPosition + ((i % 2 == 0) ? j : scrollPosition / 2);
                int ty = topY + i * currentLevel;
                sprite.drawAt(g, tx, ty);
            }
            ++i;
        }
    }

    /**
     * Each band is drawn from its start to the bottom of the screen, and later bands cover the
     * lower part of earlier ones, so each visible band is height/n tall. The last band takes up
     * the remainder of the integer division. For example, height 320 and 6 colors give bands
     * starting at 0, 53, 106, 159, 212 and 265.
     */
    public static void fillColorBands(Graphics g, int[] palette) {
        resetClip(g);
        int i = 0;
        while (i < palette.length) {
            g.setColor(palette[i]);
            int tx = 0;
            int ty = i * (GameCanvas.height / palette.length);
            int rx = GameCanvas.width;
            int by = GameCanvas.height;
            g.fillRect(tx, ty, rx, by);
            ++i;
        }
    }

    /**
     * Uses the same overlapping-band scheme but stays inside minY..maxY. For example, minY 50,
     * maxY 290 and 8 colors give a 30 px step, and each band's rectangle runs down to maxY.
     */
    public static void fillColorBandsRange(Graphics g, int[] palette, int minY, int maxY) {
        resetClip(g);
        int i = 0;
        while (i < palette.length) {
            g.setColor(palette[i]);
            int tx = 0;
            int ty = minY + i * ((maxY - minY) / palette.length);
            int rx = GameCanvas.width;
            int by = maxY - (minY + i * ((maxY - minY) / palette.length));
            g.fillRect(tx, ty, rx, by);
            ++i;
        }
    }

    /**
     * The tile image holds two variants side by side. Each 37 px cell, offset 7 px from the
     * corner, is clipped to half the tile width. The offset shows the left half when row+col is
     * even and the right half otherwise, which gives a checkerboard.
     */
    public static void drawCheckerboard(Graphics g, Image tile) {
        resetClip(g);
        int stagger = 0;
        for (int row = 0; row <= GameCanvas.height / 37; row++) {
            for (int col = 0; col <= GameCanvas.width / 37; col++) {
                // alternate between the two halves of the tile image
                int offset = row % 2 == 0 ? (col % 2 == 0 ? 0 : -(tile.getWidth() / 2)) : (col % 2 == 0 ? -(tile.getWidth() / 2) : 0);
                g.setClip(7 + col * 37, 7 + row * 37, tile.getWidth() / 2, tile.getHeight());
                g.drawImage(tile, 7 + col * 37 + offset, 7 + row * 37, 20);
            }
        }
    }

    public static boolean[][] sparkleGrid;
    public static int frameCounter = 0;
    /**
     * The grid is allocated lazily on the first call and sized for the screen at that moment.
     * Every 8th call rerolls each cell with an 8% chance to sparkle. The counter wraps after 65530
     * so the modulo stays in range. Both sparkle draw methods call this, so using both in one
     * frame advances it twice.
     */
    public static void updateSparkleGrid() {
        if (sparkleGrid == null) {
            sparkleGrid = new boolean[GameCanvas.height / 37 + 1][GameCanvas.width / 37 + 1];
            frameCounter = 0;
        }
        if (frameCounter % 8 == 0) {
            for (int row = 0; row <= GameCanvas.height / 37; row++) {
                for (int col = 0; col <= GameCanvas.width / 37; col++) {
                    if (randomInt(100) < 8)
                        sparkleGrid[row][col] = true;
                    else
                        sparkleGrid[row][col] = false;
                }
            }
        }
        ++frameCounter;
        if (frameCounter > 65530) {
            frameCounter = 0;
        }
    }

    /**
     * Uses the same cell and half-tile layout as drawCheckerboard, but draws the sparkle image
     * only in cells flagged in sparkleGrid. The sparkle image needs the same two-half layout as
     * the tile.
     */
    public static void drawSparkleOverlay(Graphics g, Image tile, Image sparkle) {
        updateSparkleGrid();
        resetClip(g);
        int stagger = 0;
        for (int row = 0; row <= GameCanvas.height / 37; row++) {
            for (int col = 0; col <= GameCanvas.width / 37; col++) {
                int offset = row % 2 == 0 ? (col % 2 == 0 ? 0 : -(tile.getWidth() / 2)) : (col % 2 == 0 ? -(tile.getWidth() / 2) : 0);
                g.setClip(7 + col * 37, 7 + row * 37, tile.getWidth() / 2, tile.getHeight());
                if (sparkleGrid[row][col])
                    g.drawImage(sparkle, 7 + col * 37 + offset, 7 + row * 37, 20);
            }
        }
    }

    /**
     * Draws the full checkerboard, with flagged cells showing the sparkle image in place of the
     * tile.
     */
    public static void drawTwoToneBoard(Graphics g, Image tile, Image sparkle) {
        updateSparkleGrid();
        resetClip(g);
        int stagger = 0;
        for (int row = 0; row <= GameCanvas.height / 37; row++) {
            for (int col = 0; col <= GameCanvas.width / 37; col++) {
                int offset = row % 2 == 0 ? (col % 2 == 0 ? 0 : -(tile.getWidth() / 2)) : (col % 2 == 0 ? -(tile.getWidth() / 2) : 0);
                g.setClip(7 + col * 37, 7 + row * 37, tile.getWidth() / 2, tile.getHeight());
                if (sparkleGrid[row][col])
                    g.drawImage(sparkle, 7 + col * 37 + offset, 7 + row * 37, 20);
                else
                    g.drawImage(tile, 7 + col * 37 + offset, 7 + row * 37, 20);
            }
        }
    }

    /**
     * Many helpers leave a narrow clip behind, so callers reset it before drawing full-screen
     * content.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }


    public static void clearScreen(Graphics g) {
        resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
    }


    public static Image backgroundImage;
    public static Image buttonImage;
    public static Image blockImage;
    public static Image tileImage;
    public static Image gridImage;
    public static Image pillarImage;
    public static Image frameImage;
    public static Image gemImage;
    public static Image bgImage;
    public static Image stripImage;
    public static Image ribbonImage;
    public static Image lightImage;
    /**
     * RGB values for setColor, handed to fillColorBands or fillColorBandsRange, with one entry per
     * band from top to bottom.
     */
    public static final int[] paletteA = {8964582, 8111846, 7586791, 6996199, 6405863, 6012135};
    public static final int[] paletteB = {16570352, 16501994, 16434148, 16366047, 16364763, 16296662, 16295379, 16226763, 16159175};
    public static final int[] paletteC = {16507049, 16572321, 16506525, 16571541, 16571020, 16570498, 16635514, 16635250, 16634988};
    public static final int[] paletteD = {14220213, 14023346, 13760941, 13629611, 13432745, 13235877, 12907681, 12710813};
    public static final int[] paletteE = {16700584, 16698527, 16632219, 16631705, 16630676, 16628619, 16627333, 16626304, 16559483, 16558454, 16556911};
    public static final int[] paletteF = {16695758, 16628938, 16562375, 16561605, 16561091, 16494785, 16494015, 16427708, 16426424, 16359862, 16359348, 16359862, 16359862};

    public static Image stripStrapImage;
    public static Image arrowSheet;
    public static Image hudImage;
    public static Image railImage;
    public static Image edgeImage;

    /**
     * Clips an 18 px column at the bottom-left and shifts the strip 51 px left, so the strip's
     * columns 51..68 show.
     */
    public static void drawLeftStrip(Graphics g) {
        resetClip(g);
        g.setClip(0, GameCanvas.height - stripStrapImage.getHeight(), 18, stripStrapImage.getHeight());
        g.drawImage(stripStrapImage, -51, GameCanvas.height - stripStrapImage.getHeight(), 20);
    }


    /**
     * style picks one of two button sets in arrowSheet, and direction picks the cell. Style 0 uses
     * direction 3 at strip x 0, 0 at x 11 and 1 at x 24. Style 1 uses 3 at 37, 0 at 48 and 1 at
     * 61. Direction 2 mirrors the 11 px cell of its set with TRANS_MIRROR (2) instead of clipping.
     * Any other style or direction draws nothing.
     */
    public static void drawButton(Graphics g, int x, int y, int style, int direction) {
        if (style == 0) {
            switch (direction) {
                case 0:
                    g.setClip(x, y, 13, 13);
                    g.drawImage(arrowSheet, x - 11, y, 20);
                    break;
                case 1:
                    g.setClip(x, y, 13, 13);
                    g.drawImage(arrowSheet, x - 11 - 13, y, 20);
                    break;
                case 2:
                    resetClip(g);
                    g.drawRegion(arrowSheet, 0, 0, 11, 13, 2, x, y, 20);
                    break;
                case 3:
                    g.setClip(x, y, 11, 13);
                    g.drawImage(arrowSheet, x, y, 20);
                    break;
            }
        } else {


            if (style == 1)
                switch (direction) {
                    case 0:
                        g.setClip(x, y, 13, 13);
                        g.drawImage(arrowSheet, x - 22 - 13 - 13, y, 20);
                        break;
                    case 1:
                        g.setClip(x, y, 13, 13);
                        g.drawImage(arrowSheet, x - 22 - 26 - 13, y, 20);
                        break;
                    case 2:
                        resetClip(g);
                        g.drawRegion(arrowSheet, 37, 0, 11, 13, 2, x, y, 20);
                        break;
                    case 3:
                        g.setClip(x, y, 11, 13);
                        g.drawImage(arrowSheet, x - 11 - 13 - 13, y, 20);
                        break;
                }
        }
    }

    /**
     * Shows a 14 px column taken from strip x 69 at the bottom-right corner.
     */
    public static void drawRightStrip(Graphics g) {
        g.setClip(GameCanvas.width - 14, GameCanvas.height - stripStrapImage.getHeight(), 14, stripStrapImage.getHeight());
        g.drawImage(stripStrapImage, GameCanvas.width - 69 - 14, GameCanvas.height - stripStrapImage.getHeight(), 20);
    }

    /**
     * Shows an 18x14 slice from strip x 9 at the bottom-left.
     */
    public static void drawBottomLeftStrip(Graphics g) {
        g.setClip(0, GameCanvas.height - 14, 18, 14);
        g.drawImage(stripStrapImage, -9, GameCanvas.height - 14, 20);
    }


    /**
     * Same slice as drawBottomLeftStrip, but its bottom edge sits at the given y.
     */
    public static void drawLeftStripAt(Graphics g, int bottom) {
        g.setClip(0, bottom - 14, 18, 14);
        g.drawImage(stripStrapImage, -9, bottom - 14, 20);
    }


    /**
     * The left tab is the 23 px slice from strip x 27. The right tab is the same region mirrored,
     * so the two tabs face each other, each inset px from its screen edge.
     */
    public static void drawSideTabs(Graphics g, int inset, int y) {
        g.setClip(inset, y, 23, stripStrapImage.getHeight());
        g.drawImage(stripStrapImage, inset - 27, y, 20);
        g.setClip(GameCanvas.width - inset - 23, y, 23, stripStrapImage.getHeight());
        g.drawRegion(stripStrapImage, 27, 0, 23, 14, 2, GameCanvas.width - inset - 23, y, 20);
    }


    /**
     * Fills the middle with 3 px slices from strip x 6, then draws the 6 px left cap and a
     * mirrored copy of it as the right cap. For example, width 100 gives (88/3)+1 = 30 slices
     * covering x+6..x+96. The right cap is drawn last, so it covers the overlap.
     */
    public static void drawTopBar(Graphics g, int x, int y, int width) {
        int i = 0;
        while (i <= (width - 12) / 3) {
            g.setClip(x + 6 + i * 3, y, 3, 14);
            g.drawImage(stripStrapImage, x + 6 + i * 3 - 6, y, 20);
            ++i;
        }
        g.setClip(x, y, 6, 14);
        g.drawImage(stripStrapImage, x, y, 20);
        resetClip(g);
        g.drawRegion(stripStrapImage, 0, 0, 6, 14, 2, x + width - 6, y, 20);
    }


    /**
     * Draws a rail at fixed y 45 from 6 px slices of railImage starting at image x 23, between 29
     * px end caps. For example, width 240 gives (182/5)+1 = 37 slices reaching x 251. The mirrored
     * right cap at x 211 is drawn afterwards over them.
     */
    public static void drawRailTop(Graphics g) {
        int i = 0;
        int j = 45;
        int screenWidth = GameCanvas.width;
        for (int k = 0; k <= (screenWidth - 58) / 5; k++) {
            g.setClip(i + 29 + k * 6, j, 6, 5);
            g.drawImage(railImage, i + 29 + k * 6 - 23, j, 20);
        }
        g.setClip(i, j, 29, 5);
        g.drawImage(railImage, i, j, 20);
        resetClip(g);
        g.drawRegion(railImage, 0, 0, 29, 5, 2, i + screenWidth - 29, j, 20);
        resetClip(g);
    }


    /**
     * Same rail layout as drawRailTop, at a caller-given y.
     */
    public static void drawRailBottom(Graphics g, int y) {
        int i = 0;
        int j = y;
        int screenWidth = GameCanvas.width;
        for (int k = 0; k <= (screenWidth - 58) / 5; k++) {
            g.setClip(i + 29 + k * 6, j, 6, 5);
            g.drawImage(railImage, i + 29 + k * 6 - 23, j, 20);
        }
        g.setClip(i, j, 29, 5);
        g.drawImage(railImage, i, j, 20);
        resetClip(g);
        resetClip(g);
        g.drawRegion(railImage, 0, 0, 29, 5, 2, i + screenWidth - 29, j, 20);
    }


    /**
     * When top is false, the 5 px rail is raised so its bottom edge sits on y.
     */
    public static void drawRail(Graphics g, int y, boolean top) {
        int i = 0;
        int j = top ? y : y - 5;
        int screenWidth = GameCanvas.width;
        for (int k = 0; k <= (screenWidth - 58) / 5; k++) {
            g.setClip(i + 29 + k * 6, j, 6, 5);
            g.drawImage(railImage, i + 29 + k * 6 - 23, j, 20);
        }
        g.setClip(i, j, 29, 5);
        g.drawImage(railImage, i, j, 20);
        resetClip(g);
        g.drawRegion(railImage, 0, 0, 29, 5, 2, i + screenWidth - 29, j, 20);
    }


    /**
     * The body color fills only between the two 27 px edge bands. The edges are drawn next and the
     * corners last, so the corners cover the ends of the edge tiles.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        resetClip(g);
        g.setColor(10429509);
        g.fillRect(x, y + 27, width, height - 27 * 2);
        drawPanelEdges(g, x, y, width, height);
        drawPanelCorners(g, x, y, width, height);
    }

    /**
     * Top-left uses edgeImage cell x 0 and bottom-left uses cell x 50, each 50x27. The right-hand
     * corners are mirrored copies of the same cells.
     */
    public static void drawPanelCorners(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, 50, 27);
        g.drawImage(edgeImage, x, y, 20);
        g.setClip(x, y + height - 27, 50, 27);
        g.drawImage(edgeImage, x - 50, y + height - 27, 20);
        resetClip(g);
        g.drawRegion(edgeImage, 0, 0, 50, 27, 2, x + width - 50, y, 20);
        g.drawRegion(edgeImage, 50, 0, 50, 27, 2, x + width - 50, y + height - 27, 20);
    }


    /**
     * The top edge repeats the 25 px cell at image x 25, and the bottom edge repeats the cell at x
     * 75. The sides repeat 12 px rows taken from image y 15, with the right side mirrored. Counts
     * are inclusive, so the last tile may run into the corner area that drawPanelCorners paints
     * over.
     */
    public static void drawPanelEdges(Graphics g, int x, int y, int width, int height) {
        for (int i = 0; i <= (width - 50 * 2) / 25; i++) {
            g.setClip(x + 50 + 25 * i, y, 25, 27);
            g.drawImage(edgeImage, x + 50 + 25 * i - 25, y, 20);
            g.setClip(x + 50 + 25 * i, y + height - 27, 25, 27);
            g.drawImage(edgeImage, x + 50 + 25 * i - 75, y + height - 27, 20);
        }
        for (int i = 0; i <= (height - 27 * 2) / 12; i++) {
            g.setClip(x, y + 27 + i * 12, 50, 12);
            g.drawImage(edgeImage, x - 0, y + 27 + i * 12 - 15, 20);
            resetClip(g);
            g.drawRegion(edgeImage, 0, 12 + 3, 50, 12, 2, x + width - 50, y + 27 + i * 12, 20);
        }
    }
    /**
     * Index of the track last confirmed as started, or -1 before any has played.
     */
    public static int currentSound = -1;

    /**
     * Records the arguments even when music is off. The current player is kept when it is playing
     * the same index and restart is not 1. Otherwise it is closed and rebuilt from
     * soundData[index], so loadSound(index) must run first. Without it the null bytes throw, and
     * the catch only prints the error. loopCount goes to Player.setLoopCount, where -1 loops
     * forever.
     */
    public static void playMusic(int index, int loopCount, int restart) {
        try {
            lastSoundArgs[0] = index;
            lastSoundArgs[1] = loopCount;
            lastSoundArgs[2] = restart;
            if (musicEnabled) {
                // 400 is Player.STARTED
                do {
                    if (musicPlayer == null || index != currentSound || musicPlayer.getState() != 400 || restart == 1) {
                        stopMusic();
                        musicPlayer = Manager.createPlayer(new ByteArrayInputStream(soundData[index]), "audio/midi");
                        musicPlayer.realize();
                        musicPlayer.prefetch();
                        musicPlayer.setLoopCount(loopCount);
                        musicPlayer.start();
                    }
                }
                while (musicPlayer.getState() != 400);
                currentSound = index;
            }
        } catch (Exception e) {
            System.out.println("mStart error");
            e.printStackTrace();
        }
    }

    /**
     * Nulling the field makes the next playMusic build a new player. Stop or close failures are
     * printed, and the field is then left as it was.
     */
    public static void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 6+6+18 booleans, two flags and five ints, 52 bytes in all, as one record. The field
     * order must match loadProgress exactly. A failure is only printed, and the previous record
     * stays.
     */
    public static void saveProgress() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int j = 0;
            while (j < levelCleared.length) {
                dataOutputStream.writeBoolean(levelCleared[j]);
                ++j;
            }
            j = 0;
            while (j < levelUnlocked.length) {
                dataOutputStream.writeBoolean(levelUnlocked[j]);
                ++j;
            }
            j = 0;
            while (j < achievementFlags.length) {
                dataOutputStream.writeBoolean(achievementFlags[j]);
                ++j;
            }
            dataOutputStream.writeBoolean(fullyUnlocked);
            dataOutputStream.writeBoolean(soundOn);
            dataOutputStream.writeInt(rank1Count);
            dataOutputStream.writeInt(rank2Count);
            dataOutputStream.writeInt(rank3Count);
            dataOutputStream.writeInt(countD);
            dataOutputStream.writeInt(countE);
            byte[] array = byteArrayOutputStream.toByteArray();
            ResourceUtil.saveRecord("Princess", array, 0, array.length);
            dataOutputStream.close();
            dataOutputStream = null;
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
        } catch (Exception e) {
            System.out.println("save rms error!!!");
            e.printStackTrace();
        }
    }

    /**
     * Defaults are applied first, so a missing record leaves a fresh state. A read that fails
     * partway keeps the fields read before the failure. When GameCanvas.paused is set, the counts
     * are forced to 999 and everything is unlocked after loading. resetProgress also stops music
     * and clears musicEnabled.
     */
    public static void loadProgress() {
        resetProgress();
        try {
            byte[] array = ResourceUtil.loadRecord("Princess");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int i = 0;
            while (i < levelCleared.length) {
                levelCleared[i] = dataInputStream.readBoolean();
                ++i;
            }
            i = 0;
            while (i < levelUnlocked.length) {
                levelUnlocked[i] = dataInputStream.readBoolean();
                ++i;
            }
            i = 0;
            while (i < achievementFlags.length) {
                achievementFlags[i] = dataInputStream.readBoolean();
                ++i;
            }
            fullyUnlocked = dataInputStream.readBoolean();
            soundOn = dataInputStream.readBoolean();
            rank1Count = dataInputStream.readInt();
            rank2Count = dataInputStream.readInt();
            rank3Count = dataInputStream.readInt();
            countD = dataInputStream.readInt();
            countE = dataInputStream.readInt();
            dataInputStream.close();
            dataInputStream = null;
            byteArrayInputStream.close();
            byteArrayInputStream = null;
        } catch (Exception e) {
            System.out.println("load rms error!!!");
            e.printStackTrace();
        }
        if (GameCanvas.paused) {
            rank1Count = 999;
            rank2Count = 999;
            rank3Count = 999;
            fullyUnlocked = true;
        }
    }


    /**
     * Removes the record store and puts the in-memory defaults back, but does not write a new
     * record.
     */
    public static void deleteSave() {
        ResourceUtil.deleteRecordStore("Princess");
        resetProgress();
    }


    /**
     * Every level is marked cleared, and only the first is unlocked. Sound is turned on but
     * musicEnabled is turned off, so playMusic stays silent until something turns it back on.
     */
    public static void resetProgress() {
        for (int i = 0; i < levelCleared.length; i++) {
            levelCleared[i] = true;
        }
        for (int i = 0; i < levelUnlocked.length; i++) {
            if (i == 0) {
                levelUnlocked[i] = true;
            } else {
                levelUnlocked[i] = false;
            }
        }
        for (int i = 0; i < achievementFlags.length; i++) {
            achievementFlags[i] = false;
        }
        fullyUnlocked = false;
        soundOn = true;
        rank1Count = 0;
        rank2Count = 0;
        rank3Count = 0;
        countD = 0;
        countE = 0;
        stopMusic();
        musicEnabled = false;
    }

    public static int idleCounter = 0;
    public static boolean paused = false;


    public static int textWidth = 0;


    public static int textCenterX = 0;
    public static int targetY = 0;
    public static String messageText = "";
    public static int textX = 0;
    public static int textY = 0;
    public static int topY = 0;
    public static int bottomY = 0;
    public static int topLimit = 0;
    public static int bottomLimit = 0;
    public static boolean slidingIn = true;

    public static boolean slidingOut = false;
    public static boolean textExiting = false;


    public static int spare = 0;
    public static int spareCounter = 0;


    /**
     * Starts the banner: the black band collapsed at centerY, the text just past the right edge
     * and 40 px band limits. textCenterX is where the text will stop so that it ends up
     * horizontally centered.
     */
    public static void showMessage(int centerY, String s) {
        spare = 0;
        targetY = centerY;
        messageText = s;
        textX = GameCanvas.width;
        textY = centerY - fontSmall.getLineHeight() / 2;
        topLimit = centerY - 20;
        bottomLimit = centerY + 20;
        topY = centerY;
        bottomY = centerY;
        slidingIn = true;
        textSliding = false;
        slidingOut = false;
        textExiting = false;
        textWaiting = false;
        textWidth = fontSmall.getStringWidth(s);
        textCenterX = GameCanvas.width / 2 - textWidth / 2;
    }


    /**
     * Advances the banner one step per call and returns true only on the call that closes the
     * band. The phases run in order: the band opens 4 px a side, the text slides in 10 px a call,
     * it waits 20 calls as spare climbs by 50 to 1000, it slides out left, and the band closes.
     * The checks are separate ifs, so when one phase ends the next starts in the same call. For
     * example, opening takes 5 calls and switches on the 6th.
     */
    public static boolean updateMessage() {
        if (slidingIn) {
            if (topY > topLimit) {
                topY -= 4;
                bottomY += 4;
            } else {
                topY = topLimit;
                bottomY = bottomLimit;
                slidingIn = false;
                textSliding = true;
            }
        }
        if (textSliding) {
            textX -= 10;
            if (textX <= textCenterX) {
                textX = textCenterX;
                textSliding = false;
                textWaiting = true;
                spare = 0;
            }
        }
        if (textWaiting) {
            if (spare < 1000) {
                spare += 50;
            } else {
                spare = 0;
                textWaiting = false;
                textExiting = true;
            }
        }
        if (textExiting) {
            if (textX + textWidth > 0) {
                textX -= 10;
            } else {
                textX = -textWidth;
                textExiting = false;
                slidingOut = true;
                spare = 0;
            }
        }
        if (slidingOut) {
            if (topY >= targetY) {
                topY = targetY;
                bottomY = targetY;
                slidingOut = false;
                return true;
            }
            topY += 4;
            bottomY -= 4;
        }
        return false;
    }


    /**
     * Fills the band as two rectangles above and below targetY and skips them once the band has
     * closed. The text is drawn on every call, even while it is off screen.
     */
    public static void drawMessage(Graphics g) {
        if (topY != targetY) {
            resetClip(g);
            g.setColor(0);
            g.fillRect(0, topY, GameCanvas.width, targetY - topY);
            g.fillRect(0, targetY, GameCanvas.width, bottomY - targetY);
        }
        fontSmall.drawString(g, messageText, textX, textY);
    }



    /**
     * True only when the second rectangle lies strictly inside the first. Shared edges count as
     * outside.
     */
    public static boolean rectContains(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        return x2 > x && y2 > y && x2 + width2 < x + width
                && y2 + height2 < y + height;
    }


    /**
     * Picks the case by which rectangle starts further left and further up, then checks the gap
     * against the width or height of the one that starts first. Touching edges do not count. For
     * example, (0,0,10,10) and (10,0,5,5) give 10 < 10, which is false.
     */
    public static boolean rectsOverlap(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        if (x2 < x) {
            if (y2 < y) {
                if (x - x2 < width2 && y - y2 < height2) {
                    return true;
                }
            } else if (x - x2 < width2 && y2 - y < height) {
                return true;
            }
        } else if (y2 < y) {
            if (x2 - x < width && y - y2 < height2) {
                return true;
            }
        } else if (x2 - x < width && y2 - y < height) {
            return true;
        }
        return false;
    }

    public static final String[] soundPaths = {"Sound/challenge_full.mid",
            "Sound/count_down.mid",
            "Sound/game_failure.mid",
            "Sound/game_win.mid",
            "Sound/stage_clear.mid",
            "Sound/theme_full.mid"
    };


    public static int[] lastSoundArgs = new int[3];


    public static Player musicPlayer;
    public static boolean musicEnabled = true;


    /**
     * Caches the MIDI bytes for playMusic. GameCanvas.menuOpen is set even when the read fails.
     */
    public static void loadSound(int index) {
        try {
            soundData[index] = ResourceUtil.readResource(soundPaths[index]);
        } catch (Exception e) {
            System.out.println("loadSoundRes error");
            e.printStackTrace();
        }
        GameCanvas.menuOpen = true;
    }


    /**
     * One slot per entry of soundPaths, filled by loadSound.
     */
    public static byte[][] soundData = new byte[6][];




    private static String[] stringTable;


    /**
     * The table is replaced before reading, so after a failed read the entries not yet read stay
     * null. It reads lineCount UTF strings in order from String/name.
     */
    public static void loadStringTable(String name, int lineCount) {
        try {
            stringTable = new String[lineCount];
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(ResourceUtil.readResource(
                    new StringBuffer().append("String/").append(name).toString())));

            for (int i = 0; i < lineCount; i++) {
                stringTable[i] = dataInputStream.readUTF();
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Err:").append(name).toString());
        }
    }


    public static void clearStringTable() {
        stringTable = null;
    }


    /**
     * An index out of range, or a table cleared by clearStringTable, gives "Err". An entry that
     * was never read gives null.
     */
    public static String getString(int index) {
        try {
            return stringTable[index];
        } catch (Exception e) {
            System.out.println("Err:");
            return "Err";
        }
    }


    public static String[] stringsA,
            stringsB, stringsC, stringsD, stringsE,
            stringsF;
    public static String labelOne, labelTwo, labelThree, labelFour;
    public static int dialogIndex = 0;
    /**
     * The three arrays are saved and loaded by length, so changing a size changes the record
     * layout and breaks older saves.
     */
    public static boolean[] achievementFlags = new boolean[18];
    public static boolean[] levelUnlocked = new boolean[6];
    public static boolean[] levelCleared = new boolean[6];
    public static boolean soundOn = true;
    public static boolean fullyUnlocked = false;

    public static int rank1Count = 0;
    public static int rank2Count = 0;
    public static int rank3Count = 0;
    public static int countD = 0;
    public static int countE = 0;


    public static BitmapFont fontSmall;
    public static BitmapFont fontLarge;
    public static BitmapFont fontAlt;

    public static int unusedCounterA;
    public static SpriteAnimation[] spritesA;
    public static int unusedCounterB = 0;
    /**
     * placeSprites, drawSprites and respawnFinishedSprites all use indexes 0 and 1, so this array
     * needs at least two entries.
     */
    public static SpriteAnimation[] sprites;

    /**
     * Middle phases of the updateMessage sequence, between slidingIn and textExiting.
     */
    public static boolean textSliding = false, textWaiting = false;
}

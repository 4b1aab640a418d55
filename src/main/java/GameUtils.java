/*
 * Holds the game's shared static state and helper routines: random picks and shuffles, win and
 * lose counters that call LevelScreen's request methods once they reach a threshold, drawing
 * helpers for color bands, tiled backgrounds, bar pieces, arrows and centered text, saving and
 * loading progress through ResourceUtil, loading text entries from string resources, and a banner
 * message animation. The banner runs as showMessage to set its start state, then one updateMessage
 * call per frame to advance it, with drawMessage painting the current state, until updateMessage
 * returns true. Several drawing helpers leave a narrow clip on the Graphics, so later drawing
 * should call setFullClip first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameUtils {

    public static String firstAttText;
    public static String storyText;
    public static String helpText;
    public static String aboutText;
    public static String cleanText;
    public static String miniGameText;
    public static String challengeFirstText;
    public static String challengeText;

    /**
     * The fields from here to lastRecord hold progress; all but challengeRound are written by
     * saveSettings and set to defaults by resetSettings.
     */
    public static int challengeRound = 0;
    /**
     * Both arrays have six entries, and the saved record's layout depends on these lengths, so
     * changing one breaks reading records written before.
     */
    public static boolean[] unlocked = new boolean[6];
    public static boolean[] introPending = new boolean[6];
    public static boolean challengeIntroPending = true;
    public static boolean cleanFlag = false;
    public static int bestRecord = 0;
    public static int lastRecord = 0;

    /**
     * Takes the magnitude of a random int modulo maxValue; a maxValue of zero throws
     * ArithmeticException from the modulo.
     */
    public static int nextRandom(int maxValue) {
        return Math.abs(random.nextInt()) % maxValue;
    }

    /**
     * Draws each output slot from a shrinking pool of the input's unpicked values, so the result
     * is a random order of the same values. The input array is overwritten in the process and
     * should be treated as scrap afterwards. Null gives null and an empty array gives an empty
     * array.
     */
    public static int[] shuffleCopy(int[] array) {
        if (array == null) {
            return null;
        }
        int[] shuffled = new int[array.length];
        int remaining = array.length;
        for (int i = 0; i < array.length; i++) {
            int index = nextRandom(remaining);
            shuffled[i] = array[index];
            // Moving the last unpicked value into the picked slot keeps every unpicked value
            // within the first remaining-1 positions, so no value is drawn twice. Example: [1,2,3]
            // with index 0 drawn gives shuffled[0]=1 and leaves the array as [3,2,3] with two
            // unpicked values.
            array[index] = array[remaining - 1];
            --remaining;
        }
        return shuffled;
    }

    /**
     * Each call to addWinProgress adds 50, so the win fires on the 40th call after startRound, and
     * again on every later call until winProgress is reset.
     */
    public static void checkWin() {
        if (winProgress >= 2000) {
            LevelScreen.requestWin();
        }
    }

    /**
     * Same threshold as checkWin: with 50 added per addLoseProgress, the 40th call after
     * startRetry reaches 2000, and every later call fires again until loseProgress is reset.
     */
    public static void checkLose() {
        if (loseProgress >= 2000) {
            LevelScreen.requestLose();
        }
    }

    /**
     * Resets winProgress, so the win threshold in checkWin counts from zero for each round.
     */
    public static void startRound(int value, int ignored) {
        winProgress = 0;
        targetScore = value;
        // The praise word is chosen once per round, so every draw during the round shows the same
        // word.
        pickPraiseText();
    }

    /**
     * Counterpart of startRound for the lose counter: restarts it from zero and sets the text
     * drawn by drawRetryText.
     */
    public static void startRetry() {
        loseProgress = 0;
        setRetryText();
    }

    /**
     * The threshold is checked right after the increment, so the call that reaches 2000 is the one
     * that triggers the win request.
     */
    public static void addWinProgress() {
        winProgress += 50;
        checkWin();
    }

    public static void addLoseProgress() {
        loseProgress += 50;
        checkLose();
    }

    public static void drawPraiseTextAt(Graphics g, int ignored, int y) {
        drawPraiseText(g, ignored, y);
    }

    /**
     * Centers horizontally as (screen width minus text width) / 2 and draws 10 pixels above y.
     * Example: screen width 176 and text width 60 give x = 58. praiseText must already be set by
     * pickPraiseText or startRound.
     */
    public static void drawPraiseText(Graphics g, int ignored, int y) {
        drawOutlinedText(g, GameUtils.praiseText,
                (GameView.screenWidth - GameUtils.font.stringWidth(GameUtils.praiseText)) / 2,
                y - 10);
    }

    /**
     * Centered the same way as drawPraiseText, but drawn without the dark outline.
     */
    public static void drawRetryText(Graphics g, int ignored, int y) {
        drawPlainText(g, GameUtils.retryText,
                (GameView.screenWidth - GameUtils.font.stringWidth(GameUtils.retryText)) / 2,
                y - 10);
    }

    public static void pickPraiseText() {
        // The bound 3 matches the length of praiseWords; adding words there needs this bound
        // changed too.
        praiseText = praiseWords[nextRandom(3)];
    }

    public static void setRetryText() {
        retryText = "TRY AGAIN";
    }

    /**
     * Draws a staggered grid: odd rows shift right by half the horizontal spacing, and rows start
     * at y = 16. offsetY only lowers the row count. Example: screen height 208, offsetY 0,
     * spacingY 32 gives rows 0 to 6 at y 16 to 208. The inclusive column bound draws one extra
     * column so the shifted rows still reach the right edge.
     */
    public static void fillTiles(Graphics g, Animation tiles, int spacingX, int spacingY, int offsetY) {
        for (int j = 0; j <= (GameView.screenHeight - offsetY - 16) / spacingY; j++) {
            for (int i = 0; i <= GameView.screenWidth / spacingX; i++) {
                tiles.draw(g, i * spacingX + (j % 2 == 0 ? 0 : spacingX / 2), j * spacingY + 16);
            }
        }
    }

    /**
     * Each band is filled from its top to the bottom of the screen, so later bands cover earlier
     * ones and the last band also absorbs the rounding remainder. Example: height 208 and 9 colors
     * give bands of 23 pixels, with the last starting at 184 and covering 24. An empty array draws
     * nothing, since the division happens only inside the loop.
     */
    public static void fillBands(Graphics g, int[] colors) {
        setFullClip(g);
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.fillRect(0, i * (GameView.screenHeight / colors.length),
                    GameView.screenWidth,
                    GameView.screenHeight);
        }
    }

    /**
     * Same layered banding as fillBands, limited to start through end. Example: start 100, end 160
     * and 6 colors give band tops at 100, 110, up to 150, each filled down to end.
     */
    public static void fillBandsRange(Graphics g, int[] colors, int start, int end) {
        setFullClip(g);
        for (int i = 0; i < colors.length; i++) {
            g.setColor(colors[i]);
            g.fillRect(0,
                    start + i * ((end - start) / colors.length),
                    GameView.screenWidth,
                    end - (start + i * ((end - start) / colors.length)));
        }
    }

    public static void setFullClip(Graphics g) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    /**
     * The 10-pixel clip at the bottom-left corner, with the image shifted left by 31, shows image
     * columns 31 to 40; the narrow clip stays set on return.
     */
    public static void drawLeftEdge(Graphics g) {
        setFullClip(g);
        g.setClip(0, GameView.screenHeight - barImage.getHeight(), 10, barImage.getHeight());
        g.drawImage(barImage, -21 - 10, GameView.screenHeight - barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Picks a 9x9 cell from the sprite sheet by offsetting the image left under a 9x9 clip. Type 2
     * instead draws a cell mirrored horizontally (Sprite.TRANS_MIRROR). Side and type
     * values outside 0 and 1 and 0 to 3 draw nothing.
     */
    public static void drawArrow(Graphics g, int x, int y, int side, int type) {
        if (side == 0) {
            switch (type) {
                case 0: {
                    // For side 0, the clip window shows image columns 9 to 17 for type 0, 18 to 26
                    // for type 1 and 0 to 8 for type 3. Types 0, 1 and 3 leave the 9x9 clip set on
                    // return.
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x - 9, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 1: {
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    setFullClip(g);
                    g.drawRegion(arrowImage, 0, 0, 9, 9, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        } else if (side == 1) {
            switch (type) {
                case 0: {
                    // For side 1, the offsets show image columns 36 to 44 for type 0, 45 to 53 for
                    // type 1 and 27 to 35 for type 3, while type 2 mirrors columns 27 to 35.
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x - 18 - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 1: {
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x - 18 - 18 - 9, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    setFullClip(g);
                    g.drawRegion(arrowImage, 27, 0, 9, 9, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    g.setClip(x, y, 9, 9);
                    g.drawImage(arrowImage, x - 9 - 9 - 9, y, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
    }

    /**
     * A 7-pixel clip at the bottom-right corner with the image at screenWidth - 49 shows image
     * columns 42 to 48. setClip replaces the clip rather than narrowing it, so no setFullClip is
     * needed first.
     */
    public static void drawRightEdge(Graphics g) {
        g.setClip(GameView.screenWidth - 7, GameView.screenHeight - barImage.getHeight(), 7, barImage.getHeight());
        g.drawImage(barImage, GameView.screenWidth - 42 - 7, GameView.screenHeight - barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public static void drawLeftCap(Graphics g) {
        // The 11-pixel clip with the image shifted left by 10 shows image columns 10 to 20.
        g.setClip(0, GameView.screenHeight - barImage.getHeight(), 11, barImage.getHeight());
        g.drawImage(barImage, -10, GameView.screenHeight - barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    public static void drawEdgeSegments(Graphics g, int x, int y) {
        // The left segment shows image columns 21 to 30 through a 10-pixel clip at x.
        g.setClip(x, y, 10, barImage.getHeight());
        g.drawImage(barImage, x - 21, y, Graphics.TOP | Graphics.LEFT);
        // The right segment is mirrored (Sprite.TRANS_MIRROR) and placed the same distance x from
        // the right edge as the left one is from the left edge, so the pair is symmetrical.
        g.setClip(GameView.screenWidth - x - 10 - 1, y, 10, barImage.getHeight());
        g.drawRegion(barImage, 21, 0, 10, barImage.getHeight(), Sprite.TRANS_MIRROR, GameView.screenWidth - x - 10 - 1, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills the middle with 5-pixel slices of image columns 5 to 9 starting at x + 5, then draws a
     * left cap and a mirrored right cap. Example: width 40 gives (40 - 15) / 5 = 5, so six slices
     * cover x + 5 to x + 34, and the right cap covers x + 30 to x + 39 over the last slice.
     */
    public static void drawRepeatedBar(Graphics g, int x, int y, int width) {
        for (int i = 0; i <= (width - 10 - 5) / 5; i++) {
            g.setClip(x + 5 + i * 5, y, 5, barImage.getHeight());
            g.drawImage(barImage, x + 5 + i * 5 - 5, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(x, y, 5, barImage.getHeight());
        g.drawImage(barImage, x, y, Graphics.TOP | Graphics.LEFT);
        // The clip is still the 5-pixel left-cap window here, so it is reset or the 10-pixel right
        // cap would be cut off.
        setFullClip(g);
        g.drawRegion(barImage, 0, 0, 10, barImage.getHeight(), Sprite.TRANS_MIRROR, x + width - 5 - 5, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawGroundBand(Graphics g) {
        setFullClip(g);
        // A 60-pixel band at the bottom of the screen with a 2-pixel line in a second color along
        // its top.
        g.setColor(0x9f2445);
        g.fillRect(0, GameView.screenHeight - 60, GameView.screenWidth, 60);
        g.setColor(0xf5ee4f);
        g.fillRect(0, GameView.screenHeight - 60, GameView.screenWidth, 2);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y) {
        setFullClip(g);
        g.setFont(font);
        g.setColor(0x470119);
        // The four one-pixel offsets in the dark color form the outline; the light pass must come
        // last so it sits on top.
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xf4ff44);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawPlainText(Graphics g, String text, int x, int y) {
        setFullClip(g);
        g.setFont(font);
        g.setColor(0xf4ff44);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Record layout is introPending, unlocked, cleanFlag, challengeIntroPending, bestRecord,
     * lastRecord; loadSettings must read in exactly this order and the array lengths must match,
     * or later fields shift.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < introPending.length; i++) {
                dos.writeBoolean(introPending[i]);
            }
            for (int i = 0; i < unlocked.length; i++) {
                dos.writeBoolean(unlocked[i]);
            }
            dos.writeBoolean(cleanFlag);
            dos.writeBoolean(challengeIntroPending);
            dos.writeInt(bestRecord);
            dos.writeInt(lastRecord);
            // The buffer is complete here because every write went straight into it; the record
            // holds 6 + 6 + 1 + 1 + 4 + 4 = 22 bytes. Any exception is printed and not rethrown to
            // the caller.
            byte[] data = baos.toByteArray();
            ResourceUtil.saveRecord("Princess", data, 0, data.length);
            dos.close();
            dos = null;
            baos.close();
            baos = null;
        } catch (Exception err) {
            System.out.println("save rms error!!!");
            err.printStackTrace();
        }
    }

    public static void loadSettings() {
        // Resetting first means a missing record or a read past the end of a short one lands in
        // the catch with defaults in every field not yet read, while fields read before the
        // failure keep their loaded values.
        resetSettings();
        try {
            byte[] data = ResourceUtil.loadRecord("Princess");
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < introPending.length; i++) {
                introPending[i] = dis.readBoolean();
            }
            for (int i = 0; i < unlocked.length; i++) {
                unlocked[i] = dis.readBoolean();
            }
            cleanFlag = dis.readBoolean();
            challengeIntroPending = dis.readBoolean();
            bestRecord = dis.readInt();
            lastRecord = dis.readInt();
            dis.close();
            dis = null;
            bais.close();
            bais = null;
        } catch (Exception err) {
            System.out.println("load rms error!!!");
            err.printStackTrace();
        }
    }

    public static void resetSaves() {
        // Deletes the stored record and returns the in-memory values to defaults, so the two agree
        // until the next save.
        ResourceUtil.deleteRecord("Princess");
        resetSettings();
    }

    /**
     * Defaults are every intro pending, only the first entry unlocked, both flags in their start
     * state and both records zero.
     */
    public static void resetSettings() {
        for (int i = 0; i < introPending.length; i++) {
            introPending[i] = true;
        }
        for (int i = 0; i < unlocked.length; i++) {
            if (i == 0) {
                unlocked[i] = true;
            } else {
                unlocked[i] = false;
            }
        }
        cleanFlag = false;
        challengeIntroPending = true;
        bestRecord = 0;
        lastRecord = 0;
    }

    /**
     * Sets the banner's start state: the black bars start closed at centerY and will open to 20
     * pixels each way, the text starts at x = screenWidth, just off the right edge, and stops once
     * centered, and messageY centers one line on centerY. Example: screen width 176 and text width
     * 60 give a stop at x = 58. textRenderer must be set before this call.
     */
    public static void showMessage(int centerY, String message) {
        messageTimer = 0;
        messageTargetY = centerY;
        messageText = message;
        messageX = GameView.screenWidth;
        messageY = centerY - textRenderer.getLineHeight() / 2;
        scrollStart = centerY - 20;
        scrollEnd = centerY + 20;
        scrollTop = centerY;
        scrollBottom = centerY;
        scrolling = true;
        messageArriving = false;
        finishing = false;
        fading = false;
        paused = false;
        messageWidth = textRenderer.getTextWidth(message);
        messageEndX = GameView.screenWidth / 2 - messageWidth / 2;
    }

    /**
     * Runs the phases in order opening, arriving, paused, leaving, closing. The checks are
     * sequential within one call, so a phase that ends also runs the first step of the next in the
     * same call. Returns true only on the call where the bars finish closing, and false on every
     * other call.
     */
    public static boolean updateMessage() {
        if (scrolling) {
            // With the 20-pixel gap from showMessage, five calls of 4 pixels open the bars, and
            // the sixth call clamps them and starts the text moving.
            if (scrollTop > scrollStart) {
                scrollTop -= 4;
                scrollBottom += 4;
            } else {
                scrollTop = scrollStart;
                scrollBottom = scrollEnd;
                scrolling = false;
                messageArriving = true;
            }
        }
        if (messageArriving) {
            messageX -= 10;
            // Clamping stops the text exactly centered even when a 10-pixel step overshoots.
            if (messageX <= messageEndX) {
                messageX = messageEndX;
                messageArriving = false;
                paused = true;
                messageTimer = 0;
            }
        }
        if (paused) {
            // Twenty increments of 50 reach 1000, so the pause lasts about twenty calls before the
            // text leaves.
            if (messageTimer < 1000) {
                messageTimer += 50;
            } else {
                messageTimer = 0;
                paused = false;
                fading = true;
            }
        }
        if (fading) {
            // The text keeps moving left until its right end passes the left edge of the screen.
            if (messageX + messageWidth > 0) {
                messageX -= 10;
            } else {
                messageX = -messageWidth;
                fading = false;
                finishing = true;
                messageTimer = 0;
            }
        }
        if (finishing) {
            // Closing moves 4 pixels per call back toward the target line and ends once the top
            // reaches it.
            if (scrollTop >= messageTargetY) {
                scrollTop = messageTargetY;
                scrollBottom = messageTargetY;
                finishing = false;
                return true;
            } else {
                scrollTop += 4;
                scrollBottom -= 4;
            }
        }
        return false;
    }

    public static void drawMessage(Graphics g) {
        // When the bars are closed, scrollTop equals the target line and no bars are drawn; the
        // text is drawn on every call, including its off-screen positions before it arrives and
        // after it leaves.
        if (scrollTop != messageTargetY) {
            setFullClip(g);
            g.setColor(0x000000);
            g.fillRect(0, scrollTop, GameView.screenWidth, messageTargetY - scrollTop);
            g.fillRect(0, messageTargetY, GameView.screenWidth, scrollBottom - messageTargetY);
        }
        textRenderer.drawString(g, messageText, messageX, messageY);
    }

    public static boolean isInside(int outerX, int outerY, int outerW, int outerH,
                                   int innerX, int innerY, int innerW, int innerH) {
        // The inequalities are strict, so an inner box touching an outer edge does not count as
        // inside. Example: outer (0,0,100,100) and inner (0,10,10,10) give false because innerX is
        // not greater than outerX.
        if (innerX > outerX && innerY > outerY
                && (innerX + innerW) < (outerX + outerW)
                && (innerY + innerH) < (outerY + outerH)) {
            return true;
        }
        return false;
    }

    public static boolean overlaps(int ax, int ay, int aw, int ah,
                                   int bx, int by, int bw, int bh) {
        // For each axis, the gap between the two origins is compared with the size of whichever
        // box starts first. The comparisons are strict, so boxes that only touch do not overlap.
        // Example: a at (0,0,10,10) and b at x 10 give 10 - 0 = 10, which is not less than 10, so
        // the result is false.
        if (bx < ax) {
            if (by < ay) {
                if (ax - bx < bw && ay - by < bh) {
                    return true;
                }
            } else {
                if (ax - bx < bw && by - ay < ah) {
                    return true;
                }
            }
        } else {
            if (by < ay) {
                if (bx - ax < aw && ay - by < bh) {
                    return true;
                }
            } else {
                if (bx - ax < aw && by - ay < ah) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String readString(String fileName, int index) {
        try {
            // The resource is a run of strings in DataOutputStream.writeUTF form, so the first
            // index entries are read and discarded to reach the one wanted. A missing file or an
            // index past the end prints the name and returns "Err".
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                    ResourceUtil.readResource("String/" + fileName)));
            for (int i = 0; i < index; i++) {
                dis.readUTF();
            }
            return dis.readUTF();
        } catch (Exception err) {
            System.out.println("Err:" + fileName);
            return "Err";
        }
    }

    /**
     * The same index selects the entry in both story files.
     */
    public static void loadStoryStrings(int level) {
        firstAttText = readString("StoryModeFirstAtt.str", level);
        storyText = readString("StoryMode.str", level);
    }

    public static void loadMiniGameString(int index) {
        miniGameText = readString("MiniGameStory.str", index);
    }

    public static void loadCleanStrings(int index) {
        cleanText = readString("StoryModeClean.str", index);
        // Only at index 5 with cleanFlag unset is entry 6 appended to the text.
        if (index == 5 && !cleanFlag) {
            cleanText += readString("StoryModeClean.str", 6);
        }
    }

    /**
     * Only the story, clean and mini-game texts are dropped; the help, about and challenge texts
     * are kept.
     */
    public static void clearStrings() {
        firstAttText = null;
        storyText = null;
        cleanText = null;
        miniGameText = null;
    }

    public static void loadChallengeStrings() {
        challengeFirstText = readString("ChallengeModeFirstAtt.str", 0);
        challengeText = readString("ChallengeMode.str", 0);
    }

    public static void loadHelpStrings() {
        helpText = readString("Help.str", 0);
        String[] parts = new String[2];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = readString("About.str", i);
        }
        // The about text is built from two entries with GameMIDlet.version placed between them.
        aboutText = parts[0] + GameMIDlet.version + parts[1];
        loadChallengeStrings();
    }

    /**
     * The one generator shared by nextRandom and, through it, by shuffleCopy and pickPraiseText.
     */
    public static Random random = new Random();
    public static int[][] grid = new int[2][2];
    public static int levelCount = 7;
    /**
     * Both counters rise by 50 per add call and reset to zero only in startRound and startRetry.
     */
    public static int winProgress;
    public static int loseProgress;
    public static int targetScore;
    public static String[] praiseWords = {"FANTASTIC", "NICE", "GOOD"};
    public static int menuIndex = 0;
    public static String praiseText;
    public static String retryText;
    /**
     * The color tables are RGB values in int form, as Graphics.setColor takes them.
     */
    public static final int[] fadeColors = {
            8964582, 8111846, 7586791, 6996199, 6405863, 6012135
    };
    public static final int[] skyColors = {
            16570352, 16501994, 16434148, 16366047, 16364763,
            16296662, 16295379, 16226763, 16159175
    };
    public static final int[] groundColors = {
            16507049, 16572321, 16506525, 16571541, 16571020,
            16570498, 16635514, 16635250, 16634988
    };
    public static final int[] cloudColors = {
            14220213, 14023346, 13760941, 13629611, 13432745,
            13235877, 12907681, 12710813
    };
    public static final int[] sandColors = {
            16700584, 16698527, 16632219, 16631705, 16630676,
            16628619, 16627333, 16626304, 16559483, 16558454, 16556911
    };
    public static final int[] waterColors = {
            16695758, 16628938, 16562375, 16561605, 16561091,
            16494785, 16494015, 16427708, 16426424, 16359862,
            16359348, 16359862, 16359862
    };
    public static int tickCounter = 0;
    /**
     * Neither image is assigned here; the bar and arrow helpers need them set before they are
     * called.
     */
    public static Image barImage;
    public static Image arrowImage;
    public static Font font = Font.getDefaultFont();
    public static int messageWidth = 0;
    public static int messageTimer = 0;
    public static int phase = 0;
    public static int messageEndX = 0;
    public static int messageTargetY = 0;
    public static String messageText = "";
    public static int messageX = 0;
    public static int messageY = 0;
    public static int scrollTop = 0;
    public static int scrollBottom = 0;
    public static int scrollStart = 0;
    public static int scrollEnd = 0;
    /**
     * Banner phase flags; updateMessage advances the phase whose flag is set, and showMessage sets
     * all of them again.
     */
    public static boolean scrolling = true;
    public static boolean messageArriving = false;
    public static boolean finishing = false;
    public static boolean fading = false;
    public static boolean paused = false;
    public static int hearts = 0;
    /**
     * Must be assigned before showMessage or drawMessage are called, since both use it.
     */
    public static TextRenderer textRenderer;
}

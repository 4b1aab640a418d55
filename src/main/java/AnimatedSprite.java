/*
 * Draws frames cut from one sprite-sheet image onto a MIDP Graphics, as is, mirrored, flipped or
 * rotated. Each frame is a rectangle of the sheet stored in frameData. When frameCount is 1, the
 * whole image is the single frame and frameData is not read. The size getters and drawFrame share
 * that rule, and drawFrame clips to the frame's size at the target point before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite {
    private final byte modeNone = 0, modeMirror = 1, modeFlip = 2;
    public Image image;
    public short frameCount;
    public short anchor;
    /**
     * Has one row per frame, indexed by frame number. It is only read when frameCount is above 1,
     * so it must then hold at least frameCount rows of four values.
     */
    public int frameData[][]; // frame boundaries: x, y, width, height
    public int frameBounds[][];

    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Drops the image and frame table references so they can be collected; frameCount is kept.
     */
    public void release() {
        image = null;
        frameData = null;
    }

    /**
     * Returns -1 for an index outside 0..frameCount-1 instead of throwing, unlike drawFrame.
     */
    public int getFrameWidth(int i) {
        if ((i < 0) || (i >= frameCount)) {
            return -1;
        }
        if (frameCount==1) {
            return image.getWidth();
        } else {
            return frameData[i][2];
        }
    }

    public int getFrameHeight(int i) {
        if ((i < 0) || (i >= frameCount)) {
            return -1;
        }
        if (frameCount==1) {
            return image.getHeight();
        } else {
            return frameData[i][3];
        }
    }

    /**
     * Transform 0 draws as is, 1 mirrors horizontally, 2 flips vertically (mirror plus a
     * 180-degree turn) and 3 rotates 180 degrees. Any other value sets no clip and draws nothing.
     * The clip is replaced, not intersected, and stays set after return.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        if ((frame < 0) || (frame >= frameCount)) {
            throw new IndexOutOfBoundsException("the index [" + frame
                    + "] is not valid for this eximage with the total frame [" + getFrameCount() + "].");
        }
        switch (transform) {
            case 0:
                if (getFrameCount()==1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    g.drawImage(image, x, y, 0);
                } else {
                    g.setClip(x, y, frameData[frame][2], frameData[frame][3]);
                    // Shifts the whole sheet so the frame's top-left lands at (x, y). For example,
                    // a frame at (32, 0) of width 16 drawn at (100, 50) puts the sheet at (68,
                    // 50), and the clip spanning 100..115 shows only that frame.
                    g.drawImage(image, x - frameData[frame][0], y
                            - frameData[frame][1], 0);
                }
                break;
            case 1:
                if (getFrameCount()==1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                            Sprite.TRANS_MIRROR, x, y, 0);
                } else {
                    g.setClip(x, y, frameData[frame][2], frameData[frame][3]);
                    // drawRegion copies only the frame rectangle. None of these transforms swaps
                    // width and height, so the same clip fits the output.
                    g.drawRegion(image, frameData[frame][0], frameData[frame][1],
                            frameData[frame][2], frameData[frame][3],
                            Sprite.TRANS_MIRROR, x, y, 0);
                }
                break;
            case 2:
                if (getFrameCount()==1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                            Sprite.TRANS_MIRROR_ROT180, x, y, 0);
                } else {
                    g.setClip(x, y, frameData[frame][2],
                            frameData[frame][3]);
                    g.drawRegion(image, frameData[frame][0], frameData[frame][1],
                            frameData[frame][2], frameData[frame][3],
                            Sprite.TRANS_MIRROR_ROT180, x, y, 0);
                }
                break;
            case 3:
                if (getFrameCount()==1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                            Sprite.TRANS_ROT180, x, y, 0);
                } else {
                    g.setClip(x, y, frameData[frame][2],
                            frameData[frame][3]);
                    g.drawRegion(image, frameData[frame][0], frameData[frame][1],
                            frameData[frame][2], frameData[frame][3],
                            Sprite.TRANS_ROT180, x, y, 0);
                }
                break;
        }
    }
}

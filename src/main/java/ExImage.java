/*
 * Draws one frame of a sprite sheet held in a single Image, optionally flipped or rotated. Each
 * row of frameRects holds one frame's x, y, width and height inside the sheet. When frameCount is
 * 1, the whole image is the only frame and frameRects is not read. The size getters and drawFrame
 * share the same index check. drawFrame sets the Graphics clip to the frame's box at (x, y) and
 * leaves it set when it returns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image cut into frames: drawImage with a frame index and a transform.

public final class ExImage {

    /**
     * Per frame, [0] and [1] are the frame's top-left corner in the sheet, [2] is its width and
     * [3] is its height.
     */
    public int[][] frameRects;
    public Image image;
    public short frameCount;

    /**
     * Drops both references; frameCount keeps its value.
     */
    public final void release() {
    	
        image = null;
        frameRects = null;
    }
    
    // Returns -1 for an index out of range
    public final int getFrameWidth(final int index) {
        if ((index < 0) || (index >= this.frameCount)) {
            return -1;//-1. Error
        }
        // A single-frame sheet uses the image's own width, so frameRects may be null in that case.
        return (this.frameCount == 1) ? this.image.getWidth() : this.frameRects[index][2];
    }
    
    // Returns -1 for an index out of range
    public final int getFrameHeight(final int index) {
        if ((index < 0) || (index >= this.frameCount)) {
            return -1;//-1. Error
        }
        return (this.frameCount == 1) ? this.image.getHeight() : this.frameRects[index][3];
    }

    /**
     * An out-of-range index throws here instead of returning -1 as the getters do. A drawMode
     * other than 0 to 3 sets no clip and draws nothing.
     */
    public final void drawFrame(final Graphics g, final int index, final int x, final int y, final int drawMode) {
        if (index < 0 || index >= frameCount) {
            throw new IndexOutOfBoundsException(
                                               new StringBuffer().append("the index [").append(index)
                                               .append("] is not valid for this eximage with the total frame [")
                                               .append(frameCount).append("].").toString());
        }
        switch (drawMode) {
            case 0: {
                if (frameCount == 1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    g.drawImage(image, x, y, 0);

                } else {
                	
                    g.setClip(x, y, frameRects[index][2], frameRects[index][3]);
                    // Mode 0 draws the whole sheet shifted so that the frame's top-left corner
                    // lands on (x, y), and the clip set above hides the neighbouring frames.
                    // Example: a frame at (32, 0) drawn at (100, 50) puts the sheet at (68, 50).
                    g.drawImage(image, x - frameRects[index][0],
                                y - frameRects[index][1], 0);
                    
                }
                break;
            }
            case 1: {
                if (frameCount == 1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    // Transform 2 is Sprite.TRANS_MIRROR in MIDP, a horizontal flip of the region.
                    g.drawRegion(image, 0, 0, image.getWidth(), image
                            .getHeight(), 2, x, y, 0);
                } else {
                    g.setClip(x, y, frameRects[index][2], frameRects[index][3]);
                    g.drawRegion(image, frameRects[index][0],
                            frameRects[index][1], frameRects[index][2],
                            frameRects[index][3], 2, x, y, 0);
                }
                break;
            }
            
            case 2: {
                if (frameCount == 1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the region
                    // vertically.
                    g.drawRegion(image, 0, 0, image.getWidth(), image
                            .getHeight(), 1, x, y, 0);
                } else {
                    g.setClip(x, y, frameRects[index][2], frameRects[index][3]);
                    g.drawRegion(image, frameRects[index][0],
                            frameRects[index][1], frameRects[index][2],
                            frameRects[index][3], 1, x, y, 0);
                }
                break;
            }
          
            case 3: {
                if (frameCount == 1) {
                    g.setClip(x, y, image.getWidth(), image.getHeight());
                    // Transform 3 is Sprite.TRANS_ROT180, a half-turn of the region; anchor 0
                    // keeps (x, y) as its top-left corner.
                    g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, x, y, 0);
                    
                } else {
                	           	
                    g.setClip(x, y, frameRects[index][2], frameRects[index][3]);
                    g.drawRegion(image, frameRects[index][0], frameRects[index][1],
                    		    frameRects[index][2], frameRects[index][3], 3, x, y, 0);
                }
                break;
            }
        }
    }
}

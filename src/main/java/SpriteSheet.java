/*
 * Loads an animation sheet from a binary resource into parallel arrays: frames made of parts,
 * where each part is an image index, a sub-frame, a transform and an x,y offset; pieces, each a
 * list of paired values kept in pieceFrames and pieceTimes; and images decoded from bytes embedded
 * in the resource, with an optional table of cell rectangles. The constructor does the whole load,
 * after which callers read the public arrays directly, and release drops them after releasing each
 * FrameImage. Load errors are printed and not rethrown, so a failed load leaves the arrays created
 * before the failure and null for the rest.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet {

    private short frameCount;
    private short pieceCount;
    private short imageCount;
    /**
     * The five part arrays are indexed [frame][part], and for any frame all five inner arrays have
     * the same length.
     */
    public short[][] partImages;
    public byte[][] partSubFrames;
    public short[][] partXs;
    public short[][] partYs;
    public short[][] partTransforms;
    /**
     * Indexed [piece][entry]; for any piece both inner arrays have the same length.
     */
    public short[][] pieceFrames;
    public short[][] pieceTimes;
    public FrameImage[] images;

    /**
     * Releases each FrameImage before dropping the arrays; pieceCount keeps its value after
     * release.
     */
    public void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                FrameImage it = images[i];
                it.release();
            }
        }
        images = null;
        partImages = null;
        partSubFrames = null;
        partXs = null;
        partYs = null;
        partTransforms = null;
        pieceFrames = null;
        pieceTimes = null;
    }

    public SpriteSheet(String name) {
        loadSheet(name);
    }

    public int getPieceCount() {
        return pieceCount;
    }

    /**
     * The header has 8 bytes skipped, then frame, piece and image counts, then 2 bytes skipped;
     * the fields must be read in exactly this order, since any mismatch shifts every following
     * read.
     */
    private void loadSheet(String name) {
        DataInputStream dis = null;
        try {
            // The leading "/" makes the name absolute from the resource root. A missing resource
            // makes the first read throw, which lands in the catch.
            dis = new DataInputStream(getClass().getResourceAsStream("/" + name));
            dis.skip(8);
            frameCount = dis.readShort();
            pieceCount = dis.readShort();
            imageCount = dis.readShort();
            dis.skip(2);
            // The part count of each frame is known only when that frame is reached, so the inner
            // arrays are allocated inside the loop.
            partImages = new short[frameCount][];
            partSubFrames = new byte[frameCount][];
            partXs = new short[frameCount][];
            partYs = new short[frameCount][];
            partTransforms = new short[frameCount][];
            for (int i = 0; i < frameCount; i++) {
                short frameSize = dis.readShort();
                partImages[i] = new short[frameSize];
                partSubFrames[i] = new byte[frameSize];
                partXs[i] = new short[frameSize];
                partYs[i] = new short[frameSize];
                partTransforms[i] = new short[frameSize];
                // Each part record takes 2 + 1 + 1 + 2 + 2 = 8 bytes, in the order read here.
                for (int j = 0; j < frameSize; j++) {
                    partImages[i][j] = dis.readShort();
                    partSubFrames[i][j] = dis.readByte();
                    // The transform is stored as an unsigned byte between the sub-frame and x.
                    partTransforms[i][j] = (short) dis.readUnsignedByte();
                    partXs[i][j] = dis.readShort();
                    partYs[i][j] = dis.readShort();
                }
            }
            pieceFrames = new short[pieceCount][];
            pieceTimes = new short[pieceCount][];
            for (int i = 0; i < pieceCount; i++) {
                short pieceSize = dis.readShort();
                pieceFrames[i] = new short[pieceSize];
                pieceTimes[i] = new short[pieceSize];
                // Each piece entry takes 4 bytes: two shorts in the order they are stored.
                for (int j = 0; j < pieceSize; j++) {
                    pieceFrames[i][j] = dis.readShort();
                    pieceTimes[i][j] = dis.readShort();
                }
            }
            images = new FrameImage[imageCount];
            // Skips a 4 byte entry for each image before the image bodies.
            dis.skip(imageCount * 4);
            for (int i = 0; i < imageCount; i++) {
                FrameImage frameImage = new FrameImage();
                images[i] = frameImage;
                // Each image entry is 10 skipped bytes, its frame count, 8 skipped bytes, a 4-byte
                // length and then that many bytes of image data.
                dis.skip(10);
                short frameCount = dis.readShort();
                frameImage.frameCount = frameCount;
                dis.skip(8);
                byte[] imageData = new byte[dis.readInt()];
                // A single read may return fewer bytes than requested, so the image is read whole.
                dis.readFully(imageData);
                Image image = Image.createImage(imageData, 0, imageData.length);
                frameImage.image = image;
                // Single-frame images keep rects, mirroredRects and orientation unset, and the following
                // fields are only read when there is more than one frame.
                if (frameCount > 1) {
                    // Each rect holds x, y, width and height, in that order.
                    int[][] rects = new int[frameCount][4];
                    int[][] mirroredRects = new int[frameCount][4];
                    int fourCC = dis.readInt();
                    short orientation = -1;
                    dis.skip(4);
                    // The constants are ASCII tags read big-endian; the comments show them spelled
                    // backwards. An unknown tag leaves every rect zero and orientation -1.
                    switch (fourCC) {
                        case 0x44584946: // DXIF
                        {
                            orientation = dis.readShort();
                            short cellSize = dis.readShort();
                            // Orientation 0 lays the cells side by side and 1 stacks them; any
                            // other value leaves every rect zero. Example: orientation 0, cellSize
                            // 16 and 3 frames give rects at x 0, 16, 32, and mirroredRects at x
                            // 32, 16, 0.
                            if (orientation == 0) {
                                for (int j = 0; j < frameCount; j++) {
                                    rects[j][0] = cellSize * j;
                                    rects[j][1] = 0;
                                    rects[j][2] = cellSize;
                                    rects[j][3] = image.getHeight();
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    // mirroredRects lists the same cells in reverse order.
                                    mirroredRects[j][0] = rects[frameCount - 1 - j][0];
                                    mirroredRects[j][1] = 0;
                                    mirroredRects[j][2] = cellSize;
                                    mirroredRects[j][3] = image.getHeight();
                                }
                            } else if (orientation == 1) {
                                for (int j = 0; j < frameCount; j++) {
                                    rects[j][0] = 0;
                                    rects[j][1] = cellSize * j;
                                    rects[j][2] = image.getWidth();
                                    rects[j][3] = cellSize;
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    mirroredRects[j][0] = 0;
                                    mirroredRects[j][1] = rects[frameCount - 1 - j][1];
                                    mirroredRects[j][2] = image.getWidth();
                                    mirroredRects[j][3] = cellSize;
                                }
                            }
                            break;
                        }
                        case 0x454E494C: // ENIL
                        {
                            orientation = dis.readShort();
                            // Reads one start offset per frame, then a single end offset for the
                            // last frame; each size is the gap to the next start. Example: starts
                            // 0, 10, 25 and end 40 give widths 10, 15, 15. With an image width of
                            // 40, mirroredRects start at 0, 15 and 30, which are the cells'
                            // positions in a horizontally flipped image.
                            if (orientation == 0) {
                                for (int j = 0; j < frameCount; j++) {
                                    rects[j][0] = dis.readShort();
                                    rects[j][1] = 0;
                                    rects[j][3] = image.getHeight();
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    if (j == frameCount - 1) {
                                        rects[j][2] = dis.readShort() - rects[j][0];
                                    } else {
                                        rects[j][2] = rects[j + 1][0] - rects[j][0];
                                    }
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    mirroredRects[j][0] = image.getWidth()
                                            - (rects[frameCount - 1 - j][0] + rects[frameCount - 1 - j][2]);
                                    mirroredRects[j][1] = 0;
                                    mirroredRects[j][2] = rects[frameCount - 1 - j][2];
                                    mirroredRects[j][3] = image.getHeight();
                                }
                            } else if (orientation == 1) {
                                // Same scheme as orientation 0 along the vertical axis, with
                                // heights taken from the gaps and the mirrored positions measured
                                // from the image height.
                                for (int j = 0; j < frameCount; j++) {
                                    rects[j][0] = 0;
                                    rects[j][1] = dis.readShort();
                                    rects[j][2] = image.getWidth();
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    if (j == frameCount - 1) {
                                        rects[j][3] = dis.readShort() - rects[j][1];
                                    } else {
                                        rects[j][3] = rects[j + 1][1] - rects[j][1];
                                    }
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    mirroredRects[j][0] = 0;
                                    mirroredRects[j][1] = image.getHeight()
                                            - (rects[frameCount - 1 - j][1] + rects[frameCount - 1 - j][3]);
                                    mirroredRects[j][2] = image.getWidth();
                                    mirroredRects[j][3] = rects[frameCount - 1 - j][3];
                                }
                            }
                            break;
                        }
                        case 0x54434552: // TCER
                        {
                            // Explicit rectangles are read as x, y, w, h, and no mirroredRects are
                            // filled in for this tag.
                            for (int j = 0; j < frameCount; j++) {
                                for (int k = 0; k < 4; k++) {
                                    rects[j][k] = dis.readShort();
                                }
                            }
                            break;
                        }
                    }
                    frameImage.frameRects = rects;
                    frameImage.mirroredRects = mirroredRects;
                    frameImage.orientation = orientation;
                }
            }
            dis.close();
            dis = null;
            // Asks for a collection once the temporary buffers of the load are no longer
            // referenced.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The stream is closed on the error path as well, and any failure while closing is
                // ignored.
                if (dis != null) dis.close();
            } catch (Exception e2) {
            }
            System.gc();
        }
    }

}

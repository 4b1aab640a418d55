import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet {

    private short frameCount;
    private short pieceCount;
    private short sequenceCount;
    public short[][] frameXs;
    public byte[][] frameFlags;
    public short[][] frameYs;
    public short[][] frameWidths;
    public short[][] frameHeights;
    public short[][] pieceFrames;
    public short[][] pieceTimes;
    public FrameImage[] sequences;

    public void release() {
        if (sequences != null) {
            for (int i = 0; i < sequences.length; i++) {
                FrameImage it = sequences[i];
                it.release();
            }
        }
        sequences = null;
        frameXs = null;
        frameFlags = null;
        frameYs = null;
        frameWidths = null;
        frameHeights = null;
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
     * The header has 8 bytes skipped, then frame, piece and sequence counts, then 2 bytes skipped;
     * the fields must be read in exactly this order, since any mismatch shifts every following
     * read.
     */
    private void loadSheet(String name) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(getClass().getResourceAsStream("/" + name));
            dis.skip(8);
            frameCount = dis.readShort();
            pieceCount = dis.readShort();
            sequenceCount = dis.readShort();
            dis.skip(2);
            frameXs = new short[frameCount][];
            frameFlags = new byte[frameCount][];
            frameYs = new short[frameCount][];
            frameWidths = new short[frameCount][];
            frameHeights = new short[frameCount][];
            for (int i = 0; i < frameCount; i++) {
                short frameSize = dis.readShort();
                frameXs[i] = new short[frameSize];
                frameFlags[i] = new byte[frameSize];
                frameYs[i] = new short[frameSize];
                frameWidths[i] = new short[frameSize];
                frameHeights[i] = new short[frameSize];
                for (int j = 0; j < frameSize; j++) {
                    frameXs[i][j] = dis.readShort();
                    frameFlags[i][j] = dis.readByte();
                    // The height is stored as an unsigned byte between flags and y.
                    frameHeights[i][j] = (short) dis.readUnsignedByte();
                    frameYs[i][j] = dis.readShort();
                    frameWidths[i][j] = dis.readShort();
                }
            }
            pieceFrames = new short[pieceCount][];
            pieceTimes = new short[pieceCount][];
            for (int i = 0; i < pieceCount; i++) {
                short pieceSize = dis.readShort();
                pieceFrames[i] = new short[pieceSize];
                pieceTimes[i] = new short[pieceSize];
                for (int j = 0; j < pieceSize; j++) {
                    pieceFrames[i][j] = dis.readShort();
                    pieceTimes[i][j] = dis.readShort();
                }
            }
            sequences = new FrameImage[sequenceCount];
            // Skips a 4 byte entry for each sequence before the sequence bodies.
            dis.skip(sequenceCount * 4);
            for (int i = 0; i < sequenceCount; i++) {
                FrameImage frameImage = new FrameImage();
                sequences[i] = frameImage;
                dis.skip(10);
                short frameCount = dis.readShort();
                frameImage.frameCount = frameCount;
                dis.skip(8);
                byte[] imageData = new byte[dis.readInt()];
                // A single read may return fewer bytes than requested, so the image is read whole.
                dis.readFully(imageData);
                Image image = Image.createImage(imageData, 0, imageData.length);
                frameImage.image = image;
                // Single-frame sequences keep rects, offsets and flags unset, and the following
                // fields are only read when there is more than one frame.
                if (frameCount > 1) {
                    int[][] rects = new int[frameCount][4];
                    int[][] altRects = new int[frameCount][4];
                    int fourCC = dis.readInt();
                    short orientation = -1;
                    dis.skip(4);
                    // The constants are ASCII tags read big-endian; the comments show them spelled
                    // backwards. An unknown tag leaves every rect zero and flags -1.
                    switch (fourCC) {
                        case 0x44584946: // DXIF
                        {
                            orientation = dis.readShort();
                            short cellSize = dis.readShort();
                            if (orientation == 0) {
                                for (int j = 0; j < frameCount; j++) {
                                    // Fixed-size cells: frame j starts at cellSize*j along one
                                    // axis and spans the full image on the other.
                                    rects[j][0] = cellSize * j;
                                    rects[j][1] = 0;
                                    rects[j][2] = cellSize;
                                    rects[j][3] = image.getHeight();
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    // altRects lists the same cells in reverse order.
                                    altRects[j][0] = rects[frameCount - 1 - j][0];
                                    altRects[j][1] = 0;
                                    altRects[j][2] = cellSize;
                                    altRects[j][3] = image.getHeight();
                                }
                            } else if (orientation == 1) {
                                for (int j = 0; j < frameCount; j++) {
                                    rects[j][0] = 0;
                                    rects[j][1] = cellSize * j;
                                    rects[j][2] = image.getWidth();
                                    rects[j][3] = cellSize;
                                }
                                for (int j = 0; j < frameCount; j++) {
                                    altRects[j][0] = 0;
                                    altRects[j][1] = rects[frameCount - 1 - j][1];
                                    altRects[j][2] = image.getWidth();
                                    altRects[j][3] = cellSize;
                                }
                            }
                            break;
                        }
                        case 0x454E494C: // ENIL
                        {
                            orientation = dis.readShort();
                            if (orientation == 0) {
                                for (int j = 0; j < frameCount; j++) {
                                    // Only start positions are stored, plus one final end value;
                                    // each width is the gap to the next start, e.g. starts 0, 12,
                                    // 30 with end 40 give widths 12, 18 and 10.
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
                                    // Mirrored position: a frame at x with width w maps to
                                    // imageWidth-(x+w), taken in reverse frame order, so that it
                                    // matches a horizontally flipped image.
                                    altRects[j][0] = image.getWidth()
                                            - (rects[frameCount - 1 - j][0] + rects[frameCount - 1 - j][2]);
                                    altRects[j][1] = 0;
                                    altRects[j][2] = rects[frameCount - 1 - j][2];
                                    altRects[j][3] = image.getHeight();
                                }
                            } else if (orientation == 1) {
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
                                    altRects[j][0] = 0;
                                    altRects[j][1] = image.getHeight()
                                            - (rects[frameCount - 1 - j][1] + rects[frameCount - 1 - j][3]);
                                    altRects[j][2] = image.getWidth();
                                    altRects[j][3] = rects[frameCount - 1 - j][3];
                                }
                            }
                            break;
                        }
                        case 0x54434552: // TCER
                        {
                            // Explicit rectangles are read as x, y, w, h, and no altRects are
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
                    frameImage.frameOffsets = altRects;
                    frameImage.flags = orientation;
                }
            }
            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (dis != null) dis.close();
            } catch (Exception e2) {
            }
            System.gc();
        }
    }

}

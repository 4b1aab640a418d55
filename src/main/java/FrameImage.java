/*
 * Holds one image and the rectangles of its animation frames, and draws a single frame straight,
 * mirrored, flipped or turned half round. Each frameRects row is {x, y, width, height} inside the
 * image; with a single frame the whole image is used instead. Drawing sets the clip to the frame's
 * destination rectangle and leaves it set, so callers must reset the clip before drawing anything
 * else.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class FrameImage {

	public int[][] frameRects;
	public int[][] mirroredRects;
	public short orientation;
	public Image image;
	private final byte TYPE_NORMAL = 0;
	private final byte TYPE_MIRRORED = 1;
	private final byte TYPE_FLIPPED = 2;
	public short frameCount;

	public FrameImage() {
	}

	public int getFrameCount() {
		return frameCount;
	}

	/**
	 * mirroredRects and frameCount are kept, so the frame sizes must not be asked for after this
	 * call.
	 */
	public void release() {
		image = null;
		frameRects = null;
	}

	/**
	 * Returns -1 for an index outside 0 to frameCount - 1.
	 */
	public int getFrameWidth(int frameIdx) {
		if (frameIdx >= 0 && frameIdx < frameCount) {
			if (frameCount == 1)
				return image.getWidth();
			else
				return frameRects[frameIdx][2];
		}
		return -1;
	}

	public int getFrameHeight(int frameIdx) {
		if (frameIdx >= 0 && frameIdx < frameCount) {
			if (frameCount == 1)
				return image.getHeight();
			else
				return frameRects[frameIdx][3];
		}
		return -1;
	}

	public void drawFrame(Graphics g, int frameIdx, int x, int y, int type) {
		if (frameIdx < 0 || frameIdx >= frameCount)
			throw new IndexOutOfBoundsException("the index [" + frameIdx 
					+ "] is not valid for this eximage with the total frame [" 
					+ getFrameCount()
					+ "]." );

		// Types outside 0 to 3 pass the index check but draw nothing.
		switch (type) {
		case TYPE_NORMAL:
			if (getFrameCount() == 1) {
				g.setClip(x, y, image.getWidth(), image.getHeight());
				g.drawImage(image, x, y, 0);
			} else {
				g.setClip(x, y, frameRects[frameIdx][2], frameRects[frameIdx][3]);
				// Clipping to the frame size at (x, y) and shifting the whole image back by the
				// frame origin shows only that frame, with no drawRegion call.
				g.drawImage(image, x - frameRects[frameIdx][0], y - frameRects[frameIdx][1], 0);
			}
			break;

		case TYPE_MIRRORED:
			if (getFrameCount() == 1) {
				g.setClip(x, y, image.getWidth(), image.getHeight());
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, 0);
			} else {
				g.setClip(x, y, frameRects[frameIdx][2], frameRects[frameIdx][3]);
				g.drawRegion(image, 
						frameRects[frameIdx][0], frameRects[frameIdx][1],
						frameRects[frameIdx][2], frameRects[frameIdx][3],
						Sprite.TRANS_MIRROR, x, y, 0);
			}
			break;

		// TRANS_MIRROR_ROT180 mirrors and then turns half round, which amounts to a vertical flip.
		case TYPE_FLIPPED:
			if (getFrameCount() == 1) {
				g.setClip(x, y, image.getWidth(), image.getHeight());
				g.drawRegion(image, 0, 0, image.getWidth(),image.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			} else {
				g.setClip(x, y, frameRects[frameIdx][2], frameRects[frameIdx][3]);
				g.drawRegion(image,
						frameRects[frameIdx][0], frameRects[frameIdx][1],
						frameRects[frameIdx][2], frameRects[frameIdx][3],
						Sprite.TRANS_MIRROR_ROT180, x, y, 0);
			}
			break;

		// Type 3 turns the frame half round.
		case 3:
			if (getFrameCount() == 1) {
				g.setClip(x, y, image.getWidth(), image.getHeight());
				g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT180, x, y, 0);
			} else {
				g.setClip( x, y, frameRects[frameIdx][2], frameRects[frameIdx][3]);
				g.drawRegion( image, frameRects[frameIdx][0], frameRects[frameIdx][1],
						frameRects[frameIdx][2], frameRects[frameIdx][3], Sprite.TRANS_ROT180, x, y, 0);
			}
			break;
		}
	}
}

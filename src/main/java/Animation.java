/*
 * Plays one piece of a SpriteSheet as a timed run of frames. Each frame number from pieceFrames
 * indexes parallel per-frame arrays of part images, sub-frames, offsets and transforms, and
 * drawFrame composes those parts at a point. nextFrame and previousFrame step the current frame
 * and hold each one for its count in pieceTimes, while setFrame checks an index and reloads that
 * count.
 */
import javax.microedition.lcdui.Graphics;






public class Animation {
	private SpriteSheet sheet;
	private int pieceIndex;
	private short frameIndex;
	/**
	 * Updates left before the current frame may change; setFrame reloads it from pieceTimes.
	 */
	private int frameDelay;
	private boolean looping = true;
	private boolean finished = false;
	public int maxWidth;

	public Animation(SpriteSheet spriteSheet, int piece) {
		this.sheet = spriteSheet;
		this.pieceIndex = piece;
		setFrame(0);

		computeMaxWidth();
	}

	/**
	 * Measures frame 0 only: the widest right edge, partX plus part width, over its parts. Parts
	 * at x 0 width 10 and x 6 width 8 give 14.
	 */
	public void computeMaxWidth() {
		int frame = 0;
		int f = sheet.partImages[sheet.pieceFrames[pieceIndex][frame]].length;
		int maxW = 0;
		for (short part = 0; part < f; part++) {
			FrameImage image = sheet.images[sheet.partImages[sheet.pieceFrames[pieceIndex][frame]][part]];
			byte subFrame = sheet.partSubFrames[sheet.pieceFrames[pieceIndex][frame]][part];
			int w = sheet.partXs[sheet.pieceFrames[pieceIndex][frame]][part] + image.getFrameWidth(subFrame);
			if (w > maxW) {
				maxW = w;
			}
		}
		maxWidth = maxW;
	}

	public int frameCount() {
		return sheet.pieceFrames[pieceIndex].length;
	}

	public boolean isFirstFrame() {
		return frameIndex == 0;
	}

	public boolean isLastFrame() {
		return frameIndex == sheet.pieceFrames[pieceIndex].length - 1;
	}

	public void setLooping(boolean flag) {
		this.looping = flag;
	}

	private final int TRANSFORM_MIRROR = 1;
	private final int TRANSFORM_FLIP = 2;

	public void drawFrame(Graphics g, int x, int y, int transform) {
		int partCount = sheet.partImages[sheet.pieceFrames[pieceIndex][frameIndex]].length;

		for (short i = 0; i < partCount; i++) {
			FrameImage image = sheet.images[sheet.partImages[sheet.pieceFrames[pieceIndex][frameIndex]][i]];
			byte subFrame = sheet.partSubFrames[sheet.pieceFrames[pieceIndex][frameIndex]][i];
			int tx = sheet.partXs[sheet.pieceFrames[pieceIndex][frameIndex]][i];
			int ty = sheet.partYs[sheet.pieceFrames[pieceIndex][frameIndex]][i];
			int partTransform = transform ^ sheet.partTransforms[sheet.pieceFrames[pieceIndex][frameIndex]][i];

			// Mirroring reflects the part offset about x, so a part at tx 4 with width 10 moves to
			// -14 and ends at x - 4.
			if (transform == TRANSFORM_MIRROR) {
				tx = -tx - image.getFrameWidth(subFrame);
			}
			if (transform == TRANSFORM_FLIP) {
				ty = -ty - image.getFrameHeight(subFrame);
			}

			image.drawFrame(g, subFrame, x + tx, y + ty, partTransform);
		}

	}

	public void draw(Graphics g, int x, int y) {
		drawFrame(g, x, y, 0);
	}

	public void nextFrame() {
		// A frame holds for its pieceTimes value plus one calls: with a time of 2, the calls see
		// delay 2 and then 1, and the third call steps.
		if (frameDelay == 0) {
			if (isLastFrame()) {
				if (looping) {
					setFrame(0);
				} else {
					// Without looping, the last frame stays shown.
					finished = true;
				}
			} else {
				setFrame(frameIndex + 1);
			}
		} else {
			frameDelay--;
		}
	}

	public void previousFrame() {
		if (frameDelay == 0) {
			if (isFirstFrame()) {
				if (looping) {
					setFrame(sheet.pieceFrames[pieceIndex].length - 1);
				} else {
					finished = true;
				}
			} else {
				setFrame(frameIndex - 1);
			}
		} else {
			frameDelay--;
		}
	}

	public void setFrame(int index) {
		if (index < 0 || index >= this.frameCount()) {
			throw new IndexOutOfBoundsException(
					"the index [" + index + "] is not valid for this animation with the total frame ["
							+ this.frameCount() + "].");
		} else {
			finished = false;

			frameIndex = (short) index;

			frameDelay = sheet.pieceTimes[pieceIndex][frameIndex];
		}
	}

}

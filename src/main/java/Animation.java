import javax.microedition.lcdui.Graphics;






/**
 * Plays one frame sequence of a SpriteSheet. Each frame is a list of image pieces with their own
 * offsets.
 */
public class Animation {
	private SpriteSheet sheet;
	private int sequenceIndex;
	private short frameIndex;
	private int frameDelay;
	private boolean looping = true;
	private boolean finished = false;
	public int maxWidth;

	public Animation(SpriteSheet spriteSheet, int in) {
		this.sheet = spriteSheet;
		this.sequenceIndex = in;
		setFrame(0);

		computeMaxWidth();
	}

	public void computeMaxWidth() {
		int frame = 0;
		// The width is measured from frame 0 only, so later, wider frames are not reflected in
		// maxWidth.
		int f = sheet.frameXs[sheet.pieceFrames[sequenceIndex][frame]].length;
		int maxW = 0;
		for (short framePiece = 0; framePiece < f; framePiece++) {
			FrameImage image = sheet.sequences[sheet.frameXs[sheet.pieceFrames[sequenceIndex][frame]][framePiece]];
			byte imageM = sheet.frameFlags[sheet.pieceFrames[sequenceIndex][frame]][framePiece];
			int w = sheet.frameYs[sheet.pieceFrames[sequenceIndex][frame]][framePiece] + image.getFrameWidth(imageM);
			if (w > maxW) {
				maxW = w;
			}
		}
		maxWidth = maxW;
	}

	public int frameCount() {
		return sheet.pieceFrames[sequenceIndex].length;
	}

	public boolean isFirstFrame() {
		return frameIndex == 0;
	}

	public boolean isLastFrame() {
		return frameIndex == sheet.pieceFrames[sequenceIndex].length - 1;
	}

	public void setLooping(boolean flag) {
		this.looping = flag;
	}

	private final int flagForward = 1;
	private final int flagBackward = 2;

	public void drawFrame(Graphics g, int x, int y, int transform) {
		int totalChunks = sheet.frameXs[sheet.pieceFrames[sequenceIndex][frameIndex]].length;

		for (short i = 0; i < totalChunks; i++) {
			FrameImage image = sheet.sequences[sheet.frameXs[sheet.pieceFrames[sequenceIndex][frameIndex]][i]];
			byte pieceModifier = sheet.frameFlags[sheet.pieceFrames[sequenceIndex][frameIndex]][i];
			int tx = sheet.frameYs[sheet.pieceFrames[sequenceIndex][frameIndex]][i];
			int ty = sheet.frameWidths[sheet.pieceFrames[sequenceIndex][frameIndex]][i];
			// The caller's transform is XORed with each piece's own transform, so mirrored pieces
			// flip back.
			int imageMod = transform ^ sheet.frameHeights[sheet.pieceFrames[sequenceIndex][frameIndex]][i];

			// Transform 1 mirrors horizontally, so each piece offset is reflected around the
			// anchor, including the piece width.
			if (transform == flagForward) {
				tx = -tx - image.getFrameWidth(pieceModifier);
			}
			if (transform == flagBackward) {
				ty = -ty - image.getFrameHeight(pieceModifier);
			}

			image.drawFrame(g, pieceModifier, x + tx, y + ty, imageMod);
		}

	}

	public void draw(Graphics g, int x, int y) {
		drawFrame(g, x, y, 0);
	}

	public void nextFrame() {
		// A frame lasts its pieceTimes count plus one call. A non-looping animation stays on its
		// last frame with finished set.
		if (frameDelay == 0) {
			if (isLastFrame()) {
				if (looping) {
					setFrame(0);
				} else {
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
					setFrame(sheet.pieceFrames[sequenceIndex].length - 1);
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
		// Throws on out-of-range indices instead of clamping.
		if (index < 0 || index >= this.frameCount()) {
			throw new IndexOutOfBoundsException(
					"the index [" + index + "] is not valid for this animation with the total frame ["
							+ this.frameCount() + "].");
		} else {
			finished = false;

			frameIndex = (short) index;

			// Each frame resets its own hold count, so jumping to a frame restarts its delay.
			frameDelay = sheet.pieceTimes[sequenceIndex][frameIndex];
		}
	}

}

/*
 * Plays one animation from a SpriteSheet. pairFirst[animationIndex] lists the frame rows, and
 * pairSecond gives each frame's tick count. Each frame row indexes cellX, cellFlags, cellWidth,
 * cellHeight and cellType, which describe the images drawn for that frame. nextFrame and
 * previousFrame count frameTimer down to zero before stepping, and wrap at the ends only while
 * looping is set.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {
	private SpriteSheet animationData;
	private int animationIndex;
	private short frameIndex;
	private int frameTimer;
	/**
	 * When false, stepping stops on the last frame, or on the first frame when going backwards.
	 */
	private boolean looping = true;

	public SpriteAnimation(final SpriteSheet animationData, final int animationIndex) {
		this.animationData = animationData;
		this.animationIndex = animationIndex;
		// setFrame(0) throws if the animation has no frames.
		setFrame(0);
		applyFrameEvents();
	}

	private void applyFrameEvents() {
		int length = animationData.cellX[animationData.pairFirst[animationIndex][0]].length;
		for (short index = 0; index < length; index++) {
			animationData.frames[animationData.cellX[animationData.pairFirst[animationIndex][0]][index]].getFrameWidth(animationData.cellFlags[animationData.pairFirst[animationIndex][0]][index]);
		}
	}

	public final int getFrameCount() {
		return animationData.pairFirst[animationIndex].length;
	}

	public final boolean isFirstFrame() {
		if (frameIndex == 0) {
			return true;
		}
		return false;
	}

	public final boolean isLastFrame() {
		if (frameIndex == animationData.pairFirst[animationIndex].length - 1) {
			return true;
		}
		return false;
	}

	public final void setLooping(final boolean bool) {
		looping = bool;
	}

	/**
	 * rot 1 mirrors each cell horizontally: an x offset of 4 on a cell 10 wide becomes -14. rot 2
	 * mirrors vertically in the same way. rot is XORed with each cell's own type to choose its
	 * flip.
	 */
	public final void drawFrame(final Graphics g, final int neoX, final int neoY, final int rot) {
		int length = animationData.cellX[animationData.pairFirst[animationIndex][frameIndex]].length;
		for (short index = 0; index < length; index++) {
			ExImage frame = animationData.frames[animationData.cellX[animationData.pairFirst[animationIndex][frameIndex]][index]];
			byte flags = animationData.cellFlags[animationData.pairFirst[animationIndex][frameIndex]][index];
			int offsetX = animationData.cellWidth[animationData.pairFirst[animationIndex][frameIndex]][index];
			int offsetY = animationData.cellHeight[animationData.pairFirst[animationIndex][frameIndex]][index];
			int frameFlip = rot ^ animationData.cellType[animationData.pairFirst[animationIndex][frameIndex]][index];
			if (rot == 1) {
				offsetX = -offsetX - frame.getFrameWidth(flags);
			}
			if (rot == 2) {
				offsetY = -offsetY - frame.getFrameHeight(flags);
			}
			frame.drawFrame(g, flags, neoX + offsetX, neoY + offsetY, frameFlip);
		}
	}

	public final void draw(final Graphics g, final int x, final int y) {
		drawFrame(g, x, y, 0);
	}

	/**
	 * setFrame loads frameTimer with the frame's pairSecond value. That value is counted down by
	 * one per call, and the frame changes on the call after it reaches zero. A value of 2
	 * therefore holds a frame for three calls.
	 */
	public final void nextFrame() {
		if (frameTimer == 0) {
			if (isLastFrame()) {
				if (looping) {
					setFrame(0);
				}
				return;
			}
			setFrame(frameIndex + 1);
		} else {
			frameTimer--;
		}
	}

	/**
	 * Mirrors nextFrame, stepping backwards and wrapping to the last frame when looping.
	 */
	public final void previousFrame() {
		if (frameTimer == 0) {
			if (isFirstFrame()) {
				if (looping) {
					setFrame(getFrameCount() - 1);
				}
				return;
			}
			setFrame(frameIndex - 1);
		} else {
			frameTimer--;
		}
	}

	/**
	 * Resets frameTimer to the new frame's duration. Out-of-range frames throw
	 * IndexOutOfBoundsException.
	 */
	public final void setFrame(int newFrame) {
		if (newFrame >= 0 && newFrame < getFrameCount()) {
			frameIndex = (short) newFrame;
			frameTimer = this.animationData.pairSecond[animationIndex][frameIndex];
		} else {
			throw new IndexOutOfBoundsException(new StringBuffer().append("the index [").append(newFrame).append("] is not valid for this animation with the total frame [").append(getFrameCount()).append("].").toString());
		}
	}
	
	public final int getFrame() {
		return frameIndex;
	}
}

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/** SpriteSheet's binary layout and Animation's frame stepping, on a sheet written here. */
@RunWith(Emulator.class)
public class SpriteSheetTest {
	private static final int DXIF = 0x44584946;
	private static final int ENIL = 0x454E494C;
	private static final int TCER = 0x54434552;

	private static byte[] heartStrip() throws Exception {
		// 07.png is 112 x 12.
		InputStream in = SpriteSheetTest.class.getResourceAsStream("/Image/07.png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			bytes.write(b);
		return bytes.toByteArray();
	}

	private static void sequence(DataOutputStream out, byte[] png, int frames, int tag, int[] data) throws Exception {
		out.write(new byte[10]);
		out.writeShort(frames);
		out.write(new byte[8]);
		out.writeInt(png.length);
		out.write(png);
		out.writeInt(tag);
		out.write(new byte[4]);
		for (int i = 0; i < data.length; i++)
			out.writeShort(data[i]);
	}

	/**
	 * Four images of the same strip, cut by each tag: DXIF in 28 px columns and in 6 px rows, ENIL
	 * at the hearts' starts, TCER in two given rectangles. One piece: ENIL's frames 1 (held for one
	 * more step) and 2.
	 */
	private static SpriteSheet sheet() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[8]);
		out.writeShort(2);
		out.writeShort(1);
		out.writeShort(4);
		out.write(new byte[2]);
		for (int sub = 1; sub <= 2; sub++) {
			out.writeShort(1);
			out.writeShort(2);
			out.writeByte(sub);
			out.writeByte(0);
			out.writeShort(3);
			out.writeShort(0);
		}
		out.writeShort(2);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(0);
		out.write(new byte[4 * 4]);
		byte[] png = heartStrip();
		sequence(out, png, 4, DXIF, new int[] { 0, 28 });
		sequence(out, png, 2, DXIF, new int[] { 1, 6 });
		sequence(out, png, 4, ENIL, new int[] { 0, 0, 18, 44, 78, 112 });
		sequence(out, png, 2, TCER, new int[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		File file = new File("target/test-classes/Cuts.ani");
		FileOutputStream written = new FileOutputStream(file);
		written.write(bytes.toByteArray());
		written.close();
		return new SpriteSheet("Cuts.ani");
	}

	@Test
	public void eachTagCutsTheImageIntoFrames() throws Exception {
		SpriteSheet sheet = sheet();
		assertEquals(1, sheet.getPieceCount());
		assertArrayEquals(new int[] { 56, 0, 28, 12 }, sheet.images[0].frameRects[2]);
		assertArrayEquals(new int[] { 0, 6, 112, 6 }, sheet.images[1].frameRects[1]);
		assertArrayEquals(new int[] { 18, 0, 26, 12 }, sheet.images[2].frameRects[1]);
		assertArrayEquals(new int[] { 78, 0, 34, 12 }, sheet.images[2].frameRects[3]);
		// ENIL's mirrored list: the last heart's cut, measured from the right edge, comes first.
		assertArrayEquals(new int[] { 0, 0, 34, 12 }, sheet.images[2].mirroredRects[0]);
		assertArrayEquals(new int[] { 5, 6, 7, 8 }, sheet.images[3].frameRects[1]);
		assertEquals(26, sheet.images[2].getFrameWidth(1));
		assertEquals(-1, sheet.images[2].getFrameWidth(4));
		// The animation's width is its first frame's offset plus that frame's width.
		assertEquals(3 + 26, new Animation(sheet, 0).maxWidth);
	}

	@Test
	public void animationHoldsFramesThenLoopsOrStays() throws Exception {
		SpriteSheet sheet = sheet();
		Animation looping = new Animation(sheet, 0);
		Animation once = new Animation(sheet, 0);
		once.setLooping(false);
		for (int step = 0; step < 2; step++) {
			assertTrue(looping.isFirstFrame());
			looping.nextFrame();
			once.nextFrame();
		}
		assertTrue(looping.isLastFrame());
		looping.nextFrame();
		once.nextFrame();
		once.nextFrame();
		assertTrue(looping.isFirstFrame());
		assertTrue(once.isLastFrame());
		// Backwards from the first frame, a looping animation wraps to the last.
		looping.previousFrame();
		looping.previousFrame();
		assertTrue(looping.isLastFrame());
	}
}

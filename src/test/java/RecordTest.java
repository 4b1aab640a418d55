/*
 * Checks the progress record in the "Princess" store: with no store, reaching the menu leaves
 * default flags that save as a fixed 22-byte record 1, and each field set in GameUtils comes back
 * unchanged after a save, a reset and a load.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The progress record in the store "Princess". */
@RunWith(Emulator.class)
public class RecordTest {
	@Test
	public void aMissingStoreGivesTheDefaultsWhichSaveAs22Bytes() throws Exception {
		Play.toMenu();
		// A null list means no record store exists yet, so the flags checked next are defaults,
		// not loaded values.
		assertNull(RecordStore.listRecordStores());
		assertTrue(GameUtils.unlocked[0]);
		assertFalse(GameUtils.unlocked[1]);
		assertTrue(GameUtils.challengeIntroPending);
		GameUtils.saveSettings();
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 },
				RecordStore.openRecordStore("Princess", false).getRecord(1));
	}

	@Test
	public void everyFieldSurvivesASaveAndALoad() {
		Play.toMenu();
		GameUtils.introPending[4] = false;
		GameUtils.unlocked[5] = true;
		GameUtils.cleanFlag = true;
		GameUtils.challengeIntroPending = false;
		GameUtils.bestRecord = 300;
		GameUtils.lastRecord = 7;
		GameUtils.saveSettings();
		GameUtils.saveSettings();
		// Resetting before the load makes each assertion below check a value read back from the
		// store, not one still in memory.
		GameUtils.resetSettings();
		GameUtils.loadSettings();
		assertFalse(GameUtils.introPending[4]);
		// Neighbouring entries that were left alone must keep their defaults.
		assertTrue(GameUtils.introPending[3]);
		assertTrue(GameUtils.unlocked[5]);
		assertFalse(GameUtils.unlocked[4]);
		assertTrue(GameUtils.cleanFlag);
		assertFalse(GameUtils.challengeIntroPending);
		assertEquals(300, GameUtils.bestRecord);
		assertEquals(7, GameUtils.lastRecord);
	}
}

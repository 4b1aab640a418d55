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
		assertNull(RecordStore.listRecordStores());
		assertTrue(GameUtils.unlocked[0]);
		assertFalse(GameUtils.unlocked[1]);
		assertTrue(GameUtils.soundOn);
		GameUtils.saveSettings();
		assertArrayEquals(new byte[] { 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 },
				RecordStore.openRecordStore("Princess", false).getRecord(1));
	}

	@Test
	public void everyFieldSurvivesASaveAndALoad() {
		Play.toMenu();
		GameUtils.levelUnlocked[4] = false;
		GameUtils.unlocked[5] = true;
		GameUtils.cleanFlag = true;
		GameUtils.soundOn = false;
		GameUtils.starCount = 300;
		GameUtils.coins = 7;
		GameUtils.saveSettings();
		GameUtils.saveSettings();
		GameUtils.resetSettings();
		GameUtils.loadSettings();
		assertFalse(GameUtils.levelUnlocked[4]);
		assertTrue(GameUtils.levelUnlocked[3]);
		assertTrue(GameUtils.unlocked[5]);
		assertFalse(GameUtils.unlocked[4]);
		assertTrue(GameUtils.cleanFlag);
		assertFalse(GameUtils.soundOn);
		assertEquals(300, GameUtils.starCount);
		assertEquals(7, GameUtils.coins);
	}
}

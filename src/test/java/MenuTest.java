/*
 * Drives the main menu with EmulatedMIDlet's key presses and frames and checks GameScreen.state
 * and GameUtils statics after each choice. Reset and Exit go through a confirm screen, where
 * KEY_NUM2 moves to Yes. Saved progress is checked in the "Princess" record store and, in the last
 * test, in a second start whose own class loader holds fresh statics, read by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The main menu's Options, Help, About and Exit, and the progress that outlives a start. */
@RunWith(Emulator.class)
public class MenuTest {
	/**
	 * Down presses count from the menu's current selection: choose(1) after leaving Help reaches
	 * About.
	 */
	private static void choose(int item) {
		for (int i = 0; i < item; i++)
			EmulatedMIDlet.press(Canvas.KEY_NUM8);
		EmulatedMIDlet.fire();
	}

	/** Pages down through a text; returns the pages seen. */
	private static int pages() {
		int pages = 1;
		// Stops once a down press leaves selectedOption unchanged; for a one-page text, the loop
		// runs once and pages becomes 2, hence pages - 1.
		for (int before = -1; Play.get(Play.currentScreen(), "selectedOption") != before; pages++) {
			before = Play.get(Play.currentScreen(), "selectedOption");
			EmulatedMIDlet.press(Canvas.KEY_NUM8);
		}
		return pages - 1;
	}

	@Test
	public void resetGameErasesTheProgress() throws Exception {
		Play.toMenu();
		GameUtils.unlocked[3] = true;
		// Writes the unlock of princess 3 to the record store, so the reset has stored progress to
		// erase.
		GameUtils.cleanFlag = true;
		GameUtils.saveSettings();
		GameUtils.cleanFlag = false;
		choose(1);
		assertEquals(35, GameScreen.state);
		EmulatedMIDlet.fire();
		// "Reset Game?" starts on No.
		assertEquals(38, GameScreen.state);
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
		// MIDP returns null when the MIDlet owns no record stores, so the store was deleted.
		assertNull(RecordStore.listRecordStores());
		assertFalse(GameUtils.unlocked[3]);
		assertTrue(GameUtils.unlocked[0]);
		assertTrue(GameUtils.introPending[3]);
	}

	@Test
	public void helpAndAboutArePagedTexts() {
		Play.toMenu();
		choose(2);
		assertEquals(39, GameScreen.state);
		assertTrue(GameUtils.helpText.startsWith("Use the arrow keys"));
		assertTrue(pages() > 1);
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
		choose(1);
		assertEquals(36, GameScreen.state);
		assertEquals("1.0.0", GameMIDlet.version);
		assertEquals("Mini game collection. Version 1.0.0. Made for MIDP 2.0 phones.", GameUtils.aboutText);
		assertEquals(1, pages());
	}

	@Test
	public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
		Play.toMenu();
		choose(4);
		// "Exit Game?" starts on No, which returns to the menu.
		assertEquals(40, GameScreen.state);
		EmulatedMIDlet.fire();
		assertEquals(5, GameScreen.state);
		GameUtils.unlocked[2] = true;
		EmulatedMIDlet.fire();
		EmulatedMIDlet.press(Canvas.KEY_NUM2);
		EmulatedMIDlet.fire();
		assertFalse(GameView.running);
		assertEquals(1, RecordStore.openRecordStore("Princess", false).getRecord(1)[8]);
		// The loop is stopped, so this run ends in destroyApp, which after start-up sets
		// destroyed.
		EmulatedMIDlet.view().run();
		assertTrue(EmulatedMIDlet.destroyed);
	}

	@Test
	public void progressOutlivesARestartOfTheProgram() throws Exception {
		Stage stage = Play.toStage(1);
		assertNotNull(stage);
		assertFalse(GameUtils.introPending[1]);
		GameView.running = false;
		EmulatedMIDlet.view().run();
		// Reached through the system class loader, whose Emulator holds this test's emulator; the
		// MIDlet loader's copy of that field is unset.
		ClassLoader restarted = (ClassLoader) ClassLoader.getSystemClassLoader().loadClass("Emulator").getMethod("launch").invoke(null);
		Method until = restarted.loadClass("EmulatedMIDlet").getMethod("until", new Class[] { int.class, int.class });
		assertEquals(Boolean.TRUE, until.invoke(null, new Object[] { Integer.valueOf(4), Integer.valueOf(200) }));
		Class<?> utils = restarted.loadClass("GameUtils");
		assertFalse(((boolean[]) utils.getField("introPending").get(null))[1]);
		assertTrue(((boolean[]) utils.getField("introPending").get(null))[0]);
		assertTrue(((boolean[]) utils.getField("unlocked").get(null))[1]);
	}
}

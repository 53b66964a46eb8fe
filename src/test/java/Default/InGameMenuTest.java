/*
 * Walks the in-game menu rows from RESUME GAME down: resume, restart, sound, help, main menu and
 * quit. It checks that sound toggles, that help opens and closes with the right soft key, that
 * restart and main menu ask first, and that quit exits.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest {

	@Test
	public void itemsResumeRestartToggleSoundHelpLeaveAndQuit() {
		toMenu(null, false);
		quickPlay(1, 1, 9, 1);
		inGameMenu(0);
		press(CENTER);
		waitState(97);

		inGameMenu(2);
		press(CENTER);
		assertEquals(1, getInt("Default.LQSound", "SOUND_ON"));
		press(CENTER);
		assertEquals(0, getInt("Default.LQSound", "SOUND_ON"));
		press(DOWN);
		// Key 5 also sets the centre key, so it opens help as the centre key would.
		press(KEY_5);
		assertEquals(1, ((Number) field(menu(), "igm_state")).intValue());
		press(RSK);
		assertEquals(0, ((Number) field(menu(), "igm_state")).intValue());
		press(RSK);
		waitState(97);

		inGameMenu(1);
		press(CENTER);
		assertEquals("DO YOU WANT TO RESTART?", message());
		press(RSK);
		assertEquals(null, message());
		press(CENTER);
		press(LSK);
		// A restart passes through state 98 before play resumes in state 97.
		waitState(98);
		waitState(97);

		inGameMenu(4);
		press(CENTER);
		assertEquals("DO YOU WANT TO RETURN TO THE MAIN MENU?", message());
		press(LSK);
		waitMenuState(0);
		waitButtons();

		quickPlay(1, 1, 9, 1);
		inGameMenu(5);
		press(CENTER);
		assertEquals("DO YOU WANT TO QUIT ?", message());
		confirmExit();
	}
}

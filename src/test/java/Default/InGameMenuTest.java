package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class InGameMenuTest {

	/** Opens the in-game menu and moves to the item at the given row. */
	private static void openAt(int row) {
		waitNoMessage();
		press(LSK);
		waitState(9);
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
	}

	private static Object message() {
		return get("Default.GameCanvas", "messageText");
	}

	@Test
	public void itemsResumeRestartToggleSoundHelpLeaveAndQuit() {
		toMenu(null, false);
		quickPlay(1, 1, 9, 1);
		openAt(0);
		press(CENTER);
		waitState(97);

		openAt(2);
		press(CENTER);
		assertEquals(1, getInt("Default.LQSound", "SOUND_ON"));
		press(CENTER);
		assertEquals(0, getInt("Default.LQSound", "SOUND_ON"));
		press(DOWN);
		press(KEY_5);
		assertEquals(1, ((Number) field(menu(), "igm_state")).intValue());
		press(RSK);
		assertEquals(0, ((Number) field(menu(), "igm_state")).intValue());
		press(RSK);
		waitState(97);

		openAt(1);
		press(CENTER);
		assertEquals("DO YOU WANT TO RESTART?", message());
		press(RSK);
		assertEquals(null, message());
		press(CENTER);
		press(LSK);
		waitState(98);
		waitState(97);

		openAt(4);
		press(CENTER);
		assertEquals("DO YOU WANT TO RETURN TO THE MAIN MENU?", message());
		press(LSK);
		waitMenuState(0);
		waitButtons();

		quickPlay(1, 1, 9, 1);
		openAt(5);
		press(CENTER);
		assertEquals("DO YOU WANT TO QUIT ?", message());
		// The loop stops with the MIDlet, so the key is sent without waiting for frames.
		display().keyPressed(LSK);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet();
			}
		}, "the MIDlet to exit");
	}
}

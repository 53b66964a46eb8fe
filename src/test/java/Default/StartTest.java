/*
 * Follows start-up from state 100 to state 1, where key 5 turns sound on, then to state 0, where
 * key 5 opens main menu state 0.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoSoundPromptAndTitleLeadToTheMainMenu() {
		start(null);
		assertEquals(100, state());
		waitState(1);
		press(KEY_5);
		assertTrue(getInt("Default.LQSound", "SOUND_ON") == 1);
		waitState(0);
		press(KEY_5);
		waitMenuState(0);
	}
}

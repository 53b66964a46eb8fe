/*
 * Loses a quick-play mission and tries both answers on the failure screen. Restart brings play
 * back with the hero at 2 lives, and return leads to main menu state 0.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoseTest {

	/**
	 * Waits for the failure message, dismisses it and waits for state 11, where the following
	 * presses pick an answer.
	 */
	private static void waitForFailure() {
		waitMessage("MISSION FAILED");
		press(LSK);
		waitState(11);
	}

	@Test
	public void lostMissionRestartsOrReturnsToTheMenu() {
		toMenu(null, false);
		quickPlay(1, 1, 2, 3);
		waitFor(new Condition() {
			public boolean holds() {
				return ((Byte) call(hero(), "get_lifes")).intValue() == 1;
			}
		}, "the hero to lose a life");
		waitForFailure();

		press(RSK);
		assertEquals("DO YOU WANT TO RESTART?", message());
		press(LSK);
		waitState(98);
		waitState(97);
		assertEquals(2, ((Byte) call(hero(), "get_lifes")).intValue());

		waitForFailure();
		press(LSK);
		assertEquals("DO YOU WANT TO RETURN TO THE MAIN MENU?", message());
		press(LSK);
		waitMenuState(0);
	}
}

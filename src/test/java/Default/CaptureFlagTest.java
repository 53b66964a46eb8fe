/*
 * Plays quick play on map 1 through one capture: the hero runs right until it carries the red
 * flag, the first flag tip stops the game until the left soft key closes it, and running left to
 * the red home counts the flag and wins the mission.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CaptureFlagTest {

	private static boolean carrying() {
		return ((Boolean) call(hero(), "get_isCaptureFlag")).booleanValue();
	}

	@Test
	public void redFlagTakenHomeWinsTheMission() {
		toMenu(null, false);
		quickPlay(1, 1, 9, 1);
		waitNoMessage();
		holdUntil(RIGHT, new Condition() {
			public boolean holds() {
				return carrying();
			}
		}, "the red flag");
		// A carried flag is not counted yet, so hero_flagNum stays 0 until the flag reaches home.
		assertEquals(0, getInt("Default.GameCanvas", "hero_flagNum"));
		waitFor(new Condition() {
			public boolean holds() {
				return "YOU'VE CAPTURED A FLAG! BE CAREFUL! YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. "
						.equals(message());
			}
		}, "the first flag tip");
		press(LSK);
		holdUntil(LEFT, new Condition() {
			public boolean holds() {
				return getInt("Default.GameCanvas", "hero_flagNum") == 1;
			}
		}, "the flag at the red home");
		waitMessage("MISSION COMPLETE");
		press(LSK);
		waitState(10);
		// After one capture the win screen's data holds 1 in its first entry, then the right soft
		// key leads back to the main menu.
		assertEquals(1, ((int[]) get("Default.GameCanvas", "winData"))[0]);
		press(RSK);
		waitMenuState(0);
	}
}

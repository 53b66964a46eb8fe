/*
 * Plays the training level through its eleven hinted steps. Each step is reached by doing what the
 * previous hint asks. The test ends by bringing the red flag back left to MISSION COMPLETE.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrainingTest {

	/**
	 * Waits until trainState equals n, then checks that the message on screen is hint n, stored at
	 * index n - 1.
	 */
	private static void step(final int n) {
		waitFor(new Condition() {
			public boolean holds() {
				return getInt("Default.GameCanvas", "trainState") == n;
			}
		}, "training step " + n);
		assertEquals(((String[]) get("Default.TXT", "TRAINING_HINT"))[n - 1], get("Default.GameCanvas", "messageText"));
	}

	private static Object bonus() {
		return ((Object[]) call(get("Default.GameCanvas", "map"), "get_bonus"))[0];
	}

	/** Map 99 lays the steps out from left to right. */
	@Test
	public void hintsAdvanceStepByStepToMissionComplete() {
		toMenu(null, false);
		missionMenu();
		// Item 11 of the mission menu starts training.
		select(11);
		press(CENTER);
		waitState(97);
		waitMessage("TRAINING ! START MISSION");
		step(1);
		press(KEY_0);
		waitState(96);
		press(KEY_0);
		step(2);
		hold(RIGHT, 14);
		step(3);
		press(UP);
		landed();
		step(4);
		holdUntil(RIGHT, new Condition() {
			public boolean holds() {
				return ((Short) call(hero(), "get_Ammo")).intValue() > 0;
			}
		}, "the ammo");
		step(5);
		press(KEY_5);
		step(6);
		runTo(RIGHT, 552);
		// Fires while the bonus stays in state 1, at most 20 times, then walks right until
		// bonus_num rises.
		for (int i = 0; i < 20 && ((Number) call(bonus(), "getState")).intValue() == 1; i++) {
			press(KEY_5);
		}
		holdUntil(RIGHT, new Condition() {
			public boolean holds() {
				return getInt("Default.GameCanvas", "bonus_num") > 0;
			}
		}, "the golden piece");
		step(7);
		runTo(RIGHT, 860);
		hold(UP, 3);
		landed();
		assertEquals("on the platform", 360, y(hero()));
		tapKey(DOWN);
		tapKey(DOWN);
		step(8);
		landed();
		tapKey(UP);
		tapKey(UP);
		step(9);
		landed();
		runTo(RIGHT, 1076);
		hold(DOWN, 3);
		step(10);
		holdUntil(RIGHT, new Condition() {
			public boolean holds() {
				return ((Boolean) call(hero(), "get_isCaptureFlag")).booleanValue();
			}
		}, "the red flag");
		step(11);
		holdUntil(LEFT, new Condition() {
			public boolean holds() {
				return "MISSION COMPLETE".equals(get("Default.GameCanvas", "messageText"));
			}
		}, "MISSION COMPLETE");
	}
}

/*
 * Plays map 5 with everything unlocked. The test fires, compares a tap jump with a held one, and
 * jumps over the red flag without taking it. It then picks up ammo and two health items, gets the
 * super shoes on platform A and rides the moving platform.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayingTest {

	/**
	 * Returns the first map prop whose name byte equals kind, failing the test if none does.
	 */
	private static Object prop(int kind) {
		Object[] props = (Object[]) call(get("Default.GameCanvas", "map"), "get_prop");
		for (int i = 0; i < props.length; i++) {
			if (((Byte) call(props[i], "get_name")).intValue() == kind) {
				return props[i];
			}
		}
		throw new AssertionError("no prop " + kind);
	}

	private static boolean anyShot() {
		Object[] shots = (Object[]) field(field(hero(), "gun"), "shot");
		for (int i = 0; i < shots.length; i++) {
			if (((Boolean) field(shots[i], "active")).booleanValue()) {
				return true;
			}
		}
		return false;
	}

	private static int blood() {
		return ((Integer) call(hero(), "get_Blood")).intValue();
	}

	/** Map 5: flat floor, items between the flags, platform A and a moving platform above. */
	@Test
	public void runJumpFirePickUpItemsAndRideAPlatform() {
		toMenu(null, false);
		unlockAll();
		quickPlay(5, 9, 9, 1);
		waitNoMessage();
		int floor = y(hero());

		press(KEY_5);
		assertTrue("a shot flies", anyShot());
		tapKey(UP);
		int tap = floor - landed();
		hold(UP, 6);
		int high = floor - landed();
		// A tap must rise at least 30 and a six-frame hold more than 20 beyond the tap.
		assertTrue("jump " + tap + ", high jump " + high, tap >= 30 && high > tap + 20);

		runTo(RIGHT, 280);
		hold(KEY_3, 6);
		landed();
		assertTrue("jumped right over the red flag", x(hero()) > 350);
		assertFalse(((Boolean) call(hero(), "get_isCaptureFlag")).booleanValue());

		// Health is lowered to 10 so both health items have room to add.
		call(hero(), "set_Blood", new Object[] { new Short((short) 10) });
		runTo(RIGHT, 560);
		assertEquals("ammo taken", 0, ((Byte) call(prop(4), "getPropState")).intValue());
		int max = ((Short) field(hero(), "max_blood")).intValue();
		// The small item adds max / 10 with integer division: with a max of 105, 10 + 10 = 20. The
		// big item then refills to max.
		assertEquals("small health, taken once", 10 + max / 10, blood());
		runTo(RIGHT, 610);
		assertEquals("big health", max, blood());

		runTo(LEFT, 492);
		hold(UP, 6);
		landed();
		assertEquals("on platform A", 360, y(hero()));
		waitFor(new Condition() {
			public boolean holds() {
				dismissTip();
				// Shoes count as on when speed equals LRSP plus 4; dismissTip runs on every poll
				// while waiting.
				return ((Short) field(hero(), "speed")).intValue() == ((Short) field(hero(), "LRSP")).intValue() + 4;
			}
		}, "the super shoes");

		runTo(RIGHT, 536);
		final Object platform = ((Object[]) call(get("Default.GameCanvas", "map"), "get_platform"))[0];
		waitFor(new Condition() {
			public boolean holds() {
				// The jump waits until the platform is in state 0 and its x is at most 585, near
				// the hero at 536.
				return ((Number) field(platform, "state")).intValue() == 0 && x(platform) <= 585;
			}
		}, "the platform to come near");
		hold(UP, 6);
		landed();
		assertEquals("on the moving platform", y(platform) - 1, y(hero()));
		int x = x(hero());
		frames(10);
		// At least 20 pixels of drift in ten frames shows the platform carries the hero.
		assertTrue("rides along", Math.abs(x(hero()) - x) >= 20);
	}
}

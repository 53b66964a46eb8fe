/*
 * Plays a quick-play level by touch alone, through a bar of ten key columns under the screen. With
 * the cheat on, key 9 sets index_opened_map to 12. Key 0 opens and closes the map, holding 6
 * reaches the red flag, and holding 4 brings it back.
 */
package Default;

import static Default.GameHarness.*;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchBarTest {

	/** The bar below the 416-pixel screen: 24-pixel columns for the keys 0 to 9. */
	private static void touchUntil(int key, Condition c, String what) {
		// Centre of the key's column: key 0 sits at x 12 and key 9 at 12 + 24 * 9 = 228; y 428
		// lies in the bar.
		int x = 12 + 24 * (key - KEY_0);
		display().pointerPressed(x, 428);
		try {
			waitFor(c, what);
		} finally {
			display().pointerReleased(x, 428);
			frames(2);
		}
	}

	private static void touch(int key) {
		tap(12 + 24 * (key - KEY_0), 428);
	}

	@Test
	public void aLevelCanBePlayedByTouch() {
		toMenu(null, false);
		cheat();
		touch(KEY_9);
		assertEquals("the last column is key 9", 12, getInt("Default.Common", "index_opened_map"));
		quickPlay(1, 1, 9, 1);
		waitNoMessage();
		touch(KEY_0);
		waitState(96);
		touch(KEY_0);
		waitState(97);
		touchUntil(KEY_6, new Condition() {
			public boolean holds() {
				return ((Boolean) call(hero(), "get_isCaptureFlag")).booleanValue();
			}
		}, "the red flag");
		waitFor(new Condition() {
			public boolean holds() {
				return message() != null;
			}
		}, "the flag tip");
		touch(KEY_5);
		waitNoMessage();
		touchUntil(KEY_4, new Condition() {
			public boolean holds() {
				return "MISSION COMPLETE".equals(message());
			}
		}, "MISSION COMPLETE");
		touch(KEY_5);
		waitState(10);
	}
}

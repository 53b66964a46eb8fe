/*
 * Checks the cheat code and the keys it unlocks. Typed with a 35-frame pause inside, 1 3 3 9 9
 * does nothing; typed at once, it turns cheats on, and 9 then opens every level and character. In
 * play, 7 toggles invincibility and shows the log form, whose commands page through the log, while
 * STAR leads to the win state 10 and POUND to the lose state 11.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class CheatTest {

	private static int page() {
		return ((Integer) field(display().getDisplay().getCurrent(), "pageIndex")).intValue();
	}

	@Test
	public void codeTurnsCheatsOnAndItsKeysUnlockToggleInvincibilityWinAndLose() {
		toMenu(null, false);
		press(KEY_1);
		press(KEY_3);
		frames(35);
		press(KEY_3);
		press(KEY_9);
		press(KEY_9);
		assertEquals("a code entered too slowly does nothing", 0, getInt("Default.Common", "isCheat"));
		frames(35);
		cheat();
		assertEquals(1, getInt("Default.Common", "isCheat"));
		press(KEY_9);
		assertEquals(12, getInt("Default.Common", "index_opened_map"));
		assertEquals(6, getInt("Default.Common", "index_opened_player"));

		quickPlay(12, 1, 1, 1);
		waitNoMessage();
		press(KEY_7);
		assertTrue(((Boolean) field(hero(), "invincible")).booleanValue());
		assertTrue(display().getDisplay().getCurrent() instanceof Form);
		java.util.Vector entries = (java.util.Vector) get("com.raldania.bluetooth.Log", "entries");
		// Pads the log to a multiple of five entries so the last page is full; with five per page,
		// 10 entries put the last page at (10 - 1) / 5 = 1.
		while (entries.size() % 5 != 0) {
			call(get("com.raldania.bluetooth.Log", "instance"), "log", new Object[] { "a full last page" });
		}
		logCommand("lastCommand");
		int last = (entries.size() - 1) / 5;
		assertEquals("the last page holds the newest entries", last, page());
		logCommand("prevCommand");
		assertEquals(Math.max(0, last - 1), page());
		logCommand("nextCommand");
		assertEquals(last, page());
		logCommand("backCommand");
		waitState(101);
		press(CENTER);
		waitState(97);
		press(KEY_7);
		assertEquals(false, ((Boolean) field(hero(), "invincible")).booleanValue());
		logCommand("backCommand");
		waitState(101);
		press(CENTER);
		waitState(97);

		press(STAR);
		waitState(10);
		press(RSK);
		waitMenuState(0);
		waitButtons();
		quickPlay(1, 1, 1, 1);
		waitNoMessage();
		press(POUND);
		waitState(11);
	}
}

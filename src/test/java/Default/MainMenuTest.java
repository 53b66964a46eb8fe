/*
 * Walks the main menu's eight items, checks that a submenu replaces the labels until RSK restores
 * them, and checks that LSK on item 0 opens menu state 1, which RSK closes. Moving the selection
 * moves it by one and wraps past either end.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MainMenuTest {

	private static String labels() {
		return Arrays.asList((String[]) field(menu(), "menuLabels")).toString();
	}

	@Test
	public void itemsScrollWithWrapAndSubMenusOpenAndGoBack() {
		toMenu(null, true);
		assertEquals("[QUICK PLAY, MISSION MODE, MULTIPLAYER, HIGH SCORES, SOUND: ON, HELP, ABOUT, EXIT]", labels());
		assertEquals(1, selectedItem());
		press(DOWN);
		frames(8);
		assertEquals(2, selectedItem());
		press(UP);
		frames(8);
		press(UP);
		frames(8);
		assertEquals(0, selectedItem());
		// Up from item 0 wraps to the last of the eight items, index 7.
		press(UP);
		frames(8);
		assertEquals(7, selectedItem());

		select(1);
		press(CENTER);
		assertEquals("[NEW GAME, TRAINING]", labels());
		waitButtons();
		press(RSK);
		waitButtons();
		assertEquals(8, ((String[]) field(menu(), "menuLabels")).length);

		select(0);
		press(LSK);
		waitMenuState(1);
		press(RSK);
		waitMenuState(0);
	}
}

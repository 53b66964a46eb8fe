/*
 * Starts a new game in mission mode. The test picks the first player after the locked second one
 * is refused and enters a three-letter name. It then checks the saved letter indices, that mission
 * 1 loads with the hero and one enemy, and that the flag target is 3.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void newGameTakesAPlayerAndANameAndStartsMissionOne() {
		toMenu(null, false);
		missionMenu();
		assertEquals("[NEW GAME, TRAINING]", Arrays.asList((String[]) field(menu(), "menuLabels")).toString());
		press(CENTER);
		waitMenuState(1);
		press(RIGHT);
		press(CENTER);
		// Still menu state 1, because the player to the right cannot be confirmed.
		assertEquals("a locked player can't be confirmed", 1, menuState());
		press(LEFT);
		press(CENTER);
		waitMenuState(9);
		enterName(new int[] { 1, 14, 1 });
		waitState(97);
		assertEquals("[1, 14, 1]", Arrays.toString((int[]) get("Default.Interface", "name_charactor_index")));
		waitMessage("FACTORY 1 ! START MISSION");
		assertEquals(1, getInt("Default.Common", "index_map"));
		assertEquals("the hero and mission 1's one enemy", 2, ((Object[]) get("Default.GameCanvas", "monster")).length);
		assertEquals(3, getInt("Default.Common", "win_nums_flag"));
	}
}

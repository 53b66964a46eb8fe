/*
 * Goes through quick play's menu states 1, 2 and 3 (player, level, settings) and starts level 1.
 * It then checks that the chosen settings give a flag target of 2, three lives and three entries
 * in monster.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickPlayTest {

	@Test
	public void playerLevelAndSettingsStartTheLevel() {
		toMenu(null, false);
		select(0);
		press(CENTER);
		waitMenuState(1);
		press(RIGHT);
		press(CENTER);
		assertEquals("a locked player can't be confirmed", 1, menuState());
		press(LEFT);
		press(CENTER);
		waitMenuState(2);
		press(RIGHT);
		// Right leaves the choice at 1 because no other level is open.
		assertEquals("only level 1 is open", 1, ((Number) field(menu(), "level_choose_index")).intValue());
		press(CENTER);
		waitMenuState(3);
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		press(DOWN);
		press(RIGHT);
		press(CENTER);
		waitState(97);
		waitMessage("FACTORY 1 ! START MISSION");
		assertEquals(2, getInt("Default.Common", "win_nums_flag"));
		assertEquals(3, getInt("Default.Common", "max_lifes"));
		assertEquals(3, ((Object[]) get("Default.GameCanvas", "monster")).length);
	}
}

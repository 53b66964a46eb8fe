/*
 * Key 0 switches to state 96, where holding right leaves the hero in place; key 0 again returns to
 * state 97, where right moves it.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiniMapTest {

	@Test
	public void keyZeroOpensTheMapOverTheFrozenGameAndCloses() {
		toMenu(null, false);
		quickPlay(1, 1, 9, 1);
		waitNoMessage();
		press(KEY_0);
		waitState(96);
		int x = x(hero());
		hold(RIGHT, 6);
		assertEquals("the game is frozen", x, x(hero()));
		press(KEY_0);
		waitState(97);
		hold(RIGHT, 6);
		assertEquals(true, x(hero()) > x);
	}
}

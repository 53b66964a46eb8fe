/*
 * On map 6, checks that the NPC moves on its own, that standing on its platform costs the hero
 * health, and that pressing fire up to 40 times kills it.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NpcTest {

	/**
	 * The first NPC of the current map, looked up again on each call.
	 */
	private static Object npc() {
		return ((Object[]) call(get("Default.GameCanvas", "map"), "get_npc"))[0];
	}

	/** Map 6 has an NPC walking on platform C. */
	@Test
	public void npcWalksHurtsThePlayerItTouchesAndCanBeShot() {
		toMenu(null, false);
		unlockAll();
		quickPlay(6, 9, 9, 1);
		waitNoMessage();
		int x = x(npc());
		frames(5);
		assertTrue("the NPC walks", x(npc()) != x);

		runTo(RIGHT, 280);
		hold(KEY_3, 6);
		landed();
		runTo(RIGHT, 712);
		hold(UP, 6);
		landed();
		// 360 is the y the hero stands at on platform C.
		assertEquals("on platform C", 360, y(hero()));
		final int blood = ((Integer) call(hero(), "get_Blood")).intValue();
		waitFor(new Condition() {
			public boolean holds() {
				return ((Integer) call(hero(), "get_Blood")).intValue() < blood;
			}
		}, "the NPC to hurt the hero");
		for (int i = 0; i < 40 && !((Boolean) call(npc(), "isDead")).booleanValue(); i++) {
			press(KEY_5);
		}
		assertTrue("shot dead", ((Boolean) call(npc(), "isDead")).booleanValue());
	}
}

package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EnemyCaptureTest {

	/** Map 4: a single enemy goes for the blue flag while the hero waits at home. */
	@Test
	public void enemyTakesTheBlueFlagHomeAndTheMissionIsLost() {
		toMenu(null, false);
		unlockAll();
		quickPlay(4, 1, 9, 1);
		waitNoMessage();
		final Object enemy = ((Object[]) get("Default.GameCanvas", "monster"))[1];
		int x = x(enemy);
		frames(5);
		assertTrue("the enemy moves", x(enemy) != x);
		waitFor(new Condition() {
			public boolean holds() {
				return ((Boolean) call(enemy, "get_isCaptureFlag")).booleanValue();
			}
		}, "the enemy to take the blue flag");
		waitMessage("MISSION FAILED");
		assertTrue(getInt("Default.GameCanvas", "enemy_flagNum") == 1);
		press(LSK);
		waitState(11);
	}
}

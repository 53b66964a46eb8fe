/*
 * Covers the enemy AI in two ways: a level played out until the only enemy takes the blue flag
 * home and the mission fails, and a direct call of the jump calculation under a ceiling built into
 * the map.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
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

	/** Map 1: with a ceiling one tile above the hero's cell, the jump an AI works out ends there. */
	@Test
	public void jumpUnderALowCeilingEndsAtTheCeiling() throws Exception {
		toMenu(null, false);
		quickPlay(1, 1, 1, 1);
		waitNoMessage();
		set("Default.Common", "game_state", new Byte((byte) 101));
		final Object hero = hero();
		Object map = get("Default.GameCanvas", "map");
		byte[][] grid = (byte[][]) field(map, "map");
		short[] block = (short[]) field(map, "block");
		byte solid = 0;
		// The first block index whose entry is 128 is used as the solid tile.
		while (block[solid] != 128) {
			solid++;
		}
		// Tiles are 24 pixels and y - 1 lies inside the hero's cell, so this is the row above it;
		// for y 120, (120 - 1) / 24 - 1 = 3. Three tiles are filled, over the hero's column and
		// both neighbours.
		int row = (y(hero) - 1) / 24 - 1;
		for (int col = x(hero) / 24 - 1; col <= x(hero) / 24 + 1; col++) {
			grid[row][col] = solid;
		}
		final Object[] height = new Object[1];
		// The call runs on a daemon thread joined for at most five seconds, so a calculation that
		// never ends leaves height[0] null and fails the assertion.
		Thread jump = new Thread() {
			public void run() {
				height[0] = call(hero, "get_able_jump", new Object[] { new Integer(1) });
			}
		};
		jump.setDaemon(true);
		jump.start();
		jump.join(5000);
		assertEquals("a rise of one pixel to the ceiling", new Integer(1), height[0]);
	}
}

/*
 * Drives the static key latch the way the canvas and the game loop do. keyPressed and keyReleased
 * record raw key codes between frames. Each updateKey call turns them into that frame's press,
 * hold, release, double-press and combination flags, which are read back by bit mask. Every test
 * begins with ClearKey because the latch is static, so keys left down by an earlier test would
 * otherwise carry over.
 */
package Default;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key latch every screen reads, driven as the canvas and the game loop drive it. */
public class LQKeyTest {

	@Test
	public void pressHoldAndReleaseLastOneFrameEachAndDigitsActAsDirections() {
		LQKey.ClearKey();
		// 50 is the MIDP code for key 2; the press is read only after updateKey latches it.
		LQKey.keyPressed(50);
		LQKey.updateKey();
		assertTrue("2 is up", LQKey.isKeyPressed(1) && LQKey.isKeyPressed(64));
		assertFalse("no hold on the press frame", LQKey.isKeyHold(1));
		// A second frame with the key still down turns the press into a hold.
		LQKey.updateKey();
		assertFalse(LQKey.isKeyPressed(1));
		assertTrue(LQKey.isKeyHold(1));
		LQKey.keyReleased(50);
		LQKey.updateKey();
		assertTrue(LQKey.isKeyReleased(1));
		assertFalse(LQKey.isKeyHold(1));
		LQKey.updateKey();
		assertFalse(LQKey.isKeyReleased(1));

		// Pressed and released before any updateKey, yet the latch must still report a press on
		// the next frame, so a fast tap is not lost.
		LQKey.keyPressed(53);
		LQKey.keyReleased(53);
		LQKey.updateKey();
		assertTrue("a tap between frames is still a press; 5 is also the centre key",
				LQKey.isKeyPressed(512) && LQKey.isKeyPressed(262144));
		LQKey.keyPressed(-6);
		LQKey.keyPressed(-7);
		// 42 and 35 are the MIDP codes for the star and pound keys; all four presses land in one
		// frame, each on its own bit.
		LQKey.keyPressed(42);
		LQKey.keyPressed(35);
		LQKey.updateKey();
		assertTrue(LQKey.isKeyPressed(65536) && LQKey.isKeyPressed(131072) && LQKey.isKeyPressed(16384)
				&& LQKey.isKeyPressed(32768));
		// None of -6, -7, 42 or 35 was released, so only ClearKey stops them holding on the next
		// frame.
		LQKey.ClearKey();
		LQKey.updateKey();
		assertFalse("cleared keys neither hold nor press", LQKey.isKeyHold(65536) || LQKey.isKeyPressed(65536));
	}

	@Test
	public void secondPressWithinAFewFramesIsADoublePress() {
		LQKey.ClearKey();
		// 56 is key 8; a lone tap is no double press, but a second tap two frames later is.
		LQKey.keyPressed(56);
		LQKey.keyReleased(56);
		LQKey.updateKey();
		assertFalse(LQKey.isKeyDoublePressed(2));
		LQKey.updateKey();
		LQKey.keyPressed(56);
		LQKey.keyReleased(56);
		LQKey.updateKey();
		assertTrue(LQKey.isKeyDoublePressed(2));

		for (int i = 0; i < 10; i++) {
			LQKey.updateKey();
		}
		LQKey.keyPressed(-2);
		LQKey.updateKey();
		// Ten frames between the two presses of -2, which reads on the same bit as key 8, are too
		// long a gap.
		for (int i = 0; i < 10; i++) {
			LQKey.updateKey();
		}
		LQKey.keyReleased(-2);
		LQKey.keyPressed(-2);
		LQKey.updateKey();
		assertFalse("presses far apart are not a double press", LQKey.isKeyDoublePressed(2));
	}

	@Test
	public void upWithLeftOrRightJumpsSideways() {
		LQKey.ClearKey();
		// Loads the game-state combination sets; set 0 fires on the frame -1 goes down while -3 is
		// already held.
		LQKey.load_CombinationKey_STATE_GAME();
		LQKey.keyPressed(-3);
		LQKey.updateKey();
		assertFalse("left alone", LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[0]));
		LQKey.keyPressed(-1);
		LQKey.updateKey();
		assertTrue(LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[0]));
		assertFalse(LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[1]));
		LQKey.updateKey();
		assertFalse("only on the frame a key of the set goes down",
				LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[0]));
	}
}

package Default;

/**
 * Key state for the game loop. Every query takes a bit mask: 1 UP, 2 DOWN, 4 LEFT, 8 RIGHT, then
 * one bit per digit from 16 (key 0) to 8192 (key 9), 16384 '*', 32768 '#', 65536 left soft key,
 * 131072 right soft key and 262144 the centre key. Keys 2, 4, 6 and 8 also set their direction,
 * and key 5 also sets the centre key, as the help text says.
 *
 * keyPressed and keyReleased run on the event thread and only latch. updateKey, once per frame,
 * turns the latched events into flags that stay the same for the whole frame: pressed on the
 * first frame only, hold on the frames that follow while the key is down, released on the frame
 * it goes up.
 */
public final class LQKey {

	/** A second press within this many frames (90 ms each) is a double press. */
	private static final int DOUBLE_PRESS_FRAMES = 5;

	private static int latchedDown = 0;
	private static int latchedUp = 0;
	private static int latchedState = 0;

	private static int keyState = 0;
	private static int pressed = 0;
	private static int hold = 0;
	private static int released = 0;
	private static int doublePressed = 0;

	private static int frame = 0;
	private static int[] lastPressFrame = new int[19];

	/** Each row is a set of masks that, held together, make one move. */
	public static int[][] combinationKeys = null;

	private static final int getMask(int keyCode) {
		if (keyCode >= 48 && keyCode <= 57) {
			int mask = 16 << (keyCode - 48);
			switch (keyCode) {
			case 50:
				return mask | 1;
			case 52:
				return mask | 4;
			case 53:
				return mask | 262144;
			case 54:
				return mask | 8;
			case 56:
				return mask | 2;
			}
			return mask;
		}
		switch (keyCode) {
		case 42:
			return 16384;
		case 35:
			return 32768;
		case -1:
			return 1;
		case -2:
			return 2;
		case -3:
			return 4;
		case -4:
			return 8;
		case -5:
			return 262144;
		case -6:
			return 65536;
		case -7:
			return 131072;
		}
		return 0;
	}

	public static final synchronized void keyPressed(int keyCode) {
		int mask = getMask(keyCode);
		latchedDown |= mask;
		latchedState |= mask;
	}

	public static final synchronized void keyReleased(int keyCode) {
		int mask = getMask(keyCode);
		latchedUp |= mask;
		latchedState &= ~mask;
	}

	public static final synchronized void updateKey() {
		frame++;
		pressed = latchedDown;
		released = latchedUp;
		hold = keyState & latchedState & ~pressed;
		keyState = latchedState;
		latchedDown = 0;
		latchedUp = 0;
		doublePressed = 0;
		for (int i = 0; i < lastPressFrame.length; i++) {
			if ((pressed & (1 << i)) != 0) {
				if (lastPressFrame[i] > 0 && frame - lastPressFrame[i] <= DOUBLE_PRESS_FRAMES) {
					doublePressed |= 1 << i;
					lastPressFrame[i] = 0;
				} else {
					lastPressFrame[i] = frame;
				}
			}
		}
	}

	public static final synchronized void ClearKey() {
		latchedDown = 0;
		latchedUp = 0;
		latchedState = 0;
		keyState = 0;
		pressed = 0;
		hold = 0;
		released = 0;
		doublePressed = 0;
		for (int i = 0; i < lastPressFrame.length; i++) {
			lastPressFrame[i] = 0;
		}
	}

	public static final boolean isKeyPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static final boolean isKeyHold(int mask) {
		return (hold & mask) != 0;
	}

	public static final boolean isKeyReleased(int mask) {
		return (released & mask) != 0;
	}

	public static final boolean isKeyDoublePressed(int mask) {
		return (doublePressed & mask) != 0;
	}

	/** True when every key of the set is down and at least one of them went down this frame. */
	public static final boolean CombinationKeyPressed_multi(int[] keys) {
		boolean anyPressed = false;
		for (int i = 0; i < keys.length; i++) {
			if ((keyState & keys[i]) == 0) {
				return false;
			}
			anyPressed |= isKeyPressed(keys[i]);
		}
		return anyPressed;
	}

	/** In play, UP with LEFT jumps left and UP with RIGHT jumps right. */
	public static final void load_CombinationKey_STATE_GAME() {
		combinationKeys = new int[][] { { 1, 4 }, { 1, 8 } };
	}
}

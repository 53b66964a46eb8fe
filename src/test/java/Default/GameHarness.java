package Default;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless device inside the test JVM (record stores
 * in memory, the game's classes on the system class loader, so tests read its static state), and
 * drives it through GameCanvas.keyPressed/keyReleased. The game keeps its state in statics, so
 * every test class runs in a JVM of its own (see the surefire settings in pom.xml).
 */
public final class GameHarness {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CENTER = -5, LSK = -6, RSK = -7;

	private GameHarness() {
	}

	/** Starts the MIDlet with ctf.jad, or with the given JAD file. */
	public static MainMIDlet start(String jad) {
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "352", "440",
				"Default.MainMIDlet", "--propertiesjad", jad == null ? "ctf.jad" : jad });
		long end = System.currentTimeMillis() + 10000;
		while (MainMIDlet.instance == null || MainMIDlet.instance.gamecanvas == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet did not start");
			}
			sleep(20);
		}
		return MainMIDlet.instance;
	}

	/** Waits until the game loop has run the given number of frames. */
	public static void frames(int n) {
		int target = GameCanvas.gameTime + n;
		long end = System.currentTimeMillis() + 10000 + n * 500L;
		while (GameCanvas.gameTime < target) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game loop stopped in state " + Common.game_state);
			}
			sleep(5);
		}
	}

	public static void down(int keyCode) {
		MainMIDlet.instance.gamecanvas.keyPressed(keyCode);
		frames(1);
	}

	public static void up(int keyCode) {
		MainMIDlet.instance.gamecanvas.keyReleased(keyCode);
		frames(1);
	}

	/** Presses a key for one frame and releases it. */
	public static void press(int keyCode) {
		down(keyCode);
		up(keyCode);
	}

	/** Holds a key down for the given number of frames. */
	public static void hold(int keyCode, int n) {
		MainMIDlet.instance.gamecanvas.keyPressed(keyCode);
		frames(n);
		up(keyCode);
	}

	/** Interface.menuState of the running canvas's menu. */
	public static int menuState() {
		try {
			java.lang.reflect.Field ui = GameCanvas.class.getDeclaredField("menuUI");
			ui.setAccessible(true);
			java.lang.reflect.Field ms = Interface.class.getDeclaredField("menuState");
			ms.setAccessible(true);
			return ms.getByte(ui.get(MainMIDlet.instance.gamecanvas));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void waitState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return Common.game_state == state;
			}
		}, "game_state " + state);
	}

	public static void waitMenuState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return Common.game_state == 6 && menuState() == state;
			}
		}, "menuState " + state);
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition c, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; game_state " + Common.game_state
						+ ", menuState " + menuState());
			}
			sleep(10);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

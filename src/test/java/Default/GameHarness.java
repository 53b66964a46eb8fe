package Default;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless device inside the test JVM (record stores in
 * memory) and drives it as a player does, through the emulator's key and pointer events.
 *
 * The emulator loads the game's classes with its own class loader, the way it runs them in its
 * window, so tests read the game's static state by name through that loader (get, getInt, set),
 * never through the classes the test itself sees. The game keeps its state in statics, so every
 * test class runs in a JVM of its own (see the surefire settings in pom.xml).
 */
public final class GameHarness {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CENTER = -5, LSK = -6, RSK = -7;

	public static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54,
			KEY_7 = 55, KEY_8 = 56, KEY_9 = 57, STAR = 42, POUND = 35;

	private static MIDlet midlet;

	private static DisplayAccess display;

	private GameHarness() {
	}

	/** Starts the MIDlet with ctf.jad, or with the given JAD file, and returns it. */
	public static MIDlet start(String jad) {
		Headless.main(new String[] { "--resizableDevice", "352", "440", "Default.MainMIDlet", "--propertiesjad",
				jad == null ? "ctf.jad" : jad });
		waitFor(new Condition() {
			public boolean holds() {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				return m != null && m.getClass().getName().equals("Default.MainMIDlet") && field(m, "gamecanvas") != null;
			}
		}, "the MIDlet to start");
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		return midlet;
	}

	public static MIDlet midlet() {
		return midlet;
	}

	public static Object canvas() {
		return field(midlet, "gamecanvas");
	}

	public static DisplayAccess display() {
		return display;
	}

	/** A class of the running game, as its own class loader holds it. */
	public static Class gameClass(String name) {
		try {
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field findField(Class c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of an object of the game. */
	public static Object field(Object target, String name) {
		try {
			return findField(target.getClass(), name).get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A static field of a class of the game. */
	public static Object get(String className, String name) {
		try {
			return findField(gameClass(className), name).get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int getInt(String className, String name) {
		Object v = get(className, name);
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	public static void set(String className, String name, Object value) {
		try {
			findField(gameClass(className), name).set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a public method of an object of the game by name (arguments of their own class). */
	public static Object call(Object target, String name, Object[] args) {
		java.lang.reflect.Method[] ms = target.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
				try {
					return ms[i].invoke(target, args);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new RuntimeException("no method " + name);
	}

	public static Object call(Object target, String name) {
		return call(target, name, new Object[0]);
	}

	/**
	 * Starts the MIDlet, answers the sound prompt (YES with the centre key, NO with the right
	 * soft key) and passes the title screen into the main menu, its buttons shown.
	 */
	public static void toMenu(String jad, boolean sound) {
		start(jad);
		waitState(1);
		press(sound ? CENTER : RSK);
		waitState(0);
		press(CENTER);
		waitMenuState(0);
		waitButtons();
	}

	/** Waits until the menu's buttons have appeared, before which it takes no keys. */
	public static void waitButtons() {
		waitFor(new Condition() {
			public boolean holds() {
				return ((Boolean) field(menu(), "buttonsDone")).booleanValue();
			}
		}, "the menu buttons");
	}

	/** The Interface of the running canvas. */
	public static Object menu() {
		return field(canvas(), "menuUI");
	}

	/** The id (TXT.Menu_Main index) of the selected item of the shown menu. */
	public static int selectedItem() {
		return ((Integer) call(call(field(menu(), "currentMenu"), "getSelectedItem"), "getName")).intValue();
	}

	/** Moves the selection down the shown menu until the item with the given id is selected. */
	public static void select(final int id) {
		for (int i = 0; i < 12 && selectedItem() != id; i++) {
			press(DOWN);
			waitFor(new Condition() {
				public boolean holds() {
					return !((Boolean) field(menu(), "scrollingDown")).booleanValue();
				}
			}, "the menu to scroll");
		}
		if (selectedItem() != id) {
			throw new AssertionError("no menu item " + id);
		}
	}

	public static int state() {
		return getInt("Default.Common", "game_state");
	}

	public static int menuState() {
		return ((Number) field(field(canvas(), "menuUI"), "menuState")).intValue();
	}

	/** Waits until the game loop has run the given number of frames. */
	public static void frames(int n) {
		int target = getInt("Default.GameCanvas", "gameTime") + n;
		long end = System.currentTimeMillis() + 10000 + n * 500L;
		while (getInt("Default.GameCanvas", "gameTime") < target) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game loop stopped in state " + state());
			}
			sleep(5);
		}
	}

	public static void down(int keyCode) {
		display.keyPressed(keyCode);
		frames(2);
	}

	public static void up(int keyCode) {
		display.keyReleased(keyCode);
		frames(2);
	}

	/** Presses a key and releases it. */
	public static void press(int keyCode) {
		down(keyCode);
		up(keyCode);
	}

	/** Holds a key down for about the given number of frames. */
	public static void hold(int keyCode, int n) {
		display.keyPressed(keyCode);
		frames(n);
		up(keyCode);
	}

	/** Taps the screen at x, y. */
	public static void tap(int x, int y) {
		display.pointerPressed(x, y);
		frames(2);
		display.pointerReleased(x, y);
		frames(2);
	}

	public static void waitState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return state() == state;
			}
		}, "game_state " + state);
	}

	public static void waitMenuState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				return state() == 6 && menuState() == state;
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
				throw new AssertionError("timed out waiting for " + what
						+ (midlet == null ? "" : "; game_state " + state() + ", menuState " + menuState()));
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

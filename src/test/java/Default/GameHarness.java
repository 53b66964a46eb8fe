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
		return start(jad, "memory");
	}

	/**
	 * Starts the MIDlet with record stores in memory, or in files under user.home ("file"), which
	 * outlive a restart of the MIDlet in the same JVM.
	 */
	public static MIDlet start(String jad, String rms) {
		Headless.main(new String[] { "--rms", rms, "--resizableDevice", "352", "440", "Default.MainMIDlet",
				"--propertiesjad", jad == null ? "ctf.jad" : jad });
		waitFor(new Condition() {
			public boolean holds() {
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				return m != null && m != midlet && m.getClass().getName().equals("Default.MainMIDlet")
						&& field(m, "gamecanvas") != null;
			}
		}, "the MIDlet to start");
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// Every rule of the game counts frames; tests run them at 40 ms instead of 90.
		set("Default.GameCanvas", "TIME_PER_FRAME", new Integer(40));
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
		intoMenu(sound);
	}

	/** From a fresh start: answers the sound prompt and passes the title into the main menu. */
	public static void intoMenu(boolean sound) {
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

	/**
	 * From the main menu, starts quick play on the given level with the given settings and
	 * waits for the level to run.
	 */
	public static void quickPlay(int level, int flags, int lives, int enemies) {
		select(0);
		press(CENTER);
		waitMenuState(1);
		press(CENTER);
		waitMenuState(2);
		for (int i = 1; i < level; i++) {
			press(RIGHT);
		}
		press(CENTER);
		waitMenuState(3);
		for (int i = 1; i < flags; i++) {
			press(RIGHT);
		}
		press(DOWN);
		for (int i = 1; i < lives; i++) {
			press(RIGHT);
		}
		press(DOWN);
		for (int i = 1; i < enemies; i++) {
			press(RIGHT);
		}
		press(CENTER);
		waitState(97);
	}

	/** The text of the message box shown, or null. */
	public static Object message() {
		return get("Default.GameCanvas", "messageText");
	}

	/** Waits until the message box shows the given text. */
	public static void waitMessage(final String text) {
		waitFor(new Condition() {
			public boolean holds() {
				return text.equals(message());
			}
		}, text);
	}

	/** Confirms a quit question with the left soft key and waits until the MIDlet has exited. */
	public static void confirmExit() {
		// The loop stops with the MIDlet, so the key is sent without waiting for frames.
		display.keyPressed(LSK);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		}, "the MIDlet to exit");
	}

	/** Opens the in-game menu, which starts on RESUME GAME, and moves down the given rows. */
	public static void inGameMenu(int row) {
		waitNoMessage();
		press(LSK);
		waitState(9);
		for (int i = 0; i < row; i++) {
			press(DOWN);
		}
	}

	/** In play: the in-game menu's MAIN MENU, confirmed, back to the main menu. */
	public static void leaveToMenu() {
		inGameMenu(4);
		press(CENTER);
		press(LSK);
		waitMenuState(0);
		waitButtons();
	}

	/** From the main menu: MISSION MODE, NEW GAME with the first player and a name; mission 1 runs. */
	public static void newGame(int[] name) {
		missionMenu();
		press(CENTER);
		waitMenuState(1);
		press(CENTER);
		waitMenuState(9);
		enterName(name);
		waitState(97);
	}

	/** Waits until no message box is shown. */
	public static void waitNoMessage() {
		waitFor(new Condition() {
			public boolean holds() {
				return message() == null;
			}
		}, "the message to close");
	}

	/** In the main menu: the cheat code 1 3 3 9 9. */
	public static void cheat() {
		for (int i = 0; i < 3 && getInt("Default.Common", "isCheat") == 0; i++) {
			int[] code = { KEY_1, KEY_3, KEY_3, KEY_9, KEY_9 };
			for (int k = 0; k < code.length; k++) {
				press(code[k]);
			}
		}
	}

	/** In the main menu: the cheat code, then 9 opens every level and character. */
	public static void unlockAll() {
		cheat();
		press(KEY_9);
	}

	/**
	 * In play with cheats on: 7 makes the hero invincible and opens the log form; its Back
	 * command returns to the game, which pauses, and the centre key resumes.
	 */
	public static void invincible() {
		press(KEY_7);
		final javax.microedition.lcdui.Display d = display.getDisplay();
		waitFor(new Condition() {
			public boolean holds() {
				return d.getCurrent() instanceof javax.microedition.lcdui.Form;
			}
		}, "the log form");
		logCommand("backCommand");
		waitState(101);
		press(CENTER);
		waitState(97);
	}

	/** Runs a command of the cheat log form. */
	public static void logCommand(String name) {
		javax.microedition.lcdui.Displayable form = display.getDisplay().getCurrent();
		display.commandAction((javax.microedition.lcdui.Command) field(form, name), form);
		frames(2);
	}

	/** From the main menu into MISSION MODE's sub-menu. */
	public static void missionMenu() {
		select(1);
		press(CENTER);
		waitButtons();
	}

	/** On the name entry: types three letters (indices into HighScore.CHAR_LETTER) and confirms. */
	public static void enterName(int[] letters) {
		for (int i = 0; i < 3; i++) {
			for (int k = 0; k < letters[i]; k++) {
				press(UP);
			}
			press(RIGHT);
		}
		press(CENTER);
	}

	/** From the win screen: NEXT, and NEXT again on an unlock screen, until the next level runs. */
	public static void next() {
		waitState(10);
		press(LSK);
		waitFor(new Condition() {
			public boolean holds() {
				if (state() == 95) {
					press(LSK);
				}
				return state() == 97 || state() == 12;
			}
		}, "the next mission");
	}

	public static Object hero() {
		return get("Default.GameCanvas", "hero");
	}

	public static int x(Object player) {
		return ((Integer) call(field(player, "actor"), "get_x")).intValue();
	}

	public static int y(Object player) {
		return ((Integer) call(field(player, "actor"), "get_y")).intValue();
	}

	/** Presses and releases a key within one frame: a press with no hold. */
	public static void tapKey(int keyCode) {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		frames(2);
	}

	/** Dismisses a message that stops the game, such as a first-time tip. */
	public static void dismissTip() {
		if (message() != null && getInt("Default.GameCanvas", "messageType") == 3) {
			press(LSK);
		}
	}

	/** Holds a key, dismissing first-time tips on the way, until the hero's x passes the given value. */
	public static void runTo(final int keyCode, final int x) {
		display.keyPressed(keyCode);
		try {
			waitFor(new Condition() {
				public boolean holds() {
					dismissTip();
					return keyCode == RIGHT ? x(hero()) >= x : x(hero()) <= x;
				}
			}, "the hero at x " + x);
		} finally {
			up(keyCode);
		}
	}

	/** Runs right to the red flag, takes it and runs back to the red home with it. */
	public static void bringFlagHome() {
		final int flags = getInt("Default.GameCanvas", "hero_flagNum");
		holdUntil(RIGHT, new Condition() {
			public boolean holds() {
				dismissTip();
				return ((Boolean) call(hero(), "get_isCaptureFlag")).booleanValue();
			}
		}, "the red flag");
		holdUntil(LEFT, new Condition() {
			public boolean holds() {
				dismissTip();
				return getInt("Default.GameCanvas", "hero_flagNum") > flags;
			}
		}, "the flag at the red home");
	}

	/** Waits until the hero stands still on the ground for a few frames and returns its lowest y. */
	public static int landed() {
		int top = y(hero());
		int same = 0;
		for (int last = -1; same < 4; frames(1)) {
			int y = y(hero());
			top = Math.min(top, y);
			same = y == last ? same + 1 : 0;
			last = y;
		}
		return top;
	}

	/** Holds a key until the condition holds, then releases it. */
	public static void holdUntil(int keyCode, Condition c, String what) {
		display.keyPressed(keyCode);
		try {
			waitFor(c, what);
		} finally {
			up(keyCode);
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

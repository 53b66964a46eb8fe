/*
 * Plays a mission with record stores in files under a fresh user.home, so the save outlives a
 * restart of the MIDlet in the same JVM. After one flag home, the next mission and a quit, the
 * restarted menu offers CONTINUE, which restores map 2, player 1, score 50 and the name; NEW GAME
 * then asks to delete the save and, confirmed, removes CONTINUE.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class ContinueTest {

	private static String labels() {
		return Arrays.asList((String[]) field(menu(), "menuLabels")).toString();
	}

	@Test
	public void savedMissionContinuesAfterARestartAndNewGameDeletesIt() throws Exception {
		// createTempFile gives a unique name; deleting that file and making a directory in its
		// place gives an empty home.
		File home = File.createTempFile("phone", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());

		start(null, "file");
		intoMenu(false);
		cheat();
		newGame(new int[] { 1, 14, 1 });
		waitNoMessage();
		invincible();
		bringFlagHome();
		press(STAR);
		next();
		inGameMenu(5);
		press(CENTER);
		confirmExit();

		start(null, "file");
		intoMenu(false);
		missionMenu();
		assertEquals("[NEW GAME, CONTINUE, TRAINING]", labels());
		press(DOWN);
		press(CENTER);
		waitState(97);
		assertEquals(2, getInt("Default.Common", "index_map"));
		assertEquals(1, getInt("Default.Common", "selectPlayer"));
		assertEquals(50, getInt("Default.GameCanvas", "gameScore"));
		assertEquals("[1, 14, 1]", Arrays.toString((int[]) get("Default.Interface", "name_charactor_index")));

		leaveToMenu();
		missionMenu();
		press(CENTER);
		assertEquals("DO YOU WANT TO DELETE YOUR SAVED GAME?", message());
		press(LSK);
		waitMenuState(1);
		press(RSK);
		waitMenuState(0);
		waitButtons();
		missionMenu();
		assertEquals("[NEW GAME, TRAINING]", labels());
	}
}

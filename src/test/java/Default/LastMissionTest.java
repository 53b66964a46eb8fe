/*
 * Plays through to the last mission with the cheat on and wins it. It then checks that the ending
 * screen's rollProperty y shrinks as frames pass. Finally it opens the high-score list from the
 * menu and finds the entered name with a score of 50 on top.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LastMissionTest {

	@Test
	public void winningMissionTwelveRecordsTheHighScoreAndPlaysTheEnding() {
		toMenu(null, false);
		cheat();
		newGame(new int[] { 25, 14, 4 });
		// Star and next() move on through the missions until index_map reaches 12.
		while (getInt("Default.Common", "index_map") < 12) {
			waitNoMessage();
			press(STAR);
			next();
		}
		waitNoMessage();
		invincible();
		bringFlagHome();
		press(STAR);
		waitState(10);
		press(LSK);
		waitState(12);
		frames(2);
		int y = ((Integer) call(field(canvas(), "rollProperty"), "get_y")).intValue();
		frames(10);
		assertTrue("the ending scrolls", ((Integer) call(field(canvas(), "rollProperty"), "get_y")).intValue() < y);
		press(LSK);
		waitMenuState(0);
		waitButtons();
		select(18);
		press(CENTER);
		waitMenuState(8);
		assertEquals("[ZOE, 50]", Arrays.asList(((String[][]) get("Default.HighScore", "str_HighScore"))[0]).toString());
	}
}

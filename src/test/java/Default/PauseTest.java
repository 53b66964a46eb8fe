/*
 * Covers the game with another screen in three places: the title, menu state 4 and play. After
 * each, the test checks that the game returns to state 101 and that one key press brings it back
 * where it was.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

	/** Another screen covers the game, as a call does, then the game comes back. */
	private static void interrupt() {
		// Saves the game's Displayable so it can be restored after the covering Form.
		Display d = display().getDisplay();
		Displayable game = d.getCurrent();
		d.setCurrent(new Form("call"));
		frames(3);
		d.setCurrent(game);
		waitState(101);
	}

	@Test
	public void hiddenGamePausesAndResumesWhereItWas() {
		start(null);
		waitState(1);
		press(CENTER);
		waitState(0);
		frames(5);
		interrupt();
		press(KEY_5);
		waitState(0);
		// The state still holds at 0 thirty frames after the resume press.
		frames(30);
		assertEquals(0, state());

		press(CENTER);
		waitMenuState(0);
		select(4);
		press(CENTER);
		waitMenuState(4);
		interrupt();
		press(LSK);
		waitMenuState(4);

		press(RSK);
		waitMenuState(0);
		waitButtons();
		quickPlay(1, 1, 9, 1);
		waitNoMessage();
		interrupt();
		press(CENTER);
		waitState(97);
	}
}

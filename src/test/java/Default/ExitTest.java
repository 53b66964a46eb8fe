/*
 * EXIT asks before quitting: the right soft key closes the question and leaves the same MIDlet in
 * the menu (state 6), and OK ends it.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitAsksFirstAndOkQuits() {
		toMenu(null, false);
		select(7);
		press(CENTER);
		assertEquals("DO YOU WANT TO QUIT ?", message());
		press(RSK);
		assertEquals(null, message());
		assertEquals(6, state());
		assertSame(midlet(), MIDletBridge.getCurrentMIDlet());

		press(CENTER);
		confirmExit();
	}
}

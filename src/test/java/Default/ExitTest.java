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
		assertEquals("DO YOU WANT TO QUIT ?", get("Default.GameCanvas", "messageText"));
		press(RSK);
		assertEquals(null, get("Default.GameCanvas", "messageText"));
		assertEquals(6, state());
		assertSame(midlet(), MIDletBridge.getCurrentMIDlet());

		press(CENTER);
		// The loop stops with the MIDlet, so the key is sent without waiting for frames.
		display().keyPressed(LSK);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet();
			}
		}, "the MIDlet to exit");
	}
}

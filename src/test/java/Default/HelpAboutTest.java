/*
 * Opens HELP and ABOUT from the main menu and checks that DOWN scrolls each page (txtScrollPos
 * below 0), that UP scrolls help back to 0, and that the ABOUT text holds the version 1.0.0.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

	private static int scroll(String page) {
		return ((Integer) field(field(menu(), page), "txtScrollPos")).intValue();
	}

	@Test
	public void helpAndAboutScrollAndAboutShowsTheVersion() {
		toMenu(null, false);
		select(4);
		press(CENTER);
		waitMenuState(4);
		frames(2);
		assertEquals(0, scroll("helpPage"));
		press(DOWN);
		assertTrue(scroll("helpPage") < 0);
		press(UP);
		assertEquals(0, scroll("helpPage"));
		press(RSK);
		waitMenuState(0);

		select(6);
		press(CENTER);
		waitMenuState(5);
		frames(2);
		assertTrue(((String) field(field(menu(), "aboutPage"), "text")).indexOf("^VERSION^1.0.0^") >= 0);
		press(DOWN);
		assertTrue(scroll("aboutPage") < 0);
		press(RSK);
		waitMenuState(0);
	}
}

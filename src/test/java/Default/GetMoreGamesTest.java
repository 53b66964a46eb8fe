/*
 * Writes a JAD that sets URL_ECAP_GMG, which puts GET MORE GAMES in the main menu, then checks
 * that choosing it makes the MIDlet ask the device to open that URL and exit.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class GetMoreGamesTest {

	private static String request;

	@Test
	public void itemOpensTheJadUrlAndExits() throws Exception {
		File jad = File.createTempFile("gmg", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: CTF, , Default.MainMIDlet\nMIDlet-Name: CTF\nMIDlet-Vendor: Raldania\n"
				+ "MIDlet-Version: 1.0.0\nURL_ECAP_GMG: http://localhost/games\n");
		w.close();
		// The emulator reports the MIDlet's URL request as a message, so the listener keeps its
		// text for the check at the end.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				request = text;
			}
		});
		toMenu(jad.getPath(), false);
		assertEquals("[QUICK PLAY, MISSION MODE, MULTIPLAYER, HIGH SCORES, SOUND: OFF, HELP, GET MORE GAMES, ABOUT, EXIT]",
				Arrays.asList((String[]) field(menu(), "menuLabels")).toString());
		// select looks items up by id, and 8 is the GET MORE GAMES item.
		select(8);
		// The loop stops with the MIDlet, so the key is sent without waiting for frames.
		display().keyPressed(CENTER);
		// Waits for both the exit and the message, since the test needs the two of them.
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet() && request != null;
			}
		}, "the request and the exit");
		assertEquals("MIDlet requests that the device handle the following URL: http://localhost/games", request);
	}
}

/*
 * Toggles sound from item 5 of the menu. Turning it on sets SOUND_ON to 1 and the music Player
 * reaches STARTED; turning it off leaves no Player at all.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundToggleTest {

	/**
	 * The music Player held by the canvas's music object; it is null while sound is off.
	 */
	private static Player music() {
		return (Player) field(get("Default.GameCanvas", "m_music_mid"), "m_singlesound");
	}

	@Test
	public void soundItemTogglesItsLabelAndTheMusic() {
		toMenu(null, false);
		assertEquals(0, getInt("Default.LQSound", "SOUND_ON"));
		assertNull(music());
		select(5);
		assertEquals("OFF", field(menu(), "soundLabel"));

		press(CENTER);
		assertEquals("ON", field(menu(), "soundLabel"));
		assertEquals(1, getInt("Default.LQSound", "SOUND_ON"));
		waitFor(new Condition() {
			public boolean holds() {
				return music() != null && music().getState() == Player.STARTED;
			}
		}, "the music to play");

		press(CENTER);
		assertEquals("OFF", field(menu(), "soundLabel"));
		assertNull(music());
	}
}

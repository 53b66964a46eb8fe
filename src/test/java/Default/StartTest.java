package Default;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void logoLeadsToTheSoundPrompt() {
		GameHarness.start(null);
		assertEquals(100, Common.game_state);
		GameHarness.waitState(1);
	}
}

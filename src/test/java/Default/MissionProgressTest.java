/*
 * Wins missions with the cheat and invincibility on, then reads the record stores through RMS to
 * check what was saved. Store cjc holds the next mission and the score, and flg2 holds the opened
 * levels and characters. The test ends in quick play, where the level chooser now wraps from 3
 * back to 1.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MissionProgressTest {

	/**
	 * Reads one byte of record 1; the store is opened without creating it, so a store never
	 * written throws instead of being made empty.
	 */
	private static byte stored(String store, int index) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] record = rs.getRecord(1);
		rs.closeRecordStore();
		return record[index];
	}

	@Test
	public void wonMissionsSaveUnlockACharacterAndOpenLevelsInQuickPlay() throws Exception {
		toMenu(null, false);
		cheat();
		newGame(new int[] { 0, 0, 0 });
		waitNoMessage();
		invincible();
		for (int i = 0; i < 3; i++) {
			bringFlagHome();
		}
		waitMessage("MISSION COMPLETE");
		press(LSK);
		waitState(10);
		press(LSK);
		waitState(97);
		assertEquals(2, getInt("Default.Common", "index_map"));
		assertEquals("saved game: next mission", 2, stored("cjc", 5));
		// Masked with 0xff because 150 exceeds a signed byte's 127.
		assertEquals("saved game: score", 150, stored("cjc", 4) & 0xff);
		assertEquals("unlocks: levels", 2, stored("flg2", 1));

		waitNoMessage();
		press(STAR);
		waitState(10);
		press(LSK);
		waitState(95);
		assertEquals(2, getInt("Default.Common", "index_opened_player"));
		assertEquals("unlocks: characters", 2, stored("flg2", 0));
		press(LSK);
		waitState(97);
		assertEquals(3, getInt("Default.Common", "index_map"));

		leaveToMenu();
		select(0);
		press(CENTER);
		waitMenuState(1);
		press(RIGHT);
		press(CENTER);
		waitMenuState(2);
		press(RIGHT);
		press(RIGHT);
		assertEquals(3, ((Number) field(menu(), "level_choose_index")).intValue());
		press(RIGHT);
		assertEquals(1, ((Number) field(menu(), "level_choose_index")).intValue());
	}
}

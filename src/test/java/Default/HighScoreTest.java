/*
 * Checks the high score table as the menu shows it: five rows of AAA and 0 on a fresh start, then
 * rows written straight into the HIGHT record store, then rows added through RMS.Top10.
 */
package Default;

import static Default.GameHarness.*;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest {

	private static String shown() {
		String[][] rows = (String[][]) get("Default.HighScore", "str_HighScore");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			b.append(Arrays.asList(rows[i]));
		}
		return b.toString();
	}

	private static void openHighScores() {
		// select looks items up by id, so 18 finds HIGH SCORES wherever it sits in the list.
		select(18);
		press(CENTER);
		waitMenuState(8);
	}

	@Test
	public void tableShowsEmptyRowsThenTheSavedNamesAndScores() throws Exception {
		toMenu(null, false);
		openHighScores();
		assertEquals("[AAA, 0][AAA, 0][AAA, 0][AAA, 0][AAA, 0]", shown());
		press(RSK);
		waitMenuState(0);

		// A table as a finished campaign leaves it: rows of three letter indices and a score.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each row is four ints, three letter indices and then the score; BOB is 1, 14, 1 in
		// HighScore.CHAR_LETTER, and Z.Z uses index 26 for the dot.
		int[][] rows = { { 1, 14, 1, 900 }, { 0, 13, 13, 500 }, { 25, 26, 25, 120 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < 4; j++) {
				out.writeInt(rows[i][j]);
			}
		}
		out.write(0);
		RecordStore store = RecordStore.openRecordStore("HIGHT", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();

		openHighScores();
		assertEquals("[BOB, 900][ANN, 500][Z.Z, 120][AAA, 0][AAA, 0]", shown());
		press(RSK);
		waitMenuState(0);

		// A finished campaign's score goes below the equal ones; one beating no row is dropped.
		Object rms = gameClass("Default.RMS").newInstance();
		// CAT (2, 0, 19) ties ANN at 500 and is placed below her, pushing one AAA row out; DOG's 0
		// beats no row, so the table keeps one AAA row.
		call(rms, "Top10", new Object[] { new int[] { 2, 0, 19 }, new Integer(500) });
		call(rms, "Top10", new Object[] { new int[] { 3, 14, 6 }, new Integer(0) });
		openHighScores();
		assertEquals("[BOB, 900][ANN, 500][CAT, 500][Z.Z, 120][AAA, 0]", shown());
	}
}

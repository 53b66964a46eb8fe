package Default;

/**
 * The high score table that RMS saves in "HIGHT" and the menu shows. Each row of data_HighScore
 * holds three CHAR_LETTER indices for the name, then the score in column 3. The tables are static
 * and exist from the start, so RMS can read and save them before any instance is made.
 */
public final class HighScore {

	/** Row count; RMS.nums_HIGHT is the same 5. */
	public static byte top_nums = 5;

	public static int[][] data_HighScore = new int[top_nums][4];

	/** Name and score text per row, filled by translate_data_to_StringArray. */
	public static String[][] str_HighScore = new String[top_nums][2];

	/** Name letters are stored as indices into this table. */
	public static final String[] CHAR_LETTER = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "." };

	/**
	 * The row {0, 1, 26, 300} becomes "AB." and "300".
	 */
	public static final void translate_data_to_StringArray() {
		for (int i = 0; i < str_HighScore.length; i++) {
			str_HighScore[i][0] = new StringBuffer().append(CHAR_LETTER[data_HighScore[i][0]])
					.append(CHAR_LETTER[data_HighScore[i][1]]).append(CHAR_LETTER[data_HighScore[i][2]]).toString();
			str_HighScore[i][1] = new StringBuffer().append("").append(data_HighScore[i][3]).toString();
		}
	}
}

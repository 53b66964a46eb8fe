/*
 * Persists three kinds of data in separate record stores: the high score table in "HIGHT", a saved
 * game in "cjc" and two settings bytes in "flg2". Saving always deletes the store, reopens it with
 * create set and writes a single record built in buffer. Loading opens the store, which creates an
 * empty one if absent, reads record 1 and parses it in the order it was written. buffer and
 * bufferPos form a shared cursor that writeInt and readInt advance, so each save or load resets
 * bufferPos to 0, and only one such operation can run at a time. The static score tables are
 * allocated by the constructor, so an instance must exist before they are used.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData
{
  public RecordStore store;
  public byte[] buffer = null;
  public int bufferPos = 0;
  /**
   * Row count for both tables. The high score record takes rows * 16 + 1 bytes, and loadHighScores
   * reads 16 bytes per row.
   */
  public static byte maxEntries = 10;
  public static String[][] highScoreNames;
  /**
   * Each row holds three ALPHABET indices for the name, then the score in column 3.
   */
  public static int[][] highScores;
  /**
   * Name letters are stored as indices 0 to 26 into this table.
   */
  public static final String[] ALPHABET = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "." };

  static {
    String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
  }

  public final void clearHighScores()
  {
    // Zeroes every row in place; loadHighScores calls it first, so a missing or unreadable record
    // leaves an all-zero table.
    for (int i = 0; i < highScores.length; i++) {
      highScores[i][0] = 0;
      highScores[i][1] = 0;
      highScores[i][2] = 0;
      highScores[i][3] = 0;
    }
  }

  public final void deleteHighScoreStore() {
    try {
      // An open store is closed first because a RecordStore cannot be deleted while it is open; a
      // failure, such as the store not existing yet, is only logged.
      if (store != null) {
        store.closeRecordStore();
        store = null;
      }
      RecordStore.deleteRecordStore("HIGHT");
      System.out.println("Del_RMS_HIGHT");
    } catch (RecordStoreException e) {
      System.out.println(new StringBuffer().append("Del_RMS_HIGHT err:").append(e).toString());
    }
  }

  public final void saveHighScores() {
    try {
      deleteHighScoreStore();
      store = RecordStore.openRecordStore("HIGHT", true);
      buffer = null;
      bufferPos = 0;
      System.gc();
      if (highScores == null)
        clearHighScores();
      // Four 4-byte ints per row plus one spare byte, so 10 rows give 161 bytes.
      buffer = new byte[highScores.length * 4 * 4 + 1];
      for (int i = 0; i < highScores.length; i++) {
        writeInt(highScores[i][0]);
        writeInt(highScores[i][1]);
        writeInt(highScores[i][2]);
        writeInt(highScores[i][3]);
      }
      store.addRecord(buffer, 0, buffer.length);
      store.closeRecordStore();
      store = null;
    }
    catch (Exception e) {
      System.out.println(new StringBuffer().append("Save_HIGHT err").append(e).toString());
    }
    System.gc();
  }

  public final void insertScore(int[] numbers, int score) {
    loadHighScores();
    int i1 = -1;
    // Scans upward from the last row. i1 ends at the highest row whose score is below the new one,
    // and the scan stops at the first higher score. With scores 90, 80, 70, 60, 50, 40 and so on,
    // a new score of 55 gives i1 = 4. An equal score neither moves i1 nor stops the scan, so a tie
    // lands below the existing entry.
    for (int i = highScores.length - 1; i >= 0; i--)
      if (score > highScores[i][3]) {
        i1 = i;
      } else {
        if (score < highScores[i][3])
          break;
      }
    // A score that is not above the last row never enters the table, and nothing is saved.
    if (i1 == -1) {
      return;
    }
    // Shifts the rows from i1 to the second-last down by one, which drops the last row, then
    // writes the new entry at i1. The break stops the loop before i - 1 could reach -1.
    for (int i = highScores.length - 1; i >= 0; i--)
      if (i != i1) {
        highScores[i][0] = highScores[(i - 1)][0];
        highScores[i][1] = highScores[(i - 1)][1];
        highScores[i][2] = highScores[(i - 1)][2];
        highScores[i][3] = highScores[(i - 1)][3];
      } else {
        highScores[i][0] = numbers[0];
        highScores[i][1] = numbers[1];
        highScores[i][2] = numbers[2];
        highScores[i][3] = score;
        break;
      }
    saveHighScores();
  }



  public final boolean loadHighScores() {
    clearHighScores();
    try {
      // create is true, so on a first run the store is empty, and the method returns false with
      // the table left at zero.
      store = RecordStore.openRecordStore("HIGHT", true);
      if (store.getNumRecords() == 0) {
        System.out.println("cr a RMS-ID_HIGHT");
        store.closeRecordStore();
        store = null;
        return false;
      }
      // A store written by saveHighScores holds exactly one record, whose ID is 1.
      byte[] record = store.getRecord(1);

      bufferPos = 0;
      for (int i = 0; i < highScores.length; i++) {
        highScores[i][0] = readInt(record);
        highScores[i][1] = readInt(record);
        highScores[i][2] = readInt(record);
        highScores[i][3] = readInt(record);
      }
      store.closeRecordStore();
      store = null;
      System.gc();
      return true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Read_HIGHT err").append(e).toString());
    }return false;
  }

  public SaveData()
  {
    // Allocates the shared static tables only once, so every later instance sees the same data.
    if (highScoreNames == null)
      highScoreNames = new String[maxEntries][2];
    if(highScores == null)
      highScores = new int[maxEntries][4];
  }

  public final void deleteSaveStore() {
    try {
      if (store != null) {
        store.closeRecordStore();
        store = null;
      }
      RecordStore.deleteRecordStore("cjc");
      System.out.println("RMS is be del");
    } catch (RecordStoreException e) {
      System.out.println(new StringBuffer().append("DelRMS err:").append(e).toString());
    }
  }

  public final void saveGame() {
    try {
      deleteSaveStore();
      store = RecordStore.openRecordStore("cjc", true);
      buffer = null;
      bufferPos = 0;
      System.gc();
      writeGameState();
      // After the delete the store is normally empty, so the record is added; setRecord covers a
      // store that still has records because the delete failed.
      if (store.getNumRecords() == 0)
        store.addRecord(buffer, 0, buffer.length);
      else
        store.setRecord(1, buffer, 0, buffer.length);
      store.closeRecordStore();
      store = null;
      System.gc();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("save RMS err").append(e).toString());
      e.printStackTrace();
    }
  }

  public final boolean loadGame() {
    try {
      store = RecordStore.openRecordStore("cjc", true);
      if (store.getNumRecords() == 0) {
        System.out.println("cr a RMS");
        store.closeRecordStore();
        store = null;
        return false;
      }
      byte[] record = store.getRecord(1);
      bufferPos = 0;
      readGameState(record);
      store.closeRecordStore();
      store = null;
      System.gc();
      return true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Read err").append(e).toString());
      e.printStackTrace();
    }
    return false;
  }

  public final void writeGameState() {
    // Fixed 20-byte record of which 9 bytes are used: one byte, the 4-byte total score, the level
    // and the three name indices.
    buffer = new byte[20];
    buffer[(bufferPos++)] = GameCanvas.hero.slot;
    writeInt(GameCanvas.totalScore);
    buffer[(bufferPos++)] = GameState.levelIndex;
    buffer[(bufferPos++)] = (byte) MenuScreen.nameIndices[0];
    buffer[(bufferPos++)] = (byte) MenuScreen.nameIndices[1];
    buffer[(bufferPos++)] = (byte) MenuScreen.nameIndices[2];
  }

  public final void readGameState(byte[] data) {
    // Reads back in writeGameState's order; the first byte, which was written from
    // GameCanvas.hero.slot, is stored into GameState.maxLives.
    GameState.maxLives = data[(bufferPos++)];
    GameCanvas.totalScore = readInt(data);
    GameState.levelIndex = data[(bufferPos++)];
    // Allocated here if still null, so the three reads below have a target.
    if (MenuScreen.nameIndices == null)
      MenuScreen.nameIndices = new int[3];
    MenuScreen.nameIndices[0] = data[(bufferPos++)];
    MenuScreen.nameIndices[1] = data[(bufferPos++)];
    MenuScreen.nameIndices[2] = data[(bufferPos++)];
  }

  // Writes the value big-endian into the buffer.
  public final void writeInt(int value) {
    // buffer must have four free bytes from bufferPos; an overflow throws
    // ArrayIndexOutOfBoundsException, which reaches the caller's catch.
    int i1 = 0;
    byte[] bytes = { 0, 0, 0, 0 };
    bytes[0] = ((byte)(0xFF & value >> 24));
    bytes[1] = ((byte)(0xFF & value >> 16));
    bytes[2] = ((byte)(0xFF & value >> 8));
    bytes[3] = ((byte)(0xFF & value >> 0));
    while (i1 < 4) {
      buffer[(bufferPos++)] = bytes[i1];

      i1++;
    }
  }

  public final int readInt(byte[] data) {
    int i1 = 0;
    // Each byte is sign-extended when it is promoted to int, so each mask keeps only that byte's 8
    // bits in place. The bytes 00 00 01 F4 give 0 + 0 + 256 + 244 = 500; without the mask, F4
    // would add -12.
    i1 += (~0xFFFFFF & data[(bufferPos++)] << 24);
    i1 += (0xFF0000 & data[(bufferPos++)] << 16);
    i1 += (0xFF00 & data[(bufferPos++)] << 8);
    i1 += (0xFF & data[(bufferPos++)] << 0);

    return i1;
  }

  public final void deleteFlagStore() {
    try {
      if (store != null) {
        store.closeRecordStore();
        store = null;
      }
      RecordStore.deleteRecordStore("flg2");
      System.out.println("RMS is be del");
    } catch (RecordStoreException e) {
      System.out.println(new StringBuffer().append("DelRMS err:").append(e).toString());
    }
  }

  public final void saveFlags() {
    try {
      deleteFlagStore();
      store = RecordStore.openRecordStore("flg2", true);
      buffer = null;
      bufferPos = 0;
      System.gc();
      writeFlagState();
      store.addRecord(buffer, 0, buffer.length);
      store.closeRecordStore();
      store = null;
      System.gc();
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("save RMS err").append(e).toString());
    }
  }

  public final boolean loadFlags() {
    try {
      store = RecordStore.openRecordStore("flg2", true);
      if (store.getNumRecords() == 0) {
        System.out.println("cr a RMS");
        store.closeRecordStore();
        store = null;
        return false;
      }
      byte[] record = store.getRecord(1);
      bufferPos = 0;
      readFlagState(record);
      store.closeRecordStore();
      store = null;
      System.gc();
      return true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("Read err").append(e).toString());
    }
    return false;
  }

  public final void writeFlagState() {
    // Uses two of the 20 bytes, gameState and then speedLevel, which readFlagState reads back in
    // the same order.
    buffer = new byte[20];
    buffer[(bufferPos++)] = GameState.gameState;
    buffer[(bufferPos++)] = GameState.speedLevel;
  }

  public final void readFlagState(byte[] data) {
    GameState.gameState = data[(bufferPos++)];
    GameState.speedLevel = data[(bufferPos++)];
  }

  public static final void formatHighScores(){
    if ((highScoreNames == null) || (highScores == null)) {
      return;
    }
    for (int i = 0; i < highScoreNames.length; i++) {
      // The row {0, 1, 26, 300} becomes "AB." and "300"; a letter index outside 0 to 26 throws
      // ArrayIndexOutOfBoundsException.
      highScoreNames[i][0] = new StringBuffer().append(ALPHABET[highScores[i][0]]).append(ALPHABET[highScores[i][1]]).append(ALPHABET[highScores[i][2]]).toString();
      highScoreNames[i][1] = new StringBuffer().append("").append(highScores[i][3]).toString();
    }
  }
}

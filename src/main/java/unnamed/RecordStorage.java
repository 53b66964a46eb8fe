/*
 * Persists three separate record stores, one each for high scores, a game save and a pair of
 * flags, each as a single record built in the shared byte buffer. Every save deletes its store,
 * reopens it empty, writes fields into buffer while advancing bufferPos, then adds the buffer as
 * record 1. Every load reads record 1 and parses it in the same order from bufferPos 0. The store,
 * buffer and bufferPos fields are reused by every operation, so calls must not overlap, and
 * failures are caught and logged rather than thrown.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {

    /**
     * Open only during a save, load or delete; each path closes it and sets it back to null.
     */
    public RecordStore store;
    public byte[] buffer = null;
    /**
     * Next byte to read or write; every save and load path resets it to 0 before serializing or
     * parsing.
     */
    public int bufferPos = 0;

    /**
     * Zeroes all four columns of every row in place; the rows themselves must already exist.
     */
    public final void clearScores() {
	for (int i = 0; i < ScoreBoard.entries.length; i++) {
	    ScoreBoard.entries[i][0] = 0;
	    ScoreBoard.entries[i][1] = 0;
	    ScoreBoard.entries[i][2] = 0;
	    ScoreBoard.entries[i][3] = 0;
	}
    }

    // 清除存档
    public final void deleteHighStore() {
	try {
	    // An open store is closed first because RMS will not delete a store that is still open.
	    if (this.store != null) {
		this.store.closeRecordStore();
		this.store = null;
	    }
	    RecordStore.deleteRecordStore("HIGHT");
	    System.gc();
	    System.out.println("Del_RMS_HIGHT");
	} catch (RecordStoreException e) {
	    System.out.println("Del_RMS_HIGHT err:" + e);
	}
    }

    public final void saveHighScores() {
	try {
	    deleteHighStore();
	    this.store = RecordStore.openRecordStore("HIGHT", true);
	    this.buffer = null;
	    this.bufferPos = 0;
	    System.gc();
	    if (ScoreBoard.entries == null) {
		clearScores();
	    }
	    // Sixteen bytes per row (four ints of four bytes each), plus one; with 10 rows that is 161
	    // bytes, and the final byte stays zero.
	    this.buffer = new byte[ScoreBoard.entries.length * 4 * 4 + 1];
	    for (int i = 0; i < ScoreBoard.entries.length; i++) {
		writeInt(ScoreBoard.entries[i][0]);
		writeInt(ScoreBoard.entries[i][1]);
		writeInt(ScoreBoard.entries[i][2]);
		writeInt(ScoreBoard.entries[i][3]);
	    }
	    // The store was just deleted and recreated, so this becomes record 1, the id
	    // loadHighScores reads.
	    this.store.addRecord(this.buffer, 0, this.buffer.length);
	    this.store.closeRecordStore();
	    this.store = null;
	} catch (Exception e) {
	    System.out.println("Save_HIGHT err" + e);
	}
	System.gc();
    }

    // 按第 4 列的分数插入排行榜
    public final void insertScore(int[] entry, int score) {
	// Reloads the stored table first, so any unsaved in-memory changes are replaced before
	// inserting.
	loadHighScores();
	int i = -1;
	// Walks up from the bottom, keeping the highest row the score beats and stopping at the first
	// higher score; ties are skipped. Example: scores 500, 300, 300, 100, 0 with a new 300 give i
	// = 3, so the new entry lands after the equal ones. If it beats nothing, i stays -1 and
	// nothing is saved.
	for (int j = ScoreBoard.entries.length - 1; j >= 0; j--) {
	    if (score > ScoreBoard.entries[j][3]) {
		i = j;
	    } else if (score < ScoreBoard.entries[j][3]) {
		break;
	    }
	}
	if (i == -1) {
	    return;
	}
	// Shifts rows down one place from the bottom, dropping the last row, until row i is reached;
	// row i then takes columns 0 to 2 from entry and column 3 from score.
	for (int k = ScoreBoard.entries.length - 1; k >= 0; k--) {
	    if (k != i) {
		ScoreBoard.entries[k][0] = ScoreBoard.entries[(k - 1)][0];
		ScoreBoard.entries[k][1] = ScoreBoard.entries[(k - 1)][1];
		ScoreBoard.entries[k][2] = ScoreBoard.entries[(k - 1)][2];
		ScoreBoard.entries[k][3] = ScoreBoard.entries[(k - 1)][3];
	    } else {
		ScoreBoard.entries[k][0] = entry[0];
		ScoreBoard.entries[k][1] = entry[1];
		ScoreBoard.entries[k][2] = entry[2];
		ScoreBoard.entries[k][3] = score;
		break;
	    }
	}
	saveHighScores();
    }

    // 加载存档
    public final boolean loadHighScores() {
	// Zeroed first, so an empty store or a failed read leaves an empty table rather than stale
	// rows.
	clearScores();
	try {
	    this.store = RecordStore.openRecordStore("HIGHT", true);
	    if (this.store.getNumRecords() == 0) {
		System.out.println("cr a RMS-ID_HIGHT");
		this.store.closeRecordStore();
		this.store = null;
		return false;
	    }
	    // Parsed in the same row and column order saveHighScores wrote it.
	    byte[] record = this.store.getRecord(1);
	    this.bufferPos = 0;
	    for (int i = 0; i < ScoreBoard.entries.length; i++) {
		ScoreBoard.entries[i][0] = readInt(record);
		ScoreBoard.entries[i][1] = readInt(record);
		ScoreBoard.entries[i][2] = readInt(record);
		ScoreBoard.entries[i][3] = readInt(record);
	    }
	    this.store.closeRecordStore();
	    this.store = null;
	    System.gc();
	    return true;
	} catch (Exception e) {
	    System.out.println("Read_HIGHT err" + e);
	    closeStoreQuietly();
	}
	return false;
    }

    // 清除存档
    public final void deleteSaveData() {
	try {
	    if (this.store != null) {
		this.store.closeRecordStore();
		this.store = null;
	    }
	    RecordStore.deleteRecordStore("cjc");
	    System.gc();
	    System.out.println("RMS is be del");
	} catch (RecordStoreException e) {
	    System.out.println("DelRMS err:" + e);
	}
    }

    // 保存存档
    public final void saveGame() {
	try {
	    deleteSaveData();
	    this.store = RecordStore.openRecordStore("cjc", true);
	    this.buffer = null;
	    this.bufferPos = 0;
	    System.gc();
	    writeGameState();
	    // After deleteSaveData the store is normally empty, so addRecord creates record 1;
	    // setRecord runs only if an old record is still there.
	    if (this.store.getNumRecords() == 0) {
		this.store.addRecord(this.buffer, 0, this.buffer.length);
	    } else {
		this.store.setRecord(1, this.buffer, 0, this.buffer.length);
	    }
	    this.store.closeRecordStore();
	    this.store = null;
	    System.gc();
	} catch (Exception e) {
	    System.out.println("save RMS err" + e);
	    e.printStackTrace();
	}
    }

    // 读取存档
    public final boolean loadGame() {
	try {
	    this.store = RecordStore.openRecordStore("cjc", true);

	    if (this.store.getNumRecords() == 0) {
		System.out.println("cr a RMS");
		this.store.closeRecordStore();
		this.store = null;
		return false;
	    }
	    byte[] record = this.store.getRecord(1);
	    this.bufferPos = 0;
	    readGameState(record);
	    this.store.closeRecordStore();
	    this.store = null;
	    System.gc();
	    return true;
	} catch (Exception e) {
	    System.out.println("Read err" + e);
	    e.printStackTrace();
	    closeStoreQuietly();
	}
	return false;

    }

    private void closeStoreQuietly() {
	if (this.store != null) {
	    try {
		this.store.closeRecordStore();
	    } catch (RecordStoreException e) {
		System.out.println("Close RMS err:" + e);
	    }
	    this.store = null;
	}
    }

    public final void writeGameState() {
	// Layout: 1 byte character id, 4 bytes progress, 1 byte stage, 3 bytes item counts, so 9 of
	// the 20 bytes are used and the rest stay zero.
	this.buffer = new byte[20];
	this.buffer[(this.bufferPos++)] = AppDisplay.player.characterId;
	writeInt(AppDisplay.progress);
	this.buffer[(this.bufferPos++)] = Common.stage;
	// Counts are cast to a byte, so only -128 to 127 round-trip; 200 would read back as -56.
	this.buffer[(this.bufferPos++)] = (byte) ItemData.counts[0];
	this.buffer[(this.bufferPos++)] = (byte) ItemData.counts[1];
	this.buffer[(this.bufferPos++)] = (byte) ItemData.counts[2];
    }

    public final void readGameState(byte[] data) {
	// Fields must be read in exactly the order writeGameState wrote them; the character id goes to
	// Common.loadedCharacterId, not back onto the player.
	Common.loadedCharacterId = data[(this.bufferPos++)];
	AppDisplay.progress = readInt(data);
	Common.stage = data[(this.bufferPos++)];

	// Creates the counts array if the game has not created it yet.
	if (ItemData.counts == null) {
	    ItemData.counts = new int[3];
	}
	ItemData.counts[0] = data[(this.bufferPos++)];
	ItemData.counts[1] = data[(this.bufferPos++)];
	ItemData.counts[2] = data[(this.bufferPos++)];

    }

    // 以大端序写入 4 字节整数
    public final void writeInt(int value) {
	// Example: 300 is written as 0, 0, 1, 44. The caller must leave four free bytes at bufferPos.
	byte[] bytes = {0, 0, 0, 0};
	bytes[0] = ((byte) (0xFF & value >> 24));
	bytes[1] = ((byte) (0xFF & value >> 16));
	bytes[2] = ((byte) (0xFF & value >> 8));
	bytes[3] = ((byte) (0xFF & value >> 0));
	for (int i = 0; i < 4; 
             i++) {
	    this.buffer[(this.bufferPos++)] = bytes[i];
	}
    }

    // 以大端序读取 4 字节整数
    public final int readInt(byte[] data) {
	int i = 0;
	// Each byte is sign-extended when shifted, so the masks keep only its own eight bits. Bytes 0,
	// 0, 1, 44 give 300, and four 0xFF bytes give -1.
	i += (~0xFFFFFF & data[(this.bufferPos++)] << 24);
	i += (0xFF0000 & data[(this.bufferPos++)] << 16);
	i += (0xFF00 & data[(this.bufferPos++)] << 8);
	i += (0xFF & data[(this.bufferPos++)] << 0);
	return i;
    }

    // 存储游戏Flag

    public final void deleteFlagStore() {
	try {
	    if (this.store != null) {
		this.store.closeRecordStore();
		this.store = null;
	    }
	    RecordStore.deleteRecordStore("flg2");
	    System.gc();
	    System.out.println("RMS is be del");
	} catch (RecordStoreException e) {
	    System.out.println("DelRMS err:" + e);
	}
    }

    public final void saveFlags() {
	try {
	    deleteFlagStore();
	    this.store = RecordStore.openRecordStore("flg2", true);
	    this.buffer = null;
	    this.bufferPos = 0;
	    System.gc();
	    writeFlags();

	    // The store was just recreated, so the two flag bytes and 18 zero bytes become record 1.
	    this.store.addRecord(this.buffer, 0, this.buffer.length);

	    this.store.closeRecordStore();
	    this.store = null;
	    System.gc();
	} catch (Exception e) {
	    System.out.println("save RMS err" + e);
	}
    }

    // 读取游戏Flags存档
    public final boolean loadFlags() {
	try {
	    this.store = RecordStore.openRecordStore("flg2", true);

	    // No records means the flags were never saved; the method returns false and leaves both
	    // flags unchanged.
	    if (this.store.getNumRecords() == 0) {
		System.out.println("cr a RMS");
		this.store.closeRecordStore();
		this.store = null;
		return false;
	    }
	    byte[] record = this.store.getRecord(1);
	    this.bufferPos = 0;
	    readFlags(record);
	    this.store.closeRecordStore();
	    this.store = null;
	    System.gc();
	    return true;
	} catch (Exception e) {
	    System.out.println("Read err" + e);
	}
	return false;

    }

    public final void writeFlags() {
	this.buffer = new byte[20];
	this.buffer[(this.bufferPos++)] = Common.modeFlag;
	this.buffer[(this.bufferPos++)] = Common.optionFlag;
    }

    /**
     * Reads back in the order writeFlags stored them: modeFlag, then optionFlag.
     */
    public final void readFlags(byte[] data) {
	Common.modeFlag = data[(this.bufferPos++)];
	Common.optionFlag = data[(this.bufferPos++)];
    }
}

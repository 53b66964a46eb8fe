/*
 * Stores game data in MIDP record stores through one shared RecordStore handle and one shared byte
 * buffer with a running cursor. Three stores are used: one for the high-score table in
 * HighScore.data_HighScore, one named "cjc" for a saved game, and one named "flg2" for unlocked
 * player and map indices. A save deletes its store, recreates it, fills SaveDataTemp through
 * save_int and direct byte writes that advance index, then writes a single record. A read opens
 * the store, fetches record 1, resets index to 0 and decodes fields in the order they were
 * written. Because rStore, index and SaveDataTemp are shared fields, saves and reads must not run
 * interleaved.
 */
package Default;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMS {

    /**
     * Handle for whichever store is open; each method nulls it after closing, so the delete
     * methods can tell whether something still needs closing.
     */
    public RecordStore rStore;

    public final String ID_HIGHT = "HIGHT";
    public final byte nums_HIGHT = 5;
    public GameCanvas canvas;
    /**
     * Zeroes all four columns of every high-score row in place; it does not allocate the array, so
     * HighScore.data_HighScore must already exist.
     */
    public void init_HIGHT_SCORE(){
        for(int i = 0; i < HighScore.data_HighScore.length; i++){
            HighScore.data_HighScore[i][0] = 0;
            HighScore.data_HighScore[i][1] = 0;
            HighScore.data_HighScore[i][2] = 0;
            HighScore.data_HighScore[i][3] = 0;
        }
        
    }
    /**
     * Closes any store left open through rStore, then removes the high-score store; a
     * RecordStoreException, such as for a missing store, is only logged, so Save_HIGHT can call
     * this before recreating the store.
     */
    public void Del_RMS_HIGHT(){
        try{
 
            if(rStore != null){
                rStore.closeRecordStore();
                rStore = null;
            }
            RecordStore.deleteRecordStore(ID_HIGHT);
            System.gc();
            System.out.println("Del_RMS_HIGHT");
            
        }catch(RecordStoreException e){
            System.out.println("Del_RMS_HIGHT err:" + e);
        }
    }
    /**
     * Buffer filled by a save; save_int and the process methods write into it at index.
     */
    public byte[] SaveDataTemp = null;
    /**
     * Cursor into SaveDataTemp while saving, or into the fetched record while reading; every save
     * and read resets it to 0 first.
     */
    public int index = 0;
    /**
     * Rewrites the high-score store from scratch as one record of big-endian ints.
     */
    public void Save_HIGHT(){
        try{
            Del_RMS_HIGHT();
            rStore = RecordStore.openRecordStore(ID_HIGHT, true);
            SaveDataTemp = null;
            index = 0;
            System.gc();
            if(HighScore.data_HighScore == null){
                init_HIGHT_SCORE();
            }
            // Four ints of four bytes per row plus one spare byte; a five-row table gives 5*4*4+1
            // = 81 bytes, of which the loop fills the first 80.
            SaveDataTemp = new byte[HighScore.data_HighScore.length*4*4+1];
            for(int i = 0; i < HighScore.data_HighScore.length; i++){
                save_int(HighScore.data_HighScore[i][0]);
                save_int(HighScore.data_HighScore[i][1]);
                save_int(HighScore.data_HighScore[i][2]);
                save_int(HighScore.data_HighScore[i][3]);
            }
            // The store was just recreated, so this record gets id 1, the id Read_HIGHT fetches.
            rStore.addRecord(SaveDataTemp, 0, SaveDataTemp.length);
            rStore.closeRecordStore();
            rStore = null;
        }catch(Exception e){
            System.out.println("Save_HIGHT err" + e);
        }
        System.gc();
    }
    /**
     * Inserts an entry into the table, which is kept highest score first at row 0; column 3 holds
     * the score and data[0..2] fill the other columns. The table is then saved.
     */
    public void Top10(int[] data, int score) {
        // Reloads from storage first, so the insertion works on the stored table rather than on
        // whatever is in memory.
        Read_HIGHT();
        int k=-1;
        // Scans from the last row upward: k ends at the highest row whose score is lower, and the
        // scan stops at the first higher score. Scores 90,70,50,30,10 with score 60: rows 4,3,2
        // set k to 4,3,2, then row 1 (70) breaks, so k = 2. An equal score is passed over, so a
        // tie keeps the older entry above the new one.
        for (int i=HighScore.data_HighScore.length-1; i>=0; i--) {
            if (score>HighScore.data_HighScore[i][3]) {
                k=i;
            }
            else if (score<HighScore.data_HighScore[i][3]) {
                break;
            }

        }
        // No row holds a lower score, so the new score does not enter the table.
        if (k==-1) {
            return;
        }
        // Starting from the bottom, copies each row from the one above until k is reached, which
        // drops the old last row, then writes the new entry at k; with k = 2 in five rows, row 4
        // gets row 3, row 3 gets row 2, and row 2 gets the new values.
        for (int i=HighScore.data_HighScore.length-1; i>=0; i--) {
            if (i!=k) {
                HighScore.data_HighScore[i][0]=HighScore.data_HighScore[i-1][0];
                HighScore.data_HighScore[i][1]=HighScore.data_HighScore[i-1][1];
                HighScore.data_HighScore[i][2]=HighScore.data_HighScore[i-1][2];
                HighScore.data_HighScore[i][3]=HighScore.data_HighScore[i-1][3];

            }
            else {
                HighScore.data_HighScore[i][0]=data[0];
                HighScore.data_HighScore[i][1]=data[1];
                HighScore.data_HighScore[i][2]=data[2];
                HighScore.data_HighScore[i][3]=score;
                break;
            }
             
        }

        Save_HIGHT();

    }
    /**
     * Loads the table from record 1 and returns true; a newly created empty store returns false
     * and leaves every row zero.
     */
    public boolean Read_HIGHT(){
        init_HIGHT_SCORE();
        try{
            // Passing true as the create flag makes a first run create an empty store instead of
            // throwing.
            rStore = RecordStore.openRecordStore(ID_HIGHT, true);
            if(rStore.getNumRecords() == 0){
                System.out.println("cr a RMS-ID_HIGHT");
                rStore.closeRecordStore();
                rStore = null;
                return false;
            }
            byte[] data = rStore.getRecord(1);
            // Decoding must follow the row and column order Save_HIGHT wrote; if a read throws,
            // rows read so far keep their values and the rest stay zero.
            index = 0;
            for(int i = 0; i < HighScore.data_HighScore.length; i++){
                HighScore.data_HighScore[i][0] = read_int(data);
                HighScore.data_HighScore[i][1] = read_int(data);
                HighScore.data_HighScore[i][2] = read_int(data);
                HighScore.data_HighScore[i][3] = read_int(data);
            }
            
            rStore.closeRecordStore();
            rStore = null;
            System.gc();
            return true;
        }catch(Exception e){
            System.out.println("Read_HIGHT err" + e);
            closeStore();
        }
        return false;
    }

    /**
     * Closes a store that a failed read left open.
     */
    private void closeStore(){
        // Errors while closing are ignored, so rStore always ends up null.
        try{
            if(rStore != null){
                rStore.closeRecordStore();
            }
        }catch(Exception e){
        }
        rStore = null;
    }

//RMS_GAME

    public RMS(){}
    /**
     * Set to 1 after a successful save or read of either game store, and set to 0 when either one
     * is deleted.
     */
    public static byte isBe_RMS = 0;
    public static byte index_hero = 0;
    public static byte index_monster = 0;
    public static int nums_star = 0;
    public static byte game_att_def = 0;
    public static byte choose_map = 0;
    public static byte game_level = 0;
    public static byte game_round = 0;
    public static void init_GameData(){
    }
    /**
     * Closes the shared handle, deletes the saved-game store "cjc" and clears isBe_RMS; a failure,
     * such as a missing store, is only logged.
     */
    public void Del_RMS_Game(){
        try{
 
            if(rStore != null){
                rStore.closeRecordStore();
                rStore = null;
            }
            RecordStore.deleteRecordStore("cjc");
            System.gc();
            isBe_RMS = 0;
            System.out.println("RMS is be del");
            
        }catch(RecordStoreException e){
            System.out.println("DelRMS err:" + e);
        }
    }
    /**
     * Writes the current game state to "cjc" as a single record.
     */
    public void Save(){
        try{
            Del_RMS_Game();
            rStore = RecordStore.openRecordStore("cjc", true);
            SaveDataTemp = null;
            index = 0;
            System.gc();
            Save_process();
            isBe_RMS = 1;
            // After the delete the store is normally empty and addRecord runs; setRecord on id 1
            // covers a store that still holds a record because the delete did not take effect.
            if(rStore.getNumRecords() == 0){
                rStore.addRecord(SaveDataTemp, 0, SaveDataTemp.length);
            }else{
                rStore.setRecord(1, SaveDataTemp, 0, SaveDataTemp.length);
            }
            rStore.closeRecordStore();
            rStore = null;
            System.gc();
        }catch(Exception e){
            System.out.println("save RMS err" + e);
            e.printStackTrace();
        }
    }
    /**
     * Restores the saved game from record 1 of "cjc"; returns false when nothing was saved or
     * decoding throws.
     */
    public boolean Read(){
        try{
            rStore = RecordStore.openRecordStore("cjc", true);
            if(rStore.getNumRecords() == 0){
                System.out.println("cr a RMS");
                init_GameData();
                rStore.closeRecordStore();
                rStore = null;
                return false;
            }
            byte[] data = rStore.getRecord(1);
            index = 0;
            Read_process(data);
            isBe_RMS = 1;
            rStore.closeRecordStore();
            rStore = null;
            System.gc();
            return true;
        }catch(Exception e){
            System.out.println("Read err" + e);
            e.printStackTrace();
            closeStore();
            return false;
        }
    }
    /**
     * Layout: byte 0 hero Pid, bytes 1-4 gameScore big-endian, byte 5 map index, bytes 6-8 the
     * three name indices, each cast to byte so only its low 8 bits are kept. The remaining 11
     * bytes of the 20-byte buffer stay zero and are stored as well.
     */
    public void Save_process(){

        SaveDataTemp = new byte[20];

        SaveDataTemp[index++] = GameCanvas.hero.Pid;
		
        save_int(GameCanvas.gameScore);
        SaveDataTemp[index++] = Common.index_map;
        SaveDataTemp[index++] = (byte)Interface.name_charactor_index[0];
        SaveDataTemp[index++] = (byte)Interface.name_charactor_index[1];
        SaveDataTemp[index++] = (byte)Interface.name_charactor_index[2]; 

    }
    /**
     * Reads the Save_process layout in the same order; the first byte goes to Common.selectPlayer,
     * and the name indices come back as signed bytes, so a stored value above 127 reads as
     * negative.
     */
    public void Read_process(byte[] data){

            Common.selectPlayer = data[index++]; 

            GameCanvas.gameScore = read_int(data);
            Common.index_map = data[index++];
            // Creates the name array if it does not exist yet, so the three writes below have a
            // target.
            if(Interface.name_charactor_index == null){
                Interface.name_charactor_index = new int[3];
            }
            Interface.name_charactor_index[0] = data[index++];
            Interface.name_charactor_index[1] = data[index++];
            Interface.name_charactor_index[2] = data[index++]; 
    }
    /**
     * Appends value to SaveDataTemp as four bytes, most significant first, and advances index by
     * 4; 300 (0x12C) is written as 0, 0, 1, 44.
     */
    public void save_int(int value){
        byte[] datas = new byte[] { 0, 0, 0, 0 };
        datas[0] += (byte)((value >> 24) & 0xff);
        datas[1] += (byte)((value >> 16) & 0xff);
        datas[2] += (byte)((value >> 8 ) & 0xff);
        datas[3] += (byte)((value >> 0 ) & 0xff);
        for(int i = 0; i < datas.length; i++){
            SaveDataTemp[index++] = datas[i];
        }
    }
    /**
     * Rebuilds a big-endian int from four bytes at index and advances index by 4; masking each
     * byte with 0xff prevents sign extension, so 0, 0, 1, 44 gives 256 + 44 = 300, and negative
     * values come back through the top byte.
     */
    public int read_int(byte[] data){
        int value = 0;
        value += ((data[index++]&0xff) << 24) & 0xff000000;
        value += ((data[index++]&0xff) << 16) & 0xff0000;
        value += ((data[index++]&0xff) << 8 ) & 0xff00;
        value += ((data[index++]&0xff) << 0 ) & 0xff;
        return value;
    }
    
//save2

    public void Del_RMS_Game2(){
        try{
 
            if(rStore != null){
                rStore.closeRecordStore();
                rStore = null;
            }
            RecordStore.deleteRecordStore("flg2");
            System.gc();
            isBe_RMS = 0;
            System.out.println("RMS is be del");
            
        }catch(RecordStoreException e){
            System.out.println("DelRMS err:" + e);
        }
    }
    /**
     * Writes the unlocked player and map indices as the only record of "flg2"; since the store was
     * just recreated, addRecord gives it id 1.
     */
    public void Save2(){
        try{
            Del_RMS_Game2();
            rStore = RecordStore.openRecordStore("flg2", true);
            SaveDataTemp = null;
            index = 0;
            System.gc();
            Save_process2();
            isBe_RMS = 1;
            rStore.addRecord(SaveDataTemp, 0, SaveDataTemp.length);
            rStore.closeRecordStore();
            rStore = null;
            System.gc();
        }catch(Exception e){
            System.out.println("save RMS err" + e);
        }
    }
    /**
     * Restores the unlocked indices from record 1; an empty store returns false and leaves them
     * unchanged.
     */
    public boolean Read2(){
        try{
            rStore = RecordStore.openRecordStore("flg2", true);
            if(rStore.getNumRecords() == 0){
                System.out.println("cr a RMS");
                init_GameData();
                rStore.closeRecordStore();
                rStore = null;
                return false;
            }
            byte[] data = rStore.getRecord(1);
            index = 0;
            Read_process2(data);
            isBe_RMS = 1;
            rStore.closeRecordStore();
            rStore = null;
            System.gc();
            return true;
        }catch(Exception e){
            System.out.println("Read err" + e);
            closeStore();
            return false;
        }
    }
    /**
     * Only bytes 0 and 1 are used; the rest of the 20-byte record stays zero.
     */
    public void Save_process2(){
        SaveDataTemp = new byte[20];
        SaveDataTemp[index++] = Common.index_opened_player;
        SaveDataTemp[index++] = Common.index_opened_map;
    }
    public void Read_process2(byte[] data){
        Common.index_opened_player = data[index++];
        Common.index_opened_map = data[index++];
    }
   
}

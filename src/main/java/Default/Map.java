/*
 * Loads one tile level from two binary resources, then answers collision queries on its grid,
 * spawns and updates the entities placed in it, scrolls a camera and draws the tiles. The
 * constructor reads the .dat file (cell size, collision flags per tile kind), then the .mdb file
 * (the tile grid and the sprite markers), and then loads the tile strip image. create_prop or
 * create_prop_BT must run next, because the doControl and draw methods for props, NPCs, platforms
 * and bonuses read arrays that stay null until those methods fill them. Players are written into
 * GameCanvas.monster, with GameCanvas.hero and Common.ID_hero set for the controlled one, so this
 * class and GameCanvas share that state. Each frame the caller can feed set_camera and
 * camera_move_auto, which adjust mapX and mapY, and drawMap, which paints either straight to
 * GameCanvas.gg or through a static wrapping back buffer, while release hands back the entities
 * and clears those shared references.
 */
package Default;

import SelveNia.Animation;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold one level's grid, marker data and entities; the static fields describe a
 * single back buffer and its painted cell range, shared by every Map object.
 */
public class Map {
    /**
     * Chooses between drawing through the wrapping back buffer and drawing straight to the screen;
     * the field is private and is assigned only in the static initializer, and the constructor,
     * drawMap and rebuildBackBuffer all branch on it.
     */
    private static boolean useBackBuffer;
    /**
     * Set by getMapInstance and rebuildBackBuffer; drawMap clears it after repainting the whole
     * visible cell range into the buffer, and from then on paints only newly exposed columns and
     * rows.
     */
    private static boolean needRedraw;
    private static Image backBufferImage;
    
    /**
     * Collision flags per tile kind, read as shorts from the .dat file and indexed by the
     * non-negative values stored in map. The checks below test the bits 1, 2, 4, 8, 16, 32, 64 and
     * 128, and a stored -1 is treated like 0.
     */
    public short[] block;
    /**
     * Read from the .dat file as one (mapID, rot) byte pair per tile kind, so both arrays have the
     * same length as block.
     */
    public byte[] mapID;
    public byte[] rot;
    /**
     * Parallel arrays of nums_build entries read from the .mdb file; entry i of build, build_x and
     * build_y belong together.
     */
    public byte build[];
    public byte build_x[];
    public byte build_y[];
    
    /**
     * Marker count from the .mdb file; it is the length of spriteIds, spriteX, spriteY,
     * spriteTypes and spriteData, and both create methods loop over it.
     */
    private short numSprites;
    
    private byte spriteIds[];
    private byte spriteX[];
    private byte spriteY[];
    /**
     * Marker kind read per sprite; the create methods turn 0 and 2 into players, 1 into NPCs, 3
     * into bonuses, 5 into props and 14 into platforms, and ignore other values.
     */
    private byte spriteTypes[];
    /**
     * Payload per marker, filled only for types 1, 2, 6 and 14; for every other type the entry
     * stays null, and the create methods read it only in their branches for types 1, 2 and 14.
     */
    private byte spriteData[][];
    /**
     * Building and sprite tables from the .dat file, read in load_Jacky_res; spriteStrings and
     * spriteInts have one row per .dat sprite entry, each row holding two strings and two bytes.
     */
    private byte buildCount;
    private byte[][] buildData;
    private byte spriteCount;
    private byte[][] spriteInts;
    private String[][] spriteStrings;
    
    /**
     * Tile grid indexed as map[row][column], with vTileCount rows of hTileCount bytes; each value
     * picks a tile kind in block and a cell-wide column of the tile strip, and -1 marks an empty
     * cell.
     */
    public byte[][] map;
    private Prop pro[];
    private Platform[] pf;
    private Bonus[] bns;
    
    /**
     * Positions in pro of the props whose names are 0 to 3, set by the create methods; a name that
     * no prop carries leaves its index at its previous value, 0 on a fresh map.
     */
    public byte index_home_red;
    public byte index_home_blue;
    public byte index_flag_red;
    public byte index_flag_blue;
    public short nums_build;
    private NPC[] npc;
    
    /**
     * Scroll offset in world pixels of the view's top-left corner; the setters cast to short, so
     * values past 32767 wrap to negative.
     */
    private short mapX = 0;
    private short mapY = 0;
    private int hTileCount = 0;
    private int vTileCount = 0;
    /**
     * Cell size in pixels; the 24 defaults are replaced by the first two bytes of the .dat file,
     * and every tile-to-pixel conversion in this class divides or multiplies by them.
     */
    public byte mapCellW = 24;
    public byte mapCellH = 24;
    /**
     * Point inside the view, in pixels, where camera_move_auto tries to hold the camera; 176 and
     * 208 are half of the 352 by 416 view used elsewhere in this class, so by default the camera
     * point is kept centred.
     */
    private int limitX = 176;
    private int limitY = 208;
    /**
     * Maximum loop iterations per camera_move_auto call on each axis; at 2 pixels a step that is
     * at most 64 pixels horizontally and 120 pixels vertically per call.
     */
    private byte moveStepsX = 32;
    private byte moveStepsY = 60;
    /**
     * World pixel point the camera follows, stored by set_camera and chased by camera_move_auto.
     */
    private int cameraX;
    private int cameraY;
    public boolean isCameraMove = false;
    
    /**
     * Inclusive cell range already painted into the wrapping back buffer; drawMap compares it with
     * the range now in view to paint only the columns or rows that came into view.
     */
    public static int cellStartX;
    public static int cellEndX;
    public static int cellStartY;
    public static int cellEndY;
    /**
     * Size of the wrapping buffer: the view size rounded up to whole cells plus two cells on each
     * axis, set by getMapInstance.
     */
    public static int bufferW = 0;
    public static int cellImgCols;
    public static int bufferH = 0;
    public static int viewW = 0;
    public static int viewH = 0;
    public static Image backBuffer = null;
    public static Graphics backBufferGraphics = null;
    
    /**
     * Tile and pixel sizes computed by rebuildBackBuffer; backBufW and backBufH also bound the
     * clear that drawMap does before a full repaint.
     */
    private static int backTilesW;
    private static int backTilesH;
    private static int backBufW;
    private static int backBufH;
    
    public static Graphics gg;
    public Image testImage;

    /**
     * Order matters: load_Jacky_res sets the cell size, load_Jacky_data fills the grid and
     * markers, and getMapInstance uses both the cell size and the tile strip width, so it has to
     * run after the image loads.
     */
    public Map(String mapFileName) {
        // Mode 2 ignores mapFileName and always loads the level named 99 with the first tile set;
        // every other mode loads the named level.
        if (GameCanvas.gameMode != 2) {
            load_Jacky_res(mapFileName);
            load_Jacky_data(mapFileName);
            // Tile sets are shared by groups of three maps through integer division: index_map 1
            // to 3 gives mapCell1, 4 to 6 gives mapCell2, 7 gives mapCell3.
            IMG.imgMapCell = IMG.loadImg("res/level/mapCell" + ((Common.index_map - 1) / 3 + 1));
            if (!Map.useBackBuffer) {
                // The parallax background is loaded only for direct drawing, the path on which
                // drawMapNoBuffer calls draw_map_back.
                IMG.imgMapBack = IMG.loadImg("res/level/mapBack" + ((Common.index_map - 1) / 3 + 1));
            }
            GameCanvas.reSetFlagNum();
            if (Map.useBackBuffer) {
                getMapInstance(352, 416);
            }
        } else {
            load_Jacky_res("99");
            load_Jacky_data("99");
            IMG.imgMapCell = IMG.loadImg("res/level/mapCell1");
            if (!Map.useBackBuffer) {
                IMG.imgMapBack = IMG.loadImg("res/level/mapBack1");
            }
            GameCanvas.reSetFlagNum();
            if (Map.useBackBuffer) {
                getMapInstance(352, 416);
            }
        }
    }
    
    /**
     * Besides storing the target, this resets the horizontal anchor to 176, so a value from an
     * earlier set_limitX call lasts only until the next set_camera.
     */
    public void set_camera(int x, int y) {
        cameraX = x;
        cameraY = y;
        set_limitX(176);
    }
    
    public Prop[] get_prop() {
        return pro;
    }
    
    public Bonus[] get_bonus() {
        // In blue mode the array is replaced by an empty one on every call, so the bonuses created
        // for this map are dropped from it and doControl_bonus then loops over nothing.
        if (Common.isBlueMode) {
            bns = new Bonus[0];
        }
        return bns;
    }
    
    public NPC[] get_npc() {
        return npc;
    }
    
    public Platform[] get_platform() {
        return pf;
    }
    
    /**
     * Relies on a create method having recorded index_flag_blue; if no prop was named 1 the index
     * is 0 and the first prop is returned, and an empty pro array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Prop get_prop_flag_blue() {
        return pro[index_flag_blue];
    }
    
    public Prop get_prop_flag_red() {
        return pro[index_flag_red];
    }
    
    public Prop get_prop_home_blue() {
        return pro[index_home_blue];
    }
    
    public Prop get_prop_home_red() {
        return pro[index_home_red];
    }
    
    public void set_limitX(final int x) {
        // The short cast wraps values outside -32768..32767 before they are stored in the int
        // field, e.g. 40000 becomes -25536.
        limitX = (short)x;
    }
    
    public void set_limitY(final int y) {
        limitY = (short)y;
    }
    
    public void set_mapX(final int x) {
        mapX = (short)x;
    }
    
    public void set_mapY(final int y) {
        mapY = (short)y;
    }
    
    public short get_x() {
        return mapX;
    }
    
    public short get_y() {
        return mapY;
    }
    
    public int getMapHTiles() {
        return hTileCount;
    }
    
    public int getMapVTiles() {
        return vTileCount;
    }
    
    /**
     * The screen rectangle in world pixels: the current scroll offset with the fixed 352 by 416
     * view size.
     */
    public Rect getRect_hit() {
        final Rect rt = new Rect();
        rt.posX = get_x();
        rt.posY = get_y();
        rt.width = 352;
        rt.height = 416;
        return rt;
    }
    
    /**
     * Takes tile coordinates and returns {first column, last column, row} of the unbroken run of
     * non-zero-type cells in row y that contains column x, or null when check_hit_down says cell
     * (x, y) is not ground. For a row whose types are 0, 128, 128, 128, 0 and x = 2, the right
     * scan stops at column 4 and the left scan at column 0, giving {1, 3, y}.
     */
    public int[] get_flyGround(final int x, final int y) {
        if (!check_hit_down(x, y)) {
            return null;
        }
        final int[] data = { 0, -1, y };
        short type = 0;
        // When cell x lies inside the grid, passing check_hit_down means its type is not 0, so
        // neither scan stops on it; each scan ends at the first empty or zero-type cell.
        for (int i = x; i < map[y].length; ++i) {
            if (map[y][i] == -1) {
                type = 0;
            }
            else {
                type = block[map[y][i]];
            }
            if (type == 0) {
                data[1] = i - 1;
                break;
            }
        }
        // A run reaching the left edge finds no gap, so data[0] stays 0.
        for (int i = x; i >= 0; --i) {
            if (map[y][i] == -1) {
                type = 0;
            }
            else {
                type = block[map[y][i]];
            }
            if (type == 0) {
                data[0] = i + 1;
                break;
            }
        }
        // With no gap to the right, data[1] becomes the last column of the row.
        if (data[1] == -1) {
            data[1] = map[y].length - 1;
        }
        return data;
    }
    
    /**
     * Reads the .dat file in this fixed order: cell width, cell height, two count bytes, the
     * number of tile kinds, one mapID/rot pair per kind, one block short per kind, then the
     * building table and the sprite table. Every read must match the file layout, because a
     * missing or extra read shifts all later fields.
     */
    public void load_Jacky_res(String tpye) {
        InputStream is = null;
        try {
            // The absolute path is resolved through the String class's loader; a missing resource
            // yields a null stream, the first readByte then throws, and the catch below logs it.
            String name = "/res/level/" + tpye + ".dat";
            is = "".getClass().getResourceAsStream(name);
            DataInputStream dis = new DataInputStream(is);
            mapCellW = dis.readByte();
            mapCellH = dis.readByte();
            // These two counts only advance the stream and are logged; the grid size used
            // elsewhere comes from the .mdb file.
            byte tileHNumArray = dis.readByte();
            byte tileVNumArray = dis.readByte();
            byte tileUnionCount = dis.readByte();
            System.out.println("mapCellW:" + mapCellW);
            System.out.println("mapCellH:" + mapCellH);
            System.out.println("nums_W:" + tileHNumArray);
            System.out.println("nums_H:" + tileVNumArray);
            System.out.println("nums_map:" + tileUnionCount);
            System.out.println();
            System.out.println();
            // All counts are signed bytes, so a value above 127 reads as negative and the array
            // allocation throws; the catch then leaves this and every later field as it was.
            mapID = new byte[tileUnionCount];
            rot = new byte[tileUnionCount];
            for (int i = 0; i < tileUnionCount; ++i) {
                mapID[i] = dis.readByte();
                rot[i] = dis.readByte();
                System.out.print(mapID[i] + ",");
            }
            System.out.println();
            System.out.println();
            block = new short[tileUnionCount];
            for (int i = 0; i < tileUnionCount; ++i) {
                block[i] = dis.readShort();
                System.out.print(block[i] + ",");
            }
            System.out.println();
            System.out.println();
            buildCount = dis.readByte();
            System.out.println("nums_build:" + buildCount);
            // One row of two bytes per building entry.
            buildData = new byte[buildCount][2];
            for (int i = 0; i < buildCount; ++i) {
                buildData[i][0] = dis.readByte();
                buildData[i][1] = dis.readByte();
                System.out.println(String.valueOf(buildData[i][0]) + "," + buildData[i][1] + ",");
            }
            System.out.println();
            System.out.println();
            spriteCount = dis.readByte();
            System.out.println("nums_sprite:" + spriteCount);
            spriteInts = new byte[spriteCount][2];
            // Each sprite entry is two UTF strings followed by two bytes, in that order.
            spriteStrings = new String[spriteCount][2];
            for (int i = 0; i < spriteCount; ++i) {
                spriteStrings[i][0] = dis.readUTF();
                spriteStrings[i][1] = dis.readUTF();
                spriteInts[i][0] = dis.readByte();
                spriteInts[i][1] = dis.readByte();
                System.out.println(spriteStrings[i][0]);
                System.out.println(spriteStrings[i][1]);
                System.out.println(String.valueOf(spriteInts[i][0]) + "," + spriteInts[i][1] + ",");
            }
            System.out.println();
            System.out.println();
            System.gc();
        }
        catch (Exception e) {
            // A failure is only logged; the constructor carries on with whatever fields were
            // filled before it.
            System.out.println("load_Jacky_res err" + e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }
    
    /**
     * Reads the .mdb file: column count, row count, the grid row by row, the building arrays, then
     * the sprite markers. The markers come as one block per attribute followed by a typed record
     * per marker, so the reads must follow exactly this order.
     */
    public void load_Jacky_data(String tpye) {
        InputStream is = null;
        try {
            String name = "/res/level/" + tpye + ".mdb";
            is = "".getClass().getResourceAsStream(name);
            DataInputStream dis = new DataInputStream(is);
            // Columns come first in the file, but the grid is stored row-major: vTileCount rows,
            // each of hTileCount bytes. Both counts are signed bytes, so the grid can be at most
            // 127 by 127.
            this.hTileCount = dis.readByte();
            System.out.println("tileHNumArray:" + this.hTileCount);
            vTileCount = dis.readByte();
            System.out.println("tileVNumArray:" + vTileCount);
            System.out.println();
            System.out.println();
            this.map = null;
            this.map = new byte[vTileCount][this.hTileCount];
            for (int i = 0; i < vTileCount; ++i) {
                for (int j = 0; j < this.hTileCount; ++j) {
                    this.map[i][j] = dis.readByte();
                    System.out.print(this.map[i][j] + ",");
                }
                System.out.println();
            }
            System.out.println();
            System.out.println();
            // The count is a short, but the three byte arrays follow one after another, all ids,
            // then all x values, then all y values, not as interleaved triples.
            this.nums_build = dis.readShort();
            System.out.println("nums_build:" + this.nums_build);
            this.build = new byte[this.nums_build];
            for (int i = 0; i < this.nums_build; ++i) {
                this.build[i] = dis.readByte();
                System.out.print(this.build[i] + ",");
            }
            System.out.println();
            System.out.println();
            this.build_x = new byte[this.nums_build];
            for (int i = 0; i < this.nums_build; ++i) {
                this.build_x[i] = dis.readByte();
                System.out.print(this.build_x[i] + ",");
            }
            System.out.println();
            System.out.println();
            this.build_y = new byte[this.nums_build];
            for (int i = 0; i < this.nums_build; ++i) {
                this.build_y[i] = dis.readByte();
                System.out.print(this.build_y[i] + ",");
            }
            System.out.println();
            System.out.println();
            // The marker count is a single signed byte, so at most 127 markers; spriteIds, spriteX
            // and spriteY are each read as a whole block before the typed records.
            this.numSprites = dis.readByte();
            System.out.println("nums_sprite:" + this.numSprites);
            this.spriteIds = new byte[this.numSprites];
            for (int i = 0; i < this.numSprites; ++i) {
                this.spriteIds[i] = dis.readByte();
                System.out.print("\ufffd\ufffd\ufffd\u98fa" + i + ":" + this.spriteIds[i] + ",");
            }
            System.out.println("debug-1");
            System.out.println();
            System.out.println();
            this.spriteX = new byte[this.numSprites];
            for (int i = 0; i < this.numSprites; ++i) {
                this.spriteX[i] = dis.readByte();
                System.out.print(this.spriteX[i] + ",");
            }
            System.out.println();
            System.out.println();
            System.out.println("debug-2");
            this.spriteY = new byte[this.numSprites];
            for (int i = 0; i < this.numSprites; ++i) {
                this.spriteY[i] = dis.readByte();
                System.out.print(this.spriteY[i] + ",");
            }
            System.out.println();
            System.out.println();
            System.out.println("debug-1");
            this.spriteTypes = new byte[this.numSprites];
            this.spriteData = new byte[this.numSprites][];
            // Each typed record is a type byte, a payload whose size depends on the type (type 1
            // four bytes, type 14 eight, type 2 twelve, type 6 five, type 0 a UTF string, type 5
            // one byte, any other type nothing), then a trailer read after the switch.
            for (int i = 0; i < this.numSprites; ++i) {
                this.spriteTypes[i] = dis.readByte();
                switch (this.spriteTypes[i]) {
                // The type 0 and type 5 payloads are read only to keep the stream in step and are
                // printed, not kept, so spriteData stays null for these markers.
                case 0: {
                    System.out.println("sprite [" + i + "]" + dis.readUTF());
                    break;
                }
                case 5: {
                    System.out.println("sprite [" + i + "]" + dis.readByte());
                    break;
                }
                case 14: {
                    this.spriteData[i] = new byte[8];
                    this.spriteData[i][0] = dis.readByte();
                    this.spriteData[i][1] = dis.readByte();
                    this.spriteData[i][2] = dis.readByte();
                    this.spriteData[i][3] = dis.readByte();
                    this.spriteData[i][4] = dis.readByte();
                    this.spriteData[i][5] = dis.readByte();
                    this.spriteData[i][6] = dis.readByte();
                    this.spriteData[i][7] = dis.readByte();
                    break;
                }
                case 1: {
                    this.spriteData[i] = new byte[4];
                    this.spriteData[i][0] = dis.readByte();
                    this.spriteData[i][1] = dis.readByte();
                    this.spriteData[i][2] = dis.readByte();
                    this.spriteData[i][3] = dis.readByte();
                    break;
                }
                case 2: {
                    this.spriteData[i] = new byte[12];
                    this.spriteData[i][0] = dis.readByte();
                    this.spriteData[i][1] = dis.readByte();
                    this.spriteData[i][2] = dis.readByte();
                    this.spriteData[i][3] = dis.readByte();
                    this.spriteData[i][4] = dis.readByte();
                    this.spriteData[i][5] = dis.readByte();
                    this.spriteData[i][6] = dis.readByte();
                    this.spriteData[i][7] = dis.readByte();
                    this.spriteData[i][8] = dis.readByte();
                    this.spriteData[i][9] = dis.readByte();
                    this.spriteData[i][10] = dis.readByte();
                    this.spriteData[i][11] = dis.readByte();
                    break;
                }
                case 6: {
                    // Twelve slots are allocated but five bytes are read, so slots 5 to 11 stay 0.
                    this.spriteData[i] = new byte[12];
                    this.spriteData[i][0] = dis.readByte();
                    this.spriteData[i][1] = dis.readByte();
                    this.spriteData[i][2] = dis.readByte();
                    this.spriteData[i][3] = dis.readByte();
                    this.spriteData[i][4] = dis.readByte();
                    break;
                }
                }
                // Every record, whatever its type, ends with a count byte and that many byte
                // pairs, which are read and discarded so the next record starts at the right
                // place.
                byte len = dis.readByte();
                for (byte k = 0; k < len; ++k) {
                    dis.readByte();
                    dis.readByte();
                }
            }
            System.out.println("debug-2");
            System.gc();
        }
        catch (Exception e) {
            // As in load_Jacky_res, an error is logged and the fields read before it keep their
            // values.
            System.out.println("load_Jacky_data err" + e);
            e.printStackTrace();
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (Exception ex) {
                }
            }
        }
    }
    
    /**
     * Spawns the level's entities from the markers in two passes: the first counts markers per
     * type so each array can be sized exactly, the second fills the arrays in marker order with a
     * separate cursor per array (k props, l NPCs, j players, m platforms, n bonuses).
     */
    public void create_prop() {
        int NUMS_PROP = 0;
        int npc_num = 0;
        int play_num = 0;
        int platform_num = 0;
        int bns_num = 0;
        for (int a = 0; a < this.numSprites; ++a) {
            switch (this.spriteTypes[a]) {
            case 5: {
                ++NUMS_PROP;
                break;
            }
            case 1: {
                ++npc_num;
                break;
            }
            case 0:
            case 2: {
                // In mode 0 the player count is assigned, not counted: any number of type 0 or 2
                // markers gives selectEnemy + 1 slots, the hero plus the chosen enemy count. The
                // break here leaves only the switch.
                if (GameCanvas.gameMode == 0) {
                    play_num = Common.selectEnemy + 1;
                    break;
                }
                ++play_num;
                break;
            }
            case 14: {
                ++platform_num;
                break;
            }
            case 3: {
                ++bns_num;
                break;
            }
            }
        }
        this.pro = new Prop[NUMS_PROP];
        this.pf = new Platform[platform_num];
        this.npc = new NPC[npc_num];
        this.bns = new Bonus[bns_num];
        // Mode 1 replaces whatever was counted with the map's enemy quota plus one slot for the
        // hero, e.g. a quota of 3 gives 4 slots.
        if (GameCanvas.gameMode == 1) {
            play_num = Common.mapEnemyNums[Common.index_map - 1] + 1;
        }
        // Players go into the shared GameCanvas.monster array, replacing any previous one; the AI
        // caps below keep the AI count within the slots left after the hero.
        GameCanvas.monster = new Player[play_num];
        int j = 0;
        int k = 0;
        int l = 0;
        int m = 0;
        int n = 0;
        int AI_num = 0;
        for (int i = 0; i < this.numSprites; ++i) {
            switch (this.spriteTypes[i]) {
            case 5: {
                this.pro[k] = new Prop(GameCanvas.ani_porp);
                this.pro[k].set_name(this.spriteIds[i]);
                // Born position and actor position both come from the marker's tile cell: spriteX
                // 5 with 24-pixel cells gives x = 120.
                this.pro[k].set_x_born(this.spriteX[i] * this.mapCellW);
                this.pro[k].set_y_born(this.spriteY[i] * this.mapCellH);
                this.pro[k].get_actor().set_x(this.spriteX[i] * this.mapCellW);
                this.pro[k].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                this.pro[k].init();
                // Names 0 to 3 record where the red flag, blue flag, red home and blue home props
                // sit in pro, for the get_prop_flag and get_prop_home methods; a repeated name
                // keeps the last index.
                switch (this.pro[k].get_name()) {
                case 0: {
                    this.index_flag_red = (byte)k;
                    break;
                }
                case 1: {
                    this.index_flag_blue = (byte)k;
                    break;
                }
                case 2: {
                    this.index_home_red = (byte)k;
                    break;
                }
                case 3: {
                    this.index_home_blue = (byte)k;
                    break;
                }
                }
                ++k;
                break;
            }
            case 1: {
                this.npc[l] = new NPC(this.spriteIds[i]);
                this.npc[l].get_actor().set_x(this.spriteX[i] * this.mapCellW);
                this.npc[l].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                // NPC health is fixed at 10 here, while create_prop_BT takes it from payload byte
                // 2; attack comes from payload byte 3 in both, so type 1 markers need their
                // four-byte payload.
                this.npc[l].setHP((short)10);
                this.npc[l].setAttack((short)this.spriteData[i][3]);
                ++l;
                break;
            }
            case 0: {
                // The hero takes the player's chosen character, and its slot j becomes
                // Common.ID_hero and GameCanvas.hero.
                GameCanvas.monster[j] = load_player(Common.selectPlayer, j);
                GameCanvas.monster[j].Pid = Common.selectPlayer;
                GameCanvas.monster[j].set_is_hero(true);
                GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                GameCanvas.monster[j].SetIndex((byte)j);
                Common.ID_hero = (byte)j;
                GameCanvas.hero = GameCanvas.monster[Common.ID_hero];
                // The facing flag is set when the player starts right of the map's horizontal
                // midline: with 40 columns of 24 pixels the midline is 480, so x = 600 sets it and
                // x = 120 clears it.
                if (GameCanvas.monster[j].actor.get_x() > this.mapCellW * this.getMapHTiles() / 2) {
                    GameCanvas.monster[j].actor.set_isFaceX(true);
                }
                else {
                    GameCanvas.monster[j].actor.set_isFaceX(false);
                }
                ++j;
                break;
            }
            case 2: {
                // In mode 1 AI markers beyond the map's quota are skipped, so the quota plus the
                // hero fits the slots sized above.
                if (GameCanvas.gameMode == 1 && Common.mapEnemyNums[Common.index_map - 1] <= AI_num) {
                    break;
                }
                byte PlayerID = 0;
                if (GameCanvas.gameMode == 1) {
                    PlayerID = this.spriteData[i][0];
                    // A marker character equal to the player's own or above player_num is replaced
                    // by random picks until one differs from the player's; Common.getRandomNum
                    // decides the range.
                    if (PlayerID == Common.selectPlayer || PlayerID > Common.player_num) {
                        do {
                            // With only one character the loop exits at 1, even if that is the
                            // player's own choice, since no other value exists.
                            if (Common.player_num == 1) {
                                PlayerID = 1;
                                break;
                            }
                            PlayerID = (byte)Common.getRandomNum(1, Common.player_num);
                        } while (PlayerID == Common.selectPlayer);
                    }
                }
                else {
                    // Outside mode 1 the AI count is capped at selectEnemy; in mode 0 that, plus
                    // one hero, exactly fills the selectEnemy + 1 slots.
                    if (Common.selectEnemy <= AI_num) {
                        break;
                    }
                    PlayerID = this.spriteData[i][0];
                    if (PlayerID == Common.selectPlayer || PlayerID > Common.player_num) {
                        do {
                            if (Common.player_num == 1) {
                                PlayerID = 1;
                                break;
                            }
                            PlayerID = (byte)Common.getRandomNum(1, Common.player_num);
                        } while (PlayerID == Common.selectPlayer);
                    }
                }
                ++AI_num;
                GameCanvas.monster[j] = load_player(PlayerID, j);
                GameCanvas.monster[j].Pid = PlayerID;
                GameCanvas.monster[j].set_is_hero(false);
                GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                // Each AI player gets an AI object built with 2 and configured from the marker's
                // full twelve-byte payload.
                final AI ai = new AI((byte)2);
                GameCanvas.monster[j].set_ai(ai);
                GameCanvas.monster[j].SetIndex((byte)j);
                ai.setAI(this.spriteData[i]);
                ++j;
                break;
            }
            case 14: {
                this.pf[m] = new Platform();
                // Platforms are placed two cells right of their marker, e.g. spriteX 3 with
                // 24-pixel cells gives 72 + 48 = 120.
                this.pf[m].get_actor().set_x(this.spriteX[i] * this.mapCellW + 2 * this.mapCellW);
                this.pf[m].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                // Payload byte 1 is the platform type and bytes 2 and 3 its two step counts; bytes
                // 4 to 7 give the tile cells of the switch and target rectangles below.
                this.pf[m].Set_Type(this.spriteData[i][1]);
                this.pf[m].Set_UpOrLeft_Step(this.spriteData[i][2]);
                this.pf[m].Set_DownOrRight_Step(this.spriteData[i][3]);
                // One Rect object serves both calls: it is passed to SetOnOff, then its position
                // is overwritten with the target cell and it is passed to SetTarget.
                final Rect rt = new Rect();
                rt.posX = this.spriteData[i][4] * this.mapCellW;
                rt.posY = this.spriteData[i][5] * this.mapCellH;
                rt.width = this.mapCellW;
                rt.height = this.mapCellH;
                this.pf[m].SetOnOff(rt);
                rt.posX = this.spriteData[i][6] * this.mapCellW;
                rt.posY = this.spriteData[i][7] * this.mapCellH;
                this.pf[m].SetTarget(rt);
                ++m;
                break;
            }
            case 3: {
                this.bns[n] = new Bonus();
                this.bns[n].get_actor().set_x(this.spriteX[i] * this.mapCellW);
                // Bonuses start 2 pixels above their cell's top edge and are put in state 1 at
                // once.
                this.bns[n].get_actor().set_y(this.spriteY[i] * this.mapCellH - 2);
                this.bns[n].changeState((byte)1);
                ++n;
                break;
            }
            }
        }
    }
    
    /**
     * The shared gun and shot images load only when their slot is still null, while each call
     * loads the character's own image and builds an animation named after it. The Player is built
     * from the character number, that animation and the first gun animation from GameCanvas.
     */
    public static Player load_player(int type, int index) {
        if (IMG.imgGun[0] == null) {
            IMG.imgGun[0] = IMG.loadImg("res/gun0");
        }
        if (IMG.imgShot[0] == null) {
            IMG.imgShot[0] = IMG.loadImg("res/shot0");
        }
        Image imgplayer = IMG.loadImg("res/player" + type);
        final Animation aa = Animation.initAnimation("player" + type, imgplayer);
        final Player pp = new Player(type, aa, GameCanvas.ani_gun[0]);
        return pp;
    }
    
    /**
     * Spawns a two-player battle level. Props, NPCs and platforms are counted and built as in
     * create_prop, but type 3 markers create no bonuses and only two player slots exist. Which
     * marker becomes the hero depends on GameCanvas.getBTMode(): in mode 0 the type 0 marker is
     * the hero and the type 2 marker the AI opponent, in mode 1 the roles swap.
     */
    public void create_prop_BT() {
        int NUMS_PROP = 0;
        int npc_num = 0;
        int platform_num = 0;
        for (int a = 0; a < this.numSprites; ++a) {
            switch (this.spriteTypes[a]) {
            case 5: {
                ++NUMS_PROP;
                break;
            }
            case 1: {
                ++npc_num;
                break;
            }
            case 14: {
                ++platform_num;
                break;
            }
            }
        }
        this.pro = new Prop[NUMS_PROP];
        this.pf = new Platform[platform_num];
        this.npc = new NPC[npc_num];
        // Exactly two slots, so at most two players fit: the single type 2 marker accepted below
        // and one type 0 marker; j counts across both types.
        GameCanvas.monster = new Player[2];
        int j = 0;
        int k = 0;
        int l = 0;
        int m = 0;
        int AI_num = 0;
        for (int i = 0; i < this.numSprites; ++i) {
            switch (this.spriteTypes[i]) {
            case 5: {
                this.pro[k] = new Prop(GameCanvas.ani_porp);
                this.pro[k].set_name(this.spriteIds[i]);
                this.pro[k].set_x_born(this.spriteX[i] * this.mapCellW);
                this.pro[k].set_y_born(this.spriteY[i] * this.mapCellH);
                this.pro[k].get_actor().set_x(this.spriteX[i] * this.mapCellW);
                this.pro[k].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                this.pro[k].init();
                switch (this.pro[k].get_name()) {
                case 0: {
                    this.index_flag_red = (byte)k;
                    break;
                }
                case 1: {
                    this.index_flag_blue = (byte)k;
                    break;
                }
                case 2: {
                    this.index_home_red = (byte)k;
                    break;
                }
                case 3: {
                    this.index_home_blue = (byte)k;
                    break;
                }
                }
                ++k;
                break;
            }
            case 1: {
                this.npc[l] = new NPC(this.spriteIds[i]);
                this.npc[l].get_actor().set_x(this.spriteX[i] * this.mapCellW);
                this.npc[l].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                // Unlike create_prop, health comes from payload byte 2 and each NPC is told its
                // index in npc.
                this.npc[l].setHP((short)this.spriteData[i][2]);
                this.npc[l].setAttack((short)this.spriteData[i][3]);
                this.npc[l].setIndex((byte)l);
                ++l;
                break;
            }
            case 14: {
                this.pf[m] = new Platform();
                this.pf[m].get_actor().set_x(this.spriteX[i] * this.mapCellW + 2 * this.mapCellW);
                this.pf[m].get_actor().set_y(this.spriteY[i] * this.mapCellH);
                this.pf[m].Set_Type(this.spriteData[i][1]);
                this.pf[m].Set_UpOrLeft_Step(this.spriteData[i][2]);
                this.pf[m].Set_DownOrRight_Step(this.spriteData[i][3]);
                final Rect rt = new Rect();
                rt.posX = this.spriteData[i][4] * this.mapCellW;
                rt.posY = this.spriteData[i][5] * this.mapCellH;
                rt.width = this.mapCellW;
                rt.height = this.mapCellH;
                this.pf[m].SetOnOff(rt);
                rt.posX = this.spriteData[i][6] * this.mapCellW;
                rt.posY = this.spriteData[i][7] * this.mapCellH;
                this.pf[m].SetTarget(rt);
                ++m;
                break;
            }
            case 2: {
                // Only the first type 2 marker is used; later ones are skipped.
                if (AI_num == 1) {
                    break;
                }
                byte id = 0;
                if (GameCanvas.getBTMode() == 1) {
                    id = Common.selectPlayer;
                    GameCanvas.monster[j] = load_player(id, j);
                    GameCanvas.monster[j].Pid = id;
                    GameCanvas.monster[j].set_is_hero(true);
                    GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                    GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                    GameCanvas.monster[j].SetIndex((byte)j);
                    Common.ID_hero = (byte)j;
                    GameCanvas.hero = GameCanvas.monster[Common.ID_hero];
                }
                else {
                    id = GameCanvas.BT_selectPlayer;
                    GameCanvas.monster[j] = load_player(id, j);
                    GameCanvas.monster[j].Pid = id;
                    GameCanvas.monster[j].set_is_hero(false);
                    GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                    GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                    final AI ai = new AI((byte)2);
                    GameCanvas.monster[j].set_ai(ai);
                    // The value passed to setAI_BT depends on the opponent's slot, 2 in slot 1 and
                    // 1 in slot 0, so the order of markers in the file decides it.
                    if (j == 1) {
                        ai.setAI_BT((byte)2);
                    }
                    else {
                        ai.setAI_BT((byte)1);
                    }
                    GameCanvas.monster[j].SetIndex((byte)j);
                    // Common.ID_BT records the opponent's slot, as Common.ID_hero does for the
                    // hero.
                    Common.ID_BT = (byte)j;
                }
                // The same midline rule as in create_prop sets the starting facing flag.
                if (GameCanvas.monster[j].actor.get_x() > this.mapCellW * this.getMapHTiles() / 2) {
                    GameCanvas.monster[j].actor.set_isFaceX(true);
                }
                else {
                    GameCanvas.monster[j].actor.set_isFaceX(false);
                }
                ++AI_num;
                ++j;
                break;
            }
            case 0: {
                if (GameCanvas.getBTMode() == 0) {
                    GameCanvas.monster[j] = load_player(Common.selectPlayer, j);
                    GameCanvas.monster[j].Pid = Common.selectPlayer;
                    GameCanvas.monster[j].set_is_hero(true);
                    GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                    GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                    GameCanvas.monster[j].SetIndex((byte)j);
                    Common.ID_hero = (byte)j;
                    GameCanvas.hero = GameCanvas.monster[Common.ID_hero];
                }
                else {
                    GameCanvas.monster[j] = load_player(GameCanvas.BT_selectPlayer, j);
                    GameCanvas.monster[j].Pid = GameCanvas.BT_selectPlayer;
                    GameCanvas.monster[j].set_is_hero(false);
                    GameCanvas.monster[j].actor.set_x(this.spriteX[i] * this.mapCellW);
                    GameCanvas.monster[j].actor.set_y(this.spriteY[i] * this.mapCellH);
                    final AI ai = new AI((byte)2);
                    GameCanvas.monster[j].set_ai(ai);
                    if (j == 1) {
                        ai.setAI_BT((byte)2);
                    }
                    else {
                        ai.setAI_BT((byte)1);
                    }
                    GameCanvas.monster[j].SetIndex((byte)j);
                    Common.ID_BT = (byte)j;
                }
                if (GameCanvas.monster[j].actor.get_x() > this.mapCellW * this.getMapHTiles() / 2) {
                    GameCanvas.monster[j].actor.set_isFaceX(true);
                }
                else {
                    GameCanvas.monster[j].actor.set_isFaceX(false);
                }
                ++j;
                break;
            }
            }
        }
    }
    
    /**
     * Draws the tile layer without the back buffer: starting from the cell under the scroll
     * offset, it paints every cell whose top-left lies within the 352 by 416 screen. Each cell is
     * clipped to its own rectangle before the whole tile strip is drawn shifted. For an empty cell
     * (-1) the strip lands one cell to the right, beginning where the clip ends, so the cell stays
     * unpainted.
     */
    public void draw_map_build(final Graphics g) {
        // The first visible column and row are cast to byte, which holds indices up to 127, and
        // clamped at 0 for negative scroll.
        byte m = (byte)(this.mapX / this.mapCellW);
        byte n = (byte)(this.mapY / this.mapCellH);
        if (m < 0) {
            m = 0;
        }
        if (n < 0) {
            n = 0;
        }
        int i = 0;
        int j = 0;
        while (n + i < this.map.length) {
            // Rows stop once a row's top edge passes the 416-pixel screen bottom and columns once
            // a left edge passes 352; a row starting exactly at 416 or a column at 352 is still
            // drawn.
            if (-this.mapY + (n + i) * this.mapCellH > 416) {
                break;
            }
            for (j = 0; m + j < this.map[0].length && -this.mapX + (m + j) * this.mapCellW <= 352; ++j) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates are the image's
                // top-left corner.
                g.setClip(-this.mapX + (m + j) * this.mapCellW, -this.mapY + (n + i) * this.mapCellH, this.mapCellW, this.mapCellH);
                // the tile strip is shifted so that the clipped cell shows tile number map[..][..]
                g.drawImage(IMG.imgMapCell, -this.mapX + (j + m) * this.mapCellW - this.map[n + i][m + j] * this.mapCellW, -this.mapY + (i + n) * this.mapCellH, 20);
            }
            ++i;
        }
        // The debug overlay draws 20 vertical and 20 horizontal lines in green (0x00FF00), aligned
        // to the cell grid under the scroll offset.
        if (Common.isDebug_Draw_tileMap) {
            g.setClip(0, 0, 500, 500);
            for (int k = 0; k < 20; ++k) {
                if (k == 0) {
                    for (int l = 0; l < 20; ++l) {
                        g.setColor(65280);
                        g.drawLine(-this.mapX + (m + l) * this.mapCellW, 0, -this.mapX + (m + l) * this.mapCellW, 500);
                    }
                }
                g.drawLine(0, -this.mapY + (n + k) * this.mapCellH, 500, -this.mapY + (n + k) * this.mapCellH);
            }
        }
    }
    
    /**
     * Draws the background repeated across the screen, scrolling at one eighth of the map's
     * horizontal speed. For mapX = 80 and a 100-pixel-wide image, -10 % 100 is -10, the loop below
     * takes it to -110, and copies are drawn at -110, -10, 90, 190 and 290, stopping before 390
     * passes 352.
     */
    public void draw_map_back(final Graphics g) {
        g.setClip(0, 0, 352, 416);
        // Java's % keeps the sign of the dividend, so for non-negative mapX this start lies
        // between -(width - 1) and 0.
        int x = -this.mapX / 8 % IMG.imgMapBack.getWidth();
        // step the start left by whole image widths until it is negative
        while ((x -= IMG.imgMapBack.getWidth()) >= 0) {}
        int i = 0;
        while (x + IMG.imgMapBack.getWidth() * i <= 352) {
            g.drawImage(IMG.imgMapBack, x + IMG.imgMapBack.getWidth() * i, 0, 20);
            ++i;
        }
    }
    
    public boolean getCameraMoveInfo() {
        return this.isCameraMove;
    }
    
    /**
     * Moves the scroll offset 2 pixels per iteration towards the position that puts (cameraX,
     * cameraY) at (limitX, limitY) in the view, giving up on each axis after moveStepsX or
     * moveStepsY iterations and returning early once both axes are within 4 pixels. With cameraX
     * 500, mapX 200 and limitX 176 the gap is 124, so mapX climbs for 32 iterations to 264 and the
     * remaining 60 pixels wait for the next call.
     */
    public void camera_move_auto() {
        boolean doX = false;
        boolean doY = false;
        this.isCameraMove = false;
        // The loop runs to the larger step count; each axis stops being adjusted past its own
        // count or once it has settled.
        for (int i = 0; i < this.moveStepsX || i < this.moveStepsY; ++i) {
            if (i < this.moveStepsX && !doX) {
                // Within 4 pixels on X the axis counts as settled and isCameraMove is cleared; the
                // 2-pixel steps need this tolerance because they may straddle the exact target.
                // The Y branch marks settling without touching the flag.
                if (Math.abs(this.cameraX - (this.mapX + this.limitX)) <= 4) {
                    doX = true;
                    this.isCameraMove = false;
                }
                else if (this.cameraX - this.mapX > this.limitX && this.mapX < this.map[0].length * this.mapCellW - 352) {
                    this.mapX += 2;
                    this.isCameraMove = true;
                }
                else if (this.cameraX - this.mapX < this.limitX && this.mapX > 0) {
                    this.mapX -= 2;
                    this.isCameraMove = true;
                }
            }
            if (i < this.moveStepsY && !doY) {
                if (Math.abs(this.cameraY - (this.mapY + this.limitY)) <= 4) {
                    doY = true;
                }
                else if (this.cameraY - this.mapY > this.limitY && this.mapY < this.map.length * this.mapCellH - 416) {
                    this.mapY += 2;
                    this.isCameraMove = true;
                }
                else if (this.cameraY - this.mapY < this.limitY && this.mapY > 0) {
                    this.mapY -= 2;
                    this.isCameraMove = true;
                }
            }
            if (doX && doY) {
                return;
            }
        }
    }
    
    /**
     * Takes pixel coordinates and reports whether any cell with non-zero type lies in column x /
     * cellW, starting two rows below the row under y. For y = 50 with 24-pixel cells, loc is 3 and
     * rows 4 onward are checked. When loc is the last row, or beyond it, the answer is false.
     */
    public boolean is_lastGround(final int x, final int y) {
        final int m = x / this.mapCellW;
        int loc = y / this.mapCellH + 1;
        short type = 0;
        if (loc == this.map.length - 1) {
            return false;
        }
        for (int i = loc + 1; i < this.map.length; ++i) {
            if (this.map[i][m] == -1) {
                type = 0;
            }
            else {
                type = this.block[this.map[i][m]];
            }
            if (type != 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * True only when every cell in row loc has a non-zero type; an empty cell (-1) counts as type
     * 0 and ends the scan.
     */
    public boolean is_wholeGround(final int loc) {
        short type = 0;
        for (int i = 0; i < this.map[loc].length; ++i) {
            if (this.map[loc][i] == -1) {
                type = 0;
            }
            else {
                type = this.block[this.map[loc][i]];
            }
            if (type == 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Takes pixel coordinates and returns the block type of the cell under them, 0 for an empty
     * cell and 128 when the point is outside the grid. Integer division truncates toward zero, so
     * x from -23 to -1 with 24-pixel cells still reads column 0 rather than falling outside.
     */
    public short check_hit(final int x, final int y) {
        try {
            final short num = this.map[y / this.mapCellH][x / this.mapCellW];
            if (num == -1) {
                return 0;
            }
            final short type = this.block[num];
            return type;
        }
        catch (Exception e) {
            return 128;
        }
    }
    
    /**
     * Takes tile coordinates. An empty cell is free, as are flags 0 or −1; outside the grid is not
     * free.
     */
    public boolean check_hit_isFree(final int x, final int y) {
        try {
            short num = this.map[y][x];
            if (num == -1) {
                return true;
            }
            switch (this.block[num]) {
            case 0:
            case -1: {
                return true;
            }
            default: {
                return false;
            }
            }
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Takes tile coordinates and returns true when the cell counts as ground. The switch matches
     * whole values, not bits: a lone 1, 2, 4, 8, 16 or 32, a 0 or -1, and an empty cell are not
     * ground, but any other value is, such as 128, 64 or the mixed 3. A cell outside the grid
     * counts as ground.
     */
    public boolean check_hit_down(final int x, final int y) {
        try {
            final short num = this.map[y][x];
            short type = 0;
            if (num == -1) {
                return false;
            }
            type = this.block[num];
            switch (type) {
            case 0:
            case 32:
            case 16:
            case 4:
            case 8:
            case 2:
            case 1:
            case -1: {
                return false;
            }
            default: {
                return true;
            }
            }
        }
        catch (Exception e) {
            return true;
        }
    }
    
    /**
     * Looser than check_hit_down: an empty cell is looked up as tile kind 0, so it takes whatever
     * type block[0] holds, and only types -1, 0 and 32 count as not ground; outside the grid is
     * ground.
     */
    public boolean check_hit2_down(final int x, final int y) {
        try {
            short num = this.map[y][x];
            short type = 0;
            if (num == -1) {
                num = 0;
            }
            type = this.block[num];
            switch (type) {
            case -1:
            case 0:
            case 32: {
                return false;
            }
            default: {
                return true;
            }
            }
        }
        catch (Exception e) {
            return true;
        }
    }
    
    /**
     * Classifies the ground at an object's pixel position, sampling the cell under (x, y) and the
     * cells under x minus and plus half the object's width on the same row. Width is pl.w for a
     * Player, 15 for an NPC and 25 for a Prop; any other object is read at (0, 0) with width 0. A
     * Player on a platform returns 128 without any sampling.
     */
    public short check_down(final Object obj) {
        try {
            short type = 0;
            int x = 0;
            int y = 0;
            int width = 0;
            final int height = 0;
            if (obj instanceof Player) {
                final Player pl = (Player)obj;
                x = pl.actor.get_x();
                y = pl.actor.get_y();
                width = pl.w;
                if (pl.isOnPlatform) {
                    return 128;
                }
            }
            else if (obj instanceof NPC) {
                final NPC pc = (NPC)obj;
                x = pc.actor.get_x();
                y = pc.actor.get_y();
                width = 15;
            }
            else if (obj instanceof Prop) {
                final Prop pp = (Prop)obj;
                x = pp.actor.get_x();
                y = pp.actor.get_y();
                width = 25;
            }
            short type_0 = -1;
            if (this.map[y / this.mapCellH][x / this.mapCellW] != -1) {
                type_0 = this.block[this.map[y / this.mapCellH][x / this.mapCellW]];
            }
            // A -1 tile type is treated as 0, the same as an empty cell.
            if (type_0 == -1) {
                type_0 = 0;
            }
            short type_2 = -1;
            if (this.map[y / this.mapCellH][(x - width / 2) / this.mapCellW] != -1) {
                type_2 = this.block[this.map[y / this.mapCellH][(x - width / 2) / this.mapCellW]];
            }
            if (type_2 == -1) {
                type_2 = 0;
            }
            short type_3 = -1;
            if (this.map[y / this.mapCellH][(x + width / 2) / this.mapCellW] != -1) {
                type_3 = this.block[this.map[y / this.mapCellH][(x + width / 2) / this.mapCellW]];
            }
            if (type_3 == -1) {
                type_3 = 0;
            }
            // Bits 4, 1, 2 and 8 are tested only in the centre sample and win in that order,
            // whatever the row alignment; a centre type of 0x41 returns 1 because bit 1 is checked
            // before 0x40.
            if ((type_0 & 0x4) != 0x0) {
                return 4;
            }
            if ((type_0 & 0x1) != 0x0) {
                return 1;
            }
            if ((type_0 & 0x2) != 0x0) {
                return 2;
            }
            if ((type_0 & 0x8) != 0x0) {
                return 8;
            }
            // Bits 64, 16 and 128 count in any of the three samples, in that priority, but only
            // when y lies exactly on a cell's top edge: with 24-pixel cells y = 48 returns the bit
            // and y = 50 returns -1. With none of these bits the result is 0; bit 32 plays no part
            // here.
            if ((type_0 & 0x40) != 0x0 || (type_2 & 0x40) != 0x0 || (type_3 & 0x40) != 0x0) {
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 64;
            }
            else if ((type_0 & 0x10) != 0x0 || (type_2 & 0x10) != 0x0 || (type_3 & 0x10) != 0x0) {
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 16;
            }
            else {
                if ((type_0 & 0x80) == 0x0 && (type_2 & 0x80) == 0x0 && (type_3 & 0x80) == 0x0) {
                    return 0;
                }
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 128;
            }
            return type;
        }
        catch (Exception e) {
            // Indices outside the grid return 0, the same as no ground.
            return 0;
        }
    }
    
    /**
     * Same classification as check_down but only for a Player, with the centre sample moved a
     * third of a cell: 8 pixels left when the facing flag is set and 8 right otherwise, for
     * 24-pixel cells. The side samples sit around the moved point. Non-Player objects are sampled
     * at (0, 0) with width 0.
     */
    public short check_down2(final Object obj) {
        try {
            short type = 0;
            int x = 0;
            int y = 0;
            int width = 0;
            final int height = 0;
            if (obj instanceof Player) {
                final Player pl = (Player)obj;
                x = pl.actor.get_x();
                y = pl.actor.get_y();
                if (pl.actor.get_isFaceX()) {
                    x -= this.mapCellW / 3;
                }
                else {
                    x += this.mapCellW / 3;
                }
                width = pl.w;
                if (pl.isOnPlatform) {
                    return 128;
                }
            }
            short type_0 = -1;
            if (this.map[y / this.mapCellH][x / this.mapCellW] != -1) {
                type_0 = this.block[this.map[y / this.mapCellH][x / this.mapCellW]];
            }
            if (type_0 == -1) {
                type_0 = 0;
            }
            short type_2 = -1;
            if (this.map[y / this.mapCellH][(x - width / 2) / this.mapCellW] != -1) {
                type_2 = this.block[this.map[y / this.mapCellH][(x - width / 2) / this.mapCellW]];
            }
            if (type_2 == -1) {
                type_2 = 0;
            }
            short type_3 = -1;
            if (this.map[y / this.mapCellH][(x + width / 2) / this.mapCellW] != -1) {
                type_3 = this.block[this.map[y / this.mapCellH][(x + width / 2) / this.mapCellW]];
            }
            if (type_3 == -1) {
                type_3 = 0;
            }
            if ((type_0 & 0x4) != 0x0) {
                return 4;
            }
            if ((type_0 & 0x1) != 0x0) {
                return 1;
            }
            if ((type_0 & 0x2) != 0x0) {
                return 2;
            }
            if ((type_0 & 0x8) != 0x0) {
                return 8;
            }
            if ((type_0 & 0x40) != 0x0 || (type_2 & 0x40) != 0x0 || (type_3 & 0x40) != 0x0) {
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 64;
            }
            else if ((type_0 & 0x10) != 0x0 || (type_2 & 0x10) != 0x0 || (type_3 & 0x10) != 0x0) {
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 16;
            }
            else {
                if ((type_0 & 0x80) == 0x0 && (type_2 & 0x80) == 0x0 && (type_3 & 0x80) == 0x0) {
                    return 0;
                }
                if (y % this.mapCellH != 0) {
                    return -1;
                }
                type = 128;
            }
            return type;
        }
        catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Tests for a wall left of a pixel point: y is first moved up one pixel, then the column 24
     * pixels left of x, a fixed offset whatever the cell width, is read at the row of y - height
     * and the row of y - 1. With x = 100, y = 96, height 40 and 24-pixel cells, y becomes 95 and
     * the samples are column 3 at rows 2 and 3.
     */
    public int check_left(int x, int y, final int width, final int height) {
        try {
            short type_1 = -1;
            short type_2 = -1;
            --y;
            if (this.map[(y - height) / this.mapCellH][(x - 24) / this.mapCellW] != -1) {
                type_1 = this.block[this.map[(y - height) / this.mapCellH][(x - 24) / this.mapCellW]];
            }
            if (this.map[(y - 1) / this.mapCellH][(x - 24) / this.mapCellW] != -1) {
                type_2 = this.block[this.map[(y - 1) / this.mapCellH][(x - 24) / this.mapCellW]];
            }
            if (type_1 == -1) {
                type_1 = 0;
            }
            if (type_2 == -1) {
                type_2 = 0;
            }
            // When either sample is non-zero, bits 4, 1, 2 and 8 of the lower sample are reported
            // first, in that order; otherwise bit 128 or bit 32 in either sample returns 128, and
            // other bits such as 16 or 64 give 0. Outside the grid returns 128.
            if (type_1 != 0 || type_2 != 0) {
                if ((type_2 & 0x4) != 0x0) {
                    return 4;
                }
                if ((type_2 & 0x1) != 0x0) {
                    return 1;
                }
                if ((type_2 & 0x2) != 0x0) {
                    return 2;
                }
                if ((type_2 & 0x8) != 0x0) {
                    return 8;
                }
                if ((type_1 & 0x80) != 0x0 || (type_2 & 0x80) != 0x0) {
                    return 128;
                }
                if ((type_1 & 0x20) != 0x0 || (type_2 & 0x20) != 0x0) {
                    return 128;
                }
            }
            return 0;
        }
        catch (Exception e) {
            return 128;
        }
    }
    
    /**
     * Mirror of check_left using the column 24 pixels right of x; the lower-sample priority here
     * is 2, 8, 4, 1, so a cell with both bits 1 and 2 reports 1 going left and 2 going right.
     */
    public int check_right(int x, int y, final int width, final int height) {
        try {
            short type_1 = -1;
            short type_2 = -1;
            --y;
            if (this.map[(y - height) / this.mapCellH][(x + 24) / this.mapCellW] != -1) {
                type_1 = this.block[this.map[(y - height) / this.mapCellH][(x + 24) / this.mapCellW]];
            }
            if (this.map[(y - 1) / this.mapCellH][(x + 24) / this.mapCellW] != -1) {
                type_2 = this.block[this.map[(y - 1) / this.mapCellH][(x + 24) / this.mapCellW]];
            }
            if (type_1 == -1) {
                type_1 = 0;
            }
            if (type_2 == -1) {
                type_2 = 0;
            }
            if (type_1 != 0 || type_2 != 0) {
                if ((type_2 & 0x2) != 0x0) {
                    return 2;
                }
                if ((type_2 & 0x8) != 0x0) {
                    return 8;
                }
                if ((type_2 & 0x4) != 0x0) {
                    return 4;
                }
                if ((type_2 & 0x1) != 0x0) {
                    return 1;
                }
                if ((type_1 & 0x80) != 0x0 || (type_2 & 0x80) != 0x0) {
                    return 128;
                }
                if ((type_1 & 0x20) != 0x0 || (type_2 & 0x20) != 0x0) {
                    return 128;
                }
            }
            return 0;
        }
        catch (Exception e) {
            return 128;
        }
    }
    
    /**
     * Tests the row one cell above y at x minus and plus half the width, returning false when
     * either type is exactly 128 or the lookup leaves the grid. The test is equality, so a type
     * such as 129 does not block. Because division truncates, any y from 1 to 47 with 24-pixel
     * cells reads row 0, while y = 0 reads row -1 and returns false.
     */
    public boolean check_up(final int x, final int y, final int width, final int height) {
        try {
            short type_1 = -1;
            short type_2 = -1;
            final byte mapCellH;
            // The local mapCellH is assigned inside the condition and shadows the field with the
            // same value.
            if (this.map[(y - (mapCellH = this.mapCellH)) / this.mapCellH][(x - width / 2) / this.mapCellW] != -1) {
                type_1 = this.block[this.map[(y - mapCellH) / this.mapCellH][(x - width / 2) / this.mapCellW]];
            }
            if (this.map[(y - mapCellH) / this.mapCellH][(x + width / 2) / this.mapCellW] != -1) {
                type_2 = this.block[this.map[(y - mapCellH) / this.mapCellH][(x + width / 2) / this.mapCellW]];
            }
            if (type_1 == -1) {
                type_1 = 0;
            }
            if (type_2 == -1) {
                type_2 = 0;
            }
            return type_1 != 128 && type_2 != 128;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Rounds the requested view up to whole cells and sizes the wrapping buffer two cells larger
     * on each axis. For 352 by 416 with 24-pixel cells the view becomes 360 by 432 and the buffer
     * 408 by 480.
     */
    public void getMapInstance(int width, int height) {
        if (width % this.mapCellW != 0) {
            width = (width / this.mapCellW + 1) * this.mapCellW;
        }
        if (height % this.mapCellH != 0) {
            height = (height / this.mapCellH + 1) * this.mapCellH;
        }
        try {
            // Setting this makes the next buffered drawMap repaint the whole visible range.
            Map.needRedraw = true;
            Map.viewW = width;
            Map.viewH = height;
            Map.bufferW = Map.viewW + 2 * this.mapCellW;
            // The vertical margin uses mapCellW, so it equals two cell heights only when cells are
            // square.
            Map.bufferH = Map.viewH + 2 * this.mapCellW;
            Map.backBuffer = Image.createImage(Map.bufferW, Map.bufferH);
            Map.backBufferGraphics = Map.backBuffer.getGraphics();
            // Number of tile kinds laid side by side in the strip image, e.g. a 240-pixel strip of
            // 24-pixel cells holds 10.
            Map.cellImgCols = IMG.imgMapCell.getWidth() / this.mapCellW;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Map.getMapInstance err!");
        }
    }
    
    /**
     * Copies the w by h buffer area whose top-left is (x, y) to (x_dest, y_dest) on GameCanvas.gg:
     * the clip limits drawing to the destination rectangle, and the whole buffer image is drawn
     * offset by the difference. clipRect with the same rectangle leaves the clip as setClip set
     * it.
     */
    public static final void drawBackBufferRegion(final boolean needOffset, int x, int y, final int w, final int h, int x_dest, int y_dest) {
        GameCanvas.gg.setClip(x_dest, y_dest, w, h);
        GameCanvas.gg.clipRect(x_dest, y_dest, w, h);
        GameCanvas.gg.drawImage(Map.backBuffer, x_dest - x, y_dest - y, 20);
    }
    
    /**
     * Assumes every slot was filled by a create method; a null slot, or a call before creation or
     * after release, throws NullPointerException. Each prop receives its own index.
     */
    public void doControl_prop() {
        for (int i = 0; i < this.pro.length; ++i) {
            this.pro[i].doControl(i);
        }
    }
    
    /**
     * The NPC, platform and bonus loops skip null slots but still need the array itself to exist.
     */
    public void doControl_npc() {
        for (int i = 0; i < this.npc.length; ++i) {
            if (this.npc[i] != null) {
                this.npc[i].proc();
            }
        }
    }
    
    public void doControl_platform() {
        for (int i = 0; i < this.pf.length; ++i) {
            if (this.pf[i] != null) {
                this.pf[i].proc();
            }
        }
    }
    
    public void doControl_bonus() {
        for (int i = 0; i < this.bns.length; ++i) {
            if (this.bns[i] != null) {
                this.bns[i].proc();
            }
        }
    }
    
    /**
     * Only props whose get_is_inScreen is true are drawn, and, as in doControl_prop, no slot may
     * be null.
     */
    public void draw_prop() {
        for (int i = 0; i < this.pro.length; ++i) {
            if (this.pro[i].get_is_inScreen()) {
                this.pro[i].draw();
            }
        }
    }
    
    public void draw_npc() {
        for (int i = 0; i < this.npc.length; ++i) {
            if (this.npc[i] != null && this.npc[i].get_is_inScreen()) {
                this.npc[i].draw();
            }
        }
    }
    
    public void draw_platform() {
        for (int i = 0; i < this.pf.length; ++i) {
            if (this.pf[i] != null && this.pf[i].get_is_inScreen()) {
                this.pf[i].draw();
            }
        }
    }
    
    /**
     * Bonuses are not drawn in blue mode, matching get_bonus, which empties the array in that
     * mode.
     */
    public void draw_Bonus() {
        if (!Common.isBlueMode) {
            for (int i = 0; i < this.bns.length; ++i) {
                if (this.bns[i] != null && this.bns[i].get_is_inScreen()) {
                    this.bns[i].draw();
                }
            }
        }
    }
    
    /**
     * Linear search returning the first prop with the given name, or -1 when none has it.
     */
    public int getProp_index(final int name) {
        for (int i = 0; i < this.pro.length; ++i) {
            if (this.pro[i].get_name() == name) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Paints the tile layer to the screen. Without the back buffer it hands off to
     * drawMapNoBuffer. With it, the cells in view are kept painted in a buffer that wraps on both
     * axes, so scrolling only adds the newly exposed columns or rows, and the view is then copied
     * out in one, two or four pieces depending on where the buffer wraps.
     */
    public void drawMap(final Graphics g) {
        int minCellX = 0;
        int maxCellX = 0;
        int minCellY = 0;
        int maxCellY = 0;
        final short x = this.mapX;
        final short y = this.mapY;
        final int w = Map.viewW;
        final int h = Map.viewH;
        final byte cellW = this.mapCellW;
        final byte cellH = this.mapCellH;
        if (Map.useBackBuffer && Map.backBuffer != null) {
            // With x = 100, 24-pixel cells and a 360-pixel view, the visible columns are 4 through
            // 4 + 15 + 1 = 20, clamped to the last grid column.
            minCellX = x / cellW;
            maxCellX = minCellX + Map.viewW / this.mapCellW + 1;
            minCellY = y / cellH;
            maxCellY = minCellY + Map.viewH / this.mapCellH + 1;
            if (maxCellY > this.vTileCount - 1) {
                maxCellY = this.vTileCount - 1;
            }
            if (maxCellX > this.hTileCount - 1) {
                maxCellX = this.hTileCount - 1;
            }
            // A full repaint clears the buffer, paints the whole visible range and records it as
            // the painted range, so the partial updates below find nothing to add this frame.
            if (Map.needRedraw) {
                Map.needRedraw = false;
                Map.backBufferGraphics.setColor(0);
                Map.backBufferGraphics.fillRect(0, 0, Map.backBufW, Map.backBufH);
                drawCellMap(minCellX, minCellY, maxCellX, maxCellY);
                Map.cellStartX = minCellX;
                Map.cellEndX = maxCellX;
                Map.cellStartY = minCellY;
                Map.cellEndY = maxCellY;
            }
            // only the newly exposed columns/rows are drawn into the wrapping buffer
            if (Map.cellStartX != minCellX) {
                int tempY;
                int tempX;
                // Scrolling right paints from one past the old last column to the new last;
                // scrolling left paints from the new first column to one before the old first,
                // over the current row range. An old range 4 to 20 and a new one 5 to 21 paints
                // only column 21.
                if (Map.cellStartX < minCellX) {
                    tempY = Map.cellEndX + 1;
                    tempX = maxCellX;
                }
                else {
                    tempY = minCellX;
                    tempX = Map.cellStartX - 1;
                }
                drawCellMap(tempY, minCellY, tempX, maxCellY);
                Map.cellStartX = minCellX;
                Map.cellEndX = maxCellX;
            }
            // Rows are handled the same way over the current column range, after the columns are
            // brought up to date.
            if (Map.cellStartY != minCellY) {
                int tempY;
                int tempX;
                if (Map.cellStartY < minCellY) {
                    tempY = Map.cellEndY + 1;
                    tempX = maxCellY;
                }
                else {
                    tempY = minCellY;
                    tempX = Map.cellStartY - 1;
                }
                drawCellMap(minCellX, tempY, maxCellX, tempX);
                Map.cellStartY = minCellY;
                Map.cellEndY = maxCellY;
            }
            // Buffer positions of the view's corners, taken modulo the buffer size. With a
            // 408-pixel buffer, x = 300 and a 360-pixel view, the start is 300 and the end 660 %
            // 408 = 252, so the view wraps horizontally.
            final int bufStartX = x % Map.bufferW;
            final int bufStartY = y % Map.bufferH;
            final int bufEndX = (x + Map.viewW) % Map.bufferW;
            final int bufEndY = (y + Map.viewH) % Map.bufferH;
            final int x_world = 0;
            final int y_world = 0;
            // An end beyond the start means the axis does not wrap and one strip suffices;
            // otherwise the view is split at the wrap, and when both axes wrap the four corners
            // are copied separately.
            if (bufEndX > bufStartX) {
                if (bufEndY > bufStartY) {
                    drawBackBufferRegion(true, bufStartX, bufStartY + y_world, Map.viewW, Map.viewH, 0, 0);
                }
                else {
                    drawBackBufferRegion(true, bufStartX, bufStartY + y_world, Map.viewW, Map.viewH - bufEndY, 0, 0);
                    drawBackBufferRegion(true, bufStartX, 0, Map.viewW, bufEndY, 0, Map.viewH - bufEndY);
                }
            }
            else if (bufEndY > bufStartY) {
                // Horizontal wrap: the first piece is viewW - bufEndX wide from buffer column
                // bufStartX, the second bufEndX wide from column 0, placed right after it; in the
                // example above, 108 pixels from 300 and 252 pixels from 0, together 360.
                drawBackBufferRegion(true, bufStartX, bufStartY + y_world, Map.viewW - bufEndX, Map.viewH, 0, 0);
                drawBackBufferRegion(true, 0, bufStartY + y_world, bufEndX, Map.viewH, Map.viewW - bufEndX, 0);
            }
            else {
                drawBackBufferRegion(true, bufStartX, bufStartY + y_world, Map.viewW - bufEndX, Map.viewH - bufEndY, 0, 0);
                drawBackBufferRegion(true, bufStartX, 0, Map.viewW - bufEndX, bufEndY, 0, Map.viewH - bufEndY);
                drawBackBufferRegion(true, 0, bufStartY + y_world, bufEndX, Map.viewH - bufEndY, Map.viewW - bufEndX, 0);
                drawBackBufferRegion(true, 0, 0, bufEndX, bufEndY, Map.viewW - bufEndX, Map.viewH - bufEndY);
            }
            g.setClip(0, 0, w, h);
        }
        else {
            drawMapNoBuffer();
        }
    }
    
    /**
     * Sizes a separate buffer from the current view: cells across and down plus two, plus one more
     * when the view is not a whole number of cells, so a 360-pixel view of 24-pixel cells gives 17
     * cells, 408 pixels. The new image's Graphics replaces backBufferGraphics and needRedraw
     * requests a full repaint. Nothing happens when useBackBuffer is false.
     */
    public void rebuildBackBuffer() {
        int x = 0;
        int y = 0;
        final int w = Map.viewW;
        final int h = Map.viewH;
        final byte cellW = this.mapCellW;
        final byte cellH = this.mapCellH;
        if (Map.useBackBuffer) {
            Map.backTilesW = w / cellW + 2;
            Map.backTilesH = h / cellH + 2;
            if (w % cellW != 0) {
                ++Map.backTilesW;
            }
            if (h % cellH != 0) {
                ++Map.backTilesH;
            }
            Map.backBufW = Map.backTilesW * cellW;
            Map.backBufH = Map.backTilesH * cellH;
            Map.backBufferImage = Image.createImage(Map.backBufW, Map.backBufH);
            Map.backBufferGraphics = Map.backBufferImage.getGraphics();
            Map.needRedraw = true;
        }
    }
    
    /**
     * Paints the inclusive cell range into the wrapping buffer: each cell goes to its world
     * position modulo the buffer size, clipped to that cell, filled with RGB (0, 142, 209) and
     * then, for a non-negative tile index, given the strip region starting at x = index times the
     * cell width. Empty cells get only the fill.
     */
    public void drawCellMap(final int minCellX, final int minCellY, final int maxCellX, final int maxCellY) {
        final byte cellW = this.mapCellW;
        final byte cellH = this.mapCellH;
        // Row and column indices must lie inside map; drawMap clamps the last row and column to
        // the grid before calling.
        int buf_y = minCellY * cellH % Map.bufferH;
        for (int row = minCellY; row <= maxCellY; ++row) {
            int buf_x = minCellX * cellW % Map.bufferW;
            for (int col = minCellX; col <= maxCellX; ++col) {
                final byte type = this.map[row][col];
                Map.backBufferGraphics.setClip(buf_x, buf_y, cellW, cellH);
                Map.backBufferGraphics.clipRect(buf_x, buf_y, cellW, cellH);
                if (this.map[row][col] >= 0) {
                    Map.backBufferGraphics.setColor(0, 142, 209);
                    Map.backBufferGraphics.fillRect(buf_x, buf_y, cellW, cellH);
                    Draw.drawRegion(Map.backBufferGraphics, IMG.imgMapCell, this.map[row][col] * cellW, 0, cellW, cellH, 0, buf_x, buf_y, 20);
                }
                if (type < 0) {
                    Map.backBufferGraphics.setColor(0);
                    Map.backBufferGraphics.setColor(0, 142, 209);
                    Map.backBufferGraphics.fillRect(buf_x, buf_y, cellW, cellH);
                }
                buf_x += cellW;
                // The wrap sets buf_x to bufferW - buf_x, which is 0 when buf_x lands exactly on
                // bufferW, as it does because bufferW is a whole number of cells. bufferH is a
                // whole number of cells only when twice the cell width is a multiple of the cell
                // height.
                if (buf_x >= Map.bufferW) {
                    buf_x = Map.bufferW - buf_x;
                }
            }
            buf_y += cellH;
            if (buf_y >= Map.bufferH) {
                buf_y = Map.bufferH - buf_y;
            }
        }
    }
    
    /**
     * Draws back to front onto GameCanvas.gg: the parallax background, then the game canvas's
     * drawMapEffect, then the tiles, so those effects appear behind the tile layer.
     */
    public void drawMapNoBuffer() {
        final Graphics g = GameCanvas.gg;
        draw_map_back(g);
        MainMIDlet.instance.gamecanvas.drawMapEffect();
        draw_map_build(g);
    }
    
    /**
     * Releases and nulls every prop, NPC, player and platform, then drops GameCanvas.monster and
     * GameCanvas.hero, so other code must not use those shared references afterwards. Bonus
     * objects are not released one by one; their array is dropped along with the marker and
     * building arrays and both static buffer images, while the grid and block stay.
     */
    public void release() {
        if (this.pro != null) {
            for (int i = 0; i < this.pro.length; ++i) {
                if (this.pro[i] != null) {
                    this.pro[i].release();
                    this.pro[i] = null;
                }
            }
        }
        if (this.npc != null) {
            for (int i = 0; i < this.npc.length; ++i) {
                if (this.npc[i] != null) {
                    this.npc[i].release();
                    this.npc[i] = null;
                }
            }
        }
        if (GameCanvas.monster != null) {
            for (int i = 0; i < GameCanvas.monster.length; ++i) {
                if (GameCanvas.monster[i] != null) {
                    GameCanvas.monster[i].release();
                    GameCanvas.monster[i] = null;
                }
            }
            GameCanvas.monster = null;
        }
        GameCanvas.hero = null;
        if (this.pf != null) {
            for (int i = 0; i < this.pf.length; ++i) {
                if (this.pf[i] != null) {
                    this.pf[i].release();
                    this.pf[i] = null;
                }
            }
        }
        this.bns = null;
        this.build = null;
        this.build_x = null;
        this.build_y = null;
        this.spriteIds = null;
        this.spriteX = null;
        this.spriteY = null;
        this.spriteTypes = null;
        this.spriteData = null;
        this.buildData = null;
        this.spriteStrings = null;
        Map.backBufferImage = null;
        Map.backBuffer = null;
    }
    
    static {
        // Class initialization starts with direct drawing and a pending full repaint for the
        // buffer.
        Map.useBackBuffer = false;
        Map.needRedraw = true;
    }
}

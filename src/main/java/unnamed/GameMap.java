package unnamed;

import Default.MainMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {

	public short scrollX = 0; // Camera X position in pixels
	public short scrollY = 0; // Camera Y position in pixels

	public int tilesWide = 0; // Number of tile columns
	public int tilesHigh = 0; // Number of tile rows
	public byte cellWidth = 24; // Tile width in pixels
	public byte cellHeight = 24; // Tile height in pixels

	private static boolean isCompact = false; // True to render through the off-screen viewport buffer
	private static boolean needsRedraw = true; // True when the viewport buffer needs a full rebuild

	public short tileAttributes[]; // Property flags per tile type
	public byte[] cellIds; // Tile type IDs read from level data
	public byte[] cellFlags; // Per-tile flag bytes read from level data
	public byte[][] tileGrid; // Level tile map [row][column]
	public short objectCount; // Total number of map objects in the object layer
	public byte[] objectFlags; // Object flags from the .mdb file
	public byte[] objectSpriteIds; // Sprite ID per object entry
	public byte[] objectParams; // Extra parameters per object entry
	private short spriteCount; // Number of sprite placements in the map
	private byte[] spriteIds; // Sprite ID table
	private byte spriteColumns[]; // Sprite spawn column positions (in tiles)
	private byte spriteRows[]; // Sprite spawn row positions (in tiles)
	private byte[] spriteTypes; // Sprite type table
	private byte[][] spriteParams; // Sprite parameters table
	private byte buildCount; // Number of build entries
	private byte[][] buildEntries; // Build entry data
	private byte spriteNameCount; // Number of sprite name entries
	private byte[][] spriteOffsets; // Sprite offset pairs
	private String spriteNames[][]; // Sprite name string pairs

	private int cameraOffsetX = 120; // Target viewport X center in screen pixels
	private int cameraOffsetY = 160; // Target viewport Y center in screen pixels

	private byte focusMarginX = 32; // Maximum horizontal scroll steps per update
	private byte focusMarginY = 60; // Maximum vertical scroll steps per update

	private int targetX; // X coordinate of the camera target
	private int targetY; // Y coordinate of the camera target

	public boolean cameraMoved = false; // Set to true after the camera scrolls this frame

	public Player2[] items; // Item layer objects in the current level
	public Platform[] blocks; // Block layer objects in the current level
	private Projectile[] traps; // Trap layer objects in the current level
	public Npc[] enemies;

	public byte type2Index;
	public byte type3Index;
	public byte type0Index;
	public byte type1Index;

	public static int firstVisibleCol; // First tile column held in the viewport buffer
	public static int lastVisibleCol; // Last tile column held in the viewport buffer
	public static int firstVisibleRow; // First tile row held in the viewport buffer
	public static int lastVisibleRow; // Last tile row held in the viewport buffer
	public static int bufferWidth = 0; // Viewport buffer width in pixels
	public static int cellImageCols; // Number of cell columns in the source cell image
	public static int bufferHeight = 0; // Viewport buffer height in pixels
	public static int viewWidth = 0; // Viewport width in pixels
	public static int viewHeight = 0; // Viewport height in pixels
	public static Image bufferImage = null; // Off-screen viewport buffer image
	public static Graphics bufferGraphics = null; // Graphics context for bufferImage
	private static int clearWidth; // Width used when clearing the viewport buffer
	private static int clearHeight; // Height used when clearing the viewport buffer

	public GameMap(String mapId) {
		// Load map data
		if (Game.mode == 2) {
			// Mode 2 always loads map 99
			String mapId2 = "99";
			loadLevelData(mapId2);
			loadLevelObjects(mapId2);

			Resources.reserveImage = Resources.loadImage("res/level/mapCell" + 1);
			if (!(isCompact)) {
				// Without the viewport buffer a background image is drawn too
				Resources.reserveImageZ = Resources.loadImage("res/level/mapBack" + 1);
			}
			Game.onMapLoaded();

			if (isCompact) {
				// Buffered rendering needs the viewport buffer
				createBuffer(240, 320);
			}
		} else {

			String mapId2 = mapId;
			loadLevelData(mapId2);
			loadLevelObjects(mapId2);

			// Load map resources: level cell image and background image
			Resources.reserveImage =
				Resources.loadImage("res/level/mapCell" + ((GameData.level - 1) / 3 + 1));
			if (!(isCompact)) {
				// Without the viewport buffer a background image is drawn too
				Resources.reserveImageZ =
					Resources.loadImage("res/level/mapBack" + ((GameData.level - 1) / 3 + 1));
			}
			Game.onMapLoaded();

			if (isCompact) {
				// Buffered rendering needs the viewport buffer
				createBuffer(240, 320);
			}

		}
	}

	public final void setTarget(int x, int y) {
		// Store the new camera target position
		this.targetX = x;
		this.targetY = y;
		this.setCameraOffsetX(120);
	}

	public final Projectile[] getTraps() {
		if (GameData.trapsDisabled) {
			traps = new Projectile[0];
		}

		return traps;
	}

	public final Player2 getType1Item() {
		return items[this.type1Index];
	}

	public final Player2 getType0Item() {
		return items[this.type0Index];
	}

	public final Player2 getType3Item() {
		return items[this.type3Index];
	}

	public final Player2 getType2Item() {
		return items[this.type2Index];
	}

	public final void setCameraOffsetX(int value) {
		// Store the camera center X offset
		this.cameraOffsetX = (short) value;
	}

	public final Rect createViewport() {
		// Build a Rect covering the current camera viewport
		Rect viewport;
		(viewport = new Rect()).x = scrollX;
		viewport.y = scrollY;
		viewport.width = 240;
		viewport.height = 320;
		return viewport;
	}

	public final int[] findHorizontalSpan(int footCol, int footRow) {
		// Find the contiguous horizontal blocked span containing footCol on footRow
		if (!this.isBlocked(footCol, footRow)) {
			return null;
		}

		int spanLeft;
		int spanRight;
		int c;
		short tileInfo;
		int res[] = new int[3];
		res[0] = 0;
		res[1] = 0;
		res[2] = footRow;

		spanRight = 0;
		for (c = footCol; c < this.tileGrid[footRow].length; c++) {
			tileInfo = (short) ((this.tileGrid[footRow][c] == -1) ? 0
					: (this.tileAttributes[this.tileGrid[footRow][c]]));
			if (tileInfo == 0) {
				spanRight = c - 1;
				break;
			}
		}

		spanLeft = 0;
		for (c = footCol; c > 0; c--) {
			tileInfo = (short) ((this.tileGrid[footRow][c] == -1) ? 0
					: (this.tileAttributes[this.tileGrid[footRow][c]]));
			if (tileInfo == 0) {
				spanLeft = c + 1;
				break;
			}
		}

		res[0] = spanLeft;
		res[1] = spanRight;
		if (res[1] == 0) {
			res[1] = this.tileGrid[footRow].length;
		}
		return res;
	}

	public final void loadLevelData(String mapId) {
		InputStream inputStream = null;
		try {
			// Read level data from the JAR resource
			inputStream = "".getClass()
					.getResourceAsStream("/res/level/" + mapId + ".dat");
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			cellWidth = dataInputStream.readByte();
			cellHeight = dataInputStream.readByte();
			byte num_W = dataInputStream.readByte();
			byte num_H = dataInputStream.readByte();
			byte num_cellId = dataInputStream.readByte();

			System.out.println("mapCellW:" + cellWidth);
			System.out.println("mapCellH:" + cellHeight);
			System.out.println("nums_W:" + num_W);
			System.out.println("nums_H:" + num_H);
			System.out.println("nums_map:" + num_cellId);
			System.out.println();
			System.out.println();

			cellIds = new byte[num_cellId];
			cellFlags = new byte[num_cellId];
			for (int i = 0; i < num_cellId; i++) {
				cellIds[i] = dataInputStream.readByte();
				cellFlags[i] = dataInputStream.readByte();
				System.out.print(cellIds[i] + ",");
			}
			System.out.println();
			System.out.println();

			tileAttributes = new short[num_cellId];
			for (int i = 0; i < num_cellId; i++) {
				tileAttributes[i] = dataInputStream.readShort();
				System.out.print(tileAttributes[i] + ",");
			}
			System.out.println();
			System.out.println();

			buildCount = dataInputStream.readByte();
			System.out.println("nums_build:" + buildCount);
			buildEntries = new byte[buildCount][2];
			for (int i = 0; i < buildCount; i++) {
				buildEntries[i][0] = dataInputStream.readByte();
				buildEntries[i][1] = dataInputStream.readByte();
				System.out.println(
						buildEntries[i][0] + "," + buildEntries[i][1] + ",");
			}

			System.out.println();
			System.out.println();

			spriteNameCount = dataInputStream.readByte();

			System.out.println("nums_sprite:" + spriteNameCount);
			spriteOffsets = new byte[spriteNameCount][2];
			spriteNames = new String[spriteNameCount][2];
			for (int i = 0; i < spriteNameCount; i++) {
				spriteNames[i][0] = dataInputStream.readUTF();
				spriteNames[i][1] = dataInputStream.readUTF();
				spriteOffsets[i][0] = dataInputStream.readByte();
				spriteOffsets[i][1] = dataInputStream.readByte();
				System.out.println(spriteNames[i][0]);
				System.out.println(spriteNames[i][1]);
				System.out.println(spriteOffsets[i][0] + ","
						+ spriteOffsets[i][1] + ",");
			}

			System.out.println();
			System.out.println();
			System.gc(); // Run the garbage collector

		} catch (Exception e) {
			// Print exception details
			System.out.println("load_Morgan_res err" + e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public final void loadLevelObjects(String mapId) {
		InputStream inputStream = null;
		try {
			// Read map data from the JAR resource
			inputStream = "".getClass()
					.getResourceAsStream("/res/level/" + mapId + ".mdb");
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			// Parse tile index data
			tilesWide = dataInputStream.readByte();
			System.out.println("tileHNumArray:" + tilesWide);
			tilesHigh = dataInputStream.readByte();
			System.out.println("tileVNumArray:" + tilesHigh);
			System.out.println();
			System.out.println();

			tileGrid = (byte[][]) null;
			tileGrid = new byte[tilesHigh][tilesWide];

			// Read tile index data row by row
			for (int i = 0; i < tilesHigh; i++) {
				for (int j = 0; j < tilesWide; j++) {
					tileGrid[i][j] = dataInputStream.readByte();
					System.out.print(tileGrid[i][j] + ",");
				}
				System.out.println();
			}
			System.out.println();
			System.out.println();

			objectCount = dataInputStream.readShort();
			System.out.println("nums_build:" + objectCount);
			objectFlags = new byte[objectCount];
			for (int i = 0; i < objectCount; i++) {
				objectFlags[i] = dataInputStream.readByte();
				System.out.print(objectFlags[i] + ",");
			}
			System.out.println();
			System.out.println();
			objectSpriteIds = new byte[objectCount];
			for (int i = 0; i < objectCount; i++) {
				objectSpriteIds[i] = dataInputStream.readByte();
				System.out.print(objectSpriteIds[i] + ",");
			}
			System.out.println();
			System.out.println();
			objectParams = new byte[objectCount];
			for (int i = 0; i < objectCount; i++) {
				objectParams[i] = dataInputStream.readByte();
				System.out.print(objectParams[i] + ",");
			}
			System.out.println();
			System.out.println();

			spriteCount = dataInputStream.readByte();
			System.out.println("nums_sprite:" + spriteCount);
			spriteIds = new byte[spriteCount];

			for (int i = 0; i < spriteCount; i++) {
				spriteIds[i] = dataInputStream.readByte();
				System.out.print("\ufffd\ufffd\ufffd\u98fa" + i + ":" + spriteIds[i] + ",");
			}
			System.out.println("debug-1");

			System.out.println();
			System.out.println();

			spriteColumns = new byte[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				spriteColumns[i] = dataInputStream.readByte();
				System.out.print(spriteColumns[i] + ",");
			}
			System.out.println();
			System.out.println();
			System.out.println("debug-2");

			spriteRows = new byte[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				spriteRows[i] = dataInputStream.readByte();
				System.out.print(spriteRows[i] + ",");
			}
			System.out.println();
			System.out.println();
			System.out.println("debug-1");

			spriteTypes = new byte[spriteCount];
			spriteParams = new byte[spriteCount][];

			for (int i = 0; i < spriteCount; i++) {

				spriteTypes[i] = dataInputStream.readByte();
				switch (spriteTypes[i]) {
					case 5 :
						System.out.println("sprite [" + i + "]"
								+ dataInputStream.readByte());
						break;
					case 0 :
						System.out.println(
								"sprite [" + i + "]" + dataInputStream.readUTF());
						break;
					case 1 :
						// Read enemy parameters
						spriteParams[i] = new byte[4];
						spriteParams[i][0] = dataInputStream.readByte();
						spriteParams[i][1] = dataInputStream.readByte();
						spriteParams[i][2] = dataInputStream.readByte();
						spriteParams[i][3] = dataInputStream.readByte();
						break;
					case 6 :
						// Only the first five of the twelve bytes are read
						spriteParams[i] = new byte[12];
						spriteParams[i][0] = dataInputStream.readByte();
						spriteParams[i][1] = dataInputStream.readByte();
						spriteParams[i][2] = dataInputStream.readByte();
						spriteParams[i][3] = dataInputStream.readByte();
						spriteParams[i][4] = dataInputStream.readByte();
						break;
					case 14 :
						// Read moving block parameters
						spriteParams[i] = new byte[8];

						spriteParams[i][0] = dataInputStream.readByte();
						spriteParams[i][1] = dataInputStream.readByte();
						spriteParams[i][2] = dataInputStream.readByte();
						spriteParams[i][3] = dataInputStream.readByte();
						spriteParams[i][4] = dataInputStream.readByte();
						spriteParams[i][5] = dataInputStream.readByte();
						spriteParams[i][6] = dataInputStream.readByte();
						spriteParams[i][7] = dataInputStream.readByte();
						break;
					case 2 :
						// Read computer-controlled player parameters
						spriteParams[i] = new byte[12];
						spriteParams[i][0] = dataInputStream.readByte();
						spriteParams[i][1] = dataInputStream.readByte();
						spriteParams[i][2] = dataInputStream.readByte();
						spriteParams[i][3] = dataInputStream.readByte();
						spriteParams[i][4] = dataInputStream.readByte();
						spriteParams[i][5] = dataInputStream.readByte();
						spriteParams[i][6] = dataInputStream.readByte();
						spriteParams[i][7] = dataInputStream.readByte();
						spriteParams[i][8] = dataInputStream.readByte();
						spriteParams[i][9] = dataInputStream.readByte();
						spriteParams[i][10] = dataInputStream.readByte();
						spriteParams[i][11] = dataInputStream.readByte();
						break;
				}
				byte num_aby = dataInputStream.readByte();
				// Skip the trailing byte pairs
				for (int j = 0; j < num_aby; j++) {
					dataInputStream.readByte();
					dataInputStream.readByte();
				}
			}
			System.out.println("debug-2");
			// Garbage collection
			System.gc();

		} catch (Exception e) {
			// Print exception details
			System.out.println("load_Morgan_data err" + e);
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

	}

	public final void createObjects() {
		// Count the objects of each type
		int itemCount = 0;
		int enemyCount = 0;
		int num_creature = 0;
		int trapCount = 0;
		int blockCount = 0;

		int i;
		for (i = 0; i < spriteCount; i++) {
			switch (spriteTypes[i]) {
				case 5 :
					itemCount++;
					break;

				case 1 :
					enemyCount++;
					break;

				case 0 :
				case 2 :
					// game mode 0
					if (Game.mode == 0) {
						num_creature = GameData.enemyCount + 1;
					} else {
						num_creature++;
					}
					break;
				case 3 :
					trapCount++;
					break;
				case 14 :
					blockCount++;
					break;
			}
		}

		// Create the object arrays of the right size
		items = new Player2[itemCount]; // Array of item objects
		blocks = new Platform[blockCount]; // Array of block objects
		enemies = new Npc[enemyCount]; // Array of enemy objects
		traps = new Projectile[trapCount]; // Array of trap objects

		// Create the player array of the right size
		if (Game.mode == 1) {
			// game mode 1
			num_creature = GameData.levelEnemyCounts[GameData.level - 1] + 1;
		}
		Game.players = new Monster[num_creature]; // Player array
		int enemyIndex = 0;
		int itemIndex = 0;
		int playerSlot = 0;
		int blockIndex = 0;
		int trapIndex = 0;
		// Number of computer-controlled players spawned so far
		int spawned = 0;

		for (i = 0; i < spriteCount; i++) {
			// Create every object from the level data
			switch (spriteTypes[i]) {
				case 5 :
					items[itemIndex] = new Player2(Game.itemSprites);
					items[itemIndex].weapon = spriteIds[i];
					items[itemIndex].setSavedX(spriteColumns[i] * cellWidth);
					items[itemIndex].setSavedY(spriteRows[i] * cellHeight);
					items[itemIndex].sprite.x = spriteColumns[i] * cellWidth;
					items[itemIndex].sprite.y = spriteRows[i] * cellHeight;
					items[itemIndex].applyAnimation();
					switch (items[itemIndex].weapon) {
						case 0 :
							// Remember the index of the type 0 item
							this.type0Index = (byte) itemIndex;
							break;
						case 1 :
							// Remember the index of the type 1 item
							this.type1Index = (byte) itemIndex;
							break;
						case 2 :
							// Remember the index of the type 2 item
							this.type2Index = (byte) itemIndex;
							break;

						case 3 :
							// Remember the index of the type 3 item
							this.type3Index = (byte) itemIndex;
							break;
					}
					itemIndex++;
					break;

				case 1 :
					enemies[enemyIndex] = new Npc(spriteIds[i]);

					// Read in the sprite location
					enemies[enemyIndex].sprite.x = spriteColumns[i] * cellWidth;
					enemies[enemyIndex].sprite.y = spriteRows[i] * cellHeight;
					enemies[enemyIndex].health = 10;
					enemies[enemyIndex].damage = (short) spriteParams[i][3];

					enemyIndex++;
					break;
				case 0 :
					// The locally controlled player
					Game.players[playerSlot] = createPlayer(GameData.characterId, playerSlot);
					Game.players[playerSlot].characterId = GameData.characterId;
					Game.players[playerSlot].isPlayer = true;
					Game.players[playerSlot].sprite.x = spriteColumns[i]
							* cellWidth;
					Game.players[playerSlot].sprite.y = spriteRows[i]
							* cellHeight;
					Game.players[playerSlot].index = (byte) playerSlot;
					GameData.playerIndex = (byte) playerSlot;
					Game.currentPlayer = Game.players[GameData.playerIndex];
					if (Game.players[playerSlot].sprite.x > (cellWidth * tilesWide)
							/ 2) {
						Game.players[playerSlot].sprite.flipped = true;
					} else {
						Game.players[playerSlot].sprite.flipped = false;
					}
					playerSlot++;
					break;
				case 2 :
					if (Game.mode == 1) {
						// Stop once the level's player count is met
						if (GameData.levelEnemyCounts[GameData.level - 1] <= spawned) {
							break;
						}
					}
					if (Game.mode == 1) {
						// Pick a character that differs from the local player's
						num_creature = spriteParams[i][0];
						if (num_creature == GameData.characterId
								|| num_creature > GameData.characterCount) {
							do {
								if (GameData.characterCount == 1) {
									num_creature = 1;
									break;
								}
							} while ((num_creature = GameData.random(1,
									GameData.characterCount)) == GameData.characterId);
						}
					} else {
						if (GameData.enemyCount <= spawned) {
							break;
						}
						num_creature = spriteParams[i][0];
						if (num_creature == GameData.characterId
								|| num_creature > GameData.characterCount) {
							do {
								if (GameData.characterCount == 1) {
									num_creature = 1;
									break;
								}
							} while ((num_creature = GameData.random(1,
									GameData.characterCount)) == GameData.characterId);
						}
					}
					spawned++;
					Game.players[playerSlot] = createPlayer(num_creature, playerSlot);
					Game.players[playerSlot].characterId = (byte) num_creature;
					Game.players[playerSlot].isPlayer = false;
					Game.players[playerSlot].sprite.x = spriteColumns[i]
							* cellWidth;
					Game.players[playerSlot].sprite.y = spriteRows[i]
							* cellHeight;

					// Attach an AI controller
					AiController ai2 = new AiController((byte) 2);
					Game.players[playerSlot].setAi(ai2);
					Game.players[playerSlot].index = (byte) playerSlot;

					ai2.setParams(spriteParams[i]);
					playerSlot++;
					break;
				case 3 :
					traps[trapIndex] = new Projectile();
					traps[trapIndex].sprite.x = spriteColumns[i] * cellWidth;
					traps[trapIndex].sprite.y = spriteRows[i] * cellHeight
							- 2;
					traps[trapIndex].setState((byte) 1);

					trapIndex++;
					break;

				case 14 :
					blocks[blockIndex] = new Platform();
					blocks[blockIndex].sprite
							.x = spriteColumns[i] * cellWidth + 2 * cellWidth;
					blocks[blockIndex].sprite.y = spriteRows[i] * cellHeight;
					blocks[blockIndex].mode = spriteParams[i][1];
					blocks[blockIndex].setLeftLimit(spriteParams[i][2]);
					blocks[blockIndex].setRightLimit(spriteParams[i][3]);
					Rect rect = new Rect();
					rect.x = (spriteParams[i][4] * cellWidth);
					rect.y = (spriteParams[i][5] * cellHeight);
					rect.width = (cellWidth);
					rect.height = (cellHeight);
					blocks[blockIndex].setLastBox(rect);
					rect.x = (spriteParams[i][6] * cellWidth);
					rect.y = (spriteParams[i][7] * cellHeight);
					blocks[blockIndex].setNextBox(rect);
					blockIndex++;
					break;

			}

		}

	}

	public static final Monster createPlayer(int num_creature, int obj_index) {

		// Load the default gun image
		if (Resources.gunImages[0] == null) {
			Resources.gunImages[0] = Resources.loadImage("res/gun0");
		}

		// Load the default shot image
		if (Resources.shotImages[0] == null) {
			Resources.shotImages[0] = Resources.loadImage("res/shot0");
		}
		Image cimage = Resources.loadImage("res/player" + num_creature);

		SpriteSheet sheet = SpriteSheet
				.load("player" + num_creature, cimage);

		Monster monster;
		monster = new Monster(num_creature, sheet, Game.weapons[0]);

		return monster;
	}

	// Load the objects of a two-player level
	public final void createPlayerObjects() {

		// Count the objects of each type
		int itemCount = 0;
		int enemyCount = 0;
		int blockCount = 0;

		int i;
		for (i = 0; i < spriteCount; i++) {
			switch (spriteTypes[i]) {
				case 5 :
					itemCount++;
					break;

				case 1 :
					enemyCount++;
					break;

				case 14 :
					blockCount++;
					break;
			}
		}

		// Create the object arrays of the right size
		items = new Player2[itemCount]; // Array of item objects
		blocks = new Platform[blockCount]; // Array of block objects
		enemies = new Npc[enemyCount]; // Array of enemy objects

		// Two player slots
		Game.players = new Monster[2];

		int enemyIndex = 0;
		int itemIndex = 0;
		int playerSlot = 0;
		int blockIndex = 0;

		// Number of type 2 spawn points used
		int spawned = 0;

		for (i = 0; i < spriteCount; i++) {
			// Create every object from the level data
			switch (spriteTypes[i]) {
				case 5 :
					items[itemIndex] = new Player2(Game.itemSprites);
					items[itemIndex].weapon = spriteIds[i];
					items[itemIndex].setSavedX(spriteColumns[i] * cellWidth);
					items[itemIndex].setSavedY(spriteRows[i] * cellHeight);
					items[itemIndex].sprite.x = spriteColumns[i] * cellWidth;
					items[itemIndex].sprite.y = spriteRows[i] * cellHeight;
					items[itemIndex].applyAnimation();
					switch (items[itemIndex].weapon) {
						case 0 :
							// Remember the index of the type 0 item
							this.type0Index = (byte) itemIndex;
							break;
						case 1 :
							// Remember the index of the type 1 item
							this.type1Index = (byte) itemIndex;
							break;
						case 2 :
							// Remember the index of the type 2 item
							this.type2Index = (byte) itemIndex;
							break;

						case 3 :
							// Remember the index of the type 3 item
							this.type3Index = (byte) itemIndex;
							break;
					}
					itemIndex++;
					break;

				case 1 :
					enemies[enemyIndex] = new Npc(spriteIds[i]);

					// Read in the sprite location
					enemies[enemyIndex].sprite.x = spriteColumns[i] * cellWidth;
					enemies[enemyIndex].sprite.y = spriteRows[i] * cellHeight;
					enemies[enemyIndex].health = (short) spriteParams[i][2];
					enemies[enemyIndex].damage = (short) spriteParams[i][3];
					enemyIndex++;
					break;
				case 0 :
					if (Game.getPlayerSide() == 0) {

						// 我自己
						Game.players[playerSlot] = createPlayer(GameData.characterId, playerSlot);
						Game.players[playerSlot].characterId = GameData.characterId;
						Game.players[playerSlot].isPlayer = true;
						Game.players[playerSlot].sprite.x = spriteColumns[i]
								* cellWidth;
						Game.players[playerSlot].sprite.y = spriteRows[i]
								* cellHeight;
						Game.players[playerSlot].index = (byte) playerSlot;
						GameData.playerIndex = (byte) playerSlot;
						Game.currentPlayer = Game.players[GameData.playerIndex];

					} else {
						// 不是我

						Game.players[playerSlot] = createPlayer(Game.opponentId, playerSlot);
						Game.players[playerSlot].characterId = Game.opponentId;
						Game.players[playerSlot].isPlayer = false;
						Game.players[playerSlot].sprite.x = spriteColumns[i]
								* cellWidth;
						Game.players[playerSlot].sprite.y = spriteRows[i]
								* cellHeight;

						AiController ai2 = new AiController((byte) 2);
						Game.players[playerSlot].setAi(ai2);
						if (playerSlot == 1) {
							ai2.setTeam((byte) 2);
						} else {
							ai2.setTeam((byte) 1);
						}

						Game.players[playerSlot].index = (byte) playerSlot;

						GameData.opponentIndex = (byte) playerSlot;
					}
					if (Game.players[playerSlot].sprite.x > (cellWidth * tilesWide)
							/ 2) {
						Game.players[playerSlot].sprite.flipped = true;
					} else {
						Game.players[playerSlot].sprite.flipped = false;
					}

					playerSlot++;
					break;
				case 2 :
					if (spawned == 1) {
						break;
					}

					if (Game.getPlayerSide() == 1) {

						// 我自己
						Game.players[playerSlot] = createPlayer(GameData.characterId, playerSlot);
						Game.players[playerSlot].characterId = GameData.characterId;
						Game.players[playerSlot].isPlayer = true;
						Game.players[playerSlot].sprite.x = spriteColumns[i]
								* cellWidth;
						Game.players[playerSlot].sprite.y = spriteRows[i]
								* cellHeight;
						Game.players[playerSlot].index = (byte) playerSlot;
						GameData.playerIndex = (byte) playerSlot;
						Game.currentPlayer = Game.players[GameData.playerIndex];

					} else {
						// 不是我

						Game.players[playerSlot] = createPlayer(Game.opponentId, playerSlot);
						Game.players[playerSlot].characterId = Game.opponentId;
						Game.players[playerSlot].isPlayer = false;
						Game.players[playerSlot].sprite.x = spriteColumns[i]
								* cellWidth;
						Game.players[playerSlot].sprite.y = spriteRows[i]
								* cellHeight;

						AiController ai2 = new AiController((byte) 2);
						Game.players[playerSlot].setAi(ai2);
						if (playerSlot == 1) {
							ai2.setTeam((byte) 2);
						} else {
							ai2.setTeam((byte) 1);
						}

						Game.players[playerSlot].index = (byte) playerSlot;

						GameData.opponentIndex = (byte) playerSlot;
					}
					if (Game.players[playerSlot].sprite.x > (cellWidth * tilesWide)
							/ 2) {
						Game.players[playerSlot].sprite.flipped = true;
					} else {
						Game.players[playerSlot].sprite.flipped = false;
					}

					spawned++;
					playerSlot++;
					break;

				case 14 :
					blocks[blockIndex] = new Platform();
					blocks[blockIndex].sprite
							.x = spriteColumns[i] * cellWidth + 2 * cellWidth;
					blocks[blockIndex].sprite.y = spriteRows[i] * cellHeight;
					blocks[blockIndex].mode = spriteParams[i][1];
					blocks[blockIndex].setLeftLimit(spriteParams[i][2]);
					blocks[blockIndex].setRightLimit(spriteParams[i][3]);

					Rect rect = new Rect();
					rect.x = (spriteParams[i][4] * cellWidth);
					rect.y = (spriteParams[i][5] * cellHeight);
					rect.width = (cellWidth);
					rect.height = (cellHeight);
					blocks[blockIndex].setLastBox(rect);
					rect.x = (spriteParams[i][6] * cellWidth);
					rect.y = (spriteParams[i][7] * cellHeight);
					blocks[blockIndex].setNextBox(rect);

					blockIndex++;
					break;

			}

		}

	}

	public final void drawTiles(Graphics g) {
		// Find the first visible column and row

		int startCol = (byte) (this.scrollX / cellWidth);

		if (startCol < 0) {
			startCol = 0;
		}

		int startRow = (byte) (this.scrollY / cellHeight);
		if (startRow < 0) {
			startRow = 0;
		}

		// Loop over the visible rows
		int i = 0;
		for (i = 0; startRow + i < tileGrid.length && -scrollY + (startRow + i)
				* cellHeight <= 320; i++) {

			// Loop over the visible columns of this row
			int j = 0;
			for (j = 0; startCol + j < tileGrid[0].length
					&& -scrollX + (startCol + j) * cellWidth <= 240; j++) {

				// Clip to the cell and draw the matching part of the cell image
				g.setClip(-scrollX + (startCol + j) * cellWidth,
						-scrollY + (startRow + i) * cellHeight, cellWidth,
						cellHeight);
				g.drawImage(Resources.reserveImage,
						-scrollX + (j + startCol) * cellWidth
								- tileGrid[startRow + i][startCol + j]
										* cellWidth,
						-scrollY + (i + startRow) * cellHeight,
						Graphics.TOP | Graphics.LEFT);
			}

		}

		if (GameData.showGrid) {
			g.setClip(0, 0, 500, 500);
			for (i = 0; i < 20; i++) {
				if (i == 0) {
					for (int j = 0; j < 20; j++) {
						g.setColor(0x00ff00);
						g.drawLine(-scrollX + (startCol + j) * cellWidth, 0,
								-scrollX + (startCol + j) * cellWidth, 500);
					}
				}
				g.drawLine(0, -scrollY + (startRow + i) * cellHeight, 500,
						-scrollY + (startRow + i) * cellHeight);
			}
		}

	}

	public final void drawBackground(Graphics g) {
		g.setClip(0, 0, 240, 320);

		int backgroundXPosition = 0;

		// The background scrolls at one eighth of the map speed
		backgroundXPosition = -scrollX / 8;

		// Move the start position left of the screen edge
		backgroundXPosition %= Resources.reserveImageZ.getWidth();

		backgroundXPosition -= Resources.reserveImageZ.getWidth();
		while (backgroundXPosition >= 0)
			backgroundXPosition -= Resources.reserveImageZ.getWidth();

		// Tile the background image across the screen width
		int j = 0;
		for (j = 0; backgroundXPosition
				+ Resources.reserveImageZ.getWidth() * j <= 240; j++) {

			// Draw background image
			g.drawImage(Resources.reserveImageZ,
					backgroundXPosition + Resources.reserveImageZ.getWidth() * j, 0,
					Graphics.TOP | Graphics.LEFT);
		}

	}

	public final void updateCamera() {

		// Camera movement
		boolean bFlagX = false;
		boolean bFlagY = false;

		// Initially, not moved this frame
		this.cameraMoved = false;

		int i;
		for (i = 0; i < focusMarginX || i < focusMarginY; i++) {
			if (i < focusMarginX) {
				if (!bFlagX) {
					// Is the target within 4 pixels of the camera center?
					if (Math.abs(targetX - (scrollX + cameraOffsetX)) <= 4) {

						// Don't move the camera
						bFlagX = true;

					} else {

						// is the target to the right of the camera position?
						if (targetX - scrollX > cameraOffsetX) {

							// Only move if we have enough map to the right
							if (scrollX < tileGrid[0].length * cellWidth
									- 240) {

								scrollX += 2;
								cameraMoved = true;
							}

						} else {
							// is the target to the left of the camera position?
							if (targetX - scrollX < cameraOffsetX) {

								// Only move the camera to the left if it's not
								// already at its leftmost position.
								if (scrollX > 0) {

									scrollX -= 2;
									cameraMoved = true;
								}

							}
						}
					}
				}
			}

			if (i < focusMarginY) {
				if (!bFlagY) {
					// Is the target within 4 pixels of the camera center?
					if (Math.abs(targetY - (scrollY + cameraOffsetY)) <= 4) {

						bFlagY = true;

					} else {

						// Should the camera move down?
						if (targetY - scrollY > cameraOffsetY) {

							// Don't move the camera down too much
							if (scrollY < tileGrid.length * cellHeight
									- 320) {

								scrollY += 2;
								this.cameraMoved = true;
							}

						} else {

							if (targetY - scrollY < cameraOffsetY) {
								// Only move up if the camera's not
								// already at the top
								if (scrollY > 0) {

									scrollY -= 2;
									this.cameraMoved = true;
								}
							}
						}
					}
				}
			}

			if (bFlagX && bFlagY) {
				// Enough camera movement has been completed
				return;
			}
		}
	}

	// Check if any tile below the x,y position has collision attributes
	public final boolean hasSolidBelow(int x, int y) {
		// Base tile
		int columnA = x / cellWidth;
		int rowA = y / cellHeight + 1;

		// index
		int i = 0;

		// Bottom edge of the level?
		if (rowA == tileGrid.length - 1) {
			return false;
		}

		// Scan the rows below, from top to bottom
		for (i = rowA + 1; i < tileGrid.length; i++) {

			// grab the tile code of the map cell at the column and current row
			short value = (short) (this.tileGrid[i][columnA] == -1 ? 0
					: this.tileAttributes[this.tileGrid[i][columnA]]);

			// Does the tile indicate a collision block?
			if (value != 0) {

				return true;
			}
		}

		return false;
	}

	public final short getTileAttribute(int x, int y) {
		try {
			short tileA;
			if ((tileA = (short) tileGrid[y / cellHeight][x
					/ cellWidth]) == -1) {
				return 0;
			} else {
				return tileAttributes[tileA];
			}

		} catch (Exception e) {
			return 128;
		}
	}

	// Check if the tile at the col,row has no attributes
	public final boolean isWalkable(int col, int row) {
		try {
			short tileA;
			if ((tileA = (short) tileGrid[row][col]) == -1) {
				return true;
			}

			switch (tileAttributes[tileA]) {
				case 0 :
				case -1 :
					return true;
			}

		} catch (Exception e) {
			return false;
		}

		return false;
	}

	// Check if the tile at the col,row blocks movement
	public final boolean isBlocked(int col, int row) {
		try {
			short tileA;
			if ((tileA = (short) tileGrid[row][col]) == -1) {
				return false;
			}
			switch (tileAttributes[tileA]) {
				case -1 :
				case 0 :
				case 32 :
					return false;
				case 1 :
				case 2 :
				case 4 :
				case 8 :
				case 16 :
					return false;
			}

		} catch (Exception e) {
			return true;
		}

		return true;
	}

	public final short getFootingFlags(Object obj) {
		try {
			// Get the object position and width
			int objX = 0;
			int objY = 0;
			byte objWidth = 0;
			if (obj instanceof Monster) {
				objX = ((Monster) obj).sprite.x;
				objY = ((Monster) obj).sprite.y;
				objWidth = ((Monster) obj).width;
				if (((Monster) obj).blocked) {
					return 128;
				}
			} else if (obj instanceof Npc) {
				objX = ((Npc) obj).sprite.x;
				objY = ((Npc) obj).sprite.y;
				objWidth = 15;
			} else if (obj instanceof Player2) {
				objX = ((Player2) obj).sprite.x;
				objY = ((Player2) obj).sprite.y;
				objWidth = 25;
			}

			short tileA = (short) -1;
			if (this.tileGrid[objY / cellHeight][objX
					/ cellWidth] != (byte) -1) {
				tileA = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][objX / cellWidth]];
			}
			if (tileA == -1) {
				tileA = 0;
			}
			short leftAttr = (short) -1;
			if (this.tileGrid[objY / cellHeight][(objX - objWidth / 2)
					/ cellWidth] != (byte) -1) {
				leftAttr = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][(objX - objWidth / 2) / cellWidth]];
			}
			if (leftAttr == -1) {
				leftAttr = 0;
			}
			short rightAttr = (short) -1;
			if (this.tileGrid[objY / cellHeight][(objX + objWidth / 2)
					/ cellWidth] != (byte) -1) {
				rightAttr = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][(objX + objWidth / 2) / cellWidth]];
			}

			if (rightAttr == -1) {
				rightAttr = 0;
			}
			if ((tileA & 4) != 0) {
				return 4;
			}
			if ((tileA & 1) != 0) {
				return 1;
			}
			if ((tileA & 2) != 0) {
				return 2;
			}
			if ((tileA & 8) != 0) {
				return 8;
			}
			if (((tileA & 64) != 0) || ((leftAttr & 64) != 0)
					|| ((rightAttr & 64) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 64;
			}

			if (((tileA & 16) != 0) || ((leftAttr & 16) != 0)
					|| ((rightAttr & 16) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 16;
			}

			if (((tileA & 128) != 0) || ((leftAttr & 128) != 0)
					|| ((rightAttr & 128) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 128;
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	public final short getWallFlags(Object obj) {
		try {
			// Get the position a third of a cell ahead of the object and its width
			int objX = 0;
			int objY = 0;
			byte objWidth = 0;
			int centerX = 0;

			if (obj instanceof Monster) {
				centerX = ((Monster) obj).sprite.x;
				objY = ((Monster) obj).sprite.y;
				// Look ahead in the facing direction
				if (((Monster) obj).sprite.flipped) {
					objX = centerX - cellWidth / 3;
				} else {
					objX = centerX + cellWidth / 3;
				}

				objWidth = ((Monster) obj).width;
				if (((Monster) obj).blocked) {
					return 128;
				}
			}
			short tileA = (short) -1;
			if (this.tileGrid[objY / cellHeight][objX
					/ cellWidth] != (byte) -1) {
				tileA = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][objX / cellWidth]];
			}
			if (tileA == -1) {
				tileA = 0;
			}
			short leftAttr = (short) -1;
			if (this.tileGrid[objY / cellHeight][(objX - objWidth / 2)
					/ cellWidth] != (byte) -1) {
				leftAttr = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][(objX - objWidth / 2) / cellWidth]];
			}
			if (leftAttr == -1) {
				leftAttr = 0;
			}
			short rightAttr = (short) -1;
			if (this.tileGrid[objY / cellHeight][(objX + objWidth / 2)
					/ cellWidth] != (byte) -1) {
				rightAttr = this.tileAttributes[this.tileGrid[objY
						/ cellHeight][(objX + objWidth / 2) / cellWidth]];
			}

			if (rightAttr == -1) {
				rightAttr = 0;
			}
			if ((tileA & 4) != 0) {
				return 4;
			}
			if ((tileA & 1) != 0) {
				return 1;
			}
			if ((tileA & 2) != 0) {
				return 2;
			}
			if ((tileA & 8) != 0) {
				return 8;
			}
			if (((tileA & 64) != 0) || ((leftAttr & 64) != 0)
					|| ((rightAttr & 64) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 64;
			}

			if (((tileA & 16) != 0) || ((leftAttr & 16) != 0)
					|| ((rightAttr & 16) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 16;
			}

			if (((tileA & 128) != 0) || ((leftAttr & 128) != 0)
					|| ((rightAttr & 128) != 0)) {
				if (objY % cellHeight != 0) {
					return -1;
				}
				return 128;
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	// Check the tiles 24 pixels left of the object for collision attributes
	// x - X position of the object
	// y - Y position of the object
	// h - unused
	// topY - height above y of the upper test point
	public final int getCeilingFlagsLeft(int x, int y, int h, int topY) {
		try {
			// Start one pixel above the given position
			y--;

			short tileA1 = -1;
			short tileA2 = -1;

			// Calculate tiles
			int column_A = (x - 24) / cellWidth;
			int row_A = (y - topY) / cellHeight;

			if (tileGrid[row_A][column_A] != -1) {
				tileA1 = tileAttributes[tileGrid[row_A][column_A]];
			}

			column_A = (x - 24) / cellWidth;
			row_A = (y - 1) / cellHeight;

			if (tileGrid[row_A][column_A] != -1) {
				tileA2 = tileAttributes[tileGrid[row_A][column_A]];
			}

			if (tileA1 == -1) {
				tileA1 = 0;
			}

			if (tileA2 == -1) {
				tileA2 = 0;
			}

			if (tileA1 != 0 || tileA2 != 0) {

				if ((tileA2 & 4) != 0) {

					return 4;
				}

				if ((tileA2 & 1) != 0) {

					return 1;
				}
				if ((tileA2 & 2) != 0) {

					return 2;
				}
				if ((tileA2 & 8) != 0) {

					return 8;
				}
				if (((tileA1 & 128) != 0) || ((tileA2 & 128) != 0)) {

					return 128;
				}
				if (((tileA1 & 32) != 0) || ((tileA2 & 32) != 0)) {

					return 128;
				}
			} else {
				return 0;
			}

		} catch (Exception e) {
			return 128;
		}

		return 0;
	}

	// Check the tiles 24 pixels right of the object for collision attributes
	// x - X position of the object
	// y - Y position of the object
	// h - unused
	// topY - height above y of the upper test point
	public final int getCeilingFlagsRight(int x, int y, int h, int topY) {
		try {
			// Start one pixel above the given position
			y--;

			// Base tile
			int column_A;
			int row_A;

			short tileA1 = -1;
			short tileA2 = -1;

			// Calculate tiles
			column_A = (x + 24) / cellWidth;
			row_A = (y - topY) / cellHeight;

			if (tileGrid[row_A][column_A] != -1) {
				tileA1 = tileAttributes[this.tileGrid[row_A][column_A]];
			}

			column_A = (x + 24) / cellWidth;
			row_A = (y - 1) / cellHeight;
			if (tileGrid[row_A][column_A] != -1) {
				tileA2 = tileAttributes[this.tileGrid[row_A][column_A]];
			}

			if (tileA1 == -1) {
				tileA1 = 0;
			}

			if (tileA2 == -1) {
				tileA2 = 0;
			}
			if (tileA1 != 0 || tileA2 != 0) {

				if ((tileA2 & 2) != 0) {

					return 2;
				}

				if ((tileA2 & 8) != 0) {

					return 8;
				}
				if ((tileA2 & 4) != 0) {

					return 4;
				}
				if ((tileA2 & 1) != 0) {

					return 1;
				}
				if (((tileA1 & 128) != 0) || ((tileA2 & 128) != 0)) {

					return 128;
				}
				if (((tileA1 & 32) != 0) || ((tileA2 & 32) != 0)) {

					return 128;
				}
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 128;
		}
		return 0;
	}

	// Check if the cells one cell height above the object are free of solid tiles
	// x - X position of the object
	// y - Y position of the object
	// h - object width
	// topY - unused
	public final boolean isPassable(int x, int y, int h, int topY) {
		try {
			// Test the left and right edges of the object
			short tileA1 = -1;
			short tileA2 = -1;

			if (tileGrid[(y - cellHeight) / cellHeight][(x - h / 2)
					/ cellWidth] != -1) {
				tileA1 = tileAttributes[this.tileGrid[(y - cellHeight)
						/ cellHeight][(x - h / 2) / cellWidth]];
			}

			if (tileGrid[(y - cellHeight) / cellHeight][(x + h / 2)
					/ cellWidth] != -1) {
				tileA2 = tileAttributes[this.tileGrid[(y - cellHeight)
						/ cellHeight][(x + h / 2) / cellWidth]];
			}

			if (tileA1 == -1) {
				tileA1 = 0;
			}

			if (tileA2 == -1) {
				tileA2 = 0;
			}

			if (tileA1 == 128 || tileA2 == 128) {
				return false;
			} else {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
	}

	public final void createBuffer(int width, int height) {
		// if given width and height is not multiple of cell width and height,
		// then make it multiple
		if ((width % cellWidth) != 0) {
			width = (width / cellWidth + 1) * cellWidth;
		}

		if ((height % cellHeight) != 0) {
			height = (height / cellHeight + 1) * cellHeight;
		}
		try {
			needsRedraw = true;

			viewWidth = width;
			viewHeight = height;

			bufferWidth = viewWidth + 2 * cellWidth;
			bufferHeight = viewHeight + 2 * cellWidth;

			bufferImage = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = bufferImage.getGraphics();

			// we will draw cell strips from source cell image

			cellImageCols = Resources.reserveImage.getWidth() / cellWidth;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Map.getMapInstance err!");
		}
	}

	public static final void drawBufferPart(boolean mark, int bx, int by, int w,
			int h, int screenx, int screeny) {
		// Clip to the target area and draw the matching part of the buffer
		Game.graphics.setClip(screenx, screeny, w, h);
		Game.graphics.clipRect(screenx, screeny, w, h);

		Game.graphics.drawImage(bufferImage, screenx - bx, screeny - by,
				Graphics.TOP | Graphics.LEFT);
	}

	public final void updateItems() {
		for (int i = 0; i < items.length; i++) {
			items[i].update(i);

		}
	}

	public final void updateEnemies() {
		// Update every enemy
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].update();
			}
		}

	}

	public final void updateDoors() {
		// Update every block
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i] != null) {
				blocks[i].update();
			}
		}
	}

	public final void updateTraps() {
		// Update every trap
		for (int i = 0; i < traps.length; i++) {
			if (traps[i] != null) {
				traps[i].update();
			}
		}

	}

	public final void updateActiveItems() {
		// Render the items that are flagged as touching their target
		for (int i = 0; i < items.length; i++) {
			if (!items[i].touchingTarget) {
				continue;
			}

			items[i].render();
		}
	}

	public final void updateActiveEnemies() {
		// Render the enemies that are on screen
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				continue;
			}
			if (!enemies[i].onScreen) {
				continue;
			}

			enemies[i].render();
		}
	}

	public final void updateActiveDoors() {
		// Render the blocks that carry a rider
		for (int i = 0; i < blocks.length; i++) {
			if (blocks[i] == null) {
				continue;
			}
			if (blocks[i].riderPresent == false) {
				continue;
			}

			blocks[i].render();
		}
	}

	public final void updateActiveTraps() {
		// Traps are skipped while disabled
		if (GameData.trapsDisabled) {
			return;
		}

		// Render the active traps
		for (int i = 0; i < traps.length; i++) {
			if (traps[i] == null) {
				continue;
			}
			if (!traps[i].active) {
				continue;
			}

			traps[i].render();
		}
	}

	public final int findItemIndexByType(int type) {
		int i = 0;
		for (i = 0; i < this.items.length; i++) {
			if (this.items[i].weapon == type) {
				return i;
			}
		}

		return -1;
	}

	// Main map renderer
	public final void render(Graphics g) {
		// copy the scroll position
		int scrollX = this.scrollX;
		int scrollY = this.scrollY;

		// set a few constants to avoid repeated field look ups
		int vPW = viewWidth;
		int vPH = viewHeight;
		int cW = this.cellWidth;
		int cH = cellHeight;

		if ((!isCompact) || bufferImage == null) {

			renderScene();
			return;

		}

		// compute the visible section

		int left = scrollX / cW;
		int right = left + (vPW / this.cellWidth) + 1;

		int top = scrollY / cH;
		int bottom = top + (vPH / cellHeight) + 1;

		// keep the column and row index within the bounds of the map

		if (bottom > this.tilesHigh - 1) {
			bottom = tilesHigh - 1;
		}

		if (right > tilesWide - 1) {
			right = tilesWide - 1;
		}

		// on a full redraw, clear the buffer, draw all visible cells and
		// remember the buffered range
		if (needsRedraw) {
			needsRedraw = false;

			int clearWidth2 = GameMap.clearWidth;

			int clearHeight2 = GameMap.clearHeight;

			GameMap.bufferGraphics.setColor(0);
			GameMap.bufferGraphics.fillRect(0, 0, clearWidth2, clearHeight2);

			this.renderCells(left, top, right, bottom);

			GameMap.firstVisibleCol = left;

			GameMap.lastVisibleCol = right;

			GameMap.firstVisibleRow = top;

			GameMap.lastVisibleRow = bottom;
		}

		// draw the columns that scrolled into view

		if (GameMap.firstVisibleCol != left) {
			int tempLeft = 0;
			int tempRight = 0;

			if (GameMap.firstVisibleCol < left) {
				tempLeft = GameMap.lastVisibleCol + 1;
				tempRight = right;
			} else {
				tempLeft = left;
				tempRight = GameMap.firstVisibleCol - 1;

			}
			this.renderCells(tempLeft, top, tempRight, bottom);

			firstVisibleCol = left;
			lastVisibleCol = right;
		}

		// draw the rows that scrolled into view

		if (GameMap.firstVisibleRow != top) {
			int tempTop = 0;
			int tempBottom = 0;

			if (GameMap.firstVisibleRow < top) {
				tempTop = GameMap.lastVisibleRow + 1;
				tempBottom = bottom;
			} else {
				tempTop = top;
				tempBottom = GameMap.firstVisibleRow - 1;
			}
			this.renderCells(left, tempTop, right, tempBottom);

			GameMap.firstVisibleRow = top;
			GameMap.lastVisibleRow = bottom;
		}

		// The buffer wraps around, so the visible part may be split at the
		// buffer edges and has to be drawn in up to four pieces.

		// starting positions visible part
		int bx = this.scrollX % GameMap.bufferWidth;
		int by = this.scrollY % GameMap.bufferHeight;

		// Ending position visible part
		int endX =
			(this.scrollX + viewWidth) % GameMap.bufferWidth;
		int endY =
			(this.scrollY + viewHeight) % GameMap.bufferHeight;

		boolean mark = true;

		if (endX > bx) {

			if (endY > by) {
				// the visible part is in one piece
				GameMap.drawBufferPart(mark, bx, by + 0, viewWidth, viewHeight,
						0, 0);

			} else {
				// draw top part
				GameMap.drawBufferPart(mark, bx, by + 0, viewWidth,
						viewHeight - endY, 0, 0);

				// draw lower part
				GameMap.drawBufferPart(mark, bx, 0, viewWidth, endY, 0,
						(viewHeight - endY));
			}
		} else {

			if (endY > by) {

				// draw left part
				GameMap.drawBufferPart(mark, bx, (by + 0),
						(viewWidth - endX), viewHeight, 0, 0);
				// draw right part
				GameMap.drawBufferPart(mark, 0, (by + 0), endX, viewHeight,
						(viewWidth - endX), 0);

			} else {
				// should draw four parts
				// upper left part
				GameMap.drawBufferPart(mark, bx, by + 0, viewWidth - endX,
						viewHeight - endY, 0, 0);

				// lower left part
				GameMap.drawBufferPart(mark, bx, 0, viewWidth - endX, endY, 0,
						(viewHeight - endY));

				// upper right part
				GameMap.drawBufferPart(mark, 0, (by + 0), endX,
						(viewHeight - endY), (viewWidth - endX), 0);

				// lower right part
				GameMap.drawBufferPart(mark, 0, 0, endX, endY,
						(viewWidth - endX), (viewHeight - endY));

			}

		}

		// reset clip to the viewport
		g.setClip(0, 0, vPW, vPH);

	}

	public final void renderCells(int startLeft, int startTop, int endRight,
			int endBottom) {
		// Draw the given range of cells into the wrapping viewport buffer

		int left = startLeft;
		int top = startTop;
		int right = endRight;
		int bottom = endBottom;

		int bufferY = (top * this.cellHeight) % GameMap.bufferHeight;

		int row = top;

		while (row <= bottom) {

			int bufferX =
				(left * this.cellWidth) % GameMap.bufferWidth;

			int column = left;

			while (column <= right) {

				byte currentCell = this.tileGrid[row][column];

				bufferGraphics.setClip(bufferX, bufferY, this.cellWidth,
						this.cellHeight);

				bufferGraphics.clipRect(bufferX, bufferY, this.cellWidth,
						this.cellHeight);

				// fill with the background colour and draw the cell from the source image
				if (this.tileGrid[row][column] >= 0) {
					bufferGraphics.setColor(0, 142, 209);
					bufferGraphics.fillRect(bufferX, bufferY, cellWidth,
							cellHeight);
					GraphicsUtil.drawTransformedImage(bufferGraphics, Resources.reserveImage,
							this.tileGrid[row][column] * cellWidth, 0,
							this.cellWidth, cellHeight, 0, bufferX, bufferY,
							Graphics.TOP | Graphics.LEFT);
				}

				// empty cells only get the background colour
				if (currentCell < 0) {
					bufferGraphics.setColor(0);
					bufferGraphics.setColor(0, 142, 209);

					bufferGraphics.fillRect(bufferX, bufferY, cellWidth,
							cellHeight);
				}

				// add cell width to buffer position

				bufferX +=
					this.cellWidth;

				// wrap around at the buffer width

				if (bufferX >= bufferWidth) {
					bufferX = bufferWidth - bufferX;
				}

				column++;
			}

			bufferY +=
				cellHeight;

			// wrap around at the buffer height

			if (bufferY >= bufferHeight) {
				bufferY = 0
						+ (bufferHeight - bufferY);
			}

			row++;
		}

	}

	public final void renderScene() {
		Graphics levelGFX = Game.graphics;
		this.drawBackground(levelGFX);
		MainMIDlet.instance.gamecanvas.drawBackgroundObjects();
		this.drawTiles(levelGFX);
	}

	// Release all game objects
	public final void release() {
		int i;

		// Release all items
		if (items != null) {
			for (i = 0; i < items.length; i++) {
				if (items[i] != null) {

					items[i].releaseSprite();
					items[i] = null;
				}
			}

		}
		// Release all enemies

		if (enemies != null) {
			for (i = 0; i < enemies.length; i++) {
				if (enemies[i] != null) {

					enemies[i].release();
					enemies[i] = null;
				}
			}

		}
		if (Game.players != null) {
			for (i = 0; i < Game.players.length; i++) {
				if (Game.players[i] != null) {

					Game.players[i].release();
					Game.players[i] = null;
				}
			}

			Game.players = null;
		}

		Game.currentPlayer = null;

		// Release all blocks
		if (blocks != null) {

			for (i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					blocks[i].releaseSprite();
					blocks[i] = null;
				}
			}
		}

		// Drop all traps
		traps = null;

		objectFlags = null;
		objectSpriteIds = null;
		objectParams = null;
		spriteIds = null;
		spriteColumns = null;
		spriteRows = null;
		spriteTypes = null;
		spriteParams = (byte[][]) null;
		buildEntries = (byte[][]) null;
		spriteNames = (String[][]) null;
		bufferImage = null;
	}

}

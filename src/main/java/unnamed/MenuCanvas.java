/*
 * Runs the game's menu screens on a 128x160 display: the main menu tree, world, level and settings
 * selection, name entry, high scores, help, info and the in-game pause menu. screenState picks
 * both the paint branch and the key branch, and setScreen is the one place that changes it and
 * resets that screen's state. handleKeys acts only while Settings.state is 6, which open sets. To
 * start play it first copies the static selections into Settings through applySettings and then
 * calls changeState(0x61). The pause menu runs on its own pair, handlePauseKeys and paintPause,
 * switched by subScreen.
 */
package unnamed;

import Default.MainMIDlet;

import javax.microedition.lcdui.Graphics;

public final class MenuCanvas {

	public byte keyIndex = 0;

	/**
	 * 0 shows the pause list and 1 shows help during pause; handlePauseKeys sets it and paintPause
	 * reads it.
	 */
	public byte subScreen = 0;

	/**
	 * Highlighted row on the settings screen; the up and down keys keep it in 1..2.
	 */
	private byte selectedField = 1;

	/**
	 * Values 0 to 11 are used; setScreen assigns it, and paint and handleKeys branch on it.
	 */
	private byte screenState = 0;

	private BitmapFont normalFont;

	private BitmapFont highlightFont;

	/**
	 * Set by the up key when the menu has more than 3 entries, and cleared when updateScroll
	 * applies it.
	 */
	private boolean scrollUpPending = false;

	private boolean scrollDownPending = false;

	/**
	 * 1-based level; the left and right keys wrap it in 1..Settings.levelCount, and drawLevelIntro
	 * reads levelIntroLabels[level - 1].
	 */
	public static byte level = 1;

	/**
	 * 1-based world; it wraps in 1..Settings.worldCount, and worlds share a name in threes, so
	 * world 5 uses worldNames[(5 - 1) / 3] = worldNames[1].
	 */
	public static byte worldNumber = 1;

	/**
	 * Wraps in 1..3 outside mode 3 and is copied to Settings.startStage.
	 */
	public static byte musicSetting = 1;

	/**
	 * Wraps in 1..9 on the first settings row and is copied to Settings.startSfx.
	 */
	public static byte sfxSetting = 1;

	public static byte difficulty = 1;

	/**
	 * One index into SaveData.playerNames for each of the three name slots; it is created by
	 * initHighScores.
	 */
	public static int[] nameLetterIndex;

	/**
	 * Rewritten from nameLetterIndex on every drawNameEntry call.
	 */
	public String[] nameBuffer;

	/**
	 * The menu being drawn and navigated; it points into the main tree, or to pauseMenu once
	 * drawPause has run.
	 */
	public MenuList currentMenu;

	public MenuList pauseMenu;

	/**
	 * For each visible slot, the index of the currentMenu item drawn there; scrolling shifts every
	 * entry by one together.
	 */
	private int[] itemOrder;

	/**
	 * Parallel to currentMenu's items and indexed by item position, not by slot.
	 */
	private String[] menuLabels;

	private String playerName;

	public static SaveData saveData;

	/**
	 * Help and info boxes are built lazily on their first draw and reused after that.
	 */
	private ScrollText helpBox;

	private ScrollText infoBox;

	/**
	 * Y position of each visible slot; its length always equals visibleCount.
	 */
	private int[] itemY;
	/**
	 * Action codes of the pause menu; they also index Strings.pauseLabels.
	 */
	private int[] pauseItems;
	private MenuList mainMenu;
	/**
	 * Number of list slots drawn; setScreen zeroes it and entering a menu sets it to 2 or 3.
	 */
	private byte visibleCount;

	/**
	 * Selected name slot, kept in 0..2.
	 */
	public byte nameCursor;

	/**
	 * The fonts are taken from GameCanvas statics, so they must exist before construction.
	 */
	public MenuCanvas() {
		normalFont = GameCanvas.blueFont;
		highlightFont = GameCanvas.yellowFont;
	}

	// Copies the menu selections into the start settings for the current game mode.
	private static void applySettings() {
		// Mode 0 copies all five selections, mode 1 fixes world 1 and difficulty and sfx at 3,
		// mode 2 only sets sfx and level to 1, and any other mode leaves Settings unchanged.
		switch (GameCanvas.gameMode) {
		case 0:
			Settings.startLevel = level;
			Settings.startWorld = worldNumber;
			Settings.startStage = musicSetting;
			Settings.startDifficulty = difficulty;
			Settings.startSfx = sfxSetting;
			return;
		case 1:
			Settings.startLevel = level;
			Settings.startWorld = 1;
			Settings.startStage = musicSetting;
			Settings.startDifficulty = 3;
			Settings.startSfx = 3;
			return;
		case 2:
			Settings.startSfx = 1;
			Settings.startLevel = 1;
			return;
		}
	}

	public final void open() {
		// State 6 is the only state in which handleKeys responds.
		Settings.state = 6;
		setScreen((byte) 0);
	}

	/**
	 * Builds a new root menu whose action list depends on two flags: urlConfigured adds action 8
	 * and hasSave adds action 5 at index 3. The submenu for action 1 gets action 10 only when
	 * saved data exists.
	 */
	private void buildMenus() {
		mainMenu = new MenuList(null, -1);
		SaveData save = null;
		int[] e;
		if (GameCanvas.urlConfigured && GameCanvas.hasSave) {
			e = (new int[] { 0, 1, 18, 5, 4, 8, 6, 7 });
		} else if (GameCanvas.urlConfigured && !GameCanvas.hasSave) {
			e = (new int[] { 0, 1, 18, 4, 8, 6, 7 });
		} else if (!GameCanvas.urlConfigured && GameCanvas.hasSave) {
			e = (new int[] { 0, 1, 18, 5, 4, 6, 7 });
		} else {
			e = (new int[] { 0, 1, 18, 4, 6, 7 });
		}
		int[] modeSelection = (new int[] { 15, 16 });
		save = new SaveData();
		int[] storyMenu;
		if (save.hasData()) {
			storyMenu = (new int[] { 9, 10, 11 });
		} else {
			storyMenu = (new int[] { 9, 11 });
		}
		mainMenu.setEntries(e);
		// Index 1 holds action 1 in all four root lists, so this fills the submenu that action 1
		// opens.
		mainMenu.getChild(1).setEntries(storyMenu);
		currentMenu = mainMenu;
	}

	private void refreshItems() {
		layoutItems(visibleCount);
	}

	/**
	 * Spreads count slots over the area between the header and the arrows. listHeight is 160 minus
	 * the header height minus four arrow heights minus 6. For three slots, with a header 20 high
	 * and arrows 8 high, listHeight = 102 and the slots sit at y 38, 72 and 106. Counts other than
	 * 2 and 3 leave every y at 0.
	 */
	private void layoutItems(byte count) {
		visibleCount = count;
		if (itemY != null) {
			itemY = null;
		}
		// A fresh array drops earlier tweaks, such as the 6-pixel shift from setupOptions.
		itemY = new int[count];
		int listHeight = 160 - Images.header.getHeight();
		listHeight -= Images.arrowUp.getHeight() * 4 + 6;
		
		switch (count) {
		case 3:
			for (int index = 0; index < count; index++) {
				itemY[index] = 18 + Images.header.getHeight() + (index * listHeight / 3);
			}
			break;
		case 2:
			for (int index = 0; index < count; index++) {
				itemY[index] = 30 + Images.header.getHeight() + (listHeight / 2 - 6) * index;
			}
		}
	}

	public final void reloadMenu() {
		prepareMenu();
	}

	/**
	 * Each label is Strings.itemLabels indexed by the item's action code, and action 5 also gets
	 * ": " and playerName appended.
	 */
	private void buildLabels(){
		menuLabels = new String[currentMenu.size()];
		for(int i=0;i<currentMenu.size();i++){
			if(currentMenu.getItem(i).action == 5){
				menuLabels[i] = new StringBuffer().append(Strings.itemLabels[currentMenu.getItem(i).action]).append(": ").append(
						playerName).toString();
			}else{
				menuLabels[i] =  Strings.itemLabels[currentMenu.getItem(i).action];
			}
		}
	}

	/**
	 * Rebuilds the whole menu tree from scratch, then lays out the three slots newGame asks for
	 * and resets itemOrder to 0, 1, 2.
	 */
	private void prepareMenu() {
		newGame();
		layoutItems(visibleCount);
		buildLabels();
		itemOrder = new int[visibleCount];
		for (int i = 0; i < visibleCount; i++) {
			itemOrder[i] = i;
		}
	}

	public final void setScreen(byte screen) {
		// Negative screens are ignored and leave the current screen unchanged.
		if (screen < 0) {
			return;
		}
		screenState = screen;
		// Zeroed so that screens without a list draw no slots; screens 0 and 3 set it again.
		visibleCount = 0;
		switch (screen) {
		case 0:
			currentMenu = mainMenu;
			enterMenu();
			return;
		case 1:
			resetLevel();
			return;
		case 2:
			return;
		case 3:
			setupOptions();
			return;
		case 4:
			if (helpBox != null) {
				// Rewinds the help text so that reopening it starts at the top.
				helpBox.position = 0;
				helpBox.complete = false;
				helpBox.visible = true;
			}
			return;
		case 5:
			if (infoBox != null) {
				infoBox.position = 0;
				infoBox.complete = false;
				infoBox.visible = true;
			}
			return;
		case 6:
			return;
		case 8:
			loadHighScores();
			return;
		case 9:
			initHighScores();
			return;
		case 10:
			Settings.musicMode = 0;
			Settings.sfxMode = 1;
			return;
		case 11:
			Settings.musicMode = 1;
			Settings.sfxMode = 0;
			return;
		}
	}

	/**
	 * Labels are rebuilt first because they depend on currentMenu. The menu's own action then
	 * picks the slot count: -1 (the root) rebuilds everything through newGame, 1 uses
	 * continueGame, and 2 shows two slots in mode 3. itemOrder is then reset to the identity over
	 * visibleCount slots.
	 */
	public final void enterMenu() {
		buildLabels();
		switch (currentMenu.action) {
		case -1:
			newGame();
			break;
		case 0:
			GameCanvas.gameMode = 0;
			break;
		case 1:
			continueGame();
			break;
		case 2:
			visibleCount = 2;
			currentMenu.setIndex(0);
			GameCanvas.gameMode = 3;
			break;
		}
		refreshItems();
		itemOrder = new int[visibleCount];
		for (int i = 0; i < visibleCount; i++) {
			itemOrder[i] = i;
		}
	}

	/**
	 * Starting on index 1 puts the selection in the middle slot, which drawMenuItems highlights
	 * for long menus.
	 */
	private void newGame() {
		saveData = new SaveData();
		buildMenus();
		visibleCount = 3;
		currentMenu.setIndex(1);
	}

	private void continueGame() {
		GameCanvas.gameMode = 1;
		// Menus with fewer than 3 entries show only 2 slots, so itemOrder never points past the
		// end.
		if (currentMenu.size() >= 3) {
			visibleCount = 3;
		} else {
			visibleCount = 2;
		}
		currentMenu.setIndex(0);
		System.out.println(new StringBuffer().append("setIndex ==").append(
				currentMenu.selectedIndex).toString());
	}

	private static void resetLevel() {
		level = 1;
	}

	/**
	 * Resets the three values to 1, lays out three rows shifted 6 pixels down and focuses the
	 * first row.
	 */
	private void setupOptions() {
		musicSetting = 1;
		sfxSetting = 1;
		difficulty = 1;
		layoutItems((byte) 3);
		for (int i = 0; i < 3; i++) {
			itemY[i] += 6;
		}
		selectedField = 1;
	}

	/**
	 * Dispatches drawing on screenState. On screen 0 the list and arrows are drawn only for menus
	 * whose action is -1, 1 or 2, and the soft keys depend on the flags of currentMenu.
	 */
	public final void paint(Graphics g) {
		if (screenState == 0) {
			switch (currentMenu.action) {
			case -1:
			case 1:
			case 2:
				drawBackground(g);
				drawMenuItems(g);
				g.drawImage(Images.arrowUp, 64, Images.header.getHeight() + 4,
						3);
				g.drawImage(Images.arrowDown, 64, 150, 3);
				break;
			default:
				break;
			}
			if (currentMenu.showRightKey()) {
				drawSoftKeys(g, "", Strings.softKeys[1]);
			}
			if (currentMenu.showLeftKey()) {
				drawSoftKeys(g, Strings.softKeys[0], "");
			}
		} else if (screenState == 1) {
			drawLevelIntro(g);
		} else if (screenState == 2) {
			drawBackground(g);
			drawLevelSelect(g);
			normalFont.drawText(g, Strings.itemLabels[13], 64, Images.header
					.getHeight()
					+ 5, 3);
			drawSoftKeys(g, Strings.softKeys[0], Strings.softKeys[1]);
		} else if (screenState == 3) {
			drawBackground(g);
			normalFont.drawText(g, Strings.itemLabels[14], 64, Images.header
					.getHeight()
					+ 5, 3);
			drawSoftKeys(g, Strings.softKeys[0], Strings.softKeys[1]);
			drawSettings(g);
		} else if (screenState == 4) {
			drawHelp(g);
		} else if (screenState == 5) {
			drawInfo(g);
		} else if (screenState == 8) {
			drawHighScores(g);
		} else if (screenState == 9) {
			drawNameEntry(g);
		}
	}

	public static void clearScreen(Graphics g) {
		// Fills the whole 128x160 screen with the grey 0x696969.
		g.setColor(6908265);
		g.fillRect(0, 0, 128, 160);
	}

	private static void drawBackground(Graphics g) {
		g.setColor(6908265);
		g.fillRect(0, 0, 128, 160);
		// Anchor 17 is TOP|HCENTER, so the header hangs centred from the top edge.
		g.drawImage(Images.header, 64, 0, 17);
	}

	/**
	 * Draws two rows: the sfx value and the difficulty value. Each label is drawn at x 54 and its
	 * value at x 85. The value is framed by border images at x 72 and at 92 plus the measured
	 * width of "0". Only the row matching selectedField uses the highlight font.
	 */
	private void drawSettings(Graphics g) {
		String sfxValue = "0";
		int rightX = 72 + 20 + normalFont.measure(sfxValue.toCharArray());
		g.drawImage(Images.borderLeft, 72, itemY[0], 6);
		g.drawImage(Images.borderLeft, 72, itemY[1], 6);
		g.drawImage(Images.borderRight, rightX, itemY[0], 6);
		g.drawImage(Images.borderRight, rightX, itemY[1], 6);
		BitmapFont font = this.selectedField == 1 ? highlightFont : normalFont;
		font.drawText(g, new StringBuffer().append(Strings.settingLabels[0])
				.append(" :").toString(), 54, itemY[0], 10);
		font.drawText(g, new StringBuffer().append("").append(sfxSetting)
				.toString(), 85, itemY[0], 6);
		font = this.selectedField == 2 ? highlightFont : normalFont;
		font.drawText(g, new StringBuffer().append(Strings.settingLabels[1])
				.append(" :").toString(), 54, itemY[1], 10);
		font.drawText(g, new StringBuffer().append("").append(difficulty)
				.toString(), 85, itemY[1], 6);
	}

	/**
	 * The two borders mirror each other about the centre: x on the left and 128 - x on the right,
	 * both centred on y 90.
	 */
	private static void drawBorders(Graphics g, int x) {
		g.setClip(0, 0, 128, 160);
		g.drawImage(Images.borderLeft, x, 90, 3);
		g.drawImage(Images.borderRight, 128 - x, 90, 3);
	}

	private void drawLevelSelect(Graphics g) {
		int labelWidth = normalFont.measure(Strings.worldNames[(worldNumber - 1)
				/ 3].toCharArray());
		// When the name alone is wider than 100 pixels, the name and number are wrapped into a
		// 100-pixel box instead of drawn on one line.
		if (labelWidth > 100) {
			String text = new StringBuffer()
					.append(Strings.worldNames[(worldNumber - 1) / 3])
					.append(" ").append(worldNumber).toString();
			normalFont.drawWrapped(g, text, 14, 90, 100);
		} else {
			normalFont.drawText(g, new StringBuffer().append(
					Strings.worldNames[(worldNumber - 1) / 3]).append(" ")
					.append(worldNumber).toString(), 64, 90, 3);
		}
		drawBorders(g, 15);
	}

	private void drawLevelIntro(Graphics g) {
		drawBackground(g);
		normalFont.drawText(g, Strings.levelIntroLabels[level - 1], 64, 144, 3);
		GameCanvas.yellowFont.drawText(g, Strings.itemLabels[12], 64, Images.header
				.getHeight()
				+ 5, 3);
	}

	/**
	 * Draws slot index with the label of item itemOrder[index]. When hasSave is set, label 3
	 * (action 5 in those root lists) is rebuilt with the player name on a copy, so menuLabels
	 * stays unchanged. Labels wider than 100 pixels wrap at width 92.
	 */
	private void drawItem(Graphics g, BitmapFont font, int index) {
		String[] labels = new String[menuLabels.length];
		for (int j = 0; j < menuLabels.length; j++) {
			labels[j] = menuLabels[j];
		}
		if (labels.length > 3 && GameCanvas.hasSave) {
			labels[3] = new StringBuffer().append(Strings.itemLabels[5])
					.append(": ").append(playerName).toString();
		}
		if (font.measure(labels[itemOrder[index]].toCharArray()) > 100) {
			font.drawWrapped(g, labels[itemOrder[index]], 64, itemY[index], 92);
		} else {
			font.drawText(g, labels[itemOrder[index]], 64, itemY[index], 3);
		}
	}

	private void drawMenuItems(Graphics g) {
		if (normalFont != null) {
			BitmapFont font = null;
			for (int i = 0; i < visibleCount; i++) {
				// Longer menus scroll under a fixed cursor, so the middle slot is the highlighted
				// one; shorter menus highlight the slot equal to selectedIndex.
				if (currentMenu.size() > 3) {
					font = (i == 1) ? highlightFont : normalFont;
				} else {
					font = (i == currentMenu.selectedIndex) ? highlightFont
							: normalFont;
				}
				drawItem(g, font, i);
			}
		}
		// Restores the full-screen clip after drawing the items.
		g.setClip(0, 0, 128, 160);
	}

	/**
	 * The left text starts at x 2. The right text ends at x 126, placed by subtracting its
	 * measured width. Both sit font height plus 3 pixels above the bottom edge, and a null text is
	 * skipped.
	 */
	public static void drawSoftKeys(Graphics g, String left, String right) {
		BitmapFont font = GameCanvas.blueFont;
		if (left != null) {
			font.drawText(g, left, 2, 160 - font.height - 3, 20);
		}
		if (right != null) {
			font.drawText(g, right, 126 - font.measure(right.toCharArray()),
					160 - font.height - 3, 20);
		}
	}

	/**
	 * Moves every slot one item back and wraps below 0 to the last item; with 6 items, 0,1,2
	 * becomes 5,0,1.
	 */
	private void scrollUp() {
		scrollUpPending = false;
		layoutItems(visibleCount);
		for (int i = 0; i < visibleCount; i++) {
			itemOrder[i]--;
			if (itemOrder[i] < 0) {
				itemOrder[i] = currentMenu.size() - 1;
			} else if (itemOrder[i] > currentMenu.size()) {
				itemOrder[i] = 0;
			}
		}
	}

	/**
	 * Moves every slot one item forward and wraps past the last item to 0; with 6 items, 4,5,0
	 * becomes 5,0,1.
	 */
	private void scrollDown() {
		layoutItems(visibleCount);
		scrollDownPending = false;
		for (int i = 0; i < visibleCount; i++) {
			itemOrder[i]++;
			if (itemOrder[i] < 0) {
				itemOrder[i] = currentMenu.size() - 1;
			} else if (itemOrder[i] > currentMenu.size() - 1) {
				itemOrder[i] = 0;
			}
		}
	}

	/**
	 * Applies any scroll the key handler requested, but only when 3 or more slots are visible;
	 * with 2 slots the flags stay set.
	 */
	public final void updateScroll() {
		if (visibleCount >= 3) {
			if (scrollDownPending) {
				scrollDown();
			}
			if (scrollUpPending) {
				scrollUp();
			}
		}
	}

	/**
	 * Only the first matching key group is handled per call, in this order: confirm (262144 or
	 * 65536), back (131072), down (2), up (1), left (4), right (8). Name entry has its own
	 * handler.
	 */
	public final void handleKeys() {
		if (Settings.state != 6) {
			return;
		}
		if (screenState == 9) {
			handleNameEntry();
			return;
		}
		if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
			switch (screenState) {
			case 0:
				// Action codes are the values placed in the menu lists by buildMenus.
				switch ((byte) (currentMenu.getCurrentItem().action)) {
				// Starts a normal game from level 1 by going to the world selection screen.
				case 0:
					GameCanvas.gameMode = 0;
					level = 1;
					setScreen((byte) 2);
					Settings.messagePending = false;
					break;
				case 1:
					currentMenu = currentMenu.getCurrentItem();
					enterMenu();
					Settings.messagePending = false;
					break;
				case 2:
					currentMenu = currentMenu.getCurrentItem();
					enterMenu();
					Settings.messagePending = false;
					break;
				case 4:
					setScreen((byte) 4);
					break;
				case 5:
					break;
				case 6:
					setScreen((byte) 5);
					break;
				case 7:
					GameCanvas.showMessage("DO YOU WANT TO QUIT ?", 3, (byte) 2);
					return;
				case 8:
					// Exits only when the app URL parameter is present; otherwise the key is
					// ignored.
					if (GameCanvas.appUrlParam != null) {
						MainMIDlet.instance.exit();
						break;
					}
					return;
				case 9:
					// With saved data, a confirmation message is shown; without it, play goes
					// straight to name entry at level 1. The total score is reset either way.
					SaveData s = new SaveData();
					if (s.hasData()) {
						GameCanvas.showMessage(
								"DO YOU WANT TO DELETE YOUR SAVED GAME?", 0,
								(byte) 2);
					} else {
						level = 1;
						setScreen((byte) 9);
					}
					GameCanvas.totalScore = 0;
					break;
				case 10:
					// Starts play only when saved data exists; otherwise the settings are still
					// applied but the state does not change.
					applySettings();
					SaveData save = new SaveData();
					if (save.hasData()) {
						MainMIDlet.instance.gamecanvas
								.changeState((byte) 0x61);
						break;
					}
					return;
				case 11:
					GameCanvas.gameMode = 2;
					applySettings();
					MainMIDlet.instance.gamecanvas.changeState((byte) 0x61);
					break;
				case 15:
					// The chosen outcome is stored before the level intro screen reads the mode.
					GameCanvas.setMissionOutcome((byte) 0);
					setScreen((byte) 1);
					break;
				case 16:
					GameCanvas.setMissionOutcome((byte) 1);
					setScreen((byte) 1);
					break;
				case 18:
					setScreen((byte) 8);
					break;
				default:
					return;
				}
				break;
			case 1:
				// Proceeds only for unlocked levels. Mode 0 goes to world selection and mode 1 to
				// name entry. Mode 3 goes to world selection for outcome 0, otherwise to screen
				// 11.
				switch (GameCanvas.gameMode) {
				case 0:
					if (level <= Settings.unlockedLevels) {
						setScreen((byte) 2);
					} else {
						return;
					}
					break;
				case 1:
					if (level <= Settings.unlockedLevels) {
						setScreen((byte) 9);
					} else {
						return;
					}
					break;
				case 3:
					if (GameCanvas.getMissionOutcome() == 0) {
						if (level <= Settings.unlockedLevels) {
							setScreen((byte) 2);
						} else {
							return;
						}
					} else if (level <= Settings.unlockedLevels) {
						setScreen((byte) 11);
					} else {
						return;
					}
				}
				break;
			case 2:
				setScreen((byte) 3);
				return;
			case 3:
				// In mode 3 the settings screen leads to screen 10 instead of starting play.
				if (GameCanvas.gameMode == 3) {
					setScreen((byte) 10);
					return;
				} else {
					applySettings();
					MainMIDlet.instance.gamecanvas
							.changeState((byte) 0x61);
				}
				break;
			case 7:
				return;
			}
			return;
		} else if (KeyInput.isPressed(131072)) {
			// Back leaves screens 1, 2, 4, 5 and 8 for the main menu, goes from settings to world
			// selection, from 10 to settings and from 11 to level intro. On the main menu it
			// climbs to the parent menu, if there is one.
			switch (screenState) {
			case 1:
				setScreen((byte) 0);
				return;
			case 2:
				setScreen((byte) 0);
				return;
			case 3:
				setScreen((byte) 2);
				return;
			case 4:
			case 5:
			case 8:
				setScreen((byte) 0);
				break;
			case 0:
				if (currentMenu.parent != null) {
					currentMenu = currentMenu.parent;
					enterMenu();
					return;
				}
				break;
			case 10:
				setScreen((byte) 3);
				return;
			case 11:
				setScreen((byte) 1);
				return;
			}
		} else if (KeyInput.isPressed(2)) {
			switch (screenState) {
			case 3:
				// Both branches wrap 3 back to 1, so the row stays in 1..2.
				selectedField++;
				if (GameCanvas.gameMode != 3) {
					selectedField = (byte) (selectedField > 2 ? 1
							: selectedField);
				} else {
					selectedField = (byte) (selectedField > 2 ? 1
							: selectedField);
				}
				return;
			case 0:
				// Long menus also queue a scroll, so the list moves while the highlight stays in
				// the middle slot.
				if (currentMenu.size() > 3) {
					scrollDownPending = true;
					currentMenu.pressDown(true);
				} else {
					currentMenu.pressDown(true);
				}
				return;
			}
		} else if (KeyInput.isPressed(1)) {
			switch (screenState) {
			case 3:
				selectedField--;
				if (GameCanvas.gameMode != 3) {
					selectedField = (byte) (selectedField < 1 ? 2
							: selectedField);
				} else {
					selectedField = (byte) (selectedField < 1 ? 2
							: selectedField);
				}
				return;
			case 0:
				if (currentMenu.size() > 3) {
					scrollUpPending = true;
					currentMenu.pressUp(true);
				} else {
					currentMenu.pressUp(true);
				}
				return;
			}
		} else if (KeyInput.isPressed(4)) {
			switch (screenState) {
			case 1:
				level--;
				// Stepping below 1 wraps to the last level.
				level = (byte) (level < 1 ? Settings.levelCount : level);
				return;
			case 2:
				normalFont.restartScroll = true;
				worldNumber--;
				worldNumber = (byte) (worldNumber < 1 ? Settings.worldCount
						: worldNumber);
				return;
			case 3:
				switch (selectedField) {
				case 1:
					sfxSetting--;
					sfxSetting = (byte) (sfxSetting < 1 ? 9
							: sfxSetting);
					return;
				case 2:
					difficulty--;
					difficulty = (byte) (difficulty < 1 ? 9
							: difficulty);
					return;
				case 3:
					byte value;
					// In mode 3 the third field stays at 1; otherwise it wraps in 1..3.
					if (GameCanvas.gameMode == 3) {
						value = 1;
					} else {
						musicSetting--;
						value = (byte) (musicSetting < 1 ? 3
								: musicSetting);
					}
					musicSetting = value;
					return;
				}
				return;
			}
		} else if (KeyInput.isPressed(8)) {
			switch (screenState) {
			case 1:
				level++;
				level = (byte) (level > Settings.levelCount ? 1 : level);
				return;
			case 2:
				normalFont.restartScroll = true;
				worldNumber++;
				worldNumber = (byte) (worldNumber > Settings.worldCount ? 1
						: worldNumber);
				return;
			case 3:
				switch (selectedField) {
				case 1:
					sfxSetting++;
					sfxSetting = (byte) (sfxSetting > 9 ? 1
							: sfxSetting);
					return;
				case 2:
					difficulty++;
					difficulty = (byte) (difficulty > 9 ? 1
							: difficulty);
					return;
				case 3:
					byte value;
					if (GameCanvas.gameMode == 3) {
						value = 1;
					} else {
						musicSetting++;
						value = (byte) (musicSetting > 3 ? 1
								: musicSetting);
					}
					musicSetting = value;
					return;
				}
				return;
			}
		}
	}

	/**
	 * While paused, confirm also accepts key 512 and runs the selected action. Back resumes the
	 * mission. Up and down move the selection with the false flag. On the help subscreen, only
	 * back is handled, returning to the list.
	 */
	public final void handlePauseKeys() {
		if (Settings.debugLog) {
			System.out.println(new StringBuffer().append("Menu index =").append(
					currentMenu.getCurrentItem().action).toString());
			System.out.println(new StringBuffer().append(" index =").append(
					keyIndex).toString());
		}
		switch (subScreen) {
		case 0:
			if (KeyInput.isPressed(262144) || KeyInput.isPressed(512)
					|| KeyInput.isPressed(65536)) {
				switch ((byte) (currentMenu.getCurrentItem().action)) {
				case 0:
					GameCanvas.startMission();
					return;
				case 1:
					GameCanvas.showMessage(
							"DO YOU WANT TO RESTART?", 6,
							(byte) 2);
					return;
				case 2:
					// Action 2 does nothing here, and drawPause draws no row for it.
					return;
				case 3:
					subScreen = 1;
					if (helpBox != null) {
						helpBox.position = 0;
					}
					return;
				case 4:
					GameCanvas.showMessage(
							"DO YOU WANT TO RETURN TO THE MAIN MENU?", 5,
							(byte) 2);
					return;
				case 5:
					GameCanvas.showMessage(
							"DO YOU WANT TO QUIT ?", 3,
							(byte) 2);
					return;
				}
				return;
			} else if (KeyInput.isPressed(131072)) {
				GameCanvas.startMission();
				return;
			} else if (KeyInput.isPressed(1)) {
				currentMenu.pressUp(false);
				return;
			} else if (KeyInput.isPressed(2)) {
				currentMenu.pressDown(false);
				return;
			}
			return;
		case 1:	
			if (KeyInput.isPressed(131072)) {
				subScreen = 0;
			}
			return;
		}
	}

	/**
	 * Builds the pause menu once and makes it currentMenu. Its items depend on hasSave and on mode
	 * 3. Rows are spaced 115 / size pixels apart from y 30, so 6 items give rows at 30, 49 and so
	 * on up to 125.
	 */
	private void drawPause(Graphics g) {
		if (pauseMenu == null) {
			pauseMenu = new MenuList(null, -1);
			if (GameCanvas.hasSave && GameCanvas.gameMode != 3) {
				pauseItems = (new int[] { 0, 1, 2, 3, 4, 5 });
			} else if (GameCanvas.hasSave && GameCanvas.gameMode == 3) {
				pauseItems = (new int[] { 0, 2, 3, 4, 5 });
			} else if (!GameCanvas.hasSave && GameCanvas.gameMode != 3) {
				pauseItems = (new int[] { 0, 1, 3, 4, 5 });
			} else {
				pauseItems = (new int[] { 0, 3, 4, 5 });
			}
			pauseMenu.setEntries(pauseItems);
			pauseMenu.setIndex(0);
			currentMenu = pauseMenu;
		}
		normalFont.drawText(g, "PAUSE", 64, 8, 3);
		int spacing = 115 / currentMenu.size();
		for (int i = 0; i < currentMenu.size(); i++) {
			if (currentMenu.getItem(i).action != 2) {
				BitmapFont font = (i == currentMenu.selectedIndex) ? highlightFont
						: GameCanvas.blueFont;
				// Labels are looked up through pauseItems[i], which matches the i-th item's action
				// because setEntries was given the same array.
				font.drawText(g, Strings.pauseLabels[pauseItems[i]], 64,
						30 + i * spacing, 3);
			}
		}
		drawSoftKeys(g, Strings.softKeys[0], Strings.softKeys[1]);
	}

	/**
	 * Resets every name slot to letter index 0 and puts the cursor on the first slot.
	 */
	private void initHighScores() {
		nameLetterIndex = new int[3];
		nameLetterIndex[0] = 0;
		nameLetterIndex[1] = 0;
		nameLetterIndex[2] = 0;
		nameBuffer = new String[3];
		nameCursor = 0;
	}

	private void drawNameEntry(Graphics g) {
		drawBackground(g);
		// Centres three slots one "W" width w apart plus 15. With w = 8, startX = 64 - 4 - 8 - 10
		// = 42 and the slots are at 42, 65 and 88.
		int startX = 64 - normalFont.measure("W".toCharArray()) / 2
				- normalFont.measure("W".toCharArray()) - 10;
		int spacing = normalFont.measure("W".toCharArray()) + 15;
		for (int i = 0; i < 3; i++) {
			nameBuffer[i] = SaveData.playerNames[nameLetterIndex[i]];
			if (i == nameCursor) {
				highlightFont.drawText(g, nameBuffer[i], startX + i * spacing,
						105, 3);
				g.setClip(0, 0, 128, 160);
				// Arrows above and below mark the slot under the cursor.
				g.drawImage(Images.arrowDown, startX + nameCursor * spacing, 105
						+ normalFont.height + 5, 3);
				g
						.drawImage(Images.arrowUp, startX + nameCursor * spacing,
								93, 3);
			} else {
				normalFont.drawText(g, nameBuffer[i], startX + i * spacing,
						105, 3);
			}
		}
		// Minus binds tighter than >>, so x is (128 - width) / 2 and the title is centred.
		normalFont.drawText(g, " ENTER NAME", 128 - normalFont
				.measure(" ENTER NAME".toCharArray()) >> 1, 0 + Images.header.getHeight() + 3,
				20);
		drawSoftKeys(g, Strings.softKeys[0], Strings.softKeys[1]);
	}

	/**
	 * Confirm starts play and back returns to the main menu. Left and right move the cursor within
	 * 0..2 without wrapping. Up and down cycle the slot's index through playerNames with
	 * wrap-around.
	 */
	private void handleNameEntry() {
		if (KeyInput.isPressed(262144) || KeyInput.isPressed(512)
				|| KeyInput.isPressed(65536)) {
			applySettings();
			MainMIDlet.instance.gamecanvas.changeState((byte) 0x61);
		} else if (KeyInput.isPressed(131072)) {
			setScreen((byte) 0);
		} else if (KeyInput.isPressed(4)) {
			if (nameCursor > 0) {
				nameCursor--;
			}
		} else if (KeyInput.isPressed(8)) {
			if (nameCursor < 2) {
				nameCursor++;
			}
		} else if (KeyInput.isPressed(1)) {
			nameLetterIndex[nameCursor]++;
			nameLetterIndex[nameCursor] = nameLetterIndex[nameCursor] > SaveData.playerNames.length - 1 ? 0
					: nameLetterIndex[nameCursor];
		} else if (KeyInput.isPressed(2)) {
			nameLetterIndex[nameCursor]--;
			// The byte cast leaves the value unchanged while playerNames has at most 128 entries.
			nameLetterIndex[nameCursor] = nameLetterIndex[nameCursor] < 0 ? (int) (byte) (SaveData.playerNames.length - 1)
					: nameLetterIndex[nameCursor];
		}
	}

	private static void loadHighScores() {
		SaveData save = new SaveData();
		// Loading must come before formatting, since formatHighScores fills SaveData.scoreTable,
		// which drawHighScores reads.
		save.loadHighScores();
		SaveData.formatHighScores();
	}

	/**
	 * Draws nothing while saveData is null, that is before newGame has run. Each of the
	 * SaveData.scoreCount rows is spaced font height plus 4 from y 21, with the rank at x 30 and
	 * the two table columns at 52 and 88.
	 */
	private void drawHighScores(Graphics g) {
		if (MenuCanvas.saveData == null) {
			return;
		}
		clearScreen(g);
		highlightFont.drawText(g, Strings.itemLabels[18], 64, 9, 3);
		int spacing = normalFont.height + 4;
		for (int i = 0; i < SaveData.scoreCount; i++) {
			normalFont.drawText(g, new StringBuffer().append(i + 1)
					.append(".").toString(), 30, 21 + i * spacing, 20);
			normalFont.drawText(g, SaveData.scoreTable[i][0], 52, 21
					+ i * spacing, 18);
			normalFont
					.drawText(g, SaveData.scoreTable[i][1], 88, 21 + i * spacing, 18);
		}
		drawSoftKeys(g, null, Strings.softKeys[1]);
	}

	/**
	 * Clears the screen, then draws the pause list or the help text for the current subScreen.
	 */
	public final void paintPause(Graphics g) {
		clearScreen(g);
		switch (subScreen) {
		case 0:
			drawPause(g);
			drawSoftKeys(g, Strings.softKeys[0], Strings.softKeys[1]);
			return;
		case 1:
			drawHelp(g);
			return;
		default:
			return;
		}
	}

	/**
	 * Builds the info box on first use, placed between topY and 160 - topY; with 8-pixel arrows,
	 * topY = 31 and the box is 98 high. The up arrow shows while the box reports itself not
	 * visible, and the down arrow while it is not complete.
	 */
	private void drawInfo(Graphics g) {
		clearScreen(g);
		highlightFont.drawText(g, Strings.itemLabels[6], 64, 9, 3);
		int topY = 20 + Images.arrowUp.getHeight() + 3;
		int height = 160 - topY * 2;
		if (infoBox == null) {
			infoBox = new ScrollText(Strings.infoText, GameCanvas.blueFont);
			infoBox.setBounds(10, topY, 108, height);
			infoBox.bottomY = 160 - normalFont.height - 3;
			infoBox.start();
		}
		infoBox.paint(g, 3);
		infoBox.update();
		if (!infoBox.visible && Images.arrowUp != null) {
			g.drawImage(Images.arrowUp, 64 - Images.arrowUp.getWidth() / 2, 20, 20);
		}
		if (!infoBox.complete && Images.arrowDown != null) {
			g.drawImage(Images.arrowDown, 64 - Images.arrowDown.getWidth() / 2,
					topY + height + 3, 20);
		}
		drawSoftKeys(g, null, Strings.softKeys[1]);
	}

	/**
	 * Draws and updates the help box in the same frame. It is built on first use with the same
	 * geometry as the info box but narrower, 98 pixels wide from x 15. The text's braces and
	 * carets are markup read by ScrollText.
	 */
	public final void drawHelp(Graphics g) {
		clearScreen(g);
		highlightFont.drawText(g, Strings.itemLabels[4], 64, 9, 3);
		g.setClip(0, 0, 128, 160);
		int topY = 20 + Images.arrowUp.getHeight() + 3;
		int height = 160 - topY * 2;
		if (helpBox == null) {
			helpBox = new ScrollText("{KEYS 4 & 6:}"
					+ "MOVE LEFT, RIGHT^"
					+ "{KEYS 1, 2, 3:}" + " JUMP^"
					+ "{KEY 5:}"
					+ " FIRE^"
					+ "PRESS {8 TWICE} "
					+ "TO DROP DOWN "
					+ "FROM A "
					+ "PLATFORM AS "
					+ "LONG AS "
					+ "YOU DON'T HAVE THE FLAG.^" + "^"
					+ "THE GAME CAN ALSO BE PLAYED ENTIRELY "
					+ "WITH THE DIRECTIONAL PAD.^"
					+ "CORRESPONDING CONTROLS:^" + "{5} = CENTER D-PAD^"
					+ "{4} = D-PAD LEFT^" + "{6} = D-PAD RIGHT^"
					+ "{2} = D-PAD UP^" + "{8} = D-PAD DOWN",
					GameCanvas.blueFont);
			helpBox.setBounds(15, topY, 98, height);
			helpBox.bottomY = 160 - normalFont.height - 3;
			helpBox.start();
		}
		helpBox.paint(g, 3);
		helpBox.update();
		if (!helpBox.visible && Images.arrowUp != null) {
			g.drawImage(Images.arrowUp, 64 - Images.arrowUp.getWidth() / 2, 20, 20);
		}
		if (!helpBox.complete && Images.arrowDown != null) {
			// The down arrow is centred using the up arrow's width.
			g.drawImage(Images.arrowDown, 64 - Images.arrowUp.getWidth() / 2,
					topY + height + 3, 20);
		}
		drawSoftKeys(g, null, Strings.softKeys[1]);
	}

}

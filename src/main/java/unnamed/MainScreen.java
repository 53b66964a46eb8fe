/*
 * Runs the title menus, the in-game pause menu and the pre-game setup pages, and turns the
 * player's choices into game settings. A byte screen picks which page paintScreen draws and which
 * branch of handleInput reacts, and setScreen resets that page's data on entry. The main menu is a
 * tree of Menu objects built by buildMenus; visible rows are laid out by computeRowPositions and
 * mapped to labels through itemIndex, which moveRowsUp and moveRowsDown rotate when updateScroll
 * applies the pending scroll flags. Choices go into static fields that applyGameSettings copies
 * into GameState just before the canvas is switched to state 97. The pause menu uses the separate
 * state field with handleStateInput and paintOptions.
 */
package unnamed;

import Default.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

public final class MainScreen {
    /**
     * Pause-menu page: 0 shows the item list, 1 shows the controls panel; read by handleStateInput
     * and paintOptions.
     */
    public byte state;
    /**
     * Highlighted row on options screen 3, starting at 1; the up and down handling keeps it at 1
     * or 2.
     */
    private byte selection;
    /**
     * Page served by paintScreen and handleInput; outside the constructor it is assigned only in
     * setScreen.
     */
    private byte screen;
    /**
     * Menu currently navigated: the root built by buildMenus, a child entered from it, or
     * optionsMenu once paintMainMenu has run.
     */
    public Menu menu;
    private Menu mainMenu;
    /**
     * Built lazily on the first paintMainMenu call and reused after that.
     */
    public Menu optionsMenu;

    /**
     * Replaced with a new SaveData on every initGame; paintHighScores draws nothing while it is
     * still null.
     */
    public static SaveData saveData;
    private ImageSet font, highlightFont;
    /**
     * Number of visible rows, which sizes rowY and itemIndex; setScreen sets it to 0 for every
     * page.
     */
    private byte itemCount;
    /**
     * Set by the next and previous input on screen 0 and cleared when updateScroll applies them.
     */
    private boolean scrollUp, scrollDown;
    /**
     * Setup choices shared statically; all are 1-based, level indexes Strings.levelNames at level
     * - 1, and every three world numbers share one entry of Strings.worldNames.
     */
    public static byte level = 1, worldNumber = 1, speedLevel = 1, valueOne = 1, valueTwo = 1;
    /**
     * Maps visible row i to an index into labels; it starts as the identity and is rotated when a
     * long menu scrolls.
     */
    private int[] itemIndex;

    private String[] labels;
    private String soundLabel;

    private Config keysPanel;
    private Config helpPanel;
    /**
     * Vertical centre of each visible row, one entry per itemCount.
     */
    private int[] rowY;
    /**
     * Item ids of optionsMenu, also used by position to pick the text from Strings.menuEntries
     * when painting.
     */
    private int[] menuIds;

    /**
     * Three indices into SaveData.names, one per name slot.
     */
    public static int[] nameCharIndices;
    /**
     * Filled from nameCharIndices on every paintNameEntry call.
     */
    public String[] nameChars;
    /**
     * Name slot being edited, kept within 0..2 by handleNameInput.
     */
    public byte nameCursor;

    public MainScreen() {
        this.state = 0;
        this.selection = 1;
        this.screen = 0;
        this.scrollUp = false;
        this.scrollDown = false;
        // The font references are read once here, so GameState2 must have its fonts loaded before
        // construction.
        this.font = GameState2.blueFont;
        this.highlightFont = GameState2.yellowFont;
    }

    /**
     * Copies the setup choices into GameState according to GameState2.gameMode. Mode 0 copies all
     * five values. Mode 1 keeps level and speed but forces world 1 and both values to 3. Mode 2
     * sets only valueOne to 1 and level to 1, leaving the other GameState settings as they were.
     * Any other mode, such as 3, changes nothing. Each start path through
     * MainMIDlet.instance.gamecanvas.setState(97) calls this first.
     */
    public final void applyGameSettings() {
        switch(GameState2.gameMode) {
            case 0:
                GameState.currentLevel = level;
                GameState.worldSetting = worldNumber;
                GameState.speedSetting = speedLevel;
                GameState.valueTwoSetting = valueTwo;
                GameState.valueOneSetting = valueOne;
                break;
            case 1:
                GameState.currentLevel = level;
                GameState.worldSetting = 1;
                GameState.speedSetting = speedLevel;
                GameState.valueTwoSetting = 3;
                GameState.valueOneSetting = 3;
                break;
            case 2:
                GameState.valueOneSetting = 1;
                GameState.currentLevel = 1;
                break;
            default:
                break;
        }

    }

    public final void openTitle() {
        // handleInput ignores all keys unless screenState is 6, so this must be set before the
        // menus respond.
        GameState.screenState = 6;
        this.setScreen((byte)0);
    }

    /**
     * Rebuilds the whole main menu tree from the current flags and save state, then makes the root
     * the current menu.
     */
    public final void buildMenus() {
        this.mainMenu = new Menu((Menu)null, -1);

        int[] menuOne, subItemOne;
        if(GameState2.urlEnabled && GameState2.soundEnabled) {
            // Ids 0, 1, 18, 4, 6 and 7 are always present in this order; 5 is added only when
            // sound is enabled and 8 only when a URL is enabled. These ids are the cases in
            // handleInput's select switch.
            menuOne = new int[] {0,1,18,5,4,8,6,7};
        }
        else if(GameState2.urlEnabled && !GameState2.soundEnabled) {
            menuOne = new int[] {0,1,18,4,8,6,7};
        }
        else if(!GameState2.urlEnabled && GameState2.soundEnabled) {
            menuOne = new int[] {0,1,18,5,4,6,7};
        }
        else {
            menuOne = new int[] {0,1,18,4,6,7};
        }
        // A fresh SaveData is used only to ask whether a save exists; if it does, id 10 is offered
        // between 9 and 11.
        if((new SaveData()).hasSave()) {
            subItemOne = new int[] {9, 10,11};
        }
        else {
            subItemOne = new int[] {9, 11};
        }

        this.mainMenu.setItems(menuOne);
        // Child at position 1 is the item with id 1, which opens the submenu holding ids 9, 10 and
        // 11.
        this.mainMenu.child(1).setItems(subItemOne);

        this.menu = this.mainMenu;
    }

    public final void refreshRows() {
        this.computeRowPositions(this.itemCount);
    }

    /**
     * Sizes rowY to itemCount and fills it only for two or three rows; any other count leaves
     * every entry at 0.
     */
    public final void computeRowPositions(byte itemCount) {
        this.itemCount = itemCount;
        if(this.rowY != null) {
            this.rowY = null;
        }

        this.rowY = new int[this.itemCount];
        int screenHeight = 116;
        // Spare height under the title after room for four cursor heights; with a 40-pixel title
        // and an 8-pixel cursor it is 116 - 40 - 32 - 6 = 38.
        int spacing = screenHeight - Images.titleImage.getHeight() - Images.cursorImage.getHeight() * 4 - 6;
        int count = itemCount;
        int i;
        switch(count) {
            case 2:
                for(i = 0; i < count; ++i) {
                    // Multiplication runs before the division, so with spacing 38 the two rows sit
                    // at title height + 20 and title height + 39.
                    this.rowY[i] = Images.titleImage.getHeight() + 14 + 6 + i * spacing / 2;
                }

                return;
            case 3:
                for(i = 0; i < itemCount; ++i) {
                    // With spacing 38, i * spacing / 3 gives offsets 0, 12 and 25, so rows sit at
                    // title height + 14, + 26 and + 39.
                    this.rowY[i] = Images.titleImage.getHeight() + 8 + 6 + i * spacing / 3;
                }

                return;
            default:
        }
    }

    public final void reset() {
        this.setupItems();
    }

    /**
     * Builds one label per item of the current menu, in item order; type 5 items get the current
     * sound state appended after a colon.
     */
    private final void buildLabels() {
        // Index 0 of Strings.soundLabels is used while sound is on and index 1 while it is off.
        this.soundLabel = Sound.enabled? Strings.soundLabels[0] : Strings.soundLabels[1];
        this.labels = new String[this.menu.size()];

        for(int i = 0; i < this.menu.size(); ++i) {
            if(this.menu.item(i).type == 5) {
                this.labels[i] = Strings.menuLabels[this.menu.item(i).type] + ": " + this.soundLabel;
            } else {
                this.labels[i] = Strings.menuLabels[this.menu.item(i).type];
            }
        }

    }

    /**
     * Reached through reset: rebuilds the menus, lays out three rows, rebuilds labels and restores
     * the identity row mapping.
     */
    private final void setupItems() {
        this.initGame();
        computeRowPositions(this.itemCount);
        this.buildLabels();
        this.itemIndex = new int[this.itemCount];

        for(int i = 0; i < this.itemCount; ++i) {
            this.itemIndex[i] = i;
        }

    }

    /**
     * Negative values are ignored and leave the current page unchanged.
     */
    public final void setScreen(byte newScreen) {
        if(newScreen < 0) {
            return;
        } else {
            this.screen = newScreen;
            // Cleared for every page, so only pages that set it again, such as screen 0 through
            // enterMenu or screen 3 through resetOptions, have rows to lay out.
            this.itemCount = 0;
            switch(newScreen) {
                case 0:
                    // Returning to screen 0 always goes back to the root menu, whatever submenu
                    // was open.
                    this.menu = this.mainMenu;
                    this.enterMenu();
                    return;
                case 1:
                    this.resetLevelIndex();
                    return;
                case 2:
                    return;
                case 3:
                    this.resetOptions();
                    return;
                case 4:
                    if(this.keysPanel != null) {
                        // The panels are created on their first paint, so on the first visit there
                        // is nothing to rewind; later visits start again from the top.
                        this.keysPanel.scrollPos = 0;
                        this.keysPanel.atBottom = false;
                        this.keysPanel.atTop = true;
                    }
                    break;
                case 5:
                    if(this.helpPanel != null) {
                        this.helpPanel.scrollPos = 0;
                        this.helpPanel.atBottom = false;
                        this.helpPanel.atTop = true;
                    }
                    break;
                case 6:
                    return;
                case 7:
                default:
                    break;
                case 8:
                    this.loadHighScores();
                    return;
                case 9:
                    this.initNameEntry();
                    break;
                case 10:
                    // Pages 10 and 11 stop any running sound player and set the player order: 10
                    // gives playerOne 0 and playerTwo 1, 11 the reverse.
                    if(GameState2.soundPlayer != null) {
                        GameState2.soundPlayer.stop();
                    }
                    GameState.playerOne = 0;
                    GameState.playerTwo = 1;
                    return;
                case 11:
                    if(GameState2.soundPlayer != null) {
                        GameState2.soundPlayer.stop();
                    }
                    GameState.playerOne = 1;
                    GameState.playerTwo = 0;
                    break;
            }

        }
    }

    /**
     * Rebuilds labels for the menu just entered, then applies the set-up its type needs and lays
     * out the rows again with an identity itemIndex.
     */
    public final void enterMenu() {
        this.buildLabels();
        switch(this.menu.type) {
            case -1:
                // For the root type, initGame rebuilds the menu tree and replaces this.menu, while
                // labels were already built from the menu current on entry.
                this.initGame();
                break;
            case 0:
                // Type 0 changes only the mode, so itemCount keeps whatever value it already had.
                GameState2.gameMode = 0;
                break;
            case 1:
                this.startLevel();
                break;
            case 2:
                // Type 2 always shows two rows with the first selected and switches to mode 3.
                this.itemCount = 2;
                this.menu.setSelected(0);
                GameState2.gameMode = 3;
                break;
            default:
                break;
        }
        this.refreshRows();
        this.itemIndex = new int[this.itemCount];

        for(int i = 0; i < this.itemCount; ++i) {
            this.itemIndex[i] = i;
        }
    }

    /**
     * Recreates saveData and the menu tree and selects index 1, the middle of the three rows that
     * paintRows highlights when the menu has more than three items.
     */
    private final void initGame() {
        saveData = new SaveData();
        this.buildMenus();
        this.itemCount = 3;
        this.menu.setSelected(1);
    }

    /**
     * Switches to mode 1 and shows three rows when the menu has at least three items, otherwise
     * two, with the first selected.
     */
    private final void startLevel() {
        GameState2.gameMode = 1;
        if(this.menu.size() >= 3) {
            this.itemCount = 3;
        } else {
            this.itemCount = 2;
        }

        this.menu.setSelected(0);

        System.out.println("setIndex ==" + this.menu.selectedIndex);
    }

    private final void resetLevelIndex() {
        level = 1;
    }

    /**
     * Resets the three option values to 1 and lays out three rows, each moved 6 pixels lower than
     * the standard layout.
     */
    private final void resetOptions() {
        speedLevel = 1;
        valueOne = 1;
        valueTwo = 1;

        // Also sets itemCount back to 3 after setScreen cleared it.
        this.computeRowPositions((byte)3);

        for(int i = 0; i < 3; ++i) {
            this.rowY[i] += 6;
        }

        // The first option row is highlighted on entry.
        this.selection = 1;
    }

    public final void paintScreen(Graphics graphics) {
        if(this.screen == 0) {
            // The root menu and the type 1 and 2 submenus are drawn here; other menu types get
            // only the soft-key labels.
            switch(menu.type) {
                case -1:
                case 1:
                case 2:
                    paintFrame(graphics);
                    paintRows(graphics);
                    // Anchor 3 is HCENTER | VCENTER, so the cursor image is centred just under the
                    // title and the footer image near the bottom.
                    graphics.drawImage(Images.cursorImage, 128 >> 1, Images.titleImage.getHeight() + 4, 3);
                    graphics.drawImage(Images.footerImage, 64, 106, 3);
                    break;
                default:
                    break;
            }
            // paintSoftKeys takes the right-hand text first, so softKeys[1] appears at the left
            // for selectable menus and softKeys[0] at the right for submenus; both are drawn if
            // both tests pass.
            if(menu.isSelectable()) {
                paintSoftKeys(graphics, "", Strings.softKeys[1]);
            }
            if(menu.isSubmenu()) {
                paintSoftKeys(graphics, Strings.softKeys[0], "");
            }
        }
        else if(this.screen == 1) {
            paintTitle(graphics);
        }
        else if(this.screen == 2) {
            paintFrame(graphics);
            paintWorldTitle(graphics);
            font.drawText(graphics, Strings.menuLabels[13], 128 >> 1, Images.titleImage.getHeight() + 5, 3);
            paintSoftKeys(graphics, Strings.softKeys[0], Strings.softKeys[1]);
        } else if(this.screen == 3) {
            paintFrame(graphics);
            font.drawText(graphics, Strings.menuLabels[14], 128 >> 1, Images.titleImage.getHeight() + 5, 3);
            paintSoftKeys(graphics, Strings.softKeys[0], Strings.softKeys[1]);
            // Drawn after the heading because it reads rowY, which resetOptions filled on entry to
            // this page.
            paintStats(graphics);
        } else if(this.screen == 4) {
            paintKeys(graphics);
        } else if(this.screen == 5) {
            this.paintHelp(graphics);
        } else if(this.screen == 8) {
            this.paintHighScores(graphics);
        } else if(this.screen == 9) {
            this.paintNameEntry(graphics);
        }
    }

    public final void paintBackground(Graphics g) {
        g.setColor(6908265);
        g.fillRect(0, 0, 128, 116);
    }

    /**
     * Clears the 128 x 116 area and puts the title image centred at the top; most pages start with
     * this.
     */
    private final void paintFrame(Graphics graphics) {
        graphics.setColor(6908265);
        graphics.fillRect(0, 0, 128, 116);
        graphics.drawImage(Images.titleImage, 64, 0, Graphics.HCENTER|Graphics.TOP);
    }

    private final void paintStats(Graphics g) {
        // Width of one digit; values stay within 1..9, so the right arrow sits 20 pixels plus one
        // digit width after the left one, e.g. at x 98 for a 6-pixel digit.
        int length = font.measure("0".toCharArray());

        g.drawImage(Images.leftArrow, 72, rowY[0], Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(Images.rightArrow, 72 + 20 + length, rowY[0], Graphics.LEFT | Graphics.VCENTER);

        g.drawImage(Images.leftArrow, 72, rowY[1], Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(Images.rightArrow, 72 + 20 + length, rowY[1], Graphics.LEFT | Graphics.VCENTER);

        ImageSet statFont = this.font;
        // Only the row whose number matches selection uses the highlight font; the font is reset
        // before the second row.
        if (selection == 1) {
            statFont = this.highlightFont;
        }

        // Draw text
        statFont.drawText(g, Strings.valueLabels[0] + " :", 54, rowY[0], Graphics.RIGHT | Graphics.VCENTER);
        statFont.drawText(g, "" + valueOne, 85, rowY[0], Graphics.LEFT | Graphics.VCENTER);
        statFont = this.font;

        if (selection == 2) {
            statFont = this.highlightFont;
        }

        statFont.drawText(g, Strings.valueLabels[1] + " :", 54, rowY[1], Graphics.RIGHT | Graphics.VCENTER);
        statFont.drawText(g, "" + valueTwo, 85, rowY[1], Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Resets the clip to the whole area, then draws arrows mirrored around the centre: left at x,
     * right at 128 - x.
     */
    private final void paintSides(Graphics g, int x, int y) {
        g.setClip(0, 0, 128, 116);

        g.drawImage(Images.leftArrow, x, y, 3);
        g.drawImage(Images.rightArrow, 128 - x, y, 3);
    }

    private final void paintWorldTitle(Graphics g) {
        // Worlds 1-3 use name index 0, 4-6 index 1, and so on; only the name without the number is
        // measured against the 100-pixel limit.
        int width = this.font.measure(Strings.worldNames[(worldNumber - 1) / 3].toCharArray());
        if(width > 100) {
            String text = Strings.worldNames[(worldNumber - 1) / 3] + " " + worldNumber;
            // Names wider than 100 pixels are wrapped inside a 100-pixel column starting at x 14
            // instead of being centred.
            font.drawWrapped(g, text, 14, 68, 100);
        } else {
            font.drawText(g, Strings.worldNames[(worldNumber - 1) / 3] + " " + worldNumber, 128 >> 1, 68, 3);
        }

        this.paintSides(g, 15, 68);
    }

    private final void paintTitle(Graphics g) {
        paintFrame(g);
        // level is 1-based, so level 1 shows Strings.levelNames[0].
        this.font.drawText(g, Strings.levelNames[level - 1], 128 >> 1, 100, 3);
        GameState2.yellowFont.drawText(g, Strings.menuLabels[12], 128 >> 1, Images.titleImage.getHeight() + 5, 3);
    }

    /**
     * Draws one visible row: itemIndex picks which label appears at that row's y position.
     */
    private final void paintRow(Graphics g, ImageSet font, int rowIndex) {
        String[] rowLabels = new String[this.labels.length];

        for(int i = 0; i < this.labels.length; ++i) {
            rowLabels[i] = this.labels[i];
        }

        // With sound enabled, position 3 of the root menu holds the sound item, so its text is
        // rebuilt from soundLabel on every paint and follows a toggle without rebuilding labels.
        if(rowLabels.length > 3 && GameState2.soundEnabled) {
            rowLabels[3] = Strings.menuLabels[5] + ": " + this.soundLabel;
        }

        // Labels wider than 100 pixels are wrapped inside 92 pixels around the centre instead of
        // drawn on one line.
        if(font.measure(rowLabels[this.itemIndex[rowIndex]].toCharArray()) > 100) {
            font.drawWrapped(g, rowLabels[this.itemIndex[rowIndex]], 64, this.rowY[rowIndex], 92);
        } else {
            font.drawText(g, rowLabels[this.itemIndex[rowIndex]], 64, this.rowY[rowIndex], 3);

        }

    }

    private final void paintRows(Graphics g) {
        if(this.font != null) {
            ImageSet rowFont = null;

            for(int row = 0; row < this.itemCount; ++row) {
                // Menus with more than three items scroll their rows around the selection, so the
                // middle row is always the highlighted one; shorter menus highlight the row at
                // selectedIndex.
                if(this.menu.size() > 3) {
                    rowFont = row == 1? this.highlightFont : this.font;
                } else {
                    rowFont = row == this.menu.selectedIndex? this.highlightFont : this.font;
                }

                this.paintRow(g, rowFont, row);
            }
        }

        g.setClip(0, 0, 128, 116);
    }

    /**
     * Static so other screens can reuse it. Either text may be null and is then skipped; the left
     * text starts at x 2 and the right text is measured so it ends at x 126, both on one line near
     * the bottom.
     */
    public static final void paintSoftKeys(Graphics graphics, String rightText, String leftText) {
        ImageSet softKeyFont = GameState2.blueFont;
        if(leftText != null) {
            softKeyFont.drawText(graphics, leftText, 2, 116 - softKeyFont.lineHeight - 2, 20);
        }

        if(rightText != null) {
            softKeyFont.drawText(graphics, rightText, 126 - softKeyFont.measure(rightText.toCharArray()), 116 - softKeyFont.lineHeight - 2, 20);
        }
    }

    /**
     * Rotates the visible rows back by one item, wrapping below 0 to the last item: with six
     * items, indices 0, 1, 2 become 5, 0, 1.
     */
    private final void moveRowsUp() {
        this.scrollUp = false;
        this.computeRowPositions(itemCount);

        for(int i = 0; i < this.itemCount; ++i) {
            --this.itemIndex[i];
            if(this.itemIndex[i] < 0) {
                this.itemIndex[i] = this.menu.size() - 1;
            } else if(this.itemIndex[i] > this.menu.size()) {
                this.itemIndex[i] = 0;
            }
        }

    }

    /**
     * Rotates the visible rows forward by one item, wrapping past the last item to 0: with six
     * items, 3, 4, 5 become 4, 5, 0.
     */
    private final void moveRowsDown() {
        this.computeRowPositions(itemCount);
        this.scrollDown = false;

        for(int i = 0; i < this.itemCount; ++i) {
            ++this.itemIndex[i];
            if(this.itemIndex[i] < 0) {
                this.itemIndex[i] = this.menu.size() - 1;
            } else if(this.itemIndex[i] > this.menu.size() - 1) {
                this.itemIndex[i] = 0;
            }
        }

    }

    /**
     * Applies any pending scroll once and clears its flag; pages with fewer than three rows never
     * rotate.
     */
    public final void updateScroll() {
        if(this.itemCount >= 3) {
            if(this.scrollDown) {
                this.moveRowsDown();
            }

            if(this.scrollUp) {
                this.moveRowsUp();
            }
        }

    }

    /**
     * Handles at most one key per call, testing select, back, next, previous, left and right in
     * that order, and reacts only while screenState is 6.
     */
    public final void handleInput() {
        if(GameState.screenState == 6) {
            if(screen == 9) {
                // The name entry page has its own key handling, including select and back.
                handleNameInput();
            }
            else {
                // Select
                if(InputHandler.isPressed(262144) || InputHandler.isPressed(65536)) {
                    switch(this.screen) {
                        case 0:
                            // The selected item's id chooses the action; the ids are those set by
                            // buildMenus.
                            byte menuItemType = (byte)this.menu.selectedChild().type;
                            switch(menuItemType) {
                                case 0:
                                    GameState2.gameMode = 0;
                                    // Starts a mode 0 setup at level 1 and goes to the world
                                    // choice page.
                                    level = 1;
                                    this.setScreen((byte)2);
                                    GameState.dirty = false;
                                    break;
                                case 1:

                                    // Ids 1 and 2 descend into the selected submenu, and enterMenu
                                    // applies its type's mode and row layout.
                                    this.menu = this.menu.selectedChild();
                                    this.enterMenu();
                                    GameState.dirty = false;

                                    break;
                                case 2:


                                    this.menu = this.menu.selectedChild();
                                    this.enterMenu();
                                    GameState.dirty = false;

                                    break;

                                case 4:
                                    Config.navTarget = 1;
                                    this.setScreen((byte)4);
                                    break;
                                case 5:
                                    // Toggles Sound.enabled and the shown label; while
                                    // GameState2.initialized is false it also creates and starts
                                    // the sound player when turning on, and stops, releases and
                                    // drops it when turning off.
                                    if(!Sound.enabled) {
                                        Sound.enabled = !Sound.enabled;

                                        this.soundLabel = Strings.soundLabels[0];

                                        if(!GameState2.initialized) {
                                            if(GameState2.soundPlayer == null) {
                                                GameState2.initSound();
                                            }

                                            GameState2.soundPlayer.play(GameState2.soundIndex, -1);
                                        }
                                    } else {
                                        this.soundLabel = Strings.soundLabels[1];
                                        Sound.enabled = !Sound.enabled;

                                        if(!GameState2.initialized) {
                                            GameState2.soundPlayer.stop();
                                            GameState2.soundPlayer.release();
                                            GameState2.soundPlayer = null;
                                        }
                                    }
                                    break;
                                case 6:

                                    Config.navTarget = 1;
                                    this.setScreen((byte)5);
                                    break;
                                case 7:
                                    GameState2.showDialog("DO YOU WANT TO QUIT ?", 3, (byte)2);
                                    break;

                                case 8:
                                    if(GameState2.urlProperty != null ) {
                                        try {
                                            // The exit follows whether or not the request
                                            // succeeded; a ConnectionNotFoundException is only
                                            // printed.
                                            MainMIDlet.instance.platformRequest(GameState2.urlProperty);
                                        } catch (ConnectionNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                        MainMIDlet.instance.exit();
                                    }
                                    break;
                                case 9:
                                    SaveData existingSave;
                                    // With a save present a confirmation dialog is shown instead
                                    // of going straight to name entry; bonusTotal is reset in both
                                    // cases.
                                    if((existingSave = new SaveData()).hasSave()) {
                                        GameState2.showDialog("DO YOU WANT TO DELETE YOUR SAVED GAME?", 0, (byte)2);
                                    } else {
                                        level = 1;
                                        this.setScreen((byte)9);
                                    }

                                    GameState2.bonusTotal = 0;
                                    break;
                                case 10:
                                    this.applyGameSettings();
                                    SaveData savedGame;
                                    // Settings are applied with whatever mode is current, and the
                                    // game starts only if a save exists.
                                    if((savedGame = new SaveData()).hasSave()) {
                                        MainMIDlet.instance.gamecanvas.setState((byte)97);
                                    }
                                    break;
                                case 11:
                                    GameState2.gameMode = 2;
                                    this.applyGameSettings();
                                    MainMIDlet.instance.gamecanvas.setState((byte)97);
                                    break;
                                case 18:
                                    this.setScreen((byte)8);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch(GameState2.gameMode) {
                                case 0:
                                    // Levels above GameState.unlockedLevels can be browsed but not
                                    // chosen; mode 0 continues to world choice, mode 1 to name
                                    // entry.
                                    if(level <= GameState.unlockedLevels) {
                                        this.setScreen((byte)2);
                                    }
                                    break;
                                case 1:
                                    if(level <= GameState.unlockedLevels) {
                                        this.setScreen((byte)9);
                                    }

                                    break;
                            }
                            break;
                        case 2:
                            this.setScreen((byte)3);
                            break;
                        case 3:
                            // Mode 3 continues to page 10; any other mode starts the game with the
                            // chosen settings.
                            if(GameState2.gameMode == 3) {
                                this.setScreen((byte)10);
                            } else {
                                this.applyGameSettings();
                                MainMIDlet.instance.gamecanvas.setState((byte)97);
                            }

                    }

                    return;
                }

                // Back
                if(InputHandler.isPressed(131072)) {
                    switch(this.screen) {
                        case 0:
                            // On the root menu parent is null, so back does nothing there.
                            if(this.menu.parent != null) {
                                this.menu = this.menu.parent;
                                this.enterMenu();
                            }
                            break;

                        case 1:
                            this.setScreen((byte)0);
                            break;
                        case 2:
                            this.setScreen((byte)0);
                            break;
                        case 3:
                            this.setScreen((byte)2);
                            break;
                        case 4:
                            this.setScreen((byte)0);
                            break;
                        case 10:
                            this.setScreen((byte)3);
                            break;
                        case 11:
                            this.setScreen((byte)1);
                            break;
                        case 5:
                            this.setScreen((byte)0);
                            break;
                        case 8:
                            this.setScreen((byte)0);
                    }

                    return;
                }

                // Next item
                if(InputHandler.isPressed(2)) {
                    switch(this.screen) {
                        case 0:
                            // Both branches move the selection; longer menus also flag a scroll so
                            // updateScroll rotates the rows to keep it in the middle.
                            if(this.menu.size() > 3) {
                                this.scrollDown = true;
                                this.menu.next( true);
                            } else {
                                this.menu.next(true);
                            }

                            return;
                        case 1:
                            return;
                        case 2:
                            return;
                        case 3:
                            // Cycles 1, 2, 1; both mode branches keep the same range.
                            ++this.selection;
                            if(GameState2.gameMode == 3) {
                                this.selection = this.selection > 2? 1 : this.selection;
                            } else {
                                this.selection = this.selection > 2? (byte)1 : this.selection;
                            }
                            break;
                        case 4:
                            return;
                        case 5:
                            return;
                        case 6:
                        case 7:
                        default:
                            return;
                    }

                    return;
                }

                // Previous item
                if(InputHandler.isPressed(1)) {
                    switch(this.screen) {
                        case 0:
                            if(this.menu.size() > 3) {
                                this.scrollUp = true;
                                this.menu.previous(true);
                            } else {
                                this.menu.previous( true);
                            }

                            return;
                        case 1:
                            return;
                        case 2:
                            return;
                        case 3:
                            // Cycles 2, 1, 2 in the other direction.
                            --this.selection;
                            if(GameState2.gameMode == 3) {
                                this.selection = this.selection < 1? (byte)(2) : this.selection;
                            } else {
                                this.selection = this.selection < 1? 2 : this.selection;
                            }
                            break;
                        case 4:
                            return;
                        case 5:
                            return;
                        case 6:
                        case 7:
                        default:
                            return;
                    }

                    return;
                }

                // Left
                if(InputHandler.isPressed(4)) {
                    switch(this.screen) {
                        case 1:
                            level--;
                            // Wraps from level 1 to the last level, GameState.levelCount.
                            level = level < 1? GameState.levelCount : level;
                            return;
                        case 2:
                            // The font is marked dirty before the world changes; the world wraps
                            // from 1 to GameState.worldCount.
                            this.font.dirty = true;
                            worldNumber--;
                            worldNumber = worldNumber < 1? GameState.worldCount : worldNumber;
                            return;
                        case 3:
                            switch(this.selection) {
                                case 1:
                                    valueOne--;
                                    // Both option values cycle within 1..9, so 1 goes to 9 here.
                                    valueOne = valueOne < 1? 9 : valueOne;
                                    return;
                                case 2:
                                    valueTwo--;
                                    valueTwo = valueTwo < 1? 9 : valueTwo;
                                    return;

                                case 3:
                                    // In mode 3 speed stays at 1; otherwise it cycles within 1..3.
                                    if(GameState2.gameMode == 3) {
                                        speedLevel = 1;
                                        return;
                                    }

                                    speedLevel--;
                                    speedLevel = speedLevel < 1? 3 : speedLevel;
                            }
                    }

                    return;
                }

                // Right
                if(InputHandler.isPressed(8)) {
                    switch(this.screen) {
                        case 1:
                            level++;
                            // Wraps from the last level back to 1.
                            level = level > GameState.levelCount? (byte)1 : level;
                            return;
                        case 2:
                            this.font.dirty = true;
                            worldNumber++;
                            // Wraps past GameState.worldCount back to world 1.
                            worldNumber = worldNumber > GameState.worldCount? (byte)1 : worldNumber;
                            return;
                        case 3:
                            switch(this.selection) {
                                case 1:
                                    valueOne++;
                                    // 9 goes back to 1.
                                    valueOne = valueOne > 9? (byte)1 : valueOne;
                                    return;
                                case 2:
                                    valueTwo += 1;
                                    valueTwo = valueTwo > 9? 1 : valueTwo;
                                    return;
                                case 3:
                                    if(GameState2.gameMode == 3) {
                                        speedLevel = 1;
                                        return;
                                    }

                                    speedLevel += 1;
                                    speedLevel = speedLevel > 3? (byte)1 : speedLevel;
                            }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Handles keys for the pause menu: state 0 acts on the item list and state 1 only waits for
     * back to return to the list.
     */
    public final void handleStateInput() {
        switch(state) {
            case 0:
                // Check keys
                if ((InputHandler.isPressed(262144) || InputHandler.isPressed(512) || InputHandler.isPressed(65536))) {
                    switch ((byte) menu.selectedChild().type) {

                    // Resume
                    case 0:
                        MainMIDlet.instance.gamecanvas.resume();
                        break;

                    // Restart
                    case 1:
                        String confirmRestart = "DO YOU WANT TO RESTART?";
                        GameState2.showDialog(confirmRestart, 6, (byte) 2);
                        break;

                    // Sound
                    case 2:

                        // Flips Sound.enabled; turning it on also stops the current player and
                        // waits 100 ms, ignoring an interruption, while turning it off only flips
                        // the flag.
                        if (!Sound.enabled) {
                            Sound.enabled = !Sound.enabled;
                            GameState2.soundPlayer.stop();

                            try {
                                Thread.sleep(100L);
                            } catch (final InterruptedException e) {
                            }

                        } else {
                            Sound.enabled = !Sound.enabled;
                        }

                        break;

                    // Controls
                    case 3:
                        this.state = 1;
                        // Reset position when switching to control display
                        if (keysPanel != null) {
                            // Only the scroll position is rewound here; atTop and atBottom keep
                            // their last values until the panel updates.
                            keysPanel.scrollPos = 0;
                        }
                        break;

                    // Return to main menu
                    case 4:
                        String confirmQuit = "DO YOU WANT TO RETURN TO THE MAIN MENU?";
                        GameState2.showDialog(confirmQuit, 5, (byte) 2);
                        break;

                    // Exit
                    case 5:
                        String exitPrompt = "DO YOU WANT TO QUIT ?";
                        GameState2.showDialog(exitPrompt, 3, (byte) 2);

                        break;

                    }
                }

                // Return to game
                else if(InputHandler.isPressed(131072)) {
                    MainMIDlet.instance.gamecanvas.resume();
                }
                // Previous item
                else if(InputHandler.isPressed(1)) {
                    // The pause menu moves with false, where the title menus pass true.
                    this.menu.previous(false);
                }
                // Next item
                else if(InputHandler.isPressed(2)) {
                    this.menu.next(false);
                }

                break;
            case 1:
                // Return
                if(InputHandler.isPressed(131072)) {
                    this.state = 0;
                }

                return;
        }

    }

    /**
     * Builds optionsMenu on first use and makes it current, then draws each item of the current
     * menu centred and spaced evenly.
     */
    public final void paintMainMenu(Graphics graphics) {
        if(this.optionsMenu == null) {
            this.optionsMenu = new Menu((Menu)null, -1);
            // The list depends only on whether gameMode is 3: id 1 is left out in mode 3 and kept
            // otherwise.
            if(GameState2.soundEnabled && GameState2.gameMode != 3) {
                menuIds = new int[] {0, 1, 3, 4, 5};
            } else if(GameState2.soundEnabled && GameState2.gameMode == 3) {
                menuIds = new int[] {0, 3, 4, 5};
            } else if(!GameState2.soundEnabled && GameState2.gameMode != 3) {
                menuIds = new int[] {0, 1, 3, 4, 5};

            } else {
                menuIds = new int[] {0, 3, 4, 5};
            }

            this.optionsMenu.setItems(this.menuIds);
            this.optionsMenu.setSelected(0);
            this.menu = this.optionsMenu;
        }

        int rowTop = 30;
        // 71 pixels are shared among the items: five items are 14 pixels apart, at y 30, 44, 58,
        // 72 and 86.
        int rowSpacing = 71 / this.menu.size();

        for(int i = 0; i < this.menu.size(); ++i) {
            // Items of type 2 are not drawn, and their slot stays empty.
            if(this.menu.item(i).type != 2) {
                ImageSet itemFont = GameState2.blueFont;
                if(i == this.menu.selectedIndex) {
                    itemFont = this.highlightFont;
                }

                itemFont.drawText(graphics, Strings.menuEntries[this.menuIds[i]], 128 >> 1, rowTop + i * rowSpacing, 3);
            }
        }

        paintSoftKeys(graphics, Strings.softKeys[0], Strings.softKeys[1]);
    }

    /**
     * All three slots start at the first entry of SaveData.names with the cursor on the first
     * slot; nameChars is filled later during painting.
     */
    public final void initNameEntry() {
        nameCharIndices = new int[3];
        nameCharIndices[0] = 0;
        nameCharIndices[1] = 0;
        nameCharIndices[2] = 0;

        nameChars = new String[3];
        nameCursor = 0;
    }

    public final void paintNameEntry(Graphics graphics) {
        paintFrame(graphics);

        // Uses the width w of "W" to centre three slots: the first starts at 64 - w/2 - w - 10 and
        // slots are w + 15 apart, so w = 8 gives x 42, 65 and 88.
        int startX = 128 / 2  - this.font.measure("W".toCharArray()) / 2 - this.font.measure("W".toCharArray()) - 10;
        int letterWidth = this.font.measure("W".toCharArray()) + 10 + 5;

        for (int slot = 0; slot < 3; slot++) {
            nameChars[slot] = SaveData.names[nameCharIndices[slot]];

            // Only the slot under the cursor uses the highlight font and gets the cursor image
            // above it and the footer image below.
            if (slot == nameCursor) {
                highlightFont.drawText(graphics, nameChars[slot], startX + slot * letterWidth, 83, 3);

                graphics.setClip(0,0,128, 116);
                graphics.drawImage(Images.footerImage, startX + nameCursor*letterWidth, 83+this.font.lineHeight+5, 3);
                graphics.drawImage(Images.cursorImage, startX + nameCursor*letterWidth, 71, 3);

            } else {
                this.font.drawText(graphics, nameChars[slot], startX + slot * letterWidth, 83, 3);
            }
        }

        // The heading is centred by measuring it and halving the spare width with a shift.
        font.drawText(graphics, " ENTER NAME", (128 - this.font.measure(" ENTER NAME".toCharArray())) >> 1, Images.titleImage.getHeight() + 3, Graphics.TOP | Graphics.LEFT);

        paintSoftKeys(graphics, Strings.softKeys[0], Strings.softKeys[1]);
    }

    /**
     * Select applies the settings and starts the game, back returns to the main menu, left and
     * right move between the three slots without wrapping, and up and down change the letter in
     * the current slot.
     */
    public final void handleNameInput() {
        if(InputHandler.isPressed(262144) || InputHandler.isPressed(512) || InputHandler.isPressed(65536)) {
            applyGameSettings();
            MainMIDlet.instance.gamecanvas.setState((byte)97);
        } else if(InputHandler.isPressed(131072)) {
            this.setScreen((byte)0);
        } else if(InputHandler.isPressed(4)) {
            if(this.nameCursor > 0) {
                this.nameCursor -= 1;
            }
        } else if(InputHandler.isPressed(8)) {
            if(this.nameCursor < 2) {
                this.nameCursor += 1;
            }
        } else if(InputHandler.isPressed(1)) {
            ++nameCharIndices[this.nameCursor];
            // Stepping past the last entry of SaveData.names wraps to 0: with ten entries, 9
            // becomes 0.
            nameCharIndices[this.nameCursor] = nameCharIndices[this.nameCursor] > SaveData.names.length - 1? 0 : nameCharIndices[this.nameCursor];
        } else if(InputHandler.isPressed(2)) {
            --nameCharIndices[this.nameCursor];
            // Stepping below 0 wraps to the last entry.
            nameCharIndices[this.nameCursor] = nameCharIndices[this.nameCursor] < 0? (byte)(SaveData.names.length - 1) : nameCharIndices[this.nameCursor];
        }

    }

    /**
     * Reads the saved high scores, then fills the strings paintHighScores shows.
     */
    public final void loadHighScores() {
        SaveData save = new SaveData();
        save.loadHighScores();
        SaveData.formatHighScores();
    }

    public final void paintHighScores(Graphics g) {
        // saveData is set by initGame, so nothing is drawn until the menus have been built.
        if(MainScreen.saveData == null) {
            return;
        }

        this.paintBackground(g);
        highlightFont.drawText(g, Strings.menuLabels[18], 64, 6, 3);
        // Rows are one text line plus 2 pixels apart; the rank is left-aligned at x 30 and the two
        // columns of SaveData.rows are drawn at x 52 and x 88.
        int rowHeight = font.lineHeight + 2;

        for(int i = 0; i < SaveData.count; i++) {
            font.drawText(g, (i + 1) + ".", 30, 11 + i * rowHeight, 20);
            font.drawText(g, SaveData.rows[i][0], 52, 11 + i * rowHeight, 18);
            font.drawText(g, SaveData.rows[i][1], 88, 11 + i * rowHeight, 18);
        }

        this.paintSoftKeys(g, null, Strings.softKeys[1]);
    }

    /**
     * Draws the pause menu background and then the page chosen by state: the item list for 0, the
     * controls panel for 1.
     */
    public final void paintOptions(Graphics graphics) {
        this.paintBackground(graphics);
        switch(this.state) {
            case 0:
                this.paintMainMenu(graphics);
                this.paintSoftKeys(graphics, Strings.softKeys[0], Strings.softKeys[1]);
                break;
            case 1:
                paintKeys(graphics);
                break;
        }
    }

    /**
     * Builds the help panel on first paint, then draws and updates it every frame, with indicators
     * above and below while more text is hidden.
     */
    public final void paintHelp(Graphics g) {
        this.paintBackground(g);
        highlightFont.drawText(g, Strings.menuLabels[6], 64, 9, 3);
        int panelX = 10;
        int panelW = 108;
        int panelY = 20 + Images.cursorImage.getHeight() + 3;
        // The height shrinks with the top edge: with an 8-pixel cursor the top is 31 and the
        // height is 116 - 93/2 = 70.
        int panelH = 116 - 3 * panelY / 2;

        if(this.helpPanel == null) {
            this.helpPanel = new Config(Strings.helpText, GameState2.blueFont);
            this.helpPanel.setBounds(panelX, panelY, panelW, panelH);
            this.helpPanel.bottomY = 116 - font.lineHeight - 3;

            this.helpPanel.init();
        }

        this.helpPanel.paint(g, 3);
        this.helpPanel.update();

        // The cursor image above the panel is shown only when the panel is scrolled away from the
        // top, and the footer image below it only while it is not at the bottom.
        if(!this.helpPanel.atTop && Images.cursorImage != null) {
            g.drawImage(Images.cursorImage, 64 - Images.cursorImage.getWidth() / 2, 20, 20);
        }

        if(!this.helpPanel.atBottom && Images.footerImage != null) {
            g.drawImage(Images.footerImage, 64 - Images.footerImage.getWidth() / 2, panelY + panelH + 3, 20);
        }

        this.paintSoftKeys(g, null, Strings.softKeys[1]);

    }

    /**
     * Builds the controls panel on first paint and draws it the same way as the help panel, but
     * narrower and with a height of 116 - 2 * top, which is 54 with an 8-pixel cursor.
     */
    public final void paintKeys(Graphics g) {
        this.paintBackground(g);
        highlightFont.drawText(g, Strings.menuLabels[4], 64, 9, 3);
        g.setClip(0, 0, 128, 116);
        int panelX = 15;
        int panelW = 98;
        int panelY = 20 + Images.cursorImage.getHeight() + 3;
        int panelH = 116 - panelY * 2;

        // Created only once, so text and bounds set here stay fixed; setScreen and the pause menu
        // only rewind its scroll position.
        if(this.keysPanel == null) {
            this.keysPanel = new Config("{KEYS 4 & 6:}MOVE LEFT, RIGHT"
                    + "^" + "{KEYS 1, 2, 3:} JUMP"
                    + "^" + "{KEY 5:} FIRE"
                    + "^" + "PRESS {8 TWICE} TO DROP DOWN FROM A PLATFORM AS LONG AS YOU DON'T HAVE THE FLAG."
                    + "^" + "^" + "THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE DIRECTIONAL PAD."
                    + "^" + "CORRESPONDING CONTROLS:"
                    + "^" + "{5} = CENTER D-PAD"
                    + "^" + "{4} = D-PAD LEFT"
                    + "^" + "{6} = D-PAD RIGHT"
                    + "^" + "{2} = D-PAD UP"
                    + "^" + "{8} = D-PAD DOWN", GameState2.blueFont);
            this.keysPanel.setBounds(panelX, panelY, panelW, panelH);
            this.keysPanel.bottomY = 116 - font.lineHeight - 3;

            this.keysPanel.init();
        }

        this.keysPanel.paint(g, 3);
        this.keysPanel.update();

        if(!this.keysPanel.atTop && Images.cursorImage != null) {
            g.drawImage(Images.cursorImage, 64 - Images.cursorImage.getWidth() / 2, 20, 20);
        }

        if(!this.keysPanel.atBottom && Images.footerImage != null) {
            g.drawImage(Images.footerImage, 64 - Images.footerImage.getWidth() / 2, panelY + panelH + 3, 20);
        }

        this.paintSoftKeys(g, null, Strings.softKeys[1]);
    }
}

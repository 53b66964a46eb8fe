/*
 * Runs the front-end menus and the in-game pause menu on the 176 by 208 area that every clip and
 * position here assumes. setScreen stores a screen number in screenMode and resets that screen's
 * state. paint draws the active screen each frame, and handleMenuKeys reads the polled keys, moves
 * between screens and changes the static stage, map and option values. applySettings copies those
 * values into GameConfig before the state is switched to 97. The main menu's rows are button
 * sprites that slide in one after another, and lists of more than three items scroll through
 * updateScroll, which moves the rows and a spare sprite and then rotates them. init must run
 * before any painting, because loadResources computes the layout and creates the sprites and
 * labels that the paint methods read.
 */
package unnamed;

import Default.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    //menu navigation
    public byte cursor = 0;
    /**
     * Number of pause-menu rows shown at once. The frame loop, the label loop and the scrollOffset
     * arithmetic in handlePauseKeys all depend on it.
     */
    private byte visibleRows = 4;
    /**
     * Index of the pause option shown in the top visible row. handlePauseKeys keeps the cursor
     * inside the window from scrollOffset to scrollOffset plus visibleRows minus one.
     */
    public byte scrollOffset = 0;

    //ui state
    public byte subState = 0;
    /**
     * Focused row on the settings screen, counted from 1. Row 1 changes livesSetting, row 2
     * ammoSetting and row 3 difficultyLevel, and row 3 exists only when that row is painted.
     */
    private byte optionFocus = 1;
    /**
     * Screen served by paint and handleMenuKeys: 0 menu list, 1 stage select, 2 map select, 3
     * settings, 4 and 5 text pages, 8 scores, 9 name entry, 10 host waiting, 11 device list. Only
     * setScreen writes it.
     */
    private byte screenMode = 0;

    //menu hierarchy
    public Menu currentMenu;
    /**
     * Top menu with id -1. buildRootMenu replaces it every time resetRootMenu runs, and back
     * navigation reaches it through the parent links.
     */
    private Menu rootMenu;
    /**
     * Pause menu, created by the first paintPauseMenu that finds it null and kept afterwards. Its
     * entries therefore reflect soundAvailable and gameMode as they were at that first paint.
     */
    public Menu optionsMenu;

    //high score display
    public static HighScores highScores;

    //fonts
    private BitmapFont fontNormal;
    /**
     * Font for the selected row or the focused value. fontNormal is used for everything else, and
     * both come from GameCanvasView in the constructor.
     */
    private BitmapFont fontHighlight;

    //ui assets
    private SpriteSheet buttonSheet;
    /**
     * Number of button rows on the menu screen, 2 or 3. It sizes rowY, rowItemIndex and
     * itemSprites, and setScreen zeroes it before each screen sets its own value.
     */
    private byte itemCount;
    /**
     * One button sprite per visible row, with index 0 at the top. Scrolling rotates these
     * references instead of creating new sprites.
     */
    private AnimatedSprite[] itemSprites;
    /**
     * Extra button that moves in from below or above during a scroll and becomes the new bottom or
     * top row when the scroll ends. It is null outside a scroll.
     */
    private AnimatedSprite transitSprite;
    /**
     * Current y of transitSprite, moved 10 pixels per updateScroll call together with the rows.
     */
    private int transitY;
    /**
     * Selector animation, painted twice per frame at leftX and at rightX beside the selected row.
     */
    private AnimatedSprite selectorSprite;
    private AnimatedSprite leftButtonSprite;
    private AnimatedSprite rightButtonSprite;
    /**
     * Set once the row slide-in has finished. handleMenuKeys reads keys only while this is true
     * and no scroll is running, unless screenMode is 7.
     */
    private boolean transitionDone = false;
    /**
     * True while the rows move down after the previous-item key. The transit sprite enters above
     * row 0 and is painted after the rows, so it lies on top.
     */
    private boolean scrollingDown = false;
    /**
     * True while the rows move up after the next-item key. The transit sprite enters below the
     * rows and is painted first, so it lies underneath.
     */
    private boolean scrollingUp = false;

    //game settings
    public static byte stageNumber = 1;
    /**
     * Selected map from 1 to GameConfig.maxMap. paintLevelLabel derives the map group (mapNumber -
     * 1) / 3 and the number within that group from it.
     */
    public static byte mapNumber = 1;
    /**
     * Difficulty from 1 to GameConfig.maxDifficulty. It is set back to 1 when changed while
     * gameMode is 3.
     */
    public static byte difficultyLevel = 1;
    /**
     * livesSetting and ammoSetting cycle from 1 to 9 on the settings screen, and resetSettings
     * puts them and difficultyLevel back to 1. Like the stage and map, they stay in these statics
     * until applySettings copies them.
     */
    public static byte livesSetting = 1;
    public static byte ammoSetting = 1;

    //row layout
    private int[] rowItemIndex;
    /**
     * Labels of the current menu's items in menu order. rowItemIndex maps each on-screen row to an
     * index in this array, so scrolling changes that mapping and leaves this array as it is.
     */
    private String[] itemLabels;
    /**
     * Text of the current sound state. handleMenuKeys changes it when sound is toggled, and
     * paintRowLabel rebuilds the sound entry's label from it at paint time.
     */
    private String soundLabel;
    /**
     * Pause option texts, one per optionIds entry, rewritten on every paintPauseMenu.
     * handlePauseKeys uses its length as the cursor's upper bound, so the pause menu must be
     * painted before its keys are handled.
     */
    private String[] optionLabels;

    //text pages
    private ScrollText keysPage;
    /**
     * Scrolling pages for screens 4 (keysPage) and 5 (infoPage). Each is created on its first
     * paint and kept, and setScreen only scrolls an existing page back to the top.
     */
    private ScrollText infoPage;

    //cloud animation
    private boolean needsCloudInit = true;
    /**
     * Number of cloud and bird pairs. The four position arrays below are sized from it when the
     * object is built.
     */
    private byte cloudCount = 2;
    /**
     * Cloud and bird positions are drawn at random once, when needsCloudInit is true, and reused
     * on every later frame, so the decorations do not move.
     */
    private int[] cloudX = new int[cloudCount];
    private int[] cloudY = new int[cloudCount];
    private int[] birdX = new int[cloudCount];
    private int[] birdY = new int[cloudCount];

    //layout positions
    private int titleX, titleY, menuTop;
    /**
     * Current y of each row. layoutRows recomputes it, and updateScroll shifts it during a scroll.
     */
    private int[] rowY;
    /**
     * Copy of rowY taken when a scroll starts. updateScroll ends an upward scroll when row 1
     * reaches the old row 0 position, and a downward scroll when it reaches the old row 2
     * position. It is allocated only for three or more rows.
     */
    private int[] rowYLimits;
    /**
     * x positions of the two selector copies and of the side buttons, set in createSelector.
     * createSideButtons reads them, so it has to run after createSelector.
     */
    private int leftX, rightX;
    /**
     * y of the side buttons, six sevenths of the logo height.
     */
    private int buttonY;
    /**
     * Top-left corner of the map label column on the map screen. labelX is also the base for
     * indicatorX.
     */
    private int labelX, labelY;
    /**
     * y of the banner strip near the bottom of the menu panel. Stage and map names are centred on
     * it.
     */
    private int bottomY;
    /**
     * x of the left banner drawn by paintFrameAt. The right banner is placed symmetrically to it.
     */
    private int indicatorX;

    //slide animation flags
    private boolean firstRowDone, secondRowDone, thirdRowDone;

    //option menu
    private int[] optionIds;

    //name entry
    public static int[] nameLetterIndex;
    /**
     * Letters shown on the name-entry screen, refilled from HighScores.letters on every paint.
     */
    public String[] nameDisplay;
    /**
     * Letter being edited, 0 to 2. The left and right keys clamp it, with no wrap.
     */
    public byte nameCursor;
    /**
     * Highlighted entry in the list of found devices. It wraps within the device count and is
     * reset to 0 when a client search starts or is retried.
     */
    public int deviceIndex = 0;

    /**
     * The shared fonts must already exist in GameCanvasView, because they are read once here and
     * never looked up again.
     */
    public MenuScreen() {
        fontNormal = GameCanvasView.normalFont;
        fontHighlight = GameCanvasView.highlightFont;
    }

    /**
     * Copies the menu choices into GameConfig according to GameCanvasView.gameMode. Callers invoke
     * it just before switching the game state to 97, so what it writes depends on gameMode being
     * set first.
     */
    public final void applySettings() {
        switch (GameCanvasView.gameMode) {
            // Mode 0 takes every chosen value unchanged.
            case 0: {
                GameConfig.selectedStage = stageNumber;
                GameConfig.selectedMap = mapNumber;
                GameConfig.selectedDifficulty = difficultyLevel;
                GameConfig.selectedAmmo = ammoSetting;
                GameConfig.selectedLives = livesSetting;
                break;
            }
            // Mode 1 keeps the chosen stage and difficulty, but always uses map 1 with ammo and
            // lives fixed at 3.
            case 1: {
                GameConfig.selectedStage = stageNumber;
                GameConfig.selectedMap = 1;
                GameConfig.selectedDifficulty = difficultyLevel;
                GameConfig.selectedAmmo = 3;
                GameConfig.selectedLives = 3;
                break;
            }
            // Mode 2 sets only lives to 1 and stage to 1. Map, difficulty and ammo keep whatever
            // GameConfig already held.
            case 2: {
                GameConfig.selectedLives = 1;
                GameConfig.selectedStage = 1;
                break;
            }
            // Any other mode, including 3 set by the connection submenu, leaves GameConfig
            // untouched.
            default:
                break;
        }
    }

    /**
     * gameState 6 is the value handleMenuKeys requires before it acts on keys. setScreen(0) then
     * rebuilds and shows the main menu.
     */
    public final void returnToRoot() {
        GameConfig.gameState = 6;
        setScreen((byte) 0);
    }

    /**
     * Builds the menu tree: a root with id -1 whose entries come from the availability flags, plus
     * the item lists of two submenus. It ends with currentMenu pointing at the new root.
     */
    public final void buildRootMenu() {
        rootMenu = new Menu(null, -1);
        int[] values, playItems;
        // Item 8 is included only when downloadAvailable is set, and item 5, the sound toggle,
        // only when soundAvailable is set. Ids 0, 1, 2 and 18 start every variant and ids 4, 6 and
        // 7 appear in all of them.
        if (GameCanvasView.downloadAvailable && GameCanvasView.soundAvailable) {
            values = new int[]{0, 1, 2, 18, 5, 4, 8, 6, 7};
        } else if (GameCanvasView.downloadAvailable && !GameCanvasView.soundAvailable) {
            values = new int[]{0, 1, 2, 18, 4, 8, 6, 7};
        } else if (!GameCanvasView.downloadAvailable && GameCanvasView.soundAvailable) {
            values = new int[]{0, 1, 2, 18, 5, 4, 6, 7};
        } else {
            values = new int[]{0, 1, 2, 18, 4, 6, 7};
        }
        int[] multiplayerItems = {15, 16};
        //the continue entry is only offered when a saved game exists
        SaveData save = new SaveData();
        // With a save, the play submenu holds 9, 10 and 11. Without one it holds 9 and 11, so
        // paintMenuItems draws it with the two-row layout.
        if (save.exists()) {
            playItems = new int[]{9, 10, 11};
        } else {
            playItems = new int[]{9, 11};
        }
        // The submenus are filled only after setItems on the root: entry 1 receives the play list
        // and entry 2 receives items 15 and 16.
        rootMenu.setItems(values);
        rootMenu.getSubmenu(1).setItems(playItems);
        rootMenu.getSubmenu(2).setItems(multiplayerItems);
        //Mark current menu
        currentMenu = rootMenu;
    }

    /**
     * Rebuilds the row buttons. layoutRows runs first so that rowY matches itemCount, and then
     * each row gets a new sprite on the button animation, centred at x 88 on its row's y. The
     * previous array is dropped.
     */
    public final void createItemSprites() {
        layoutRows(itemCount);
        if (itemSprites != null) {
            itemSprites = null;
        }
        itemSprites = new AnimatedSprite[itemCount];
        for (int i = 0; i < itemCount; i++) {
            itemSprites[i] = new AnimatedSprite(buttonSheet);
            itemSprites[i].setAnimation(GameConfig.buttonAnimation);
            itemSprites[i].x = 88;
            itemSprites[i].y = rowY[i];
        }
    }

    /**
     * Sets itemCount to b and places b rows inside the menu panel at fixed percentages of its
     * height below menuTop. For any b other than 2 or 3, rowY stays all zero.
     */
    public final void layoutRows(byte b) {
        itemCount = b;
        if (rowY != null) {
            rowY = null;
        }
        rowY = new int[b];
        // rowYLimits is needed only for scrolling, which handleMenuKeys starts only for menus with
        // more than three items, always laid out with three rows.
        if (b >= 3) {
            if (rowYLimits != null) {
                rowYLimits = null;
            }
            rowYLimits = new int[b];
        }
        //row positions for two or three rows
        switch (b) {
            // Two rows sit at 50% and 80% of the panel height. For example, with menuTop 30 and
            // panel height 100 they land at y 80 and y 110.
            case 2:
                for (int i = 0; i < b; i++) {
                    rowY[i] = menuTop + ((ImageRes.menuPanel.getHeight()) * (50 + (30 * i))/100);
                }
                break;
            // Three rows sit at 40%, 63% and 86%, so they are 23% of the panel apart. With menuTop
            // 30 and panel height 100 they land at y 70, 93 and 116; the product is taken before
            // dividing by 100.
            case 3:
                for (int i = 0; i < b; i++) {
                    rowY[i] = menuTop + ((ImageRes.menuPanel.getHeight()) * (40 + (23 * i))/100);
                }
                break;
        }
    }

    /**
     * Loads everything the menu needs through loadResources. It must finish before paint or
     * handleMenuKeys read rows, sprites or labels.
     */
    public final void init() {
        loadResources();
    }

    /**
     * populate itemLabels[] from the items of the current menu
     */
    private final void buildItemLabels() {
        // soundStates[0] is used while sound is enabled and soundStates[1] otherwise.
        soundLabel = SoundOptions.enabled ? TextRes.soundStates[0] : TextRes.soundStates[1];
        itemLabels = new String[currentMenu.size()];
        for (int i = 0; i < currentMenu.size(); i++) {
            // Id 5 is the sound toggle, so its label carries the state. Every other label is
            // looked up by item id in TextRes.menuItems, not by its position.
            if (currentMenu.getItem(i).id == 5) {
                itemLabels[i] = TextRes.menuItems[currentMenu.getItem(i).id] + ": " + soundLabel;
            } else {
                itemLabels[i] = TextRes.menuItems[currentMenu.getItem(i).id];
            }
        }
    }

    /**
     * Prepares the first main-menu screen in dependency order: layout values, then the root menu
     * and itemCount, then rows, images, sprites and labels.
     */
    private final void loadResources() {
        //initialize
        computeLayout();
        resetRootMenu();
        layoutRows(itemCount);
        //load image
        if (ImageRes.logoAnimation == null) {
            ImageRes.logoAnimation = ImageRes.load("res/ui/logo_ani");
        }
        if (buttonSheet == null) {
            buttonSheet = SpriteSheet.load("ui/button", ImageRes.logoAnimation);
        }
        // createSelector sets leftX and rightX, which createSideButtons reads immediately after.
        createSelector();
        createSideButtons();
        ensureItemSprites();
        buildItemLabels();
        // Rows start mapped one to one onto the first itemCount labels. finishScrollUp and
        // finishScrollDown later rotate this mapping.
        rowItemIndex = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            rowItemIndex[i] = i;
        }
    }

    /**
     * Switches to screen b and runs that screen's reset. Negative values are ignored and leave the
     * current screen unchanged.
     */
    public final void setScreen(byte b) {
        if (b < 0) {
            return;
        }

        screenMode = b;
        // Each case sets its own row count, either directly or through enterMenu or resetSettings.
        // Screens that set none keep itemCount at 0.
        itemCount = 0;

        switch (b) {
            // For the root, enterMenu reaches resetRootMenu, which builds a new rootMenu and
            // points currentMenu at it. Returning to screen 0 therefore reconstructs the whole
            // tree, including the check for a save.
            case 0:
                currentMenu = rootMenu;
                enterMenu();
                break;
            case 1:
                resetStageSelect();
                break;
            case 2:
                resetMapSelect();
                break;
            case 3:
                resetSettings();
                break;
            case 4:
                // The text pages exist only after their first paint. An existing page is moved
                // back to its top, and its bottom flag is cleared.
                if (keysPage != null) {
                    keysPage.scrollY = 0;
                    keysPage.atBottom = false;
                    keysPage.atTop = true;
                }
                break;
            case 5:
                if (infoPage != null) {
                    infoPage.scrollY = 0;
                    infoPage.atBottom = false;
                    infoPage.atTop = true;
                }
                break;
            case 6:
                break;
            // The scores are read from storage and formatted on each visit, before paintScores
            // draws them.
            case 8:
                loadHighScores();
                break;
            case 9:
                //name entry
                initNameEntry();
                break;
            // Hosting sets playerId 0 and hostFlag 1, stops any playing sound and starts the
            // server. Screen 10 then shows the waiting message until the connection code moves on.
            case 10:
                if(GameCanvasView.soundPlayer != null)
                    GameCanvasView.soundPlayer.stop();
                GameConfig.playerId = 0;
                GameConfig.hostFlag = 1;
                //host a game and wait for players
                MainMIDlet.instance.gamecanvas.startServer();
                return;
            // Joining sets playerId 1 and hostFlag 0, and restarts the device highlight at 0
            // before the client search starts.
            case 11:
                if(GameCanvasView.soundPlayer != null)
                    GameCanvasView.soundPlayer.stop();
                GameConfig.playerId = 1;
                GameConfig.hostFlag = 0;
                deviceIndex = 0;
                MainMIDlet.instance.gamecanvas.startClient();
                return;

        }
    }

    /**
     * Prepares whatever menu currentMenu points at: it rebuilds the labels, applies the menu's own
     * setup by id, then recreates the row sprites and resets the row-to-item mapping.
     */
    public final void enterMenu() {
        buildItemLabels();
        switch (currentMenu.id) {
            // Id -1 is the root and ids 1 and 2 are the submenus from buildRootMenu. Any other id
            // leaves itemCount as it was.
            case -1:
                resetRootMenu();
                break;
            case 0:
                GameCanvasView.gameMode = 0;
                break;
            case 1:
                enterLevelMenu();
                break;
            // The connection submenu always shows two rows with the first one selected. gameMode 3
            // makes the later screens take the multiplayer branches.
            case 2:
                transitionDone = false;
                itemCount = 2;
                currentMenu.setIndex(0);
                GameCanvasView.gameMode = 3;
                break;
        }
        // Sprites are rebuilt after the switch because the switch decides itemCount, which
        // layoutRows and the sprite array depend on.
        createItemSprites();
        //update row list
        rowItemIndex = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            rowItemIndex[i] = i;
        }
    }

    /**
     * Derives fixed layout positions from image sizes. It must run after the logo, panel, label,
     * header and banner images are loaded.
     */
    private final void computeLayout() {
        menuTop = ImageRes.logo.getHeight() - 20;
        // Centres one label column on x 88. With mapCount 9 and a label strip 180 wide, 2 * 9 / 3
        // is 6, so labelX is 88 - 30 = 58 and the 60-pixel column spans 58 to 118.
        labelX = 88 - ImageRes.mapLabels.getWidth() / (2 * GameConfig.mapCount / 3);
        labelY = ImageRes.logo.getHeight() + ImageRes.header.getHeight() + ImageRes.labelEdge.getHeight() / 2 - 8;
        // Places the banner strip 8 pixels above the bottom of the menu panel, leaving room for
        // the banner's own height.
        bottomY = menuTop + ImageRes.menuPanel.getHeight() - ImageRes.banner.getHeight() - 8;
        titleX = 14;
        titleY = ImageRes.logo.getHeight();
    }

    /**
     * Resets the main menu: it creates a new HighScores, rebuilds the tree and clears the slide-in
     * flags, so the three rows animate in again.
     */
    private final void resetRootMenu() {
        highScores = new HighScores();
        buildRootMenu();

        transitionDone = false;
        firstRowDone = false;
        secondRowDone = false;
        thirdRowDone = false;
        itemCount = 3;
        // Index 1 is the middle row, where the long menu draws the selection, and rowItemIndex
        // starts as 0, 1, 2, so item 1 is the one shown there.
        currentMenu.setIndex(1);
        // The left banner ends 2 pixels before the map label column. paintFrameAt places the right
        // banner symmetrically to it.
        indicatorX = labelX - ImageRes.banner.getWidth() - 2;
    }

    /**
     * Sets up the play submenu: gameMode 1, a fresh slide-in, and three rows when the menu has
     * three or more items, otherwise two. The first item is selected.
     */
    private final void enterLevelMenu() {
        GameCanvasView.gameMode = 1;
        transitionDone = false;
        secondRowDone = false;
        thirdRowDone = false;
        firstRowDone = false;
        if (currentMenu.size() >= 3) {
            itemCount = 3;
        } else {
            itemCount = 2;
        }
        currentMenu.setIndex(0);
        // Writes the new index to standard output on every entry.
        System.out.println("setIndex ==" + currentMenu.index);
    }

    /**
     * Every visit to stage select starts again at stage 1, while mapNumber keeps its last value.
     */
    private final void resetStageSelect() {
        stageNumber = 1;
        indicatorX = labelX - ImageRes.banner.getWidth() - 2;
    }

    /**
     * Only places the banner; the map chosen earlier stays selected.
     */
    private final void resetMapSelect() {
        indicatorX = labelX - ImageRes.banner.getWidth() - 2;
    }

    /**
     * Puts lives, ammo and difficulty back to 1 on every visit and focuses the first row.
     */
    private final void resetSettings() {
        //reset settings menu
        difficultyLevel = 1;
        livesSetting = 1;
        ammoSetting = 1;
        // Three rows are laid out even when the difficulty row is hidden, because paintSettings
        // reads rowY[0] to rowY[2].
        layoutRows((byte) 3);
        optionFocus = 1;
    }

    /**
     * Creates the selector sprite. 40 and 136 lie 48 pixels to each side of the centre x 88, so
     * the two copies frame the row symmetrically.
     */
    private final void createSelector() {
        selectorSprite = new AnimatedSprite(buttonSheet);
        selectorSprite.setAnimation(GameConfig.selectorAnimation);
        leftX = 40;
        rightX = 136;
    }

    /**
     * Creates bare sprites only when none exist yet, without animation or position.
     * createItemSprites, run later by enterMenu, is what places rows and starts their animation.
     */
    private final void ensureItemSprites() {
        if (ImageRes.logoAnimation == null) {
            ImageRes.logoAnimation = ImageRes.load("res/ui/logo_ani");
        }
        if (itemSprites == null) {
            itemSprites = new AnimatedSprite[itemCount];
            for (int i = 0; i < itemCount; i++) {
                itemSprites[i] = new AnimatedSprite(buttonSheet);
            }
        }
    }

    /**
     * Creates the two side buttons on the sheet and places them at leftX and rightX, six sevenths
     * of the way down the logo.
     */
    private final void createSideButtons() {
        buttonY = ImageRes.logo.getHeight() * 6 / 7;
        leftButtonSprite = new AnimatedSprite(buttonSheet);
        leftButtonSprite.setAnimation(GameConfig.leftButtonAnimation);
        rightButtonSprite = new AnimatedSprite(buttonSheet);
        rightButtonSprite.setAnimation(GameConfig.rightButtonAnimation);

        leftButtonSprite.x = leftX;
        leftButtonSprite.y = buttonY;
        rightButtonSprite.x = rightX;
        rightButtonSprite.y = buttonY;
    }

    /**
     * Draws the active screen, chosen by screenMode. Each branch paints its background before the
     * widgets and text that lie on it.
     */
    public final void paint(Graphics g) {
        if (screenMode == 0) {
            switch (currentMenu.id) {
                // The root differs from the submenus by the strip filled below the panel and the
                // footer drawn over it.
                case -1:
                    paintBackgroundPanel(g);
                    paintClouds(g);
                    paintMenuItems(g);
                    paintImage(g, ImageRes.frame);
                    // Fills from the bottom of the menu panel down to y 208 across the full width,
                    // before the footer is painted over that strip.
                    GraphicsUtil.fillRect(0, menuTop + ImageRes.menuPanel.getHeight(),
                            176, 208 - menuTop - ImageRes.menuPanel.getHeight(), 20);
                    paintFooter(g);
                    paintScrollArrows(g);
                    paintLogoAndButtons(g);
                    break;
                case 1:
                    paintBackgroundPanel(g);
                    paintClouds(g);
                    paintMenuItems(g);
                    paintImage(g, ImageRes.frame);
                    paintScrollArrows(g);
                    paintLogoAndButtons(g);
                    break;
                case 2:
                    paintBackgroundPanel(g);
                    paintClouds(g);
                    paintMenuItems(g);
                    paintImage(g, ImageRes.frame);
                    paintScrollArrows(g);
                    paintLogoAndButtons(g);
                    break;
            }
            // The two checks are separate, so a menu that can go back and also select gets both
            // soft-key labels from two calls.
            if (currentMenu.canGoBack()) {
                paintSoftKeys(g, "", TextRes.softKeys[1]);
            }
            if (currentMenu.canSelect()) {
                paintSoftKeys(g, TextRes.softKeys[0], "");
            }
        } else if (screenMode == 1) {
            paintBackgroundPanel(g);
            paintImage(g, ImageRes.header);
            paintLogoAndButtons(g);
            paintPrompt(g);
            paintFrameAt(g, indicatorX, bottomY);
            paintStageBanner(g);

        } else if (screenMode == 2) {
            paintBackgroundPanel(g);
            paintLabelEdges(g);
            paintImage(g, ImageRes.header);
            paintLogoAndButtons(g);
            paintLevelLabel(g);
            paintFrameAt(g, indicatorX, bottomY);
            fontHighlight.drawString(g, TextRes.menuItems[13],
                    88, ImageRes.logo.getHeight() + ImageRes.header.getHeight() / 2 - 2,
                    3);
            paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
        } else if (screenMode == 3) {
            paintBackgroundPanel(g);
            paintImage(g, ImageRes.header);
            paintLogoAndButtons(g);
            paintSettings(g);
            fontHighlight.drawString(g, TextRes.menuItems[14],
                    88, ImageRes.logo.getHeight() + ImageRes.header.getHeight() / 2 - 2,
                    3);

            paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
        } else if (screenMode == 10) {
            paintBackgroundPanel(g);
            paintImage(g, ImageRes.header);
            paintLogoAndButtons(g);
            fontHighlight.drawString(g, TextRes.menuItems[15],
                    88, ImageRes.logo.getHeight() + ImageRes.header.getHeight() / 2 - 2,
                    3);

            paintWaitingForPlayers();
            paintSoftKeys(g, "", TextRes.softKeys[1]);

        } else if (screenMode == 11) {
            paintBackgroundPanel(g);
            paintImage(g, ImageRes.header);
            paintLogoAndButtons(g);
            fontHighlight.drawString(g, TextRes.menuItems[16],
                    88, ImageRes.logo.getHeight() + ImageRes.header.getHeight() / 2 - 2,
                    3);

            paintDeviceList();
            if (MainMIDlet.instance.gamecanvas.getBluetooth().searchState == 0) {
                paintSoftKeys(g, null, TextRes.softKeys[1]);
            } else {
                paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
            }

        } else if (screenMode == 4) {
            paintKeys(g);
        } else if (screenMode == 5) {
            paintAbout(g);
        } else if (screenMode == 8) {
            paintScores(g);
        } else if (screenMode == 9) {
            paintNameEntry(g);
        }
    }

    /**
     * Draws two edge images at y 10 below the logo, placed symmetrically about x 88. The right
     * image is shifted left by its own width so that both meet the same half-span.
     */
    private final void paintLabelEdges(Graphics g) {
        if (ImageRes.labelEdge != null) {
            g.drawImage(ImageRes.labelEdge, 88 - ImageRes.mapLabels.getHeight() / 2,
                    ImageRes.logo.getHeight() + 10, 20);
            g.drawImage(ImageRes.labelEdge, 88 + ImageRes.mapLabels.getHeight() / 2 - ImageRes.labelEdge.getWidth(),
                    ImageRes.logo.getHeight() + 10, 20);
        }
    }

    /**
     * Draws the settings rows: a value box and a pointer per row, then name and value text in the
     * highlight font for the focused row. Nothing is drawn while ImageRes.valueBox is null.
     */
    private final void paintSettings(Graphics g) {
        BitmapFont current = fontNormal;

        if (ImageRes.valueBox != null) {
            // The pointer sits one digit's width to the right of x 116, past the single-digit
            // value printed at 109.
            int x = 116 + current.stringWidth("0".toCharArray());
            g.drawImage(ImageRes.valueBox, 96, rowY[0], 6);
            g.drawImage(ImageRes.valueBox, 96, rowY[1], 6);
            // The third row is shown under the same condition that lets optionFocus reach 3 in
            // handleMenuKeys.
            if ((GameCanvasView.gameMode != 3) && (GameConfig.maxDifficulty != 1)) {
                g.drawImage(ImageRes.valueBox, 96, rowY[2], 6);
            }
            g.drawImage(ImageRes.pointer, x, rowY[0], 6);
            g.drawImage(ImageRes.pointer, x, rowY[1], 6);
            if ((GameCanvasView.gameMode != 3) && (GameConfig.maxDifficulty != 1)) {
                g.drawImage(ImageRes.pointer, x, rowY[2], 6);
            }
            {
                //1st row
                if (optionFocus == 1) {
                    current = fontHighlight;
                } else {
                    current = fontNormal;
                }
                current.drawString(g, TextRes.settingNames[0] + " :",
                        78, rowY[0], 10);
                current.drawString(g, "" + livesSetting,
                        109, rowY[0], 6);
            }
            if (optionFocus == 2) {
                current = fontHighlight;
            } else {
                current = fontNormal;
            }
            {
                current.drawString(g, TextRes.settingNames[1] + " :",
                        78, rowY[1], 10);
                //setting indicator
                current.drawString(g, "" + ammoSetting,
                        109, rowY[1], 6);
            }
            if ((GameCanvasView.gameMode != 3) && (GameConfig.maxDifficulty != 1)) {
                if (optionFocus == 3) {
                    current = fontHighlight;
                } else {
                    current = fontNormal;
                }
                {
                    current.drawString(g, TextRes.settingNames[2] + " :",
                            78, rowY[2], 10);
                    //setting indicator
                    current.drawString(g, "" + difficultyLevel,
                            109, rowY[2], 6);
                }
            }
        }
    }

    /**
     * Draws the banner at x and a second copy with transform 2 at 176 - x - width, so the pair is
     * symmetric. With x 20 and width 30, the copy starts at 126 and ends at 156.
     */
    private final void paintFrameAt(Graphics g, int x, int y) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(ImageRes.banner, x, y, 20);
        GraphicsUtil.drawRegion(g, ImageRes.banner, 0, 0,
                ImageRes.banner.getWidth(), ImageRes.banner.getHeight(), 2, 176 - x - ImageRes.banner.getWidth(), y, 20);
    }

    /**
     * Draws the map label column, the map's group name and its number within the group. Three maps
     * share one column and one name.
     */
    private final void paintLevelLabel(Graphics g) {
        int columnNum = GameConfig.mapCount / 3;
        int width;
        if (GameConfig.mapCount <= 3) {
            GraphicsUtil.drawRegion(g, ImageRes.mapLabels, 0, 0,
                    ImageRes.mapLabels.getWidth() / columnNum,
                    ImageRes.mapLabels.getHeight(), 0, labelX, labelY + 1,
                    20);
            width = fontNormal.stringWidth(TextRes.mapNames[0].toCharArray());

        } else {
            // Columns are taken from the right end of the strip. With mapCount 9 and mapNumber 5,
            // the group is (5 - 1) / 3 = 1, so the column is 3 - 1 - 1 = 1, and the number shown
            // is 1 + 4 % 3 = 2.
            GraphicsUtil.drawRegion(g, ImageRes.mapLabels,
                    (columnNum - 1 - (mapNumber - 1) / 3) * ImageRes.mapLabels.getWidth() / columnNum, 0,
                    ImageRes.mapLabels.getWidth() / columnNum,
                    ImageRes.mapLabels.getHeight(), 0, labelX, labelY + 1,
                    20);
            width = fontNormal.stringWidth(TextRes.mapNames[(mapNumber - 1) / 3].toCharArray());
        }

        String mapTitle;
        //Maximum title width
        int maxWidth = ImageRes.mapLabels.getWidth() / (GameConfig.mapCount / 3) - 3;
        if (width > maxWidth) {
            if (GameConfig.mapCount <= 3) {
                mapTitle = TextRes.mapNames[0];
            } else {
                mapTitle = TextRes.mapNames[(mapNumber - 1) / 3];
            }
            fontNormal.drawInWidth(g, mapTitle,
                    88 - (maxWidth / 2), bottomY + ImageRes.banner.getHeight() / 2,
                    maxWidth - 10);
            //map indicator
            fontHighlight.drawString(g, " " + (1 + ((mapNumber - 1) % 3)),
                    labelX + ImageRes.mapLabels.getWidth() / (GameConfig.mapCount / 3) - 15, labelY + 5,
                    20);
        } else {
            if (GameConfig.mapCount <= 3) {
                fontNormal.drawString(g, TextRes.mapNames[0],
                        88, bottomY + ImageRes.banner.getHeight() / 2,
                        3);
                //map indicator
                fontHighlight.drawString(g, " " + (1 + ((mapNumber - 1) % 3)),
                        labelX + ImageRes.mapLabels.getWidth() / (GameConfig.mapCount / 3) - 15, labelY + 5,
                        20);
            } else //center text on banner
            {
                fontNormal.drawString(g, TextRes.mapNames[(mapNumber - 1) / 3],
                        88, bottomY + ImageRes.banner.getHeight() / 2,
                        3);
                //map indicator
                fontHighlight.drawString(g, " " + (1 + ((mapNumber - 1) % 3)),
                        labelX + ImageRes.mapLabels.getWidth() / (GameConfig.mapCount / 3) - 15, labelY + 5,
                        20);
            }
        }

    }

    /**
     * Shows the stage preview, or the locked image when stageNumber exceeds
     * GameConfig.unlockedStages, with the stage name on the banner strip.
     */
    private final void paintStageBanner(Graphics g) {
        int photoX = (176 - ImageRes.lockedStage.getWidth()) / 2;
        int photoY = ImageRes.logo.getHeight() + ImageRes.header.getHeight() + 2;
        if (stageNumber > GameConfig.unlockedStages) {
            //stage still locked
            g.drawImage(ImageRes.lockedStage,
                    photoX, photoY,
                    20);
            // Without a select label, and handleMenuKeys also refuses to leave a locked stage.
            paintSoftKeys(g, null, TextRes.softKeys[1]);
        } else {
            // Previews are indexed from zero, so stage 1 uses stagePreviews[0].
            g.drawImage(ImageRes.stagePreviews[stageNumber - 1],
                    88, photoY,
                    17);
            paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
        }
        fontNormal.drawString(g, TextRes.stageNames[stageNumber - 1],
                88, bottomY + ImageRes.banner.getHeight() / 2,
                3);

    }

    /**
     * Prints the stage-select prompt in the header. Text wider than 60 pixels is drawn within 60
     * pixels from x 50; shorter text is centred on x 88.
     */
    private final void paintPrompt(Graphics g) {
        if (fontHighlight.stringWidth(TextRes.menuItems[12].toCharArray()) > 60) {
            fontHighlight.drawInWidth(g, TextRes.menuItems[12], 50, ImageRes.logo.getHeight()
                    + ImageRes.header.getHeight() / 2 - 2,
                    60);
        } else {
            fontHighlight.drawString(g, TextRes.menuItems[12],
                    88, ImageRes.logo.getHeight() + ImageRes.header.getHeight() / 2 - 2,
                    3);
        }
    }

    /**
     * Centres the up arrow at the logo's lower edge. The down arrow sits above the screen bottom
     * by 37/57 of the footer's height.
     */
    private final void paintScrollArrows(Graphics g) {
        if (ImageRes.arrowUp != null) {
            g.drawImage(ImageRes.arrowUp, (176 - ImageRes.arrowUp.getWidth()) / 2,
                    ImageRes.logo.getHeight(),
                    20);
        }
        if (ImageRes.arrowDown != null) {
            g.drawImage(ImageRes.arrowDown, (176 - ImageRes.arrowDown.getWidth()) / 2,
                    208 - ImageRes.footer.getHeight() * 37 / 57,
                    20);
        }
    }

    /**
     * Draws the image ending at x 88, then the whole image again with transform 2 starting at x
     * 88, so the two halves meet on the centre line at logo height. A null image draws nothing.
     */
    private final void paintImage(Graphics g, Image image) {
        if (image != null) {
            g.drawImage(image, 88 - image.getWidth(),
                    ImageRes.logo.getHeight(),
                    20);
            GraphicsUtil.drawRegion(g, image, 0, 0,
                    image.getWidth(), image.getHeight(),
                    2, 88, ImageRes.logo.getHeight(),
                    20);
        }
    }

    /**
     * Loads the logo if needed, then advances and paints both side buttons.
     */
    private final void paintLogoAndButtons(Graphics g) {
        if (ImageRes.logo == null) {
            ImageRes.logo = ImageRes.load("res/ui/logo");
        }
        if (ImageRes.logo != null) {
            g.drawImage(ImageRes.logo, 88, 0, 17);
        }
        if (leftButtonSprite != null) {
            // The button animations step once per paint, so their speed follows the paint rate.
            leftButtonSprite.update();
            leftButtonSprite.paint(g, 0, 0);
        }
        if (rightButtonSprite != null) {
            rightButtonSprite.update();
            rightButtonSprite.paint(g, 0, 0);
        }
    }

    /**
     * Draws two clouds in the lower half of the panel and two birds in the upper half.
     */
    private final void paintClouds(Graphics g) {
        if (needsCloudInit) {
            for (int i = 0; i < cloudCount; i++) {
                // x ranges from a third of the panel width to 176 minus the cloud width minus that
                // third. Clouds use y from 20 above the panel's middle to the footer, and birds
                // use y from 5 below the logo to 20 above the middle.
                cloudX[i] = GameConfig.random(ImageRes.menuPanel.getWidth() / 3, 176 - ImageRes.cloud.getWidth() - ImageRes.menuPanel.getWidth() / 3);
                birdX[i] = GameConfig.random(ImageRes.menuPanel.getWidth() / 3, 176 - ImageRes.cloud.getWidth() - ImageRes.menuPanel.getWidth() / 3);
                cloudY[i] = GameConfig.random(ImageRes.logo.getHeight() + ImageRes.menuPanel.getHeight() / 2 - 20, 208 - ImageRes.footer.getHeight());
                birdY[i] = GameConfig.random(ImageRes.logo.getHeight() + 5, ImageRes.logo.getHeight() + ImageRes.menuPanel.getHeight() / 2 - 20);
            }
            needsCloudInit = false;
        }

        for (int i = 0; i < cloudCount; i++) {
            g.drawImage(ImageRes.cloud, cloudX[i],
                    cloudY[i],
                    20);
            g.drawImage(ImageRes.bird, birdX[i],
                    birdY[i],
                    20);
        }
    }

    /**
     * Draws the label of one menu row.
     */
    private final void paintRowLabel(Graphics g, BitmapFont bitmapFont, int yIndex) {
        // Works on a copy, so the sound-label replacement below never changes itemLabels.
        String[] tempMenuLabels = new String[itemLabels.length];
        for (int j = 0; j < itemLabels.length; j++) {
            tempMenuLabels[j] = itemLabels[j];
        }
        // In both root variants with sound the sound entry is at index 4. Rebuilding it here picks
        // up a toggle at once, because the toggle changes only soundLabel.
        if (tempMenuLabels.length > 3 && GameCanvasView.soundAvailable) {
            tempMenuLabels[4] = TextRes.menuItems[5] + ": " + soundLabel;
        }
        //labels wider than the button are drawn in a limited width
        if (bitmapFont.stringWidth(tempMenuLabels[rowItemIndex[yIndex]].toCharArray()) > 70) {
            // Labels wider than 70 pixels are clipped to 64 pixels from x 49. Narrower labels are
            // centred on x 88; both follow the sprite's animation offset.
            bitmapFont.drawInWidth(g, tempMenuLabels[rowItemIndex[yIndex]],
                    49 + itemSprites[yIndex].getOffsetX(),
                    rowY[yIndex] + itemSprites[yIndex].getOffsetY() - 2,
                    64);
            return;
        }
        bitmapFont.drawString(g, tempMenuLabels[rowItemIndex[yIndex]],
                88 + itemSprites[yIndex].getOffsetX(),
                rowY[yIndex] + itemSprites[yIndex].getOffsetY() - 2,
                3);
    }

    /**
     * Draws each row's label. Row 0 is drawn from the first frame, while rows 1 and 2 wait for the
     * slide-in flags of the rows before them.
     */
    private final void paintRowLabels(Graphics g) {
        //draw menu text
        if (fontNormal != null) {
            int i;
            BitmapFont bitmapFont;
            for (i = 0; i < itemCount; i++) {
                // With exactly three items the rows show the items in menu order, so the row equal
                // to the menu index is highlighted.
                if (currentMenu.size() == 3) {
                    if (i == currentMenu.index) {
                        bitmapFont = fontHighlight;
                    } else {
                        bitmapFont = fontNormal;
                    }
                } else {
                    // Longer menus highlight the middle row at rest. During a scroll the highlight
                    // moves to the row travelling into the middle: row 2 when moving up, row 0
                    // when moving down.
                    if (scrollingUp) {
                        if (i == 2) {
                            bitmapFont = fontHighlight;
                        } else {
                            bitmapFont = fontNormal;
                        }
                    } else if (scrollingDown) {
                        if (i == 0) {
                            bitmapFont = fontHighlight;
                        } else {
                            bitmapFont = fontNormal;
                        }
                    } else if (i == 1) {
                        bitmapFont = fontHighlight;
                    } else {
                        bitmapFont = fontNormal;
                    }
                }
                if (i == 1 && firstRowDone) {
                    paintRowLabel(g, bitmapFont, 1);
                } else if (i == 2 && secondRowDone) {
                    paintRowLabel(g, bitmapFont, 2);
                } else if (i == 0) {
                    paintRowLabel(g, bitmapFont, 0);
                }
            }
        }
        // The full-screen clip is restored for whatever is drawn next.
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Two-row layout: row 1 starts animating only after row 0's sprite has finished, and
     * transitionDone is set once row 1 has finished.
     */
    private final void paintTwoItemMenu(Graphics g) {
        if (itemSprites != null) {
            if (itemSprites[1].isFinished()) {
                transitionDone = true;
            }
            if (itemSprites[0].isFinished()) {
                if (!itemSprites[1].isFinished()) {
                    itemSprites[1].update();
                }
                itemSprites[1].paint(g, 0, 0);
            }
            if (!itemSprites[0].isFinished()) {
                itemSprites[0].update();
            }
            itemSprites[0].paint(g, 0, 0);
        }
        // The two labels are fixed rather than taken from itemLabels: items 9 and 11 for the play
        // menu without a save, 15 and 16 otherwise.
        if (currentMenu.id == 1) {
            paintOptionLabels(g, TextRes.menuItems[9], TextRes.menuItems[11]);
        } else {
            paintOptionLabels(g, TextRes.menuItems[15], TextRes.menuItems[16]);
        }
        // Each row gets its selector only after its own button has finished: the animated selector
        // if it is selected, the idle image if not.
        if (itemSprites[0].isFinished()) {
            if (currentMenu.index == 0) {
                //1st item selected
                selectorSprite.update();
                selectorSprite.y = rowY[0];
                selectorSprite.x = leftX;
                selectorSprite.paint(g, 0, 0);
                selectorSprite.x = rightX;
                selectorSprite.paint(g, 0, 0);
            } else {
                g.drawImage(ImageRes.selectorIdle, leftX, rowY[0], 3);
                g.drawImage(ImageRes.selectorIdle, rightX, rowY[0], 3);
            }
        }
        if (itemSprites[1].isFinished()) {
            if (currentMenu.index == 1) {
                //2nd item selected
                selectorSprite.update();
                selectorSprite.y = rowY[1];
                selectorSprite.x = leftX;
                selectorSprite.paint(g, 0, 0);
                selectorSprite.x = rightX;
                selectorSprite.paint(g, 0, 0);
            } else {
                g.drawImage(ImageRes.selectorIdle, leftX, rowY[1], 3);
                g.drawImage(ImageRes.selectorIdle, rightX, rowY[1], 3);
            }
        }
    }

    /**
     * Draws the two fixed labels of the two-row layout, highlighting the one equal to the menu
     * index. The second label waits until row 0's button has finished.
     */
    private final void paintOptionLabels(Graphics g, String s1, String s2) {
        BitmapFont bitmapFont;
        if (s1 != null) {
            if (currentMenu.index == 0) {
                bitmapFont = fontHighlight;
            } else {
                bitmapFont = fontNormal;
            }
            //labels wider than the button are drawn in a limited width
            if (bitmapFont.stringWidth(s1.toCharArray()) > 70) {
                bitmapFont.drawInWidth(g, s1,
                        53,
                        rowY[0] + itemSprites[0].getOffsetY(),
                        63);
            } else {
                bitmapFont.drawString(g, s1,
                        88 + itemSprites[0].getOffsetX(),
                        rowY[0] + itemSprites[0].getOffsetY(),
                        3);
            }
        }
        if (itemSprites[0].isFinished()) {
            if (s2 != null) {
                if (currentMenu.index == 1) {
                    bitmapFont = fontHighlight;
                } else {
                    bitmapFont = fontNormal;
                }
                // The width test for the second label always uses fontNormal, even when the label
                // is drawn in the highlight font.
                if (fontNormal.stringWidth(s2.toCharArray()) > 70) {
                    bitmapFont.drawInWidth(g, s2,
                            53,
                            rowY[1] + itemSprites[1].getOffsetY(),
                            63);
                } else {
                    bitmapFont.drawString(g, s2,
                            88 + itemSprites[1].getOffsetX(),
                            rowY[1] + itemSprites[1].getOffsetY() - 2,
                            3);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Plays the three-row slide-in one row after another. Each row animates until its sprite
     * finishes, and a finished row at or past its second-to-last frame sets its flag, which lets
     * the next row start.
     */
    public final void paintSlideIn(Graphics g) {
        if (!itemSprites[2].isFinished() && secondRowDone) {
            itemSprites[2].update();
            itemSprites[2].paint(g, 0, 0);
        } else if (itemSprites[2].getFrame() >= itemSprites[2].getFrameCount() - 2) {
            thirdRowDone = true;
        }
        if (!itemSprites[1].isFinished() && firstRowDone) {
            itemSprites[1].update();
            itemSprites[1].paint(g, 0, 0);
        } else if (itemSprites[1].getFrame() >= itemSprites[1].getFrameCount() - 2) {
            secondRowDone = true;
        }
        if (!itemSprites[0].isFinished()) {

            itemSprites[0].update();
            itemSprites[0].paint(g, 0, 0);
        } else if (itemSprites[0].getFrame() >= itemSprites[0].getFrameCount() - 2) {
            firstRowDone = true;
        }
        // Done rows are held on frame count minus 2, the resting frame. paintScrollingItems uses
        // frame count minus 1 for the selected row.
        if (thirdRowDone) {
            itemSprites[2].frame = itemSprites[2].getFrameCount() - 2;
            itemSprites[2].paint(g, 0, 0);
            // Reaching the third row ends the slide-in. After that, paintScrollingItems draws the
            // rows statically and handleMenuKeys accepts keys.
            transitionDone = true;
        }
        if (secondRowDone) {
            itemSprites[1].frame = itemSprites[1].getFrameCount() - 2;
            itemSprites[1].paint(g, 0, 0);
        }
        if (firstRowDone) {
            itemSprites[0].frame = itemSprites[0].getFrameCount() - 2;
            itemSprites[0].paint(g, 0, 0);
        }
    }

    /**
     * Menus with three or more items use the animated three-row list. Smaller menus use the
     * two-row layout.
     */
    public final void paintMenuItems(Graphics g) {
        if (currentMenu.size() >= 3) {
            paintScrollingItems(g);
        } else {
            paintTwoItemMenu(g);
        }
    }

    /**
     * Before the slide-in ends only the animation runs. Afterwards each row is pinned to a frame,
     * and the transit sprite is drawn beneath the rows while scrolling up and above them while
     * scrolling down.
     */
    public final void paintScrollingItems(Graphics g) {
        //draw menu items:
        if (!transitionDone) {
            paintSlideIn(g);
        } else {
            if (scrollingUp) {
                transitSprite.paint(g, 0, 0);
            }
            //3rd row first
            if (currentMenu.size() > 3) {
                // For long menus the middle row is always the selected one, and the selector
                // follows itemSprites[1].y, so it moves with that row during a scroll.
                itemSprites[2].frame = itemSprites[2].getFrameCount() - 2;
                itemSprites[2].paint(g, 0, 0);
                //2nd row
                itemSprites[1].frame = itemSprites[1].getFrameCount() - 1;
                itemSprites[1].paint(g, 0, 0);
                //selector for middle row
                selectorSprite.update();
                selectorSprite.y = itemSprites[1].y;
                selectorSprite.x = leftX;
                selectorSprite.paint(g, 0, 0);
                selectorSprite.x = rightX;
                selectorSprite.paint(g, 0, 0);
                //first row

                itemSprites[0].frame = itemSprites[0].getFrameCount() - 2;
                itemSprites[0].paint(g, 0, 0);
            } else if (currentMenu.size() == 3) {
                // With exactly three items the rows do not scroll, and the row equal to the menu
                // index takes the selected frame and the selector. Painting goes from row 2 to row
                // 0, so upper rows overlap lower ones.
                for (byte i = 2; i >= 0; i--) {

                    if (i == currentMenu.index) {
                        //draw selected
                        itemSprites[i].frame = itemSprites[i].getFrameCount() - 1;
                        itemSprites[i].paint(g, 0, 0);

                        selectorSprite.update();
                        selectorSprite.y = itemSprites[i].y;
                        selectorSprite.x = leftX;
                        selectorSprite.paint(g, 0, 0);
                        selectorSprite.x = rightX;
                        selectorSprite.paint(g, 0, 0);
                    } else {
                        itemSprites[i].frame = itemSprites[i].getFrameCount() - 2;
                        itemSprites[i].paint(g, 0, 0);
                    }
                }
            }
            if (scrollingDown) {
                transitSprite.paint(g, 0, 0);
            }
        }
        //draw menu text
        paintRowLabels(g);
    }

    /**
     * Draws soft-key labels in the bottom corners, both 3 pixels above the font's height from y
     * 208. The right label is right-aligned at x 174 by subtracting its width, and a null label is
     * skipped.
     */
    public static final void paintSoftKeys(Graphics g, String left, String right) {
        BitmapFont bitmapFont = GameCanvasView.normalFont;
        {
            if (left != null) {
                bitmapFont.drawString(g, left,
                        2, 208 - bitmapFont.height - 3,
                        20);
            }
            if (right != null) {
                bitmapFont.drawString(g, right,
                        174 - bitmapFont.stringWidth(right.toCharArray()), 208 - bitmapFont.height - 3,
                        20);
            }
        }
    }

    /**
     * Ends a downward scroll: every sprite shifts one row down, the transit sprite becomes row 0,
     * and the old bottom row is dropped. The rows are laid out again at rest, and each row's item
     * index steps back one with a wrap, so 0, 1, 2 in a menu of 7 becomes 6, 0, 1.
     */
    private final void finishScrollDown() {
        itemSprites[2] = null;
        itemSprites[2] = itemSprites[1];
        itemSprites[1] = itemSprites[0];
        itemSprites[0] = transitSprite;
        transitSprite = null;
        scrollingDown = false;
        layoutRows(itemCount);
        for (int i = 0; i < itemCount; i++) {
            rowItemIndex[i]--;
            if (rowItemIndex[i] < 0) {
                rowItemIndex[i] = currentMenu.size() - 1;
            } else if (rowItemIndex[i] > currentMenu.size()) {
                rowItemIndex[i] = 0;
            }
        }
    }

    /**
     * Ends an upward scroll: the transit sprite becomes row 2 and the old top row is dropped. Item
     * indices step forward with a wrap, so 5, 6, 0 in a menu of 7 becomes 6, 0, 1.
     */
    private final void finishScrollUp() {
        itemSprites[0] = null;
        itemSprites[0] = itemSprites[1];
        itemSprites[1] = itemSprites[2];
        itemSprites[2] = transitSprite;
        transitSprite = null;
        layoutRows(itemCount);
        scrollingUp = false;
        for (int i = 0; i < itemCount; i++) {
            rowItemIndex[i]++;
            if (rowItemIndex[i] < 0) {
                rowItemIndex[i] = currentMenu.size() - 1;
            } else if (rowItemIndex[i] > currentMenu.size() - 1) {
                rowItemIndex[i] = 0;
            }
        }
    }

    /**
     * Called each frame. While a scroll runs it moves every row and the transit sprite 10 pixels
     * and ends the scroll once row 1 has covered one row spacing, then puts each sprite on its
     * row's current y.
     */
    public final void updateScroll() {
        //scrolling menu
        if (itemCount >= 3) {
            if (scrollingUp) {
                for (int i = 0; i < itemCount; i++) {
                    rowY[i] -= 10;
                }
                transitY -= 10;
                // With rows at 70, 93 and 116, moving up takes three calls: row 1 reaches 63,
                // which is at or above 70, and finishScrollUp resets the rows to their rest
                // positions.
                if (rowY[1] <= rowYLimits[0]) {
                    finishScrollUp();
                }
                // After a finished scroll the sprites are repositioned from the rest layout.
                // transitSprite is null by then, so its update is skipped.
                for (int i = 0; i < itemCount && itemCount <= itemSprites.length; i++) {
                    itemSprites[i].x = 88;
                    itemSprites[i].y = rowY[i];
                    itemSprites[i].setAnimation(GameConfig.buttonAnimation);
                }
                if (transitSprite != null) {
                    transitSprite.y = transitY;
                }
            }
            if (scrollingDown) {
                for (int i = 0; i < itemCount; i++) {
                    rowY[i] += 10;
                }
                transitY += 10;
                if (rowY[1] >= rowYLimits[2]) {
                    finishScrollDown();
                }
                for (int i = 0; i < itemCount; i++) {
                    itemSprites[i].setAnimation(GameConfig.buttonAnimation);
                    itemSprites[i].x = 88;
                    itemSprites[i].y = rowY[i];
                }
                if (transitSprite != null) {
                    transitSprite.y = transitY;
                }
            }
        }
    }

    /**
     * Creates the row that enters during a scroll, on its resting frame at x 88. transitY must be
     * set before this runs.
     */
    private final void createTransitSprite() {
        transitSprite = new AnimatedSprite(buttonSheet);
        transitSprite.setAnimation(GameConfig.buttonAnimation);
        transitSprite.frame = transitSprite.getFrameCount() - 2;

        transitSprite.x = 88;
        transitSprite.y = transitY;
    }

    /**
     * Handles keys on every menu screen. It acts only after the slide-in, with no scroll running
     * and gameState 6, and it reacts to at most one key group per call, in the order select, back,
     * next, previous, left, right.
     */
    public final void handleMenuKeys() {
        if (screenMode == 7 || (transitionDone && !scrollingUp && !scrollingDown)) {
            MainMIDlet.instance.gamecanvas.pollInput();
            // The name-entry screen has its own handler and skips the rest.
            if (GameConfig.gameState == 6) {
                if (screenMode == 9) {
                    handleNameKey();
                    return;
                } else //choose / enter
                if (KeyInput.isPressed(262144) || KeyInput.isPressed(65536)) {
                    // Select: on the menu list the action depends on the selected item's id. On
                    // the other screens it moves forward through stage, map and settings to the
                    // start of play.
                    switch (screenMode) {
                        case 0:
                            switch ((byte) currentMenu.getSelected().id) {
                                case 0:
                                    //start
                                    GameCanvasView.gameMode = 0;
                                    setScreen((byte) 1);
                                    GameConfig.replayMusic = false;
                                    break;
                                case 1:
                                    currentMenu = currentMenu.getSelected();
                                    enterMenu();
                                    GameConfig.replayMusic = false;
                                    break;
                                case 2:
                                    currentMenu = currentMenu.getSelected();
                                    enterMenu();
                                    GameConfig.replayMusic = false;
                                    break;
                                case 4:
                                    setScreen((byte) 4);
                                    break;
                                // Flips SoundOptions.enabled and the label text. Music is started
                                // or stopped only if the sound player exists and sound is not
                                // disabled.
                                case 5:
                                    //Toggle sound
                                    if (!SoundOptions.enabled) {
                                        SoundOptions.enabled = !SoundOptions.enabled;
                                        soundLabel = TextRes.soundStates[0];
                                        if (!GameCanvasView.soundDisabled && GameCanvasView.soundPlayer != null) {
                                            GameCanvasView.soundPlayer.play(GameCanvasView.menuMusic, -1);
                                        }
                                    } else {
                                        soundLabel = TextRes.soundStates[1];
                                        SoundOptions.enabled = !SoundOptions.enabled;
                                        if (!GameCanvasView.soundDisabled && GameCanvasView.soundPlayer != null) {
                                            GameCanvasView.soundPlayer.stop();
                                        }
                                    }
                                    break;
                                case 6:
                                    setScreen((byte) 5);
                                    break;
                                case 7:
                                    //quit game
                                    GameCanvasView.showConfirm("DO YOU WANT TO QUIT ?", 3, (byte) 2);
                                    break;
                                // Opens downloadUrl through the platform and then exits, even when
                                // the request throws. Nothing happens while the URL is null.
                                case 8:
                                    if (GameCanvasView.downloadUrl != null) {
                                        try {
                                            MainMIDlet.instance.platformRequest(GameCanvasView.downloadUrl);
                                        } catch (ConnectionNotFoundException c) {
                                            c.printStackTrace();
                                        }
                                        MainMIDlet.instance.exit();
                                    }
                                    break;
                                // A new game asks for confirmation first when a save exists, and
                                // goes straight to stage select otherwise. confirmSelection is
                                // reset in both cases.
                                case 9: {
                                    SaveData save = new SaveData();
                                    if (save.exists()) {
                                        //ask before overwriting the saved game
                                        GameCanvasView.showConfirm("DO YOU WANT TO DELETE YOUR SAVED GAME?", 0, (byte) 2);
                                    } else {
                                        setScreen((byte) 1);
                                    }
                                    GameCanvasView.confirmSelection = 0;
                                    break;
                                }
                                // Resuming applies the settings for the current gameMode, then
                                // starts play only if the save still exists.
                                case 10: {
                                    applySettings();
                                    //resume only when saved data exists
                                    SaveData save = new SaveData();
                                    if (save.exists()) {
                                        MainMIDlet.instance.gamecanvas.setState((byte) 97);
                                    }
                                    break;
                                }
                                // gameMode 2 makes applySettings set lives and stage to 1 before
                                // play starts.
                                case 11:
                                    GameCanvasView.gameMode = 2;
                                    applySettings();
                                    MainMIDlet.instance.gamecanvas.setState((byte) 97);
                                    break;
                                // Both connection choices store the mode and continue to stage
                                // select. The later select keys read it through getConnectionMode.
                                case 15:
                                    GameCanvasView.setConnectionMode((byte) 0);
                                    setScreen((byte) 1);
                                    break;
                                case 16:
                                    GameCanvasView.setConnectionMode((byte) 1);
                                    setScreen((byte) 1);
                                    break;
                                case 18:
                                    setScreen((byte) 8);
                                    break;
                            }
                            break;

                            // Leaving stage select requires an unlocked stage. Mode 0 goes to
                            // maps, mode 1 to name entry, and mode 3 to maps or the device list,
                            // depending on the connection mode.
                            case 1:
                                int mode = GameCanvasView.gameMode;
                                switch (mode) {
                                    case 0:
                                        if (stageNumber <= GameConfig.unlockedStages) {
                                            setScreen((byte) 2);
                                        }
                                        break;
                                    case 1:
                                        if (stageNumber <= GameConfig.unlockedStages) {
                                            setScreen((byte) 9);
                                        }
                                        break;
                                    case 3:
                                        if (GameCanvasView.getConnectionMode() == 0) {
                                            if (stageNumber <= GameConfig.unlockedStages) {
                                                setScreen((byte) 2);
                                            }
                                        } else {
                                            if (stageNumber <= GameConfig.unlockedStages) {
                                                setScreen((byte) 11);
                                            }
                                        }
                                        break;
                                }
                                break;
                            // Map select always continues to the settings screen.
                            case 2:
                                setScreen((byte) 3);
                                break;
                            // In mode 3 the settings lead to the host waiting screen. Otherwise
                            // they are copied into GameConfig and play starts.
                            case 3:
                                //go to game
                                if (GameCanvasView.gameMode == 3) {
                                    setScreen((byte) 10);
                                } else {
                                    applySettings();
                                    MainMIDlet.instance.gamecanvas.setState((byte) 97);
                                }
                                break;
                            // With no device found, select restarts the search. Otherwise it
                            // connects to the highlighted device.
                            case 11:
                                if (MainMIDlet.instance.gamecanvas.getBluetooth().getDeviceCount() < 1) {
                                    deviceIndex = 0;
                                    MainMIDlet.instance.gamecanvas.getBluetooth().retrySearch();
                                } else {
                                    MainMIDlet.instance.gamecanvas.getBluetooth().connect(deviceIndex);
                                }
                                break;
                        }
                    } else if (KeyInput.isPressed(131072)) {
                        // Back moves one screen back along the same path: submenu to parent,
                        // settings to maps, maps to stages, stages to the menu, and each page to
                        // the menu.
                        switch (screenMode) {
                            case 0:
                                //backward
                                if (currentMenu.parent != null) {
                                    currentMenu = currentMenu.parent;
                                    enterMenu();
                                }
                                break;
                            case 1:
                                //return to Main menu
                                setScreen((byte) 0);
                                break;
                            case 2:
                                setScreen((byte) 1);
                                break;
                            case 3:
                                setScreen((byte) 2);
                                break;
                            case 11:
                                MainMIDlet.instance.gamecanvas.getBluetooth().cancelSearch();
                                setScreen((byte) 1);
                                break;
                            // Leaving the waiting screen stops the server and returns to settings.
                            // Leaving the device list cancels the search and returns to stage
                            // select.
                            case 10:
                                MainMIDlet.instance.gamecanvas.getBluetooth().stopServer();
                                setScreen((byte) 3);
                                break;
                            case 4:
                                setScreen((byte) 0);
                                break;
                            case 5:
                                setScreen((byte) 0);
                                break;
                            case 8:
                                setScreen((byte) 0);
                                break;


                        }
                    } else if (KeyInput.isPressed(2)) {
                        // Next item, or the next setting row, or the next device, depending on the
                        // screen.
                        switch (screenMode) {
                            case 0:
                                //next item
                                if (currentMenu.size() > 3) {
                                    // The rest positions are saved first, because updateScroll
                                    // uses them as stop points.
                                    for (int i = 0; i < itemCount; i++) {
                                        rowYLimits[i] = rowY[i];
                                    }
                                    // The transit sprite starts below the rows. With menuTop 30
                                    // and panel height 100, row 0 is at 70, so transitY is 70 - 30
                                    // + 109 = 149, below row 2 at 116.
                                    transitY = rowY[0] - menuTop + ((ImageRes.menuPanel.getHeight()
                                            * 109) / 100);
                                    createTransitSprite();
                                    scrollingUp = true;
                                    currentMenu.next(true);
                                } else {
                                    currentMenu.next(true);
                                }
                                break;
                            // Focus wraps within 1 to 3 when the difficulty row is shown, and
                            // within 1 to 2 otherwise.
                            case 3:
                                optionFocus++;
                                if ((GameCanvasView.gameMode != 3) && (GameConfig.maxDifficulty != 1)) {
                                    optionFocus = optionFocus > 3 ? 1 : optionFocus;
                                } else {
                                    optionFocus = optionFocus > 2 ? 1 : optionFocus;
                                }
                                break;
                            // Wraps past the last device back to 0. With no devices it does
                            // nothing.
                            case 11:
                                if (MainMIDlet.instance.gamecanvas.getBluetooth().getDeviceCount() > (0)) {
                                    deviceIndex++;
                                    deviceIndex = (deviceIndex > (MainMIDlet.instance.gamecanvas.getBluetooth().getDeviceCount() - 1)) ? 0 : deviceIndex;
                                }
                                break;
                        }
                    } else if (KeyInput.isPressed(1)) {
                        switch (screenMode) {
                            case 0:
                                //previous item
                                if (currentMenu.size() > 3) {
                                    for (int i = 0; i < itemCount; i++) {
                                        rowYLimits[i] = rowY[i];
                                    }
                                    // The transit sprite starts above the rows. With menuTop 30
                                    // and panel height 100 this is 70 - 30 + 17 = 57, above row 0
                                    // at 70.
                                    transitY = rowY[0] - menuTop + ((ImageRes.menuPanel.getHeight()
                                            * 17) / 100);
                                    createTransitSprite();
                                    scrollingDown = true;
                                    currentMenu.previous(true);
                                } else {
                                    currentMenu.previous(true);
                                }
                                break;
                            case 3:
                                optionFocus--;
                                if ((GameCanvasView.gameMode != 3) && (GameConfig.maxDifficulty != 1)) {
                                    optionFocus = optionFocus < 1 ? 3 : optionFocus;
                                } else {
                                    optionFocus = optionFocus < 1 ? 2 : optionFocus;
                                }
                                break;
                            case 11:
                                if (MainMIDlet.instance.gamecanvas.getBluetooth().getDeviceCount() > (0)) {
                                    deviceIndex--;
                                    deviceIndex = (deviceIndex < (0)) ? (MainMIDlet.instance.gamecanvas.getBluetooth().getDeviceCount() - 1) : deviceIndex;
                                }
                                break;
                        }
                    } else if (KeyInput.isPressed(4)) {
                        // Left lowers the value on stage, map and settings screens with a wrap to
                        // the top. A stage below 1 becomes GameConfig.stageCount.
                        switch (screenMode) {
                            case 1:
                                stageNumber--;
                                stageNumber = (byte) (stageNumber < 1 ? GameConfig.stageCount : stageNumber);
                                break;
                            case 2:
                                mapNumber--;
                                mapNumber = (byte) (mapNumber < 1 ? GameConfig.maxMap : mapNumber);
                                break;
                            case 3:
                                switch (optionFocus) {
                                    case 1:
                                        livesSetting--;
                                        // Lives and ammo wrap within 1 to 9, so lowering 1 gives
                                        // 9.
                                        livesSetting = (byte) (livesSetting < 1 ? 9 : livesSetting);
                                        break;
                                    case 2:
                                        ammoSetting--;
                                        ammoSetting = (byte) (ammoSetting < 1 ? 9 : ammoSetting);
                                        break;
                                    case 3:
                                        // In mode 3 difficulty is held at 1.
                                        if (GameCanvasView.gameMode == 3) {
                                            difficultyLevel = 1;
                                        } else {
                                            difficultyLevel--;
                                            difficultyLevel = (byte) (difficultyLevel < 1
                                                    ? GameConfig.maxDifficulty
                                                    : difficultyLevel);
                                        }
                                        break;
                                }
                                break;
                        }
                    } else if (KeyInput.isPressed(8)) {
                        // Right raises the value with a wrap to 1. Raising lives from 9 gives 10,
                        // which becomes 1.
                        switch (screenMode) {
                            case 1:
                                stageNumber++;
                                stageNumber = (byte) (stageNumber > GameConfig.stageCount ? 1 : stageNumber);
                                break;
                            case 2:
                                mapNumber++;
                                mapNumber = (byte) (mapNumber > GameConfig.maxMap ? 1 : mapNumber);
                                break;

                            case 3:
                                switch (optionFocus) {
                                    case 1:
                                        livesSetting++;
                                        livesSetting = (byte) (livesSetting > 9 ? 1 : livesSetting);
                                        break;
                                    case 2:
                                        ammoSetting++;
                                        ammoSetting = (byte) (ammoSetting > 9 ? 1 : ammoSetting);
                                        break;
                                    case 3:
                                        if (GameCanvasView.gameMode == 3) {
                                            difficultyLevel = 1;
                                        } else {
                                            difficultyLevel++;
                                            difficultyLevel = (byte) (difficultyLevel > GameConfig.maxDifficulty
                                                    ? 1
                                                    : difficultyLevel);
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Handles keys of the pause menu.
         */
        public final void handlePauseKeys() {

            // With GameConfig.debug set, it prints the selected id and the cursor on each call.
            if (GameConfig.debug) {
                System.out.println("Menu index =" + currentMenu.getSelected().id);
                System.out.println(" index =" + cursor);
            }
            // Handles the pause keys. subState 0 is the option list and subState 1 the controls
            // page, which only back leaves. The list uses currentMenu, which paintPauseMenu sets
            // to optionsMenu, so the pause menu must be painted first.
            switch (subState) {
                case 0: {
                    {
                        if (KeyInput.isPressed(262144)
                                || KeyInput.isPressed(512) || KeyInput.isPressed(65536)) {
                            // The ids match optionIds in paintPauseMenu: 0 resume, 1 restart, 2
                            // sound, 3 controls, 4 main menu, 5 quit.
                            switch ((byte) currentMenu.getSelected().id) {
                                case 0:
                                    MainMIDlet.instance.gamecanvas.resumeGame();
                                    if (GameConfig.replayMusic) {
                                        MusicPlayer.setPaused(false);
                                    }
                                    break;
                                case 1: {
                                    GameCanvasView.showConfirm("DO YOU WANT TO RESTART?", 6, (byte) 2);
                                    break;
                                }

                                // Turning sound on stops the player, waits 100 ms and plays the
                                // confirmation sample. Turning it off only clears the flag.
                                case 2: {
                                    //Toggle sound
                                    if (!SoundOptions.enabled) {
                                        SoundOptions.enabled = !SoundOptions.enabled;
                                        GameCanvasView.soundPlayer.stop();
                                        try {
                                            Thread.sleep(100L);
                                        } catch (InterruptedException e) {
                                        }
                                        GameCanvasView.soundPlayer.play(GameCanvasView.soundOnSample, 1);

                                    } else {
                                        SoundOptions.enabled = !SoundOptions.enabled;
                                    }
                                    break;
                                }
                                // The controls page is scrolled to its top before it is shown.
                                case 3: {
                                    //show controls
                                    subState = 1;
                                    if (keysPage != null) {
                                        keysPage.scrollY = 0;
                                    }
                                    break;
                                }
                                case 4: {
                                    GameCanvasView.showConfirm("DO YOU WANT TO RETURN TO THE MAIN MENU?", 5, (byte) 2);
                                    break;
                                }
                                case 5: {
                                    //quit game
                                    GameCanvasView.showConfirm("DO YOU WANT TO QUIT ?", 3, (byte) 2);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else if (KeyInput.isPressed(131072)) {
                            MainMIDlet.instance.gamecanvas.resumeGame();
                            if (GameConfig.replayMusic) {
                                MusicPlayer.setPaused(false);
                            }
                        } else if (KeyInput.isPressed(1)) {
                            //move up
                            if (cursor > 0) {
                                // The cursor and the menu index move together, and neither moves
                                // past the first option.
                                currentMenu.previous(false);
                                cursor--;
                            }
                            // The window starts at 0 until the cursor passes the fourth row. With
                            // cursor 5 and visibleRows 4, the offset becomes 2, showing options 2
                            // to 5.
                            if (cursor < visibleRows) {
                                scrollOffset = 0;
                            } else {
                                scrollOffset = (byte) (cursor - visibleRows + 1);
                            }

                        } else if (KeyInput.isPressed(2)) {
                            //move down
                            if (cursor < optionLabels.length - 1) {
                                // The cursor stops at the last label, and the menu index moves
                                // only when the cursor does.
                                currentMenu.next(false);
                                cursor++;
                            }
                            // Once the cursor reaches row 4, the window follows it so that it
                            // stays on the bottom visible row.
                            if (cursor - visibleRows >= 0) {
                                scrollOffset = (byte) (cursor - visibleRows + 1);
                            } else {
                                scrollOffset = 0;
                            }
                        }
                        break;
                    }
                }
            // On the controls page only back has an effect; it returns to the list.
            case 1: {
                if (KeyInput.isPressed(131072)) {
                    subState = 0;
                }
                break;
            }
            }
        }
    /**
     * Paint pause screen backdrop
     */
    public final void paintBackdrop(Graphics g) {
        // Covers the whole 176 by 208 area with a translucent fill through fillAlphaRect, so the
        // game stays visible beneath the pause menu.
        g.setClip(0, 0, 176, 208);
        GameCanvasView.fillAlphaRect(g, 0xa8312d2d, 0, 0, 176, 208);
    }

    /**
     * Draws the pause list: four row frames, the visible window of labels with the cursor row
     * highlighted, the scroll arrows and the soft keys. It also builds optionsMenu on first use.
     */
    public final void paintPauseMenu(Graphics g) {
        int posX = (176 - ImageRes.pauseRow.getWidth()) / 2;
        int posY = ImageRes.logo.getHeight() - 3;
        // Each frame is drawn 5 pixels less than its height below the one above, so neighbouring
        // frames overlap. Drawing from the bottom frame up leaves each upper frame on top.
        int offsetY = ImageRes.pauseRow.getHeight() - 2 - 3;
        //draw box frames
        for (int i = visibleRows; i > 0; i--) {
            g.drawImage(ImageRes.pauseRow,
                    posX, posY + (i - 1) * (offsetY),
                    20);
        }
        // The option ids depend on sound (id 2) and on gameMode 3, which removes restart (id 1).
        // currentMenu is switched to this menu, which handlePauseKeys relies on.
        if (optionsMenu == null) {
            optionsMenu = new Menu(null, -1);
            //sound option only where sound is available
            if (GameCanvasView.soundAvailable && GameCanvasView.gameMode != 3) {
                optionIds = new int[]{0, 1, 2, 3, 4, 5};
            } else if (GameCanvasView.soundAvailable && GameCanvasView.gameMode == 3) {
                optionIds = new int[]{0, 2, 3, 4, 5};
            } else if (!GameCanvasView.soundAvailable && GameCanvasView.gameMode != 3) {
                optionIds = new int[]{0, 1, 3, 4, 5};
            } else {
                optionIds = new int[]{0, 3, 4, 5};
            }
            optionsMenu.setItems(optionIds);
            optionsMenu.setIndex(0);
            currentMenu = optionsMenu;
            optionLabels = null;
            if (optionLabels == null) {
                optionLabels = new String[optionIds.length];
            }
        }
        // Labels are rebuilt every frame, so the sound entry shows the current state.
        if (optionIds != null && optionLabels != null) {
            for (int i = 0; i < optionIds.length; i++) {
                if (currentMenu.getItem(i).id == 2) {
                    if (SoundOptions.enabled) {
                        optionLabels[i] = TextRes.pauseItems[optionIds[i]] + ": " + TextRes.soundStates[0];
                    } else {
                        optionLabels[i] = TextRes.pauseItems[optionIds[i]] + ": " + TextRes.soundStates[1];
                    }
                } else {
                    optionLabels[i] = TextRes.pauseItems[optionIds[i]];
                }
            }
        }
        BitmapFont fontOption = null;
        //draw text
        for (int i = 0; i < visibleRows; i++) {
            // The row showing option scrollOffset plus i is highlighted when it equals the cursor.
            if (i + scrollOffset == cursor) {
                fontOption = GameCanvasView.highlightFont;
            } else {
                fontOption = fontNormal;
            }
            // Four labels from scrollOffset are read. The shortest option list holds four ids,
            // exactly one window.
            fontOption.drawString(g, optionLabels[i + scrollOffset],
                    88,
                    posY + offsetY * i + ImageRes.pauseRow.getHeight() - fontNormal.height - 2,
                    3);
        }
        //draw arrows
        if (cursor != 0) {

            // The up arrow is hidden on the first option, and the down arrow on the last.
            g.drawImage(ImageRes.arrowUp,
                    (176 - ImageRes.arrowUp.getWidth()) >> 1,
                    posY + 2,
                    20);

        }
        if (cursor != optionLabels.length - 1) {
            g.drawImage(ImageRes.arrowDown,
                    (176 - ImageRes.arrowUp.getWidth()) >> 1,
                    208 - ImageRes.arrowDown.getHeight() - ImageRes.footer.getHeight() / 2 + 3,
                    20);
        }
        paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
    }

    /**
     * Create and initialize name entry
     */
    public final void initNameEntry() {
        // Starts all three letters at index 0 of HighScores.letters, with the first letter being
        // edited.
        nameLetterIndex = new int[3];
        nameLetterIndex[0] = 0;
        nameLetterIndex[1] = 0;
        nameLetterIndex[2] = 0;
        nameDisplay = new String[3];
        nameCursor = 0;
    }

    /**
     * Paint name entry screen
     */
    public final void paintNameEntry(Graphics g) {
        // Draws three letters centred on x 88 and marks the edited one with the highlight font, an
        // underline and an arrow above it.
        paintBackgroundPanel(g);
        paintLogoAndButtons(g);
        //get length of 1 char
        int startPosX = 88 - fontNormal.stringWidth("W".toCharArray()) / 2
                - fontNormal.stringWidth("W".toCharArray()) - 15;
        // Letters are one "W" width plus 15 pixels apart. With a width of 8, startPosX is 88 - 4 -
        // 8 - 15 = 61, so the letters sit at 61, 84 and 107.
        int gapPosX = fontNormal.stringWidth("W".toCharArray()) + 15;
        int posY = 139;
        for (int i = 0; i < 3; i++) {
            nameDisplay[i] = HighScores.letters[nameLetterIndex[i]];
            if (i == nameCursor) {
                fontHighlight.drawString(g, nameDisplay[i],
                        startPosX + i * gapPosX, posY,
                        3);
                //hilight current option
                g.setClip(0, 0, 176, 208);
                g.drawImage(ImageRes.underline,
                        startPosX + nameCursor * gapPosX,
                        posY + fontNormal.height + 5,
                        3);
                //arrow indicator
                g.drawImage(ImageRes.letterArrow,
                        startPosX + nameCursor * gapPosX,
                        posY - 12,
                        3);
            } else {
                fontNormal.drawString(g, nameDisplay[i],
                        startPosX + i * gapPosX, posY,
                        3);
            }
        }
        fontNormal.drawString(g, " ENTER NAME",
                (176 - fontNormal.stringWidth(" ENTER NAME".toCharArray())) >> 1,
                posY - 35,
                20);
        paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
    }

    /**
     * Handle keys on the name entry screen
     */
    public final void handleNameKey() {
        // Select applies the settings and starts play. The chosen letters remain in the static
        // nameLetterIndex.
        if (KeyInput.isPressed(262144)
                || KeyInput.isPressed(512) || KeyInput.isPressed(65536)) {
            //apply settings and start the game
            applySettings();
            MainMIDlet.instance.gamecanvas.setState((byte) 97);
        } else if (KeyInput.isPressed(131072)) {
            //cancel and return to main menu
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
            // Up steps the letter forward and wraps past the last letter to index 0. Down steps
            // back and wraps from 0 to the last letter.
            nameLetterIndex[nameCursor]++;
            nameLetterIndex[nameCursor] =
                    nameLetterIndex[nameCursor] > (HighScores.letters.length - 1)
                    ? 0
                    : nameLetterIndex[nameCursor];

        } else if (KeyInput.isPressed(2)) {
            nameLetterIndex[nameCursor]--;
            nameLetterIndex[nameCursor] =
                    nameLetterIndex[nameCursor] < 0
                    ? (byte) (HighScores.letters.length - 1)
                    : nameLetterIndex[nameCursor];
        }
    }

    /**
     * Read the saved high scores, then fill the strings paintScores shows
     */
    public final void loadHighScores() {
        // The scores are loaded from storage first, because formatHighScores builds the entries
        // that paintScores draws from them.
        SaveData save = new SaveData();
        save.loadHighScores();
        HighScores.formatHighScores();
    }

    /**
     * Paint high score table
     */
    public final void paintScores(Graphics g) {
        // Nothing is drawn after release has cleared highScores.
        if (highScores == null) {
            return;
        }
        paintHeaderBackground(g);
        fontHighlight.drawString(g, TextRes.menuItems[18],
                88, ImageRes.header.getHeight() / 2,
                3);

        // Each row puts the rank at x 30, the name at x 76 and the score at x 136, with rows one
        // font height plus 5 pixels apart.
        int posY = ImageRes.header.getHeight() + 10;
        int lineHeight = fontNormal.height + 5;
        for (int i = 0; i < HighScores.count; i++) {
            fontNormal.drawString(g, (i + 1) + ".",
                    30, posY + i * lineHeight,
                    20);
            fontNormal.drawString(g, HighScores.entries[i][0],
                    76, posY + i * lineHeight,
                    18);
            fontNormal.drawString(g, HighScores.entries[i][1],
                    136, posY + i * lineHeight,
                    18);
        }
        paintSoftKeys(g, null, TextRes.softKeys[1]);
    }

    /**
     * Pause screen: loads the footer and logo if needed, darkens the game, then draws either the
     * option list or the controls page, depending on subState.
     */
    public final void paintScreen(Graphics g) {
        if (ImageRes.footer == null) {
            ImageRes.footer = ImageRes.load("res/ui/bottom_bt2");
        }
        if (ImageRes.logo == null) {
            ImageRes.logo = ImageRes.load("res/ui/logo");
        }
        paintBackdrop(g);
        //subMenu:
        switch (subState) {
            case 0: {
                paintPauseMenu(g);
                paintFooter(g);
                paintSoftKeys(g, TextRes.softKeys[0], TextRes.softKeys[1]);
                paintLogoAndButtons(g);
                break;
            }
            case 1: {
                paintKeys(g);
                break;
            }
        }
    }

    /**
     * Paint header background
     */
    public final void paintHeaderBackground(Graphics g) {
        // Tiles the header image from the right edge of the side piece. With a tile 16 wide, 176 /
        // 16 gives 11 tiles.
        if (ImageRes.headerTile != null) {
            for (int i = 0; i < 176 / ImageRes.headerTile.getWidth(); i++) {
                g.drawImage(ImageRes.headerTile,
                        ImageRes.headerSide.getWidth()
                        + i * ImageRes.headerTile.getWidth(),
                        0,
                        20);
            }
        }
        // The side piece and the bottom piece are drawn at the left, with a transform 2 copy
        // placed against the right edge.
        g.drawImage(ImageRes.headerSide,
                0, 0,
                20);
        GraphicsUtil.drawRegion(g, ImageRes.headerSide, 0, 0,
                ImageRes.headerSide.getWidth(), ImageRes.headerSide.getHeight(),
                2, 176 - ImageRes.headerSide.getWidth(), 0,
                20);
        g.drawImage(ImageRes.headerBottom,
                0,
                208 - ImageRes.headerBottom.getHeight(),
                20);
        GraphicsUtil.drawRegion(g, ImageRes.headerBottom, 0, 0,
                ImageRes.headerBottom.getWidth(), ImageRes.headerBottom.getHeight(),
                2, 176 - ImageRes.headerBottom.getWidth(), 208 - ImageRes.headerBottom.getHeight(),
                20);
        GraphicsUtil.drawRegion(g, ImageRes.headerBottom, 0, 0,
                ImageRes.headerBottom.getWidth(), ImageRes.headerBottom.getHeight(),
                2, 176 - ImageRes.headerBottom.getWidth(), 208 - ImageRes.headerBottom.getHeight(),
                20);
        //draw header
        if (ImageRes.header != null) {
            // The header is drawn in two halves that meet at x 88.
            g.drawImage(ImageRes.header, 88 - ImageRes.header.getWidth(), 0,
                    20);
            GraphicsUtil.drawRegion(g, ImageRes.header, 0, 0,
                    ImageRes.header.getWidth(), ImageRes.header.getHeight(),
                    2, 88, 0,
                    20);
        }
    }

    /**
     * Info page: title, a scrolling text box, arrows for the directions still available, and the
     * back label.
     */
    public final void paintAbout(Graphics g) {
        paintHeaderBackground(g);
        fontHighlight.drawString(g, TextRes.menuItems[6],
                88, ImageRes.header.getHeight() / 2,
                3);
        // The box starts below the up arrow, and its height is 208 minus twice posY, so the space
        // below matches the space above. With a header 30 high and an arrow 8 high, posY is 43 and
        // the box spans 43 to 165.
        int arrowY = ImageRes.header.getHeight() + 2;
        //menu key
        int posY = arrowY + ImageRes.arrowUp.getHeight() + 3;
        //box border
        int infoHeight = 208 - posY * 2;
        //stretch info box
        if (infoPage == null) {
            // The page is created and laid out once. Later paints reuse it, and setScreen only
            // scrolls it back up.
            infoPage = new ScrollText(TextRes.infoText, GameCanvasView.normalFont);
            infoPage.setBounds(20, posY, 136, infoHeight);
            infoPage.bottomLimit = 208 - fontNormal.height - 3;
            infoPage.layout();
        }
        // Painting comes before update, so the frame shows the scroll position from before this
        // update.
        infoPage.paint(g, 3);
        infoPage.update();
        //up key
        if (!infoPage.atTop && ImageRes.arrowUp != null) {
            g.drawImage(ImageRes.arrowUp,
                    88 - ImageRes.arrowUp.getWidth() / 2,
                    arrowY,
                    20);
        }
        if (!infoPage.atBottom && ImageRes.arrowDown != null) {

            g.drawImage(ImageRes.arrowDown,
                    88 - ImageRes.arrowUp.getWidth() / 2,
                    posY + infoHeight + 3,
                    20);

        }
        paintSoftKeys(g, null, TextRes.softKeys[1]);
    }

    /**
     * Paint controls help page
     */
    public final void paintKeys(Graphics g) {
        // Controls page, laid out like paintAbout but with a fixed help text and a box 2 pixels
        // wider on each side.
        paintHeaderBackground(g);
        fontHighlight.drawString(g, TextRes.menuItems[4],
                88, ImageRes.header.getHeight() / 2,
                3);
        int arrowY = ImageRes.header.getHeight() + 2;
        //menu key
        int posY = arrowY + ImageRes.arrowUp.getHeight() + 3;
        //box border
        int controlHeight = 208 - posY * 2;
        //stretch info box
        if (keysPage == null) {
            // The text is given with its markup as it is, and ScrollText lays it out.
            keysPage = new ScrollText("{KEYS 4 & 6:}MOVE LEFT, RIGHT^{KEYS 1, 2, 3:} JUMP^{KEY 5:} FIRE^PRESS {8} TO PICK UP A WEAPON WHEN YOU ARE CLOSE TO IT.^PRESS {8 TWICE} TO DROP DOWN FROM A PLATFORM AS LONG AS YOU DON'T HAVE THE FLAG.^^THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE DIRECTIONAL PAD.^CORRESPONDING CONTROLS:^{5} = CENTER D-PAD^{4} = D-PAD LEFT^{6} = D-PAD RIGHT^{2} = D-PAD UP^{8} = D-PAD DOWN",
                    GameCanvasView.normalFont);
            keysPage.setBounds(20 - 2,
                    posY,
                    136 + 4,
                    controlHeight);
            keysPage.bottomLimit = 208 - fontNormal.height - 3;
            keysPage.layout();
        }
        // Painting comes before the scroll update, and the arrows are chosen from the flags that
        // update just set.
        keysPage.paint(g, 3);
        //scroll page
        keysPage.update();
        //up key
        if (!keysPage.atTop && ImageRes.arrowUp != null) {
            g.drawImage(ImageRes.arrowUp,
                    88 - ImageRes.arrowUp.getWidth() / 2,
                    arrowY,
                    20);
        }
        if (!keysPage.atBottom && ImageRes.arrowDown != null) {

            g.drawImage(ImageRes.arrowDown,
                    88 - ImageRes.arrowUp.getWidth() / 2,
                    posY + controlHeight + 3,
                    20);

        }
        paintSoftKeys(g, null, TextRes.softKeys[1]);
    }

    /**
     * painting for title screen
     */
    public final void paintBackgroundPanel(Graphics g) {
        // Nothing is drawn until a menu exists, which means before loadResources has run.
        if (currentMenu == null) {
            return;
        }

        // Clears the whole area to the background colour before the title, ropes, panel and footer
        // are drawn.
        GraphicsUtil.fillRect(0, 0, 176, 208, 0x171b27);
        //title slides down until it reaches the logo height
        if (titleY + ImageRes.title.getHeight() / 5 <= ImageRes.logo.getHeight()) {
            // The title moves up 1 pixel per frame, and once it is a fifth of its height above the
            // logo's bottom it jumps back. With a title 50 high, it is drawn at the logo's bottom
            // and up to 9 pixels above, then the cycle repeats.
            titleY += ImageRes.title.getHeight() / 5;
        }
        if (ImageRes.title != null) {
            // The clip is limited to the title's own rectangle for both copies, and is reset
            // afterwards.
            g.setClip(titleX, titleY, ImageRes.title.getWidth(), ImageRes.title.getHeight());
            g.drawImage(ImageRes.title, titleX, titleY, 20);
            GraphicsUtil.drawRegion(g, ImageRes.title, 0, 0,
                    ImageRes.title.getWidth(), ImageRes.title.getHeight(),
                    2, 176 - titleX - ImageRes.title.getWidth(), titleY, 20);
            g.setClip(0, 0, 176, 208);
            titleY--;
        }
        //draw rope
        if (ImageRes.rope != null) {
            // Ropes hang from y 10 at both screen edges.
            g.drawImage(ImageRes.rope, 0, 10, 20);
            g.drawImage(ImageRes.rope, 176 - ImageRes.rope.getWidth(), 10, 20);
        }
        //stretch menu background
        if (ImageRes.menuPanel != null) {
            // The menu panel is drawn in two halves meeting at x 88, starting at menuTop.
            g.drawImage(ImageRes.menuPanel,
                    0, menuTop,
                    20);
            GraphicsUtil.drawRegion(g, ImageRes.menuPanel, 0, 0,
                    ImageRes.menuPanel.getWidth(), ImageRes.menuPanel.getHeight(),
                    2, 88, menuTop,
                    20);
        }
        paintFooter(g);
    }

    /**
     * Draws the footer in two halves meeting at x 88, along the bottom of the screen.
     */
    public final void paintFooter(Graphics g) {
        int posY = 208 - ImageRes.footer.getHeight();
        if (ImageRes.footer != null) {
            g.drawImage(ImageRes.footer,
                    0, 208 - ImageRes.footer.getHeight(),
                    20);
            GraphicsUtil.drawRegion(g, ImageRes.footer, 0, 0,
                    ImageRes.footer.getWidth(), ImageRes.footer.getHeight(),
                    2, 88, posY,
                    20);
        }
    }

    /**
     * Loading screen, showing searching for bluetooth devices and list found
     * devices
     */
    public final void paintDeviceList() {
        // The box starts two header heights below menuTop. Its width is three quarters of twice
        // the header width, and its height is half the panel.
        TextBox textBox = new TextBox();
        textBox.y =
                menuTop
                + 2 * ImageRes.header.getHeight();
        textBox.width = ImageRes.header.getWidth() * 2 * 3 / 4;
        textBox.height = ImageRes.menuPanel.getHeight() * 1 / 2;
        textBox.x = 88 - ImageRes.frame.getWidth();
        GameCanvasView gamecanvas = MainMIDlet.instance.gamecanvas;

        // searchState 0 shows the searching message. After that it shows either the retry message
        // or the found devices, depending on the device count.
        if (gamecanvas.getBluetooth().searchState == 0) {
            fontNormal.drawWrapped(
                    GameCanvasView.screenGraphics,
                    "SEARCHING FOR BLUETOOTH CONNECTIONS. PLEASE WAIT...",
                    textBox.x,
                    textBox.y,
                    textBox.width,
                    textBox.height,
                    20);
        } //No device
        else if (gamecanvas.getBluetooth().getDeviceCount() < 1) {
            fontNormal.drawWrapped(
                    GameCanvasView.screenGraphics,
                    "NO DEVICE FOUND. RETRY?",
                    textBox.x,
                    textBox.y,
                    textBox.width,
                    textBox.height,
                    20);
        } else {
            //display list of devices
            fontNormal.drawWrapped(
                    GameCanvasView.screenGraphics,
                    "FOUND BLUETOOTH DEVICE: ",
                    textBox.x,
                    textBox.y,
                    textBox.width,
                    textBox.height,
                    20);
            // Rows are one and a half highlight-font heights apart, and the first device sits two
            // rows below the box top. With a font 10 high, devices start 30 pixels down and then
            // every 15 pixels.
            int gapY = fontHighlight.height / 2;
            for (int i = 0; i < gamecanvas.getBluetooth().getDeviceCount(); i++) {
                // The highlighted device gets a pointer just left of its centred name and is drawn
                // in the highlight font.
                if (deviceIndex == i) {
                    //highlight
                    GameCanvasView.screenGraphics.setClip(0, 0, 176, 208);

                    GameCanvasView.screenGraphics.drawImage(
                            ImageRes.pointer,
                            ((176 - fontHighlight.stringWidth(gamecanvas.getBluetooth().getDeviceName(i).toUpperCase().toCharArray())) / 2) - ImageRes.pointer.getWidth() - 2,
                            //device names start two rows below the heading
                            textBox.y + (i + 2) * (gapY + fontHighlight.height) + fontHighlight.height / 2 - ImageRes.pointer.getHeight() / 2,
                            20);

                    String name = gamecanvas.getBluetooth().getDeviceName(i).toUpperCase();
                    // Names narrower than 70 pixels are centred on x 88. Longer ones are drawn
                    // within 70 pixels, starting left of centre.
                    if (fontHighlight.stringWidth(name.toCharArray()) < 70) {
                        fontHighlight.drawString(GameCanvasView.screenGraphics,
                                gamecanvas.getBluetooth().getDeviceName(i).toUpperCase(),
                                88,
                                textBox.y + (i + 2) * (gapY + fontHighlight.height),
                                17);
                    } else {
                        fontHighlight.drawInWidth(
                                GameCanvasView.screenGraphics,
                                name,
                                (176 - fontHighlight.stringWidth(gamecanvas.getBluetooth().getDeviceName(i).toUpperCase().toCharArray())) / 2 - ImageRes.pointer.getWidth(),
                                textBox.y + (i + 2) * (gapY + fontHighlight.height) + fontHighlight.height / 2,
                                70);
                    }
                } else {
                    //normal item
                    String name = gamecanvas.getBluetooth().getDeviceName(i).toUpperCase();
                    if (fontNormal.stringWidth(name.toCharArray()) < 70) {
                        fontNormal.drawString(GameCanvasView.screenGraphics,
                                gamecanvas.getBluetooth().getDeviceName(i).toUpperCase(),
                                88,
                                textBox.y + (i + 2) * (gapY + fontHighlight.height),
                                17);
                    } else {
                        fontNormal.drawInWidth(
                                GameCanvasView.screenGraphics,
                                name,
                                (176 - fontHighlight.stringWidth(gamecanvas.getBluetooth().getDeviceName(i).toUpperCase().toCharArray())) / 2 - ImageRes.pointer.getWidth(),
                                textBox.y + (i + 2) * (gapY + fontHighlight.height) + fontHighlight.height / 2,
                                70);
                    }
                }
            }
        }
    }

    /**
     * Loading screen, showing host waiting for other players
     */
    public final void paintWaitingForPlayers() {
        // Prints the waiting message wrapped inside three quarters of the box width and two thirds
        // of its height, on GameCanvasView.screenGraphics.
        TextBox textBox = new TextBox();
        textBox.x = 88 - ImageRes.frame.getWidth();
        textBox.y =
                menuTop
                + 2 * ImageRes.header.getHeight();

        textBox.width = ImageRes.header.getWidth() * 2;
        textBox.height = ImageRes.menuPanel.getHeight();
        int posY = textBox.y;
        fontNormal.drawWrapped(GameCanvasView.screenGraphics, "PLEASE WAIT FOR OTHER PLAYERS TO JOIN...",
                textBox.x, posY, textBox.width * 3 / 4, textBox.height * 2 / 3, 20);
    }

    /**
     * Drops the sprites, the sheet and the high scores, and disposes the root menu. init must run
     * again before the menu screens can be painted.
     */
    public final void release() {
        buttonSheet = null;
        itemSprites = null;
        transitSprite = null;
        selectorSprite = null;
        highScores = null;
        if (rootMenu != null) {
            rootMenu.dispose();
        }
        rootMenu = null;
    }
}

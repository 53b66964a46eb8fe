/*
 * Runs the game's menu screens: it builds the main and in-game menu trees, turns key presses into
 * moves between numbered menu states, and paints each state using the shared IMG images and two
 * LQFont colours. The key handlers (key_mainmenu_ui, key_igm_ui, key_inputname) change menuState,
 * currentMenu and the static choice fields. The draw methods read those same fields every frame,
 * and upDateMainMenu advances the button scroll between frames. LoadMenu must run before the
 * main-menu draws, because it sets the layout, animation and actors they use. Chosen values reach
 * the game only through setGameData, which copies them into Common before the game state starts.
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import com.raldania.text.LQFont;
import com.raldania.text.LQPage;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Interface {

    public static boolean isSoundEffect = true;
    /**
     * Selected row of the in-game menu, counted from 0. key_igm_ui moves it one step at a time in
     * step with currentMenu's selection and stops it at the first and last label.
     */
    public byte igm_index = 0;
    /**
     * Number of in-game menu rows drawn at once. key_igm_ui keeps igm_start_index set so that
     * igm_index always falls inside this window of four rows.
     */
    private byte igm_items_visible = 4;
    public byte igm_start_index = 0;
    public static final byte igm_state_menu = 0;
    public static final byte igm_state_help = 1;
    /**
     * Holds igm_state_menu or igm_state_help. drawIGM and key_igm_ui both switch on it, so help is
     * drawn and left through this value alone.
     */
    public byte igm_state = 0;
    public final byte MENU_STATE_CHOOSEPLAYER = 1;
    public final byte MENU_STATE_CHOOSELEVEL = 2;
    /**
     * Highlighted row on the settings screen (menuState 3), from 1 to 3. Row 3 can only be reached
     * while the enemy row is drawn, that is when gameMode is not 3 and Common.enemy_num is not 1.
     */
    private byte settingIndex;
    /**
     * Current main-menu screen. The values handled here are 0 for the button menu, 1 for player
     * choice, 2 for level choice, 3 for settings, 4 for the key-help page, 5 for the TXT.ABOUT_TXT
     * page, 8 for high scores, 9 for name entry, 10 for waiting as server and 11 for searching as
     * client.
     */
    private byte menuState;
    public MenuTree currentMenu;
    private MenuTree mainMenuTree;
    public MenuTree igmMenu;
    public static HighScore hs;
    private LQFont fontBlue;
    private LQFont fontYellow;
    private Animation buttonAnimation;
    private byte buttonCount;
    /**
     * One button sprite per visible row, with index 0 as the top row. During a scroll,
     * shiftButtonsUp and shiftButtonsDown rotate the entries, so a sprite changes rows rather than
     * being rebuilt.
     */
    private Actor[] buttonActors;
    /**
     * Extra button that slides in during a scroll. initTransitionActor creates it, upDateMainMenu
     * moves it with scrollOffset, and it is moved into buttonActors when the scroll completes.
     */
    private Actor transitionActor;
    /**
     * Y position given to transitionActor. It is set when a scroll starts and moves by 10 per
     * update together with buttonY.
     */
    private int scrollOffset;
    private Actor chainActor;
    private Actor blueActor;
    private Actor redActor;
    /**
     * Becomes true once the intro animation of the buttons has finished. Until then
     * key_mainmenu_ui drops all input, and draw_temp_button keeps playing the intro.
     */
    private boolean buttonsDone;
    private boolean scrollingUp,  scrollingDown;
    /**
     * Static, so the player's last choices survive when a new Interface is built. setGameData
     * copies them into Common according to gameMode.
     */
    public static byte player_choose_index = 1,  level_choose_index = 1,  enemy_num = 1,  flag_num = 1,  life_num = 1;
    /**
     * Maps each visible button row to an index into menuLabels. It starts as 0,1,2 and moves by
     * one item, with wrap-around, after each completed scroll.
     */
    private int[] itemIndexes;
    private String[] menuLabels;
    private String soundLabel;
    private String[] igmLabels;
    private LQPage helpPage;
    private LQPage aboutPage;
    /**
     * True only until drawBullets first runs. Nothing shown here sets it back, so the random
     * bullet positions stay fixed for the life of this object.
     */
    private boolean bulletsNeedInit;
    private byte bulletCount;
    private int[] bulletLightX,  bulletLightY,  bulletDarkX,  bulletDarkY;
    private int chainX,  chainY,  menuTop,  buttonY[],  scrollTargetY[],  flowerLeftX,  flowerRightX,  blueRedY,  mapX,  mapY,  arrowY,  arrowLeftX;
    /**
     * Each flag becomes true when the previous button's intro animation is near its end. It lets
     * the next button start animating and lets drawMenuItems show that row's text.
     */
    private boolean button1Shown,  button2Shown,  button3Shown;
    private int[] igmItemIds;
    /**
     * Three indexes into HighScore.CHAR_LETTER, one for each letter slot on the name entry screen.
     * drawInputName turns them into name_str on every frame.
     */
    public static int[] name_charactor_index;
    public String[] name_str;
    public byte charactor_index;
    public int selectServerIndex = 0;

    /**
     * Copies the menu choices into Common for the mode in GameCanvas.gameMode. Mode 0 takes every
     * chosen value. Modes 1 and 2 force some values and ignore the player's settings. Any other
     * mode, including 3, changes nothing here.
     */
    public void setGameData() {
        switch (GameCanvas.gameMode) {
            case 0:
                Common.selectPlayer = player_choose_index;
                Common.index_map = level_choose_index;
                Common.selectEnemy = enemy_num;
                Common.max_lifes = life_num;
                Common.win_nums_flag = flag_num;
                break;
            case 1:
                Common.selectPlayer = player_choose_index;
                // Mode 1 keeps the chosen player and enemy count but always starts on map 1 with 3
                // lives and 3 flags to win, whatever the settings screen held.
                Common.index_map = 1;
                Common.selectEnemy = enemy_num;
                Common.max_lifes = 3;
                Common.win_nums_flag = 3;
                break;
            case 2:
                // Mode 2 sets only the flag target and the player. It leaves the map, enemies and
                // lives as they already are in Common.
                Common.win_nums_flag = 1;
                Common.selectPlayer = 1;
                break;
        }
    }

    public void gotoSplash() {
        Common.game_state = Common.STATE_SPLASH;
    }

    public void backtoMainMenu() {
        Common.game_state = Common.STATE_MAIN_MENU;
        // Going through change_menu_state(0) restores the root tree and rebuilds the button rows.
        // Setting only game_state would leave whatever submenu and buttons were last in use.
        change_menu_state((byte) 0);
    }

    /**
     * Takes the fonts from GameCanvas at construction time, so GameCanvas.font_blue and
     * font_yellow must already be loaded. Two bullet pairs are allocated here and drawBullets
     * fills them later.
     */
    public Interface() {
        settingIndex = 1;
        menuState = 0;
        buttonsDone = false;
        scrollingUp = false;
        scrollingDown = false;
        bulletsNeedInit = true;
        bulletCount = 2;
        bulletLightX = new int[bulletCount];
        bulletLightY = new int[bulletCount];
        bulletDarkX = new int[bulletCount];
        bulletDarkY = new int[bulletCount];
        fontBlue = GameCanvas.font_blue;
        fontYellow = GameCanvas.font_yellow;
    }

    /**
     * Builds the root menu (name -1) and its two submenus, then makes the root current. Item 18 is
     * always present, sound item 5 appears only when GameCanvas.isSound is set, and item 8 appears
     * only when GameCanvas.isGMG is set. With both flags off the root has seven items.
     */
    public void createMainMenuTree() {
        mainMenuTree = new MenuTree(null, -1);
        int[] my_mainMenu_items_1;
        if (GameCanvas.isGMG && GameCanvas.isSound) {
            my_mainMenu_items_1 = new int[]{0, 1, 2, 18, 5, 4, 8, 6, 7};
        } else if (GameCanvas.isGMG && !GameCanvas.isSound) {
            my_mainMenu_items_1 = new int[]{0, 1, 2, 18, 4, 8, 6, 7};
        } else if (!GameCanvas.isGMG && GameCanvas.isSound) {
            my_mainMenu_items_1 = new int[]{0, 1, 2, 18, 5, 4, 6, 7};
        } else {
            my_mainMenu_items_1 = new int[]{0, 1, 2, 18, 4, 6, 7};
        }
        int[] my_mainMenu_items_2 = new int[]{15, 16};

        int[] my_secondMenu_items_2;
        RMS my_save = new RMS();
        // The RMS record is read each time the tree is built. Item 10 is offered only when Read
        // reports a saved game, so the submenu has three entries with a save and two without.
        if (my_save.Read() == true) {
            my_secondMenu_items_2 = new int[]{9, 10, 11};
        } else {
            my_secondMenu_items_2 = new int[]{9, 11};
        }

        mainMenuTree.setItems(my_mainMenu_items_1);
        // Submenu 1 receives the start items and submenu 2 receives 15 and 16. getItemByName looks
        // them up by item name, not by position, so reordering the root arrays does not affect
        // this.
        mainMenuTree.getItemByName(1).setItems(my_secondMenu_items_2);
        mainMenuTree.getItemByName(2).setItems(my_mainMenu_items_2);
        currentMenu = mainMenuTree;


    }

    /**
     * Recreates one button actor per row at x 176 and at the row y values from initButton_y.
     * buttonAnimation must already exist, so this depends on initMenuLayout having run. Any scroll
     * or intro frame state in the old actors is discarded.
     */
    public void resetButton() {
        initButton_y(buttonCount);
        if (buttonActors != null) {
            buttonActors = null;
        }
        buttonActors = new Actor[buttonCount];

        for (int i = 0; i < buttonCount; i++) {
            buttonActors[i] = new Actor(buttonAnimation);
            buttonActors[i].set_indexAnimate(Common.index_ani_button);
            buttonActors[i].set_x(176);
            buttonActors[i].set_y(buttonY[i]);
        }
    }

    /**
     * Stores the row count and computes each row's resting y from the menu background height. Only
     * the counts 2 and 3 get positions, and any other count leaves every entry at 0. scrollTargetY
     * is allocated only for three or more rows, because only those menus scroll.
     */
    public void initButton_y(byte fn_sub) {
        buttonCount = fn_sub;
        if (buttonY != null) {
            buttonY = null;
        }
        buttonY = new int[fn_sub];
        if (fn_sub >= 3) {
            if (scrollTargetY != null) {
                scrollTargetY = null;
            }
            scrollTargetY = new int[fn_sub];

        }
        // Worked example with a background height of 200: two rows sit at menuTop+105 and
        // menuTop+165, while three rows sit at menuTop+85, menuTop+131 and menuTop+177. Integer
        // division truncates each percentage before the +5 offset is added.
        switch (fn_sub) {
            case 2:
                for (int i = 0; i < fn_sub; i++) {
                    buttonY[i] = menuTop + 5 + IMG.imgMainMenuBG.getHeight() * (50 + 30 * i) / 100;
                }
                break;

            case 3:


                for (int i = 0; i < fn_sub; i++) {
                    buttonY[i] = menuTop + 5 + IMG.imgMainMenuBG.getHeight() * (40 + 23 * i) / 100;
                }
                break;
        }
    }

    public void LoadMenu() {
        initMenuLayout();
    }

    /**
     * Rebuilds one label per item of currentMenu, using the item's name as the index into
     * TXT.Menu_Main. Item 5 gets ": " plus the current on/off text, so it must be refreshed
     * whenever LQSound.SOUND_ON changes.
     */
    private final void updateMenuLabels() {
        if (LQSound.SOUND_ON == true) {
            soundLabel = TXT.ONOFF[0];
        } else {
            soundLabel = TXT.ONOFF[1];
        }
        menuLabels = new String[currentMenu.getSubItemsCount()];
        for (int i = 0; i < currentMenu.getSubItemsCount(); i++) {
            if (currentMenu.getItem(i).getName() == 5) {
                menuLabels[i] = TXT.Menu_Main[currentMenu.getItem(i).getName()] + ": " + soundLabel;
            } else {
                menuLabels[i] = TXT.Menu_Main[currentMenu.getItem(i).getName()];
            }
        }
    }

    /**
     * The order matters here. computeLayout sets mapX before initMainMenu uses it, and
     * initMainMenu sets buttonCount to 3 before the rows are sized. The button animation must
     * exist before any actor is built. initChainActor sets the flower x values that
     * initBlueRedActors reads.
     */
    private final void initMenuLayout() {
        computeLayout();
        initMainMenu();
        initButton_y(buttonCount);
        if (buttonAnimation == null) {
            buttonAnimation = Animation.initAnimation("ui/button", IMG.imglogo_ani);
        }
        initChainActor();
        initBlueRedActors();
        initButtonActors();
        updateMenuLabels();
        itemIndexes = new int[buttonCount];

        for (int i = 0; i < buttonCount; i++) {
            itemIndexes[i] = i;
        }
    }

    /**
     * Switches to a new screen and runs that screen's setup. Negative values are ignored.
     * buttonCount is cleared first, and only the state 0 path rebuilds it through
     * change_menu_data. States 10 and 11 stop the music and start the server or the device search
     * before anything is drawn.
     */
    public void change_menu_state(byte fn_menu_state) {
        if (fn_menu_state < 0) {
            return;
        }
        menuState = fn_menu_state;
        buttonCount = 0;

        switch (fn_menu_state) {

            case 0:

                this.currentMenu = this.mainMenuTree;
                change_menu_data();
                break;
            case MENU_STATE_CHOOSELEVEL:

                updateArrowX();
                break;
            case MENU_STATE_CHOOSEPLAYER:

                resetPlayerChoice();
                break;
            case 3:

                resetGameOptions();
                break;
            case 4:

                // Reopening the help screen scrolls an existing page back to the top. The page
                // itself is created lazily in drawHelp_temp, so it may still be null here.
                if (helpPage != null) {
                    helpPage.txtScrollPos = 0;
                    helpPage.isBottom = false;
                    helpPage.isTop = true;
                }

                break;
            case 5:

                if (aboutPage != null) {
                    aboutPage.txtScrollPos = 0;
                    aboutPage.isBottom = false;
                    aboutPage.isTop = true;
                }

                break;
            case 6:
                // State 6 keeps menuState set to 6 but skips every setup step, because it returns
                // at once.
                return;
            case 8:

                initHighScores();
                break;
            case 9:

                initInputName();
                break;
            
            case 10:
                if(GameCanvas.m_music_mid != null)
                    GameCanvas.m_music_mid.StopCurrentSound();
                Common.ID_hero = 0;//server la index phan biet bat game
                Common.ID_BT = 1;
                MainMIDlet.instance.gamecanvas.StartUpService();
                break;
            case 11:
                if(GameCanvas.m_music_mid != null)
                    GameCanvas.m_music_mid.StopCurrentSound();
                Common.ID_hero = 1;//client la index phan biet bat game
                selectServerIndex = 0;
                Common.ID_BT = 0;
                MainMIDlet.instance.gamecanvas.findDevices();
                break;
        }

    }

    /**
     * Applies the newly current menu. It refreshes the labels, sets up gameMode and buttonCount
     * for the menus named -1, 1 and 2, then rebuilds the button actors and the row-to-label map
     * for that count. Any other menu name keeps the buttonCount that was already set.
     */
    public void change_menu_data() {

        updateMenuLabels();
        switch (currentMenu.getName()) {

            case -1:
                initMainMenu();
                break;
            case 0:
                GameCanvas.gameMode = 0;
                break;
            case 1:
                enterGameSetup();
                break;
            case 2:
                buttonsDone = false;

                // The menu named 2 always shows two buttons (items 15 and 16), starts on the first
                // of them, and switches gameMode to 3.
                buttonCount = 2;
                currentMenu.setIndex(0);
                GameCanvas.gameMode = 3;

                break;
        }
        resetButton();
        itemIndexes = new int[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            itemIndexes[i] = i;
        }
    }

    /**
     * Derives the layout from image sizes. mapX centres one level thumbnail. With allLevels 9 and
     * a map width of 600, one thumbnail is 600/3 = 200 wide and 2*9/3 = 6 gives 600/6 = 100, so
     * mapX = 76. arrowY places the arrow pair 12 pixels above the bottom of the menu background.
     */
    private final void computeLayout() {
        menuTop = IMG.imgTitle.getHeight() - 40;
        mapX = 176 - IMG.imgbreviaryMap.getWidth() / (2 * Common.allLevels / 3);
        mapY = IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() + IMG.imgSmallChain.getHeight() / 2 - 8;
        arrowY = menuTop + IMG.imgMainMenuBG.getHeight() - IMG.imgArrowLeft.getHeight() - 12;
        chainX = 22;
        chainY = IMG.imgTitle.getHeight();
    }

    private final void initMainMenu() {
        // A new HighScore is made every time the root menu is set up, and drawHighScore draws
        // nothing while hs is null.
        hs = new HighScore();


        createMainMenuTree();
        buttonsDone = false;
        button1Shown = false;
        button2Shown = false;
        button3Shown = false;


        buttonCount = 3;
        // Selecting index 1 matches the scrolling layout, where the middle of the three rows is
        // always the selected one. With itemIndexes starting at 0,1,2, item 1 shows in the middle
        // row.
        currentMenu.setIndex(1);
        arrowLeftX = mapX - IMG.imgArrowLeft.getWidth() - 2;
    }

    /**
     * Runs for the menu named 1. It sets gameMode to 1, restarts the button intro, and uses three
     * rows when a saved game adds the third entry, otherwise two. The selection starts at the
     * first entry.
     */
    private final void enterGameSetup() {
        GameCanvas.gameMode = 1;
        buttonsDone = false;
        button2Shown = button3Shown = button1Shown = false;

        if (currentMenu.getSubItemsCount() >= 3) {
            buttonCount = 3;
        } else {
            buttonCount = 2;
        }
        currentMenu.setIndex(0);
        System.out.println("setIndex ==" + currentMenu.getSelectedIndex());
    }

    private final void resetPlayerChoice() {
        player_choose_index = 1;
        arrowLeftX = mapX - IMG.imgArrowLeft.getWidth() - 2;
    }

    private final void updateArrowX() {
        arrowLeftX = mapX - IMG.imgArrowLeft.getWidth() - 2;
    }

    /**
     * Each visit to the settings screen resets flags, lives and enemies to 1 and highlights the
     * first row. Three row positions are always computed, even when only two rows are drawn.
     */
    private final void resetGameOptions() {
        enemy_num = 1;
        flag_num = 1;
        life_num = 1;
        initButton_y((byte) 3);
        settingIndex = 1;
    }

    /**
     * The chain actor is shared: each frame it is moved and drawn at both flower x positions (77
     * and 278) beside whichever button is selected.
     */
    private final void initChainActor() {
        chainActor = new Actor(buttonAnimation);
        chainActor.set_indexAnimate(Common.index_ani_chain);
        flowerLeftX = 77;
        flowerRightX = 278;
    }

    private final void initButtonActors() {
        if (IMG.imglogo_ani == null) {
            IMG.imglogo_ani = IMG.loadImg("res/ui/logo_ani");
        }
        if (buttonActors == null) {
            buttonActors = new Actor[buttonCount];
            for (int i = 0; i < buttonCount; i++) {
                buttonActors[i] = new Actor(buttonAnimation);
            }
        }
    }

    /**
     * Places the two logo actors at 6/7 of the title height and at the flower x values, so
     * initChainActor must run first.
     */
    private final void initBlueRedActors() {
        blueRedY = IMG.imgTitle.getHeight() * 6 / 7;
        blueActor = new Actor(buttonAnimation);
        blueActor.set_indexAnimate(Common.index_ani_blue);
        redActor = new Actor(buttonAnimation);
        redActor.set_indexAnimate(Common.index_ani_red);
        blueActor.set_x(flowerLeftX);
        blueActor.set_y(blueRedY);
        redActor.set_x(flowerRightX);
        redActor.set_y(blueRedY);
    }

    /**
     * Paints the current screen. For state 0 the layers depend on the current menu: the root (-1)
     * also fills the area below the menu background and draws the bottom bar again. The other
     * screens pick their own mix of background, logo, title text and soft-key labels.
     */
    public void drawMenu(Graphics g) {
        if (menuState == 0) {

            switch (currentMenu.getName()) {
                case -1:


                    drawCompMenu(g);
                    drawBullets(g);
                    drawButton(g);
                    drawMirroredImage(g, IMG.imgUp);

                    // Colour 20 fills from the bottom edge of the menu background down to the
                    // screen bottom at 416, across the full 352 width. drawBottom is then drawn
                    // over it.
                    Draw.fillRectColor(0, menuTop + IMG.imgMainMenuBG.getHeight(), 352, 416 - menuTop - IMG.imgMainMenuBG.getHeight(), 20);
                    drawBottom(g);
                    drawScrollArrows(g);


                    drawLogo(g);


                    break;
                case 1:

                    drawCompMenu(g);
                    drawBullets(g);
                    drawButton(g);
                    drawMirroredImage(g, IMG.imgUp);

                    drawScrollArrows(g);
                    drawLogo(g);


                    break;
                case 2:

                    drawCompMenu(g);
                    drawBullets(g);
                    drawButton(g);
                    drawMirroredImage(g, IMG.imgUp);
                    drawScrollArrows(g);
                    drawLogo(g);



                    break;
            }
            // Both checks can pass, and each call draws only its non-empty side. The right label
            // appears when the menu has a parent to go back to, and the left label appears when
            // the current entry can be opened.
            if (currentMenu.isGetParent() == true) {
                draw_ButtonDown(g, "", TXT.OKBACK[1]);
            }
            if (currentMenu.isGetItem() == true) {
                draw_ButtonDown(g, TXT.OKBACK[0], "");
            }
            return;
        }
        if (menuState == MENU_STATE_CHOOSEPLAYER) {
            drawCompMenu(g);
            drawMirroredImage(g, IMG.imgUp2);
            drawLogo(g);

            drawTitleText(g);
            drawArrowPair(g, arrowLeftX, arrowY);
            drawPlayerSelect(g);
        } else if (menuState == MENU_STATE_CHOOSELEVEL) {
            drawCompMenu(g);
            drawSmallChain(g);
            drawMirroredImage(g, IMG.imgUp2);
            drawLogo(g);
            drawLevelSelect(g);
            drawArrowPair(g, arrowLeftX, arrowY);
            fontYellow.drawString(g, TXT.Menu_Main[13], 176, IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() / 2 - 2, 3);
            draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);

        } else if (menuState == 3) {
            drawCompMenu(g);
            drawMirroredImage(g, IMG.imgUp2);

            drawLogo(g);
            drawSettings(g);
            fontYellow.drawString(g, TXT.Menu_Main[14], 176, IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() / 2 - 2, 3);
            draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);
        }else if(menuState == 10)
        {
            drawCompMenu(g);
            drawMirroredImage(g, IMG.imgUp2);
            drawLogo(g);
            fontYellow.drawString(g, TXT.Menu_Main[15], 176, IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() / 2 - 2, 3);
            drawServerWainttingInterface();
            draw_ButtonDown(g, "", TXT.OKBACK[1]);
        }else if(menuState == 11)
        {
            drawCompMenu(g);
            drawMirroredImage(g, IMG.imgUp2);
            drawLogo(g);
            fontYellow.drawString(g, TXT.Menu_Main[16], 176, IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() / 2 - 2, 3);
            drawClientSearching();
            // While the protocol reports state 0 (the search is still running), the left soft-key
            // label is left out and only the right one is shown.
            if(MainMIDlet.instance.gamecanvas.getProtocol().getState() == 0)
            {
                draw_ButtonDown(g,null, TXT.OKBACK[1]); 
            }else
            {
                draw_ButtonDown(g,TXT.OKBACK[0], TXT.OKBACK[1]);
            }
            
         }else if (menuState == 4) {
            drawHelp_temp(g);

        } else if (menuState == 5) {

            drawAbout(g);
        } else if (menuState == 8) {
            drawHighScore(g);
        } else if (menuState == 9) {
            drawInputName(g);
        }


    }

    private final void drawSmallChain(Graphics g) {

        if (IMG.imgSmallChain != null) {
            g.drawImage(IMG.imgSmallChain, 176 - IMG.imgbreviaryMap.getHeight() / 2,
                    IMG.imgTitle.getHeight() + 10, 20);
            g.drawImage(IMG.imgSmallChain, 176 + IMG.imgbreviaryMap.getHeight() / 2
                    - IMG.imgSmallChain.getWidth(),
                    IMG.imgTitle.getHeight() + 10, 20);
        }
    }

    /**
     * Draws two or three setting rows with small arrows at x 184 and just right of the value. The
     * value sits at 197 and the right arrow at 204 plus the width of one digit. The highlighted
     * row uses the yellow font and the others use blue.
     */
    private final void drawSettings(Graphics g) {
        LQFont fontSetting = this.fontBlue;
        if (IMG.imgArrowLeftSmall != null) {
            int xNumberLayout = 204 + fontSetting.getLineWidth("0".toCharArray());
            g.drawImage(IMG.imgArrowLeftSmall, 184, buttonY[0], Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(IMG.imgArrowLeftSmall, 184, buttonY[1], Graphics.VCENTER | Graphics.LEFT);
            // The enemy row is shown only when gameMode is not 3 and Common.enemy_num is not 1.
            // The settingIndex wrap-around in key_mainmenu_ui uses this same condition.
            if (GameCanvas.gameMode != 3 && Common.enemy_num != 1) {
                g.drawImage(IMG.imgArrowLeftSmall, 184, buttonY[2], Graphics.VCENTER | Graphics.LEFT);
            }
            g.drawImage(IMG.imgArrowRightSmall, xNumberLayout, buttonY[0], Graphics.VCENTER | Graphics.LEFT);
            g.drawImage(IMG.imgArrowRightSmall, xNumberLayout, buttonY[1], Graphics.VCENTER | Graphics.LEFT);
            if (GameCanvas.gameMode != 3 && Common.enemy_num != 1) {
                g.drawImage(IMG.imgArrowRightSmall, xNumberLayout, buttonY[2], Graphics.VCENTER | Graphics.LEFT);
            }
            fontSetting = settingIndex == 1 ? fontYellow : fontBlue;
            fontSetting.drawString(g, TXT.Setting[0] + " :", 166, buttonY[0], 10);
            fontSetting.drawString(g, "" + flag_num, 197, buttonY[0], 6);
            fontSetting = settingIndex == 2 ? fontYellow : fontBlue;
            fontSetting.drawString(g, TXT.Setting[1] + " :", 166, buttonY[1], 10);
            fontSetting.drawString(g, "" + life_num, 197, buttonY[1], 6);
            if (GameCanvas.gameMode != 3 && Common.enemy_num != 1) {
                fontSetting = settingIndex == 3 ? fontYellow : fontBlue;
                fontSetting.drawString(g, TXT.Setting[2] + " :", 166, buttonY[2], 10);
                fontSetting.drawString(g, "" + enemy_num, 197, buttonY[2], 6);
            }
        }
    }

    /**
     * Draws the left arrow at x, then draws the same image through Draw.drawRegion with transform
     * 2 at 352 - x - width. For example, x 50 and width 30 place the second arrow at 272, so the
     * pair sits symmetrically about the screen centre.
     */
    private final void drawArrowPair(Graphics g, int x, int y) {
        g.setClip(0, 0, 352, 416);
        g.drawImage(IMG.imgArrowLeft, x, y, 20);
        Draw.drawRegion(g, IMG.imgArrowLeft, 0, 0, IMG.imgArrowLeft.getWidth(), IMG.imgArrowLeft.getHeight(), 2, 352 - x - IMG.imgArrowLeft.getWidth(), y, 20);

    }

    /**
     * Shows the thumbnail and title for level_choose_index, with three levels per mission. Frames
     * are taken from right to left: with 9 levels and a 600-wide image, level 1 uses source x 400,
     * level 4 uses x 200 and level 7 uses x 0. Level 5 shows mission name 1 and the number 2.
     */
    private final void drawLevelSelect(Graphics g) {
        int allLevelPerRow = Common.allLevels / 3;
        int strMapWidth;
        if (Common.allLevels <= 3) {
            Draw.drawRegion(g, IMG.imgbreviaryMap, 0, 0, IMG.imgbreviaryMap.getWidth() / allLevelPerRow,
                    IMG.imgbreviaryMap.getHeight(), 0, mapX, mapY + 1, 20);
            strMapWidth = fontBlue.getLineWidth(TXT.MISSION_NAME[0].toCharArray());
        } else {
            Draw.drawRegion(g, IMG.imgbreviaryMap,
                    (allLevelPerRow - 1 - (level_choose_index - 1) / 3) * IMG.imgbreviaryMap.getWidth() / allLevelPerRow,
                    0, IMG.imgbreviaryMap.getWidth() / allLevelPerRow, IMG.imgbreviaryMap.getHeight(),
                    0, mapX, mapY + 1, 20);
            strMapWidth = fontBlue.getLineWidth(TXT.MISSION_NAME[(level_choose_index - 1) / 3].toCharArray());
        }
        int subBreviaryMapWidth = IMG.imgbreviaryMap.getWidth() / (Common.allLevels / 3) - 3;


        // A mission name wider than the thumbnail (less 3 pixels) is drawn with drawTrack inside a
        // box 9 pixels narrower. A shorter name is centred under the arrows. The yellow level
        // number is drawn the same way in both branches.
        if (strMapWidth > subBreviaryMapWidth) {
            String overMission = "";
            if (Common.allLevels <= 3) {
                overMission = TXT.MISSION_NAME[0];
            } else {
                overMission = TXT.MISSION_NAME[(level_choose_index - 1) / 3];
            }
            fontBlue.drawTrack(g, overMission, 176 - subBreviaryMapWidth / 2, arrowY + fontBlue.getFontHeight(), subBreviaryMapWidth - 9);
            fontYellow.drawString(g, " " + (1 + (level_choose_index - 1) % 3), mapX + IMG.imgbreviaryMap.getWidth() / (Common.allLevels / 3) - 15, mapY + 5, 20);
        } else {

            if (Common.allLevels <= 3) {
                fontBlue.drawString(g, TXT.MISSION_NAME[0], 176, arrowY + IMG.imgArrowLeft.getHeight() / 2, 3);
                fontYellow.drawString(g, " " + (1 + (level_choose_index - 1) % 3), mapX + IMG.imgbreviaryMap.getWidth() / (Common.allLevels / 3) - 15, mapY + 5, 20);
            } else {
                fontBlue.drawString(g, TXT.MISSION_NAME[(level_choose_index - 1) / 3], 176, arrowY + IMG.imgArrowLeft.getHeight() / 2, 3);
                fontYellow.drawString(g, " " + (1 + (level_choose_index - 1) % 3), mapX + IMG.imgbreviaryMap.getWidth() / (Common.allLevels / 3) - 15, mapY + 5, 20);


            }
        }

    }

    /**
     * Players above Common.index_opened_player show a lock image and no left soft-key label.
     * key_mainmenu_ui also ignores confirm for them, so locked players can be browsed but not
     * picked.
     */
    private final void drawPlayerSelect(Graphics g) {
        int xLock = (352 - IMG.imgLock.getWidth()) / 2;
        int yImage = IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() + 5;
        if (player_choose_index > Common.index_opened_player) {
            g.drawImage(IMG.imgLock, xLock, yImage, 20);
            draw_ButtonDown(g, null, TXT.OKBACK[1]);
        } else {
            g.drawImage(IMG.imgPlayerBody[player_choose_index - 1], 176, yImage, Graphics.HCENTER | Graphics.TOP);
            draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);
        }
        fontBlue.drawString(g, TXT.PlayerName[player_choose_index - 1], 176, arrowY + IMG.imgArrowLeft.getHeight() / 2, 3);
    }

    private final void drawTitleText(Graphics g) {
        fontYellow.drawString(g, TXT.Menu_Main[12], 176, IMG.imgTitle.getHeight() + IMG.imgUp2.getHeight() / 2 - 2, 3);
    }

    /**
     * The down arrow is placed 37/57 of the bottom bar's height above the screen bottom. This puts
     * it inside the bottom bar instead of above it.
     */
    private final void drawScrollArrows(Graphics g) {
        if (IMG.imgArrowUp != null) {
            g.drawImage(IMG.imgArrowUp, (352 - IMG.imgArrowUp.getWidth()) / 2,
                    IMG.imgTitle.getHeight(), 20);
        }
        if (IMG.imgArrowDown != null) {
            g.drawImage(IMG.imgArrowDown, (352 - IMG.imgArrowDown.getWidth()) / 2,
                    416 - IMG.imgBottom.getHeight() * 37 / 57, 20);
        }
    }

    /**
     * Draws the image ending at the screen centre (x 176), then draws it again through
     * Draw.drawRegion with transform 2 starting at 176. Both copies sit just under the title.
     */
    private final void drawMirroredImage(Graphics g, Image image) {
        if (image != null) {
            g.drawImage(image, 176 - image.getWidth(), IMG.imgTitle.getHeight(), 20);
            Draw.drawRegion(g, image , 0, 0, image.getWidth(), image.getHeight(), 2,
                    176, IMG.imgTitle.getHeight(), 20);
        }
    }

    /**
     * Each call also advances the blue and red actors by one frame. The logo animation speed
     * therefore follows how often this runs.
     */
    private final void drawLogo(Graphics g) {
        if (IMG.imgTitle == null) {
            IMG.imgTitle = IMG.loadImg("res/ui/logo");
        }
        if (IMG.imgTitle != null) {
            g.drawImage(IMG.imgTitle, 176, 0, Graphics.HCENTER | Graphics.TOP);
        }
        if (blueActor != null) {
            blueActor.nextFrame_Cyc();
            blueActor.draw(g, 0, 0);
        }
        if (redActor != null) {
            redActor.nextFrame_Cyc();
            redActor.draw(g, 0, 0);
        }
    }

    /**
     * On the first call it scatters the bullets at random. Light ones go in the lower half of the
     * menu area and dark ones in the upper half, and both are kept a third of the background width
     * away from each side. Every later call redraws them at the same places.
     */
    private final void drawBullets(Graphics g) {
        if (bulletsNeedInit == true) {
            for (int i = 0; i < bulletCount; i++) {
                bulletLightX[i] = Common.getRandomNum(IMG.imgMainMenuBG.getWidth() / 3,
                        352 - IMG.imgBulletLight.getWidth() - IMG.imgMainMenuBG.getWidth() / 3);
                bulletDarkX[i] = Common.getRandomNum(IMG.imgMainMenuBG.getWidth() / 3,
                        352 - IMG.imgBulletLight.getWidth() - IMG.imgMainMenuBG.getWidth() / 3);

                bulletLightY[i] = Common.getRandomNum(IMG.imgTitle.getHeight() + IMG.imgMainMenuBG.getHeight() / 2 - 20, 416 - IMG.imgBottom.getHeight());
                bulletDarkY[i] = Common.getRandomNum(IMG.imgTitle.getHeight() + 5, IMG.imgTitle.getHeight() + IMG.imgMainMenuBG.getHeight() / 2 - 20);

            }
            bulletsNeedInit = false;
        }
        for (int i = 0; i < bulletCount; i++) {
            g.drawImage(IMG.imgBulletLight, bulletLightX[i], bulletLightY[i], 20);
            g.drawImage(IMG.imgBulletDark, bulletDarkX[i], bulletDarkY[i], 20);
        }
    }

    /**
     * Draws the label that itemIndexes maps to the row itemIndex, placed using the row's button
     * hit box. It works on a copy of the labels so that the override below does not change
     * menuLabels.
     */
    private final void drawMenuItem(Graphics g, LQFont font, int itemIndex) {
        String[] items = new String[menuLabels.length];

        for (int i = 0; i < menuLabels.length; i++) {
            items[i] = menuLabels[i];
        }

        // Position 4 holds the sound item when sound exists. key_mainmenu_ui changes soundLabel
        // directly without rebuilding menuLabels, so this line is what makes a toggle show up at
        // once.
        if (items.length > 3 && GameCanvas.isSound) {
            items[4] = TXT.Menu_Main[5] + ": " + soundLabel;
        }
        int offsetX = 0;
        int offsetY = 0;
        // Labels wider than 155 pixels are drawn with drawTrack in a 92-pixel box starting at x
        // 95. Shorter labels are centred on x 176 with the button's hit-box offset added.
        if (font.getLineWidth(items[itemIndexes[itemIndex]].toCharArray()) > 155) {
            font.drawTrack(g, items[itemIndexes[itemIndex]],
                    95 + buttonActors[itemIndex].get_cBoxHit_x(),
                    buttonY[itemIndex] + buttonActors[itemIndex].get_cBoxHit_y()
                    - offsetX,
                    92);
        } else {
            font.drawString(g, items[itemIndexes[itemIndex]],
                    176 + buttonActors[itemIndex].get_cBoxHit_x(),
                    buttonY[itemIndex] + buttonActors[itemIndex].get_cBoxHit_y()
                    - offsetX,
                    3);
            offsetY = buttonActors[itemIndex].get_cBoxHit_y()
                    - offsetX;
        }

    }


    /**
     * Chooses which row is yellow. With exactly three items the selected row is yellow. With more
     * items the middle row is yellow, or row 2 while scrolling down and row 0 while scrolling up,
     * so the highlight moves ahead of the selection during the slide.
     */
    private final void drawMenuItems(Graphics g) {
        if (fontBlue != null) {
            LQFont font = null;
            for (int i = 0; i < buttonCount; i++) {
                if (currentMenu.getSubItemsCount() == 3) {
                    font = i == currentMenu.getSelectedIndex() ? fontYellow : fontBlue;
                } else {
                    if (scrollingDown == true) {
                        font = i == 2 ? fontYellow : fontBlue;
                    } else {
                        if (scrollingUp == true) {
                            font = i == 0 ? fontYellow : fontBlue;
                        } else {
                            font = i == 1 ? fontYellow : fontBlue;
                        }
                    }
                }
                // Rows 1 and 2 are drawn only after the intro has reached them (button1Shown,
                // button2Shown). This keeps text from appearing over buttons that have not been
                // drawn yet.
                switch (i) {
                    case 1:
                        if (button1Shown == true) {
                            drawMenuItem(g, font, 1);
                        }
                        break;
                    case 2:
                        if (button2Shown == true) {
                            drawMenuItem(g, font, 2);
                        }
                        break;
                    case 0:
                        drawMenuItem(g, font, 0);
                        break;
                    default:
                        break;
                }

            }
        }
        g.setClip(0, 0, 352 , 416 );
    }


    /**
     * Two-button variant. Button 1 starts animating only after button 0 has reached its end, and
     * buttonsDone is set once button 1 has ended. The root labels come from items 9 and 11 when
     * the menu is named 1, and from 15 and 16 otherwise.
     */
    private final void drawMainButtons(Graphics g) {

        if (buttonActors != null) {
            if (buttonActors[1].is_nextFrame_toEnd() == true) {
                buttonsDone = true;
            }
            if (buttonActors[0].is_nextFrame_toEnd() == true) {
                if (buttonActors[1].is_nextFrame_toEnd() == false) {
                    buttonActors[1].nextFrame_Cyc();
                }

                buttonActors[1].draw(g, 0, 0);
            }

            if (buttonActors[0].is_nextFrame_toEnd() == false) {
                buttonActors[0].nextFrame_Cyc();
            }
            buttonActors[0].draw(g, 0, 0);
        }
        if(currentMenu.getName() == 1)
        {
            drawButtonLabels(g, TXT.Menu_Main[9], TXT.Menu_Main[11]);
        }else
        {
            drawButtonLabels(g, TXT.Menu_Main[15], TXT.Menu_Main[16]);
        }
        // Once a button's animation has finished, the selected button gets the animated chain
        // actor at both flower positions and the other button gets the still flower image. Both
        // sit 21 pixels above the button's y.
        if (buttonActors[0].is_nextFrame_toEnd() == true) {
            if (currentMenu.getSelectedIndex() == 0) {
                chainActor.nextFrame_Cyc();
                chainActor.set_y(buttonY[0] - 21);
                chainActor.set_x(flowerLeftX);
                chainActor.draw(g, 0, 0);
                chainActor.set_x(flowerRightX);
                chainActor.draw(g, 0, 0);
            } else {
                g.drawImage(IMG.imgFlower, flowerLeftX, buttonY[0] - 21, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(IMG.imgFlower, flowerRightX, buttonY[0] - 21, Graphics.HCENTER | Graphics.VCENTER);
            }

        }
        if (buttonActors[1].is_nextFrame_toEnd() == true) {
            if (currentMenu.getSelectedIndex() == 1) {
                chainActor.nextFrame_Cyc();
                chainActor.set_y(buttonY[1] - 21);
                chainActor.set_x(flowerLeftX);
                chainActor.draw(g, 0, 0);
                chainActor.set_x(flowerRightX);
                chainActor.draw(g, 0, 0);
            } else {

                g.drawImage(IMG.imgFlower, flowerLeftX, buttonY[1] - 21, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(IMG.imgFlower, flowerRightX, buttonY[1] - 21, Graphics.HCENTER | Graphics.VCENTER);
            }

        }
    }

    /**
     * A label wider than 106 pixels is drawn with drawTrack in a 99-pixel box from x 123.
     * Otherwise it is centred on the button. The second label waits until button 0's animation has
     * ended. The full-screen clip is restored afterwards because the font calls may leave their
     * own clip.
     */
    private final void drawButtonLabels(Graphics g, String button1_str, String button2_str) {
        LQFont font = null;
        if (button1_str != null) {
            font = currentMenu.getSelectedIndex() == 0 ? fontYellow : fontBlue;
            if (font.getLineWidth(button1_str.toCharArray()) > 106) {
                font.drawTrack(g, button1_str,
                        123, buttonY[0] + buttonActors[0].get_cBoxHit_y(),
                        99);
            } else {
                font.drawString(g, button1_str, buttonActors[0].get_cBoxHit_x() + 176,
                        buttonY[0] + buttonActors[0].get_cBoxHit_y(),
                        3);
            }

        }
        if (buttonActors[0].is_nextFrame_toEnd() == true) {
            if (button2_str != null) {
                font = currentMenu.getSelectedIndex() == 1 ? fontYellow : fontBlue;

                if (fontBlue.getLineWidth(button2_str.toCharArray()) > 106) {
                    font.drawTrack(g, button2_str,
                            123, buttonY[1] + buttonActors[1].get_cBoxHit_y(),
                            99);
                } else {
                    font.drawString(g, button2_str, buttonActors[1].get_cBoxHit_x() + 176,
                            buttonY[1] + buttonActors[1].get_cBoxHit_y() - 2,
                            3);
                }
            }
        }
        g.setClip(0, 0, 352, 416);

    }

    /**
     * Three-button intro, run bottom row first in code but started from the top. Button 0 animates
     * first. When it is within two frames of its end, button1Shown is set, which lets button 1
     * animate, and so on down the rows. Each flag also freezes the previous button on its
     * second-to-last frame. button3Shown ends the intro by setting buttonsDone.
     */
    public void drawButtonAnimation(Graphics g) {
        if (buttonActors[2].is_nextFrame_toEnd() == false &&
                button2Shown == true) {
            buttonActors[2].nextFrame_Cyc();
            buttonActors[2].draw(g, 0, 0);
        } else {
            if (buttonActors[2].getNowFrame() >=
                    buttonActors[2].getCurrentFramesNum() - 2) {

                button3Shown = true;
            }
        }
        if (buttonActors[1].is_nextFrame_toEnd() == false &&
                button1Shown == true) {
            buttonActors[1].nextFrame_Cyc();
            buttonActors[1].draw(g, 0, 0);
        } else {
            if (buttonActors[1].getNowFrame() >=
                    buttonActors[1].getCurrentFramesNum() - 2) {

                button2Shown = true;
            }
        }
        if (buttonActors[0].is_nextFrame_toEnd() == false) {
            buttonActors[0].nextFrame_Cyc();
            buttonActors[0].draw(g, 0, 0);
        } else {
            if (buttonActors[0].getNowFrame() >=
                    buttonActors[0].getCurrentFramesNum() - 2) {

                button1Shown = true;
            }
        }
        // Frozen buttons are redrawn every frame on their second-to-last frame, which the finished
        // menu also uses for unselected buttons. This avoids a visible jump when draw_temp_button
        // takes over.
        if (button3Shown == true) {
            buttonActors[2].set_indexFrame(buttonActors[2].getCurrentFramesNum() - 2);
            buttonActors[2].draw(g, 0, 0);

            buttonsDone = true;
        }
        if (button2Shown == true) {
            buttonActors[1].set_indexFrame(buttonActors[1].getCurrentFramesNum() - 2);
            buttonActors[1].draw(g, 0, 0);

        }
        if (button1Shown == true) {
            buttonActors[0].set_indexFrame(buttonActors[0].getCurrentFramesNum() - 2);
            buttonActors[0].draw(g, 0, 0);
        }


    }

    /**
     * Menus with three or more items use the three-row scrolling buttons. Smaller menus use the
     * two fixed buttons.
     */
    public void drawButton(Graphics g) {
        if (currentMenu.getSubItemsCount() >= 3) {
            draw_temp_button(g);
        } else {
            drawMainButtons(g);
        }
    }

    /**
     * Plays the intro until buttonsDone is set, then draws the resting rows. With more than three
     * items the middle row is always selected: it is drawn on the last frame with the chain, and
     * the rows above and below use the second-to-last frame. With exactly three items the selected
     * row gets that treatment. Labels are drawn last, on top.
     */
    public void draw_temp_button(Graphics g) {
        if (buttonsDone == false) {
            drawButtonAnimation(g);
        } else {
            // Layer order depends on the scroll direction. When scrolling down, the incoming
            // button is drawn first so the rows cover it; when scrolling up, it is drawn last and
            // covers them.
            if (scrollingDown == true) {
                transitionActor.draw(g, 0, 0);
            }
            if (currentMenu.getSubItemsCount() > 3) {
                buttonActors[2].set_indexFrame(buttonActors[2].getCurrentFramesNum() - 2);
                buttonActors[2].draw(g, 0, 0);
                buttonActors[1].set_indexFrame(buttonActors[1].getCurrentFramesNum() - 1);
                buttonActors[1].draw(g, 0, 0);
                chainActor.nextFrame_Cyc();
                chainActor.set_y(buttonY[1] - 21);
                chainActor.set_x(flowerLeftX);
                chainActor.draw(g, 0, 0);
                chainActor.set_x(flowerRightX);
                chainActor.draw(g, 0, 0);
                buttonActors[0].set_indexFrame(buttonActors[0].getCurrentFramesNum() - 2);
                buttonActors[0].draw(g, 0, 0);
            } else {
                if (currentMenu.getSubItemsCount() == 3) {
                    for (int i = 2; i >= 0; i--) {
                        if (i == currentMenu.getSelectedIndex()) {
                            buttonActors[i].set_indexFrame(buttonActors[i].getCurrentFramesNum() - 1);
                            buttonActors[i].draw(g, 0, 0);
                            chainActor.nextFrame_Cyc();
                            chainActor.set_y(buttonActors[i].get_y());
                            chainActor.set_x(flowerLeftX);
                            chainActor.draw(g, 0, 0);
                            chainActor.set_x(flowerRightX);
                            chainActor.draw(g, 0, 0);
                        } else {
                            buttonActors[i].set_indexFrame(buttonActors[i].getCurrentFramesNum() - 2);
                            buttonActors[i].draw(g, 0, 0);
                        }
                    }
                }
            }
            if (scrollingUp == true) {
                transitionActor.draw(g, 0, 0);
            }
        }
        drawMenuItems(g);
    }


    /**
     * Draws the left and right soft-key labels on the bottom line, 3 pixels above the screen edge.
     * A null string skips that side. The right label is placed so it ends at x 350. An empty
     * string is still drawn, so it takes the place of nothing but does not skip the call.
     */
    public static void draw_ButtonDown(Graphics g, String sub1, String sub2) {
        int tmp_width = 0;
        LQFont f_btnmenu = GameCanvas.font_blue;
        if (sub1 != null) {
            f_btnmenu.drawString(g, sub1, 2, 416 - f_btnmenu.getFontHeight() - 3, Graphics.LEFT | Graphics.TOP);
        }

        if (sub2 != null) {
            f_btnmenu.drawString(g, sub2, 350 - f_btnmenu.getLineWidth(sub2.toCharArray()), 416 - f_btnmenu.getFontHeight() - 3, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Finishes an upward scroll. The bottom sprite is dropped, the others move down one row, and
     * the incoming sprite becomes row 0. The rows then snap back to their resting y values, and
     * each row's label index moves back by one, wrapping below 0 to the last item.
     */
    private final void shiftButtonsUp() {
        buttonActors[2] = null;
        buttonActors[2] = buttonActors[1];
        buttonActors[1] = buttonActors[0];
        buttonActors[0] = transitionActor;
        transitionActor = null;
        scrollingUp = false;
        initButton_y(buttonCount);
        for (int i = 0; i < buttonCount; i++) {
            itemIndexes[i]--;
            if (itemIndexes[i] < 0) {
                itemIndexes[i] = currentMenu.getSubItemsCount() - 1;
            } else if (itemIndexes[i] > currentMenu.getSubItemsCount()) {
                itemIndexes[i] = 0;
            }
        }
    }

    /**
     * Finishes a downward scroll. It rotates the sprites the other way and moves each label index
     * forward. Example with 7 items: rows showing 6,0,1 become 0,1,2, because 6+1 wraps past 6 to
     * 0.
     */
    private final void shiftButtonsDown() {
        buttonActors[0] = null;
        buttonActors[0] = buttonActors[1];
        buttonActors[1] = buttonActors[2];
        buttonActors[2] = transitionActor;
        transitionActor = null;
        initButton_y(buttonCount);
        scrollingDown = false;
        for (int i = 0; i < buttonCount; i++) {
            itemIndexes[i]++;
            if (itemIndexes[i] < 0) {
                itemIndexes[i] = currentMenu.getSubItemsCount() - 1;
            } else if (itemIndexes[i] > currentMenu.getSubItemsCount() - 1) {
                itemIndexes[i] = 0;
            }
        }
    }

    /**
     * Advances an active scroll by 10 pixels per call and reuses the same actors. Worked example
     * with a background height of 200: the rows rest at menuTop+85, +131 and +177, so row 1 must
     * travel 46 pixels to reach row 0's spot. After five calls (50 pixels) it has passed, and the
     * shift runs.
     */
    public void upDateMainMenu() {
        if (buttonCount >= 3) {
            if (scrollingDown == true) {
                for (int i = 0; i < buttonCount; i++) {
                    buttonY[i] -= 10;
                }
                scrollOffset -= 10;
                if (buttonY[1] <= scrollTargetY[0]) {
                    shiftButtonsDown();
                }

                for (int i = 0; i < buttonCount; i++) {
                    // Guards against a buttonCount larger than the actor array, so no row position
                    // is written past its end.
                    if (buttonCount > buttonActors.length) {
                        break;
                    }
                    buttonActors[i].set_x(176);
                    buttonActors[i].set_y(buttonY[i]);
                    buttonActors[i].set_indexAnimate(Common.index_ani_button);
                }
                if (transitionActor != null) {
                    transitionActor.set_y(scrollOffset);
                }
            }
            if (scrollingUp == true) {
                for (int i = 0; i < buttonCount; i++) {
                    buttonY[i] += 10;
                }
                scrollOffset += 10;
                if (buttonY[1] >= scrollTargetY[2]) {
                    shiftButtonsUp();
                }
                for (int i = 0; i < buttonCount; i++) {
                    buttonActors[i].set_indexAnimate(Common.index_ani_button);
                    buttonActors[i].set_x(176);
                    buttonActors[i].set_y(buttonY[i]);
                }
                if (transitionActor != null) {
                    transitionActor.set_y(scrollOffset);
                }
            }
        }
    }

    /**
     * The incoming button starts on its second-to-last frame, the same frame unselected rows rest
     * on, so it looks like a normal row as it slides in.
     */
    private final void initTransitionActor() {
        transitionActor = new Actor(buttonAnimation);
        transitionActor.set_indexAnimate(Common.index_ani_button);
        transitionActor.set_indexFrame(transitionActor.getCurrentFramesNum() - 2);
        transitionActor.set_x(176);
        transitionActor.set_y(scrollOffset);
    }

    /**
     * Handles one key for the main-menu screens. Only the first matching key group is acted on per
     * call, because every branch returns. State 9 passes all keys to key_inputname. The
     * sound-effect hook runs for every accepted call, before any key is checked.
     */
    public void key_mainmenu_ui() {
        // Input is ignored while the button intro is playing or a scroll is in progress, except in
        // menuState 7. This keeps selection changes from running ahead of the scroll animation.
        if (menuState != 7 && (buttonsDone == false
                || scrollingDown == true || scrollingUp == true)) {
            return;
        }
        MainMIDlet.instance.gamecanvas.control_sound_effect();
        if (Common.game_state == Common.STATE_MAIN_MENU) {
            if (menuState == 9) {
                key_inputname();
                return;
            } else if (LQKey.isKeyPressed(262144) || LQKey.isKeyPressed(65536)) {
                switch (menuState) {
                    case 0:
                        // Acts on the name of the selected item, not its position, so the optional
                        // items 5, 8 and 10 can appear or disappear without changing what each
                        // entry does.
                        switch ((byte) currentMenu.getSelectedItem().getName()) {
                            case 0:
                                GameCanvas.gameMode = 0;
                                change_menu_state(MENU_STATE_CHOOSEPLAYER);
                                Common.isBlueMode = false;
                                break;
                            case 1:
                                // Items 1 and 2 have children, so selecting them makes the submenu
                                // current. change_menu_data then sets its mode, its button count
                                // and fresh actors.
                                currentMenu = currentMenu.getSelectedItem();
                                change_menu_data();
                                Common.isBlueMode = false;
                                break;
                            case 2:
                                currentMenu = currentMenu.getSelectedItem();
                                change_menu_data();
                                Common.isBlueMode = false;
                                break;
                            case 4:

                                change_menu_state((byte) 4);
                                break;
                            case 5:
                                // Toggles music and keeps soundLabel in step. Turning it on
                                // restarts the splash music and resumes playback, and turning it
                                // off stops the current sound. Both of these happen only when
                                // GameCanvas.is_sound_effect is false.
                                if (LQSound.SOUND_ON == false) {
                                    LQSound.SOUND_ON = !LQSound.SOUND_ON;
                                    soundLabel = TXT.ONOFF[0];
                                    if (GameCanvas.is_sound_effect == false) {

                                        if (GameCanvas.m_music_mid != null) {
                                            GameCanvas.m_music_mid.PlaySound(GameCanvas.SND_SPLASH, -1);
                                        }
                                        try {
                                            GameCanvas.m_music_mid.Resume();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                } else {
                                    soundLabel = TXT.ONOFF[1];
                                    LQSound.SOUND_ON = !LQSound.SOUND_ON;
                                    if (GameCanvas.is_sound_effect == false) {
                                        GameCanvas.m_music_mid.StopCurrentSound();
                                    }
                                }
                                break;
                            case 6:

                                change_menu_state((byte) 5);
                                break;
                            case 7:
                                GameCanvas.setMessage("DO YOU WANT TO QUIT ?",
                                        3,
                                        (byte) 2);
                                break;
                            case 8:
                                // Opens GameCanvas.url_gmg with the platform request and then
                                // exits the MIDlet. If no URL is set, the item does nothing.
                                if (GameCanvas.url_gmg != null) {
                                    try {
                                        MainMIDlet.instance.platformRequest(GameCanvas.url_gmg);
                                    } catch (ConnectionNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                    MainMIDlet.instance.exit();
                                }
                                break;
                            case 9: {
                                RMS save = new RMS();
                                // With a saved game present, the choice goes through a
                                // confirmation message first. Without one, it goes straight to
                                // player choice. In both cases the score is cleared.
                                if (save.Read() == true) {
                                    GameCanvas.setMessage("DO YOU WANT TO DELETE YOUR SAVED GAME?",
                                            0,
                                            (byte) 2);
                                } else {
                                    change_menu_state(MENU_STATE_CHOOSEPLAYER);
                                }
                                GameCanvas.gameScore = 0;
                                break;
                            }
                            case 10: {
                                // setGameData runs before the save check, so Common is updated
                                // even when no save exists and the game state is not entered.
                                setGameData();
                                RMS save = new RMS();
                                if (save.Read() == true) {
                                    MainMIDlet.instance.gamecanvas.change_state(Common.STATE_GAME);
                                }
                                break;
                            }
                            case 11:
                                GameCanvas.gameMode = 2;
                                setGameData();
                                MainMIDlet.instance.gamecanvas.change_state(Common.STATE_GAME);
                                break;
                            case 15:
                                GameCanvas.setBTMode((byte) 0);
                                change_menu_state(MENU_STATE_CHOOSEPLAYER);
                                break;
                            case 16:
                                GameCanvas.setBTMode((byte) 1);
                                change_menu_state(MENU_STATE_CHOOSEPLAYER);
                                break;
                            case 18:

                                change_menu_state((byte) 8);
                                break;


                        }
                        break;
                    case MENU_STATE_CHOOSEPLAYER:

                        // Where player choice leads depends on gameMode: mode 0 goes to level
                        // choice, mode 1 to name entry, and mode 3 goes to level choice when the
                        // Bluetooth mode is 0 and to the client search otherwise. A locked player
                        // stops here in every mode.
                        switch (GameCanvas.gameMode) {
                            case 0:

                                if (player_choose_index > Common.index_opened_player) {
                                    break;
                                }
                                change_menu_state(MENU_STATE_CHOOSELEVEL);
                                break;
                            case 1:

                                if (player_choose_index > Common.index_opened_player) {
                                    break;
                                }
                                change_menu_state((byte) 9);
                                break;
                            case 3:

                                if (GameCanvas.getBTMode() == 0) {
                                    if (player_choose_index <= Common.index_opened_player) {
                                        change_menu_state(MENU_STATE_CHOOSELEVEL);
                                    }
                                } else if (player_choose_index <= Common.index_opened_player) {
                                    change_menu_state((byte) 11);
                                }
                                break;
                        }
                        break;
                    case MENU_STATE_CHOOSELEVEL:

                        change_menu_state((byte) 3);
                        break;

                    case 3:
                        // In mode 3 the settings lead to the server waiting screen, whose state
                        // setup starts the service. In the other modes the game starts directly.
                        if (GameCanvas.gameMode == 3) {
                            change_menu_state((byte) 10);
                        } else {
                           
                            setGameData();
                            MainMIDlet.instance.gamecanvas.change_state(Common.STATE_GAME);
                        }
                        break;
                    case 11:
                          // no server found yet: search again, otherwise connect to the selected one
                          if(MainMIDlet.instance.gamecanvas.getProtocol().getFindServiceSize() < 1)
                          {
                              MainMIDlet.instance.gamecanvas.getProtocol().findDevices();
                          }else
                          {
                              MainMIDlet.instance.gamecanvas.getProtocol().makeConnect(selectServerIndex);
                          }
                        break;
                }
                return;
            }
            // Key 131072 steps back one screen: a submenu returns to its parent, and each
            // selection screen returns to the one before it. The server and client screens also
            // stop their protocol threads before leaving.
            if (LQKey.isKeyPressed(131072)) {
                switch (menuState) {
                    case 0:
                        if (currentMenu.getParent() != null) {
                            currentMenu = currentMenu.getParent();
                            change_menu_data();
                        }
                        break;
                    case MENU_STATE_CHOOSEPLAYER:
                        change_menu_state((byte) 0);
                        break;
                    case MENU_STATE_CHOOSELEVEL:
                        change_menu_state(MENU_STATE_CHOOSEPLAYER);
                        break;
                    case 3:
                        change_menu_state(MENU_STATE_CHOOSELEVEL);
                        break;
                    case 4:
                    case 5:
                    case 8:
                        change_menu_state((byte) 0);
                        break;
                    case 10:
                        MainMIDlet.instance.gamecanvas.getProtocol().killServerThread();//xoa server khi back lai
                        change_menu_state((byte) 3);
                        break;
                    case 11:
                        MainMIDlet.instance.gamecanvas.getProtocol().killClientThread();//xoa client search khi back
                        change_menu_state(MENU_STATE_CHOOSEPLAYER);
                        break;
                }
                return;

            }
            if (LQKey.isKeyPressed(2)) {
                switch (menuState) {
                    case 0:
                        // With more than three items, key 2 starts an animated downward scroll.
                        // The current resting rows are recorded as targets, the incoming button is
                        // created, and the selection moves on at once. With three or fewer items
                        // only the selection moves.
                        if (currentMenu.getSubItemsCount() > 3) {
                            for (int i = 0; i < buttonCount; i++) {
                                scrollTargetY[i] = buttonY[i];
                            }
                            // The downward slide starts the incoming button 109% of the background
                            // height below the top row's offset. For example, with a height of 200
                            // and row 0 at menuTop+85, it starts at 85 + 218 = 303.
                            scrollOffset = buttonY[0] - menuTop + IMG.imgMainMenuBG.getHeight() * 109 / 100;
                            initTransitionActor();
                            scrollingDown = true;
                            currentMenu.selNext(true);
                        } else {
                            currentMenu.selNext(true);
                        }
                        break;
                    case 3:
                        settingIndex++;
                        // Wraps settingIndex from the last row back to 1. The last row is 3 when
                        // the enemy row is shown and 2 otherwise.
                        if (GameCanvas.gameMode != 3 && Common.enemy_num != 1) {
                            settingIndex = settingIndex > 3 ? 1 : settingIndex;
                        } else {
                            settingIndex = settingIndex > 2 ? 1 : settingIndex;
                        }
                        break;
                    case 11:
                        // Moves to the next found server, wrapping to 0 after the last one. With
                        // no results the index is left unchanged.
                        if(MainMIDlet.instance.gamecanvas.getProtocol().getFindServiceSize() > 0)
                        {
                            selectServerIndex++;
                            selectServerIndex =  selectServerIndex > MainMIDlet.instance.gamecanvas.getProtocol().getFindServiceSize() - 1 ? 0 : selectServerIndex;
                        }
                        break;
                }
                return;
            }
            if (LQKey.isKeyPressed(1)) {

                switch (menuState) {
                    case 0:
                        if (currentMenu.getSubItemsCount() > 3) {
                            for (int i = 0; i < buttonCount; i++) {
                                scrollTargetY[i] = buttonY[i];
                            }
                            // The upward slide starts the incoming button 17% of the background
                            // height below row 0's offset. For example, with a height of 200 that
                            // is 85 + 34 = 119, so it slides in from above the rows.
                            scrollOffset = buttonY[0] - menuTop + IMG.imgMainMenuBG.getHeight() * 17 / 100;
                            initTransitionActor();
                            scrollingUp = true;
                            currentMenu.selPrev(true);
                        } else {
                            currentMenu.selPrev(true);
                        }
                        break;
                    case 3:
                        settingIndex--;
                        if (GameCanvas.gameMode != 3 && Common.enemy_num != 1) {
                            settingIndex = settingIndex < 1 ? 3 : settingIndex;
                        } else {
                            settingIndex = settingIndex < 1 ? 2 : settingIndex;
                        }
                        break;
                    case 11:
                        if(MainMIDlet.instance.gamecanvas.getProtocol().getFindServiceSize() > 0)
                        {
                            selectServerIndex--;
                            selectServerIndex =  selectServerIndex < 0 ? MainMIDlet.instance.gamecanvas.getProtocol().getFindServiceSize() - 1 : selectServerIndex;
                        }
                        break;
                }
                return;
            }
            if (LQKey.isKeyPressed(4)) {
                switch (menuState) {
                    case MENU_STATE_CHOOSEPLAYER:
                        player_choose_index--;
                        // Player and level choices wrap inside their range. Stepping below 1 wraps
                        // to Common.player_num or to the highest opened map, so a locked map is
                        // never offered.
                        player_choose_index = player_choose_index < 1 ? Common.player_num : player_choose_index;
                        break;
                    case MENU_STATE_CHOOSELEVEL:
                        level_choose_index--;
                        level_choose_index = level_choose_index < 1 ? Common.index_opened_map : level_choose_index;
                        break;
                    case 3:
                        switch (settingIndex) {
                            case 1:
                                flag_num--;
                                // Flags and lives wrap within 1 to 9. For example, 1 minus one
                                // becomes 9, and on the other key 9 plus one becomes 1.
                                flag_num = flag_num < 1 ? 9 : flag_num;
                                break;
                            case 2:
                                life_num--;
                                life_num = life_num < 1 ? 9 : life_num;
                                break;
                            case 3:
                                // In mode 3 the enemy count is held at 1, whatever key is used.
                                if (GameCanvas.gameMode == 3) {
                                    enemy_num = 1;
                                } else {
                                    enemy_num--;
                                    enemy_num = enemy_num < 1 ? Common.enemy_num : enemy_num;
                                }
                                break;
                        }
                        break;

                }
                return;
            }
            if (LQKey.isKeyPressed(8)) {
                switch (menuState) {
                    case MENU_STATE_CHOOSEPLAYER:
                        player_choose_index++;
                        player_choose_index = player_choose_index > Common.player_num ? 1 : player_choose_index;
                        break;
                    case MENU_STATE_CHOOSELEVEL:
                        level_choose_index++;
                        level_choose_index = level_choose_index > Common.index_opened_map ? 1 : level_choose_index;
                        break;
                    case 3:
                        switch (settingIndex) {
                            case 1:
                                flag_num++;
                                flag_num = flag_num > 9 ? 1 : flag_num;
                                break;
                            case 2:
                                life_num++;
                                life_num = life_num > 9 ? 1 : life_num;
                                break;
                            case 3:
                                if (GameCanvas.gameMode == 3) {
                                    enemy_num = 1;
                                } else {
                                    enemy_num++;
                                    enemy_num = enemy_num > Common.enemy_num ? 1 : enemy_num;
                                }
                                break;
                        }
                        break;
                }
                return;
            }
        }
    }

    /**
     * Handles one key for the pause menu. It relies on currentMenu being igmMenu, which
     * drawIGM_Menu sets the first time it builds that menu, so the menu must be drawn before keys
     * are handled. In help state only key 131072 is checked, and it returns to the menu.
     */
    public void key_igm_ui() {
        if (Common.isDrawDebug) {
            System.out.println("Menu index =" + currentMenu.getSelectedItem().getName());
            System.out.println(" index =" + igm_index);
        }
        switch (igm_state) {
            case igm_state_menu:
                if (LQKey.isKeyPressed(262144) ||
                        LQKey.isKeyPressed(512) ||
                        LQKey.isKeyPressed(65536)) {
                    // Acts on item names: 0 resumes the game and also unpauses the Bluetooth link
                    // in blue mode, 1 asks to restart, 2 toggles sound, 3 opens help, 4 asks to
                    // return to the main menu, and 5 asks to quit.
                    switch ((byte) currentMenu.getSelectedItem().getName()) {
                        case 0:

                            MainMIDlet.instance.gamecanvas.backToGame();
                            if(Common.isBlueMode == true)  BTCommand.BT_PAUSE_GAME(false);
                            break;
                        case 1:
                            GameCanvas.setMessage("DO YOU WANT TO RESTART?",
                                    6,
                                    (byte) 2);
                            break;
                        case 2:
                            // Turning sound on stops the current sound, waits 100 ms, then plays
                            // the confirm sound and resumes. Turning it off only flips the flag
                            // and leaves any sound that is already playing.
                            if (LQSound.SOUND_ON == false) {
                                LQSound.SOUND_ON = !LQSound.SOUND_ON;
                                GameCanvas.m_music_mid.StopCurrentSound();
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ex) {
                                }
                                GameCanvas.m_music_mid.PlaySound(GameCanvas.SND_CONFIRM, 1);
                                try {
                                    GameCanvas.m_music_mid.Resume();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                LQSound.SOUND_ON = !LQSound.SOUND_ON;

                            }
                            break;
                        case 3:
                            igm_state = igm_state_help;
                            if (helpPage != null) {
                                helpPage.txtScrollPos = 0;
                            }
                            break;
                        case 4:
                            GameCanvas.setMessage("DO YOU WANT TO RETURN TO THE MAIN MENU?",
                                    5,
                                    (byte) 2);
                            break;
                        case 5:

                            GameCanvas.setMessage("DO YOU WANT TO QUIT ?",
                                    3,
                                    (byte) 2);
                            break;
                    }
                } else if (LQKey.isKeyPressed(131072)) {
                    MainMIDlet.instance.gamecanvas.backToGame();
                    if(Common.isBlueMode == true)  BTCommand.BT_PAUSE_GAME(false);
                    break;
                } else if (LQKey.isKeyPressed(1)) {
                    if (igm_index > 0) {
                        currentMenu.selPrev(false);
                        igm_index--;
                    }
                    // Keeps the selection inside the four visible rows. Moving down to index 4
                    // gives start 4 - 4 + 1 = 1, so rows 1 to 4 are shown. Moving back up to any
                    // index below 4 shows rows from 0 again.
                    if (igm_index < igm_items_visible) {
                        igm_start_index = 0;
                    } else {
                        igm_start_index = (byte) (igm_index - igm_items_visible + 1);
                    }
                } else if (LQKey.isKeyPressed(2)) {
                    if (igm_index < igmLabels.length - 1) {
                        currentMenu.selNext(false);
                        igm_index++;
                    }
                    if (igm_index - igm_items_visible >= 0) {
                        igm_start_index = (byte) (igm_index - igm_items_visible + 1);
                    } else {
                        igm_start_index = 0;
                    }
                }
                break;
            case igm_state_help:
                if (LQKey.isKeyPressed(131072)) {
                    igm_state = igm_state_menu;
                }
                break;
        }

    }

    /**
     * Covers the whole screen with a translucent fill so the paused game shows through beneath the
     * menu.
     */
    public void drawIGM_BG(Graphics g) {
        g.setClip(0, 0, 352, 416);
        GameCanvas.fillAlphaRect(g, 0xA8312D2D, 0, 0, 352, 416);
    }

    /**
     * Paints the pause menu. It draws four overlapping backgrounds, builds the menu on first use,
     * refreshes the labels, draws the visible window with the selected row in yellow, and adds
     * scroll arrows when more rows lie above or below.
     */
    public void drawIGM_Menu(Graphics g) {
        int xMenu = (352 - IMG.imgButtonSmall.getWidth()) / 2;
        int yMenu = IMG.imgTitle.getHeight() - 16;
        int Offset = 0;
        int drawHeight = IMG.imgButtonSmall.getHeight() - 2 - Offset;


        // Backgrounds are drawn from the bottom up, each (button height - 25) below the one above,
        // so they overlap and each upper one covers the top of the one below.
        for (int i = igm_items_visible; i > 0; i--) {
            g.drawImage(IMG.imgButtonSmall,
                    xMenu,
                    yMenu + (i - 1) * (drawHeight - 23),
                    20);
        }

        // Built once and then kept, so its items follow isSound and gameMode as they were on the
        // first draw. Mode 3 drops item 1 and no sound drops item 2, which leaves between four and
        // six items.
        if (igmMenu == null) {
            igmMenu = new MenuTree(null, -1);
            if (GameCanvas.isSound == true && (GameCanvas.gameMode != 3)) {
                igmItemIds = new int[]{0, 1, 2, 3, 4, 5};
            } else if (GameCanvas.isSound == true && (GameCanvas.gameMode == 3)) {
                igmItemIds = new int[]{0, 2, 3, 4, 5};
            } else if (GameCanvas.isSound == false && (GameCanvas.gameMode != 3)) {
                igmItemIds = new int[]{0, 1, 3, 4, 5};
            } else {
                igmItemIds = new int[]{0, 3, 4, 5};
            }
            igmMenu.setItems(igmItemIds);
            igmMenu.setIndex(0);
            currentMenu = igmMenu;
            igmLabels = null;
            if (igmLabels == null) {
                igmLabels = new String[igmItemIds.length];
            }
        }
        // Labels are rebuilt on every frame so that the sound item's on/off text always matches
        // LQSound.SOUND_ON.
        if (igmItemIds != null && igmLabels != null) {
            for (int i = 0; i < igmItemIds.length; i++) {
                if(currentMenu.getItem(i).getName() == 2)
                {
                    if (LQSound.SOUND_ON == true)
                    {
                        igmLabels[i] = TXT.Igm_Menu[igmItemIds[i]] + ": "+TXT.ONOFF[0];
                    }else
                    {
                        igmLabels[i] = TXT.Igm_Menu[igmItemIds[i]] + ": "+TXT.ONOFF[1];
                    }
                }else
                {
                     igmLabels[i] = TXT.Igm_Menu[igmItemIds[i]];
                }               
            }
        }
        for (int i = 0; i < igm_items_visible; i++) {
            LQFont temp = null;
            if (i + igm_start_index == igm_index) {
                temp = GameCanvas.font_yellow;
            } else {
                temp = fontBlue;
            }
            temp.drawString(g, igmLabels[i + igm_start_index],
                    176,
                    yMenu + (drawHeight - 23) * i + IMG.imgButtonSmall.getHeight() - fontBlue.getFontHeight() - 6,
                    3);
        }
        {

            if (igm_index != 0) {
                // Shift binds more loosely than subtraction, so this computes (352 - width) >> 1,
                // which centres the arrow horizontally.
                g.drawImage(IMG.imgArrowUp, 352 - IMG.imgArrowUp.getWidth() >> 1, yMenu + 18, 20);
            }

            if (igm_index != igmLabels.length - 1) {
                g.drawImage(IMG.imgArrowDown, 352 - IMG.imgArrowUp.getWidth() >> 1, 416-IMG.imgArrowDown.getHeight() - IMG.imgBottom.getHeight()/2 + 3, 20);
            }
        }

        draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);


    }

    /**
     * Resets the name entry to three slots, each at the first letter of HighScore.CHAR_LETTER,
     * with the cursor on the first slot.
     */
    public void initInputName() {
        name_charactor_index = new int[3];
        name_charactor_index[0] = 0;
        name_charactor_index[1] = 0;
        name_charactor_index[2] = 0;

        name_str = new String[3];
        charactor_index = 0;
    }

    public void drawInputName(Graphics g) {
        drawCompMenu(g);
        drawLogo(g);
        // Three slots spaced one "W" width plus 15 apart, with the middle slot centred. For
        // example, with W 20: x = 176 - 10 - 20 - 15 = 131 and the spacing is 35, giving slots at
        // 131, 166 and 201.
        int x = 176 - fontBlue.getLineWidth("W".toCharArray()) / 2 - fontBlue.getLineWidth("W".toCharArray()) - 15;
        int SpaceWidth = fontBlue.getLineWidth("W".toCharArray()) + 15;
        int yStr = 279;
        int yCursor = yStr + fontBlue.getFontHeight() + 5;
        int yCursorUp = yStr - 12;
        for (int i = 0; i < 3; i++) {
            // name_str is refreshed from the letter indexes during drawing, so its contents are
            // only as current as the last frame drawn.
            name_str[i] = HighScore.CHAR_LETTER[name_charactor_index[i]];
            if (i == charactor_index) {
                fontYellow.drawString(g, name_str[i], x + i * SpaceWidth, yStr, 3);
                g.setClip(0, 0, 352, 416);
                g.drawImage(IMG.imgCursor, x + charactor_index * SpaceWidth, yCursor, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(IMG.imgCursorUp, x + charactor_index * SpaceWidth, yCursorUp, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                fontBlue.drawString(g, name_str[i], x + i * SpaceWidth, yStr, 3);
            }
        }
        fontBlue.drawString(g, " ENTER NAME", (352 - fontBlue.getLineWidth(" ENTER NAME".toCharArray())) >> 1, 208, 20);

        draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);
    }

    /**
     * Keys 4 and 8 move the cursor within slots 0 to 2 without wrapping. Keys 1 and 2 step the
     * letter under the cursor with wrap-around. Confirming starts the game through setGameData,
     * and key 131072 returns to the root menu.
     */
    public void key_inputname() {
        if (LQKey.isKeyPressed(262144) ||
                LQKey.isKeyPressed(512) ||
                LQKey.isKeyPressed(65536)) {
            setGameData();
            MainMIDlet.instance.gamecanvas.change_state(Common.STATE_GAME);
        } else if (LQKey.isKeyPressed(131072)) {
            change_menu_state((byte) 0);
        } else if (LQKey.isKeyPressed(4)) {
            if (charactor_index > 0) {
                charactor_index--;

            }
        } else if (LQKey.isKeyPressed(8)) {
            if (charactor_index < 2) {
                charactor_index++;

            }
        } else if (LQKey.isKeyPressed(1)) {
            name_charactor_index[charactor_index]++;
            name_charactor_index[charactor_index] = name_charactor_index[charactor_index] > HighScore.CHAR_LETTER.length - 1 ? 0 : name_charactor_index[charactor_index];
        } else if (LQKey.isKeyPressed(2)) {
            name_charactor_index[charactor_index]--;
            name_charactor_index[charactor_index] = name_charactor_index[charactor_index] < 0 ? (byte) (HighScore.CHAR_LETTER.length - 1) : name_charactor_index[charactor_index];
        }
    }

    /**
     * Reads the stored high scores and then converts them into HighScore.str_HighScore.
     * drawHighScore reads the converted text, so both steps must run before that screen is drawn.
     */
    public void initHighScores() {
        RMS save = new RMS();
        save.Read_HIGHT();
        HighScore.translate_data_to_StringArray();
    }

    /**
     * Draws HighScore.top_nums rows, each with a rank, a name and a score, spaced one font height
     * plus 12 apart and starting just below the header bar.
     */
    public void drawHighScore(Graphics g) {
        if (hs == null) {
            return;
        }

        draw_gray_bg(g);
        fontYellow.drawString(g, TXT.Menu_Main[18],
                176,
                IMG.imgUp2.getHeight() / 2,
                3);
        int Spacing_y = fontBlue.getFontHeight() + 12;
        int start_y = IMG.imgUp2.getHeight() + 22;
        for (int i = 0; i < HighScore.top_nums; i++) {
            fontBlue.drawString(g, (i + 1) + ".", 30, start_y + i * Spacing_y, 20);
            fontBlue.drawString(g, HighScore.str_HighScore[i][0], 164, start_y + i * Spacing_y, 18);
            fontBlue.drawString(g, HighScore.str_HighScore[i][1], 312, start_y + i * Spacing_y, 18);
        }
        draw_ButtonDown(g, null, TXT.OKBACK[1]);
    }

    /**
     * Loads the bottom bar and title images if they are missing, because the pause menu can be
     * drawn without the main menu having loaded them.
     */
    public void drawIGM(Graphics g) {
        if (IMG.imgBottom == null) {
            IMG.imgBottom = IMG.loadImg("res/ui/bottom_bt2");
        }
        if (IMG.imgTitle == null) {
            IMG.imgTitle = IMG.loadImg("res/ui/logo");
        }
        this.drawIGM_BG(g);
        switch (igm_state) {
            case igm_state_menu:

                drawIGM_Menu(g);
                drawBottom(g);
                draw_ButtonDown(g, TXT.OKBACK[0], TXT.OKBACK[1]);
                drawLogo(g);
                break;
            case igm_state_help:
                drawHelp_temp(g);
                break;
        }


    }

    /**
     * Tiles imgBack2 across from the right edge of imgBack1, making 352 / width tiles. It then
     * draws imgBack1 and imgBack3 at the left edge and again through drawRegion with transform 2
     * at the right edge, and draws imgUp2 on either side of the centre line.
     */
    public void draw_gray_bg(Graphics g) {
        if (IMG.imgBack2 != null) {
            for (int i = 0; i < 352 / IMG.imgBack2.getWidth(); i++) {
                g.drawImage(IMG.imgBack2,
                        IMG.imgBack1.getWidth() + i * IMG.imgBack2.getWidth(), 0, 20);
            }
        }
        g.drawImage(IMG.imgBack1, 0, 0, 20);
        Draw.drawRegion(g, IMG.imgBack1, 0, 0, IMG.imgBack1.getWidth(), IMG.imgBack1.getHeight(), 2, 352 - IMG.imgBack1.getWidth(), 0, 20);
        g.drawImage(IMG.imgBack3, 0, 416 - IMG.imgBack3.getHeight(), 20);
        Draw.drawRegion(g, IMG.imgBack3, 0, 0, IMG.imgBack3.getWidth(), IMG.imgBack3.getHeight(), 2, 352 - IMG.imgBack3.getWidth(), 416 - IMG.imgBack3.getHeight(), 20);

        Draw.drawRegion(g, IMG.imgBack3, 0, 0, IMG.imgBack3.getWidth(), IMG.imgBack3.getHeight(), 2, 352 - IMG.imgBack3.getWidth(), 416 - IMG.imgBack3.getHeight(), 20);
        if (IMG.imgUp2 != null) {
            g.drawImage(IMG.imgUp2, 352 / 2 - IMG.imgUp2.getWidth(), 0, 20);
            Draw.drawRegion(g, IMG.imgUp2, 0, 0, IMG.imgUp2.getWidth(), IMG.imgUp2.getHeight(), 2, 352 / 2, 0, 20);
        }

    }

    public void drawAbout(Graphics g) {
        draw_gray_bg(g);
        fontYellow.drawString(g, TXT.Menu_Main[6], 176,
                IMG.imgUp2.getHeight() / 2, 3);
        // The text box gets equal margins top and bottom. For example, with a header height of 40
        // and an arrow height of 10, it starts at y 55 and is 416 - 110 = 306 tall.
        int aboutY = IMG.imgUp2.getHeight() + 2;
        aboutY += IMG.imgArrowUp.getHeight() + 3;
        int aboutH = 416 - aboutY * 2;

        // Created once and then reused, so its scroll position survives between visits unless
        // change_menu_state(5) resets it.
        if (aboutPage == null) {
            aboutPage = new LQPage(TXT.ABOUT_TXT, GameCanvas.font_blue);
            aboutPage.setXYWH(20, aboutY, 312, aboutH);
            aboutPage.setPageBottom(416 - fontBlue.getFontHeight() - 3);
            aboutPage.set_modeLine();
        }
        aboutPage.draw(g, 3);
        aboutPage.updata();
        // The up and down arrows are drawn only while the page can scroll further in that
        // direction, using the isTop and isBottom flags.
        if (aboutPage.isTop == false && IMG.imgArrowUp != null) {
            g.drawImage(IMG.imgArrowUp, 176 - IMG.imgArrowUp.getWidth() / 2, aboutY - IMG.imgArrowUp.getHeight() - 3, 20);
        }
        if (aboutPage.isBottom == false && IMG.imgArrowDown != null) {
            g.drawImage(IMG.imgArrowDown, 176 - IMG.imgArrowUp.getWidth() / 2, aboutY + aboutH + 3, 20);
        }
        draw_ButtonDown(g, null, TXT.OKBACK[1]);
    }

    public void drawHelp_temp(Graphics g) {
        draw_gray_bg(g);
        fontYellow.drawString(g, TXT.Menu_Main[4], 176,
                IMG.imgUp2.getHeight() / 2, 3);
        int helpY = IMG.imgUp2.getHeight() + 2;
        helpY += IMG.imgArrowUp.getHeight() + 3;
        int helpH = 416 - helpY * 2;
        // Built on first use with the same layout rule as the about page, and reused afterwards.
        // change_menu_state(4) and item 3 of the pause menu reset its scroll.
        if (helpPage == null) {
            helpPage = new LQPage("{KEYS 4 & 6:}MOVE LEFT, RIGHT^" +
                    "{KEYS 1, 2, 3:} JUMP^" +
                    "{KEY 5:} FIRE^" +
                    "<{KEY 0}: OPEN/CLOSE SMALL MAP^" +
                    ">PRESS {8} TO PICK UP A WEAPON WHEN YOU ARE CLOSE TO IT.^" +
                    "PRESS {8 TWICE} TO DROP DOWN FROM A PLATFORM AS LONG AS YOU DON'T HAVE THE FLAG.^" +
                    "^THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE DIRECTIONAL PAD.^" +
                    "CORRESPONDING CONTROLS:^" +
                    "{5} = CENTER D-PAD^" +
                    "{4} = D-PAD LEFT^" +
                    "{6} = D-PAD RIGHT^" +
                    "{2} = D-PAD UP^" +
                    "{8} = D-PAD DOWN", GameCanvas.font_blue);

            helpPage.setXYWH(18, helpY, 316, helpH);
            helpPage.setPageBottom(416 - fontBlue.getFontHeight() - 3);
            helpPage.set_modeLine();
        }
        helpPage.draw(g, 3);
        helpPage.updata();
        if (helpPage.isTop == false && IMG.imgArrowUp != null) {
            g.drawImage(IMG.imgArrowUp, 176 - IMG.imgArrowUp.getWidth() / 2, helpY - IMG.imgArrowUp.getHeight() - 3, 20);
        }
        if (helpPage.isBottom == false && IMG.imgArrowDown != null) {
            g.drawImage(IMG.imgArrowDown, 176 - IMG.imgArrowUp.getWidth() / 2, helpY + helpH + 3, 20);
        }
        draw_ButtonDown(g, null, TXT.OKBACK[1]);
    }

    /**
     * Paints the shared menu backdrop: a solid fill, the moving chain pair, the two lights, the
     * menu background in two halves, and the bottom bar. Nothing is drawn while currentMenu is
     * still null.
     */
    public void drawCompMenu(Graphics g) {
        if (currentMenu == null) {
            return;
        }
        Draw.fillRectColor(0, 0, 352, 416, 0x171B27);
        // Makes the chains bob. Example with a title height of 100 and a chain height of 50:
        // chainY is drawn at 100, 99, and so on down to 91. When it reaches 90, 90 + 10 fits
        // within 100, so it jumps back to 100, giving a ten-frame cycle.
        if (chainY + IMG.imgChain.getHeight() / 5 <= IMG.imgTitle.getHeight()) {
            chainY += IMG.imgChain.getHeight() / 5;
        }
        if (IMG.imgChain != null) {
            g.setClip(chainX, chainY, IMG.imgChain.getWidth(), IMG.imgChain.getHeight());
            g.drawImage(IMG.imgChain, chainX, chainY, 20);
            Draw.drawRegion(g, IMG.imgChain, 0, 0, IMG.imgChain.getWidth(), IMG.imgChain.getHeight(), 2, 352 - chainX - IMG.imgChain.getWidth(), chainY, 20);
            g.setClip(0, 0, 352, 416);
            chainY--;
        }
        if (IMG.imgLight != null) {
            g.drawImage(IMG.imgLight, 0, 10, 20);
            g.drawImage(IMG.imgLight, 352 - IMG.imgLight.getWidth(), 10, 20);
        }
        if (IMG.imgMainMenuBG != null) {
            g.drawImage(IMG.imgMainMenuBG, 0, menuTop, 20);
            Draw.drawRegion(g, IMG.imgMainMenuBG, 0, 0, IMG.imgMainMenuBG.getWidth(), IMG.imgMainMenuBG.getHeight(), 2, 176, menuTop, 20);
        }
        drawBottom(g);

    }

    /**
     * Draws the bottom bar once at the left edge and again through drawRegion with transform 2
     * starting at the screen centre.
     */
    public void drawBottom(Graphics g) {
        int bottom_y = 416 - IMG.imgBottom.getHeight();
        if (IMG.imgBottom != null) {
            g.drawImage(IMG.imgBottom, 0, 416 - IMG.imgBottom.getHeight(), 20);
            Draw.drawRegion(g, IMG.imgBottom, 0, 0, IMG.imgBottom.getWidth(), IMG.imgBottom.getHeight(), 2, 176, bottom_y, 20);
        }
    }

    /**
     * Draws the client search screen on GameCanvas.gg rather than on a passed Graphics. It shows a
     * searching notice while the protocol state is 0, a retry prompt when nothing was found, and
     * otherwise the list of found services with an arrow beside selectServerIndex.
     */
    public void drawClientSearching() {
        int busy_x_frame = 0;
        int busy_y_frame = 0;
        int busy_width = 0;
        int busy_height = 0;
        GameCanvas gamecanvas = MainMIDlet.instance.gamecanvas;
        // The text box is three quarters of twice the header image width, and half the menu
        // background height.
        busy_width = 2 * IMG.imgUp2.getWidth() * 3 / 4;
        busy_height = IMG.imgMainMenuBG.getHeight() * 1 / 2;
        busy_x_frame = 176 - IMG.imgUp.getWidth();
        busy_y_frame = menuTop + 2 * IMG.imgUp2.getHeight();
        if(gamecanvas.getProtocol().getState() == 0)
        {
             fontBlue.drawString(GameCanvas.gg, "SEARCHING FOR BLUETOOTH CONNECTIONS. PLEASE WAIT...", busy_x_frame, busy_y_frame + 20, busy_width, busy_height, 20);
        }else 
        if(gamecanvas.getProtocol().getFindServiceSize() < 1)
        {
            fontBlue.drawString(GameCanvas.gg, "NO DEVICE FOUND. RETRY?", busy_x_frame, busy_y_frame, busy_width, busy_height, 20);            
        }
        else
        {
            fontBlue.drawString(GameCanvas.gg, "FOUND BLUETOOTH DEVICE: ", busy_x_frame, busy_y_frame, busy_width, busy_height, 20);            
            int y_str_separate = fontYellow.getFontHeight() / 2;
            // Rows start two places below the heading and are spaced one and a half font heights
            // apart. For example, with a font height of 16, row 0 sits 48 pixels below the box top
            // and row 1 sits 72 pixels below it.
            for (int i = 0; i < gamecanvas.getProtocol().getFindServiceSize(); i++) {

                if (selectServerIndex == i) {
                    GameCanvas.gg.setClip(0, 0, 352, 416);
                    GameCanvas.gg.drawImage(IMG.imgArrowRightSmall,
                            (352 - fontYellow.getLineWidth((gamecanvas.getProtocol().getFindServiceName(i).toUpperCase()).toCharArray())) / 2 - IMG.imgArrowRightSmall.getWidth() - 2,
                            busy_y_frame + (i + 2) * (y_str_separate + fontYellow.getFontHeight()) + fontYellow.getFontHeight() / 2 - IMG.imgArrowRightSmall.getHeight() / 2,
                            20);
                    String str_server = gamecanvas.getProtocol().getFindServiceName(i).toUpperCase();

                    // Names narrower than 140 pixels are centred on x 176. Longer names are drawn
                    // with drawTrack in a 140-pixel box, starting left of centre by the arrow's
                    // width.
                    if (fontYellow.getLineWidth(str_server.toCharArray()) < 140) {
                    fontYellow.drawString(GameCanvas.gg, (gamecanvas.getProtocol().getFindServiceName(i)).toUpperCase(), 176, busy_y_frame + (i + 2) * (y_str_separate + fontYellow.getFontHeight()),
                            17);
                    } else {

                        fontYellow.drawTrack(GameCanvas.gg, str_server,
                                ((352 - fontYellow.getLineWidth((gamecanvas.getProtocol().getFindServiceName(i).toUpperCase()).toCharArray())) / 2) - IMG.imgArrowRightSmall.getWidth(),
                                busy_y_frame + (i + 2) * (y_str_separate + fontYellow.getFontHeight()) + fontYellow.getFontHeight() / 2, 140);

                    }
                } else {
                    String str_server = gamecanvas.getProtocol().getFindServiceName(i).toUpperCase();
                    if (fontBlue.getLineWidth(str_server.toCharArray()) < 140) {
                    fontBlue.drawString(GameCanvas.gg, (gamecanvas.getProtocol().getFindServiceName(i)).toUpperCase(), 176, busy_y_frame + (i + 2) * (y_str_separate + fontYellow.getFontHeight()),
                            17);
                    }else
                    {
                        fontBlue.drawTrack(GameCanvas.gg, str_server,
                                ((352 - fontYellow.getLineWidth((gamecanvas.getProtocol().getFindServiceName(i).toUpperCase()).toCharArray())) / 2) - IMG.imgArrowRightSmall.getWidth(),
                                busy_y_frame + (i + 2) * (y_str_separate + fontYellow.getFontHeight()) + fontYellow.getFontHeight() / 2, 140);
                    }
                }
            }
        }
    }

    /**
     * Shows a single waiting notice in a box below the header. The box is three quarters of twice
     * the header width and two thirds of the menu background height.
     */
    public void drawServerWainttingInterface() {
        int starty = 0;
        int startx = 0;
        int width = 0;
        int height = 0;
        startx = 176 - IMG.imgUp.getWidth();
        starty = menuTop + 2 * IMG.imgUp2.getHeight();
        width = 2 * IMG.imgUp2.getWidth();
        height = IMG.imgMainMenuBG.getHeight();
        fontBlue.drawString(GameCanvas.gg, "PLEASE WAIT FOR OTHER PLAYERS TO JOIN...", startx, starty + 20, width * 3 / 4, height * 2 / 3, 20);
    }

    /**
     * Drops the animation, actors, high score object and main menu tree so they can be collected.
     * LoadMenu must run again before the main menu is drawn, because the draws use these objects
     * directly.
     */
    public void release() {
        buttonAnimation = null;
        buttonActors = null;
        transitionActor = null;
        chainActor = null;
        hs = null;
        if (mainMenuTree != null) {
            mainMenuTree.release();
        }
        mainMenuTree = null;
    }
}

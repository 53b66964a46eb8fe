/*
 * Holds the game's user-facing text as static constants: menu labels, dialog prompts, in-game
 * messages, the help and credits pages, and score and Bluetooth texts. The byte constants at the
 * top are indexes into Menu_Main, so a screen can keep a numeric menu id and look up its label.
 * Several strings embed '^' and '{...}' markers inside the text, for example between sections of
 * the help and credits, so edits should keep them in place. ABOUT_TXT also reads
 * MainMIDlet.verison when this class is initialised.
 */
package Default;

public class TXT {

    /**
     * These ids run 0 to 18 and line up one-to-one with the 19 entries of Menu_Main, so inserting
     * or reordering a label there shifts every id after it.
     */
    public final static byte QUICKPLAY = 0;
    /**
     * The label at this index reads "MISSION MODE", not "single play".
     */
    public final static byte SINGLEPLAY = 1;
    public final static byte MUTILPLAY = 2;
    public final static byte LEMONLIVE = 3;
    public final static byte HELP = 4;
    public final static byte SOUND = 5;
    public final static byte ABOUT = 6;
    public final static byte EXIT = 7;
    /**
     * Index 8 selects "GET MORE GAMES".
     */
    public final static byte GMG = 8;
    public final static byte NEW = 9;
    public final static byte CONTINUE = 10;
    public final static byte TRAINING = 11;
    public final static byte SELECTPLAYER = 12;
    /**
     * Index 13 selects "CHOOSE MISSION", not a level label; lEVEL (17) selects "LEVEL".
     */
    public final static byte SELECTLEVEL = 13;
    /**
     * Index 14 selects "SETTINGS".
     */
    public final static byte MAPSET = 14;
    public final static byte SERVER = 15;
    public final static byte CLIENT = 16;
    public final static byte lEVEL = 17;
    public final static byte HIGHSCORES = 18;
    /**
     * OK and BACK reuse the values 0 and 1 because they index OKBACK, not Menu_Main.
     */
    public final static byte OK = 0;
    public final static byte BACK = 1;
    public final static String GAMENAME = "CAPTURE THE FLAG";
    /**
     * Indexed by the byte ids above, for example Menu_Main[MAPSET] is "SETTINGS" and
     * Menu_Main[HIGHSCORES] is "HIGH SCORES".
     */
    public static final String[] Menu_Main = {"QUICK PLAY", "MISSION MODE", "MULTIPLAYER",
        "BRIGHTPLAY LIVE", "HELP", "SOUND", "ABOUT", "EXIT",
        "GET MORE GAMES", "NEW GAME","CONTINUE", "TRAINING", "CHOOSE PLAYER", "CHOOSE MISSION",
        "SETTINGS", "CREATE A GAME", "JOIN A GAME","LEVEL", "HIGH SCORES"
    };
    /**
     * Six in-game menu labels with no named index constants, so callers must use raw positions 0
     * to 5.
     */
    public final static String[] Igm_Menu = {"RESUME GAME", "RESTART", "SOUND", "HELP", "MAIN MENU", "EXIT"};

    /**
     * Position 0 is the confirming choice, matching OK = 0 and BACK = 1.
     */
    public final static String[] OKBACK = {"OK", "BACK"};
    /**
     * As with OKBACK, position 0 is the affirmative answer.
     */
    public final static String[] YESNO = {"YES", "NO"};
    /**
     * Position 0 is the enabled state.
     */
    public final static String[] ONOFF = {"ON", "OFF"};


    /**
     * Three labels for the settings screen.
     */
    public final static String[] Setting = {"FLAGS", "LIVES", "ENEMIES"};

    /**
     * Six selectable character names, indexed by position.
     */
    public final static String[] PlayerName = {"ANDY", "BRINK", "EVAN", "TED", "LEE", "FRANK"};

    /**
     * The braces wrap the key names inside the prompt text.
     */
    public final static String PressAnyKey = "PRESS {5 OR CENTER KEY} TO CONTINUE";
    public final static String WANT_DEL_RMS = "DO YOU WANT TO DELETE YOUR SAVED GAME?";
    public final static String LOADING = "LOADING";

    /* Win Lose UI */
    public final static String WIN_UI_TITLE = "{YOU WIN}";
    /**
     * The braces around the title text match WIN_UI_TITLE.
     */
    public final static String LOSE_UI_TITLE = "{YOU LOSE}";

    public final static String MISSION_COMPLETE = "MISSION COMPLETE";
    public final static String MISSION_FAILED = "MISSION FAILED";
    public final static String MISSION_START = "START MISSION";

    public final static String PASSLEVEL_TITLE = "CONGRATULATIONS";

    public final static String WIN_BUTTON_QUICK = "MENU";
    /**
     * Contains a trailing space, so it is not equal to NEXT even though both read the same on
     * screen.
     */
    public final static String WIN_BUTTON_SINGLE = "NEXT ";

    public final static String CREATEAGAME = "CREATE A GAME";
    public final static String JOINAGAME = "JOIN A GAME";
    public final static String CREATEORJOIN = "CREATE OR JOIN A GAME";
    public final static String WAITFORCLIENT = "WAIT FOR CLIENT";
    public final static String SEARCHSEVER = "SEARCH FOR A SERVER";
    public final static String CHOOSEASEVER = "CHOOSE A SERVER";
    /**
     * Shown when a Bluetooth link fails.
     */
    public final static String NOLINK = "BLUETOOTH CANNOT CONNECT";

    /* Help */
    public final static String HELP_TXT =
            "{KEYS 4 & 6:}MOVE LEFT, RIGHT"
            + "^{KEYS 1, 2, 3:} JUMP"
            + "^{KEY 5:} FIRE"
            + "^<{KEY 0}: OPEN/CLOSE SMALL MAP"
            + "^>PRESS {8} TO PICK UP A WEAPON WHEN YOU ARE CLOSE TO IT."
            + "^PRESS {8 TWICE} TO DROP DOWN FROM A PLATFORM AS LONG AS YOU DON'T HAVE THE FLAG."
            + "^^THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE DIRECTIONAL PAD."
            + "^CORRESPONDING CONTROLS:"
            + "^{5} = CENTER D-PAD"
            + "^{4} = D-PAD LEFT"
            + "^{6} = D-PAD RIGHT"
            + "^{2} = D-PAD UP"
            + "^{8} = D-PAD DOWN";

    /* About */
    public final static String ABOUT_TXT =
            "CAPTURE THE FLAG(C)"
            + "^DEVELOPING AND DISTRIBUTING HIGH-QUALITY GAMES."
            + "^DEVELOPED AND PUBLISHED BY BRIGHTPLAY - 100% GAME JUICE"
            + "^^INFO AND SUPPORT:"
            + "^WWW. BRIGHTPLAY. EXAMPLE"
            + "^SUPPORT@BRIGHTPLAY.EXAMPLE"
            + "^^VERSION"
            + "^" + MainMIDlet.verison
            + "^^{PRODUCER}"
            + "^SAM RIVERS"
            + "^^{GAME DESIGNER}"
            + "^ALEX MORGAN"
            + "^^{LEAD GRAPHIC ARTIST}"
            + "^PAT GREEN"
            + "^^{GRAPHIC ARTISTS}"
            + "^JORDAN BLAKE"
            + "^ROBIN HALE"
            + "^CASEY FORD"
            + "^^{LEAD PROGRAMMER}"
            + "^TAYLOR REED"
            + "^^{PROGRAMMERS}"
            + "^MORGAN LANE"
            + "^JAMIE COLE"
            + "^^{SOUND DESIGNER}"
            + "^CHRIS PARK"
            + "^^{QUALITY ASSURANCE MANAGER}"
            + "^DANA WEST"
            + "^^{QUALITY SUPPORT}"
            + "^KELLY SHAW"
            + "^^{QUALITY ASSURANCE LEAD}"
            + "^QUINN ASH"
            + "^^{QUALITY ASSURANCE}"
            + "^RILEY STONE"
            + "^DREW HART"
            + "^AVERY KNOX"
            + "^SKYLER VANCE"
            + "^^(C) 2008 BRIGHTPLAY - ALL RIGHTS RESERVED.";

    /* Message Box */
    public final static String isSoundOn = "ENABLE SOUND?";
    /**
     * The space before the question mark is part of the text.
     */
    public final static String LEAVE_GAME = "DO YOU WANT TO QUIT ?";
    public final static String CONFIRM_RESTART = "DO YOU WANT TO RESTART?";
    public final static String CONFIRM_RETURN = "DO YOU WANT TO RETURN TO THE MAIN MENU?";
    public final static String ENTER_NAME = "ENTER NAME";
    /**
     * Differs from ENTER_NAME only by a leading space.
     */
    public final static String INPUT_NAME = " ENTER NAME";

    /* HighScore */
    public final static String UPLOAD = "ARE YOU SURE YOU WANT TO UPLOAD YOUR SCORE?";
    /**
     * Prompt for a phone number during score upload.
     */
    public final static String INPUT_TELEPHONE = "ENTER MOBILE NUMBER";
    public final static String CONNECT_ERROR = "CONNECTION ERROR!";
    public final static String WAITING = "WAITING";
    public final static String HS_ONLINE = "HIGH SCORES ONLINE";
    public final static String RETRY = "RETRY";
    public final static String NAME = "NAME";
    public final static String MISSION = "MISSION";
    public final static String CONTROL = "CONTROLS";
    public final static String SUREUPLOADSCORE = "UPLOAD SCORE";
    public final static String SCORE = "SCORE";

    /* Tips */
    public final static String TOUCH_HELP = "THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE D-PAD. CORRESPONDING CONTROLS";
    /**
     * The constant name says MASSAGE; use it as it stands when referring to it.
     */
    public final static String GET_SHOES_MASSAGE = "YOU'VE GOT SUPER SHOES! YOU CAN MOVE FASTER FOR A WHILE.";
    /**
     * Six score labels for the win and lose screens; the last one ends with a space, so a value
     * appended to it is not run together with the label.
     */
    public static final String[] WIN_LOSE_UI_TXT = {
        "FLAGS CAPTURED:",
        "ENEMIES KILLED:",
        "GOLD PIECES COLLECTED:",
        "TIMES KILLED:",
        "MISSION SCORE:",
        "TOTAL SCORE: "
    };
    /* Bluetooth */
    public final static String SERVER_FINDING = "SEARCHING FOR BLUETOOTH CONNECTIONS. PLEASE WAIT...";
    /**
     * Asks the player whether to search again when no device turns up.
     */
    public final static String NO_DIVECE_FIND = "NO DEVICE FOUND. RETRY?";
    public final static String SERVER_WAITING = "PLEASE WAIT FOR OTHER PLAYERS TO JOIN...";
    /**
     * The braces mark the key in the text.
     */
    public final static String CLIENT_BEGIN_TIP = "PRESS {5} TO START GAME";
    public final static String FIND_SERVER_TITLE = "FOUND BLUETOOTH DEVICE: ";
    public final static String KILL_ENEMY_MESSAGE = "YOU'VE KILLED AN ENEMY!";
    public final static String BEKILLED_MESSAGE = "YOU'RE DEAD!";
    public final static String ENEMY_CATCH_FLAG = "THE ENEMY HAS CAPTURED A FLAG!";
    /**
     * Ends with a trailing space.
     */
    public final static String HERO_CATCH_FLAG = "YOU'VE CAPTURED A FLAG! BE CAREFUL! YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. ";
    /**
     * The braced 5 here is the number of bonus pieces to collect, not a key.
     */
    public final static String GET_BONUS = "YOU'VE COLLECTED A GOLDEN BONUS PIECE. COLLECT {5} OF THEM TO IMPROVE YOUR SCORE.";
    public final static String NEWCHARACTER = "YOU'VE UNLOCKED A NEW CHARACTER!";

    /**
     * Four mission names, indexed by mission number.
     */
    public static final String[] MISSION_NAME = {"FACTORY", "ANCIENT RUINS", "SNOWY MOUNTAIN", "SPACE"};

    /* MulitPlayer Error */
    public final static String NETWORK_ERROR = "THERE IS A NETWORK ERROR. PLEASE PRESS OK TO RETURN TO THE MAIN MENU.";

    /* Training Scene */
    public static final String[] TRAINING_HINT = {
        "PRESS {0} KEY TO SEE WHERE THE FLAG IS.",
        "PRESS KEY {4} AND {6} TO MOVE",
        "PRESS KEYS {1, 2, 3} TO JUMP. YOU WILL BE ABLE TO JUMP FARTHER BY PRESSING AND HOLDING THE JUMP KEYS.",
        "GET ITEMS BY GOING OVER TO THEM AND TOUCHING THEM.",
        "PRESS KEY {5} TO SHOOT",
        "SHOOT THE DIAMONDS TO GET GOLDEN BONUS PIECE.",
        "PRESS KEY {8 TWICE} TO DROP DOWN FROM A PLATFORM.",
        "PRESS KEYS {1, 2, 3 TWICE} TO DOUBLE JUMP",
        "PRESS KEY {8} TO PICK UP A NEW WEAPON ONCE YOU'RE NEAR IT.",
        "TAKE THE FLAG TO THE HOLDER",
        "YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. "
    };
    /**
     * Contains a '^' separator between its two parts.
     */
    public final static String MORE_FUN_GAME = "MORE FUN GAMES^WWW.BRIGHTPLAY.EXAMPLE";
    /**
     * Plain "NEXT" without the trailing space of WIN_BUTTON_SINGLE.
     */
    public final static String NEXT = "NEXT";
    /**
     * Title used for the training mission.
     */
    public static final String TRAIN_MISSION_NAME = "TRAINING MISSION";

    public final static String PAUSE = "PAUSE";

    /**
     * Prompt asking the player to slide open the keypad.
     */
    public final static String TIPN73 = "SLIDE OPEN THE KEYPAD.";
    /**
     * Prompt asking the player to return the device to portrait orientation.
     */
    public final static String TIPP3450 = "PLEASE RETURN TO PORTRAIT POSITION TO CONTINUE PLAYING.";
    /**
     * Uses the same braced key wording as PressAnyKey.
     */
    public final static String QUITCONFIRM = "PRESS {5 OR CENTER KEY} TO QUIT GAME";

}

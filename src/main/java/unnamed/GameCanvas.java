/*
 * Runs the game's fixed-rate loop and draws its screens on a 240 by 298 play area, driven by a
 * numeric state kept in GameState. run calls updateLogic, which polls InputHandler, lets
 * handleMessage and handleInput act on keys and steps the world; repaint and serviceRepaints then
 * call paint, which dispatches on the same state. Most moves to the menu, the splash or a level go
 * through changeState into state 98, where updateLoadingState spreads freeing and loading over
 * numbered ticks before switching to GameState.nextState. A single modal message, posted by
 * showMessage and consumed by handleMessage, carries confirm prompts, mission results and tutorial
 * hints. Scores, the level, the hero arrays, fonts and the music player are static and shared
 * across these methods.
 */
package unnamed;

import Default.MainMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // plays click sounds on key presses
    public static boolean soundOn = false;

    /**
     * Cleared by the first changeState to state 6, which only resets menu indices; later changes
     * to 6 save settings and reload the menu through the loading state.
     */
    private boolean firstLoad = true;

    /**
     * Supplies the application property read by loadAppUrl and is told to exit when the run loop
     * ends.
     */
    private MainMIDlet midlet;

    /**
     * Runs this canvas's run loop once startThread has been called.
     */
    private Thread gameThread;

    /**
     * Set by loadAppUrl: true only when the property is present and is not "0", "null" or empty.
     */
    public static boolean hasAppUrl = true;

    /**
     * Gates the music resume checks and decides whether the logo leads to the sound prompt (state
     * 1) or straight to the splash.
     */
    public static boolean musicEnabled = true;

    /**
     * The Graphics of the current paint call, stored so the draw helpers can use it without a
     * parameter; lcdui only guarantees it during that paint.
     */
    public static Graphics graphics;

    /**
     * Draws menus, the pause menu and shared backgrounds and handles their keys; its art is
     * released before a level loads and reloaded for the menu.
     */
    private SceneRenderer screenRenderer = new SceneRenderer();

    /**
     * Loaded once when the class initialises and shared by the draw methods; blue carries most
     * body text and yellow most prompts and titles.
     */
    public static BitmapFont blueFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/res/blue.ssf")), (int[][]) (null));
    public static BitmapFont yellowFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/res/yellow.ssf")), (int[][]) (null));

    public static Font font = Font.getFont(0, 1, 8);
    /**
     * Target frame time for run: a faster frame sleeps the rest, so the loop runs at most about 11
     * frames a second (1000 / 90).
     */
    public static int frameDelayMs = 90;
    /**
     * Counts frames; run wraps it at 100000000 so it never overflows an int.
     */
    public static int frameCount = 0;
    /**
     * Checked at the top of each run iteration; once true the loop ends and the MIDlet exits.
     */
    private boolean stopRequested = false;
    /**
     * When true, updateLogic skips input and logic while painting continues.
     */
    private boolean suspended = false;

    // camera follows the first hero instead of the active one
    private boolean followFirstHero = false;

    /**
     * Chosen per level load by a random roll below 40; drawOverlay uses it for the world effect,
     * and versus mode clears it.
     */
    private boolean hasMeteors = false;

    /**
     * Mission progress for the player's side; reaching GameState.targetCount ends the mission as a
     * win, or as side 0's result in versus.
     */
    public static int completedCount = 0;

    /**
     * Counterpart of completedCount; reaching GameState.targetCount ends the mission as a loss, or
     * as side 1's result in versus.
     */
    public static int failedCount = 0;

    /**
     * Worth 10 points each in recordMissionScore.
     */
    public static int secondaryScore = 0;

    /**
     * Costs 10 points each in recordMissionScore.
     */
    public static int tertiaryScore = 0;

    /**
     * Worth 25 points each in recordMissionScore, and also selects the bonus bubble's animation in
     * updateBubble.
     */
    public static byte thirdScore = 0;

    /**
     * Campaign total: grows only on wins, is zeroed when progress is cleared, and is saved as the
     * high score after the last level.
     */
    public static int totalScore = 0;

    /**
     * Loaded at loading tick 15 and cleared by resetLevelState with the other per-level sprite
     * data.
     */
    public static SpriteModel propModel = null;

    public static SpriteModel[] heroSprites;

    public static SpriteModel[] itemSprites;

    public static SpriteModel[] effectSprites;

    /**
     * Bonus bubble sprite; made by initBonus when a level loads or lazily by updateBubble, and
     * dropped by clearBonus after each showing.
     */
    public SpriteView bonusView;

    public static SpriteModel bonusModel;

    /**
     * The controlled hero: game input acts on it and its health ends missions. When it is null
     * both mission-end checks report the mission as over, which stops world updates.
     */
    public static Hero player = null;

    /**
     * The heroes on the map, updated, drawn and marked on the minimap by index;
     * GameState.activeHero and opponentHero index into it, and dead entries are skipped.
     */
    public static Hero[] enemies = null;

    /**
     * Current map; null outside a level, so the play-state code relies on the loading ticks having
     * built it.
     */
    public static Level level = null;

    /**
     * Built when entering state 12 and scrolled by drawCongrats.
     */
    public String moreGamesText;

    /**
     * 1 is the campaign with level progression and total score; 2 runs the stage-by-stage hints
     * from Strings.tutorialSteps.
     */
    public static byte gameMode = 1;

    /**
     * Current tutorial step, 1-based into Strings.tutorialSteps; advanced through requestState and
     * the flash in drawMessage.
     */
    public static byte stageIndex = 0;

    public static byte MODE_CAMPAIGN = 1;

    /**
     * Created once at menu loading tick 20 and kept; several calls check it for null because the
     * logo and sound prompt run before it exists.
     */
    public static MusicPlayer musicPlayer = null;

    /**
     * Track numbers index soundFiles and soundSlots, so the order of those arrays must match these
     * values.
     */
    public static byte TRACK_SPLASH = 0;

    public static byte TRACK_LEVEL1 = 1;

    public static byte TRACK_LEVEL2 = 2;

    public static byte TRACK_LEVEL3 = 3;

    public static byte TRACK_LEVEL4 = 4;

    public static byte TRACK_ARROW_MOVE = 5;

    public static byte TRACK_CONFIRM = 6;

    public static byte TRACK_LEVEL_COMPLETE = 7;

    public static byte TRACK_MISSION_FAILED = 8;

    /**
     * Resource path per track, indexed by the TRACK_ values; passed with soundSlots and soundFlags
     * to the MusicPlayer constructor.
     */
    public String[] soundFiles = new String[] {
            "/res/sound/splash.MID",
            "/res/sound/level1.MID",
            "/res/sound/level2.MID",
            "/res/sound/level3.MID",
            "/res/sound/level4.MID",
            "/res/sound/arrow_move.mid",
            "/res/sound/confirm.mid",
            "/res/sound/level_complete.mid",
            "/res/sound/mission_failed.mid"};

    /**
     * One row per track, whose first column repeats the track value.
     */
    public int[][] soundSlots = new int[][] {
            {TRACK_SPLASH, 0, 0},
            {TRACK_LEVEL1, 0, 0},
            {TRACK_LEVEL2, 0, 0},
            {TRACK_LEVEL3, 0, 0},
            {TRACK_LEVEL4, 0, 0},
            {TRACK_ARROW_MOVE, 0, 0},
            {TRACK_CONFIRM, 0, 0},
            {TRACK_LEVEL_COMPLETE, 0, 0},
            {TRACK_MISSION_FAILED, 0, 0}};

    public boolean[] soundFlags = new boolean[] {true, true, true, true, true, true, true, true, true};

    public static String appUrl;
    /**
     * Set by the constructor so the first showNotify, which lcdui sends when the canvas first
     * appears, doesn't enter the resume screen.
     */
    public boolean skipFirstShow;
    /**
     * frameAccumMs and frameSamples collect time and frames in run until fps is recomputed;
     * paintTimeMs is the last whole frame including its sleep; drawDebugInfo shows them.
     */
    private int frameAccumMs;
    private int frameSamples;
    private int fps;
    private long paintTimeMs;
    private long procTimeMs;
    /**
     * Frames spent on the logo in state 100; after 21 the logo is left.
     */
    private int introTicks;

    /**
     * Stage queued by requestState; drawMessage copies it to stageIndex when the flash ends.
     */
    public static byte pendingStage = 0;

    /**
     * Last pointer-press position; pointerReleased reads these rather than its own arguments, so a
     * release resolves to the zone the press began in.
     */
    public static int touchX;

    public static int touchY;

    /**
     * Frames the bonus bubble has been shown; reset when it closes.
     */
    private static short bubbleTimer;

    /**
     * Loading-animation phase counted by drawLoadingBar; drawX and drawY hold the moving piece's
     * position for the current phase.
     */
    private int animFrame;
    private int drawX;
    private int drawY;

    /**
     * Dropped by paint on entering plain play (state 97).
     */
    public static Image cachedImage;

    /**
     * Text of the single active message; null means none, and the message logic checks this first.
     */
    private static String messageText;

    /**
     * Chooses layout and key handling: 0 confirms to the menu, 1 is a timed banner, 2 a prompt
     * with two soft keys, 3 waits for confirm and runs messageCommand, 4 a tutorial hint that keys
     * don't dismiss.
     */
    public static byte messageType;

    /**
     * Frames counted for timed dismissal in handleMessage; reset when a timed message clears.
     */
    private static short messageTicks;

    /**
     * Guards the clear-progress, exit and return-to-menu actions of confirm prompts; the static
     * initialiser sets it true.
     */
    private static boolean confirmEnabled;

    /**
     * Action run on confirm, read per type: for type 2, 0 clears progress, 3 exits, 5 returns to
     * the menu, 6 restarts the level; for type 3, 1 ends the mission and 2 starts the tutorial.
     */
    private static byte messageCommand;

    /**
     * Frames of the tutorial flash in drawMessage; after more than 20 the queued stage is shown.
     */
    public int messageAnimTicks;

    /**
     * Set by requestState; while true drawMessage alternates the hint's font.
     */
    public static boolean messageFlash = false;

    /**
     * Five entries built by recordMissionScore: main count, secondaryScore, thirdScore,
     * tertiaryScore, then the weighted total; null until a mission ends, which hides the score
     * tables.
     */
    public static int[] missionScore = null;

    /**
     * Created on the first credits frame and nulled when the credits are left, so the next visit
     * measures the text again.
     */
    private Scroller scroller;

    /**
     * Versus result side, -1 from the static initialiser; set through setResultSide and read when
     * a counter reaches the target.
     */
    private static byte resultSide;

    /**
     * Meteor sprite, made by initMeteor on levels 10 to 12; meteorTimer counts frames since the
     * last drop and meteorX is its random start offset.
     */
    public SpriteModel meteorModel;

    public SpriteView meteorView;

    public int meteorTimer;

    public int meteorX;

    // fill colours, named after the style flag bit that selects them
    public static final int[] FILL_BIT9;

    public static final int[] FILL_BIT10;

    public static final int[] FILL_BIT11;

    public static final int[] FILL_BIT12;

    public static final int[] FILL_BIT13;

    public static final int[] FILL_BIT14;

    public static final int[] FILL_BIT18;

    public static final int[] FILL_BIT19;

    public static final int[] FILL_BIT15;

    // rounded border colours, named after the style flag bit that selects them
    public static final int[] BORDER_BIT0;

    public static final int[] BORDER_BIT1;

    // bevel colours, named after the style flag bit that selects them
    public static final int[] BEVEL_BIT2;

    public static final int[] BEVEL_BIT3;

    public static final int[] BEVEL_BIT4;

    /**
     * Ring border colours for style bits 16 and 17, considered after bits 0 and 1.
     */
    public static final int[] BORDER_BIT16;

    public static final int[] BORDER_BIT17;

    /**
     * Picks the music for the state just entered: the splash track for states 0 and 6, silence for
     * 11 and 12, and in state 97 the world track, where levels 1–3, 4–6, 7–9 and 10–12 map to
     * tracks 1–4 (level 8 gives (8 - 1) / 3 = 2, TRACK_LEVEL3). Does nothing while
     * MusicPlayer.enabled is false.
     */
    public final void playStateMusic() {
        if (!MusicPlayer.enabled) return;
        switch (GameState.state) {
            case 0:
                musicPlayer.play(TRACK_SPLASH, -1);
                musicPlayer.play(TRACK_SPLASH, -1);
                break;
            case 6:
                musicPlayer.play(TRACK_SPLASH, -1);
                break;
            case 11:
                musicPlayer.stop();
                break;
            case 12:
                musicPlayer.stop();
                break;
            case 97:
                switch ((GameState.currentLevel - 1) / 3) {
                    case 0:
                        musicPlayer.play(TRACK_LEVEL1, -1);
                        break;
                    case 1:
                        musicPlayer.play(TRACK_LEVEL2, -1);
                        break;
                    case 2:
                        musicPlayer.play(TRACK_LEVEL3, -1);
                        break;
                    case 3:
                        musicPlayer.play(TRACK_LEVEL4, -1);
                        break;
                }
                break;
        }
    }

    /**
     * Switches to full-screen mode and loads the resources for state 100, the logo screen; the
     * game thread isn't started here, so startThread must follow once the canvas is ready.
     */
    public GameCanvas(MainMIDlet mainMIDlet) {
        this.skipFirstShow = true;
        this.frameAccumMs = 0;
        this.frameSamples = 0;
        this.fps = 0;
        this.paintTimeMs = 0L;
        this.procTimeMs = 0L;
        this.introTicks = 0;
        this.animFrame = 0;
        this.messageAnimTicks = 0;
        this.meteorTimer = 0;
        this.meteorX = 0;
        this.midlet = mainMIDlet;
        this.setFullScreenMode(true);
        ResourceManager.load((byte) 100);
        this.loadAppUrl();
    }

    /**
     * A missing MIDlet leaves appUrl as it was; any exception while reading counts as no URL.
     */
    public final void loadAppUrl() {
        try {
            if (this.midlet != null) {
                appUrl = this.midlet.getAppProperty("URL_ECAP_GMG");
            }
            if (appUrl == null) {
                hasAppUrl = false;
            } else if (!appUrl.equals("0") && !appUrl.equals("null") && !appUrl.equals("")) {
                hasAppUrl = true;
            } else {
                hasAppUrl = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasAppUrl = false;
        }
    }

    /**
     * Each call creates a new thread on run; two calls would run two loops over the same shared
     * state.
     */
    public final void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Called when the canvas is hidden: input is cleared, the current state is saved and the game
     * moves to state 101, the resume screen, with music stopped. The guard keeps previousState
     * from being overwritten with 101 when already paused.
     */
    public final void hideNotify() {
        InputHandler.clear();
        if (GameState.state != 101) {
            GameState.previousState = GameState.state;
            GameState.state = 101;
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }
        Logger.log(new StringBuffer().append("hide notify========").append(GameState.state).toString());
    }

    /**
     * Later shows behave like hideNotify and land on the resume screen, so play only continues
     * after a confirm key handled in handleInput.
     */
    public final void showNotify() {
        if (this.skipFirstShow) {
            this.skipFirstShow = false;
        } else {
            InputHandler.clear();
            if (GameState.state != 101) {
                GameState.previousState = GameState.state;
                GameState.state = 101;
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
            }
            Logger.log(new StringBuffer().append("show notify========").append(GameState.state).toString());
        }
    }

    /**
     * Draws the screen for GameState.state, then the common layers: cheat label, the active
     * message and debug data. Exceptions are printed and swallowed, so a failing draw loses only
     * that frame and the loop keeps running.
     */
    public final void paint(Graphics lcduiGraphics) {
        graphics = lcduiGraphics;
        try {
            switch (GameState.state) {
                case 0:
                    this.drawIntro();
                    break;
                case 1:
                    this.drawSoundPrompt();
                    break;
                case 6:
                    this.screenRenderer.paintMenu(lcduiGraphics);
                    break;
                case 7:
                    this.screenRenderer.paintModeSelect(lcduiGraphics);
                    break;
                case 9:
                // The three play states share the world drawing; 96 adds the minimap, and 9 the
                // pause menu with any type 2 prompt above it, since the general message pass below
                // skips state 9.
                case 96:
                case 97:
                    this.drawGame();
                    if (GameState.state == 96) {
                        this.drawMinimap();
                    } else if (GameState.state == 9) {
                        this.screenRenderer.paintPauseMenu(lcduiGraphics);
                        if (messageType == 2) {
                            this.drawMessage();
                        }
                    } else if (cachedImage != null) {
                        cachedImage = null;
                    }
                    break;
                case 10:
                    this.drawWinScreen();
                    break;
                case 11:
                    this.drawLoseScreen();
                    break;
                case 12:
                    this.drawCongrats();
                    break;
                case 95:
                    this.drawNewCharacter();
                    break;
                case 98:
                    this.drawLoadingBar();
                    break;
                case 99:
                    this.drawErrorInfo();
                    break;
                case 100:
                    this.drawLogo();
                    break;
                case 101:
                    // State 101 is the resume screen entered from hideNotify or showNotify.
                    this.screenRenderer.paintBackground(lcduiGraphics);

                    blueFont.drawText(lcduiGraphics, "PRESS {5 OR CENTER KEY} TO CONTINUE", 15, 119, 210, 6 * blueFont.lineHeight, 17);
                    break;
            }

            if (GameState.cheatMode) {
                yellowFont.drawString(lcduiGraphics, "CHEAT", 2, 2, 20);
            }

            // Messages are drawn after the state's own screen so they sit on top, except in the
            // states that draw them themselves or hide them.
            if (GameState.state != 9 && GameState.state != 101 && GameState.state != 96 && GameState.state != 102) {
                this.drawMessage();
            }

            if (GameState.debugInfo) {
                this.drawDebugInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fixed-step loop: each frame updates logic, repaints synchronously, then sleeps to fill
     * frameDelayMs. A 30 ms frame sleeps 60 ms and adds 90 to frameAccumMs, while a 120 ms frame
     * adds 120. After 11 samples fps is 11 * 1000 / accumulated time, so 11 frames over 990 ms
     * give 11.
     */
    public final void run() {
        // errorStep is logged and shown on the error screen if the loop fails.
        GameState.errorStep = 1;

        try {
            while (!this.stopRequested) {
                long frameStart = System.currentTimeMillis();
                ++frameCount;
                frameCount %= 100000000;

                long paintStart = System.currentTimeMillis();
                this.updateLogic();
                this.repaint();
                // serviceRepaints returns only after pending paints have run, so paint finishes
                // before the next update starts.
                this.serviceRepaints();
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - frameStart) < (long) frameDelayMs) {
                    Thread.sleep((long) frameDelayMs - elapsed);
                    this.frameAccumMs += frameDelayMs;
                } else {
                    this.frameAccumMs = (int) ((long) this.frameAccumMs + elapsed);
                }

                // Measured from just after frameStart, so it covers update, paint and sleep, not
                // painting alone.
                this.paintTimeMs = System.currentTimeMillis() - paintStart;

                ++this.frameSamples;
                // The frameAccumMs check prevents a division by zero.
                if (this.frameSamples > 10 && this.frameAccumMs > 0) {
                    this.fps = this.frameSamples * 1000 / this.frameAccumMs;
                    this.frameSamples = 0;
                    this.frameAccumMs = 0;
                }
            }
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("run e1:").append(e.toString()).toString());
            Logger.log(new StringBuffer().append("run e2:").append(GameState.errorStep).toString());
            Logger.log(new StringBuffer().append("state:").append(GameState.state).toString());
            GameState.errorState = new StringBuffer().append("").append(GameState.state).toString();
            GameState.errorMessage = new StringBuffer().append("").append(e).toString();
            GameState.state = 99;
            e.printStackTrace();
        }

        // Reached both when stopRequested is set and after a failure.
        this.midlet.exit();
    }

    /**
     * Per-frame logic: poll input, let an active message take the frame, resume stopped music in
     * music states, handle keys, then advance the state's own logic. handleMessage runs before
     * handleInput, so a blocking message keeps keys from reaching menus or the player.
     */
    private final void updateLogic() {
        if (this.suspended) {
            return;
        }
        InputHandler.update();
        if (this.handleMessage()) {
            return;
        }
        if (musicEnabled && MusicPlayer.enabled && musicPlayer != null && (GameState.state == 0 || GameState.state == 97 || GameState.state == 100 || GameState.state == 6)) {
            musicPlayer.getState();
            // Any player state other than 400 is treated as not playing and resumed; the first
            // getState result is discarded.
            if (musicPlayer.getState() != 400) {
                musicPlayer.resume();
                Logger.log("resume music");
            }
        }

        this.handleInput();
        switch (GameState.state) {
            case 0:
                return;
            case 5:
                return;
            case 6:
                this.screenRenderer.updateMenu();
                return;
            case 97:
                this.updateGame();
                return;
            case 98:
                this.updateLoadingState();
                break;
            case 100:
                // After 21 frames (about 1.9 s at 90 ms) the logo gives way to the sound prompt,
                // or straight to loading the splash when music is off.
                ++this.introTicks;
                if (this.introTicks > 20) {
                    if (musicEnabled) {
                        GameState.state = 1;
                    } else {
                        this.changeState((byte) 0);
                    }

                    ResourceManager.logoImage = null;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one step of a staged load each frame in state 98, keyed on GameState.tick, which
     * changeState zeroed and the loading bar also reads. Level loads (nextState 97) free old data
     * at tick 5, load images at 10, build the level at 15, settle it at 20 and enter play at 30.
     * Splash and menu loads free data at 5, load menu art at 10, create the music player at 20 and
     * switch at 30.
     */
    private final void updateLoadingState() {
        if (musicPlayer != null && GameState.state == 98) {
            musicPlayer.stop();
        }

        ++GameState.tick;
        if (GameState.nextState == 97) {
            if (GameState.tick == 5) {
                // Per-level data and then menu art are dropped at this tick, so both are freed
                // before the level's images load at tick 10.
                this.resetLevelState();
                this.releaseResources();
            } else if (GameState.tick == 10) {
                ResourceManager.load(GameState.nextState);
            } else if (GameState.tick == 15) {
                InputHandler.reset();
                propModel = SpriteModel.load("prop", ResourceManager.propImage);
                int roll;
                // A roll below 40 enables the world effect; only levels 10 to 12 need the meteor
                // sprite, which drawOverlay animates.
                if ((roll = GameState.random(0, 100)) < 40) {
                    this.hasMeteors = true;
                    if (GameState.currentLevel > 9 && GameState.currentLevel < 13) {
                        this.initMeteor();
                    }
                } else {
                    this.hasMeteors = false;
                }

                // The level is named by its number, for example "7".
                level = new Level(new StringBuffer().append(GameState.currentLevel).append("").toString());
                if (!GameState.versusMode) {
                    level.loadCampaign();
                } else {
                    level.loadVersus();
                }

                // Prepared with the level; updateBubble re-creates it whenever clearBonus has
                // dropped it.
                this.initBonus();
            } else if (GameState.tick == 20) {
                // One updateGame call positions the camera, then Level.update runs repeatedly
                // within this frame until it sets loading back to false.
                this.updateGame();
                level.loading = true;

                while (level.loading) {
                    level.update();
                }
            } else if (GameState.tick == 30) {
                // Entering play starts the world music and posts a type 3 start banner with
                // command 2, which blocks play until confirmed or until handleMessage times it
                // out.
                GameState.state = GameState.nextState;
                if (musicPlayer != null) {
                    this.playStateMusic();
                }

                if (gameMode == 2) {
                    showMessage(new StringBuffer().append(Strings.menuTexts[11]).append(" ! ").append("START MISSION").toString(), 2, (byte) 3);
                } else {
                    // Banner text is the world name plus the stage within it: level 8 gives
                    // worldNames[2] and 1 + 7 % 3 = 2.
                    showMessage(new StringBuffer().append(Strings.worldNames[(GameState.currentLevel - 1) / 3]).append(" ").append(1 + (GameState.currentLevel - 1) % 3).append(" ! ").append("START MISSION").toString(), 2, (byte) 3);
                }
            }
        } else if ((GameState.nextState == 0 || GameState.nextState == 6)) {
            if (GameState.tick == 5) {
                this.resetLevelState();
                // Settings are saved only when heading to the splash.
                if (GameState.nextState == 0) {
                    GameFlow flow = new GameFlow();
                    flow.saveSettings();
                }
            } else if (GameState.tick == 10) {
                ResourceManager.load(GameState.nextState);
                this.screenRenderer.loadMenu();
            } else if (GameState.tick == 20) {
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayer(this.soundFiles, this.soundSlots, this.soundFlags, false);
                }
            } else if (GameState.tick == 30) {
                // A tick past the intro's range makes drawIntro restart its blink count on its
                // next frame (101 is above 14, so it goes to 0).
                GameState.tick = 100;
                GameState.state = GameState.nextState;
                if (musicPlayer != null) {
                    this.playStateMusic();
                }

                // Menu selection and scroll are reset when loading the menu, not the splash.
                if (GameState.nextState != 0) {
                    this.screenRenderer.resetSelection();
                    this.screenRenderer.resetScroll();
                }
            }
        }

    }

    /**
     * Decides whether the active message consumes this frame: true stops updateLogic before input
     * and state logic run. Either the 65536 or the 262144 key acts as confirm, 131072 dismisses,
     * and types 1 and 4 never block, so banners and tutorial hints let play continue beneath them.
     */
    public final boolean handleMessage() {
        // The resume screen ignores messages so its own keys work.
        if (GameState.state == 101) {
            return false;
        }
        if (messageText == null) {
            return false;
        }
        if (!InputHandler.isPressed(65536) && !InputHandler.isPressed(262144)) {
            if (InputHandler.isPressed(131072)) {
                // Types 0 and 3 need a confirm, so the 131072 key is swallowed; type 4 hints stay
                // and other types close.
                if (messageType == 0 || messageType == 3) {
                    return true;
                }

                if (messageType != 4) {
                    messageText = null;
                    InputHandler.clear();
                    return true;
                }
            }
        } else {
            // A type 0 confirm leaves for the menu.
            if (messageType == 0) {
                this.changeState((byte) 6);
            }

            if (messageType == 2) {
                switch (messageCommand) {
                    case 0:
                        if (confirmEnabled) {
                            new GameFlow().clearProgress();
                            openMenu();
                            System.gc();
                            this.screenRenderer.openPage((byte) 1);
                            this.screenRenderer.openPage((byte) 1);
                            totalScore = 0;
                        }
                        break;
                    case 3:
                        if (confirmEnabled) {
                            MainMIDlet.instance.exit();
                        }
                        break;
                    case 5:
                        if (confirmEnabled && !GameState.versusMode) {
                            MainMIDlet.instance.gamecanvas.changeState((byte) 6);
                        }
                        break;
                    case 6:
                        MainMIDlet.instance.gamecanvas.changeState((byte) 97);
                        break;
                }
            } else if (messageType == 3) {
                switch (messageCommand) {
                    case 1:
                        // Command 1 follows a mission-end message and re-applies the tests of
                        // checkMissionEnd to choose the win (10) or lose (11) screen; with neither
                        // count reached and health above zero nothing changes.
                        if (completedCount >= GameState.targetCount) {
                            this.changeState((byte) 10);
                        } else if (failedCount >= GameState.targetCount) {
                            this.changeState((byte) 11);
                        } else if (player.health <= 0) {
                            this.changeState((byte) 11);
                        }
                        break;
                    case 2:
                        // Command 2 follows the start banner; in the tutorial it replaces the
                        // banner with step 1 and zeroes the action counters so earlier input
                        // doesn't count toward the step.
                        if (gameMode == 2) {
                            messageText = null;
                            stageIndex = 1;
                            showMessage(Strings.tutorialSteps[stageIndex - 1], -1, (byte) 4);
                            player.actionCount = 0;
                            Hero.moveCount = 0;
                            Hero.attackCount = 0;
                            InputHandler.clear();
                            // false lets this frame's input and logic run with the new hint in
                            // place.
                            return false;
                        }
                        break;
                }
            }

            // Type 4 hints survive a confirm; other types are cleared together with the input so
            // the same press doesn't also act on the screen beneath.
            if (messageType != 4) {
                messageText = null;
                InputHandler.clear();
                return true;
            }
        }

        // A type 1 banner closes once messageTicks passes 20; other messages with command 2 wait
        // until it passes 30, and then, in the tutorial, hand over to step 1 as the confirm path
        // does.
        if (messageType == 1) {
            if (messageTicks > 20) {
                messageText = null;
                messageTicks = 0;
            }

            ++messageTicks;
        } else if (messageCommand == 2) {
            if (messageTicks > 30) {
                messageText = null;
                messageTicks = 0;
                if (gameMode == 2) {
                    messageText = null;
                    stageIndex = 1;
                    showMessage(Strings.tutorialSteps[stageIndex - 1], -1, (byte) 4);
                    player.actionCount = 0;
                    Hero.moveCount = 0;
                    Hero.attackCount = 0;
                    InputHandler.clear();
                    return false;
                }
            }

            ++messageTicks;
        }

        // Only timed banners and tutorial hints let the frame continue.
        return messageType != 1 && messageType != 4;
    }

    /**
     * Clears per-mission counters and level objects, collects memory, frees level images, then
     * stalls the game thread for a second, during which no frame is drawn and the loading bar
     * doesn't advance.
     */
    public final void resetLevelState() {
        failedCount = 0;
        completedCount = 0;
        tertiaryScore = 0;
        secondaryScore = 0;
        thirdScore = 0;
        if (level != null) {
            level.release();
        }

        level = null;
        propModel = null;
        heroSprites = null;
        itemSprites = null;
        effectSprites = null;
        this.bonusView = null;
        bonusModel = null;
        System.gc();
        this.releaseImages();

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frees menu art before a level loads; characterBodies keeps its array with empty slots, which
     * drawNewCharacter refills on demand. Also stalls one second after the collection.
     */
    public final void releaseResources() {
        try {
            this.screenRenderer.release();
            ResourceManager.splashFooter = null;
            ResourceManager.menuBackground = null;
            ResourceManager.menuTitle = null;
            ResourceManager.menuCursor = null;
            ResourceManager.menuFrame = null;
            ResourceManager.menuButtons = null;
            ResourceManager.menuTitle = null;
            ResourceManager.menuCursor = null;
            ResourceManager.menuArrows = null;
            ResourceManager.menuIcons = null;
            ResourceManager.menuPanel = null;

            for (int i = 0; i < ResourceManager.characterBodies.length; ++i) {
                ResourceManager.characterBodies[i] = null;
            }

            ResourceManager.menuPortraits = null;
            ResourceManager.menuStars = null;
            ResourceManager.menuBadges = null;
            ResourceManager.menuLabels = null;
            ResourceManager.menuLock = null;
            System.gc();
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the references to the images a level uses so the following collection can reclaim
     * them.
     */
    public final void releaseImages() {
        ResourceManager.propImage = null;
        ResourceManager.tileImage = null;
        ResourceManager.heroImage = null;
        ResourceManager.enemyImage = null;
        ResourceManager.weaponImage = null;
        ResourceManager.effectImage = null;
        ResourceManager.itemImage = null;
        ResourceManager.markerImage = null;
        ResourceManager.meteorImage = null;
        ResourceManager.bonusImage = null;
        ResourceManager.flagImage = null;
        ResourceManager.baseImage = null;
        System.gc();
    }

    /**
     * One frame of play: tutorial progress, then the end-of-mission test, which returns before
     * anything moves once a result is posted; otherwise the camera follows the chosen hero and
     * heroes update before items, bullets, effects, bases and the level's own update.
     */
    private final void updateGame() {
        if (gameMode == 2) {
            this.checkStageProgress();
        }

        if (!GameState.versusMode) {
            if (this.checkMissionEnd()) {
                return;
            }
        } else if (this.checkMissionEndTwoSided()) {
            return;
        }

        if (this.followFirstHero) {
            level.follow(enemies[0].sprite.x, enemies[0].sprite.y);
        } else {
            level.follow(enemies[GameState.activeHero].sprite.x, enemies[GameState.activeHero].sprite.y);
        }

        this.updateEnemies();
        this.updateLevel();
        this.tickLevel();
    }

    /**
     * Tutorial steps 2 and 3 advance on counters: more than 10 move frames in a row request step
     * 3, more than one attack requests step 4. Step 1 waits for the minimap toggle handled in
     * handleInput.
     */
    private final void checkStageProgress() {
        if (stageIndex == 1) {
            return;
        }
        if (stageIndex == 2) {
            if (Hero.moveCount > 10) {
                requestState((byte) 3);
            }
        } else if (stageIndex == 3 && Hero.attackCount > 1) {
            requestState((byte) 4);
            Hero.attackCount = 0;
        }

    }

    /**
     * Queues a tutorial step and starts the hint flash; the switch happens in drawMessage about 21
     * frames later. Stage 12 is ignored.
     */
    public static final void requestState(byte stage) {
        if (stage != 12) {
            pendingStage = stage;
            messageFlash = true;
        }

    }

    /**
     * Campaign and tutorial end test: completedCount reaching targetCount wins, failedCount
     * reaching it or health at zero loses. It stops music, plays the result jingle and posts a
     * type 3 message with command 1, whose confirm opens the result screen. A true return freezes
     * the world for the frame.
     */
    private final boolean checkMissionEnd() {
        if (player == null) {
            return true;
        } else if (completedCount >= GameState.targetCount) {
            musicPlayer.stop();
            musicPlayer.play(TRACK_LEVEL_COMPLETE, 1);
            showMessage("MISSION COMPLETE", 1, (byte) 3);
            return true;
        } else if (failedCount >= GameState.targetCount) {
            musicPlayer.stop();
            musicPlayer.play(TRACK_MISSION_FAILED, 1);
            showMessage("MISSION FAILED", 1, (byte) 3);
            return true;
        } else if (player.health <= 0) {
            musicPlayer.stop();
            musicPlayer.play(TRACK_MISSION_FAILED, 1);
            showMessage("MISSION FAILED", 1, (byte) 3);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Versus end test: either counter reaching targetCount ends the match, and resultSide decides
     * whose win it is: completedCount wins for side 0, failedCount for side 1. Player death loses
     * and the opponent's death wins. Results use command 7.
     */
    private final boolean checkMissionEndTwoSided() {
        if (player == null) {
            return true;
        } else if (completedCount >= GameState.targetCount) {
            musicPlayer.stop();
            if (getResultSide() == 0) {
                showMessage("MISSION COMPLETE", 7, (byte) 3);
                musicPlayer.play(TRACK_LEVEL_COMPLETE, 1);
            } else {
                showMessage("MISSION FAILED", 7, (byte) 3);
                musicPlayer.play(TRACK_MISSION_FAILED, 1);
            }

            return true;
        } else if (failedCount >= GameState.targetCount) {
            musicPlayer.stop();
            if (getResultSide() == 1) {
                showMessage("MISSION COMPLETE", 7, (byte) 3);
                musicPlayer.play(TRACK_LEVEL_COMPLETE, 1);
            } else {
                showMessage("MISSION FAILED", 7, (byte) 3);
                musicPlayer.play(TRACK_MISSION_FAILED, 1);
            }

            return true;
        } else if (player.health <= 0) {
            musicPlayer.stop();
            musicPlayer.play(TRACK_MISSION_FAILED, 1);
            showMessage("MISSION FAILED", 7, (byte) 3);
            return true;
        } else if (enemies[GameState.opponentHero].health <= 0) {
            musicPlayer.stop();
            musicPlayer.play(TRACK_LEVEL_COMPLETE, 1);
            showMessage("MISSION COMPLETE", 7, (byte) 3);
            return true;
        } else {
            return false;
        }
    }

    private final void updateLevel() {
        level.updateItems();
        level.updateBullets();
        level.updateEffects();
        level.updateBases();
    }

    private final void tickLevel() {
        level.update();
    }

    // the strip below the play area acts as number keys
    public final void pointerReleased(int x, int y) {
        // Uses the stored press position rather than x and y, so the release goes to the same zone
        // as the press even if the pointer moved.
        if (touchY <= 298) {
            return;
        }
        if (touchY > 298) {
            if (touchX > 0 && touchX <= 24) {
                InputHandler.keyReleased(48);
                return;
            }

            if (touchX > 24 && touchX <= 48) {
                InputHandler.keyReleased(49);
                return;
            }

            if (touchX > 48 && touchX <= 72) {
                InputHandler.keyReleased(50);
                return;
            }

            if (touchX > 72 && touchX <= 96) {
                InputHandler.keyReleased(51);
                return;
            }

            if (touchX > 96 && touchX <= 120) {
                InputHandler.keyReleased(52);
                return;
            }

            if (touchX > 120 && touchX <= 144) {
                InputHandler.keyReleased(53);
                return;
            }

            if (touchX > 144 && touchX <= 168) {
                InputHandler.keyReleased(54);
                return;
            }

            if (touchX > 168 && touchX <= 192) {
                InputHandler.keyReleased(55);
                return;
            }

            if (touchX > 192 && touchX <= 216) {
                InputHandler.keyReleased(56);
                return;
            }

            if (touchX > 216 && touchX <= 240) {
                InputHandler.keyReleased(55);
            }
        }
    }

    /**
     * Maps taps on the strip below y 298 to key presses in 24-pixel columns starting at code 48; x
     * 100 falls in the column 97–120 and gives 52. x = 0 matches no column.
     */
    public final void pointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        if (touchY <= 298) {
            return;
        }
        if (touchX > 0 && touchX <= 24) {
            InputHandler.keyPressed(48);
        } else if (touchX > 24 && touchX <= 48) {
            InputHandler.keyPressed(49);
        } else if (touchX > 48 && touchX <= 72) {
            InputHandler.keyPressed(50);
        } else if (touchX > 72 && touchX <= 96) {
            InputHandler.keyPressed(51);
        } else if (touchX > 96 && touchX <= 120) {
            InputHandler.keyPressed(52);
        } else if (touchX > 120 && touchX <= 144) {
            InputHandler.keyPressed(53);
        } else if (touchX > 144 && touchX <= 168) {
            InputHandler.keyPressed(54);
        } else if (touchX > 168 && touchX <= 192) {
            InputHandler.keyPressed(55);
        } else if (touchX > 192 && touchX <= 216) {
            InputHandler.keyPressed(56);
        } else if (touchX > 216 && touchX <= 240) {
            InputHandler.keyPressed(55);
        }
    }

    /**
     * Key events only record state in InputHandler; they are acted on during the next updateLogic
     * on the game thread.
     */
    public final void keyPressed(int keyCode) {
        InputHandler.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        InputHandler.keyReleased(keyCode);
    }

    /**
     * Routes keys by state; branches that change state mostly return at once, so a key acts on one
     * screen per frame.
     */
    private final void handleInput() {
        if (GameState.cheatMode) {
            this.handleCheatKeys();
        }

        switch (GameState.state) {
            case 0:
                if (InputHandler.isPressed(262144) || InputHandler.isPressed(65536)) {
                    this.changeState((byte) 6);
                    ResourceManager.splashImage = null;
                    this.screenRenderer.resetSelection();
                    this.screenRenderer.resetScroll();
                    return;
                }
                break;
            case 1:
                // Any of the 65536, 512 and 262144 keys turns music on and 131072 turns it off;
                // both continue to the splash through the loading state.
                if (!InputHandler.isPressed(65536) && !InputHandler.isPressed(512) && !InputHandler.isPressed(262144)) {
                    if (InputHandler.isPressed(131072)) {
                        MusicPlayer.enabled = false;
                        this.changeState((byte) 0);
                        return;
                    }
                    break;
                }

                MusicPlayer.enabled = true;
                this.changeState((byte) 0);
                return;
            case 5:
                return;
            case 6:
                this.screenRenderer.handleMenuKeys();
                GameState.menuTick();
                return;
            case 7:
                this.screenRenderer.handleMenuKeys();
                return;
            case 9:
                this.screenRenderer.handlePauseMenuKeys();
                return;
            case 10:
                this.handleWinInput();
                return;
            case 11:
                this.handleLoseInput();
                return;
            case 12:
                this.handleCongratsInput();
                return;
            case 95:
                this.handleRestartInput();
                return;
            case 96:
                // The minimap returns straight to play without loading; in tutorial step 1 closing
                // it requests step 2.
                if (InputHandler.isPressed(16)) {
                    GameState.state = 97;
                    if (gameMode == 2 && stageIndex == 1) {
                        requestState((byte) 2);
                        return;
                    }
                }
                break;
            case 97:
                this.handleGameInput();
                return;
            case 101:
                // Resume screen: a confirm key restores the state saved on hide and resumes music
                // for the music-playing states.
                if (!InputHandler.isPressed(262144) && !InputHandler.isPressed(65536) && !InputHandler.isPressed(512)) {
                    return;
                }

                GameState.state = GameState.previousState;
                Logger.log(new StringBuffer().append("back to ========").append(GameState.state).toString());
                if (musicEnabled && MusicPlayer.enabled && musicPlayer != null && (GameState.state == 97 || GameState.state == 100 || GameState.state == 6) && GameState.state != 9) {
                    musicPlayer.resume();
                }

                InputHandler.clear();
                break;
        }

    }

    /**
     * Plays a click while soundOn is set: confirm keys play TRACK_CONFIRM and the 64, 256, 1 and 2
     * keys play TRACK_ARROW_MOVE, each stopping what was playing first.
     */
    public final void handleDebugKeys() {
        if (!soundOn) {
            return;
        }

        if (!InputHandler.isPressed(262144) && !InputHandler.isPressed(512) && !InputHandler.isPressed(65536)) {
            if (InputHandler.isPressed(64) || InputHandler.isPressed(256) || InputHandler.isPressed(1) || InputHandler.isPressed(2)) {
                musicPlayer.stop();
                musicPlayer.play(TRACK_ARROW_MOVE, 1);
            }
            return;
        }

        musicPlayer.stop();
        musicPlayer.play(TRACK_CONFIRM, 1);
    }

    /**
     * Centres the logo in the play area; while the image is missing only the background is filled.
     */
    private final void drawLogo() {
        Painter.fillRect(0, 0, 240, 298, 7342641);
        if (ResourceManager.logoImage != null) {
            graphics.setClip(0, 0, 240, 298);
            graphics.drawImage(ResourceManager.logoImage, (240 - ResourceManager.logoImage.getWidth()) / 2, (298 - ResourceManager.logoImage.getHeight()) / 2, 20);
        }

    }

    /**
     * Waits for the choice handled in handleInput case 1; soft key labels come from
     * Strings.soundKeys.
     */
    private final void drawSoundPrompt() {
        Painter.fillRect(0, 0, 240, 298, 0);
        String prompt;
        yellowFont.drawString(graphics, prompt = "ENABLE SOUND?", (240 - blueFont.stringWidth(prompt.toCharArray())) / 2, 149, 20);
        SceneRenderer.drawSoftKeys(graphics, Strings.soundKeys[0], Strings.soundKeys[1]);
    }

    /**
     * Draws play back to front: map, level items, bullets, effects and foreground, heroes with
     * their markers, the bonus bubble, then the HUD aligned to the bottom of the 298-pixel area.
     * paintCounter is zeroed at the start of each frame's drawing.
     */
    private final void drawGame() {
        GameState.paintCounter = 0;
        level.drawMap(graphics);
        graphics.setClip(0, 0, 240, 298);
        level.drawItems();
        level.drawBullets();
        level.drawEffects();
        level.drawForeground();
        this.drawEnemies();
        this.updateBubble();
        graphics.setClip(0, 0, 240, 298);
        graphics.drawImage(ResourceManager.hudImage, 0, 298 - ResourceManager.hudImage.getHeight(), 20);
    }

    /**
     * World effect for levels where hasMeteors was rolled: particles for levels 1–3, ambience for
     * 7–9, meteors for 10–12, nothing for 4–6; in versus mode it turns the flag off for the rest
     * of the level.
     */
    public final void drawOverlay() {
        if (GameState.versusMode) {
            this.hasMeteors = false;
        }

        if (this.hasMeteors) {
            if (GameState.currentLevel > 0 && GameState.currentLevel < 4) {
                Painter.drawParticles(10);
            } else if (GameState.currentLevel > 6 && GameState.currentLevel < 10) {
                Painter.drawAmbience(graphics, level.cameraX, level.cameraY, 240, 298);
            } else if (GameState.currentLevel > 9 && GameState.currentLevel < 13) {
                this.updateMeteor();
            }
        }

    }

    /**
     * While the player's bonus flag is set, draws the bonus animation at the view centre (camera
     * plus 120, 149), picked by thirdScore. It closes on the 262144 key or when bubbleTimer passes
     * 20, clearing the flag and dropping the sprite. Runs from paint, so its timing follows
     * painted frames.
     */
    private final void updateBubble() {
        if (player.bonusShown) {
            if (this.bonusView == null) {
                this.initBonus();
            }

            this.bonusView.x = level.cameraX + 120;
            this.bonusView.y = level.cameraY + 149;
            this.bonusView.setAnimation(thirdScore);
            this.bonusView.draw(graphics, level.cameraX, level.cameraY);
            this.bonusView.nextFrame();
            if (InputHandler.isPressed(262144)) {
                player.bonusShown = false;
                bubbleTimer = 0;
                this.clearBonus();
            }

            if (bubbleTimer > 20) {
                player.bonusShown = false;
                bubbleTimer = 0;
                this.clearBonus();
            }

            ++bubbleTimer;
        }

    }

    /**
     * Bar width is tick * 240 / 20, so tick 5 draws 60 pixels and tick 20 the full 240; level
     * loads run on to tick 30. Above the bar the level title is shown and below it a four-piece
     * animation.
     */
    private final void drawLoadingBar() {
        int barHeight = 5;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 298);
        graphics.setColor(16711680);
        graphics.fillRect(0, 223, GameState.tick * 240 / 20, barHeight);
        graphics.fillRect(0, 222, GameState.tick * 240 / 20, barHeight + 1);
        graphics.setColor(13421772);
        graphics.drawRect(-1, 222, 241, 6);
        if (GameState.nextState == 97) {
            if (gameMode == 2) {
                yellowFont.drawString(graphics, Strings.menuTexts[11], 120, 74, 17);
            } else {
                yellowFont.drawString(graphics, new StringBuffer().append(Strings.worldNames[(GameState.currentLevel - 1) / 3]).append(" ").append(1 + (GameState.currentLevel - 1) % 3).toString(), 120, 74, 17);
            }
        }

        // Three half-width pieces sit at fixed spots (left, right, top); the fourth moves top,
        // right, left for two frames each, and on the seventh frame the counter resets while the
        // last position is kept.
        int leftX = 120 - ResourceManager.loadingImage.getWidth() / 2;
        int topX = 120 - ResourceManager.loadingImage.getWidth() / 4;
        int topY = 149 - ResourceManager.loadingImage.getHeight();
        ++this.animFrame;
        if (this.animFrame <= 2) {
            this.drawX = topX;
            this.drawY = topY;
        } else if (this.animFrame <= 4) {
            this.drawX = 120;
            this.drawY = 149;
        } else if (this.animFrame <= 6) {
            this.drawX = leftX;
            this.drawY = 149;
        } else {
            this.animFrame = 0;
        }

        graphics.setClip(leftX, 149, ResourceManager.loadingImage.getWidth() / 2, ResourceManager.loadingImage.getHeight());
        graphics.drawImage(ResourceManager.loadingImage, leftX, 149, 20);
        graphics.setClip(120, 149, ResourceManager.loadingImage.getWidth() / 2, ResourceManager.loadingImage.getHeight());
        graphics.drawImage(ResourceManager.loadingImage, 120, 149, 20);
        graphics.setClip(topX, topY, ResourceManager.loadingImage.getWidth() / 2, ResourceManager.loadingImage.getHeight());
        graphics.drawImage(ResourceManager.loadingImage, topX, topY, 20);
        graphics.setClip(this.drawX, this.drawY, ResourceManager.loadingImage.getWidth() / 2, ResourceManager.loadingImage.getHeight());
        graphics.drawImage(ResourceManager.loadingImage, this.drawX - ResourceManager.loadingImage.getWidth() / 2, this.drawY, 20);
        graphics.setClip(0, 0, 240, 298);
    }

    /**
     * Overview map at 4 pixels per tile, centred in the play area. For maps wider than 240 pixels
     * it shifts by player.column * 4 - 120 when the player is right of the centre and more than 30
     * tiles from the right edge: with 100 columns and the player at column 50, left goes from -80
     * to -160. Marker frames are fifths of markerImage, chosen by clipping to one fifth and
     * offsetting the image.
     */
    private final void drawMinimap() {
        graphics.setClip(0, 0, 240, 298);
        // Covers the game view with the colour FILL_BIT18 also uses; fillBand paints it without
        // its alpha.
        fillBand(graphics, -1473172179, 0, 0, 240, 298);
        int left = (240 - level.columns * 4) / 2;
        int top = (298 - level.rows * 4) / 2;
        if (240 < level.columns * 4 && player.column * 4 > 120 && (level.columns - player.column) * level.tileWidth > level.tileWidth * 30) {
            left -= player.column * 4 - 120;
        }

        for (int row = 0; row < level.rows; row++) {
            for (int col = 0; col < level.columns; col++) {
                byte tile;
                // Only tiles whose type is one of the six listed values get a square; empty cells
                // (-1) and other types stay blank.
                if ((tile = level.tiles[row][col]) != -1 && (level.tileTypes[tile] == 64 || level.tileTypes[tile] == 128 || level.tileTypes[tile] == 4 || level.tileTypes[tile] == 1 || level.tileTypes[tile] == 2 || level.tileTypes[tile] == 8)) {
                    Painter.fillRect(left + col * 4, top + row * 4, 4, 4, 65280);
                }
            }
        }

        // Bases and flags hold pixel positions, converted to minimap cells by dividing by the tile
        // size; both bases use the fifth marker frame.
        int homeBaseX = level.getHomeBase().getPosition().x;
        int homeBaseY = level.getHomeBase().getPosition().y;
        graphics.setClip(left + 4 * homeBaseX / level.tileWidth, top + (homeBaseY / level.tileHeight - 2) * 4, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight());
        graphics.drawImage(ResourceManager.markerImage, left + 4 * homeBaseX / level.tileWidth - ResourceManager.markerImage.getWidth() * 4 / 5, top + 4 * (homeBaseY / level.tileHeight - 2), 20);
        Painter.drawRegion(graphics, ResourceManager.markerImage, 4 * ResourceManager.markerImage.getWidth() / 5, 0, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight(), 0, left + 4 * level.getEnemyBase().getPosition().x / level.tileWidth, top + 4 * (level.getEnemyBase().getPosition().y / level.tileHeight - 2), 20);

        // The active hero uses the first marker frame and other living heroes the second.
        for (int i = 0; i < enemies.length; ++i) {
            if (i == GameState.activeHero) {
                if (!enemies[i].dead) {
                    graphics.setClip(left + enemies[i].column * 4, top + (enemies[i].row - 3) * 4, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight());
                    graphics.drawImage(ResourceManager.markerImage, left + enemies[i].column * 4, top + (enemies[i].row - 3) * 4, 20);
                    graphics.setClip(0, 0, 240, 298);
                }
            } else if (!enemies[i].dead) {
                graphics.setClip(left + enemies[i].column * 4, top + (enemies[i].row - 3) * 4, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight());
                graphics.drawImage(ResourceManager.markerImage, left + enemies[i].column * 4 - ResourceManager.markerImage.getWidth() / 5, top + (enemies[i].row - 3) * 4, 20);
                graphics.setClip(0, 0, 240, 298);
            }

        }

        int homeFlagX = level.getHomeFlag().getPosition().x;
        int homeFlagY = level.getHomeFlag().getPosition().y;
        int enemyFlagX = level.getEnemyFlag().getPosition().x;
        int enemyFlagY = level.getEnemyFlag().getPosition().y;
        graphics.setClip(left + homeFlagX / level.tileWidth * 4, top + (homeFlagY / level.tileHeight - 1) * 4, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight());
        graphics.drawImage(ResourceManager.markerImage, left + homeFlagX / level.tileWidth * 4 - ResourceManager.markerImage.getWidth() * 2 / 5, top + (homeFlagY / level.tileHeight - 1) * 4, 20);
        graphics.setClip(left + enemyFlagX / level.tileWidth * 4, top + (enemyFlagY / level.tileHeight - 1) * 4, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight());
        graphics.drawImage(ResourceManager.markerImage, left + enemyFlagX / level.tileWidth * 4 - ResourceManager.markerImage.getWidth() * 3 / 5, top + (enemyFlagY / level.tileHeight - 1) * 4, 20);
    }

    /**
     * Draws the active message by type: type 2 in a box from y 203 with both soft keys, type 4 as
     * the hint box from y 208, any other type from y 183 with one soft key. A flashing hint
     * alternates fonts every two frames, and after 21 frames the queued stage becomes stageIndex
     * and its hint replaces this one, so tutorial steps advance from the paint pass.
     */
    public final void drawMessage() {
        if (messageText != null) {
            if (messageType == 2) {
                // 262145 is bit 0 plus bit 18: the four-ring border and the single FILL_BIT18
                // fill.
                this.drawFrameHook(graphics, 0, 203, 240, 94, 262145);
                blueFont.drawText(graphics, messageText, 10, 223, 220, 64, 17);
                yellowFont.drawString(graphics, Strings.softKeys[0], 10, 288 - blueFont.lineHeight + 5, 20);
                yellowFont.drawString(graphics, Strings.softKeys[1], 230 - blueFont.stringWidth(Strings.softKeys[1].toCharArray()), 288 - blueFont.lineHeight + 5, 20);
            } else if (messageType == 4) {
                this.drawFrameHook(graphics, 0, 208, 240, 74, 262145);
                graphics.setClip(0, 0, 240, 298);
                yellowFont.drawText(graphics, messageText, 10, 218, 220, 109, 17);
                if (messageFlash) {
                    if (this.messageAnimTicks % 4 < 2) {
                        blueFont.drawText(graphics, messageText, 10, 218, 220, 109, 17);
                    } else {
                        yellowFont.drawText(graphics, messageText, 10, 218, 220, 109, 17);
                    }

                    ++this.messageAnimTicks;
                    if (this.messageAnimTicks > 20) {
                        stageIndex = pendingStage;
                        showMessage(Strings.tutorialSteps[stageIndex - 1], -1, (byte) 4);
                        this.messageAnimTicks = 0;
                        messageFlash = false;
                    }
                }
            } else {
                this.drawFrameHook(graphics, 0, 183, 240, 114, 262145);
                blueFont.drawText(graphics, messageText, 10, 193, 220, 94, 3);
                yellowFont.drawString(graphics, Strings.softKeys[0], 10, 288 - blueFont.lineHeight + 5, 20);
            }
        }

    }

    /**
     * Posts a message unless blocked: in the tutorial, type 3 messages are dropped except for
     * commands 1, 2 and 7, and an existing message is replaced only when it is a type 1 banner or
     * type 4 hint. A mission result arriving over a tutorial hint replaces it, while a second
     * prompt over an open type 2 prompt is ignored.
     */
    public static final void showMessage(String text, int command, byte type) {
        if (gameMode == 2 && type == 3 && command != 2 && command != 1 && command != 7) {
            return;
        }
        if (messageText != null) {
            if (messageType != 1 && messageType != 4) {
                return;
            }

            messageText = null;
        }

        messageType = type;
        messageText = text;
        messageCommand = (byte) command;
        Logger.log(new StringBuffer().append("Create a message{messageType ==").append(messageType).append("messageInfo ==").append(messageText).append("messageComand ==").append(messageCommand).toString());
    }

    /**
     * Fills missionScore with the main count, the three scores and their weighted sum clamped at
     * zero: counts 3, 2, 1, 4 give 150 + 20 + 25 - 40 = 155. In versus the main count is
     * completedCount for side 0 and failedCount otherwise. Only a win (state 10) adds the sum to
     * totalScore.
     */
    private final void recordMissionScore(byte targetState) {
        if (!GameState.versusMode) {
            missionScore = new int[] {completedCount, secondaryScore, thirdScore, tertiaryScore, 0};
        } else if (getResultSide() == 0) {
            missionScore = new int[] {completedCount, secondaryScore, thirdScore, tertiaryScore, 0};
        } else {
            missionScore = new int[] {failedCount, secondaryScore, thirdScore, tertiaryScore, 0};
        }

        missionScore[4] = missionScore[0] * 50 + missionScore[1] * 10 + missionScore[2] * 25 + missionScore[3] * -10;
        if (missionScore[4] < 0) {
            missionScore[4] = 0;
        }

        if (targetState == 10) {
            totalScore += missionScore[4];
        }

    }

    /**
     * Result screen with the score table from missionScore: rows sit at lineHeight * 3 plus
     * multiples of 15 + lineHeight, labels left at x 20 and values right-aligned at x 220. The
     * campaign adds a total row and a NEXT soft key; other modes show only the back key.
     */
    private final void drawWinScreen() {
        Painter.fillRect(0, 0, 240, 298, 0);
        this.screenRenderer.paintBackground(graphics);
        if (gameMode == 1) {
            if (GameState.currentLevel > GameState.lastLevel) {
                Painter.drawTitle("{YOU WIN}", "NEXT", Strings.softKeys[1], 10, 10);
            } else if (GameState.unlockedCharacters < (GameState.maxLevel - 1) / 2 + 1) {
                if (GameState.unlockedCharacters < GameState.characterCount) {
                    Painter.drawTitle("{YOU WIN}", "NEXT", Strings.softKeys[1], 10, 10);
                } else {
                    Painter.drawTitle("{YOU WIN}", "NEXT ", Strings.softKeys[1], 10, 10);
                }
            } else {
                Painter.drawTitle("{YOU WIN}", "NEXT ", Strings.softKeys[1], 10, 10);
            }
        } else {
            Painter.drawTitle("{YOU WIN}", null, Strings.softKeys[1], 10, 10);
        }

        int top = blueFont.lineHeight * 3;
        int rowHeight = 15 + blueFont.lineHeight;
        if (missionScore != null) {
            blueFont.drawString(graphics, Strings.scoreLabels[0], 20, top + rowHeight, 20);
            blueFont.drawString(graphics, Strings.scoreLabels[1], 20, top + rowHeight * 2, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[0]).append(" X 50").toString(), 220, top + rowHeight, 24);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[1]).append(" X 10").toString(), 220, top + rowHeight * 2, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[2], 20, top + rowHeight * 3, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[2]).append(" X 25").toString(), 220, top + rowHeight * 3, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[3], 20, top + rowHeight * 4, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[3]).append(" X -10").toString(), 220, top + rowHeight * 4, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[4], 20, top + rowHeight * 5, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[4]).append("").toString(), 220, top + rowHeight * 5, 24);
            if (gameMode == 1) {
                blueFont.drawString(graphics, Strings.scoreLabels[5], 20, top + rowHeight * 6, 20);
                blueFont.drawString(graphics, new StringBuffer().append(totalScore).append("").toString(), 220, top + rowHeight * 6, 24);
            }
        }

    }

    /**
     * Shows the newest character, index unlockedCharacters - 1, loading its body image on first
     * use from res/ui/body plus the count, with its name centred above the image.
     */
    private final void drawNewCharacter() {
        this.screenRenderer.paintBackground(graphics);
        Painter.drawTitle("CONGRATULATIONS", "NEXT ", Strings.softKeys[1], 10, 95);
        if (ResourceManager.characterBodies[GameState.unlockedCharacters - 1] == null) {
            ResourceManager.characterBodies[GameState.unlockedCharacters - 1] = ResourceManager.loadImage(new StringBuffer().append("res/ui/body").append(GameState.unlockedCharacters).toString());
        }

        graphics.setClip(0, 0, 240, 298);
        graphics.drawImage(ResourceManager.characterBodies[GameState.unlockedCharacters - 1], 120, 149, 3);
        blueFont.drawText(graphics, "YOU'VE UNLOCKED A NEW CHARACTER!", 20, 198, 200, 74, 3);
        String name;
        blueFont.drawString(graphics, name = Strings.characterNames[GameState.unlockedCharacters - 1], (240 - blueFont.stringWidth(name.toCharArray())) / 2, 149 - ResourceManager.characterBodies[GameState.unlockedCharacters - 1].getHeight(), 20);
    }

    /**
     * Same table as the win screen; versus offers only the back key, the campaign a MENU key.
     */
    private final void drawLoseScreen() {
        Painter.fillRect(0, 0, 240, 298, 0);
        this.screenRenderer.paintBackground(graphics);
        if (GameState.versusMode) {
            Painter.drawTitle("{YOU LOSE}", null, Strings.softKeys[1], 10, 11);
        } else {
            Painter.drawTitle("{YOU LOSE}", "MENU", Strings.menuKeys[1], 10, 11);
        }

        int top = blueFont.lineHeight * 3;
        int rowHeight = 15 + blueFont.lineHeight;
        if (missionScore != null) {
            blueFont.drawString(graphics, Strings.scoreLabels[0], 20, top + rowHeight, 20);
            blueFont.drawString(graphics, Strings.scoreLabels[1], 20, top + rowHeight * 2, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[0]).append(" X 50").toString(), 220, top + rowHeight, 24);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[1]).append(" X 10").toString(), 220, top + rowHeight * 2, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[2], 20, top + rowHeight * 3, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[2]).append(" X 25").toString(), 220, top + rowHeight * 3, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[3], 20, top + rowHeight * 4, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[3]).append(" X -10").toString(), 220, top + rowHeight * 4, 24);
            blueFont.drawString(graphics, Strings.scoreLabels[4], 20, top + rowHeight * 5, 20);
            blueFont.drawString(graphics, new StringBuffer().append(missionScore[4]).append("").toString(), 220, top + rowHeight * 5, 24);
            if (gameMode == 1) {
                blueFont.drawString(graphics, Strings.scoreLabels[5], 20, top + rowHeight * 6, 20);
                blueFont.drawString(graphics, new StringBuffer().append(totalScore).append("").toString(), 220, top + rowHeight * 6, 24);
            }
        }

    }

    /**
     * Scrolls the credits text in a window between the header and footer margins. Text height is
     * line count times lineHeight + 4, and the scroller may move up until 30 pixels of it remain:
     * 20 lines at lineHeight 10 give 280 and a minimum offset of -250.
     */
    public final void drawCongrats() {
        this.screenRenderer.paintBackground(graphics);
        Painter.drawTitle("CONGRATULATIONS", "MENU", null, 10, 12);
        int textWidth = 200;
        int textHeight = blueFont.wrap(this.moreGamesText, textWidth).length * (blueFont.lineHeight + 4);
        int margin = ResourceManager.headerImage.getHeight() + ResourceManager.footerImage.getHeight() + 10;
        int viewHeight = 298 - margin * 2;
        if (this.scroller == null) {
            this.scroller = new Scroller();
            this.scroller.minOffset = -textHeight + 30;
        }

        this.scroller.update();
        blueFont.setClip(true, 20, margin, textWidth, viewHeight);
        blueFont.drawText(graphics, this.moreGamesText, 20, margin * 3 + this.scroller.offset, textWidth, textHeight, 3);
        blueFont.setClip(false, 0, 0, 0, 0);
    }

    /**
     * Three passes so layers stack: living heroes with their effects and debug bounds, then each
     * living hero's HUD above all bodies, then edge markers for off-screen heroes on top.
     */
    private final void drawEnemies() {
        int i;
        for (i = 0; i < enemies.length; ++i) {
            if (!enemies[i].dead) {
                if (enemies[i].onScreen) {
                    enemies[i].draw();
                } else {
                    this.drawEnemy(i);
                }

                if (GameState.showBounds) {
                    graphics.setClip(0, 0, 500, 500);
                    Painter.fillRect(enemies[i].sprite.x - level.cameraX, enemies[i].sprite.y - level.cameraY, 5, 5, 255);
                    Painter.fillRect(-level.cameraX + enemies[i].sprite.x - enemies[i].width / 2, -level.cameraY + enemies[i].sprite.y - enemies[i].height, enemies[i].width, enemies[i].height, 16711935);
                }

                if (enemies[i].effect != null) {
                    enemies[i].effect.draw(graphics, level.cameraX, level.cameraY);
                }
            }
        }

        for (i = 0; i < enemies.length; ++i) {
            if (!enemies[i].dead) {
                enemies[i].drawHud();
            }
        }

        for (i = 0; i < enemies.length; ++i) {
            if (!enemies[i].dead && !enemies[i].onScreen) {
                this.drawEnemy(i);
            }
        }

    }

    // draws an edge marker for a hero outside the visible area
    private final void drawEnemy(int index) {
        // 99999 means no marker: a hero inside the view both horizontally and vertically gets
        // none.
        int heroX = enemies[index].sprite.x;
        int heroY = enemies[index].sprite.y;
        int markerX = 99999;
        int markerY = 99999;
        // A hero off the right or left pins the marker to that edge, at a corner when it is also
        // above or below; otherwise the marker sits at the hero's x on the top or bottom edge.
        if (heroX > level.cameraX + 240) {
            if (heroY < level.cameraY) {
                markerX = 240 - ResourceManager.markerImage.getWidth() / 5;
                markerY = 0;
            } else if (heroY > level.cameraY + 298) {
                markerX = 240 - ResourceManager.markerImage.getWidth() / 5;
                markerY = 298 - ResourceManager.markerImage.getHeight();
            } else {
                markerX = 240 - ResourceManager.markerImage.getWidth() / 5;
                markerY = heroY - level.cameraY;
            }
        } else if (heroX < level.cameraX) {
            if (heroY < level.cameraY) {
                markerX = 0;
                markerY = 0;
            } else if (heroY > level.cameraY + 298) {
                markerX = 0;
                markerY = 298 - ResourceManager.markerImage.getHeight();
            } else {
                markerX = 0;
                markerY = heroY - level.cameraY;
            }
        } else if (heroY < level.cameraY) {
            markerX = heroX - level.cameraX;
            markerY = 0;
        } else if (heroY > level.cameraY + 298) {
            markerX = heroX - level.cameraX;
            markerY = 298 - ResourceManager.markerImage.getHeight();
        }

        if (markerX != 99999 && markerY != 99999) {
            // Friendly heroes use the first marker frame and others the second.
            Painter.drawRegion(graphics, ResourceManager.markerImage, (enemies[index].friendly ? 0 : 1) * ResourceManager.markerImage.getWidth() / 5, 0, ResourceManager.markerImage.getWidth() / 5, ResourceManager.markerImage.getHeight(), 0, markerX, markerY, 20);
        }

    }

    /**
     * Splash screen with a blinking prompt: tick counts 1 to 15 and the text shows while it is
     * below 7, so 6 frames on and 9 off.
     */
    private final void drawIntro() {
        if (ResourceManager.splashImage == null) {
            ResourceManager.splashImage = ResourceManager.loadImage("res/ui/flash");
        }

        graphics.drawImage(ResourceManager.splashImage, 0, 0, 20);
        graphics.drawImage(ResourceManager.splashFooter, 120, 296, 33);
        ++GameState.tick;
        if (GameState.tick < 7) {
            yellowFont.drawText(graphics, "PRESS {5 OR CENTER KEY} TO CONTINUE", 10, 243, 220, 4 * yellowFont.lineHeight, 17);
        }

        if (GameState.tick > 14) {
            GameState.tick = 0;
        }

    }

    private final void updateEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].dead) {
                enemies[i].update();
            }
        }

    }

    /**
     * Tutorial step 1 allows only the minimap toggle; from step 2, and outside the tutorial, full
     * play input applies. In the tutorial the current step's hint is re-posted whenever no message
     * is up. The 65536 key pauses straight into state 9 without changeState, resetting the pause
     * menu to its first entry and stopping music.
     */
    private final void handleGameInput() {
        if (gameMode != 2) {
            this.gameplayInputHook();
        } else {
            if (stageIndex > 1) {
                this.gameplayInputHook();
            } else if (InputHandler.isPressed(16)) {
                if (GameState.state != 96) {
                    this.changeState((byte) 96);
                } else {
                    this.changeState((byte) 97);
                }
            }

            if (messageText == null) {
                showMessage(Strings.tutorialSteps[stageIndex - 1], -1, (byte) 4);
            }
        }

        if (InputHandler.isPressed(65536)) {
            GameState.state = 9;
            this.screenRenderer.selection = 0;
            this.screenRenderer.scroll = 0;
            if (this.screenRenderer.list != null) {
                this.screenRenderer.list.select(0);
            }

            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }

    }

    /**
     * Enters play directly and starts the world track with the same level-to-track mapping as
     * playStateMusic; levels above 12 play nothing.
     */
    public final void startStageMusic() {
        GameState.state = 97;
        if (musicPlayer == null) {
            return;
        }

        switch ((GameState.currentLevel - 1) / 3) {
            case 0:
                musicPlayer.play(TRACK_LEVEL1, -1);
                return;
            case 1:
                musicPlayer.play(TRACK_LEVEL2, -1);
                return;
            case 2:
                musicPlayer.play(TRACK_LEVEL3, -1);
                return;
            case 3:
                musicPlayer.play(TRACK_LEVEL4, -1);
                return;
            default:
        }
    }

    /**
     * In cheat mode: 8192 unlocks levels to 12 and characters to 6, 2048 flips player
     * invincibility and logs the state, 16384 forces the win screen and 32768 the lose screen.
     */
    private final void handleCheatKeys() {
        if (InputHandler.isPressed(8192)) {
            GameState.maxLevel = 12;
            GameState.unlockedCharacters = 6;
        }

        if (InputHandler.isPressed(2048)) {
            if (player != null) {
                player.invincible = !player.invincible;
            }

            if (InputHandler.isPressed(2048)) {
                Logger.log(new StringBuffer().append("current state ===").append(GameState.state).toString());
                Logger.logMidlet(this.midlet);
            }
        } else if (InputHandler.isPressed(16384)) {
            this.changeState((byte) 10);
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        } else if (InputHandler.isPressed(32768)) {
            this.changeState((byte) 11);
        }

    }

    /**
     * Maps keys to player actions each frame. While stunned only the 512 and 262144 keys count:
     * each frame they are pressed or held takes 2 from stunTicks while it is above 5, so 9 goes to
     * 7, then 5, then stops. During a hit or fall reaction no input is taken.
     */
    private final void gameplayInputHook() {
        if (player.isStunned()) {
            byte ticks;
            if ((InputHandler.isPressed(512) || InputHandler.isPressed(262144) || InputHandler.isHeld(512) || InputHandler.isHeld(262144)) && (ticks = player.stunTicks) > 5) {
                player.stunTicks = (byte) (ticks - 2);
                player.struggling = true;
            }
            return;
        }
        if (player.hitState != 1 && player.fallState != 1) {
            // Moves and attacks also feed the tutorial counters; Hero.idleTicks resets on attack
            // input.
            if (InputHandler.isRepeated(2) && !player.jumping) {
                player.doAction(16);
            }

            if (!InputHandler.isPressed(4) && !InputHandler.isHeld(4)) {
                if (!InputHandler.isPressed(8) && !InputHandler.isHeld(8)) {
                    if (InputHandler.isPressed(2) || InputHandler.isHeld(2)) {
                        player.crouching = true;
                    }
                } else {
                    player.doAction(4);
                    ++Hero.moveCount;
                }
            } else {
                player.doAction(2);
                ++Hero.moveCount;
            }

            // Releasing 2 ends the crouch; releasing 4 or 8 breaks the run of move frames that
            // tutorial step 2 counts.
            if (InputHandler.isReleased(2)) {
                player.crouching = false;
            } else if (InputHandler.isReleased(8) || InputHandler.isReleased(4)) {
                Hero.moveCount = 0;
            }

            // A finished combo performs the attack action together with a direction action.
            if (InputHandler.isComboDone(InputHandler.combos[0])) {
                player.doAction(8);
                player.doAction(2);
                if (player.waiting) {
                    player.waiting = false;
                }
            } else if (InputHandler.isComboDone(InputHandler.combos[1])) {
                player.doAction(8);
                player.doAction(4);
                if (player.waiting) {
                    player.waiting = false;
                }
            }

            if (InputHandler.isPressed(1)) {
                player.doAction(8);
                if (player.waiting) {
                    player.waiting = false;
                }

                ++Hero.attackCount;
                Hero.idleTicks = 0;
            }

            if (InputHandler.isHeld(1)) {
                player.doAction(32);
                ++Hero.attackCount;
                Hero.idleTicks = 0;
            }

            if (InputHandler.isHeld(32)) {
                player.doAction(32);
                player.doAction(2);
                ++Hero.attackCount;
                Hero.idleTicks = 0;
            } else if (InputHandler.isHeld(128)) {
                player.doAction(32);
                player.doAction(4);
                ++Hero.attackCount;
                Hero.idleTicks = 0;
            }

            if (InputHandler.isPressed(32)) {
                player.doAction(8);
                player.doAction(2);
                player.facing = 1;
                if (player.waiting) {
                    player.waiting = false;
                }

                ++Hero.attackCount;
                Hero.idleTicks = 0;
            } else if (InputHandler.isPressed(128)) {
                player.doAction(8);
                player.doAction(4);
                player.facing = 0;
                player.waiting = false;
                ++Hero.attackCount;
                Hero.idleTicks = 0;
            }

            // In tutorial step 5 this input requests step 6.
            if (InputHandler.isPressed(512) || InputHandler.isPressed(262144) || InputHandler.isHeld(512) || InputHandler.isHeld(262144)) {
                player.doAction(1);
                if (stageIndex == 5 && gameMode == 2) {
                    requestState((byte) 6);
                }
            }

            if (InputHandler.isPressed(16)) {
                if (GameState.state != 96) {
                    this.changeState((byte) 96);
                } else {
                    this.changeState((byte) 97);
                }
            }
        }

    }

    /**
     * On the campaign win screen, 65536 continues. changeState(10) has already advanced
     * currentLevel, so currentLevel <= lastLevel means another level exists. A character unlocks
     * when fewer than (maxLevel - 1) / 2 + 1 are unlocked and more exist: with maxLevel 5 and 2
     * unlocked the screen goes to 95 and the count becomes 3. After the last level the high score
     * is saved and the credits (12) follow.
     */
    private final void handleWinInput() {
        if (InputHandler.isPressed(65536)) {
            if (gameMode == 1) {
                if (GameState.currentLevel <= GameState.lastLevel) {
                    if (GameState.unlockedCharacters < (GameState.maxLevel - 1) / 2 + 1) {
                        if (GameState.unlockedCharacters < GameState.characterCount) {
                            this.changeState((byte) 95);
                            GameState.unlockedCharacters = (byte) ((GameState.maxLevel - 1) / 2 + 1);
                        } else {
                            this.changeState((byte) 97);
                        }
                    } else {
                        this.changeState((byte) 97);
                    }

                    new GameFlow().saveProgress();
                    openBonusUnlock();
                    return;
                }

                new GameFlow().saveHighScore(SceneRenderer.playerName, totalScore);
                this.changeState((byte) 12);
                return;
            }
        } else if (InputHandler.isPressed(131072)) {
            MainMIDlet.instance.gamecanvas.changeState((byte) 6);
        }

    }

    /**
     * From the new-character screen, continue into the next level or, past the last level, the
     * credits; 131072 returns to the menu.
     */
    private final void handleRestartInput() {
        if (InputHandler.isPressed(65536)) {
            if (gameMode == 1) {
                if (GameState.currentLevel <= GameState.lastLevel) {
                    this.changeState((byte) 97);
                } else {
                    this.changeState((byte) 12);
                }

                return;
            }
        } else if (InputHandler.isPressed(131072)) {
            MainMIDlet.instance.gamecanvas.changeState((byte) 6);
        }

    }

    /**
     * Leaving the credits drops the scroller so it is rebuilt for the next text.
     */
    private final void handleCongratsInput() {
        if (InputHandler.isPressed(65536) || InputHandler.isPressed(262144)) {
            this.scroller = null;
            MainMIDlet.instance.gamecanvas.changeState((byte) 6);
            this.scroller = null;
            AppFlags.creditsShown = false;
        }

    }

    /**
     * Both keys ask first: 65536 asks to return to the menu (command 5) and 131072 asks to restart
     * (command 6); in versus 131072 goes to the menu at once.
     */
    private final void handleLoseInput() {
        if (InputHandler.isPressed(65536)) {
            showMessage("DO YOU WANT TO RETURN TO THE MAIN MENU?", 5, (byte) 2);
        } else if (InputHandler.isPressed(131072)) {
            if (GameState.versusMode) {
                MainMIDlet.instance.gamecanvas.changeState((byte) 6);
            } else {
                showMessage("DO YOU WANT TO RESTART?", 6, (byte) 2);
            }
        }

    }

    /**
     * Fills the screen outside the 240 by 298 area, then lists memory use in KB, fps and the last
     * frame time in the corner.
     */
    private final void drawDebugInfo() {
        int width = this.getWidth();
        int height = this.getHeight();
        graphics.setClip(0, 0, 500, 500);
        Painter.fillRect(240, 0, width - 240, 298, 255);
        Painter.fillRect(0, 298, width, height - 298, 255);
        graphics.setClip(0, 0, 240, 298);
        graphics.setColor(16711680);
        graphics.drawString(new StringBuffer().append("totalMemory:").append(String.valueOf(Runtime.getRuntime().totalMemory() / 1024L)).append("K").toString(), 4, 4, 0);
        graphics.drawString(new StringBuffer().append("freeMemory:").append(String.valueOf(Runtime.getRuntime().freeMemory() / 1024L)).append("K").toString(), 4, 24, 0);
        graphics.drawString(new StringBuffer().append("useMemory:").append(String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L)).append("K").toString(), 4, 44, 0);
        graphics.drawString(new StringBuffer().append("FTP:").append(String.valueOf(this.fps)).toString(), 4, 64, 0);
        graphics.drawString(new StringBuffer().append("paint time:").append(String.valueOf(this.paintTimeMs)).toString(), 4, 84, 0);
        graphics.drawString(new StringBuffer().append("proc time:").append(String.valueOf(this.procTimeMs)).toString(), 4, 104, 0);
    }

    /**
     * Error screen for state 99, showing what run recorded when the loop failed.
     */
    private final void drawErrorInfo() {
        Painter.fillRect(0, 0, 240, 80, 16777215);
        graphics.setColor(0);
        graphics.drawString(new StringBuffer().append("err1:").append(GameState.errorStep).toString(), 0, 20, 20);
        graphics.drawString(new StringBuffer().append("err2:").append(GameState.errorMessage).toString(), 0, 40, 20);
        graphics.drawString(new StringBuffer().append("game_state:").append(GameState.errorState).toString(), 0, 60, 20);
    }

    /**
     * Central state switch. It clears input and, except for states 2, 3, 4, 7, 8, 9 and 96,
     * releases loaded resources. States 0, 97 and, after the first call, 6 go through loading
     * state 98 with nextState set; the first change to 6 only resets menu indices and leaves the
     * state as it was. Other targets collect memory and take effect at once.
     */
    public final void changeState(byte newState) {
        InputHandler.clear();
        switch (newState) {
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 96:
                break;
            default:
                ResourceManager.release();
        }

        switch (newState) {
            case 0:
                GameState.nextState = newState;
                GameState.state = 98;
                GameState.tick = 0;
                return;
            case 6:
                if (this.firstLoad) {
                    this.firstLoad = false;
                } else {
                    new GameFlow().saveSettings();
                    GameState.nextState = newState;
                    GameState.state = 98;
                    GameState.tick = 0;
                }

                SceneRenderer.menuIndex = 1;
                SceneRenderer.modeIndex = 1;
                SceneRenderer.levelIndex = 1;
                SceneRenderer.characterIndex = 1;
                SceneRenderer.optionIndex = 1;
                if (soundOn) {
                    musicPlayer.stop();
                }
                return;
            case 9:
                musicPlayer.stop();
                break;
            case 10:
            case 11:
                // Scores are recorded before currentLevel changes; a campaign win moves to the
                // next level, up to lastLevel + 1, and raises maxLevel to match: winning level 4
                // of 12 gives currentLevel 5 and maxLevel at least 5.
                this.recordMissionScore(newState);
                if (messageText != null) {
                    messageText = null;
                }

                if (newState == 10 && gameMode == 1) {
                    if (GameState.currentLevel <= GameState.lastLevel) {
                        ++GameState.currentLevel;
                    }

                    if (GameState.maxLevel < GameState.currentLevel) {
                        GameState.maxLevel = GameState.currentLevel;
                    }
                }
                break;
            case 12:
                // Entering the credits sets the flag that handleCongratsInput clears and builds
                // the scrolling text.
                AppFlags.creditsShown = true;
                this.moreGamesText = new String();
                this.moreGamesText = new StringBuffer().append(Strings.credits).append("^^^^^^").append("MORE FUN GAMES^WWW.GAMEHOUSE.EXAMPLE").toString();
                break;
            // State 40 turns on versus mode and then becomes the current state.
            case 40:
                this.enableSkip();
                break;
            case 97:
                System.out.println("STATE_GAME");
                GameState.nextState = newState;
                GameState.state = 98;
                GameState.tick = 0;
                this.screenRenderer.list = null;
                this.screenRenderer.selection = 0;
                if (this.screenRenderer.list != null) {
                    this.screenRenderer.list.select(0);
                }

                this.screenRenderer.scroll = 0;
                return;
        }

        System.gc();
        GameState.state = newState;
        System.out.println(new StringBuffer().append("Goto state:").append(newState).toString());
    }

    public final void initBonus() {
        bonusModel = SpriteModel.load("bonus", ResourceManager.bonusImage);
        this.bonusView = new SpriteView(bonusModel);
    }

    public final void clearBonus() {
        bonusModel = null;
        this.bonusView = null;
    }

    public static final void resetCounters() {
        completedCount = 0;
        failedCount = 0;
    }

    public final void enableSkip() {
        GameState.versusMode = true;
    }

    public static final byte getResultSide() {
        return resultSide;
    }

    public static final void setResultSide(byte side) {
        resultSide = side;
    }

    /**
     * Loads the meteor image and sprite for the world effect and starts animation 0.
     */
    public final void initMeteor() {
        ResourceManager.meteorImage = ResourceManager.loadImage("res/meteor");
        this.meteorModel = SpriteModel.load("meteor", ResourceManager.meteorImage);
        this.meteorView = new SpriteView(this.meteorModel);
        this.meteorView.setAnimation(0);
    }

    /**
     * Each frame the meteor moves 10 pixels right and 20 down from its start: at meteorTimer 5 it
     * is 50 right of meteorX and 100 below the view top. Once its animation finishes and more than
     * 30 frames have passed, it restarts at a new random x.
     */
    public final void updateMeteor() {
        ++this.meteorTimer;
        if (this.meteorView.isFinished()) {
            if (this.meteorTimer > 30) {
                this.meteorTimer = 0;
                this.meteorX = GameState.random(10, 240);
                this.meteorView.restart();
            }
        } else {
            this.meteorView.nextFrame();
        }

        this.meteorView.x = level.cameraX + this.meteorX + this.meteorTimer * 10;
        this.meteorView.y = level.cameraY + 0 + this.meteorTimer * 20;
        this.meteorView.draw(graphics, level.cameraX, level.cameraY);
    }

    // draws a framed box; the style flags pick the border and fill colours
    public static final void drawFrameHook(Graphics graphics0, int x, int y, int w, int h, int flag) {
        // The clip is set to the box and left that way, so callers reset it afterwards.
        graphics0.setClip(x, y, w, h);
        int innerX = x;
        int innerY = y;
        int innerW = w;
        int innerH = h;
        // Ring borders (bits 0, 1, 16, 17, first set wins) take priority; a bevel (bits 2, 3, 4)
        // is drawn only without them. With neither, the fill covers the whole box.
        if ((flag & 1) == 0 && (flag & 2) == 0 && (flag & 65536) == 0 && (flag & 131072) == 0) {
            if ((flag & 4) != 0) {
                graphics0.setColor(BEVEL_BIT2[0]);
                graphics0.drawRect(x, y, w - 1, h - 1);
                graphics0.setColor(BEVEL_BIT2[1]);
                graphics0.drawRect(x + 1, y + 1, w - 3, h - 3);
                graphics0.setColor(BEVEL_BIT2[2]);
                graphics0.drawLine(x + 2, y + 2, x + w - 3, y + 2);
                innerX += 2;
                innerY += 3;
                innerW = w - 4;
                innerH = h - 5;
            } else if ((flag & 8) != 0) {
                graphics0.setColor(BEVEL_BIT3[0]);
                graphics0.drawRect(x, y, w - 1, h - 1);
                graphics0.setColor(BEVEL_BIT3[1]);
                graphics0.drawRect(x + 1, y, w - 3, h - 2);
                graphics0.setColor(BEVEL_BIT3[2]);
                graphics0.drawLine(x + 2, y + 1, x + w - 3, y + 1);
                innerX += 2;
                innerY += 2;
                innerW = w - 4;
                innerH = h - 4;
            } else if ((flag & 16) != 0) {
                graphics0.setColor(BEVEL_BIT4[0]);
                graphics0.drawRect(x, y, w - 1, h - 1);
                graphics0.setColor(BEVEL_BIT4[1]);
                graphics0.drawRect(x + 1, y + 1, w - 3, h - 3);
                innerX += 2;
                innerY += 2;
                innerW = w - 4;
                innerH = h - 4;
            }
        } else {
            int[] colors = null;
            if ((flag & 1) != 0) {
                colors = BORDER_BIT0;
            } else if ((flag & 2) != 0) {
                colors = BORDER_BIT1;
            } else if ((flag & 65536) != 0) {
                colors = BORDER_BIT16;
            } else if ((flag & 131072) != 0) {
                colors = BORDER_BIT17;
            }

            // each ring is one pixel further in, with its corners cut more on the outer rings
            for (int ring = 0; ring < colors.length; ++ring) {
                graphics0.setColor(colors[ring]);
                // For ring r of n the corner cut is n - r - 1 pixels: with 4 rings the outer ring
                // starts 3 pixels from each corner and the innermost reaches it.
                graphics0.drawLine(x + ring + colors.length - ring - 1, y + ring, x + ring + w - 1 - (ring << 1) - colors.length + ring + 1, y + ring);
                graphics0.drawLine(x + ring + w - 1 - (ring << 1), y + ring + colors.length - ring - 1, x + ring + w - 1 - (ring << 1), y + ring + h - 1 - (ring << 1) - colors.length + ring + 1);
                graphics0.drawLine(x + ring, y + ring + colors.length - ring - 1, x + ring, y + ring + h - 1 - (ring << 1) - colors.length + ring + 1);
                graphics0.drawLine(x + ring + colors.length - ring - 1, y + ring + h - 1 - (ring << 1), x + ring + w - 1 - (ring << 1) - colors.length + ring + 1, y + ring + h - 1 - (ring << 1));
            }

            // The fill area shrinks by the ring count on each side: a four-ring border on a 240 by
            // 94 box leaves 232 by 86 starting 4 pixels in.
            innerX += colors.length;
            innerY += colors.length;
            innerW -= colors.length << 1;
            innerH -= colors.length << 1;
        }

        // The first set fill bit in the order 9–15, 18, 19 wins; with none set nothing is filled.
        int[] fills = new int[0];
        if ((flag & 512) != 0) {
            fills = FILL_BIT9;
        } else if ((flag & 1024) != 0) {
            fills = FILL_BIT10;
        } else if ((flag & 2048) != 0) {
            fills = FILL_BIT11;
        } else if ((flag & 4096) != 0) {
            fills = FILL_BIT12;
        } else if ((flag & 8192) != 0) {
            fills = FILL_BIT13;
        } else if ((flag & 16384) != 0) {
            fills = FILL_BIT14;
        } else if ((flag & 32768) != 0) {
            fills = FILL_BIT15;
        } else if ((flag & 262144) != 0) {
            fills = FILL_BIT18;
        } else if ((flag & 524288) != 0) {
            fills = FILL_BIT19;
        }

        // Each fill entry but the last draws a one-pixel outline stepping inward, and the last
        // fills what remains: FILL_BIT14's three entries give two outlines and a fill 2 pixels in
        // from each side.
        for (int i = 0; i < fills.length; ++i) {
            if (i == fills.length - 1) {
                fillBand(graphics0, fills[i], innerX, innerY, innerW, innerH);
            } else {
                graphics0.setColor(fills[i] & 16777215);
                graphics0.drawRect(innerX, innerY, innerW - 1, innerH - 1);
            }

            ++innerX;
            ++innerY;
            innerW -= 2;
            innerH -= 2;
        }

    }

    // fills unless the colour's alpha byte is zero
    public static final void fillBand(Graphics g, int color, int x, int y, int w, int h) {
        // Both branches paint the low 24 bits as a solid fill, so opaque and translucent colours
        // look the same.
        int alpha;
        if ((alpha = color & -0x1000000) != 0) {
            if (alpha == -0x1000000) {
                g.setColor(color & 16777215);
                g.fillRect(x, y, w, h);
            } else {
                g.setColor(color & 16777215);
                g.fillRect(x, y, w, h);
            }
        }
    }

    /**
     * Saves the unlocked characters through GameFlow.
     */
    public static final void openBonusUnlock() {
        GameFlow flow = new GameFlow();
        flow.saveCharacters();
    }

    /**
     * Reloads saved progress through GameFlow; used after progress is cleared.
     */
    public static final void openMenu() {
        GameFlow flow = new GameFlow();
        flow.loadProgress();
    }

    static {
        // Fill colours carry an alpha byte that fillBand checks; border and bevel colours are
        // plain 24-bit values.
        FILL_BIT9 = new int[] {-1721106721};
        FILL_BIT10 = new int[] {-11820306, -1721106721};
        FILL_BIT11 = new int[] {-27280, -13649};
        FILL_BIT12 = new int[] {-863568661};
        FILL_BIT13 = new int[] {-671641};
        FILL_BIT14 = new int[] {-8854420, -8854420, -5640031};
        FILL_BIT18 = new int[] {-1473172179};
        FILL_BIT19 = new int[] {-2131798320};
        FILL_BIT15 = new int[] {-11820306, -1065222159};
        BORDER_BIT0 = new int[] {10502920, 14061601, 15717718, 8860168};
        BORDER_BIT1 = new int[] {481140, 2210006, 5682415, 1543578};
        BEVEL_BIT2 = new int[] {6897681, 12552498, 16245900};
        BEVEL_BIT3 = new int[] {1332008, 3646011, 11137185};
        BEVEL_BIT4 = new int[] {0, 16777215};
        BORDER_BIT16 = new int[] {0, 5693679, 1546881};
        BORDER_BIT17 = new int[] {0, 15685328, 9312154};
        // Message and bubble timers start at zero, confirm actions start enabled and no versus
        // side is set.
        GameCanvas.bubbleTimer = 0;
        GameCanvas.messageTicks = 0;
        GameCanvas.confirmEnabled = true;
        GameCanvas.resultSide = -1;
    }

}

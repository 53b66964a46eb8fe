/*
 * Runs the whole game on one full-screen canvas. A thread started by start() calls updateLogic,
 * repaint and serviceRepaints once per frame and holds each frame to at least TIME_PER_FRAME ms,
 * while paint draws whatever Common.game_state selects. change_state releases images and sends the
 * splash, main menu and game states through STATE_LOADING, where updateLoading does one piece of
 * work at fixed loadCount steps. One message at a time (setMessage, handleMessage, drawMessages)
 * can block input and carries a command that runs when it is confirmed. In Bluetooth games each
 * local input is also sent through BTCommand, and CycleSegment decodes incoming segments and
 * applies them to monster[Common.ID_BT].
 */
package Default;

import SelveNia.Actor;
import SelveNia.Animation;

import com.raldania.bluetooth.BlueToothProtocol;
import com.raldania.bluetooth.Log;
import com.raldania.text.FontRollProperty;
import com.raldania.text.LQFont;
import com.raldania.text.LQPage;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable,BlueToothProtocol.EventHandler{

	/**
	 * When false, control_sound_effect returns at once and change_state(STATE_MAIN_MENU) does not
	 * stop the current sound.
	 */
	public static boolean is_sound_effect=false;
	// 第一次进入主菜单时不重新加载
	private boolean skipFirstLoad = true;
	/**
	 * Used to read the application property in getURL, to show the log screen from the cheat keys,
	 * and to exit once the game loop ends.
	 */
	private MainMIDlet midlet;
	private Thread gameThread;
	/**
	 * Created on first use by getProtocol and handed to BTCommand, so the sending side and
	 * CycleSegment share one connection.
	 */
	private BlueToothProtocol protocol;

	/**
	 * Reset by getURL. It stays true only when the property is present and is not "0", "null" or
	 * empty.
	 */
	public static boolean isGMG = true;
	/**
	 * When true, leaving the logo screen goes to the sound prompt instead of straight to the
	 * splash. It is also required before music is resumed in updateLogic and on leaving the pause
	 * screen.
	 */
	public static boolean isSound = true;//开关声音
	/**
	 * Holds the Graphics from the latest paint call. Every draw helper here draws through it, so
	 * they must only run inside paint.
	 */
	public static Graphics gg;

	/**
	 * Draws and handles the main menu, help, in-game menu and grey backgrounds; released only by
	 * clearUI.
	 */
	private Interface menuUI = new Interface();

	/**
	 * Both fonts are loaded once, when the class initialises. font_blue also supplies the line
	 * heights and text widths used for layout, even where text is drawn in yellow.
	 */
	public static LQFont font_blue = new LQFont(new DataInputStream("".getClass().getResourceAsStream("/res/blue.ssf")),
			(int[][]) null);
	public static LQFont font_yellow = new LQFont(new DataInputStream("".getClass()
			.getResourceAsStream("/res/yellow.ssf")), (int[][]) null);
	public static Font Sfont = Font.getFont(0, 1, 8);

	// FPS
	public static int TIME_PER_FRAME = 90;

	/**
	 * Increases by one each frame and wraps to 0 at 100000000, so it never overflows an int.
	 */
	public static int gameTime = 0;

	/**
	 * Loop condition of run(); exit() sets it and start() clears it.
	 */
	private boolean gameLoopStopped = false;

	/**
	 * When true, updateLogic returns before polling keys, so input and state freeze while paint
	 * keeps drawing the last state.
	 */
	private boolean paused = false;

	/**
	 * Picks the camera target in updateGameplay: monster[0] when true, monster[Common.ID_hero]
	 * when false.
	 */
	private boolean cameraOnEnemy = false;

	/**
	 * Rolled at load step 15 with values below 40 turning it on. drawMapEffect clears it in
	 * Bluetooth mode and picks rain, snow or meteors by map index.
	 */
	private boolean weatherOn = false;

	public static int hero_flagNum = 0;// 游戏中主角抢到的旗子数

	public static int enemy_flagNum = 0;// 游戏中敌人抢到的旗子数

	public static int kill_Enemy_Num = 0;// 主角击杀的敌人数

	public static int iskilled_Num = 0;// 主角被击杀数

	/**
	 * Also used as the animation index of the bonus face in updateBonusFace. Each bonus is worth
	 * 25 points in computeWinData.
	 */
	public static byte bonus_num = 0;

	/**
	 * Grows by winData[4] on each single-player win and is set to 0 when the saved game record is
	 * deleted.
	 */
	public static int gameScore = 0;// 游戏最终成绩

	// porp
	public static Animation ani_porp = null;

	/**
	 * These three animation arrays are only nulled in clear_gamedata, so a new game starts without
	 * them.
	 */
	public static Animation[] ani_gun;

	public static Animation[] ani_shot;

	public static Animation[] ani_shotbomb;

	/** bonus 相关属性 **/
	public Actor bonusActor;

	/**
	 * Built by createBonuFace and dropped by releaseBonuFace together with bonusActor.
	 */
	public static Animation bonusAni;

	/**
	 * When null, both mission-end checks return true, so updateGameplay stops before touching the
	 * camera or monsters.
	 */
	public static Player hero = null;

	/**
	 * Holds every player, the local hero at Common.ID_hero and the remote player at Common.ID_BT.
	 * Update, draw and mini-map loops skip entries whose isDead is set.
	 */
	public static Player[] monster = null;

	/**
	 * Built at load step 15 from Common.index_map and released in clear_gamedata, so it is
	 * non-null only between those points.
	 */
	public static Map map = null;

	public static byte currentLevel = 0;

	public static byte currentMap = 0;

	public static int synCount = 0; // 为了实现对方玩家的前置同步移动

	/**
	 * Clears only the two flag counters; kills, deaths and bonuses keep their values.
	 */
	public static final void reSetFlagNum() {
		hero_flagNum = 0;
		enemy_flagNum = 0;
	}

	/**
	 * Text for the scrolling pass-all screen, built in change_state(STATE_GAME_PASSLEVEL).
	 */
	public  String str_PassAll;

	//游戏模式
	public static final byte MODE_QUICK=0;
	/**
	 * MODE_TRAIN changes message filtering in setMessage, key handling in handleInGameKeys and the
	 * title on the loading screen.
	 */
	public static final byte MODE_SINGLE=1;
	public static final byte MODE_TRAIN=2;
	public static final byte MODE_BT=3;
	public static byte gameMode=MODE_SINGLE;

	//训练模式状态
	public static byte trainState = 0;

	/**
	 * Set from the first int of a peer's BT_START_GAME segment.
	 */
	public static byte BT_selectPlayer = 1;

	/** sound variables **/
	public static LQSound m_music_mid = null;

	/**
	 * Each SND_ value indexes both SND_CONTENT_MID and TOTAL_SOUND_MID, so all three must keep the
	 * same order.
	 */
	public static byte SND_SPLASH   = 0;
	public static byte SND_MAP1     = 1;
	public static byte SND_MAP2     = 2;
	public static byte SND_MAP3     = 3;
	public static byte SND_MAP4     = 4;
	public static byte SND_ARROW    = 5;
	public static byte SND_CONFIRM  = 6;
	public static byte SND_WIN      = 7;
	public static byte SND_LOSE     = 8;

	//sound resource
	public static String[] SND_CONTENT_MID = {
					"/res/sound/splash.MID",
					"/res/sound/level1.MID",
					"/res/sound/level2.MID",
					"/res/sound/level3.MID",
					"/res/sound/level4.MID",
					"/res/sound/arrow_move.mid",
					"/res/sound/confirm.mid",
					"/res/sound/level_complete.mid",
					"/res/sound/mission_failed.mid",
				};

	//mid array
	public static int[][] TOTAL_SOUND_MID = {
	{SND_SPLASH,0, 0}, 
	{SND_MAP1,0, 0},
	{SND_MAP2,0, 0},
	{SND_MAP3,0, 0},
	{SND_MAP4,0, 0}, 
	{SND_ARROW,0, 0}, 
	{SND_CONFIRM,0, 0}, 
	{SND_WIN,0, 0}, 
	{SND_LOSE,0, 0}
	};	

	/**
	 * One flag per sound, all true. Its length must match SND_CONTENT_MID because all three arrays
	 * go to LQSound together.
	 */
	public static boolean[] NEED_RESUME_MID = { true, true, true, true, true, true, true, true, true, };		

	public static String url_gmg;

	/**
	 * The first showNotify call is skipped, so only later returns to the screen pause the game.
	 */
	public boolean ignoreFirstShow = true;

	// actual FPS and its statistics
	private int frameDebtMs;
	/**
	 * Frames counted since the last fps sample; run resets it together with frameDebtMs.
	 */
	private int frameCount;
	private int fps;

	// ms spent for proc() and paint() on one frame, for profiling
	private long paintTimeMs;
	private long procTimeMs;

	/**
	 * Counts frames on the logo screen. It is never reset, so only the first 21 logo frames are
	 * counted.
	 */
	private int fadeTick = 0; 

	/** RMS variables **/
	private RMS[] rmsRecords;

	public static byte pendingTrainState = 0; // 等待中的新状态

	public static int touch_x,touch_y;

	private static short bonusTick = 0;

	// loading 动画
	private int loadAnimFrame = 0;
	/**
	 * Position of the moving loading figure, kept between frames so the seventh frame of each
	 * cycle reuses the last spot.
	 */
	private int loadAnimX;
	private int loadAnimY;

	/**
	 * Cleared whenever a plain STATE_GAME frame is painted.
	 */
	public static Image translucentImage;

	/**
	 * The message type decides how a message is dismissed, how it is drawn and whether it blocks
	 * the game.
	 */
	public static final byte Message_Error=0;
	public static final byte Message_Tip=1;
	public static final byte Message_Select=2;
	public static final byte Message_Block_Tip=3;
	public static final byte Message_train=4;
	/**
	 * null means no message is up. Only one message exists at a time, and setMessage guards
	 * replacing it.
	 */
	private static String messageText;
	public static byte messageType;
	/**
	 * Frame counter shared by the Tip timeout and the start-mission timeout in handleMessage.
	 */
	private static short messageTick = 0;
	/**
	 * Checked before running most Select commands. It starts true and nothing shown here changes
	 * it.
	 */
	private static boolean actionEnabled = true;
	/**
	 * Stored as a byte. setMessage callers pass -1 for no command, which matches none of the
	 * command constants.
	 */
	private static byte messageCommand;
	public static final byte del_rms_command=0;
	public static final byte mission_over_command=1;
	public static final byte mission_start_command=2;
	public static final byte leave_game_command=3;
	public static final byte blue_network_error_command=4;
	public static final byte backto_mainmenu=5;
	public static final byte game_restart_command=6;
	public static final byte mission_over_command_bt=7;

	/**
	 * Counts the blink frames of a pending training hint in drawMessages.
	 */
	public int hintBlinkTick = 0;
	/**
	 * Set by changeTrainState. drawMessages blinks the current hint and then applies
	 * pendingTrainState.
	 */
	public static boolean hintPending = false;

	/**
	 * Filled by computeWinData as flags, kills, bonuses, deaths and final score, and read by the
	 * win and lose screens.
	 */
	public static int[] winData=null;

	public int auto_str_x = 0;
	public int auto_str_y = 0;

	/**
	 * Scroll state of the pass-all text. It is created on first draw and set to null when that
	 * screen is left, so the next visit starts from the bottom.
	 */
	private FontRollProperty rollProperty;

	public static short tempAngle = 0;

	public byte bt_state;

	/**
	 * Is -1 until setBTMode runs. Mode 0 sends the start settings first, and the mode decides
	 * whether hero_flagNum or enemy_flagNum counts as the local win.
	 */
	private static byte btMode =-1;

	public static final byte BT_STARTGAME = 0;
	public static final byte BT_JUMP = 1;

	/**
	 * Meteor effect state, set up by initmeteor on maps 10 to 12 and advanced by drawMeteor.
	 */
	public Animation meteorAni;
	public Actor meteorActor;
	public int meteorCount;
	public int pos;

	/**
	 * Picks music for the current state and does nothing when sound is off. In the game the track
	 * comes from (index_map-1)/3: maps 1-3 give SND_MAP1, 4-6 SND_MAP2, 7-9 SND_MAP3 and 10-12
	 * SND_MAP4. For other values no track is started, but Resume is still called.
	 */
	public final void music_open() {
		if (!LQSound.SOUND_ON)return;
		switch (Common.game_state) {
	
			case Common.STATE_SPLASH:
				m_music_mid.PlaySound(SND_SPLASH,-1);
				m_music_mid.PlaySound(SND_SPLASH,-1);
				break;
			case Common.STATE_MAIN_MENU:
				m_music_mid.PlaySound(SND_SPLASH,-1);
				try{
					m_music_mid.Resume();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case Common.STATE_GAME_LOSE:
				m_music_mid.StopCurrentSound();
				break;
			case Common.STATE_GAME_PASSLEVEL:
				m_music_mid.StopCurrentSound();
				break;
			case Common.STATE_GAME:
				switch((Common.index_map-1)/3){
					case 0:
						m_music_mid.PlaySound(SND_MAP1,-1);
						break;
					case 1:
						m_music_mid.PlaySound(SND_MAP2,-1);
						break;
					case 2:
						m_music_mid.PlaySound(SND_MAP3,-1);
						break;
					case 3:
						m_music_mid.PlaySound(SND_MAP4,-1);
						break;
				}
				try{
					m_music_mid.Resume();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		}
	}

	public final void music_close() {
	}

	/**
	 * Loads the images for state value 100 before anything is drawn, then reads the app property
	 * that sets isGMG.
	 */
	public GameCanvas(MainMIDlet midlet){

		this.midlet = midlet;

		IMG.loadStateImages((byte) 100);
			
		getURL();
	}
	
	/**
	 * Any exception while reading the property leaves isGMG false, so it never stays true on a
	 * failed lookup.
	 */
	public final void getURL()
	{
		try{
			if(midlet!=null){
				url_gmg = midlet.getAppProperty("URL_ECAP_GMG");
			}
			if(url_gmg==null){
				isGMG=false;
			}else{
				if(url_gmg.equals("0") || url_gmg.equals("null") || url_gmg.equals("")){
					isGMG=false;
				}else{
					isGMG=true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			isGMG=false;
		}
	}
	
	/**
	 * 退出gameloop
	 */
	public final void exit(){
		// The loop only checks this flag at the top of each frame, so the current frame finishes
		// and run() then calls midlet.exit(). Nulling gameThread only drops the reference.
		gameLoopStopped = true;
		gameThread = null;
		System.gc();
	}

	/**
	 * 开始gameloop
	 */
	public final void start() {
		// The flag is cleared first; otherwise a thread started after exit() would leave its loop
		// at once.
		gameLoopStopped = false;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * 系统调用，画面被遮盖时暂停游戏
	 */
	public final void hideNotify() {
		// Called by the platform when the canvas is covered; the game pauses so nothing runs
		// unseen.
		pauseGame();
		Log.log("hide notify========"+Common.game_state);
	}

	private final void pauseGame() {
		// Loading is never paused, so its steps keep running. A second pause is ignored; otherwise
		// game_state_temp would be overwritten with STATE_PAUSE and resuming would return to the
		// pause screen.
		LQKey.ClearKey();
		if(Common.game_state==Common.STATE_LOADING){return;}
		if(Common.game_state==Common.STATE_PAUSE){
			return ;
		}
		Common.game_state_temp = Common.game_state;
		Common.game_state= Common.STATE_PAUSE;
		if(m_music_mid!=null&&LQSound.SOUND_ON){
			m_music_mid.StopCurrentSound();
		}
	}

	public final void showNotify() {
		// The first call comes with the canvas's first display and is skipped. Each later return
		// to the screen leaves the game paused until a key resumes it.
		if(ignoreFirstShow){
			ignoreFirstShow=false;
			return;
		}
		//按键清空，防止按键锁的状态变量未被清空导致的屏幕假死
		LQKey.ClearKey();
		pauseGame();
		Log.log("show notify========"+Common.game_state);
	}

	public final void paint(Graphics gg) {
		// Draws the screen for Common.game_state, then the message box, cheat tag and debug info.
		// Exceptions are caught and printed, so a failed frame stays partly drawn and the next
		// frame is tried.
		GameCanvas.gg = gg;
	
		try {
			switch (Common.game_state) {

				case Common.STATE_SPLASH:
					drawFlashScreen();
					break;
				case Common.STATE_OPEN_SOUND:
					drawSoundPrompt();
					break;
				case Common.STATE_MAIN_MENU:
					menuUI.drawMenu(gg);
					break;
	
				case Common.STATE_HELP:
					menuUI.drawHelp_temp(gg);
					break;
	
				case Common.STATE_GAME:// 游戏中
				// The game, mini-map and in-game menu states all draw the world first, then their
				// overlay.
				case Common.STATE_SMALLMAP:
				case Common.STATE_IN_GAME_MENU:
				
					drawGameWorld();
				
					if(Common.game_state==Common.STATE_SMALLMAP){
						drawMiniMap();
					}else if(Common.game_state==Common.STATE_IN_GAME_MENU){
						menuUI.drawIGM(gg);
						// Select messages are drawn over the in-game menu here because the general
						// drawMessages call below skips that state.
						if(messageType==Message_Select){
							drawMessages();
						}
					}else{
						if(translucentImage!=null){
							translucentImage=null;
						}
					}
	
					break;
	
				case Common.STATE_GAME_WIN:
					drawWinScreen();
					break;
	
				case Common.STATE_GAME_LOSE:
					drawLoseScreen();
					break;
	
				case Common.STATE_GAME_PASSLEVEL:
					draw_STATE_GAME_PASSLEVEL();
					break;
	
				case Common.STATE_UNLOCK:// 解锁画面
					drawUnlockScreen();
					break;
	
				case Common.STATE_LOADING:
					drawLoadingScreen();
					break;
				case Common.STATE_ERROR:
					drawErrorScreen();
				break;
				case Common.STATE_LQ:
					drawLogoScreen();
				break;
				case Common.STATE_PAUSE:
					//暂停画面
					menuUI.draw_gray_bg(gg);
					// Drawn over a grey background; handleStateKeys restores the saved state when
					// a resume key is pressed.
					font_blue.drawString(gg, "PRESS {5 OR CENTER KEY} TO CONTINUE",22,178,322,6*font_blue.getFontHeight(),17);
				break;
	
			}
	
			if(Common.isCheat){
				font_yellow.drawString(gg,"CHEAT",2,2,20);
		
			}
			// Messages are drawn last so they sit on top, except over the overlay states, which
			// draw their own or none.
			if (Common.game_state != Common.STATE_IN_GAME_MENU
					&&Common.game_state!= Common.STATE_PAUSE
					&&Common.game_state!= Common.STATE_SMALLMAP
					&&Common.game_state!= Common.STATE_TIP) {
				drawMessages();
			}
				
			if (Common.isDrawDebug)
				drawDebugInfo();
	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	public final void run() {
		// Each frame: update, paint synchronously through serviceRepaints, then sleep out the rest
		// of TIME_PER_FRAME. Example: with 90 ms and 30 ms of work it sleeps 60 ms. On any
		// exception the error details are stored, the state becomes STATE_ERROR, and the MIDlet
		// exits.
		Common.errorStep = 1;
		long millis = 0L;
		long millis2 = 0L;
		try{
			while (gameLoopStopped == false) {
				millis = System.currentTimeMillis();
				gameTime = (gameTime+1)%100000000;

				millis2 = System.currentTimeMillis();
				this.updateLogic();
				this.repaint();
				serviceRepaints();
				// 强制设一帧的最小时间
				if ((millis = System.currentTimeMillis() - millis) < TIME_PER_FRAME) {
					// A short frame counts as exactly TIME_PER_FRAME toward frameDebtMs; a longer
					// one counts its real length, so fps reflects slow frames.
					Thread.sleep(TIME_PER_FRAME - millis);
					this.frameDebtMs += TIME_PER_FRAME;
				} else {
					this.frameDebtMs = (int) (this.frameDebtMs + millis);
				}
				// Measured from just before updateLogic, so it includes the sleep and stays near
				// TIME_PER_FRAME while frames are fast.
				this.paintTimeMs = System.currentTimeMillis() - millis2;
	
				this.frameCount++;
				// Sampled once more than 10 frames are counted. Example: 11 frames of 90 ms give
				// 990 ms, and 11*1000/990 is 11 fps.
				if (this.frameCount > 10 && this.frameDebtMs > 0L) {
					this.fps = (this.frameCount * 1000 / this.frameDebtMs);
					this.frameCount = 0;
					this.frameDebtMs = 0;
				}
			}
		}catch (Exception e) {
			// The loop ends here, and midlet.exit() below runs right after, so STATE_ERROR is set
			// but the loop no longer paints it.
			Log.log("run e1:"+e.toString());
			Log.log("run e2:"+Common.errorStep);
			Log.log("state:"+Common.game_state);
			Common.errorState=Common.game_state+"";
			Common.errorInfo=e+"";
			Common.game_state=Common.STATE_ERROR;
			e.printStackTrace();
		}
		midlet.exit();

	}

	/**
	 * 更新游戏中主角、导航等相关逻辑
	 */
	private final void updateLogic() {

		// Runs in a fixed order each frame: keys are polled, an open message gets the first claim,
		// music is resumed when needed, state keys are handled, then the state's own update runs.
		if(paused){
			return;
		}
		
		LQKey.updateKey();
				
		// A true result means a blocking message took this frame's input, so no state key or game
		// logic runs.
		if(handleMessage()){
			return;
		}
		
		// Music is resumed on the splash, game, logo and main menu states whenever the player
		// reports a state other than 400.
		if(isSound&&LQSound.SOUND_ON&&m_music_mid!=null && (Common.game_state == Common.STATE_SPLASH ||Common.game_state==Common.STATE_GAME
				||Common.game_state==Common.STATE_LQ||Common.game_state==Common.STATE_MAIN_MENU) &&	m_music_mid.getCurrentPlayState() !=400)
		{
				m_music_mid.Resume();
				Log.log("resume music");
		}

		// Keys are handled before the state update, so a transition made by a key takes effect in
		// the same frame.
		handleStateKeys();
		
		switch (Common.game_state) {
		case Common.STATE_SPLASH:
			return;
		case Common.STATE_HIGHT_SCORE:
			return;
		case Common.STATE_MAIN_MENU://按键在handleStateKeys已处理好了
			menuUI.upDateMainMenu();
			return;
		case Common.STATE_GAME:
			updateGameplay();
			return;
		case Common.STATE_LOADING:
			updateLoading();
			break;
		case Common.STATE_LQ:
			// Leaves the logo on the 21st frame, going to the sound prompt when isSound is set,
			// else to the splash through loading. The logo image is then dropped.
			if (++fadeTick > 20) {
				if(isSound){
					Common.game_state=Common.STATE_OPEN_SOUND;
				}else{
					change_state(Common.STATE_SPLASH);
				}
				IMG.imgLQ=null;
				return;
			}
			break;
		default:
			break;
		}
	}

	private final void updateLoading() {
		// Does one piece of loading per frame, keyed on Common.loadCount. A game load acts at
		// counts 5, 10, 15, 20 and 30, and other counts only move the bar, so a load takes about
		// 30 frames, roughly 2.7 s at 90 ms per frame.
		if(m_music_mid!=null&&Common.game_state==Common.STATE_LOADING){
			m_music_mid.StopCurrentSound();
		}
		Common.loadCount++;
		//进入游戏
		if (Common.loadState == Common.STATE_GAME) {
			// Step 5 resets the match counters before any world object exists.
			if (Common.loadCount == 5) {
				//先重置数据
				enemy_flagNum = 0;
				hero_flagNum = 0;
				iskilled_Num = 0;
				kill_Enemy_Num = 0;
				bonus_num = 0;
				return;
			} else if (Common.loadCount == 10) {
				// Step 10 loads the game-state images ahead of step 15, which builds animations
				// from IMG.imgProp.
				IMG.loadStateImages(Common.loadState);
				return;
			} else if (Common.loadCount == 15) {
				// Step 15 builds the combination keys, the prop animation, the weather roll, the
				// map and its props, and the bonus face.
				LQKey.load_CombinationKey_STATE_GAME();
				ani_porp=Animation.initAnimation("prop",IMG.imgProp);

				// Meteors are only set up on maps 10 to 12, the only maps where drawMapEffect
				// draws them.
				int i=Common.getRandomNum(0, 100);
				if(i<40 ){
					weatherOn=true;
					if(Common.index_map>9&&Common.index_map<13){
						initmeteor();
					}
				}else{
					weatherOn = false;
				}
				
				//加载地图
				map = new Map(Common.index_map+"");
				// In single games the props come from create_prop. Bluetooth games use
				// create_prop_BT, and CycleSegment later addresses those props by index.
				if(!Common.isBlueMode){
					//建立道具集合
					map.create_prop();
					
				}else{
					map.create_prop_BT();
				}
				createBonuFace();
				return;
			} else if (Common.loadCount == 20) {
				// Step 20 runs one gameplay update to place the camera, then repeats
				// camera_move_auto until the map clears isCameraMove, so the first game frame
				// shows a settled view.
				updateGameplay();
				map.isCameraMove = true;
				while (map.isCameraMove) {
					map.camera_move_auto();
				}
				if(IMG.tempImage==null&&!LQSound.SOUND_ON){
					try{
					LQSound.SOUND_ON = true;
					m_music_mid = new LQSound(SND_CONTENT_MID, TOTAL_SOUND_MID, NEED_RESUME_MID, false);
					LQSound.volume=2;
					m_music_mid.PlaySound(SND_MAP1,1);
					Thread.sleep(300);
					m_music_mid.PlaySound(SND_CONFIRM,1);
					m_music_mid.setVolume((byte)200);
					LQSound.SOUND_ON = false;
					IMG.tempImage=new Image[100];
					rmsRecords=new RMS[300];
					for(int i=0;i<rmsRecords.length;i++){
						rmsRecords[i]=new RMS();
						rmsRecords[i].Read2();
					}
					}catch(InterruptedException e){
						e.printStackTrace();
					}	
					return;
				}
			} else if (Common.loadCount == 30) {
				// Step 30 enters the game, starts the map music and posts a blocking start
				// message. Its title is MISSION_NAME[(index_map-1)/3] plus stage
				// (index_map-1)%3+1, so map 5 gives name index 1, stage 2.
				Common.game_state = Common.loadState;				
				if(m_music_mid!=null){
					music_open();
				}
				if(gameMode==MODE_TRAIN){
					setMessage(TXT.Menu_Main[11]+" ! "+"START MISSION", mission_start_command, (byte) 3);
				}else{
					setMessage(TXT.MISSION_NAME[(Common.index_map-1)/3]+" "+(1+(Common.index_map-1)%3)+" ! "+"START MISSION", mission_start_command, (byte) 3);
				}
				return;
			}
			// 离开游戏
		} else if (Common.loadState == Common.STATE_SPLASH || Common.loadState == Common.STATE_MAIN_MENU) {
			// Leaving a game: step 5 frees game data, which also sleeps 1 s, rereads records when
			// going to the splash, and closes any Bluetooth link.
			if (Common.loadCount == 5) {
				clear_gamedata();
				if(Common.loadState == Common.STATE_SPLASH){
					RMS rms = new RMS();
					rms.Read2();				
				}
				if(Common.isBlueMode){
					this.getProtocol().CloseConnection();
				}
				//状态置回来
				Common.index_main_menu = 0;
				return;
			} else if (Common.loadCount == 10) {
				// Step 10 reloads the menu images and rebuilds the menu; step 20 makes sure the
				// sound player exists.
				IMG.loadStateImages(Common.loadState);
				menuUI.LoadMenu();
				return;
			} else if (Common.loadCount == 20) {

				if (m_music_mid == null) {
					m_music_mid = new LQSound(SND_CONTENT_MID, TOTAL_SOUND_MID, NEED_RESUME_MID, false);	
				}
				return;
			} else if (Common.loadCount == 30) {
				// Moving loadCount to 100 puts it past every step before the state switch.
				Common.loadCount = 100;
				Common.game_state = Common.loadState;
				if(m_music_mid!=null){
					music_open();
				}
				// Only a return to the main menu resets the menu position and data; the splash
				// needs neither.
				if(Common.loadState != Common.STATE_SPLASH){
					menuUI.backtoMainMenu();
					menuUI.change_menu_data();
				}
			}
		}
	
	}

	public final boolean handleMessage(){
		// Returns true when the open message takes the frame, so updateLogic stops. The keys 65536
		// and 262144 confirm and 131072 backs out. Tip messages time out after about 21 frames and
		// the start message after about 31. Tip and training messages return false so play
		// continues under them. No message also returns false.
		if(Common.game_state == Common.STATE_PAUSE){
			return false;
		}
		if(messageText!=null){
			if (!LQKey.isKeyPressed(65536) && !LQKey.isKeyPressed(262144)) {
				// 返回键
				if (LQKey.isKeyPressed(131072)) {
					// Error and blocking tips cannot be closed with back; the frame is still
					// swallowed.
					if (messageType == Message_Error || messageType == Message_Block_Tip) {
						return true;
					}
					if (messageType != Message_train) {
						messageText = null;
						LQKey.ClearKey();
						return true;
					}
				}
			} else {
				// Confirming an error always returns to the main menu; confirmed non-training
				// messages are then cleared below.
				if(messageType==Message_Error){
					change_state(Common.STATE_MAIN_MENU);
				}
				
				if(messageType==Message_Select){
					switch (messageCommand) {																			
							case del_rms_command:
								if(actionEnabled){
									RMS rms = new RMS();
									rms.Read();		
									delGameRecord();				
									System.gc();
									menuUI.change_menu_state(menuUI.MENU_STATE_CHOOSEPLAYER);
									menuUI.change_menu_state(menuUI.MENU_STATE_CHOOSEPLAYER);
									gameScore=0;//成绩清零
								}
								break;
							case leave_game_command:
								if(actionEnabled){
									MainMIDlet.instance.exit();
								}
								break;
							case backto_mainmenu:
								if(actionEnabled){
									if(Common.isBlueMode){
										MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);
										BTCommand.BT_LEAVE_GAME(true);
									}else{
										MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);
									}
								}
							break;	
							case game_restart_command:
								// Restarting goes through change_state(STATE_GAME), which reloads
								// the current map from the loading screen.
								MainMIDlet.instance.gamecanvas.change_state(Common.STATE_GAME);
							break;
					}
				
			}else if(messageType==Message_Block_Tip){ 
				
				// Confirming the mission-over tip reruns the end checks in the same order as
				// checkMissionEndSingle, so reaching the flag target wins even if lives are also
				// gone.
				switch (messageCommand) {												
				case mission_over_command:
						if (hero_flagNum >= Common.win_nums_flag) {
							change_state(Common.STATE_GAME_WIN);
						}else if(enemy_flagNum >= Common.win_nums_flag){
							change_state(Common.STATE_GAME_LOSE);
						}else if(hero.get_lifes()<=0){
							change_state(Common.STATE_GAME_LOSE);
						}
				break;
				case mission_start_command:
					// In training the start tip gives way to the first training hint with ammo and
					// the run and jump counters set to zero. Returning false lets gameplay run
					// this frame.
					if(gameMode==MODE_TRAIN){
						messageText = null;
						trainState = 1;
						setMessage(TXT.TRAINING_HINT[trainState-1], -1, (byte) 4);
						hero.set_Ammo((short) (0));
						Player.runCount=0;
						Player.jumpCount=0;
						LQKey.ClearKey();
						return false;
					}
					break;
				case mission_over_command_bt:
					// The flag counters are read through btMode: hero flags are a local win in
					// mode 0 and a loss in mode 1, and enemy flags the reverse. BT_LEAVE_GAME gets
					// true when the local player loses, and the peer reads true as its win.
					if(hero_flagNum>= Common.win_nums_flag){
						if(getBTMode()==0){
							change_state(Common.STATE_GAME_WIN);
							BTCommand.BT_LEAVE_GAME(false);
						}else{
							change_state(Common.STATE_GAME_LOSE);
							BTCommand.BT_LEAVE_GAME(true);
						}
					}else if(enemy_flagNum >= Common.win_nums_flag){
						if(getBTMode()==1){
							change_state(Common.STATE_GAME_WIN);
							BTCommand.BT_LEAVE_GAME(false);
						}else{
							change_state(Common.STATE_GAME_LOSE);
							BTCommand.BT_LEAVE_GAME(true);
						}
					}else if(hero.get_lifes() <= 0){
						change_state(Common.STATE_GAME_LOSE);
						BTCommand.BT_LEAVE_GAME(true);
					}else if(monster[Common.ID_BT].get_lifes() <= 0){
						change_state(Common.STATE_GAME_WIN);
						BTCommand.BT_LEAVE_GAME(false);
					}
						
					break;
			}
			}
				// Training hints stay up after a confirm key; every other confirmed message is
				// closed and the keys cleared.
				if(messageType != Message_train){
					messageText =null;
					LQKey.ClearKey();
					return true;
				}
			}
			
			// The counter is checked before it is incremented, so a Tip is cleared on the frame
			// after messageTick passes 20.
			if(messageType == Message_Tip){
				if(messageTick>20){
					messageText = null;
					messageTick = 0;
				}
				messageTick++;
			}else{
				// The start-mission tip closes on its own after messageTick passes 30. In training
				// it is replaced by the first hint, the same as when it is confirmed.
				if(messageCommand == mission_start_command){
					if(messageTick>30){
					messageText =null;
					messageTick =0;
						if(gameMode==MODE_TRAIN){
							messageText = null;
							trainState = 1;
							setMessage(TXT.TRAINING_HINT[trainState-1], -1, (byte) 4);
							hero.set_Ammo((short) (0));
							Player.runCount=0;
							Player.jumpCount=0;
							LQKey.ClearKey();
							return false;
							
						}
					}
					messageTick++;
				}
			}
			// Tip and training messages never block the game.
			if(messageType == Message_Tip || messageType == Message_train){
				return false;
			}
			return true;
		}else{
			return false;
		}
		
	}
	public final void clear_gamedata() {
		// Resets the match counters, releases the map, and drops game animations, the bonus face
		// and game images. It then sleeps 1 s on the calling thread, which is the game loop when
		// called from updateLoading, so the screen freezes for that second.
		enemy_flagNum = 0;
		hero_flagNum = 0;
		iskilled_Num = 0;
		kill_Enemy_Num = 0;
		bonus_num = 0;
		if(map!=null)
		map.release();
		map = null;
		ani_porp = null;
		ani_gun = null;
		ani_shot = null;
		ani_shotbomb = null;
		
		bonusActor = null;
		bonusAni = null;
		System.gc();

		clear_gameImage();
		try {

			Thread.sleep(1000);

		} catch (InterruptedException e) {
			e.printStackTrace();

		}

	}
	
	public final void clearUI() {
		// Drops the menu object's resources and each main-menu image, runs the collector, then
		// sleeps 1 s.
		try {
			menuUI.release();
			
			IMG.imgCopyRight=null;
			IMG.imgMainMenuBG=null;
	
			IMG.imgBulletDark=null;
			IMG.imgBulletLight=null;
			
			IMG.imgChain=null;
			IMG.imgLight=null;
			IMG.imgBulletDark=null;
			IMG.imgBulletLight=null;
			IMG.imgUp=null;
			IMG.imglogo_ani=null;
			IMG.imgFlower=null;
			for(int i=0;i<IMG.imgPlayerBody.length;i++){
				IMG.imgPlayerBody[i]=null;
			}
			IMG.imgLock=null;
			IMG.imgSmallChain=null;
			IMG.imgArrowLeft=null;
			IMG.imgArrowLeftSmall=null;
			IMG.imgbreviaryMap=null;
	
			System.gc();
	
			Thread.sleep(1000);

		} catch (InterruptedException e) {
			e.printStackTrace();

		}
	}

	public final void clear_gameImage(){
		//普通道具	
		IMG.imgProp=null;
		IMG.imgEffect=null;
		IMG.imgGun=null;
		//炮弹图片
		IMG.imgShot=null;
		IMG.imgInfo=null;
		IMG.imgShotBomb=null;
		//被攻击
		IMG.imgPlayer_hurt=null;
		IMG.imgTransport=null;
		IMG.imgSmallMap=null;
		IMG.imgMeteor=null;
		IMG.imgBonus=null;
		IMG.imgMapCell = null;
		IMG.imgMapBack = null;
		System.gc();
	}

	private final void updateGameplay() {
		// Order matters: training progress, then the end checks, which stop the frame once the
		// game is over, then the camera target, player cycles, map objects, Bluetooth sync and a
		// final camera step.
		if(gameMode==MODE_TRAIN){
			checkTrainingProgress();
		}
		if(!Common.isBlueMode){
			if (checkMissionEndSingle()) return;
		}else{
			if(checkMissionEndBT()) return;
		}
		if (cameraOnEnemy) {
			map.set_camera(monster[0].actor.get_x(), monster[0].actor.get_y());
		} else {
			map.set_camera(monster[Common.ID_hero].actor.get_x(), monster[Common.ID_hero].actor.get_y());
		}
		updateMonsters();			
		updateMapObjects();

		//蓝牙
		if (Common.isBlueMode) {
			syncBluetoothPosition();
		}
		
		autoMoveCamera();		
	
	}
	
	private final void checkTrainingProgress() {
		// Step 1 waits for the mini-map key in handleStateKeys. Step 2 needs more than 10
		// consecutive run frames, because runCount resets on release. Step 3 needs at least two
		// jumps.
		if (trainState == 1) {
			return;
		}
		else if(trainState == 2) {
	    if(Player.runCount > 10){
	    	changeTrainState((byte) 3);
	    	
	    }
	}
	else if(trainState == 3){
		if(Player.jumpCount > 1){
			changeTrainState((byte) 4);
			Player.jumpCount=0;
		}
	}
	}
	public static final void changeTrainState(byte state){
		// A request for state 12 is ignored. Others are only queued, so drawMessages blinks the
		// current hint before switching.
		if(state == 12)return;
        pendingTrainState = state;
        hintPending = true;
    }

	private final boolean checkMissionEndSingle() {
		// Checked in order: hero flags, enemy flags, then hero lives. Once the blocking message is
		// up, handleMessage swallows every frame, so the sound and message are set only once per
		// ending.
		if(hero==null)return true;
		if (hero_flagNum >= Common.win_nums_flag) {
			m_music_mid.StopCurrentSound();
			 m_music_mid.PlaySound(SND_WIN,1);
				setMessage("MISSION COMPLETE", mission_over_command, (byte) 3);
			return true;
		} else if (enemy_flagNum >= Common.win_nums_flag) {
			m_music_mid.StopCurrentSound();
			 m_music_mid.PlaySound(SND_LOSE,1);
				setMessage("MISSION FAILED", mission_over_command, (byte) 3);
			return true;
		} else if (hero.get_lifes() <= 0) {
			m_music_mid.StopCurrentSound();
			 m_music_mid.PlaySound(SND_LOSE,1);
				setMessage("MISSION FAILED", mission_over_command, (byte) 3);
			return true;
		}
		return false;
	}

	private final boolean checkMissionEndBT() {
		// The hero-flag and enemy-flag results flip with btMode. After that, no hero lives means
		// loss and no remote lives means win.
		if(hero==null)return true;
		if (hero_flagNum >= Common.win_nums_flag) {
			m_music_mid.StopCurrentSound();
			if(getBTMode() == 0){
				setMessage("MISSION COMPLETE", mission_over_command_bt, (byte) 3);
				m_music_mid.PlaySound(SND_WIN,1);
			}else{
				setMessage("MISSION FAILED", mission_over_command_bt, (byte) 3);
				m_music_mid.PlaySound(SND_LOSE,1);
			}
			return true;
		} else if (enemy_flagNum >= Common.win_nums_flag) {
			m_music_mid.StopCurrentSound();
			if(getBTMode() == 1){
				setMessage("MISSION COMPLETE", mission_over_command_bt, (byte) 3);
				m_music_mid.PlaySound(SND_WIN,1);
			}else{
				setMessage("MISSION FAILED", mission_over_command_bt, (byte) 3);
				m_music_mid.PlaySound(SND_LOSE,1);
			}
			return true;
		} else if (hero.get_lifes() <= 0) {
			m_music_mid.StopCurrentSound();
			 m_music_mid.PlaySound(SND_LOSE,1);
				setMessage("MISSION FAILED", mission_over_command_bt, (byte) 3);
			return true;
		}else if (monster[Common.ID_BT].get_lifes() <= 0){
			m_music_mid.StopCurrentSound();
			m_music_mid.PlaySound(SND_WIN,1);
			setMessage("MISSION COMPLETE", mission_over_command_bt, (byte) 3);
			return true;
		}
		return false;
	}

	private final void updateMapObjects() {
		// Each map object list gets one control step per frame, in this fixed order.
		map.doControl_prop();
		map.doControl_npc();
		map.doControl_platform();
		map.doControl_bonus();
	}

	private final void autoMoveCamera() {
		map.camera_move_auto();
	}
	
	//TOUCH处理，使用最后一次按下的坐标
	public final void pointerReleased(int x, int y) {
		// The touch bar lies below y 416 in 24 px columns starting at x 1. The ten columns send
		// codes 48 to 57 in order, and a release at x 0 sends nothing.
		if (touch_y>416) {
			if (touch_x > 0 && touch_x <=24) {
				LQKey.keyReleased(48);
			} else if(touch_x > 24 && touch_x <=48) {
				LQKey.keyReleased(49);
			} else if(touch_x > 48 && touch_x <=72){
				LQKey.keyReleased(50);
			} else if(touch_x > 72 && touch_x <=96){
				LQKey.keyReleased(51);
			} else if(touch_x > 96 && touch_x <=120){
				LQKey.keyReleased(52);
			} else if(touch_x > 120 && touch_x <=144){
				LQKey.keyReleased(53);
			} else if(touch_x > 144 && touch_x <=168){
				LQKey.keyReleased(54);
			} else if(touch_x > 168 && touch_x <=  192){
				LQKey.keyReleased(55);
			} else if(touch_x > 192 && touch_x <=  216){
				LQKey.keyReleased(56);
			} else if(touch_x > 216 && touch_x <=  240){
				LQKey.keyReleased(57);
			}
		}
	}
	
	//TOUCH处理
	public final void pointerPressed(int x, int y) {
		// Stores the press point for pointerReleased. Example: x 100, y 420 falls in (96,120]
		// below y 416, so key code 52 is pressed.
		touch_x = x;
		touch_y = y;
		if (touch_y>416) {
			if (touch_x > 0 && touch_x <=24) {
				LQKey.keyPressed(48);
			} else if(touch_x > 24 && touch_x <=48) {
				LQKey.keyPressed(49);
			} else if(touch_x > 48 && touch_x <=72){
				LQKey.keyPressed(50);
			} else if(touch_x > 72 && touch_x <=96){
				LQKey.keyPressed(51);
			} else if(touch_x > 96 && touch_x <=120){
				LQKey.keyPressed(52);
			} else if(touch_x > 120 && touch_x <=144){
				LQKey.keyPressed(53);
			} else if(touch_x > 144 && touch_x <=168){
				LQKey.keyPressed(54);
			} else if(touch_x > 168 && touch_x <=  192){
				LQKey.keyPressed(55);
			} else if(touch_x > 192 && touch_x <=  216){
				LQKey.keyPressed(56);
			} else if(touch_x > 216 && touch_x <=  240){
				LQKey.keyPressed(57);
			}
		}
	}

	public final void keyPressed(int keyCode) {	
    // Key events only update LQKey; LQKey.updateKey in updateLogic turns them into this frame's
    // pressed or held states.
    LQKey.keyPressed(keyCode);
	}
	
	public final void keyReleased(int keyCode) {
		  LQKey.keyReleased(keyCode);
	}

	//声音加载方法
	public static final void loadSound(){
		// Creates the sound player once; later calls keep the existing one.
		if (m_music_mid == null) {
			m_music_mid = new LQSound(SND_CONTENT_MID, TOTAL_SOUND_MID, NEED_RESUME_MID, false);	
		}
	}
	private final void handleStateKeys() {
		// Cheat keys are checked first in every state while cheats are on.
		if(Common.isCheat){
			handleCheatKeys();
		}
		switch (Common.game_state) {
		
		case Common.STATE_SPLASH:
			// Either key leaves the splash at once and sets up the main menu in the same frame.
			if (LQKey.isKeyPressed(262144)||LQKey.isKeyPressed(65536)) {
				change_state(Common.STATE_MAIN_MENU);
				IMG.imgFlash=null;			
				menuUI.backtoMainMenu();
				menuUI.change_menu_data();	
			} 
			break;
		case Common.STATE_OPEN_SOUND:
			// Keys 65536, 512 or 262144 turn sound on and 131072 turns it off. Both go on to the
			// splash through loading, and any other key leaves the prompt up.
			if(LQKey.isKeyPressed(65536)||LQKey.isKeyPressed(512) ||LQKey.isKeyPressed(262144)){
				LQSound.SOUND_ON = true;
				change_state(Common.STATE_SPLASH);	
			}else if(LQKey.isKeyPressed(131072)){
				LQSound.SOUND_ON = false;
				change_state(Common.STATE_SPLASH);	
			}else
				break;
			return;
		case Common.STATE_HIGHT_SCORE:
			return;
		case Common.STATE_MAIN_MENU:
			menuUI.key_mainmenu_ui();
			
			Common.key_cheat();
			break;
		case Common.STATE_HELP:
			menuUI.key_mainmenu_ui();
			break;
		case Common.STATE_IN_GAME_MENU:
			menuUI.key_igm_ui();
			break;
		case Common.STATE_GAME_WIN:
			updateWinInput();
			break;
		case Common.STATE_GAME_LOSE:
			updateConfirmInput();
			break;
		case Common.STATE_GAME_PASSLEVEL:
			updatePassLevelInput();
			break;
		case Common.STATE_UNLOCK:
			updateNextInput();
			break;
		case Common.STATE_SMALLMAP:
			// Key 16 closes the mini-map. In training step 1 this queues step 2 and returns.
			if (LQKey.isKeyPressed(16)) {
				Common.game_state=Common.STATE_GAME;
				if(gameMode==MODE_TRAIN){
					if(trainState == 1){
						changeTrainState((byte) 2);
						return;
					}
				}
			}
			break;
		case Common.STATE_GAME:
		    handleInGameKeys();
			break;
		case Common.STATE_PAUSE:
			// Resuming restores the state saved by pauseGame and creates the sound player if it is
			// missing. Music resumes only for the game, logo and main menu states.
			if (LQKey.isKeyPressed(262144)||LQKey.isKeyPressed(65536)||LQKey.isKeyPressed(512)) {
				if(m_music_mid == null) {
					m_music_mid = new LQSound(SND_CONTENT_MID, TOTAL_SOUND_MID, NEED_RESUME_MID, false);
				}
				Common.game_state=Common.game_state_temp;				
				Log.log("back to ========"+Common.game_state);
				if(isSound&&LQSound.SOUND_ON&&m_music_mid!=null
						&& (Common.game_state == Common.STATE_GAME ||Common.game_state==Common.STATE_LQ||Common.game_state==Common.STATE_MAIN_MENU
								)&&Common.game_state !=Common.STATE_IN_GAME_MENU)
				{
					m_music_mid.Resume();
				}
				LQKey.ClearKey();
			}
			break;
		default:
			break;
		}
	}

	public final void resetSound() {
	}

	public final void control_sound_effect() {
		/** 控制音效 */				
		if(!is_sound_effect){
			return;
		}
		if ((LQKey.isKeyPressed(262144)||LQKey.isKeyPressed(512)||LQKey.isKeyPressed(65536))) {
			m_music_mid.StopCurrentSound();
			m_music_mid.PlaySound(SND_CONFIRM,1);
		} else if (LQKey.isKeyPressed(64) || LQKey.isKeyPressed(256)||LQKey.isKeyPressed(1) || LQKey.isKeyPressed(2)) {				
			 m_music_mid.StopCurrentSound();
			 m_music_mid.PlaySound(SND_ARROW,1);
		}
	}

	// ////////////draw UI//////////////////////
	private final void drawLogoScreen() {
		//draw LQ Logo
		Draw.fillRectColor(0, 0, 352, 416, 7342641);
		// Fills the 352x416 play area and centres the logo in it when the logo is loaded.
		if(IMG.imgLQ!=null){
			gg.setClip(0,0,352,416);
			gg.drawImage(IMG.imgLQ,(352-IMG.imgLQ.getWidth())/2,(416-IMG.imgLQ.getHeight())/2,Graphics.TOP|Graphics.LEFT);

		}
	}
	private final void drawSoundPrompt() {
		// Centres the prompt by its measured width and draws the yes/no labels at the bottom.
		Draw.fillRectColor(0, 0, 352, 416, 0x00000000);

		font_yellow.drawString(gg,"ENABLE SOUND?", (352-font_blue.getLineWidth("ENABLE SOUND?".toCharArray()))/2, 208,Graphics.TOP|Graphics.LEFT);
		
		Interface.draw_ButtonDown(gg,TXT.YESNO[0], TXT.YESNO[1]);

	}
	private final void drawGameWorld() {
		// Draws back to front: map, props, NPCs, platforms, bonuses, players and the bonus face,
		// then the cursor image at the bottom edge.
		Common.placeTag_info =0;
		map.drawMap(gg);
		gg.setClip(0,0,352,416);
		// 画buff道具的图标
		map.draw_prop();
		//draw npc
		map.draw_npc();
		
		map.draw_platform();
		//draw bonus
		map.draw_Bonus();
		drawPlayers();
		updateBonusFace();

		gg.setClip(0, 0, 352, 416);
		gg.drawImage(IMG.imgCursorBig,0, 416-IMG.imgCursorBig.getHeight(), Graphics.TOP | Graphics.LEFT);
		
	}
	public final void drawMapEffect(){
		// Rain on maps 1-3, snow on 7-9, meteors on 10-12; maps 4-6 get no effect.
		if(Common.isBlueMode){
			weatherOn = false ;
		}
		if(weatherOn){
		if(Common.index_map > 0 && Common.index_map < 4){
			Draw.draw_rain(10);
		}else if(Common.index_map > 6 && Common.index_map < 10){
			Draw.snowPaint(gg, map.get_x(), map.get_y(), 352, 416);
		}else if(Common.index_map >9 && Common.index_map < 13){
			drawMeteor();
		}
		}
	}

	private final void updateBonusFace() {
		// Shows the bonus animation at screen offset (176,208) until key 262144 is pressed or
		// bonusTick passes 20, about 21 frames. It then releases the face, so the next bonus
		// rebuilds it.
		if(hero.getBonus){
			if(bonusActor==null){
				createBonuFace();
			}
			bonusActor.set_x(map.get_x()+176);
			bonusActor.set_y(map.get_y()+208);
			bonusActor.set_indexAnimate(bonus_num);
			bonusActor.draw(gg,map.get_x(),map.get_y());
			bonusActor.nextFrame_Cyc();
			if(LQKey.isKeyPressed(262144)){
				hero.getBonus=false;
				bonusTick=0;
				releaseBonuFace();
			}
			
			if(bonusTick>20){
				hero.getBonus=false;
				bonusTick=0;
				releaseBonuFace();
			} 
			bonusTick++;
		}
	}
	
	private final void drawLoadingScreen() { 
		// Draws the progress bar and a four-part figure. The bar is loadCount*352/20 wide, so
		// count 10 gives 176 px and it fills the width at 20.
		gg.setColor(0);
		gg.fillRect(0, 0, 352, 416);
		
		gg.setColor(0xFF0000);
		gg.fillRect(0,312,Common.loadCount*352/20,5);
		gg.fillRect(0,311,Common.loadCount*352/20,6);
		gg.setColor(0xCCCCCC);
		gg.drawRect(-1, 311, 353, 6);

		if(Common.loadState == Common.STATE_GAME){
			if(gameMode==MODE_TRAIN){
				font_yellow.drawString(gg, TXT.Menu_Main[11], 176, 104,Graphics.HCENTER|Graphics.TOP);
			}else{
				font_yellow.drawString(gg, TXT.MISSION_NAME[(Common.index_map-1)/3]+" "+(1+(Common.index_map-1)%3), 176, 104,Graphics.HCENTER|Graphics.TOP);

			}
		}
		int loadX=176-IMG.imgLoading.getWidth()/2;
		int loadX4=176-IMG.imgLoading.getWidth()/4;
		int loadY4=208-IMG.imgLoading.getHeight();
		loadAnimFrame++;
		// The moving part cycles through three spots, two frames each. On the seventh frame the
		// counter resets and the last spot is reused.
		if(loadAnimFrame<=2){
			loadAnimX=loadX4;
			loadAnimY=loadY4;
		}else if(loadAnimFrame<=4){
			loadAnimX=176;
			loadAnimY=208;
		}else if(loadAnimFrame<=6){
			loadAnimX=loadX;
			loadAnimY=208;
		}else{
			loadAnimFrame=0;
		}
		//load人物
		gg.setClip(loadX, 208,IMG.imgLoading.getWidth()/2, IMG.imgLoading.getHeight());
		// Each clip is half the image wide. The three fixed parts show the left half, and the
		// moving one is drawn half a width left so its clip shows the right half.
		gg.drawImage(IMG.imgLoading, loadX,208, Graphics.TOP | Graphics.LEFT);
		gg.setClip(176,208,IMG.imgLoading.getWidth()/2, IMG.imgLoading.getHeight());
		gg.drawImage(IMG.imgLoading, 176, 208, Graphics.TOP | Graphics.LEFT); 
		gg.setClip(loadX4,loadY4,IMG.imgLoading.getWidth()/2, IMG.imgLoading.getHeight());
		gg.drawImage(IMG.imgLoading,loadX4, loadY4, Graphics.TOP | Graphics.LEFT);
		gg.setClip(loadAnimX,loadAnimY,IMG.imgLoading.getWidth()/2, IMG.imgLoading.getHeight());
		gg.drawImage(IMG.imgLoading,loadAnimX-IMG.imgLoading.getWidth()/2, loadAnimY, Graphics.TOP | Graphics.LEFT);

		gg.setClip(0,0,352,416);		
	}
	public final Image create_TranslucentImage(int index){
		// Returns the shared translucentImage as is; the index is not used.
		return translucentImage;
	}
	private final void drawMiniMap(){

		// The whole screen is dimmed with the same colour value as ITEM2_FILL_COLOR, then each
		// tile is drawn as a 4x4 px cell.
		gg.setClip(0,0, 352,416);
		fillAlphaRect(gg, -1473172179, 0, 0, 352, 416);
		
		// The map is centred. Example: 60 tiles give 240 px and dx 56; 100 tiles give 400 px and
		// dx -24. If the hero is at column 50 with more than 44 columns left, dx moves a further
		// 24 left, to -48, to keep the hero near the centre.
		int dx=(352-map.getMapHTiles()*4)/2;
		int dy=(416-map.getMapVTiles()*4)/2;
		
		// 地图比屏幕宽时让主角保持在中间
		if(352<map.getMapHTiles()*4&&hero.getGridX()*4>176
				&&(map.getMapHTiles()-hero.getGridX())*map.mapCellW>map.mapCellW*44){
			dx-=hero.getGridX()*4-176;
		}

	 for(int i=0;i<map.getMapVTiles();i++){
		 for(int j=0;j<map.getMapHTiles();j++){
			 byte tile_index;
			 if((tile_index = map.map[i][j])==-1){
				continue;
			 } 
			 // Only tiles whose block value is 64, 128, 4, 1, 2 or 8 are drawn; empty cells (-1)
			 // are skipped.
			 if(map.block[tile_index]==64
						||map.block[tile_index]==128			
						||map.block[tile_index]==4  
						||map.block[tile_index]==1
						||map.block[tile_index]==2
						||map.block[tile_index]==8){
			Draw.fillRectColor(dx+j*4,dy+i*4,4,4,0x00ff00);
			}
			}
	 }
		 //画出两个基地位置
	 int n=map.get_prop_home_red().getRect_hit().get_x();
	 // Icons come from IMG.imgSmallMap read as five frames, each a fifth of its width. The bases
	 // use the fifth frame, with pixel positions turned into tiles by the cell size and lifted two
	 // tiles.
	 int m=map.get_prop_home_red().getRect_hit().get_y();
	 gg.setClip(dx+4*n/map.mapCellW,dy+ (4*(m/map.mapCellH-2)), IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight());
	 gg.drawImage(IMG.imgSmallMap,dx+4*n/map.mapCellW-IMG.imgSmallMap.getWidth()*4/5,dy+ (4*(m/map.mapCellH-2)), Graphics.TOP | Graphics.LEFT);
	 
	 Draw.drawRegion(gg,IMG.imgSmallMap,4*IMG.imgSmallMap.getWidth()/5,0, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight(),
					 0,dx+4*map.get_prop_home_blue().getRect_hit().get_x()/map.mapCellW
					  ,dy+ (4*(map.get_prop_home_blue().getRect_hit().get_y()/map.mapCellH-2)),Graphics.TOP
						  | Graphics.LEFT);

	 // Living players are marked one tile per 4 px and lifted three tiles; the hero uses the first
	 // frame and everyone else the second.
	 for(int i=0;i<monster.length;i++){
		 if(i == Common.ID_hero){
			 if(!monster[i].isDead){
		 gg.setClip(dx+monster[i].getGridX()*4,dy+ (monster[i].getGridY()-3)*4, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight());
		 gg.drawImage(IMG.imgSmallMap,dx+monster[i].getGridX()*4,dy+ (monster[i].getGridY()-3)*4, Graphics.TOP | Graphics.LEFT);
		 gg.setClip(0,0,352,416);
			 }
		 }else{
			 if(!monster[i].isDead){
				 gg.setClip(dx+monster[i].getGridX()*4,dy+ (monster[i].getGridY()-3)*4, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight());
				 gg.drawImage(IMG.imgSmallMap,dx+monster[i].getGridX()*4-IMG.imgSmallMap.getWidth()/5,dy+ (monster[i].getGridY()-3)*4, Graphics.TOP | Graphics.LEFT);
				 gg.setClip(0,0,352,416);
			 }
		 }
	 }
	 
	 //画旗子位置
	 int b_flag_n=map.get_prop_flag_blue().getRect_hit().get_x();
	 // The blue flag uses the third frame and the red flag the fourth, lifted one tile.
	 int b_flag_m=map.get_prop_flag_blue().getRect_hit().get_y();
	 
	 int r_flag_n=map.get_prop_flag_red().getRect_hit().get_x();
	 int r_flag_m=map.get_prop_flag_red().getRect_hit().get_y();
	 
	 gg.setClip(dx+b_flag_n/map.mapCellW*4,dy+ (b_flag_m/map.mapCellH-1)*4, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight());
	 gg.drawImage(IMG.imgSmallMap,dx+b_flag_n/map.mapCellW*4-IMG.imgSmallMap.getWidth()*2/5,dy+ (b_flag_m/map.mapCellH-1)*4, Graphics.TOP | Graphics.LEFT);
	 
	 gg.setClip(dx+r_flag_n/map.mapCellW*4,dy+ (r_flag_m/map.mapCellH-1)*4, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight());
	 gg.drawImage(IMG.imgSmallMap,dx+r_flag_n/map.mapCellW*4-IMG.imgSmallMap.getWidth()*3/5,dy+ (r_flag_m/map.mapCellH-1)*4, Graphics.TOP | Graphics.LEFT);

	}
	
	public final void drawMessages(){
		/** draw messages */
		if(messageText!=null){	
					
			switch (messageType) {		
			case Message_Select:
				drawBox(gg,0,292,352, 124, 0x00040001);
				font_blue.drawString(gg,messageText, 10, 312, 332,94,Graphics.HCENTER|Graphics.TOP);							
				font_yellow.drawString(gg,TXT.OKBACK[0], 10,406-font_blue.getFontHeight()+5, Graphics.TOP|Graphics.LEFT);		
				font_yellow.drawString(gg,TXT.OKBACK[1], 342-font_blue.getLineWidth(TXT.OKBACK[1].toCharArray()), 406-font_blue.getFontHeight()+5, Graphics.TOP|Graphics.LEFT);
				break;
			case Message_train:
				drawBox(gg,0,302,352, 104, 0x00040001);
				gg.setClip(0, 0, 352, 416);	
						font_yellow.drawString(gg,messageText, 10,316, 332,129,Graphics.HCENTER|Graphics.TOP);	
						if(hintPending){
							// The pending hint alternates between blue and yellow every two
							// frames. After more than 20 blink frames the queued step becomes
							// current and its hint replaces this one.
							if(hintBlinkTick % 4 < 2){
								font_blue.drawString(gg,messageText, 10, 316, 332,129,Graphics.HCENTER|Graphics.TOP);
							}else{
								font_yellow.drawString(gg,messageText, 10, 316, 332,129,Graphics.HCENTER|Graphics.TOP);
							}
							 hintBlinkTick++;
                                
                        if (hintBlinkTick > 20) { // 闪烁后应用新提示
                                        trainState = pendingTrainState;
                                        setMessage(TXT.TRAINING_HINT[trainState-1], -1, (byte) 4);
                                        hintBlinkTick = 0;
                                        hintPending = false;
							return;
						}
						}

				break;
			default:				
				drawBox(gg,0,312,352, 104, 0x00040001);
				font_blue.drawString(gg,messageText, 10, 322, 332,84,Graphics.HCENTER|Graphics.VCENTER);
				font_yellow.drawString(gg,TXT.OKBACK[0], 10, 406-font_blue.getFontHeight()+5, Graphics.TOP|Graphics.LEFT);					
				break;
			}
		}
	}

	public static final void setMessage(String messageInfo,int command,byte type) {
		// In training, blocking tips are accepted only for the start and mission-over commands. An
		// open Tip or training message is replaced, but any other open message makes the new one
		// be dropped, so a pending blocking tip is never lost.
		if(gameMode == MODE_TRAIN&&type==Message_Block_Tip)
		{
			switch (command)
			{
			case mission_start_command:
			case mission_over_command:
			case mission_over_command_bt:
				break;
			default:
				return;
			}
		}
		if(messageText!=null){
			if(messageType!=Message_Tip && messageType!=Message_train){
				return ;
			}else{
				messageText=null;
			}
		} 
		messageType=type;
		messageText=messageInfo;	
		
		messageCommand=(byte)command;		
		
		Log.log("Create a message{"+"messageType =="+messageType+"messageInfo ==" +messageText+ "messageComand ==" +messageCommand);
	}

	private final void computeWinData(byte win_lose_state) {
				// In Bluetooth mode 1 the flag score comes from enemy_flagNum. Score = flags*50 +
				// kills*10 + bonuses*25 - deaths*10, floored at 0. Example: 3, 4, 1 and 2 give
				// 150+40+25-20 = 195, while 20 deaths and nothing else give 0.
				if(!Common.isBlueMode){
					winData=new int[5];
					winData[0]=hero_flagNum;
					winData[1]=kill_Enemy_Num;
					winData[2]=bonus_num;
					winData[3]=iskilled_Num;
					winData[4]=0;//最终成绩	
					
				}else{
					if(getBTMode()==0){
						winData=new int[5];
						winData[0]=hero_flagNum;
						winData[1]=kill_Enemy_Num;
						winData[2]=bonus_num;
						winData[3]=iskilled_Num;
						winData[4]=0;//最终成绩	
					}else{
						winData=new int[5];
						winData[0]=enemy_flagNum;
						winData[1]=kill_Enemy_Num;
						winData[2]=bonus_num;
						winData[3]=iskilled_Num;
						winData[4]=0;//最终成绩
					}
				}
				
				winData[4]=winData[0]*50+winData[1]*10+winData[2]*25+winData[3]*(-10);
				if(winData[4]<0){
					winData[4]=0;
				}
		
		// Only a state value of 10 adds the result to the running gameScore.
		if(  win_lose_state==10){
				gameScore += winData[4];	
			}
	}

	private final void drawWinScreen() {
		// The button text depends on mode and unlock progress. Result rows sit at startY + incY*k
		// for k 1 to 5, and the running total at row 6 in single mode only.
		Draw.fillRectColor(0, 0, 352, 416, 0);
		menuUI.draw_gray_bg(gg);

		if(gameMode==MODE_SINGLE){
			if(Common.index_map>Common.allLevels){
				Draw.draw_YesNo_state("{YOU WIN}", "NEXT", TXT.OKBACK[1], 10, 10);
			}else{
				if(Common.index_opened_player<(Common.index_opened_map-1)/2+1){
					if(Common.index_opened_player<Common.player_num){
						Draw.draw_YesNo_state("{YOU WIN}", "NEXT", TXT.OKBACK[1], 10, 10);
					}else{
						Draw.draw_YesNo_state("{YOU WIN}", "NEXT ", TXT.OKBACK[1], 10, 10);
					}
				}else{
				Draw.draw_YesNo_state("{YOU WIN}", "NEXT ", TXT.OKBACK[1], 10, 10);
				}
			}
		}else{
			Draw.draw_YesNo_state("{YOU WIN}", null, TXT.OKBACK[1], 10, 10);
		}
		
		int startY=font_blue.getFontHeight()*3;
		int incY=15+font_blue.getFontHeight();
		
		if(winData!=null){
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[0],20 ,incY+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[1],20 ,incY*2 +startY ,Graphics.TOP|Graphics.LEFT);

		font_blue.drawString(gg,winData[0]+" X 50",332 ,incY+startY,Graphics.TOP | Graphics.RIGHT);
		font_blue.drawString(gg,winData[1]+" X 10",332 ,incY*2 +startY ,Graphics.TOP | Graphics.RIGHT);
		
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[2],20 ,incY*3+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[2]+" X 25",332 ,incY*3+startY ,Graphics.TOP | Graphics.RIGHT);

		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[3],20 ,incY*4+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[3]+" X -10",332 ,incY*4+startY ,Graphics.TOP | Graphics.RIGHT);

		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[4],20 ,incY*5+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[4]+"",332 ,incY*5+startY ,Graphics.TOP | Graphics.RIGHT);
		if(gameMode==MODE_SINGLE){
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[5],20 ,incY*6+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,gameScore+"",332 ,incY*6+startY ,Graphics.TOP | Graphics.RIGHT);
		}
	   
	}
	
		
	}
	
	private final void drawUnlockScreen() {
		// Loads the body image of the newly opened player on first draw, then centres it with the
		// player's name above it.
		menuUI.draw_gray_bg(gg);

		Draw.draw_YesNo_state("CONGRATULATIONS", "NEXT ", TXT.OKBACK[1], 10, 95);
		if(IMG.imgPlayerBody[Common.index_opened_player-1]==null){
			IMG.imgPlayerBody[Common.index_opened_player-1]=IMG.loadImg("res/ui/body"+Common.index_opened_player);
		}
		gg.setClip( 0, 0, 352, 416);
		gg.drawImage(IMG.imgPlayerBody[Common.index_opened_player-1],176, 208, 3);
		font_blue.drawString(gg,"YOU'VE UNLOCKED A NEW CHARACTER!", 20, 277, 312,104, Graphics.HCENTER
						| Graphics.VCENTER);
		font_blue.drawString(gg,TXT.PlayerName[Common.index_opened_player-1], (352-font_blue.getLineWidth(TXT.PlayerName[Common.index_opened_player-1].toCharArray()))/2, 208-IMG.imgPlayerBody[Common.index_opened_player-1].getHeight(),Graphics.TOP| Graphics.LEFT); 
	}

	/**
	 * 绘制失败画面
	 */
	private final void drawLoseScreen() {
		// Bluetooth games show only the back button. Single games offer a menu option and the
		// in-game-menu label drawn from TXT.Igm_Menu[1]. The rows match the win screen.
		Draw.fillRectColor(0, 0, 352, 416, 0);
		menuUI.draw_gray_bg(gg);

		if(Common.isBlueMode){
Draw.draw_YesNo_state("{YOU LOSE}", null, TXT.OKBACK[1], 10, 11);			
		}else{
			Draw.draw_YesNo_state("{YOU LOSE}", "MENU", TXT.Igm_Menu[1], 10, 11);
		}
		
		int startY=font_blue.getFontHeight()*3;
		int incY=15+font_blue.getFontHeight();
		
		if(winData!=null){
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[0],20 ,incY+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[1],20 ,incY*2 +startY ,Graphics.TOP|Graphics.LEFT);

		font_blue.drawString(gg,winData[0]+" X 50",332 ,incY+startY,Graphics.TOP | Graphics.RIGHT);
		font_blue.drawString(gg,winData[1]+" X 10",332 ,incY*2 +startY ,Graphics.TOP | Graphics.RIGHT);
		
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[2],20 ,incY*3+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[2]+" X 25",332 ,incY*3+startY ,Graphics.TOP | Graphics.RIGHT);

		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[3],20 ,incY*4+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[3]+" X -10",332 ,incY*4+startY ,Graphics.TOP | Graphics.RIGHT);

		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[4],20 ,incY*5+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,winData[4]+"",332 ,incY*5+startY ,Graphics.TOP | Graphics.RIGHT);
		if(gameMode==MODE_SINGLE){
		font_blue.drawString(gg,TXT.WIN_LOSE_UI_TXT[5],20 ,incY*6+startY,Graphics.TOP|Graphics.LEFT);
		font_blue.drawString(gg,gameScore+"",332 ,incY*6+startY ,Graphics.TOP | Graphics.RIGHT);
		}
	}
	}

	public final void draw_STATE_GAME_PASSLEVEL(){
		// The scroll height is the wrapped line count times font height plus 4. The start offset
		// is -roll_h+30, so the text begins low and rolls upward. setArea limits drawing to the
		// band between the arrow images and is switched off again after.
		menuUI.draw_gray_bg(gg);
		Draw.draw_YesNo_state("CONGRATULATIONS", "MENU", null, 10, 12);
		int roll_h=font_blue.getLineData(str_PassAll,312).length*(font_blue.getFontHeight()+4);
		int H_UP_arrow=IMG.imgUp2.getHeight()+IMG.imgArrowUp.getHeight()+10;
		int INFO_H=416-H_UP_arrow*2;

		if(rollProperty==null){
			rollProperty=new FontRollProperty();

			rollProperty.set(-roll_h+30);
		}
		
		rollProperty.roll();
				font_blue.setArea(true,20, H_UP_arrow, 312, INFO_H);
		font_blue.drawString(gg,str_PassAll, 20, H_UP_arrow*3+rollProperty.get_y(), 312, roll_h, Graphics.HCENTER| Graphics.VCENTER);
				font_blue.setArea(false,0,0,0,0);

	}
	/**
	 *画人物
	 */
	private final void drawPlayers() {
		// Players on screen draw themselves; the others get an edge marker. Info bars are drawn in
		// a second pass so they sit over every body.
		int i=0;
		for(;i<monster.length;i++){
			if(!monster[i].isDead){
				if(monster[i].get_is_inScreen()){
					monster[i].draw();
				}else{
					drawOffscreenIndicator(i);
				}
				
				if(Common.isDebug_Draw_tileMap){
					gg.setClip(0,0, 500,500);
					Draw.fillRectColor(monster[i].actor.get_x()- map.get_x(), monster[i].actor.get_y()-map.get_y(), 5, 5, 0xFF);	
					Draw.fillRectColor(-map.get_x()+monster[i].actor.get_x()-monster[i].w/2, -map.get_y()+monster[i].actor.get_y()-monster[i].h, monster[i].w, monster[i].h, 0xff00ff);
				}
				if(monster[i].get_ai()!=null)
				monster[i].get_ai().drawDebug(gg, map.get_x(), map.get_y());
			}
		}
		for(i=0;i<monster.length;i++){
			if(!monster[i].isDead){
				monster[i].draw_info();
			}
		}
		// A final pass draws edge markers again for off-screen players, on top of the info bars.
		for(i=0;i<monster.length;i++){
			if(!monster[i].isDead && !monster[i].get_is_inScreen()){
				drawOffscreenIndicator(i);
			}
		}
	}

	private final void drawOffscreenIndicator(int index) {
		// Clamps the marker to the screen edge the player is past; 99999 marks a coordinate as
		// unset. Example: a player right of the view and within its height gets x = 352 minus one
		// frame width, and y on screen. A player inside the view in both axes keeps 99999 and gets
		// no marker.
		int mx=monster[index].actor.get_x();
		int my=monster[index].actor.get_y();
		
		int _x=99999;
		int _y=99999;
		if(mx>map.get_x()+352){
			//右出界
			if(my<map.get_y()){
				//上方出界
				_x=352-IMG.imgSmallMap.getWidth()/5;
				_y=0;
			}else if(my>map.get_y()+416){
				//下方出界
				_x=352-IMG.imgSmallMap.getWidth()/5;
				_y=416-IMG.imgSmallMap.getHeight();
			}else{
				//Y方向在屏幕内
				_x=352-IMG.imgSmallMap.getWidth()/5;
				_y=my-map.get_y();
			}
		}else if(mx<map.get_x()){
			//左出界
			if(my<map.get_y()){
				_x=0;
				_y=0;
			}else if(my>map.get_y()+416){
				_x=0;
				_y=416-IMG.imgSmallMap.getHeight();
			}else{
				_x=0;
				_y=my-map.get_y();
			}
		}else{
			if(my<map.get_y()){
				//上方出界
				_x=mx-map.get_x();
				_y=0;
			}else if(my>map.get_y()+416){
				_x=mx-map.get_x();
				_y=416-IMG.imgSmallMap.getHeight();
			}
		}
		
		if(_x!=99999&&_y!=99999){
			Draw.drawRegion(gg, IMG.imgSmallMap, (monster[index].is_hero()?0:1) *IMG.imgSmallMap.getWidth()/5, 0, IMG.imgSmallMap.getWidth()/5, IMG.imgSmallMap.getHeight(), 0, _x, _y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * FlashScreen
	 */
	private final void drawFlashScreen() {

// The prompt blinks on a 15-frame cycle: loadCount 1-6 shows it and 7-15 hides it, then the count
// resets.
if(IMG.imgFlash==null){
	IMG.imgFlash = IMG.loadImg("res/ui/flash");
}
gg.drawImage(IMG.imgFlash, 0, 0, Graphics.TOP| Graphics.LEFT);
gg.drawImage(IMG.imgCopyRight, 176, 414, Graphics.HCENTER | Graphics.BOTTOM);
		Common.loadCount++;
		if(Common.loadCount<7){
		font_yellow.drawString(gg, "PRESS {5 OR CENTER KEY} TO CONTINUE", 14, 338,  323, 4*font_yellow.getFontHeight() ,Graphics.HCENTER|Graphics.TOP);
		}
		if(Common.loadCount>14){
			Common.loadCount=0;
		}
		
	}

	private final void updateMonsters() {
		// Only living players run their per-frame Cycle.
		int i = 0;
		for (; i < monster.length; i++) {
			if (monster[i].isDead) {
				continue;
			}
			monster[i].Cycle();
		}
	}

	private final void handleInGameKeys() {
		// Outside training, or from training step 2 on, full gameplay keys apply. In step 1 only
		// the mini-map key works, and the current hint is reposted whenever no message is open.
		if(gameMode!=MODE_TRAIN){
			handleGameplayKeys();
		}else{
			if(trainState >1){
				handleGameplayKeys();
			}else if((LQKey.isKeyPressed(16))){
				if(Common.game_state!=Common.STATE_SMALLMAP){
					change_state(Common.STATE_SMALLMAP);
				}else{
					change_state(Common.STATE_GAME);
				}
				
			}
			if(messageText == null){
			setMessage(TXT.TRAINING_HINT[trainState-1], -1, (byte) 4);
			}
		}
		// Key 65536 opens the in-game menu at its first entry, stops music and tells a Bluetooth
		// peer to pause.
		if ((LQKey.isKeyPressed(65536))) {
			Common.game_state = Common.STATE_IN_GAME_MENU;
			menuUI.igm_index = 0;
			menuUI.igm_start_index = 0;
			if (menuUI.igmMenu != null)
				menuUI.igmMenu.setIndex(0);
			
			if(m_music_mid != null)
			m_music_mid.StopCurrentSound();
			if(Common.isBlueMode){
				BTCommand.BT_PAUSE_GAME(true);
			}
			return;
		}
	}

	public final void backToGame() {		
 		// Sets the game state even when there is no sound player, then restarts the track for the
 		// current map group as music_open does.
 		Common.game_state=Common.STATE_GAME;
		
		if(m_music_mid == null)return;

		switch((Common.index_map-1)/3){
		case 0:
			m_music_mid.PlaySound(SND_MAP1,-1);
			break;
		case 1:
			m_music_mid.PlaySound(SND_MAP2,-1);
			break;
		case 2:
			m_music_mid.PlaySound(SND_MAP3,-1);
			break;
		case 3:
			m_music_mid.PlaySound(SND_MAP4,-1);
			break;
		}
		try{
			m_music_mid.Resume();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private final void handleCheatKeys() {
		// Key 8192 opens every map and player. Key 2048 toggles hero invincibility and shows the
		// log. Key 16384 forces a win and key 32768 a loss.
		if (LQKey.isKeyPressed(8192)) {
			Common.index_opened_map=12;
			Common.index_opened_player=6;
		}
		if (LQKey.isKeyPressed(2048)) {
			if(hero!=null)
			{
				hero.invincible =!hero.invincible;}
				if(LQKey.isKeyPressed(2048))
				{
				Log.log("current state ==="+Common.game_state);
				Log.setCurrent(midlet);
				return;
				}
		} else if (LQKey.isKeyPressed(16384)) {
			change_state(Common.STATE_GAME_WIN);
			if(m_music_mid != null){
			m_music_mid.StopCurrentSound();
			return;
			}
		} else if (LQKey.isKeyPressed(32768)) {
			change_state(Common.STATE_GAME_LOSE);
		}
	}
	private final void handleGameplayKeys() {
		if(hero.is_iceState()){
			// While frozen, only fire keys act, each taking 2 from iceTime while it is above 5.
			// Nothing else is handled.
			byte iceTime;
			if((LQKey.isKeyPressed(512)||LQKey.isKeyPressed(262144)||LQKey.isKeyHold(512)||LQKey.isKeyHold(262144))
					&&(iceTime=hero.get_iceTime())>5){
				hero.set_iceTime((byte) (iceTime-2));
				hero.isIceWave=true;
			}
			return;
		}
		// Hero state 1 or hurt type 1 blocks all input this frame.
		if(hero.GetState()==1 ||hero.getHurtType()== 1){
				return;
			}
			// Each control sent to the hero is also sent to a Bluetooth peer with the matching
			// BTCommand, and CycleSegment applies the same controls to the remote player there.
			if (LQKey.isKeyDoublePressed(2)){
				//这里拿旗时不能DOWN
				if(!hero.get_isCaptureFlag()){
				hero.set_control(16);
				}
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_DOWN();
			} 
			
			// Each frame a move key is held adds to runCount and releasing it resets it, which is
			// what training step 2 counts.
			if ((LQKey.isKeyPressed(4))||LQKey.isKeyHold(4)) {
				hero.set_control(2);
				if(Common.isBlueMode)
					BTCommand.BT_GOLEFT();
				Player.runCount++;
			} else if ((LQKey.isKeyPressed(8))||LQKey.isKeyHold(8)) {
				hero.set_control(4);
				if(Common.isBlueMode)
					BTCommand.BT_GORIGHT();
				Player.runCount++;
			} else if (LQKey.isKeyPressed(2)||LQKey.isKeyHold(2)) {
				hero.canGetGun=true;
			}

			if (LQKey.isKeyReleased(2)) {
				hero.canGetGun=false;
			} else if ((LQKey.isKeyReleased(8))||(LQKey.isKeyReleased(4))) {
				Player.runCount=0;
			}
			
			// Combination keys are checked before the single jump keys, and both can add control
			// flags in the same frame.
			if (LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[0])) {
				hero.set_control(8);
				hero.set_control(2);
				if (hero.isOnPlatform) {
					hero.isOnPlatform = false;
				}
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_LEFT();
			} else if (LQKey.CombinationKeyPressed_multi(LQKey.combinationKeys[1])) {
				hero.set_control(8);
				hero.set_control(4);
				if (hero.isOnPlatform) {
					hero.isOnPlatform = false;
				}
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_RIGHT();
			}
		
			if (LQKey.isKeyPressed(1)) {
				hero.set_control(8);
				if (hero.isOnPlatform) {
					hero.isOnPlatform = false;
				}
				if(Common.isBlueMode)
					BTCommand.BT_JUMP();
				Player.jumpCount++;
				Player.jumpCount2 =0;
			}
			// 跳高
			if (LQKey.isKeyHold(1)) {
				hero.set_control(32);
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_HIGH();
				Player.jumpCount ++;
				Player.jumpCount2=0;
			}
			
			if (LQKey.isKeyHold(32)){
				hero.set_control(32);
				hero.set_control(2);
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_HIGH_LEFT();
				Player.jumpCount ++;
				 Player.jumpCount2=0;
			} else if  (LQKey.isKeyHold(128)) {
				hero.set_control(32);
				hero.set_control(4);
				if(Common.isBlueMode)
				BTCommand.BT_JUMP_HIGH_RIGHT();
				Player.jumpCount ++;
				 Player.jumpCount2=0;
			}
			
			if (LQKey.isKeyPressed(32)) {
				hero.set_control(8);
				hero.set_control(2);
				hero.set_move_last((byte) 1);
				if (hero.isOnPlatform) {
					hero.isOnPlatform = false;
				}
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_LEFT();
				Player.jumpCount++;
				 Player.jumpCount2=0;
			} else if (LQKey.isKeyPressed(128)) {
				hero.set_control(8);
				hero.set_control(4);
				hero.set_move_last((byte) 0);
				hero.isOnPlatform = false;
				if(Common.isBlueMode)
					BTCommand.BT_JUMP_RIGHT();
				Player.jumpCount++;
				 Player.jumpCount2=0;
			}
			// 射击和使用道具
			if (LQKey.isKeyPressed(512)||LQKey.isKeyPressed(262144)||LQKey.isKeyHold(512)||LQKey.isKeyHold(262144))
			{
					// Firing also sends the hero's ammo count to a Bluetooth peer. In training
					// step 5 it queues step 6.
					hero.set_control(1);
					if(Common.isBlueMode)
						BTCommand.BT_FIRE(monster[Common.ID_hero].get_Ammo());
					if(trainState == 5 && gameMode == MODE_TRAIN){
						changeTrainState((byte) 6);
						
					}
			}
			// Key 16 toggles the mini-map.
			if (LQKey.isKeyPressed(16)) {
				if(Common.game_state != Common.STATE_SMALLMAP){
				change_state(Common.STATE_SMALLMAP);
				return;
				}
				change_state(Common.STATE_GAME);
			}
	}
		
	private final void updateWinInput() {
		// Only single games act on confirm. change_state has already moved index_map past the won
		// map, so a value above allLevels means every level is done: the score goes to the top ten
		// and the pass-all screen follows.
		if(LQKey.isKeyPressed(65536)) {
			if(gameMode == MODE_SINGLE){

				if(Common.index_map<=Common.allLevels){
					 // A new player opens when fewer are open than (index_opened_map-1)/2+1 and
					 // players are left. Example: 5 opened maps allow 3, so with 2 open the unlock
					 // screen shows and the count becomes 3.
					 if(Common.index_opened_player<(Common.index_opened_map-1)/2+1){
								//如果要开新英雄
						 if(Common.index_opened_player<Common.player_num){
							 change_state(Common.STATE_UNLOCK);
							 Common.index_opened_player=(byte) ((Common.index_opened_map-1)/2+1);// 更新解锁数
						 }else{
							 change_state(Common.STATE_GAME);
						 }
								
							}else{
							change_state(Common.STATE_GAME);
						}
					RMS rms;
					rms = new RMS();
					rms.Save2();
					saveGameRecord();// 存盘
					return;
				}
				RMS rms;
				rms = new RMS();
				rms.Top10(Interface.name_charactor_index, gameScore);
				change_state(Common.STATE_GAME_PASSLEVEL);
				return;
			}

		}else if(LQKey.isKeyPressed(131072)){
				MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);

		}
	}

	private final void updateNextInput() {
		// Confirm continues to the next map, or to the pass-all screen once every level is done;
		// back returns to the main menu.
		if (LQKey.isKeyPressed(65536)) {
			if(gameMode == MODE_SINGLE){
				
				if(Common.index_map<=Common.allLevels){
					change_state(Common.STATE_GAME);
					return;
				}
				change_state(Common.STATE_GAME_PASSLEVEL);
				return;
			}
	
		}else if(LQKey.isKeyPressed(131072)){
				MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);

		}
	}

	private final void updatePassLevelInput() {
		// The roll state is cleared so the next visit restarts the scroll, and automatic paging is
		// turned off.
		if(LQKey.isKeyPressed(65536)||LQKey.isKeyPressed(262144)){
			rollProperty=null;
			MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);
			rollProperty=null;
			LQPage.isAuto=false;
		}

	}

	private final void updateConfirmInput() {
		// Confirm asks before leaving for the main menu. Back asks before restarting, except in
		// Bluetooth games, which go straight to the menu.
		if (LQKey.isKeyPressed(65536)) {
			setMessage("DO YOU WANT TO RETURN TO THE MAIN MENU?", backto_mainmenu, (byte) 2);
			return;
		}
		if (LQKey.isKeyPressed(131072)) {
			if(Common.isBlueMode){
				MainMIDlet.instance.gamecanvas.change_state(Common.STATE_MAIN_MENU);
				return;
			}
			setMessage("DO YOU WANT TO RESTART?", game_restart_command, (byte) 2);
		}
	}

	private final void drawDebugInfo() {
		// Paints the area outside 352x416 blue and prints memory use, fps and paint time over the
		// play area.
		int W=getWidth();
		int bottom = getHeight();
		gg.setClip(0,0,500,500);
		Draw.fillRectColor(352, 0, W-352, 416, 0x0000ff);
		Draw.fillRectColor(0, 416, W, bottom-416, 0x0000ff);
	
		gg.setClip(0,0,352,416);
		gg.setColor(0xFF0000);
		 gg.drawString("totalMemory:"+(String.valueOf(Runtime.getRuntime().totalMemory()/1024L))+"K", 4, 4, 0);
		 gg.drawString("freeMemory:"+(String.valueOf(Runtime.getRuntime().freeMemory()/1024L))+"K", 4, 24, 0);
		 gg.drawString("useMemory:"+(String.valueOf((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024L))+"K", 4, 44, 0);
		 gg.drawString("FTP:"+String.valueOf(fps),        4,64, 0);
		 gg.drawString("paint time:"+String.valueOf(paintTimeMs),        4,84, 0);
		 gg.drawString("proc time:"+String.valueOf(procTimeMs),           4,      104,        0);
	}
	public final void Translate_setOrigin() {
		// Removes any translation left on gg so later draws use screen coordinates.
		if(gg.getTranslateX()!=0||gg.getTranslateY()!=0){
			gg.translate(-gg.getTranslateX(), -gg.getTranslateY());
		}
	}
	private final void drawErrorScreen(){
		// Shows the error step, message and state saved by run() when its loop failed.
		Draw.fillRectColor(0, 0, 352, 80, 0xffffff);
		gg.setColor(0);
		gg.drawString("err1:"+Common.errorStep, 0, 20, 20);
		gg.drawString("err2:"+Common.errorInfo, 0, 40, 20);
		gg.drawString("game_state:"+Common.errorState, 0, 60, 20);
	}
	
	public final void change_state(byte state) {
		
		// Keys are cleared so a key that caused the change does not act again in the new state.
		LQKey.ClearKey();
		
		Draw.strMain_YesNo_state=null;
		/** 这些状态不释放图片资源 */
		switch (state) {
		// Overlay and dialog states keep the images loaded; every other target releases them
		// first.
		case Common.STATE_SURE_EXIT:
		case Common.STATE_SURE_MainMenu:
		case Common.STATE_SURE_UPLOAD:
		case Common.STATE_HELP:
		case Common.STATE_ABOUT:
		case Common.STATE_IN_GAME_MENU:
		case Common.STATE_SMALLMAP:
		break;
		default:
			IMG.releaseImages();
			break;
	}
	
	switch(state){
	// Splash and game targets only schedule loading and return; updateLoading sets the real state
	// at step 30.
	case Common.STATE_SPLASH:
		Common.loadState=state;
		Common.game_state=Common.STATE_LOADING;
		Common.loadCount=0;
			return;
		case Common.STATE_MAIN_MENU:
			
			 // The first main-menu call loads nothing and leaves game_state as it is; later calls
			 // reread records and reload through STATE_LOADING. Both reset the menu selections.
			 if (skipFirstLoad) {
				    skipFirstLoad = false;
				} else {
				    RMS rms = new RMS();
				    rms.Read2();
				    Common.loadState = state;
				    Common.game_state = Common.STATE_LOADING;
				    Common.loadCount = 0;
				}
			Interface.player_choose_index=1;
			Interface.level_choose_index=1;
			
			Interface.enemy_num=1;
			Interface.flag_num=1;
			Interface.life_num=1;
			if(is_sound_effect){
				m_music_mid.StopCurrentSound();
			}
			return;
		case Common.STATE_IN_GAME_MENU:
			m_music_mid.StopCurrentSound();
			break;
		case Common.STATE_GAME_WIN:
		case Common.STATE_GAME_LOSE:
			computeWinData(state);
			if(messageText != null){
				messageText = null;
			}
			
			// A single-player win moves to the next map and raises the opened-map count to match.
			// index_map stops one past allLevels, so with allLevels 12 a win on map 12 gives 13
			// and later wins leave it there.
			if(state == 10 && gameMode==MODE_SINGLE){
				if(Common.index_map<=Common.allLevels)
				Common.index_map++;
				if(Common.index_opened_map<Common.index_map){
					Common.index_opened_map=Common.index_map;	
				}// 更新解锁数
			}
			break;
		case Common.STATE_GAME_PASSLEVEL:	
			LQPage.isAuto=true;
			str_PassAll = new String();
			str_PassAll = TXT.ABOUT_TXT+"^"+"^"+"^"+"^"+"^"+"^"+"MORE FUN GAMES"+"^"+"WWW.GAMESTUDIO.EXAMPLE";

			break;
		case Common.STATE_BT_MENU:
			gotoBlueMode();
			break;
		case Common.STATE_GAME:
		{
			// Going to the game resets the in-game menu so it reopens at its first entry.
			System.out.println("STATE_GAME");
			Common.loadState=state;
			Common.game_state=Common.STATE_LOADING;
			Common.loadCount=0;
			menuUI.igmMenu=null;
			menuUI.igm_index = 0;
			if (menuUI.igmMenu != null)
				menuUI.igmMenu.setIndex(0);
			menuUI.igm_start_index = 0;
		return;}
		default:
			break;
		}	
			
		// States reaching here are set directly, after a collection.
		System.gc();
		Common.game_state = state;
		System.out.println("Goto state:" + state);
	}

	public final void createBonuFace() {
		// Builds the bonus animation from IMG.imgBonus, so the game images must already be loaded.
		bonusAni=Animation.initAnimation("bonus",IMG.imgBonus);
		bonusActor=new Actor(bonusAni);
	}

	public final void releaseBonuFace() {

		bonusAni=null;
		bonusActor=null;
		
	}

public final void gotoBlueMode(){
	// Marks the session as Bluetooth and resets bt_state; the connection itself is made later.
	Common.isBlueMode = true;
	bt_state = 0;
}

public static final byte getBTMode(){
	return btMode;
}

public final static void setBTMode(byte mode){
	btMode = mode;
}

public final BlueToothProtocol getProtocol(){
	// Creates the protocol once and shares it with BTCommand. If creation throws, a network error
	// message is posted and null is returned, so callers must check.
	try {
		if(protocol==null)
		{
			protocol = new BlueToothProtocol(this);
			BTCommand.protocol = protocol;
		
		}
	
	} catch (Exception e) {
		error(e.getMessage(), (byte)1, "Not support bluetooth");
		e.printStackTrace();
	}
	return protocol;
}

private final void syncBluetoothPosition() {
	// Sends a position sync every second frame: the count goes 1, then 2, which sends and resets
	// it.
	synCount++;
	if (synCount> 1) {
		synCount = 0;
		BTCommand.BT_SYN_POS();
	}
	
}
/**供MAINMENU调用*/
public final void StartUpService() {
	// Starts the service side of the connection when a protocol could be created.
	try {
	    BlueToothProtocol protocol = getProtocol();
		if(protocol!=null)
			protocol.startUpService();
	} catch (Exception e) {
		error(e.getMessage(), (byte)1, "Not support bluetooth");
		e.printStackTrace();
	}
}

	public final void findDevices() {
		// Starts device discovery when a protocol could be created; any failure posts the network
		// error message.
		try {
			BlueToothProtocol protocol = getProtocol();
			if (protocol != null)
				protocol.findDevices();

		} catch (Exception e) {
			error(e.getMessage(), (byte) 1, "Not support bluetooth");
			e.printStackTrace();
		}
	}

public final void CycleSegment(final byte[] data) {
	// Reads a command byte, then that command's fields in a fixed order that must match the
	// sender. Most commands act on monster[Common.ID_BT]. Any exception is logged and the rest of
	// the segment is dropped, and the protocol is reset in every case, ready for the next segment.
	try {
		 byte code;
		code = getProtocol().readByte();
		Player player = null;
		if(monster!=null){
		  player = monster[Common.ID_BT];
		}
		switch (code) {
		case Common.BT_RUN: {
			// 跑动
			 byte model = getProtocol().readByte();
			// Model 0 runs one way and any other value the other, mirroring BT_GOLEFT and
			// BT_GORIGHT.
			if (model == 0) {
				player.set_control(2);
			} else {
				player.set_control(4);
			}
			Player.runCount++;
			break;
		}
		case Common.BT_JUMP: {
			player.set_control(8);
			break;
		}
		case Common.BT_JUMP_HIGH:{
			player.set_control(32);
			break;
		}
		case Common.BT_JUMP_LEFT: {
			player.set_control(8);
			player.set_control(2);
			player.set_move_last((byte) 1);
            break;
		}
		case Common.BT_JUMP_RIGHT: {
			player.set_control(8);
			player.set_control(4);
			player.set_move_last((byte) 0);
			break;
		}
		case Common.BT_JUMP_HIGH_LEFT:{
			player.set_control(32);
			player.set_control(2);
			player.set_move_last((byte) 1);
			break;
		}
		case Common.BT_JUMP_HIGH_RIGHT:{
			player.set_control(32);
			player.set_control(4);
			player.set_move_last((byte) 0);
			break;
		}
		case Common.BT_FIRE: {
			// 攻击
			getProtocol().readShort();
			// The ammo short is read only to keep the read position in step with the sender; the
			// value is not used.
			player.set_control(1);
			break;
 		}
		case Common.BT_CHANGE_GUN:{
			// 换枪
			byte gun_type = getProtocol().readByte();
			// A prop index of 0 or below changes only the gun type; above 0 it also sets that
			// prop's animation.
			byte propid = getProtocol().readByte();
			
			Common.BT_ChangeGun = gun_type;
			if(propid>0){
				(map.get_prop()[propid]).actor.set_indexAnimate(9);
			}
			Log.log("BT change gun===="+gun_type);
			break;
		}
		case Common.BT_HURT:{
			short blood = getProtocol().readShort();
			byte lifes = getProtocol().readByte();
			player.set_Blood(blood);
			player.set_Lifes(lifes);
			break;
		}
		case Common.BT_ADD_AMMO:{
			 int ammo = getProtocol().readInt();
			byte propidx = getProtocol().readByte();
			map.get_prop()[propidx].actor.set_indexAnimate(9);
			player.set_Ammo((short)ammo);
			break;
		}
		case Common.BT_ADD_BLOOD:{
			 int blood = getProtocol().readInt();
			byte propidx = getProtocol().readByte();
			map.get_prop()[propidx].actor.set_indexAnimate(9);
			
			player.set_Blood((short)blood);
			break;
		}
		
		case Common.BT_SYN_POS:{
			// 同步位置
			 int x = getProtocol().readInt();
			 // Reads x, y, blood as an int and ammo as a short. In mode 1 a platform count
			 // follows, and when it equals the local count an x,y pair is read for each non-null
			 // platform. The count is read only when mode 1 and platforms exist, so both sides
			 // must agree on that.
			 int y = getProtocol().readInt();
			if(x!= player.actor.get_x()){
				player.actor.set_x(x);
			}
			if(y!=player.actor.get_y()){
				player.actor.set_y(y);
			}
			player.set_Blood((short)(getProtocol().readInt()));
			player.set_Ammo(getProtocol().readShort());
			Platform[] tem;
			int ii;
			if(getBTMode()==1 && (tem = map.get_platform())!=null
					&& (ii=this.protocol.readInt()) == tem.length){
				for(int n=0;n<tem.length;n++){
					if(tem[n] != null){
						tem[n].actor.set_x(this.protocol.readInt());
						tem[n].actor.set_y(this.protocol.readInt());
					}
				}
			}
			break;
		}
		case Common.BT_CREATE_PROP: {
			// 设置道具
			int propIndex = getProtocol().readInt();
			// A prop named 7 also takes its gun type from the third byte, and gun types 1-3 pick
			// animations 16, 18 and 20. Every created prop then goes to animation 8 and state 1.
			byte name = getProtocol().readByte();
			byte pregunType=getProtocol().readByte();
			Prop propObj = map.get_prop()[propIndex];
			propObj.set_name(name);
			if(name==7){
				switch (pregunType) {
				case 1:
					propObj.actor.set_indexAnimate(16);
					break;
				case 2:
					propObj.actor.set_indexAnimate(18);
					break;
				case 3:
					propObj.actor.set_indexAnimate(20);
					break;
				}
				propObj.pregunType=pregunType;
				propObj.SetPropGunType(pregunType);
			}
			propObj.actor.set_indexAnimate(8);
			propObj.change_state((byte) 1);
			break;
		}
		
		case Common.BT_CAPTRUE_FLAG:{
			// 抢旗
			byte flagColor = getProtocol().readByte();
			// Colour 0 takes the red flag and any other value the blue one; either way the remote
			// player is marked as carrying it.
			if(flagColor==0){
				map.get_prop_flag_red().change_state((byte) 0);
				monster[Common.ID_BT].set_isCaptureFlag(true);
			}else{
				map.get_prop_flag_blue().change_state((byte) 0);
				monster[Common.ID_BT].set_isCaptureFlag(true);
			}
			break;
		}
		case Common.BT_SEND_FLAG:{
			// 放下旗子
			byte homeColor = getProtocol().readByte();
			// A delivery to home 0 adds to hero_flagNum and any other home adds to enemy_flagNum.
			// checkMissionEndBT reads these through btMode.
			if(homeColor==0 ){
				monster[Common.ID_BT].set_isCaptureFlag(false);
				map.get_prop_flag_red().change_state((byte) 2);
				hero_flagNum++;
				
				map.get_prop_home_red().actor.set_indexAnimate(14);
				
			}else{
				monster[Common.ID_BT].set_isCaptureFlag(false);
				map.get_prop_flag_blue().change_state((byte) 2);
				enemy_flagNum++;
				map.get_prop_home_blue().actor.set_indexAnimate(15);
				
			}
			break;
		}
		case Common.BT_DIE:{
			monster[Common.ID_BT].SetState((byte) 1);
			break;
		}
		case Common.BTG_CLEAR_PROP:{
			int propIndex = getProtocol().readInt();
			map.get_prop()[propIndex].actor.set_indexAnimate(9);
			break;
		}
		case Common.BT_START_GAME: {
			// 关卡设置
			BT_selectPlayer = (byte) getProtocol().readInt();
			// Settings arrive as four ints cut to bytes. Side 1 echoes its own settings back to
			// side 0, and both start the game only when a BT_START_GAME arrives.
			Common.index_map = (byte) getProtocol().readInt();
			Common.max_lifes = (byte) getProtocol().readInt();
			Common.win_nums_flag = (byte) getProtocol().readInt();

			if (getBTMode() == 1)
				BTCommand.BT_START_GAME(Common.selectPlayer, Common.index_map,Common.max_lifes,Common.win_nums_flag);
			startgame();
			break;
		}
		case Common.BT_KILL_NPC:{
			byte index = (byte)getProtocol().readInt();
			if(map.get_npc()[index].state!=2){
				map.get_npc()[index].setNpcState((byte) 2);
			}
			break;
		}
		case Common.BT_JUMP_DOWN:{
			player.set_control(16);
			break;
		}
		case Common.BT_ADD_SPEED:{
			player.speed = (short) (player.LRSP+4);
			player.effectTime = 200;
			break;
		}
		case Common.BT_LEAVE_GAME:{
			// 游戏结束
			boolean winLevel = getProtocol().readBoolean();
			// True means this side won. The connection is closed and any message dropped so the
			// result screen shows alone.
			if(winLevel){
				change_state(Common.STATE_GAME_WIN);
			}else{
				change_state(Common.STATE_GAME_LOSE);
			}
			getProtocol().CloseConnection();
			messageText = null;
			break;
		}
		case Common.BT_PAUSE_GAME:{
			// 暂停
			boolean state_PAUSE = getProtocol().readBoolean();
			// A pause opens the in-game menu at its first entry and stops music; a resume goes
			// back to the game through backToGame.
			if(state_PAUSE){
				Common.game_state = Common.STATE_IN_GAME_MENU;
				menuUI.igm_index = 0;
				menuUI.igm_start_index = 0;
				menuUI.igmMenu=null;
				m_music_mid.StopCurrentSound();
				menuUI.igm_state=0;
			}else{
				MainMIDlet.instance.gamecanvas.backToGame();
				menuUI.igm_state=0;
			}
			messageText = null;
			break;
		}
		
		}
		
	} catch (Exception e) {
		Log.log("Cyclesegment error");
		e.printStackTrace();
		return;
	}finally{
		// Runs even after an exception, so a failed segment does not leave the protocol mid-read.
		this.getProtocol().reset();
	}
	
}
	
public final void connectReady(){
	try {

		// Copies the menu choices into the match settings. Only side 0 sends BT_START_GAME here;
		// side 1 waits for it in CycleSegment.
		Common.selectPlayer = Interface.player_choose_index;// p1选择
		Common.index_map = Interface.level_choose_index;
		Common.selectEnemy = Interface.enemy_num;
		Common.max_lifes = Interface.life_num;
		Common.win_nums_flag = Interface.flag_num;
		Common.isBlueMode = true;
		
		if(getBTMode()==0){
			
			BTCommand.BT_START_GAME(Common.selectPlayer,Common.index_map,Common.max_lifes,Common.win_nums_flag);
		}

	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
}

public final  void startgame(){
	// Both Bluetooth sides start a match through this, which loads the current index_map.
	change_state(Common.STATE_GAME);
}

public final void error(String msg ,byte errorType,String logInfo){
	// Logs the error, then posts an Error message that only confirm can close, which returns to
	// the main menu. Types other than 1 also close the connection.
	Log.log("bluetooth error ==========================================");
	Log.log("this error's logInfo : "+logInfo);
	Log.log("errorType:"+errorType+">>>"+msg);
	switch (errorType) {
	case 1:
		setMessage( "THERE IS A NETWORK ERROR. PLEASE PRESS OK TO RETURN TO THE MAIN MENU.", -1, Message_Error);
		break;
	default:
		setMessage( "THERE IS A NETWORK ERROR. PLEASE PRESS OK TO RETURN TO THE MAIN MENU.", -1, Message_Error);
		getProtocol().CloseConnection();
		break;
	}
}

public  final void initmeteor() {
	// Loads the meteor image and starts its animation at index 0.
	IMG.imgMeteor = IMG.loadImg("res/meteor");
	meteorAni = Animation.initAnimation("meteor",IMG.imgMeteor);
	meteorActor = new Actor(meteorAni);
	meteorActor.set_indexAnimate(0);
}
public final void drawMeteor() {
			// The meteor falls 10 px right and 20 px down per frame from a random x. Once its
			// animation has ended and more than 30 frames have passed, it restarts at a new x
			// between 10 and 352.
			meteorCount++;
			if(meteorActor.is_nextFrame_toEnd()){
				if(meteorCount>30){
					meteorCount = 0;
					pos = Common.getRandomNum(10, 352);
					meteorActor.Reset_indexFrame();
				}
		}else{
			meteorActor.nextFrame_Cyc();
		}
			meteorActor.set_x(map.get_x()+pos+meteorCount*10);
			meteorActor.set_y(map.get_y()+0+meteorCount*20) ;
			meteorActor.draw(gg, map.get_x(), map.get_y());
}

	/**
	 * Bit flags combined into drawBox's attr. Border flags are tested in a fixed order, so only
	 * the first match draws, and fills work the same way.
	 */
	public static final int BORDER_HEAVY = 1 << 0;//粗边框
	public static final int BORDER_LIGHT = 1 << 1;//细边框
	public static final int BORDER_ITEM = 1 << 2;//列表项边框
	public static final int BORDER_ITEM_HIGHLIGHT = 1 << 3;//高亮列表项边框
	public static final int BORDER_SLIM = 1 << 4;//细边框
	
	public static final int BORDER_ITEM2 = 1 << 16;//列表项边框
	public static final int BORDER_ITEM2_HIGHLIGHT = 1 << 17;//高亮列表项边框
	
	public static final int DECORATE_TOPLEFT = 1 << 5;
	public static final int DECORATE_TOPRIGHT = 1 << 6;
	public static final int DECORATE_BOTTOMLEFT = 1 << 7;
	public static final int DECORATE_BOTTOMRIGHT = 1 << 8;
	public static final int DECORATE1 = DECORATE_BOTTOMLEFT | DECORATE_BOTTOMRIGHT;
	public static final int DECORATE2 = DECORATE_TOPLEFT | DECORATE_BOTTOMRIGHT;
	
	public static final int FILL_TITLE = 1 << 9;
	public static final int FILL_TAB = 1 << 10;//标签页背景色
	public static final int FILL_TAB_HIGHLIGHT = 1 << 11;//选中标签页背景色
	public static final int FILL_HINT = 1 << 12;//提示区背景色
	public static final int FILL_ITEM = 1 << 13;//列表项背景色
	public static final int FILL_ITEM_HIGHLIGHT = 1 << 14;//高亮列表项背景色
	public static final int FILL_MENU = 1 << 15;//菜单背景色

	public static final int FILL_ITEM2 = 1 << 18;//列表项背景色
	public static final int FILL_ITEM2_HIGHLIGHT = 1 << 19;//高亮列表项背景色
	
	/**
	 * Colour tables for drawBox, listed from outside in. The last entry of each fill table fills
	 * the inside, and any alpha byte is handled by fillAlphaRect.
	 */
	public static final int TITLE_FILL_COLOR[] = new int[] { -1721106721, };
	public static final int TAB_FILL_COLOR[] = new int[] { -11820306, -1721106721, };
	public static final int TAB_HIGHLIGHT_FILL_COLOR[] = new int[] { -27280, -13649, };
	public static final int HINT_FILL_COLOR[] = new int[] { -863568661, };
	public static final int ITEM_FILL_COLOR[] = new int[] { -671641, };
	public static final int ITEM_HIGHLIGHT_FILL_COLOR[] = new int[] { -8854420, -8854420, -5640031, };
	public static final int ITEM2_FILL_COLOR[] = new int[] { -1473172179, };
	public static final int ITEM2_HIGHLIGHT_FILL_COLOR[] = new int[] { -2131798320, };
	public static final int MENU_FILL_COLOR[] = new int[] { -11820306, -1065222159, };
	public static final int HEAVY_BORDER_COLOR[] = new int[] { 10502920, 14061601, 15717718, 8860168, };
	public static final int LIGHT_BORDER_COLOR[] = new int[] { 481140, 2210006, 5682415, 1543578, };
	public static final int ITEM_BORDER_COLOR[] = new int[] { 6897681, 12552498, 16245900, };
	public static final int ITEM_HIGHLIGHT_BORDER_COLOR[] = new int[] { 1332008, 3646011, 11137185, };
	public static final int SLIM_BORDER_COLOR[] = new int[] { 0x00000000, 0x00ffffff, };
	
	public static final int ITEM2_BORDER_COLOR[] = new int[] { 0, 5693679, 1546881, };
	public static final int ITEM2_HIGHLIGHT_BORDER_COLOR[] = new int[] { 0, 15685328, 9312154, };
	
	public static final void drawBox( Graphics g, int x, int y, int w, int h, int attr ){
		// Draws the border first and shrinks the inner area by its width, then draws the fill
		// inside. Example: HEAVY_BORDER_COLOR has 4 entries, so a box 352 wide keeps 344 px inside
		// the border.
		g.setClip( x, y, w, h );
		int _x = x, _y = y, _w = w, _h = h;
		
		if( ( attr & BORDER_HEAVY ) != 0 || ( attr & BORDER_LIGHT ) != 0 || ( attr & BORDER_ITEM2 ) != 0 || ( attr & BORDER_ITEM2_HIGHLIGHT ) != 0 ){
			int outLineColor[] = null;
			
			if( ( attr & BORDER_HEAVY ) != 0 ){
				outLineColor = HEAVY_BORDER_COLOR;
			} else if( ( attr & BORDER_LIGHT ) != 0 ){
				outLineColor = LIGHT_BORDER_COLOR;
			} else if( (attr & BORDER_ITEM2) !=0 ){
				outLineColor = ITEM2_BORDER_COLOR;
			} else if( (attr & BORDER_ITEM2_HIGHLIGHT) !=0 ){
				outLineColor = ITEM2_HIGHLIGHT_BORDER_COLOR;
			}
			
			// 由外到内画圆角边框，外层的角截得更多
			for( int j = 0; j < outLineColor.length; j++ ){
				// Ring j is inset j px and its corners are cut by length-j-1 px, so the outer
				// rings round the corners most.
				g.setColor( outLineColor[ j ] );
				int lx = x + j;
				int ly = y + j;
				int lw = w - 1 - (j<<1);
				int lh = h - 1 - (j<<1);
				int corner = outLineColor.length - j - 1;
				g.drawLine( lx + corner, ly, lx + lw - corner, ly );
				g.drawLine( lx + lw, ly + corner, lx + lw, ly + lh - corner );
				g.drawLine( lx, ly + corner, lx, ly + lh - corner );
				g.drawLine( lx + corner, ly + lh, lx + lw - corner, ly + lh );
			}
			_x += outLineColor.length;
			_y += outLineColor.length;
			_w -= outLineColor.length << 1;
			_h -= outLineColor.length << 1;
		} else if( ( attr & BORDER_ITEM ) != 0 ) {
			g.setColor( ITEM_BORDER_COLOR[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( ITEM_BORDER_COLOR[ 1 ] );
			g.drawRect( x + 1, y + 1, w - 3, h - 3 );
			g.setColor( ITEM_BORDER_COLOR[ 2 ] );
			g.drawLine( x + 2, y + 2, x + w - 3, y + 2 );
			
			_x += 2;
			_y += 3;
			_w -= 4;
			_h -= 5;
		} else if( ( attr & BORDER_ITEM_HIGHLIGHT ) != 0 ){
			g.setColor( ITEM_HIGHLIGHT_BORDER_COLOR[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( ITEM_HIGHLIGHT_BORDER_COLOR[ 1 ] );
			g.drawRect( x + 1, y, w - 3, h - 2 );
			g.setColor( ITEM_HIGHLIGHT_BORDER_COLOR[ 2 ] );
			g.drawLine( x + 2, y + 1, x + w - 3, y + 1 );
			_x += 2;
			_y += 2;
			_w -= 4;
			_h -= 4;
		}else if((attr & BORDER_SLIM)!=0){
			g.setColor( SLIM_BORDER_COLOR[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( SLIM_BORDER_COLOR[ 1 ] );
			g.drawRect( x+1, y+1, w - 3, h - 3 );
			_x += 2;
			_y += 2;
			_w -= 4;
			_h -= 4;
		}
		// With no fill flag the array stays empty and nothing is filled. For a multi-colour fill,
		// every entry but the last draws a 1 px outline, opaque, one step further in, and the last
		// fills the rest.
		int outLineColor[] = new int[ 0 ];
		if( ( attr & FILL_TITLE ) != 0 ){
			outLineColor = TITLE_FILL_COLOR;
		} else if( ( attr & FILL_TAB ) != 0 ){
			outLineColor = TAB_FILL_COLOR;
		} else if( ( attr & FILL_TAB_HIGHLIGHT ) != 0 ){
			outLineColor = TAB_HIGHLIGHT_FILL_COLOR;
		} else if( ( attr & FILL_HINT ) != 0 ){
			outLineColor = HINT_FILL_COLOR;
		} else if( ( attr & FILL_ITEM ) != 0 ){
			outLineColor = ITEM_FILL_COLOR;
		} else if( ( attr & FILL_ITEM_HIGHLIGHT ) != 0 ){
			outLineColor = ITEM_HIGHLIGHT_FILL_COLOR;
		} else if( ( attr & FILL_MENU ) != 0 ){
			outLineColor = MENU_FILL_COLOR;
		} else if( (attr & FILL_ITEM2) != 0 ){
			outLineColor = ITEM2_FILL_COLOR;
		}  else if( (attr & FILL_ITEM2_HIGHLIGHT) != 0 ){
			outLineColor = ITEM2_HIGHLIGHT_FILL_COLOR;
		}
		
		for( int j = 0; j < outLineColor.length; j++ ){
			if( j == ( outLineColor.length - 1 ) ){
				fillAlphaRect( g, outLineColor[ j ], _x, _y, _w, _h );
			} else {
				g.setColor( outLineColor[ j ] & 0x00ffffff );
				g.drawRect( _x, _y, _w - 1, _h - 1 );
			}
			++_x;
			++_y;
			_w -= 2;
			_h -= 2;					
		}

	}
	public static final void fillAlphaRect( Graphics g, int color, int x, int y, int width, int height ){
		// Reads the alpha byte of an ARGB colour. Zero draws nothing, 0xff fills opaquely through
		// plain Graphics, and any other value fills through the Nokia DirectGraphics polygon call,
		// which takes the colour with its alpha.
		int alpha = color & 0xff000000;
		
		if( alpha == 0 ){
			return;
		} else if( alpha == 0xff000000 ){
			g.setColor( color & 0x00ffffff );
			g.fillRect( x, y, width, height );
		} else {
			DirectUtils.getDirectGraphics( g ).fillPolygon( new int[]{ x, x + width, x + width, x }, 0, new int[]{ y, y, y + height, y + height }, 0, 4, color );
		}
	}

	/**
	 * 记录当前成绩
	 */
	public final static void saveGameRecord() {
		// Saves the record through a fresh RMS object; delGameRecord below deletes it the same
		// way.
		RMS rms = new RMS();
		rms.Save();
	}
	public final static void delGameRecord(){
		RMS rms = new RMS();
		rms.Del_RMS_Game();
	}

}

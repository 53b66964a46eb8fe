/*
 * GameView is a full-screen MIDP canvas that drives the whole game from one fixed-rate loop on its
 * own thread. Each tick reads input, lets an open message box take the tick first, then runs the
 * input and update code for the current GameState.state, and finally repaints synchronously before
 * sleeping out the rest of frameDelay. setState sends most state changes through the loading state
 * 98, where handleLoading spreads teardown and loading over timer ticks before switching to
 * GameState.nextState. The level, players, message box, score counters, fonts and sound are
 * static, so other classes share them. The private paint helpers draw through the static graphics
 * field, which paint sets on entry.
 */
package unnamed;

import Default.MainMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * run is the game loop that startThread launches. The canvas callbacks (keys, pointer, hide and
 * show) arrive on the UI thread and only record input in InputHandler or switch to the pause
 * state, which the loop then acts on.
 */
public final class GameView extends Canvas implements Runnable {
	public static boolean ready = false;
	/**
	 * Starts true, so the first setState(6) only clears it and resets the menu cursors, leaving
	 * the state unchanged and skipping the save and loading pass. Every later setState(6) saves
	 * settings and loads the menu through state 98.
	 */
	private boolean skipNextBack = true;
	private MainMIDlet midlet;
	private Thread gameThread;
	/**
	 * Set only by loadUrlProperty.
	 */
	public static boolean urlValid = false;
	/**
	 * Gates stopping music when the canvas is hidden, restarting it on resume, and whether the
	 * splash leads to the sound prompt (state 1) or straight to the title (state 0).
	 */
	public static boolean soundEnabled = true;
	public static Graphics graphics;
	private MainScreen mainScreen = new MainScreen();

	/**
	 * Both fonts are read from resources when the class initialises, so a missing resource fails
	 * class loading rather than a later frame.
	 */
	public static ImageSet blueFont = new ImageSet(new DataInputStream(
			"".getClass().getResourceAsStream("/res/blue.ssf")),
			(int[][]) null);
	public static ImageSet yellowFont = new ImageSet(new DataInputStream(
			"".getClass().getResourceAsStream("/res/yellow.ssf")),
			(int[][]) null);
	/**
	 * Target frame length in milliseconds; run sleeps for whatever part of it the update and paint
	 * did not use.
	 */
	public static int frameDelay = 100;
	/**
	 * Wraps back to 0 at 100000000, so it stays within int range.
	 */
	public static int frameCount = 0;
	/**
	 * Checked once per loop pass; setting it ends run after the current frame, and run then exits
	 * the MIDlet.
	 */
	public boolean stopRequested = false;
	/**
	 * While true, updateFrame does nothing, but run still repaints every frame.
	 */
	private boolean paused = false;
	/**
	 * Selects which player the camera follows in updateLevel: players[0] when true, otherwise
	 * players[GameState.playerIndex].
	 */
	private boolean useFirstPlayer = false;
	/**
	 * collected, lives, stars and hits feed recordScore. collected and failedCount are compared
	 * against GameState.targetCount to end a level. unloadLevel clears all five.
	 */
	public static int collected = 0;
	public static int failedCount = 0;
	public static int lives = 0;
	public static int hits = 0;
	public static byte stars = 0;
	/**
	 * Total of the level scores from each win in mode 1, added by recordScore and saved when the
	 * last level is passed.
	 */
	public static int bonusScore = 0;

	public static TileMap tileMap = null;
	public static TileMap[] tileMaps = null;
	public static TileMap[] worldMaps = null;
	public static Player player = null;
	public static Player[] players = null;
	public static Level level = null;

	public String creditsText;

	/**
	 * Mode 1 gets level progression, world unlocks and the bonus row. Mode 2 runs the tutorial
	 * steps driven by missionStage.
	 */
	public static byte gameMode = 1;
	/**
	 * One-based: the tutorial text shown is Strings.tutorialSteps[missionStage - 1], so the value
	 * must be at least 1 whenever a step is shown.
	 */
	public static byte missionStage = 0;

	public static Sound sound = null;

	public static byte musicIndex = 0;

	/**
	 * musicFiles, musicParams and musicLoop are parallel arrays handed together to the Sound
	 * constructor.
	 */
	public static String[] musicFiles = { "/res/sound/splash.MID" };
	public static int[][] musicParams = { { musicIndex, 0, 0 } };
	public static boolean[] musicLoop = { true };

	public static String urlProperty = null;

	/**
	 * Milliseconds counted since the last fps sample. Each frame adds frameDelay when it slept, or
	 * its real duration when it overran.
	 */
	private int timeAccum;
	private int frameCounter;
	private int fps;
	private long paintTime;
	private long procTime;
	private int startFrames;

	/**
	 * Stage queued by setPendingStage. paintMessage copies it into missionStage once the current
	 * step has finished blinking.
	 */
	public static byte pendingStage = 0;
	/**
	 * Coordinates of the last pointer press. pointerReleased reuses touchX, so the release maps to
	 * the same column as the press.
	 */
	public static int touchX;
	public static int touchY;

	public static Image splashImage = null;

	/**
	 * A non-null messageText means a message box is open. messageType selects how it is drawn and
	 * dismissed, and messageCommand selects what confirming it does in handleMessage.
	 */
	private static String messageText = null;
	public static byte messageType = 0;
	/**
	 * Counts ticks for messages that close on their own: type 1 closes after 20, and command 2
	 * after 30.
	 */
	private static short blinkTimer = 0;
	private static boolean messageClosable = true;
	private static byte messageCommand = 0;

	/**
	 * Drives the two-frame blink in paintMessage and ends the blink once it passes 20.
	 */
	public int blinkCounter = 0;
	public static boolean messageBlinking = false;

	/**
	 * Holds {collected, lives, stars, hits, total}; recordScore fills it and the win and lose
	 * screens display it.
	 */
	public static int[] scoreParts = null;
	private CreditsScroller creditsScroller;

	// Fill colours for drawPanel; the high byte is the alpha, the last entry of each set is filled.
	public static final int[] SHADOW_RECT_A = { -1721106721 };
	public static final int[] SHADOW_RECT_B = { -11820306, -1721106721 };
	public static final int[] SHADOW_RECT_C = { -27280, -13649 };
	public static final int[] SHADOW_RECT_D = { -863568661 };
	public static final int[] SHADOW_RECT_E = { -671641 };
	public static final int[] SHADOW_RECT_F = { -8854420, -8854420,
			-5640031 };
	public static final int[] SHADOW_RECT_G = { -1473172179 };
	public static final int[] SHADOW_RECT_H = { -2131798320 };
	public static final int[] SHADOW_RECT_I = { -11820306, -1065222159 };

	/**
	 * Frame ring colours for drawPanel, outermost ring first. The length of the array is both the
	 * ring count and the inset of the panel contents.
	 */
	public static final int[] panelColors1 = { 10502920, 14061601, 15717718,
			8860168 };
	public static final int[] panelColors2 = { 481140, 2210006, 5682415,
			1543578 };
	public static final int[] borderColors1 = { 6897681, 12552498, 16245900 };
	public static final int[] borderColors2 = { 1332008, 3646011, 11137185 };
	public static final int[] borderColors3 = { 0, 16777215 };
	public static final int[] gradientColors1 = { 0, 5693679, 1546881 };
	public static final int[] gradientColors2 = { 0, 15685328, 9312154 };

	private static byte slot = -1;

	/**
	 * Images.load is given 100, the same value as the splash state handled in paint and
	 * updateFrame. The URL property is read once here.
	 */
	public GameView(MainMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		Images.load((byte) 100);
		loadUrlProperty();
	}

	/**
	 * urlValid becomes true only when the application property exists and is not "0", "null" or
	 * empty. If midlet is null, the earlier urlProperty value is checked again. Any exception
	 * leaves urlValid false.
	 */
	public final void loadUrlProperty() {
		try {
			if (this.midlet != null) {
				urlProperty = this.midlet.getAppProperty("URL_ECAP_GMG");
			}
			if (urlProperty == null) {
				urlValid = false;
			} else if ((urlProperty.equals("0")) || (urlProperty.equals("null"))
					|| (urlProperty.equals(""))) {
				urlValid = false;
			} else {
				urlValid = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			urlValid = false;
		}
	}

	/**
	 * Creates and starts a new thread that runs the game loop in run.
	 */
	public final void startThread() {
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Clears held keys so nothing stays pressed while hidden. During loading (98) nothing else
	 * happens. Otherwise the current state is stored and the pause state 101 is entered. The check
	 * against 101 keeps a second hide from overwriting previousState with 101 itself.
	 */
	public final void hideNotify() {
		InputHandler.clearKeys();
		if (GameState.state == 98) {
			return;
		}
		if (GameState.state != 101) {
			GameState.previousState = GameState.state;
			GameState.state = 101;
			if (Sound.enabled && soundEnabled && sound != null) {
				sound.stop();
			}
		}
		Logger.log("hide notify========" + GameState.state);
	}

	/**
	 * Clears keys that were pressed while the canvas was hidden.
	 */
	public final void showNotify() {
		InputHandler.clearKeys();
		if (MainMIDlet.instance.gamecanvas.skipNextBack) {
			return;
		}
	}

	public final void paint(Graphics graphics) {
		// The helpers called below draw through this static field rather than a parameter.
		GameView.graphics = graphics;
		try {
			switch (GameState.state) {
			case 0:
				paintTitleScreen();
				break;
			case 1:
				paintSoundPrompt();
				break;
			case 6:
				this.mainScreen.paintScreen(graphics);
				break;
			case 7:
				this.mainScreen.paintKeys(graphics);
				break;
			case 95:
				paintCongratulations();
				break;
			// States 97 and 96 draw the game world. State 9 draws the options overlay instead,
			// plus the message only for type 2 boxes. Once play is on screen the splash image
			// reference is dropped so its memory can be reclaimed.
			case 97:
			case 9:
			case 96:
				if (GameState.state != 9) {
					paintGame();
				}
				if (GameState.state == 96) {
					break;
				}
				if (GameState.state == 9) {
					this.mainScreen.paintOptions(graphics);
					if (messageType == 2) {
						paintMessage();
					}
				} else if (splashImage != null) {
					splashImage = null;
				}
				break;
			case 12:
				paintCredits();
				break;
			case 10:
				paintWin();
				break;
			case 11:
				paintLose();
				break;
			case 98:
				paintLoading();
				break;
			// Pause screen entered from hideNotify; handleStateTransitions leaves it on a key
			// press.
			case 101:
				this.mainScreen.paintBackground(graphics);
				blueFont.drawText(
						graphics,
						"PRESS {5 OR CENTER KEY} TO CONTINUE",
						5,
						38,
						108,
						6 * blueFont.lineHeight, 17);
				break;
			case 100:
				paintSplash();
				break;
			case 99:
				paintError();
			}

			if (GameState.cheatMode) {
				yellowFont.drawString(graphics, "CHEAT", 2, 2, 20);
			}
			// In every other state an open message is drawn on top of the state's own screen.
			// State 9 handles its own message, and states 101 and 96 never show one.
			if ((GameState.state != 9) && (GameState.state != 101) && (GameState.state != 96)) {
				paintMessage();
			}
			if (GameState.showDebug) {
				paintDebug();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * errorCode is set to 1 before the loop starts, so the error screen shows at least that value.
	 */
	public final void run() {
		GameState.errorCode = 1;
		long l1 = 0L;
		long l2 = 0L;
		try {
			while (!this.stopRequested) {
				l1 = System.currentTimeMillis();
				frameCount = ((frameCount + 1) % 100000000);
				l2 = System.currentTimeMillis();
				updateFrame();
				repaint();
				serviceRepaints();
				this.paintTime = (System.currentTimeMillis() - l2);
				// Example with frameDelay 100: if update and paint took 30 ms, the thread sleeps
				// 70 ms and timeAccum grows by 100; a 130 ms frame adds 130 and does not sleep.
				long l3 = System.currentTimeMillis() - l1;
				if (l3 < frameDelay) {
					Thread.sleep(frameDelay - l3);
					this.timeAccum += frameDelay;
				} else {
					this.timeAccum = ((int) (this.timeAccum + l3));
				}
				this.frameCounter += 1;
				// fps is sampled every 11 frames. For example, 11 frames over 1100 ms gives 1000 *
				// 11 / 1100 = 10. The timeAccum check avoids a division by zero.
				if ((this.frameCounter > 10) && (this.timeAccum > 0)) {
					this.fps = (1000 * this.frameCounter / this.timeAccum);

					this.frameCounter = 0;
					this.timeAccum = 0;
				}
			}
		} catch (Exception e) {
			Logger.log("run e1:" + e.toString());
			Logger.log("run e2:" + GameState.errorCode);
			Logger.log("state:" + GameState.state);
			GameState.gameStateText = ("" + GameState.state);
			GameState.errorText = ("" + e);
			GameState.state = 99;
			e.printStackTrace();
		}
		this.midlet.exit();
	}

	/**
	 * The order matters: input is sampled first, an open message may consume the whole tick, then
	 * state transitions run, and only then the per-state update.
	 */
	private final void updateFrame() {
		if (this.paused) {
			return;
		}
		InputHandler.update();
		if (handleMessage()) {
			return;
		}
		handleStateTransitions();
		switch (GameState.state) {
		case 5:
		case 0:
			return;
		case 98:
			handleLoading();
			break;
		case 100:
			// startFrames is incremented before the comparison, so the splash lasts 21 ticks,
			// about 2.1 s at the default frameDelay.
			if (++this.startFrames > 20) {
				if (soundEnabled) {
					GameState.state = 1;
				} else {
					setState((byte) 0);
				}
				Images.splash = null;
			}
			return;
		case 6:
			this.mainScreen.updateScroll();
			break;
		case 97:
			updateLevel();
		}
	}

	/**
	 * Runs once per tick in state 98. GameState.timer schedules the work, so each heavy step falls
	 * on a different frame and the loading bar is repainted between steps. The 1 s sleeps inside
	 * unloadLevel and unloadImages stall the loop on those ticks.
	 */
	private final void handleLoading() {
		if (sound != null) {
			if (GameState.state == 98) {
				sound.stop();
			}
		}
		GameState.timer += 1;
		if (GameState.nextState == 97) {
			// Game loading schedule: tick 5 frees the old level and images, tick 10 loads images
			// for the target state, tick 15 builds the map and Level, tick 20 settles the level,
			// and tick 30 switches state.
			if (GameState.timer == 5) {
				unloadLevel();
				unloadImages();
			} else if (GameState.timer == 10) {
				Images.load(GameState.nextState);
			} else if (GameState.timer == 15) {
				InputHandler.reset();
				tileMap = TileMap.load("prop",
						Images.tileImages);

				GameState.init(0, 100);

				level = new Level(GameState.levelNumber + "");
				// Starting from the menu creates a fresh level; otherwise saved level data is
				// restored.
				if (!GameState.fromMenu) {
					level.restore();
				}
			} else if (GameState.timer == 20) {
				updateLevel();

				// Forces done true, then calls update until the level clears it. Level.update must
				// reset done eventually, or this loop never returns.
				level.done = true;
				while (true) {
					if (!level.done) {
						break;
					}
					level.update();
				}
			} else if (GameState.timer == 30) {
				GameState.state = GameState.nextState;
				if (sound != null) {
					stopMusicForState();
				}
				if (gameMode == 2) {
					showMessage(Strings.menuItems[11] + " ! " + "START MISSION", 2,
							(byte) 3);
					return;
				}
				// Three levels per world in this title: level 5 gives world name index (5 - 1) / 3
				// = 1 and sub-level 1 + (5 - 1) % 3 = 2.
				showMessage(
						Strings.worldNames[(GameState.levelNumber - 1) / 3] + " "
								+ (1 + (GameState.levelNumber - 1) % 3) + " ! "
								+ "START MISSION", 2, (byte) 3);
			}
		} else if ((GameState.nextState == 0)
				|| (GameState.nextState == 6)) {
			if (GameState.timer == 5) {
				unloadLevel();
				if (sound == null) {
					sound = new Sound(musicFiles, musicParams, musicLoop, false);
				}
			} else if (GameState.timer == 10) {
				Images.load(GameState.nextState);

				this.mainScreen.reset();
			} else if (GameState.timer == 20) {
				return;
			} else if (GameState.timer == 30) {
				// Setting timer to 100 makes paintTitleScreen's first check fail and reset the
				// blink counter to 0.
				GameState.timer = 100;
				GameState.state = GameState.nextState;
				if (sound != null) {
					stopMusicForState();
				}
				if (GameState.nextState != 0) {
					this.mainScreen.openTitle();
					this.mainScreen.enterMenu();
				}
			}
		}
	}
	
	/**
	 * Builds the Sound object from the three music arrays on first use; later calls reuse it.
	 */
	public static final void ensureSound() {
	    if (sound == null) {
	      sound = new Sound(musicFiles, musicParams, musicLoop, false);
	    }
	}
	
	/**
	 * Plays musicIndex for the title (0) and menu (6) states only, passing -1 as the second
	 * argument; any other state plays nothing. Callers check that sound is non-null first.
	 */
	public final void stopMusicForState() {
	    if (!Sound.enabled) {
	      return;
	    }
	    
	    switch (GameState.state) {
	    
	    case 0:
	      sound.play(musicIndex, -1);
	      break;
	    case 6:
	      sound.play(musicIndex, -1);
	      break;
	    }
	    return;
	}

	/**
	 * Returns true when the message consumed this tick, so updateFrame skips state handling. Types
	 * 1 and 4 return false while they stay open, so play continues under them.
	 */
	public final boolean handleMessage() {
		if (messageText != null) {
			if ((InputHandler.isPressed(65536))
					|| (InputHandler.isPressed(262144))) {
				// Confirming with key bit 65536 or 262144: type 0 leads to the menu. Type 2 runs
				// its command: 3 exits, 0 wipes and re-saves the save data and opens screen 9, 5
				// returns to the menu, and 6 restarts the level.
				if (messageType == 0) {
					setState((byte) 6);
				}
				if (messageType == 2) {
					switch (messageCommand) {
					case 3:
						if (messageClosable) {
							MainMIDlet.instance.exit();
						}
						break;
					case 0:
						if (messageClosable) {
							new SaveData().clear();
							new SaveData();
							saveGame();
							MainScreen.menuCursor = 1;
							this.mainScreen
									.setScreen((byte) 9);
							bonusScore = 0;
						}
						break;
					case 5:
						if ((messageClosable) && (!GameState.fromMenu)) {
							MainMIDlet.instance.gamecanvas.setState((byte) 6);
						}
						break;
					case 6:
						MainMIDlet.instance.gamecanvas.setState((byte) 97);
					}
				} else if (messageType == 3) {
					switch (messageCommand) {
					// Type 3 with command 1 repeats checkLevelEnd's order (win, then failures,
					// then health), so the result screen matches the message shown.
					case 1:
						if (collected >= GameState.targetCount) {
							setState((byte) 10);
						} else if (failedCount >= GameState.targetCount) {
							setState((byte) 11);
						} else if (player.health <= 0) {
							setState((byte) 11);
						}
						break;
					case 2:
						// In tutorial mode, confirming command 2 moves to step 2 with fresh
						// counters and returns false, so the new type 4 step message stays open.
						if (gameMode == 2) {
							messageText = null;

							missionStage = 2;
							showMessage(Strings.tutorialSteps[(missionStage - 1)],
									-1, (byte) 4);

							player.actionCount = 0;
							Player.stepCount = 0;
							Player.jumpCount = 0;

							InputHandler.clearKeys();
							return false;
						}
					}
				}
				// Type 4 tutorial messages cannot be closed by keys; they change only through
				// showMessage or the blink in paintMessage.
				if (messageType != 4) {
					messageText = null;

					InputHandler.clearKeys();
					return true;
				}
			} else if (InputHandler.isPressed(131072)) {
				if ((messageType == 0) || (messageType == 3)) {
					return true;
				}
				if (messageType != 4) {
					messageText = null;

					InputHandler.clearKeys();
					return true;
				}
			}

			if (messageType == 1) {
				// blinkTimer is checked before it is incremented, so a type 1 message closes on
				// the tick after it passes 20.
				if (blinkTimer > 20) {
					messageText = null;
					blinkTimer = 0;
				}
				blinkTimer = (short) (blinkTimer + 1);
			} else if (messageCommand == 2) {
				if (blinkTimer > 30) {
					messageText = null;
					blinkTimer = 0;

					if (gameMode == 2) {
						messageText = null;

						missionStage = 2;
						showMessage(Strings.tutorialSteps[(missionStage - 1)],
								-1, (byte) 4);

						player.actionCount = 0;
						Player.stepCount = 0;
						Player.jumpCount = 0;

						InputHandler.clearKeys();
						return false;
					}
				}
				blinkTimer = (short) (blinkTimer + 1);
			}
			if ((messageType == 1) || (messageType == 4)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears the per-level counters and drops every map and level reference, so the garbage
	 * collector can reclaim them before new resources load. The 1 s sleep blocks the game thread.
	 */
	public final void unloadLevel() {
		collected = 0;
		failedCount = 0;
		hits = 0;
		lives = 0;
		stars = 0;
		if (level != null) {
			level.release();
		}
		level = null;
		tileMap = null;
		tileMaps = null;
		worldMaps = null;
		System.gc();
		unloadResources();
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
		}
	}

	/**
	 * Drops the character body images and title image, then also sleeps 1 s on the game thread.
	 */
	public final void unloadImages() {
		try {
			if (Images.bodyImages != null) {
				for (int i = 0; i < Images.bodyImages.length; i++) {
					Images.bodyImages[i] = null;
				}
			}
			Images.titleImage = null;
			System.gc();
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public final void unloadResources() {
		Images.tileImages = null;

		Images.bgImage = null;
		Images.topImage = null;
		Images.midImage = null;
		Images.arrowImage = null;

		Images.hudImage = null;

		System.gc();
	}

	/**
	 * With fromMenu true, checkLevelEnd is not evaluated, so the end conditions never stop the
	 * update here. Otherwise a finished level freezes the world once its result message is queued.
	 */
	private final void updateLevel() {
		if (gameMode == 2) {
			checkStageGoal();
		}
		if ((GameState.fromMenu) || (!checkLevelEnd())) {
			// The camera is scrolled before players and actors move, so this frame is drawn with
			// the camera from the previous positions.
			if (useFirstPlayer) {
				level.scrollTo(players[0].position.x, players[0].position.y);
			} else {
				level.scrollTo(players[GameState.playerIndex].position.x,
						players[GameState.playerIndex].position.y);
			}
			updatePlayers();

			stepLevelA();
			stepLevelB();
		}
	}

	/**
	 * Step 1 waits for the key handled in state 96. Step 2 needs more than 10 counted steps, and
	 * step 3 more than 1 counted jump. The new stage is only queued and takes effect after the
	 * blink.
	 */
	private final void checkStageGoal() {
		if (missionStage == 1) {
			return;
		}
		if (missionStage == 2) {
			if (Player.stepCount > 10) {
				setPendingStage((byte) 3);
				return;
			}
		} else if (missionStage == 3) {
			if (Player.jumpCount > 1) {
				setPendingStage((byte) 4);

				Player.jumpCount = 0;
			}
		}
	}

	/**
	 * Stage 12 is ignored. Any other stage starts the blink of the current tutorial text;
	 * paintMessage applies the stage when the blink ends.
	 */
	public static final void setPendingStage(byte stage) {
		if (stage != 12) {
			pendingStage = stage;
			messageBlinking = true;
		}
	}

	/**
	 * A missing player counts as ended, so updateLevel never touches an empty world. The win test
	 * comes first, so reaching both targets in one frame counts as a win.
	 */
	private final boolean checkLevelEnd() {
		if (player == null) {
			return true;
		}
		if (collected >= GameState.targetCount) {
			showMessage("MISSION COMPLETE", 1, (byte) 3);
			return true;
		} else if (failedCount >= GameState.targetCount) {
			showMessage("MISSION FAILED", 1, (byte) 3);
			return true;
		} else if (player.health <= 0) {
			showMessage("MISSION FAILED", 1, (byte) 3);
			return true;
		}

		return false;
	}

	private final void stepLevelA() {
		level.updateActors();
	}

	private final void stepLevelB() {
		level.update();
	}

	/**
	 * Raw key codes go straight to InputHandler; the loop reads them on its next tick.
	 */
	public final void keyPressed(int key) {
		InputHandler.keyDown(key);
	}

	public final void keyReleased(int key) {
		InputHandler.keyUp(key);
	}

	// The strip below the play area is split into 24 pixel cells that act as number keys.
	public final void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
		// Presses at y 116 or above the strip are ignored, but touchX is still recorded first. A
		// press at x 100 falls in the 97 to 120 cell and sends 52; x at 0 or below, or above 240,
		// sends nothing.
		if (touchY <= 116) {
			return;
		}
		if ((touchX > 0) && (touchX <= 24)) {
			InputHandler.keyDown(48);
		} else if ((touchX > 24) && (touchX <= 48)) {
			InputHandler.keyDown(49);
		} else if ((touchX > 48) && (touchX <= 72)) {
			InputHandler.keyDown(50);
		} else if ((touchX > 72) && (touchX <= 96)) {
			InputHandler.keyDown(51);
		} else if ((touchX > 96) && (touchX <= 120)) {
			InputHandler.keyDown(52);
		} else if ((touchX > 120) && (touchX <= 144)) {
			InputHandler.keyDown(53);
		} else if ((touchX > 144) && (touchX <= 168)) {
			InputHandler.keyDown(54);
		} else if ((touchX > 168) && (touchX <= 192)) {
			InputHandler.keyDown(55);
		} else if ((touchX > 192) && (touchX <= 216)) {
			InputHandler.keyDown(56);
		} else if ((touchX > 216) && (touchX <= 240)) {
			InputHandler.keyDown(57);
		}
	}

	/**
	 * The release coordinates are ignored; touchX from the last press picks the key to release, so
	 * moving the finger cannot leave a different key held.
	 */
	public final void pointerReleased(int x, int y) {
		if ((touchX > 0) && (touchX <= 24)) {
			InputHandler.keyUp(48);
		} else if ((touchX > 24) && (touchX <= 48)) {
			InputHandler.keyUp(49);
		} else if ((touchX > 48) && (touchX <= 72)) {
			InputHandler.keyUp(50);
		} else if ((touchX > 72) && (touchX <= 96)) {
			InputHandler.keyUp(51);
		} else if ((touchX > 96) && (touchX <= 120)) {
			InputHandler.keyUp(52);
		} else if ((touchX > 120) && (touchX <= 144)) {
			InputHandler.keyUp(53);
		} else if ((touchX > 144) && (touchX <= 168)) {
			InputHandler.keyUp(54);
		} else if ((touchX > 168) && (touchX <= 192)) {
			InputHandler.keyUp(55);
		} else if ((touchX > 192) && (touchX <= 216)) {
			InputHandler.keyUp(56);
		} else if ((touchX > 216) && (touchX <= 240)) {
			InputHandler.keyUp(57);
		}
	}

	/**
	 * Cheat keys are handled before the state's own input.
	 */
	private final void handleStateTransitions() {
		if (GameState.cheatMode) {
			handleCheatKeys();
		}
		switch (GameState.state) {
		case 5:
			return;
		case 0:
			if ((InputHandler.isPressed(262144))
					|| (InputHandler.isPressed(65536))) {
				setState((byte) 6);
				this.mainScreen.openTitle();
				this.mainScreen.enterMenu();
				return;
			}
			break;
		case 97:
			handleGameInput();
			break;
		// Key bit 16 resumes play from state 96. In tutorial step 1 this press also queues step 2.
		case 96:
			if (InputHandler.isPressed(16)) {
				GameState.state = 97;
				if ((gameMode == 2) && (missionStage == 1)) {
					setPendingStage((byte) 2);
					return;
				}
			}
			break;
		// Every accepted key, including 131072, leads to the title; the prompt's answer does not
		// change soundEnabled here.
		case 1:
			if ((InputHandler.isPressed(65536))
					|| (InputHandler.isPressed(512))
					|| (InputHandler.isPressed(262144))) {
				setState((byte) 0);
				return;
			}
			if (InputHandler.isPressed(131072)) {
				setState((byte) 0);
				return;
			}
			break;
		case 10:
			handleWinInput();
			break;
		case 11:
			handleLoseInput();
			break;
		case 12:
			handleCreditsInput();
			break;
		case 95:
			handleCongratsInput();
			break;
		// Resuming restores the state stored by hideNotify. For splash, menu and title states the
		// Sound object is rebuilt and the music restarted, since hideNotify stopped it.
		case 101:
			if ((InputHandler.isPressed(262144))
					|| (InputHandler.isPressed(65536))
					|| (InputHandler.isPressed(512))) {
				GameState.state = GameState.previousState;
				if ((sound != null) && Sound.enabled && soundEnabled
						&& ((GameState.state == 100)||(GameState.state == 6)||(GameState.state == 0))) {
					sound.close();
					sound = null;
					ensureSound();
					sound.play(musicIndex, -1);
				}
				InputHandler.clearKeys();
			}
			break;
		case 9:
			this.mainScreen.handleStateInput();
			break;
		case 7:
			this.mainScreen.handleInput();
			break;
		case 6:
			this.mainScreen.handleInput();
			GameState.tick();
		}
	}

	/**
	 * The game draws into a 128 by 116 area. The clip is widened to 240 by 320 only for the splash
	 * image, which is centred in that area with a TOP | LEFT anchor.
	 */
	private final void paintSplash() {
		Renderer.fillRect(0, 0, 128, 116,
				7342641);
		if (Images.splash != null) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(Images.splash,
					(128 - Images.splash.getWidth()) / 2,
					(116 - Images.splash.getHeight()) / 2, 20);
		}
	}

	private final void paintSoundPrompt() {
		Renderer.fillRect(0, 0, 128, 116, 0);
		yellowFont.drawString(graphics, "ENABLE SOUND?",
				(128 - blueFont.stringWidth("ENABLE SOUND?".toCharArray())) / 2,
				58, 20);

		MainScreen.drawSoftKeys(graphics, Strings.soundOptions[0],
				Strings.soundOptions[1]);
	}

	/**
	 * The level background is drawn first, then the foreground and players are clipped to the play
	 * area. The corner image goes last, at the bottom-right with a 1 px right margin.
	 */
	private final void paintGame() {
		GameState.timerFrame = 0;

		level.paint(graphics);

		graphics.setClip(0, 0, 128, 116);
		level.paintForeground();

		paintPlayers();

		graphics.setClip(0, 0, 128, 116);

		graphics.drawImage(Images.cornerImage, 128
				- Images.cornerImage.getWidth() - 1, 116
				- Images.cornerImage.getHeight(), 20);
	}

	private final void paintLoading() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 116);

		yellowFont.drawString(graphics, "CAPTURE THE FLAG", 64, 77, 33);
		graphics.setColor(16711680);

		// The bar width is timer * 128 / 20: 64 px at tick 10 and the full width at tick 20.
		graphics.fillRect(0, 87, GameState.timer * 128 / 20, 5);

		graphics.fillRect(0, 86, GameState.timer * 128 / 20, 6);

		graphics.setColor(13421772);
		graphics.drawRect(-1, 86, 129, 6);
		if (GameState.nextState == 97) {
			if (gameMode == 2) {
				yellowFont.drawString(graphics, Strings.menuItems[11],
						64, 29, 17);
			} else {
				yellowFont.drawString(
						graphics,
						Strings.worldNames[(GameState.levelNumber - 1) / 3]
								+ " " + (1 + (GameState.levelNumber - 1) % 3),
						64, 29, 17);
			}
		}
		graphics.setClip(0, 0, 128, 116);
	}

	/**
	 * Three layouts: type 2 is a lower panel with both soft-key labels, type 4 is bare tutorial
	 * text, and all other types are a larger panel with one label. 262145 is 0x40001, so drawPanel
	 * draws the panelColors1 frame and the SHADOW_RECT_G fill.
	 */
	public final void paintMessage() {
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;
		int n = 0;
		if (messageText != null) {
			if (messageType == 2) {
				drawPanel(graphics, 0, 64, 128, 51, 262145);

				blueFont.drawText(graphics, messageText, 5, 87, 118, 38, 17);

				yellowFont.drawString(graphics, Strings.softKeys[1],
						5, 106 - blueFont.lineHeight + 5, 20);

				n = blueFont.stringWidth(Strings.softKeys[0].toCharArray());
				yellowFont.drawString(graphics, Strings.softKeys[0],
						123 - n, 106 - blueFont.lineHeight + 5, 20);
			} else if (messageType == 4) {
				graphics.setClip(0, 0, 128, 116);
				yellowFont.drawText(graphics, messageText, 5,
						61, 118, 89, 17);
				if (messageBlinking) {
					// The font alternates every two frames, blue when blinkCounter % 4 is 0 or 1.
					// The stage change happens here in paint, so it depends on repaints running.
					if (blinkCounter % 4 < 2) {
						blueFont.drawText(graphics, messageText, 5,
								61, 118, 89, 17);
					} else {
						yellowFont.drawText(graphics, messageText, 5,
								61, 118, 89, 17);
					}
					this.blinkCounter += 1;
					if (blinkCounter > 20) {
						missionStage = pendingStage;

						showMessage(Strings.tutorialSteps[(missionStage - 1)],
								-1, (byte) 4);
						blinkCounter = 0;
						messageBlinking = false;
					}
				}
			} else {
				drawPanel(graphics, 0, 32, 128, 78, 262145);

				blueFont.drawText(graphics, messageText, 13, 33, 96, 78, 3);

				n = yellowFont.stringWidth(Strings.softKeys[0].toCharArray());
				yellowFont.drawString(graphics, Strings.softKeys[0],
						123 - n,
						106 - blueFont.lineHeight, 20);
			}
		}
	}

	/**
	 * In tutorial mode, type 3 messages are dropped unless their command is 1, 2 or 7. An open
	 * type 1 or 4 message is replaced; any other open message wins, and the new one is discarded.
	 */
	public static final void showMessage(String text, int cmd, byte type) {
		if ((gameMode == 2) && (type == 3) && (cmd != 2) && (cmd != 1) && cmd != 7) {
			return;
		}
		if (messageText != null) {
			if ((messageType == 1)||(messageType == 4)) {
				messageText = null;
			} else {
				return;
			}
		}
		messageType = type;
		messageText = text;
		messageCommand = (byte) cmd;
		Logger.log("Create a message{messageType ==" + messageType
				+ "messageInfo ==" + messageText + "messageComand ==" + messageCommand);
	}

	/**
	 * When fromMenu is set, the existing scoreParts array is reused, so it must already exist.
	 * Example: collected 3, lives 2, stars 1, hits 4 gives 150 + 20 + 25 - 40 = 155. A negative
	 * total is clamped to 0, and only a win (state 10) adds it to bonusScore.
	 */
	private final void recordScore(byte paramByte) {
		if (!GameState.fromMenu) {
			scoreParts = new int[] { collected, lives, stars, hits, 0 };
		}
		scoreParts[4] = (scoreParts[0] * 50 + scoreParts[1] * 10
				+ scoreParts[2] * 25 + scoreParts[3] * -10);
		if (scoreParts[4] < 0) {
			scoreParts[4] = 0;
		}
		if (paramByte == 10) {
			bonusScore += scoreParts[4];
		}
	}

	/**
	 * Rows are blueFont.lineHeight + 7 apart, and row r is drawn at y = r * that + 12. Labels are
	 * left-anchored at x 5 and values right-anchored at x 123.
	 */
	private final void paintWin() {
		Renderer.fillRect(0, 0, 128, 116, 0);

		this.mainScreen.paintBackground(graphics);
		String str1 = null;
		if (gameMode == 1) {
			if (GameState.levelNumber > GameState.maxLevel) {
				Renderer.drawHeader("{YOU WIN}", "NEXT",
						Strings.softKeys[1], 3, 10);
			} else if (GameState.worldUnlocked < (GameState.highestLevel - 1) / 2 + 1) {
				if (GameState.worldUnlocked < GameState.worldCount) {
					Renderer.drawHeader("{YOU WIN}", "NEXT",
							Strings.softKeys[1], 3, 10);
				} else {
					Renderer.drawHeader("{YOU WIN}", "NEXT ",
							Strings.softKeys[1], 3, 10);
				}
			} else {
				Renderer.drawHeader("{YOU WIN}", "NEXT ",
						Strings.softKeys[1], 3, 10);
			}
		} else {
			Renderer.drawHeader("{YOU WIN}", null, Strings.softKeys[1], 3, 10);
		}
		int i = 0;
		int j = blueFont.lineHeight + 3 + 4;
		if (scoreParts != null) {
			int k = 0;
			blueFont.drawString(graphics, Strings.scoreLabels[0], 5,
					j + 12, 20);
			blueFont.drawString(graphics, Strings.scoreLabels[1], 5, j
					* 2 + 12, 20);
			blueFont.drawString(graphics, scoreParts[0] + " X 50", 123,
					j + 12, 24);
			blueFont.drawString(graphics, scoreParts[1] + " X 10", 123,
					j * 2 + 12, 24);

			blueFont.drawString(graphics, Strings.scoreLabels[3], 5, j
					* 3 + 12, 20);
			blueFont.drawString(graphics, scoreParts[3] + " X -10",
					123, j * 3 + 12, 24);

			blueFont.drawString(graphics, Strings.scoreLabels[4], 5, j
					* 4 + 12, 20);
			blueFont.drawString(graphics, scoreParts[4] + "", 123,
					j * 4 + 12, 24);
			if (gameMode == 1) {
				blueFont.drawString(graphics, Strings.scoreLabels[5], 5, j
						* 5 + 12, 20);
				blueFont.drawString(graphics, bonusScore + "", 123,
						j * 5 + 12, 24);
			}
		}
	}

	/**
	 * The body image for worldUnlocked is loaded on first display and kept in Images.bodyImages.
	 * The index is worldUnlocked - 1, so worldUnlocked must be at least 1. The image is centred on
	 * (64, 58), and the name sits higher by the image's full height.
	 */
	private final void paintCongratulations() {
		this.mainScreen.paintBackground(graphics);
		int i = 0;
		Renderer.drawHeader("CONGRATULATIONS",
				"NEXT ", Strings.softKeys[1], 3, 95);
		if (Images.bodyImages[(GameState.worldUnlocked - 1)] == null) {
			Images.bodyImages[(GameState.worldUnlocked - 1)] = Images.loadImage("res/ui/body" + GameState.worldUnlocked);
		}
		graphics.setClip(0, 0, 128, 116);

		graphics.drawImage(Images.bodyImages[(GameState.worldUnlocked - 1)], 64, 58,
				3);

		blueFont.drawText(graphics, "YOU'VE UNLOCKED A NEW CHARACTER!", 20, 77,
				88, 29, 3);

		blueFont.drawString(
				graphics,
				Strings.characterNames[(GameState.worldUnlocked - 1)],
				(128 - blueFont
						.stringWidth(Strings.characterNames[(GameState.worldUnlocked - 1)].toCharArray())) / 2,
				58 - Images.bodyImages[(GameState.worldUnlocked - 1)].getHeight(), 20);
	}

	/**
	 * From the menu only the right label is shown; otherwise the header offers a return to the
	 * menu.
	 */
	private final void paintLose() {
		Renderer.fillRect(0, 0, 128, 116, 0);
		this.mainScreen.paintBackground(graphics);
		int i = 0;
		if (GameState.fromMenu) {
			Renderer.drawHeader("{YOU LOSE}", null,
					Strings.softKeys[1], 3, 11);
		} else {
			Renderer.drawHeader("{YOU LOSE}", "MENU",
					Strings.loseKeys[1], 3, 11);
		}
		int j = 0;
		int k = blueFont.lineHeight + 3 + 4;
		if (scoreParts != null) {
			int m = 0;
			blueFont.drawString(graphics, Strings.scoreLabels[0], 5,
					k + 12, 20);
			blueFont.drawString(graphics, Strings.scoreLabels[1], 5, k
					* 2 + 12, 20);

			blueFont.drawString(graphics, scoreParts[0] + " X 50", 123,
					k + 12, 24);
			blueFont.drawString(graphics, scoreParts[1] + " X 10", 123,
					k * 2 + 12, 24);

			blueFont.drawString(graphics, Strings.scoreLabels[3], 5, k
					* 3 + 12, 20);
			blueFont.drawString(graphics, scoreParts[3] + " X -10",
					123, k * 3 + 12, 24);

			blueFont.drawString(graphics, Strings.scoreLabels[4], 5, k
					* 4 + 12, 20);

			blueFont.drawString(graphics, scoreParts[4] + "", 123,
					k * 4 + 12, 24);
			if (gameMode == 1) {
				blueFont.drawString(graphics, Strings.scoreLabels[5], 5, k
						* 5 + 12, 20);
				blueFont.drawString(graphics, bonusScore + "", 123,
						k * 5 + 12, 24);
			}
		}
	}

	/**
	 * j is the height of the wrapped credits plus 30 px. The scroller is created once, starting at
	 * -j + 10, and handleCreditsInput discards it so the next visit starts over. The font clip
	 * limits the text to a window 116 - 2k px tall below the header.
	 */
	public final void paintCredits() {
		this.mainScreen.paintBackground(graphics);
		Renderer.drawHeader("CONGRATULATIONS", "MENU",
				null, 3, 12);
		int i = 0;
		int j = blueFont.wrap(creditsText, 128).length
				* (blueFont.lineHeight + 3)
				+ 30;
		int k = 18 + Images.menuBanner.getHeight() - 5;
		int m = 116 - k * 2;
		if (creditsScroller == null) {
			creditsScroller = new CreditsScroller();
			creditsScroller.start = (-j + 10);
		}
		creditsScroller.update();
		blueFont.setClip(true, 10, k + 4, 128, m);

		blueFont.drawText(graphics, creditsText, 10, k * 3
				+ creditsScroller.position, 108, j, 3);

		blueFont.setClip(false, 0, 0, 0, 0);
	}

	/**
	 * Three separate passes make every overlay draw above every player, and every off-screen arrow
	 * above every overlay.
	 */
	private final void paintPlayers() {
		for (int i = 0; i < players.length; i++) {
			if (!players[i].removed) {
				if (players[i].visible) {
					players[i].paint();
				}
				if (GameState.showBounds) {
					graphics.setClip(0, 0, 500, 500);

					Renderer.fillRect(players[i].position.x - level.cameraX,
							players[i].position.y
									- level.cameraY, 5, 5, 255);

					Renderer.fillRect(players[i].position.x - level.cameraX
							- players[i].width / 2, players[i].position.y
							- level.cameraY
							- players[i].height,
							players[i].width,
							players[i].height, 16711935);
				}
				if (players[i].effect != null) {
					players[i].effect.paint(graphics, level.cameraX,
							level.cameraY);
				}
			}
		}

		for (int j = 0; j < players.length; j++) {
			if (!players[j].removed) {
				players[j].paintOverlay();
			}
		}

		for (int k = 0; k < players.length; k++) {
			if ((!players[k].removed) && (!players[k].visible)) {
				paintOffscreenArrow(k);
			}
		}
	}

	/**
	 * 99999 means no edge was chosen; a player inside the view on both axes gets no arrow. The
	 * arrow sheet holds five equal frames side by side: frame 0 marks friendly players and frame 1
	 * the others. Example: a player right of the view and above it gets the arrow in the top-right
	 * corner.
	 */
	private final void paintOffscreenArrow(int paramInt) {
		int i = 0;
		int j = 0;
		int k = players[paramInt].position.x;
		int m = players[paramInt].position.y;

		int n = 99999;
		int i1 = 99999;
		if (k > level.cameraX
				+ 128) {
			if (m < level.cameraY) {
				n = 128 - Images.arrowImage.getWidth() / 5;
				i1 = 0;
			} else if (m > level.cameraY + 116) {
				n = 128 - Images.arrowImage.getWidth() / 5;
				i1 = 116 - Images.arrowImage.getHeight();
			} else {
				n = 128 - Images.arrowImage.getWidth() / 5;
				i1 = m - level.cameraY;
			}
		} else if (k < level.cameraX) {
			if (m < level.cameraY) {
				n = 0;
				i1 = 0;
			} else if (m > level.cameraY + 116) {
				n = 0;
				i1 = 116 - Images.arrowImage.getHeight();
			} else {
				n = 0;
				i1 = m - level.cameraY;
			}
		} else if (m < level.cameraY) {
			n = k - level.cameraX;
			i1 = 0;
		} else if (m > level.cameraY + 116) {
			n = k - level.cameraX;
			i1 = 116 - Images.arrowImage.getHeight();
		}
		if ((n == 99999) || (i1 == 99999)) {
			return;
		}
		int i2 = Images.arrowImage.getWidth() / 5;

		Renderer.drawRegion(
				graphics,
				Images.arrowImage,
				(players[paramInt].friendly ? 0 : 1) * i2,
				0,
				i2,
				Images.arrowImage.getHeight(),
				0, n, i1, 20);
	}

	/**
	 * timer advances once per paint and wraps after 15. The prompt is visible while timer is 1 to
	 * 6 and hidden from 7 to 15, so it blinks on 6 of every 15 frames.
	 */
	private final void paintTitleScreen() {
		graphics.setColor(6908265);

		graphics.fillRect(0, 0, 128, 116);

		graphics.drawImage(Images.titleImage, 64, 0, 17);

		graphics.drawImage(Images.bottomImage, 64, 116, 33);

		if (++GameState.timer < 7) {
			yellowFont.drawText(graphics, "PRESS {5 OR CENTER KEY} TO CONTINUE",
					5, 87, 118,
					4 * yellowFont.lineHeight, 17);
		}

		if (GameState.timer > 14)
			GameState.timer = 0;
	}

	private final void updatePlayers() {
		for (int i = 0; i < players.length; i++)
			if (!players[i].removed) {
				players[i].update();
			}
	}

	/**
	 * In tutorial step 1, key bit 16 toggles between states 96 and 97 instead of moving the
	 * player. The current step text is shown again whenever no message is open.
	 */
	private final void handleGameInput() {
		if (gameMode != 2) {
			handlePlayerControls();
		} else {
			if (missionStage > 1) {
				handlePlayerControls();
			} else if (InputHandler.isPressed(16)) {
				if (GameState.state != 96) {
					setState((byte) 96);
				} else {
					setState((byte) 97);
				}
			}
			if (messageText == null) {
				showMessage(Strings.tutorialSteps[(missionStage - 1)],
						-1, (byte) 4);
			}
		}

		// Opening options assumes the Sound object exists, since sound.stop is called without a
		// null check.
		if (InputHandler.isPressed(65536)) {
			GameState.state = 9;
			if (this.mainScreen.optionsMenu != null) {
				this.mainScreen.optionsMenu.setSelection(0);
			}
			sound.stop();
		}
	}

	public final void goToGame() {
		GameState.state = 97;
	}

	/**
	 * Active only in cheat mode: one key resets progress to the first world, one toggles
	 * invincibility, and two force a win or a loss.
	 */
	private final void handleCheatKeys() {
		if (InputHandler.isPressed(8192)) {
			GameState.highestLevel = 2;

			GameState.worldUnlocked = 1;
		}

		if (InputHandler.isPressed(2048)) {
			if (player != null) {
				player.invincible = (!player.invincible);
			}
			if (InputHandler.isPressed(2048))
				return;
		}

		if (InputHandler.isPressed(16384)) {
			setState((byte) 10);
			return;
		}

		if (InputHandler.isPressed(32768))
			setState((byte) 11);
	}

	private final void handlePlayerControls() {
		// While stunned, each frame with key bit 512 or 262144 pressed or held cuts speed by 2
		// while it is above 5, for example 9 to 7 to 5. No other input is handled.
		if (player.isStunned()) {
			if ((InputHandler.isPressed(512))
					|| (InputHandler.isPressed(262144))
					|| (InputHandler.isHeld(512))
					|| (InputHandler.isHeld(262144))) {
				byte b = player.speed;
				if (b > 5) {
					player.speed = ((byte) (b - 2));
				}
			}
			return;
		}

		if ((player.stuckA == 1) || (player.stuckB == 1)) {
			return;
		}

		if ((InputHandler.isTriggered(2))
				&& (!player.canJump)) {
			player.doAction(16);
		}

		// stepCount rises once per frame a direction bit is pressed or held, and drops to 0 when
		// that key is released. The tutorial's step 2 reads it.
		if ((InputHandler.isPressed(4))
				|| (InputHandler.isHeld(4))) {
			player.doAction(2);

			Player.stepCount += 1;
		} else if ((InputHandler.isPressed(8))
				|| (InputHandler.isHeld(8))) {
			player.doAction(4);

			Player.stepCount += 1;
		}

		if (!InputHandler.isReleased(2)) {
			if ((InputHandler.isReleased(8)) || (InputHandler.isReleased(4))) {
				Player.stepCount = 0;
			}
		}

		if (InputHandler.keyDown(InputHandler.keyCodes[0])) {
			player.doAction(8);

			player.doAction(2);
			if (player.idle) {
				player.idle = false;
			}
		} else if (InputHandler.keyDown(InputHandler.keyCodes[1])) {
			player.doAction(8);

			player.doAction(4);
			if (player.idle) {
				player.idle = false;
			}
		}

		// Each of these inputs adds to jumpCount, once per frame while held, which the tutorial's
		// step 3 reads.
		if (InputHandler.isPressed(1)) {
			player.doAction(8);

			if (player.idle) {
				player.idle = false;
			}
			Player.jumpCount += 1;
		}
		if (InputHandler.isHeld(1)) {
			player.doAction(32);

			Player.jumpCount += 1;
		}

		if (InputHandler.isHeld(32)) {
			player.doAction(32);

			player.doAction(2);

			Player.jumpCount += 1;
		} else if ((InputHandler.isHeld(128))) {
			player.doAction(32);

			player.doAction(4);

			Player.jumpCount += 1;
		}

		if (InputHandler.isPressed(32)) {
			player.doAction(8);

			player.doAction(2);
			player.facing = 1;
			if (player.idle) {
				player.idle = false;
			}
			Player.jumpCount += 1;
		} else if (InputHandler.isPressed(128)) {
			player.doAction(8);

			player.doAction(4);
			player.facing = 0;
			player.idle = false;

			Player.jumpCount += 1;
		}

		if ((InputHandler.isPressed(512))
				|| (InputHandler.isPressed(262144))
				|| (InputHandler.isHeld(512))
				|| (InputHandler.isHeld(262144))) {
			player.doAction(1);
			// Using the action in tutorial step 5 queues step 7.
			if ((missionStage == 5) && (gameMode == 2)) {
				setPendingStage((byte) 7);
			}
		}
	}

	private final void handleWinInput() {
		if (InputHandler.isPressed(65536)
				|| InputHandler.isPressed(262144)) {
			if (gameMode == 1) {
				// setState(10) has already advanced levelNumber, so passing the last level saves
				// bonusScore and rolls the credits.
				if (GameState.levelNumber > GameState.maxLevel) {
					new SaveData().saveScore(MainScreen.selectedCharacter, bonusScore);
					setState((byte) 12);
				} else {
					// Worlds here unlock every two levels: highestLevel 3 gives (3 - 1) / 2 + 1 =
					// 2. With worldUnlocked 1 and more worlds left, the congratulations screen is
					// shown and worldUnlocked is raised to 2 before it is painted.
					if (GameState.worldUnlocked < (GameState.highestLevel - 1) / 2 + 1) {
						if (GameState.worldUnlocked < GameState.worldCount) {
							setState((byte) 95);

							GameState.worldUnlocked = ((byte) ((GameState.highestLevel - 1) / 2 + 1));
						} else {
							setState((byte) 97);
						}
					} else {
						setState((byte) 97);
					}
					// Level and progress are saved after either branch. In mode 2, confirming a
					// win does nothing.
					new SaveData().saveLevel();

					saveProgress();
				}
			}
		} else if (InputHandler.isPressed(131072))
			MainMIDlet.instance.gamecanvas.setState((byte) 6);
	}

	private final void handleCongratsInput() {
		if (InputHandler.isPressed(65536)
				|| InputHandler.isPressed(262144)) {
			if (gameMode == 1) {
				if (GameState.levelNumber > GameState.maxLevel) {
					setState((byte) 12);
				} else {
					setState((byte) 97);
				}
			}
		} else if (InputHandler.isPressed(131072))
			MainMIDlet.instance.gamecanvas.setState((byte) 6);
	}

	/**
	 * Discarding the scroller makes the next credits visit start from the top, and clearing
	 * Config.showCredits ends the credits flag set in setState(12).
	 */
	private final void handleCreditsInput() {
		if ((InputHandler.isPressed(65536))
				|| (InputHandler.isPressed(262144))) {
			this.creditsScroller = null;
			MainMIDlet.instance.gamecanvas.setState((byte) 6);
			this.creditsScroller = null;
			Config.showCredits = false;
		}
	}

	/**
	 * Confirming asks whether to return to the menu (command 5). The other key restarts via
	 * command 6, or, when started from the menu, returns directly.
	 */
	private final void handleLoseInput() {
		if ((InputHandler.isPressed(65536))
				|| (InputHandler.isPressed(262144))) {
			showMessage("DO YOU WANT TO RETURN TO THE MAIN MENU?", 5,
					(byte) 2);
		} else if (InputHandler.isPressed(131072))
			if (GameState.fromMenu) {
				MainMIDlet.instance.gamecanvas.setState((byte) 6);
			} else
				showMessage("DO YOU WANT TO RESTART?", 6,
						(byte) 2);
	}

	/**
	 * Fills the screen outside the 128 by 116 play area, then prints memory in KB, fps and the
	 * update plus paint time of the last frame.
	 */
	private final void paintDebug() {
		int i = getWidth();

		int j = getHeight();

		graphics.setClip(0, 0, 500, 500);
		Renderer.fillRect(128, 0, i - 128, 116,
				255);
		Renderer.fillRect(0, 116, i, j - 116, 255);

		graphics.setClip(0, 0, 128, 116);

		graphics.setColor(16711680);
		graphics.drawString("totalMemory:"
				+ String.valueOf(Runtime.getRuntime().totalMemory() / 1024L)
				+ "K", 4, 4, 0);

		graphics.drawString("freeMemory:"
				+ String.valueOf(Runtime.getRuntime().freeMemory() / 1024L)
				+ "K", 4, 24, 0);

		graphics.drawString("useMemory:"
				+ String.valueOf(((Runtime.getRuntime().totalMemory() - Runtime
						.getRuntime().freeMemory()) / 1024L))
				+ "K", 4, 44, 0);

		graphics.drawString("FTP:" + String.valueOf(this.fps), 4, 64, 0);

		graphics.drawString("paint time:" + String.valueOf(this.paintTime), 4,
				84, 0);

		graphics.drawString("proc time:" + String.valueOf(this.procTime), 4,
				104, 0);
		if (GameState.state != 97)
			return;
		graphics.setColor(255);
		graphics.drawString("x:" + player.position.x, 4,
				4, 20);

		graphics.drawString("y:" + player.position.y, 4, 24,
				20);
	}

	/**
	 * Shows the details run stored when the loop failed.
	 */
	private final void paintError() {
		Renderer.fillRect(0, 0, 128, 80,
				16777215);

		graphics.setColor(0);
		graphics.drawString("err1:" + GameState.errorCode, 0, 20, 20);

		graphics.drawString("err2:" + GameState.errorText, 0, 40, 20);

		graphics.drawString("game_state:" + GameState.gameStateText, 0, 60, 20);
	}

	public final void setState(byte state) {
		InputHandler.clearKeys();
		// Images are freed except for states drawn over the current screen (2, 3, 4, 7, 8, 9, 96),
		// which still need them.
		switch (state) {
		case 3:
		case 8:
		case 4:
		case 2:
		case 9:
		case 96:
		case 7:
			break;
		default:
			Images.release();
		}
		switch (state) {
		// Game and title states are not entered directly: nextState is set and loading state 98
		// starts at timer 0, so handleLoading performs the switch.
		case 97:
			System.out.println("STATE_GAME");
			GameState.nextState = state;
			GameState.state = 98;
			GameState.timer = 0;
			this.mainScreen.optionsMenu = null;
			if (this.mainScreen.optionsMenu != null) {
				this.mainScreen.optionsMenu.setSelection(0);
			}
			return;
		case 6:
			if (this.skipNextBack) {
				this.skipNextBack = false;
			} else {
				new SaveData().saveSettings();
				GameState.nextState = state;
				GameState.state = 98;
				GameState.timer = 0;
			}
			MainScreen.menuCursor = 1;
			MainScreen.optionCursor = 1;
			MainScreen.levelCursor = 1;
			MainScreen.modeCursor = 1;
			MainScreen.characterCursor = 1;
			return;
		case 10:
		case 11:
			recordScore(state);
			if (messageText != null) {
				messageText = null;
			}
			// Only a mode 1 win advances the level, stopping at maxLevel + 1. From maxLevel this
			// reaches maxLevel + 1, which handleWinInput reads as the end of the game.
			// highestLevel follows it.
			if ((state != 10) || (gameMode != 1)) {
				break;
			}
			if (GameState.levelNumber <= GameState.maxLevel) {
				GameState.levelNumber += 1;
			}
			if (GameState.highestLevel < GameState.levelNumber) {
				GameState.highestLevel = GameState.levelNumber;
			}
			break;
		case 12:
			Config.showCredits = true;
			creditsText = new String();
			creditsText = Strings.credits + "^^^^^^^"
					+ "MORE FUN GAMES" + "^" + "WWW.PUZZLEWORKS.EXAMPLE";
			break;
		case 0:
			new SaveData().saveSettings();
			GameState.nextState = state;
			GameState.state = 98;
			GameState.timer = 0;
			return;

		}

		// States that fall through are entered at once, after a garbage collection.
		System.gc();

		GameState.state = state;
		System.out.println("Goto state:" + state);
	}
	
	public static final void resetCounts()
	  {
	    collected = 0;
	    failedCount = 0;
	  }
	public static final byte getSlot()
	  {
	    return slot;
	  }

	/**
	 * The clip is left on the panel bounds when this returns. Within each group of flag bits only
	 * the first match in the order tested is used. Frame bits 1, 2, 0x10000 and 0x20000 draw
	 * nested rings with cut corners, and bits 4, 8 and 0x10 draw simple two-colour borders. Then a
	 * fill bit outlines inner rings and fills what remains.
	 */
	public static final void drawPanel(Graphics graphics, int x, int y, int w, int h, int p)
	  {
	    
	    graphics.setClip(x, y, w, h);
	   
	    int inset_x = x, inset_y = y, inset_w = w, inset_h = h;

	    if (((p & 1) != 0) || ((p & 2) != 0) || ((p & 0x10000) != 0) || ((p & 0x20000) != 0))
	    {
	      int[] colors = null; int alpha = 0;
	      if ((p & 1) != 0) {
	        colors = panelColors1;
	      }
	      else if ((p & 2) != 0) {
	        colors = panelColors2;
	      }
	      else if ((p & 0x10000) != 0) {
	        colors = gradientColors1;
	      }
	      else if ((p & 0x20000) != 0) {
	        colors = gradientColors2;
	      }
	      for (int n = 0; n < colors.length; n++)
	      {
	        graphics.setColor(colors[n]);
	        int tx = x + n;
	        int ty = y + n;
	        // Ring n of L colours is shortened by L - n - 1 px at each end. With L = 4, the outer
	        // ring starts 3 px in from each corner and the innermost is full length, which rounds
	        // the corners.
	        int tw = w - 1 - (n << 1);
	        int th = h - 1 - (n << 1);

	        graphics.drawLine(tx + colors.length - n - 1, ty, tx + tw - colors.length + n + 1, ty);
	        graphics.drawLine(tx + tw, ty + colors.length - n - 1, tx + tw, ty + th - colors.length + n + 1);
	        graphics.drawLine(tx, ty + colors.length - n - 1, tx, ty + th - colors.length + n + 1);
	        graphics.drawLine(tx + colors.length - n - 1, ty + th, tx + tw - colors.length + n + 1, ty + th);
	      }

	      inset_x += colors.length; inset_y += colors.length;
	      inset_w -= colors.length << 1; inset_h -= colors.length << 1;
	    }
	    else if ((p & 0x4) != 0) {
	      graphics.setColor(borderColors1[0]);
	      graphics.drawRect(x, y, w - 1, h - 1);
	      graphics.setColor(borderColors1[1]);
	      graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
	      graphics.setColor(borderColors1[2]);
	      graphics.drawLine(x + 2, y + 2, x + w - 3, y + 2);

	      inset_x += 2; inset_y += 3; inset_w -= 4; inset_h -= 5;
	    }
	    else if ((p & 0x8) != 0) {
	      graphics.setColor(borderColors2[0]);
	      graphics.drawRect(x, y, w - 1, h - 1);
	      graphics.setColor(borderColors2[1]);
	      graphics.drawRect(x + 1, y, w - 3, h - 2);
	      graphics.setColor(borderColors2[2]);
	      graphics.drawLine(x + 2, y + 1, x + w - 3, y + 1);

	      inset_x += 2; inset_y += 2; inset_w -= 4; inset_h -= 4;
	    }
	    else if ((p & 0x10) != 0) {
	      graphics.setColor(borderColors3[0]);
	      graphics.drawRect(x, y, w - 1, h - 1);
	      graphics.setColor(borderColors3[1]);
	      graphics.drawRect(x + 1, y + 1, w - 3, h - 3);

	      inset_x += 2; inset_y += 2; inset_w -= 4; inset_h -= 4;
	    }

	    int[] fShadowColors = new int[0];
	    if ((p & 0x200) != 0)
	      fShadowColors = SHADOW_RECT_A;
	    else if ((p & 0x400) != 0)
	      fShadowColors = SHADOW_RECT_B;
	    else if ((p & 0x800) != 0)
	      fShadowColors = SHADOW_RECT_C;
	    else if ((p & 0x1000) != 0)
	      fShadowColors = SHADOW_RECT_D;
	    else if ((p & 0x2000) != 0)
	      fShadowColors = SHADOW_RECT_E;
	    else if ((p & 0x4000) != 0)
	      fShadowColors = SHADOW_RECT_F;
	    else if ((p & 0x8000) != 0)
	      fShadowColors = SHADOW_RECT_I;
	    else if ((p & 0x40000) != 0)
	      fShadowColors = SHADOW_RECT_G;
	    else if ((p & 0x80000) != 0)
	      fShadowColors = SHADOW_RECT_H;
	    // Every colour but the last draws a 1 px outline ring moving inward; the last fills the
	    // area that remains.
	    for (int n = 0; n < fShadowColors.length; n++)
	    {
	      if (n == fShadowColors.length - 1) {
	        fillPanel(graphics, fShadowColors[n], inset_x, inset_y, inset_w, inset_h);
	      } else {
	        graphics.setColor(fShadowColors[n] & 0xFFFFFF);
	        graphics.drawRect(inset_x, inset_y, inset_w - 1, inset_h - 1);
	      }
	      inset_x += 1; inset_y += 1; inset_w -= 2; inset_h -= 2;
	    }
	  }

	  /**
	   * A colour with a zero alpha byte draws nothing. Any other alpha fills the rectangle
	   * opaquely with the low 24 bits.
	   */
	  public static final void fillPanel(Graphics graphics, int color, int x, int y, int w, int h)
	  {
	    int alpha;
	    if ((alpha = color & 0xFF000000) == 0)
	      return;
	    if (alpha == -16777216)
	    {
	      graphics.setColor(color & 0xFFFFFF);
	      graphics.fillRect(x, y, w, h);

	      return;
	    }

	    graphics.setColor(color & 0xFFFFFF);
	    graphics.fillRect(x, y, w, h);
	  }

	  /**
	   * Both save helpers create a new SaveData on each call and hand it the work.
	   */
	  public static final void saveProgress()
	  {
	    SaveData sd = new SaveData();
	    sd.saveProgress();
	  }

	  public static final void saveGame()
	  {
	    SaveData sd = new SaveData();
	    sd.saveAll();
	  }
}

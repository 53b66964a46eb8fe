/*
 * Runs the game's screen: a dedicated thread loops on run(), and each frame it polls keys, lets
 * any open message box take the input, advances the logic for the current GameState.state and then
 * repaints synchronously. paint() picks a draw routine from the same state value, so logic and
 * drawing both key off that single field. Other states are reached through setState(), which sends
 * the menu, intro and gameplay through loading state 98, where advanceLoading() spreads unloading
 * and loading over several frames. Scores, the hero, units, the map and the message box live in
 * static fields shared with other classes. drawFramedRect() and the palette tables supply the
 * bordered panels used by dialogs.
 */
package unnamed;

import Default.MainMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as both the display and the Runnable for gameThread, so the static fields below are touched
 * by the loop thread in updateGame() and by the system's paint callbacks.
 */
public final class Game
  extends Canvas
  implements Runnable {
  public static boolean ready = false;
  /**
   * Cleared by the first setState(6) call, which then skips the save reload and the loading pass
   * that later calls do; showNotify() reads it through MainMIDlet.instance.
   */
  private boolean firstEntry = true;
  private MainMIDlet midlet;
  private Thread gameThread;
  public static boolean urlEnabled = true;
  public static boolean soundEnabled = true;
  public static Graphics currentGraphics;
  /**
   * Draws and drives the menu, help and in-game sub-screens; paint(), handleKeys() and
   * processMessage() all forward to this one instance.
   */
  private MenuScreen overlay = new MenuScreen();

  /**
   * Read once when the class initialises, so every screen shares these two font instances; the
   * String class object only supplies getResourceAsStream for the absolute resource paths.
   */
  public static Font blueFont = new Font(new DataInputStream("".getClass().getResourceAsStream("/res/blue.ssf")), (int[][]) null);
  public static Font yellowFont = new Font(new DataInputStream("".getClass().getResourceAsStream("/res/yellow.ssf")), (int[][]) null);

  /**
   * Target milliseconds per loop pass; run() sleeps off whatever the pass did not use, so 100
   * gives at most about ten updates a second.
   */
  public static int frameDelay = 100;
  /**
   * Advanced once per loop pass and wrapped with a modulo so it stays below 100000000.
   */
  public static int frameCounter = 0;
  public boolean stopped = false;
  /**
   * While true, updateGame() returns at once, but run() still repaints every pass.
   */
  private boolean suspended = false;
  /**
   * Chooses the camera target in updateGameplay(): units[0] when set, otherwise
   * units[GameState.focusIndex].
   */
  private boolean useFirstTarget = false;

  /**
   * Per-level tallies that unloadLevel() zeroes; recordScore() turns them into a score and
   * checkMissionEnd() compares treasures and escaped against GameState.missionGoal.
   */
  public static int treasures = 0;
  public static int escaped = 0;
  public static int coins = 0;
  public static int deaths = 0;
  public static byte combo = 0;
  public static int totalScore = 0;

  public static AnimationData stage = null;
  public static AnimationData[] stages;
  public static AnimationData[] backupStages;

  public static Enemy hero = null;
  public static Enemy[] units = null;
  public static GameMap scene = null;
  public String infoText;

  /**
   * Mode 1 advances GameState.level on a win and shows the running total; mode 2 steps through
   * Strings.tutorialSteps using missionStage.
   */
  public static byte gameMode = 1;
  /**
   * One-based step number; Strings.tutorialSteps is indexed with missionStage - 1.
   */
  public static byte missionStage = 0;

  public static Sound music = null;
  public static byte musicTrack = 0;
  /**
   * musicPaths, musicParams and musicLoops are parallel arrays with one entry each, passed
   * together to the Sound constructor in advanceLoading().
   */
  public static String[] musicPaths = new String[] { "/res/sound/splash.MID" };
  /**
   * musicTrack is read while the class initialises, so this entry holds the value musicTrack had
   * at that moment.
   */
  public static int[][] musicParams = new int[][] { { musicTrack, 0, 0 } };
  public static boolean[] musicLoops = new boolean[] { true };

  public static String urlProperty;

  /**
   * elapsedMs and frameTicks build up in run() until the fps figure is computed; paintTimeMs holds
   * the last pass's update-and-paint time, and all three are only shown by drawDebugInfo().
   */
  private int elapsedMs;
  private int frameTicks;
  private int fps;
  private long paintTimeMs;
  private long procTimeMs;
  private int idleTicks;
  /**
   * Holds the next tutorial step until drawMessage() has finished blinking and commits it to
   * missionStage.
   */
  public static byte pendingMission = 0;
  public static int pointerX;
  public static int pointerY;
  public static Image tempImage;
  /**
   * Null means no message is open. Types 1 and 4 leave the game running; any other type is modal
   * and processMessage() eats the frame's input until it closes.
   */
  private static String messageText;
  public static byte messageType;
  /**
   * Counts frames for messages that close by themselves: type 1 messages and those with command 2.
   */
  private static short messageTimer = 0;
  private static boolean confirmAllowed = true;
  /**
   * Chooses what happens when a modal message is confirmed; see processMessage().
   */
  private static byte messageCommand;
  /**
   * Counts frames of the blink that drawMessage() shows before a tutorial step changes.
   */
  public int blinkCounter = 0;
  public static boolean pendingTransition = false;
  /**
   * Layout: [treasures, coins, combo, deaths, total]; recordScore() fills it and the win and lose
   * screens print it.
   */
  public static int[] scoreBreakdown = null;
  /**
   * Created on the first paint of the congratulations screen and dropped by handleCongratsInput(),
   * so each visit scrolls from the start.
   */
  private Scroller scroller;
  private static byte lastHeld = -1;

  // Fill colours (ARGB); the last entry of each list is filled, the others are outlined
  public static final int[] shadowPalette = new int[] { -1721106721 };
  public static final int[] blueFillPalette = new int[] { -11820306, -1721106721 };
  public static final int[] orangeFillPalette = new int[] { -27280, -13649 };
  public static final int[] glowPalette = new int[] { -863568661 };
  public static final int[] goldFillPalette = new int[] { -671641 };
  public static final int[] greenFillPalette = new int[] { -8854420, -8854420, -5640031 };
  public static final int[] darkRedFillPalette = new int[] { -1473172179 };
  public static final int[] pinkFillPalette = new int[] { -2131798320 };
  public static final int[] cyanFillPalette = new int[] { -11820306, -1065222159 };

  // Border colours, outermost first
  public static final int[] effectPalette = new int[] { 10502920, 14061601, 15717718, 8860168 };
  public static final int[] bannerPalette = new int[] { 481140, 2210006, 5682415, 1543578 };
  public static final int[] panelBorderPalette = new int[] { 6897681, 12552498, 16245900 };
  public static final int[] backdropPalette = new int[] { 1332008, 3646011, 11137185 };
  public static final int[] outlinePalette = new int[] { 0, 16777215 };
  public static final int[] blueBorderPalette = new int[] { 0, 5693679, 1546881 };
  public static final int[] pinkBorderPalette = new int[] { 0, 15685328, 9312154 };

  /**
   * Zeroes only the two goal counters; unloadLevel() zeroes all five tallies.
   */
  public static final void resetCounters() {
    treasures = 0;
    escaped = 0;
  }

  public static final byte getLastHeld() {
    return lastHeld;
  }

  /**
   * flags picks at most one border style and at most one fill palette; the fill is inset inside
   * whatever border was drawn. Example with flags 262145 (0x40001), x 0, y 123, width 176, height
   * 81: bit 0x1 draws the four rings of effectPalette, so the inner area becomes x 4, y 127, width
   * 168, height 73, and bit 0x40000 fills that area with the single colour of darkRedFillPalette.
   */
  public static final void drawFramedRect(Graphics graphics, int x, int y, int width, int height, int flags) {
    // Replaces the caller's clip with the frame's own bounds, so nothing spills outside; callers
    // that draw afterwards must set their own clip.
    graphics.setClip(x, y, width, height);
    int[] borderColors = null;
    int i = 0;
    int innerX = x;
    int innerY = y;
    int innerWidth = width;
    int innerHeight = height;
    // The four ring styles come first in the order 0x1, 0x2, 0x10000, 0x20000 and only the first
    // set bit counts; the panel styles 0x4, 0x8 and 0x10 apply only when none of these is set.
    if (((flags & 0x1) != 0) || ((flags & 0x2) != 0) || ((flags & 0x10000) != 0) || ((flags & 0x20000) != 0)) {
      if ((flags & 0x1) != 0) {
        borderColors = effectPalette;
      } else if ((flags & 0x2) != 0) {
        borderColors = bannerPalette;
      } else if ((flags & 0x10000) != 0) {
        borderColors = blueBorderPalette;
      } else if ((flags & 0x20000) != 0) {
        borderColors = pinkBorderPalette;
      }
      for (i = 0; i < borderColors.length; ++i) {
        graphics.setColor(borderColors[i]);

        int lineX = x + i;
        int lineY = y + i;
        // Ring i is inset i pixels on each side. With width 176, ring 0 runs from x to x + 175 and
        // ring 1 from x + 1 to x + 174.
        int lineWidth = width - 1 - (i << 1);
        int lineHeight = height - 1 - (i << 1);
        // Outer rings stop shorter of the corners than inner ones: with four colours, ring 0
        // leaves 3 pixels free at each end of each edge and ring 3 leaves none, which rounds the
        // corners.
        int corner = borderColors.length - i - 1;
        graphics.drawLine(lineX + corner, lineY, lineX + lineWidth - corner, lineY);
        graphics.drawLine(lineX + lineWidth, lineY + corner, lineX + lineWidth, lineY + lineHeight - corner);
        graphics.drawLine(lineX, lineY + corner, lineX, lineY + lineHeight - corner);
        graphics.drawLine(lineX + corner, lineY + lineHeight, lineX + lineWidth - corner, lineY + lineHeight);
      }

      // The fill starts just inside the innermost ring, one pixel in per ring on each side.
      innerX += borderColors.length;
      innerY += borderColors.length;
      innerWidth -= borderColors.length << 1;
      innerHeight -= borderColors.length << 1;
    } else if ((flags & 0x4) != 0) {
      graphics.setColor(panelBorderPalette[0]);
      graphics.drawRect(x, y, width - 1, height - 1);

      graphics.setColor(panelBorderPalette[1]);
      graphics.drawRect(x + 1, y + 1, width - 3, height - 3);

      graphics.setColor(panelBorderPalette[2]);
      graphics.drawLine(x + 2, y + 2, x + width - 3, y + 2);

      innerX += 2;
      innerY += 3;
      innerWidth -= 4;
      innerHeight -= 5;
    } else if ((flags & 0x8) != 0) {
      graphics.setColor(backdropPalette[0]);
      graphics.drawRect(x, y, width - 1, height - 1);
      graphics.setColor(backdropPalette[1]);
      graphics.drawRect(x + 1, y, width - 3, height - 2);
      graphics.setColor(backdropPalette[2]);
      graphics.drawLine(x + 2, y + 1, x + width - 3, y + 1);

      innerX += 2;
      innerY += 2;
      innerWidth -= 4;
      innerHeight -= 4;
    } else if ((flags & 0x10) != 0) {
      graphics.setColor(outlinePalette[0]);
      graphics.drawRect(x, y, width - 1, height - 1);
      graphics.setColor(outlinePalette[1]);
      graphics.drawRect(x + 1, y + 1, width - 3, height - 3);

      innerX += 2;
      innerY += 2;
      innerWidth -= 4;
      innerHeight -= 4;
    }
    // An empty palette makes the fill loop below do nothing when no fill bit is set.
    int[] fillColors = new int[0];

    // Fill bits are also tested in a fixed order and only the first one set is used.
    if ((flags & 0x200) != 0) {
      fillColors = shadowPalette;
    } else if ((flags & 0x400) != 0) {
      fillColors = blueFillPalette;
    } else if ((flags & 0x800) != 0) {
      fillColors = orangeFillPalette;
    } else if ((flags & 0x1000) != 0) {
      fillColors = glowPalette;
    } else if ((flags & 0x2000) != 0) {
      fillColors = goldFillPalette;
    } else if ((flags & 0x4000) != 0) {
      fillColors = greenFillPalette;
    } else if ((flags & 0x8000) != 0) {
      fillColors = cyanFillPalette;
    } else if ((flags & 0x40000) != 0) {
      fillColors = darkRedFillPalette;
    } else if ((flags & 0x80000) != 0) {
      fillColors = pinkFillPalette;
    }

    // Each palette entry moves one pixel inward. greenFillPalette, for example, draws outlines at
    // insets 0 and 1 and fills at inset 2.
    for (i = 0; i < fillColors.length; ++i)
    {
      if (i == fillColors.length - 1)
        fillRectColor(graphics, fillColors[i], innerX, innerY, innerWidth, innerHeight);
      else {
        // Outlines drop the alpha byte and use only the RGB part.
        graphics.setColor(fillColors[i] & 0xFFFFFF);
        graphics.drawRect(innerX, innerY, innerWidth - 1, innerHeight - 1);
      }
      ++innerX;
      ++innerY;
      innerWidth -= 2;
      innerHeight -= 2;
    }
  }

  /**
   * Graphics.setColor takes RGB only, so the alpha byte decides only whether anything is drawn at
   * all.
   */
  public static final void fillRectColor(Graphics graphics, int color, int x, int y, int width, int height) {
    int alpha;
    // A colour with alpha 0 draws nothing.
    if ((alpha = color & 0xFF000000) == 0) return;
    // -16777216 is 0xFF000000, full alpha.
    if (alpha == -16777216) {
      graphics.setColor(color & 0xFFFFFF);
      graphics.fillRect(x, y, width, height);
      return;
    }
    // Any other non-zero alpha also fills with the RGB part alone, so the rectangle comes out
    // opaque.
    graphics.setColor(color & 0xFFFFFF);
    graphics.fillRect(x, y, width, height);
  }

  public static final void openSaveScreen()
  {
    new SaveData().saveSettings();
  }

  public static final void openSaveMenu()
  {
    new SaveData().saveDefaults();
  }

  /**
   * Only states 0 and 6 start music, and only when Sound.supported is set; it plays musicTrack on
   * the shared Sound created during loading.
   */
  public final void updateMusic() {
    if (!Sound.supported) {
      return;
    }

    switch (GameState.state) {
    case 0:
      music.play(musicTrack, -1);
      break;
    case 6:
      music.play(musicTrack, -1);
      break;
    }
  }

  /**
   * Runs before startThread(); the full-screen switch and the preload of resource set 100 (the
   * value paint() treats as the splash state) happen before the first frame.
   */
  public Game(MainMIDlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    Resources.load((byte) 100);

    loadUrlProperty();
  }

  /**
   * urlEnabled ends up true only when the application property exists and is none of the three
   * literals it is compared with; any exception also leaves it false.
   */
  public final void loadUrlProperty() {
    try {
      if (midlet != null) {
        urlProperty = midlet.getAppProperty("URL_ECAP_GMG");
      }
      if (urlProperty == null)
        urlEnabled = false;
      else if ((!urlProperty.equals("0")) && (!urlProperty.equals("null")) && (!urlProperty.equals("")))
        urlEnabled = true;
      else
        urlEnabled = false;
    }
    catch (Exception e) {
      e.printStackTrace();
      urlEnabled = false;
    }
  }

  /**
   * Call once, after construction: each call starts another thread running run(), and they would
   * share every static field.
   */
  public final void startThread()
  {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Pauses by moving to state 101 and remembering the state to return to; handleKeys() restores it
   * once one of the resume keys is pressed.
   */
  public final void hideNotify() {
    KeyInput.clear();

    // Not while loading (98), and not again while already paused, so previousState is never
    // overwritten with 101.
    if (GameState.state != 98) {
      if (GameState.state != 101) {
        GameState.previousState = GameState.state;
        GameState.state = 101;

        if ((Sound.supported) && (soundEnabled) && 
          (music != null)) {
          music.stop();
        }
      }

      Log.debug("hide notify========" + GameState.state);
    }
  }

  /**
   * Clearing the key state means keys that were down when the canvas was hidden do not stay
   * pressed afterwards.
   */
  public final void showNotify() {
    KeyInput.clear();

    if (MainMIDlet.instance.gamecanvas.firstEntry)
    {
      return;
    }
  }

  /**
   * Stores the Graphics in currentGraphics for the draw helpers, then draws according to
   * GameState.state. Exceptions are printed and swallowed so that one bad frame does not end the
   * loop.
   */
  public final void paint(Graphics graphics) {
    currentGraphics = graphics;
    try {
      switch (GameState.state) {
      case 100:
        drawSplash();
        break;
      case 98:
        drawTitle();
        break;
      case 0:
        drawIntro();
        break;
      case 6:
        overlay.paint(currentGraphics);
        break;
      case 7:
        overlay.paint_help(currentGraphics);
        break;
      // States 96 and 97 draw the play field; state 9 draws only the overlay's sub-screen on top
      // of whatever is already on the canvas.
      case 96:
      case 97:
      case 9:
        if (GameState.state != 9) {
          drawGameScene();
        }
        if (GameState.state == 96) {
          break;
        }
        if (GameState.state == 9) {
          overlay.drawCurrentSubScreen(currentGraphics);
          if (messageType == 2) {
            drawMessage();
          }
          break;
        }
        // In state 97 any leftover tempImage is released.
        if (tempImage != null) {
          tempImage = null;
        }

        break;
      case 10:
        drawWinScreen();
        break;
      case 11:
        drawLoseScreen();
        break;
      case 12:
        drawCongratsScreen();
        break;
      case 95:
        drawUnlockScreen();
        break;
      case 1:
        drawSoundPrompt();
        break;
      case 99:
        drawErrorScreen();
        break;
      case 101:
        overlay.clearScreen(currentGraphics);
        // Text for the pause state entered from hideNotify().
        blueFont.drawWrapped(currentGraphics, "PRESS {5 OR CENTER KEY} TO CONTINUE", 7, 82, 156, 6 * blueFont.lineHeight, 17);

        break;
      }

      if (GameState.cheatMode) {
        yellowFont.drawString(currentGraphics, "CHEAT", 2, 2, 20);
      }

      // The message box is drawn after the screen so it sits on top; in state 9 the branch above
      // already drew type 2 messages, and states 101 and 96 show none.
      if ((GameState.state != 9) && (GameState.state != 101) && (GameState.state != 96))
      {
        drawMessage();
      }
      if (GameState.debugInfo)
      {
        drawDebugInfo();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fixed-step loop: the pass time, from the start of the update to the end of the synchronous
   * paint, is subtracted from frameDelay to get the sleep. The loop ends when stopped is set or an
   * exception escapes.
   */
  public final void run() {
    GameState.errorStage = 1;
    long l1 = 0L; long l2 = 0L;
    try {
      while (!this.stopped) {
        l1 = System.currentTimeMillis();

        frameCounter += 1;
        frameCounter %= 100000000;

        // Sampled before updateGame(), so paintTimeMs covers the update as well as the paint.
        l2 = System.currentTimeMillis();

        updateGame();

        repaint();

        // serviceRepaints() blocks until paint() has run, so the update and the paint of one pass
        // never overlap.
        serviceRepaints();

        this.paintTimeMs = (System.currentTimeMillis() - l2);

        // Example: a 30 ms pass with frameDelay 100 sleeps 70 ms and counts the full 100; a 130 ms
        // pass does not sleep and counts 130.
        if ((l2 = System.currentTimeMillis() - l1) < frameDelay) {
          Thread.sleep(frameDelay - l2);
          this.elapsedMs += frameDelay;
        } else {
          this.elapsedMs = ((int)(this.elapsedMs + l2));
        }

        this.frameTicks += 1;

        // Computed every 11 passes: 11 passes of 100 ms give 11 * 1000 / 1100 = 10 fps.
        if ((this.frameTicks > 10) && (this.elapsedMs > 0)) {
          this.fps = (this.frameTicks * 1000 / this.elapsedMs);
          this.frameTicks = 0;
          this.elapsedMs = 0;
        }
      }
    } catch (Exception e) {
      Log.debug("run e1:" + e.toString());
      Log.debug("run e2:" + GameState.errorStage);
      Log.debug("state:" + GameState.state);
      // Records where the failure happened for drawErrorScreen(), which paints state 99.
      GameState.errorState = ("" + GameState.state);
      GameState.errorMessage = ("" + e);
      GameState.state = 99;

      e.printStackTrace();
    }
    // Reached both after stopped is set and after an exception, so the MIDlet exits either way.
    midlet.exit();
  }

  /**
   * Order matters: key state is refreshed first, then an open modal message may use up the frame,
   * and only then do the key handlers and per-state logic run.
   */
  private final void updateGame() {
    if (this.suspended) {
      return;
    }
    KeyInput.update();

    if (processMessage()) {
      return;
    }
    handleKeys();

    switch (GameState.state) {
    case 98:
      advanceLoading();
      break;
    case 0:
      break;
    case 97:
      updateGameplay();
      break;
    // The splash stays up for 21 passes, then moves to the sound prompt (state 1) or, when sound
    // is off, to the intro via setState(0), and its image is released.
    case 100:
      this.idleTicks += 1;

      if (this.idleTicks > 20) {
        if (soundEnabled)
          GameState.state = 1;
        else {
          setState((byte) 0);
        }
        Resources.splash = null;
      }
      break;
    case 5:
      break;
    case 6:
      overlay.updateScroll();
    }
  }

  /**
   * Runs once per pass in state 98 and uses GameState.counter as a script: each step happens on
   * one counter value, so a load is spread over about 30 passes instead of one long stall.
   * setState() resets the counter to 0 before entering.
   */
  private final void advanceLoading() {
    if ((music != null) && (GameState.state == 98)) {
      music.stop();
    }

    GameState.counter += 1;

    // Gameplay path: pass 5 frees the old level, 10 loads resources, 15 builds the map and units,
    // 20 runs one update and settles the map, and 30 switches to state 97 and shows the start
    // message.
    if (GameState.nextState == 97) {
      if (GameState.counter == 5) {
        unloadLevel();
        clearImageCache();
        return;
      }
      if (GameState.counter == 10) {
        Resources.load(GameState.nextState);
        return;
      }
      if (GameState.counter == 15) {
        KeyInput.init();

        stage = AnimationData.load("prop", Resources.propData);

        GameState.reset(0, 100);

        // GameMap is constructed from the level number given as a string.
        scene = new GameMap(GameState.level + "");

        if (!GameState.demoMode) {
          scene.prepare();
        }
        return;
      }
      if (GameState.counter == 20) {
        updateGameplay();
        // Let the map settle before gameplay starts
        scene.settling = true;
        // Updates the map in a blocking loop until it clears scene.settling itself, so the first
        // gameplay frame starts from a settled map.
        while (scene.settling) {
          scene.update();
        }
      }
      else if (GameState.counter == 30) {
        GameState.state = GameState.nextState;

        if (music != null) {
          updateMusic();
        }

        if (gameMode == 2)
        {
          showMessage(Strings.menuItems[11] + " ! " + "START MISSION", 2, (byte) 3);
          return;
        }

        // World and stage labels come from groups of three levels: level 5 gives world index (5 -
        // 1) / 3 = 1 and stage 1 + (5 - 1) % 3 = 2.
        showMessage(Strings.worldNames[((GameState.level - 1) / 3)] + " " + (1 + (GameState.level - 1) % 3) + " ! " + "START MISSION", 2, (byte) 3);

        return;
      }
    }
    else if ((GameState.nextState == 0) || (GameState.nextState == 6)) {
      if (GameState.counter == 5) {
        unloadLevel();

        if (music == null)
          music = new Sound(musicPaths, musicParams, musicLoops, false);
      }
      else if (GameState.counter == 10) {
        Resources.load(GameState.nextState);

        overlay.refresh();
      } else {
        if (GameState.counter == 20) {
          return;
        }
        if (GameState.counter == 30) {
          // Moving the counter to 100 keeps every step above from firing again; drawIntro() then
          // reuses the counter as its blink timer and wraps it back to 0.
          GameState.counter = 100;

          GameState.state = GameState.nextState;

          if (music != null) {
            updateMusic();
          }

          // Only the menu target (6) opens the main menu; the intro draws itself.
          if (GameState.nextState != 0)
          {
            overlay.openMainMenu();

            overlay.activateItem();
          }
        }
      }
    }
  }

  /**
   * Returns true when an open message should use up the frame, so updateGame() skips the key
   * handlers and the state logic. Keys 65536 and 262144 confirm, 131072 dismisses; types 0 and 3
   * cannot be dismissed and type 4 is never closed by keys. Confirming a type 2 message runs
   * messageCommand, and confirming a type 3 one settles the mission.
   */
  public final boolean processMessage()
  {
    if (messageText == null) {
      return false;
    }
    if ((!KeyInput.pressed(65536)) && (!KeyInput.pressed(262144))) {
      if (KeyInput.pressed(131072)) {
        if ((messageType == 0) || (messageType == 3)) {
          return true;
        }
        if (messageType != 4) {
          messageText = null;
          KeyInput.clear();
          return true;
        }
      }
    }
    else {
      // A confirmed type 0 message sends the player to the menu.
      if (messageType == 0)
        setState((byte) 6);
      if (messageType == 2) {
        // Commands 0 and 3 run only while confirmAllowed is true; command 5 also refuses in demo
        // mode. Command 6 starts a fresh load of gameplay.
        switch (messageCommand) {
        case 0:
          if (confirmAllowed)
          {
            new SaveData().clear();
            new SaveData();
            openSaveMenu();
            MenuScreen.levelNumber = 1;
            this.overlay.setScreen((byte) 9);
            totalScore = 0;
          }
          break;

        case 3:
          if (confirmAllowed)
            MainMIDlet.instance.exit();
          break;

        case 5:
          if ((confirmAllowed) && (!GameState.demoMode)) {
            MainMIDlet.instance.gamecanvas.setState((byte) 6);
          }
          break;

        case 6:
          MainMIDlet.instance.gamecanvas.setState((byte) 97);

          break;
        }
      } else if (messageType == 3) {
        switch (messageCommand) {
        case 1:
          // Repeats the checks of checkMissionEnd() in the same order to choose the win screen
          // (10) or the lose screen (11).
          if (treasures >= GameState.missionGoal)
            setState((byte) 10);
          else if (escaped >= GameState.missionGoal)
            setState((byte) 11);
          else if (hero.health <= 0) {
            setState((byte) 11);
          }

          break;
        case 2:
          // In mode 2 the start message leads straight into tutorial step 2: the action counters
          // are zeroed so the next step starts counting from nothing, and false lets the frame go
          // on.
          if (gameMode == 2) {
            messageText = null;
            missionStage = 2;
            showMessage(Strings.tutorialSteps[(missionStage - 1)], -1, (byte) 4);

            hero.actionCount = 0;
            Enemy.moveCount = 0;
            Enemy.attackCount = 0;
            KeyInput.clear();
            return false;
          }

          break;
        }
      }
      // Any confirmed message except type 4 closes and uses up the frame.
      if (messageType != 4) {
        messageText = null;
        KeyInput.clear();
        return true;
      }
    }

    if (messageType == 1)
    {
      // A type 1 message closes by itself after about 21 passes; the game keeps running meanwhile
      // because this method returns false for type 1.
      if (messageTimer > 20) {
        messageText = null;
        messageTimer = 0;
      }
      messageTimer = (short)(messageTimer + 1);
    }
    else if (messageCommand == 2) {
      if (messageTimer > 30) {
        messageText = null;
        messageTimer = 0;
        if (gameMode == 2) {
          messageText = null;
          missionStage = 2;
          showMessage(Strings.tutorialSteps[(missionStage - 1)], -1, (byte) 4);

          hero.actionCount = 0;
          Enemy.moveCount = 0;
          Enemy.attackCount = 0;
          KeyInput.clear();
          return false;
        }
      }

      messageTimer = (short)(messageTimer + 1);
    }
    // Modal types keep blocking for as long as they stay open.
    if ((messageType != 1) && (messageType != 4))
      return true;

    return false;
  }

  /**
   * Zeroes the tallies, releases the map and drops the level's data so the collector can reclaim
   * it before the next load. The one-second sleep runs on the game thread, so the loading screen
   * freezes for that long.
   */
  public final void unloadLevel()
  {
    escaped = 0;
    treasures = 0;
    deaths = 0;
    coins = 0;
    combo = 0;

    if (scene != null)
    {
      scene.release();
    }
    scene = null;
    stage = null;
    stages = null;
    backupStages = null;

    System.gc();
    clearResources();
    try {
      Thread.sleep(1000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Drops the cached character bodies and the title image; drawUnlockScreen() reloads a body when
   * it finds its slot empty.
   */
  public final void clearImageCache() {
    try {
      if (Resources.bodies != null) {
        for (int i = 0; i < Resources.bodies.length; ++i) {
          Resources.bodies[i] = null;
        }
      }

      Resources.title = null;
      System.gc();

      Thread.sleep(1000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public final void clearResources()
  {
    Resources.propData = null;
    Resources.mapTiles = null;
    Resources.mapLayer = null;
    Resources.unitSprites = null;
    Resources.arrows = null;
    Resources.effectSprites = null;
    System.gc();
  }

  /**
   * The mission-end check runs before anything moves, so once a goal is reached the frame's units,
   * scene and scroll updates are all skipped while the result message is open.
   */
  private final void updateGameplay() {
    if (gameMode == 2) {
      checkMissionProgress();
    }

    if (!GameState.demoMode) {
      if (checkMissionEnd()) {
        return;
      }

    }

    // The camera is pointed at its target before units move, so the view follows last frame's
    // position.
    if (this.useFirstTarget)
      scene.focus(units[0].position.x, units[0].position.y);
    else {
      scene.focus(units[GameState.focusIndex].position.x, units[GameState.focusIndex].position.y);
    }

    updateUnits();

    updateScene();

    scrollScene();
  }

  /**
   * Moves the tutorial on from observed play: step 2 needs more than 10 consecutive movement
   * frames and step 3 more than one attack. Step 1 waits for handleKeys() instead.
   */
  private final void checkMissionProgress()
  {
    if (missionStage == 1) {
      return;
    }
    if (missionStage == 2) {
      if (Enemy.moveCount > 10) {
        setPendingMission((byte) 3);
      }

    }
    else if ((missionStage == 3) && (Enemy.attackCount > 1)) {
      setPendingMission((byte) 4);

      Enemy.attackCount = 0;
    }
  }

  /**
   * Step 12 is ignored. Any other value only queues the step; drawMessage() applies it after its
   * blink.
   */
  public static final void setPendingMission(byte mission)
  {
    if (mission == 12) {
      return;
    }

    pendingMission = mission;
    pendingTransition = true;
  }

  /**
   * Also true when no hero exists. Treasures are checked first, so reaching both goals in one
   * frame counts as complete; the result is shown as a type 3 message with command 1, which
   * processMessage() turns into the win or lose screen.
   */
  private final boolean checkMissionEnd() {
    if (hero == null) {
      return true;
    }
    if (treasures >= GameState.missionGoal) {
      showMessage("MISSION COMPLETE", 1, (byte) 3);

      return true;
    }
    if (escaped >= GameState.missionGoal) {
      showMessage("MISSION FAILED", 1, (byte) 3);

      return true;
    }
    if (hero.health <= 0) {
      showMessage("MISSION FAILED", 1, (byte) 3);

      return true;
    }

    return false;
  }

  private final void updateScene() {
    scene.updateObjects();
  }

  private final void scrollScene() {
    scene.update();
  }

  /**
   * The band is chosen from the pointerX saved by pointerPressed(), not from the release point, so
   * a release reports the same key code as its press. No vertical check is made.
   */
  public final void pointerReleased(int x, int y)
  {
    if ((pointerX > 0) && (pointerX <= 24)) {
      KeyInput.release(48);
    }
    else if ((pointerX > 24) && (pointerX <= 48)) {
      KeyInput.release(49);
    }
    else if ((pointerX > 48) && (pointerX <= 72)) {
      KeyInput.release(50);
    }
    else if ((pointerX > 72) && (pointerX <= 96)) {
      KeyInput.release(51);
    }
    else if ((pointerX > 96) && (pointerX <= 120)) {
      KeyInput.release(52);
    }
    else if ((pointerX > 120) && (pointerX <= 144)) {
      KeyInput.release(53);
    }
    else if ((pointerX > 144) && (pointerX <= 168)) {
      KeyInput.release(54);
    }
    else if ((pointerX > 168) && (pointerX <= 192)) {
      KeyInput.release(55);
    }
    else if ((pointerX > 192) && (pointerX <= 216)) {
      KeyInput.release(56);
    }
    else if ((pointerX > 216) && (pointerX <= 240))
      KeyInput.release(55);
  }

  /**
   * Touches below y 204 become key codes in ten 24-pixel columns: 48 to 56 are the Canvas KEY_NUM0
   * to KEY_NUM8 codes, and the last column (216 to 240) also gives 55. For example x 130 falls in
   * 120 to 144 and presses 53 (KEY_NUM5); x 0 or x above 240 presses nothing.
   */
  public final void pointerPressed(int x, int y)
  {
    pointerX = x;
    pointerY = y;
    if (pointerY > 204) {
      if ((pointerX > 0) && (pointerX <= 24)) {
        KeyInput.keyDown(48);
      }
      else if ((pointerX > 24) && (pointerX <= 48)) {
        KeyInput.keyDown(49);
      }
      else if ((pointerX > 48) && (pointerX <= 72)) {
        KeyInput.keyDown(50);
      }
      else if ((pointerX > 72) && (pointerX <= 96)) {
        KeyInput.keyDown(51);
      }
      else if ((pointerX > 96) && (pointerX <= 120)) {
        KeyInput.keyDown(52);
      }
      else if ((pointerX > 120) && (pointerX <= 144)) {
        KeyInput.keyDown(53);
      }
      else if ((pointerX > 144) && (pointerX <= 168)) {
        KeyInput.keyDown(54);
      }
      else if ((pointerX > 168) && (pointerX <= 192)) {
        KeyInput.keyDown(55);
      }
      else if ((pointerX > 192) && (pointerX <= 216)) {
        KeyInput.keyDown(56);
      }
      else if ((pointerX > 216) && (pointerX <= 240))
        KeyInput.keyDown(55);
    }
  }

  public final void keyPressed(int keyCode)
  {
    KeyInput.keyDown(keyCode);
  }

  public final void keyReleased(int keyCode) {
    KeyInput.release(keyCode);
  }

  /**
   * Runs only when no modal message took the frame. Cheat keys come first, then the current
   * state's input.
   */
  private final void handleKeys() {
    if (GameState.cheatMode) {
      handleCheatKeys();
    }
    switch (GameState.state) {
    case 1:
      // Every key leads to the intro. The back key turns the sound off, the others turn it on.
      if ((KeyInput.pressed(65536)) || (KeyInput.pressed(512)) || (KeyInput.pressed(262144))) {
        Sound.supported = true;
        setState((byte) 0);
      }
      else if (KeyInput.pressed(131072)) {
        Sound.supported = false;
        setState((byte) 0);
      }
      break;
    case 0:
      // The intro leaves on key 262144 or 65536.
      if ((!KeyInput.pressed(262144)) && (!KeyInput.pressed(65536))) break;
      setState((byte) 6);

      this.overlay.openMainMenu();

      this.overlay.activateItem();
      break;
    case 97:
      handleGameInput();
      break;
    case 6:
      this.overlay.handleKeys();

      GameState.tick();
      break;
    case 7:
      this.overlay.handleKeys();
      break;
    case 9:
      this.overlay.handleSoftKeys();
      break;
    case 10:
      handleWinInput();
      break;
    case 11:
      handleRestartInput();
      break;
    case 12:
      handleCongratsInput();
      break;
    case 95:
      handleUnlockInput();
      break;
    case 96:
      // Key 16 resumes play from state 96; during tutorial step 1 this also queues step 2.
      if (KeyInput.pressed(16)) {
        GameState.state = 97;
        if ((gameMode == 2) && (missionStage == 1)) {
          setPendingMission((byte) 2);
        }
      }
      break;
    case 101:
      // Returns to the state saved by hideNotify(); music resumes only in the splash, intro and
      // menu states, since updateMusic() restarts it nowhere else.
      if ((KeyInput.pressed(262144)) || (KeyInput.pressed(65536)) || (KeyInput.pressed(512))) {
        GameState.state = GameState.previousState;

        if ((music != null) && ((GameState.state == 100) || (GameState.state == 6) || (GameState.state == 0)))
        {
          music.resume();
        }
        KeyInput.clear();
      }
      break;
    case 5:
    }
  }

  /**
   * Centres the splash inside the 176 by 204 play area that every screen here draws into.
   */
  private final void drawSplash()
  {
    Effects.fillRect(0, 0, 176, 204, 7342641);

    if (Resources.splash != null) {
      currentGraphics.setClip(0, 0, 240, 320);
      currentGraphics.drawImage(Resources.splash, (176 - Resources.splash.getWidth()) / 2, (204 - Resources.splash.getHeight()) / 2, 20);
    }
  }

  private final void drawSoundPrompt()
  {
    Effects.fillRect(0, 0, 176, 204, 0);

    yellowFont.drawString(currentGraphics, "ENABLE SOUND?", (176 - blueFont.stringWidth("ENABLE SOUND?".toCharArray())) / 2, 102, 20);

    MenuScreen.drawSoftKeys(currentGraphics, Strings.soundKeys[0], Strings.soundKeys[1]);
  }

  /**
   * Back to front: map background, map objects, units and their indicators, then the HUD icon in
   * the bottom-right corner. The clip is reset because the scene calls may change it.
   */
  private final void drawGameScene() {
    GameState.renderCount = 0;
    scene.paintBackground(currentGraphics);

    currentGraphics.setClip(0, 0, 176, 204);

    scene.paintObjects();

    drawUnits();

    currentGraphics.setClip(0, 0, 176, 204);
    currentGraphics.drawImage(Resources.hudIcon, 176 - Resources.hudIcon.getWidth() - 1, 204 - Resources.hudIcon.getHeight(), 20);
  }

  /**
   * Loading screen for state 98. The bar grows with GameState.counter and reaches the full 176
   * pixels at counter 20: counter 10 gives 10 * 176 / 20 = 88.
   */
  private final void drawTitle()
  {
    currentGraphics.setColor(0);
    currentGraphics.fillRect(0, 0, 176, 204);

    yellowFont.drawString(currentGraphics, "CAPTURE THE FLAG", 88, 143, 33);

    currentGraphics.setColor(16711680);
    currentGraphics.fillRect(0, 153, GameState.counter * 176 / 20, 5);
    currentGraphics.fillRect(0, 152, GameState.counter * 176 / 20, 6);

    currentGraphics.setColor(13421772);
    currentGraphics.drawRect(-1, 152, 177, 6);

    // Only gameplay loads name the level, using the same world and stage arithmetic as
    // advanceLoading().
    if (GameState.nextState == 97) {
      if (gameMode == 2) {
        yellowFont.drawString(currentGraphics, Strings.menuItems[11], 88, 51, 17);
      }
      else {
        yellowFont.drawString(currentGraphics, Strings.worldNames[((GameState.level - 1) / 3)] + " " + (1 + (GameState.level - 1) % 3), 88, 51, 17);
      }

    }

    currentGraphics.setClip(0, 0, 176, 204);
  }

  /**
   * Draws the open message by type: type 2 as a confirmation box with both soft-key labels, type 4
   * as tutorial text with no frame, and any other type as a larger box with one soft-key label.
   */
  public final void drawMessage() {
    if (messageText != null) {
      if (messageType == 2) {
        drawFramedRect(currentGraphics, 0, 123, 176, 81, 262145);

        blueFont.drawWrapped(currentGraphics, messageText, 5, 146, 166, 68, 17);

        yellowFont.drawString(currentGraphics, Strings.softKeys[1], 5, 194 - blueFont.lineHeight + 5, 20);
        yellowFont.drawString(currentGraphics, Strings.softKeys[0], 171 - blueFont.stringWidth(Strings.softKeys[0].toCharArray()), 194 - blueFont.lineHeight + 5, 20);

        return;
      }
      if (messageType == 4) {
        currentGraphics.setClip(0, 0, 176, 204);
        yellowFont.drawWrapped(currentGraphics, messageText, 5, 140, 166, 94, 17);

        // Blink the text before moving to the next tutorial step
        if (pendingTransition) {
          if (blinkCounter % 4 < 2)
            blueFont.drawWrapped(currentGraphics, messageText, 5, 140, 166, 94, 17);
          else {
            yellowFont.drawWrapped(currentGraphics, messageText, 5, 140, 166, 94, 17);
          }

          this.blinkCounter += 1;

          if (this.blinkCounter > 20) {
            missionStage = pendingMission;

            // The new step's text replaces the current one, which showMessage() allows because
            // type 4 is non-modal.
            showMessage(Strings.tutorialSteps[(missionStage - 1)], -1, (byte) 4);

            this.blinkCounter = 0;
            pendingTransition = false;
            return;
          }
        }
      } else {
        drawFramedRect(currentGraphics, 0, 91, 176, 108, 262145);

        blueFont.drawWrapped(currentGraphics, messageText, 13, 92, 144, 108, 3);

        yellowFont.drawString(currentGraphics, Strings.softKeys[0], 171 - yellowFont.stringWidth(Strings.softKeys[0].toCharArray()), 194 - blueFont.lineHeight, 20);
      }
    }
  }

  /**
   * Opens a message unless a modal one (a type other than 1 or 4) is already open, in which case
   * the new one is dropped. In mode 2, type 3 messages are also dropped unless their command is 1,
   * 2 or 7.
   */
  public static final void showMessage(String text, int command, byte type)
  {
    if ((gameMode == 2) && (type == 3) && (command != 2) && (command != 1) && (command != 7))
    {
      return;
    }
    if (messageText != null) {
      if ((messageType != 1) && (messageType != 4)) {
        return;
      }
      messageText = null;
    }

    messageType = type;
    messageText = text;

    messageCommand = (byte)command;

    Log.debug("Create a message{" + "messageType ==" + messageType + "messageInfo ==" + messageText + "messageComand ==" + messageCommand);
  }

  /**
   * Total = treasures * 50 + coins * 10 + combo * 25 - deaths * 10, floored at 0; only a win (10)
   * adds it to totalScore. Example: 3 treasures, 5 coins, 0 combo and 2 deaths give 150 + 50 - 20
   * = 180. In demo mode the previous breakdown array is reused and only its total is recomputed.
   */
  private final void recordScore(byte result) {
    if (!GameState.demoMode) {
      scoreBreakdown = new int[] { treasures, coins, combo, deaths, 0 };
    }
    scoreBreakdown[4] = (scoreBreakdown[0] * 50 + scoreBreakdown[1] * 10 + scoreBreakdown[2] * 25 + scoreBreakdown[3] * -10);

    if (scoreBreakdown[4] < 0) {
      scoreBreakdown[4] = 0;
    }

    if (result == 10)
      totalScore += scoreBreakdown[4];
  }

  /**
   * Dialog plus the score table; the buttons depend on mode and progress, and mode 2 shows no
   * second button.
   */
  private final void drawWinScreen()
  {
    Effects.fillRect(0, 0, 176, 204, 0);
    overlay.clearScreen(currentGraphics);

    int k = 0;

    if (gameMode == 1) {
      if (GameState.level > GameState.lastLevel) {
        Effects.drawDialog("{YOU WIN}", "NEXT", Strings.softKeys[1], 3, 10);
      } else if (GameState.characters < (GameState.highestLevel - 1) / 2 + 1)
      {
        if (GameState.characters < GameState.maxCharacters)
          Effects.drawDialog("{YOU WIN}", "NEXT", Strings.softKeys[1], 3, 10);
        else {
          Effects.drawDialog("{YOU WIN}", "NEXT ", Strings.softKeys[1], 3, 10);
        }
      }
      else
        Effects.drawDialog("{YOU WIN}", "NEXT ", Strings.softKeys[1], 3, 10);
    }
    else
    {
      Effects.drawDialog("{YOU WIN}", null, Strings.softKeys[1], 3, 10);
    }

    // Rows are spaced one line height plus 7: with lineHeight 10, rows sit at y 29, 46, 63, 80
    // and, in mode 1, 97.
    int j = 0; k = 7 + blueFont.lineHeight;

    if (scoreBreakdown != null) {
      int i = 0;

      blueFont.drawString(currentGraphics, Strings.scoreLabels[0], 5, k + 12, 20);
      blueFont.drawString(currentGraphics, Strings.scoreLabels[1], 5, k * 2 + 12, 20);

      // Anchor 24 is TOP|RIGHT, so the numbers right-align at x 171 against the labels on the
      // left.
      blueFont.drawString(currentGraphics, scoreBreakdown[0] + " X 50", 171, k + 12, 24);
      blueFont.drawString(currentGraphics, scoreBreakdown[1] + " X 10", 171, k * 2 + 12, 24);

      blueFont.drawString(currentGraphics, Strings.scoreLabels[3], 5, k * 3 + 12, 20);
      blueFont.drawString(currentGraphics, scoreBreakdown[3] + " X -10", 171, k * 3 + 12, 24);

      blueFont.drawString(currentGraphics, Strings.scoreLabels[4], 5, k * 4 + 12, 20);
      blueFont.drawString(currentGraphics, scoreBreakdown[4] + "", 171, k * 4 + 12, 24);

      if (gameMode == 1) {
        blueFont.drawString(currentGraphics, Strings.scoreLabels[5], 5, k * 5 + 12, 20);
        blueFont.drawString(currentGraphics, totalScore + "", 171, k * 5 + 12, 24);
      }
    }
  }

  /**
   * Shows the character numbered GameState.characters, which handleWinInput() sets just after
   * switching to this state; the body image is loaded on demand and cached in Resources.bodies.
   */
  private final void drawUnlockScreen()
  {
    overlay.clearScreen(currentGraphics);
    byte b1 = 0;
    Effects.drawDialog("CONGRATULATIONS", "NEXT ", Strings.softKeys[1], 3, 95);

    if (Resources.bodies[(GameState.characters - 1)] == null) {
      Resources.bodies[(GameState.characters - 1)] = Resources.loadImage("res/ui/body" + GameState.characters);
    }

    currentGraphics.setClip(0, 0, 176, 204);

    currentGraphics.drawImage(Resources.bodies[(GameState.characters - 1)], 88, 102, 3);

    blueFont.drawWrapped(currentGraphics, "YOU'VE UNLOCKED A NEW CHARACTER!", 20, 136, 136, 51, 3);

    // The name is centred and sits directly above the body, which is drawn centred on (88, 102) by
    // anchor 3.
    blueFont.drawString(currentGraphics, Strings.characterNames[(GameState.characters - 1)], (176 - blueFont.stringWidth(Strings.characterNames[(GameState.characters - 1)].toCharArray())) / 2, 102 - Resources.bodies[(GameState.characters - 1)].getHeight(), 20);
  }

  private final void drawLoseScreen()
  {
    Effects.fillRect(0, 0, 176, 204, 0);
    overlay.clearScreen(currentGraphics);

    int k = 0;

    // Demo mode offers only one button on the lose screen.
    if (GameState.demoMode)
      Effects.drawDialog("{YOU LOSE}", null, Strings.softKeys[1], 3, 11);
    else {
      Effects.drawDialog("{YOU LOSE}", "MENU", Strings.loseKeys[1], 3, 11);
    }

    int j = 0; k = 7 + blueFont.lineHeight;

    if (scoreBreakdown != null) {
      int i = 0;

      blueFont.drawString(currentGraphics, Strings.scoreLabels[0], 5, k + 12, 20);
      blueFont.drawString(currentGraphics, Strings.scoreLabels[1], 5, k * 2 + 12, 20);

      blueFont.drawString(currentGraphics, scoreBreakdown[0] + " X 50", 171, k + 12, 24);
      blueFont.drawString(currentGraphics, scoreBreakdown[1] + " X 10", 171, k * 2 + 12, 24);

      blueFont.drawString(currentGraphics, Strings.scoreLabels[3], 5, k * 3 + 12, 20);
      blueFont.drawString(currentGraphics, scoreBreakdown[3] + " X -10", 171, k * 3 + 12, 24);

      blueFont.drawString(currentGraphics, Strings.scoreLabels[4], 5, k * 4 + 12, 20);
      blueFont.drawString(currentGraphics, scoreBreakdown[4] + "", 171, k * 4 + 12, 24);

      if (gameMode == 1) {
        blueFont.drawString(currentGraphics, Strings.scoreLabels[5], 5, k * 5 + 12, 20);
        blueFont.drawString(currentGraphics, totalScore + "", 171, k * 5 + 12, 24);
      }
    }
  }

  /**
   * Scrolls the credits text set by setState(12) inside a clipped window between the top and
   * bottom margins of the title bar.
   */
  public final void drawCongratsScreen()
  {
    overlay.clearScreen(currentGraphics);

    Effects.drawDialog("CONGRATULATIONS", "MENU", null, 3, 12);
    int i = 0;

    // j is the text block height: the number of wrapped lines times (line height + 3), plus 30.
    int j = blueFont.splitLines(infoText, 176).length * (blueFont.lineHeight + 3) + 30;
    int k = 18 + Resources.titleBar.getHeight() - 5;
    int l = 204 - 2 * k;

    if (this.scroller == null) {
      this.scroller = new Scroller();
      // The start offset is 10 - j, so the scroll begins one block height away from its resting
      // point.
      this.scroller.start = (10 - j);
    }

    this.scroller.step();

    blueFont.setClipArea(true, 10, k + 4, 176, l);

    blueFont.drawWrapped(currentGraphics, infoText, 10, 3 * k + this.scroller.position, 156, j, 3);

    blueFont.setClipArea(false, 0, 0, 0, 0);
  }

  /**
   * Three separate passes, so every unit's effects are drawn over all sprites and the off-screen
   * arrows over everything; removed units are skipped in every pass.
   */
  private final void drawUnits() {
    for (int i = 0; i < units.length; ++i) {
      if (!units[i].removed)
      {
        if (units[i].onScreen) {
          units[i].animate();
        }

        if (GameState.debugBoxes) {
          currentGraphics.setClip(0, 0, 500, 500);
          Effects.fillRect(units[i].position.x - scene.viewX, units[i].position.y - scene.viewY, 5, 5, 255);

          Effects.fillRect(-scene.viewX + units[i].position.x - units[i].width / 2, -scene.viewY + units[i].position.y - units[i].height, units[i].width, units[i].height, 16711935);
        }

        if (units[i].sprite != null)
          units[i].sprite.paint(currentGraphics, scene.viewX, scene.viewY);
      }
    }
    for (int i = 0; i < units.length; ++i) {
      if (!units[i].removed) {
        units[i].paintEffects();
      }
    }
    for (int i = 0; i < units.length; ++i) {
      if ((!units[i].removed) && (!units[i].onScreen)) {
        drawOffscreenIndicator(i);
      }
    }
  }

  /**
   * Places an arrow at the screen edge nearest an off-screen unit. Horizontally outside pins x to
   * the left or right edge; vertically outside pins y to the top or bottom. 99999 marks a side
   * that was not set. Example: a unit 24 pixels right of the view with y inside it gets x = 176 -
   * frame width and y = its screen y.
   */
  private final void drawOffscreenIndicator(int index) {
    int i = units[index].position.x;
    int j = units[index].position.y;

    int k = 99999; int l = 99999;
    if (i > scene.viewX + 176)
    {
      if (j < scene.viewY) {
        k = 176 - Resources.arrows.getWidth() / 5;
        l = 0;
      } else if (j > scene.viewY + 204) {
        k = 176 - Resources.arrows.getWidth() / 5;
        l = 204 - Resources.arrows.getHeight();
      } else {
        k = 176 - Resources.arrows.getWidth() / 5;
        l = j - scene.viewY; } 
    }else {
      if (i < scene.viewX)
      {
        if (j < scene.viewY) {
          k = 0;
          l = 0;
        } else if (j > scene.viewY + 204) {
          k = 0;
          l = 204 - Resources.arrows.getHeight();
        } else {
          k = 0;
          l = j - scene.viewY; } 
      } else {
        if (j < scene.viewY) {
          k = i - scene.viewX;
          l = 0;
        } else if (j > scene.viewY + 204) {
          k = i - scene.viewX;
          l = 204 - Resources.arrows.getHeight(); } 
      }
    }
    // Both sentinels are replaced only when the unit lies outside the view on some side, so a unit
    // inside it draws nothing.
    if ((k != 99999) && (l != 99999)) {
      // The arrow strip is five frames wide; frame 0 is used for friendly units and frame 1 for
      // all others.
      Effects.drawRegion(currentGraphics, Resources.arrows, (units[index].friendly ? 0 : 1) * Resources.arrows.getWidth() / 5, 0, Resources.arrows.getWidth() / 5, Resources.arrows.getHeight(), 0, k, l, 20);
    }
  }

  /**
   * The prompt blinks on GameState.counter: it shows while the counter is 1 to 6 and the counter
   * wraps after 15, so it is visible for 6 of every 15 paints.
   */
  private final void drawIntro()
  {
    currentGraphics.setColor(6908265);
    currentGraphics.fillRect(0, 0, 176, 204);

    currentGraphics.drawImage(Resources.title, 88, 0, 17);

    currentGraphics.drawImage(Resources.titleFooter, 88, 204, 33);

    GameState.counter += 1;

    if (GameState.counter < 7) {
      yellowFont.drawWrapped(currentGraphics, "PRESS {5 OR CENTER KEY} TO CONTINUE", 7, 153, 162, 4 * yellowFont.lineHeight, 17);
    }

    if (GameState.counter > 14)
      GameState.counter = 0;
  }

  private final void updateUnits()
  {
    for (int i = 0; i < units.length; ++i)
      if (!units[i].removed)
        units[i].update();
  }

  /**
   * Outside mode 2, or after tutorial step 1, keys steer the hero. During step 1 key 16 only
   * toggles between states 96 and 97. In mode 2 the current step's text is reopened whenever no
   * message is showing.
   */
  private final void handleGameInput() {
    if (gameMode != 2) {
      handleHeroInput();
    }
    else {
      if (missionStage > 1) {
        handleHeroInput();
      } else if (KeyInput.pressed(16)) {
        if (GameState.state != 96)
          setState((byte) 96);
        else {
          setState((byte) 97);
        }
      }
      if (messageText == null)
      {
        showMessage(Strings.tutorialSteps[(missionStage - 1)], -1, (byte) 4);
      }
    }

    // Key 65536 opens the in-game menu (state 9) directly, without going through setState(), so
    // level resources stay loaded, and stops the music.
    if (KeyInput.pressed(65536))
    {
      GameState.state = 9;

      if (this.overlay.optionsMenu != null) {
        this.overlay.optionsMenu.setSelection(0);
      }
      if (music != null)
        music.stop();
    }
  }

  public final void enterGameState()
  {
    GameState.state = 97;
  }

  /**
   * Debug shortcuts used only while GameState.cheatMode is set: 8192 resets progress to level 2
   * with one character, 2048 toggles invincibility and ends the method, 16384 forces a win and
   * 32768 forces a loss.
   */
  private final void handleCheatKeys() {
    if (KeyInput.pressed(8192)) {
      GameState.highestLevel = 2;
      GameState.characters = 1;
    }

    if (KeyInput.pressed(2048)) {
      if (hero != null)
        hero.invincible = (!hero.invincible);
      if (KeyInput.pressed(2048)) {
        return;
      }
    } else if (KeyInput.pressed(16384)) {
      setState((byte) 10);
      return;
    }
    if (!KeyInput.pressed(32768))
      return;
    setState((byte) 11);
  }

  /**
   * Turns the frame's keys into hero.input() bit values and counts moves and attacks in
   * Enemy.moveCount and Enemy.attackCount for the tutorial checks. A stunned, hurt or dying hero
   * accepts no input apart from shortening the stun.
   */
  private final void handleHeroInput()
  {
    if (hero.isStunned()) {
      // Mashing fire shortens the stun
      if ((KeyInput.pressed(512)) || (KeyInput.pressed(262144)) || (KeyInput.held(512)) || (KeyInput.held(262144))) {
        byte b1 = hero.stunTimer;
        // Each frame with one of those keys down lowers the stun by 2 while it is above 5: 9
        // becomes 7, then 5, and further presses do nothing.
        if (b1 > 5) {
          hero.stunTimer = (byte)(b1 - 2);
        }
      }
      return;
    }

    if ((hero.hurtState == 1) || (hero.deathState == 1)) {
      return;
    }
    if (KeyInput.isTapped(2)) {
      if (!hero.inAir)
      {
        hero.input(16);
      }
    }
    if ((KeyInput.pressed(4)) || (KeyInput.held(4))) {
      hero.input(2);
      Enemy.moveCount += 1;
    } else if ((KeyInput.pressed(8)) || (KeyInput.held(8))) {
      hero.input(4);
      Enemy.moveCount += 1;
    }

    // Letting go of key 8 or 4, without key 2 also being released that frame, resets the move
    // count, so tutorial step 2 needs more than 10 consecutive movement frames.
    if ((!KeyInput.isReleased(2)) && ((KeyInput.isReleased(8)) || (KeyInput.isReleased(4)))) {
      Enemy.moveCount = 0;
    }

    // The two entered key combos each send input 8 together with one of the two direction bits and
    // cancel guarding.
    if (KeyInput.comboEntered(KeyInput.combos[0])) {
      hero.input(8);
      hero.input(2);

      if (hero.guarding)
        hero.guarding = false;
    } else if (KeyInput.comboEntered(KeyInput.combos[1])) {
      hero.input(8);
      hero.input(4);

      if (hero.guarding) {
        hero.guarding = false;
      }
    }
    if (KeyInput.pressed(1)) {
      hero.input(8);

      if (hero.guarding) {
        hero.guarding = false;
      }
      Enemy.attackCount += 1;
    }
    if (KeyInput.held(1)) {
      hero.input(32);
      Enemy.attackCount += 1;
    }

    if (KeyInput.held(32)) {
      hero.input(32);
      hero.input(2);
      Enemy.attackCount += 1;
    } else if (KeyInput.held(128)) {
      hero.input(32);
      hero.input(4);
      Enemy.attackCount += 1;
    }

    if (KeyInput.pressed(32)) {
      hero.input(8);
      hero.input(2);

      hero.facing = 1;

      if (hero.guarding) {
        hero.guarding = false;
      }
      Enemy.attackCount += 1;
    } else if (KeyInput.pressed(128)) {
      hero.input(8);
      hero.input(4);

      hero.facing = 0;

      hero.guarding = false;

      Enemy.attackCount += 1;
    }

    // These keys, pressed or held, send input 1; at tutorial step 5 they queue step 7.
    if ((KeyInput.pressed(512)) || (KeyInput.pressed(262144)) || (KeyInput.held(512)) || (KeyInput.held(262144)))
    {
      hero.input(1);

      if ((missionStage == 5) && (gameMode == 2))
        setPendingMission((byte) 7);
    }
  }

  /**
   * Runs after setState(10) has already moved GameState.level on, so level <= lastLevel means
   * another level remains. Example: with highestLevel 5, up to (5 - 1) / 2 + 1 = 3 characters are
   * allowed; owning fewer than that and fewer than maxCharacters shows the unlock screen and
   * raises the count to 3.
   */
  private final void handleWinInput()
  {
    if ((KeyInput.pressed(65536)) || (KeyInput.pressed(262144))) {
      if (gameMode == 1) {
        if (GameState.level <= GameState.lastLevel) {
          if (GameState.characters < (GameState.highestLevel - 1) / 2 + 1) {
            if (GameState.characters < GameState.maxCharacters) {
              setState((byte) 95);

              GameState.characters = (byte)((GameState.highestLevel - 1) / 2 + 1);
            }
            else
            {
              setState((byte) 97);
            }
          }
          else {
            setState((byte) 97);
          }

          // Progress and settings are saved whenever play continues; finishing the last level
          // saves the high score and shows the congratulations screen.
          new SaveData().saveLevel();
          openSaveScreen();
        } else {
          new SaveData().saveHighScore(MenuScreen.nameIndices, totalScore);
          setState((byte) 12);
        }
      }
    }
    else if (KeyInput.pressed(131072))
      MainMIDlet.instance.gamecanvas.setState((byte) 6);
  }

  /**
   * Continues to the next level, or to the congratulations screen after the last one; key 131072
   * returns to the menu.
   */
  private final void handleUnlockInput()
  {
    if ((KeyInput.pressed(65536)) || (KeyInput.pressed(262144))) {
      if (gameMode == 1) {
        if (GameState.level <= GameState.lastLevel) {
          setState((byte) 97);
        }
        else
          setState((byte) 12);
      }
    }
    else if (KeyInput.pressed(131072))
      MainMIDlet.instance.gamecanvas.setState((byte) 6);
  }

  /**
   * Clears the scroller so the next visit to the credits starts from the beginning.
   */
  private final void handleCongratsInput()
  {
    if ((KeyInput.pressed(65536)) || (KeyInput.pressed(262144))) {
      this.scroller = null;

      MainMIDlet.instance.gamecanvas.setState((byte) 6);

      this.scroller = null;
      Promo.active = false;
    }
  }

  /**
   * Both choices ask first: command 5 (menu) and command 6 (restart) run from processMessage()
   * once confirmed. Demo mode goes straight to the menu instead of offering a restart.
   */
  private final void handleRestartInput()
  {
    if ((KeyInput.pressed(65536)) || (KeyInput.pressed(262144))) {
      showMessage("DO YOU WANT TO RETURN TO THE MAIN MENU?", 5, (byte) 2);
    }
    else if (KeyInput.pressed(131072)) {
      if (GameState.demoMode) {
        MainMIDlet.instance.gamecanvas.setState((byte) 6);

        return;
      }

      showMessage("DO YOU WANT TO RESTART?", 6, (byte) 2);
    }
  }

  /**
   * Fills the canvas outside the 176 by 204 play area and prints memory, fps and timing figures;
   * during gameplay it adds the hero's position.
   */
  private final void drawDebugInfo()
  {
    int i = getWidth();
    int j = getHeight();
    currentGraphics.setClip(0, 0, 500, 500);
    Effects.fillRect(176, 0, i - 176, 204, 255);
    Effects.fillRect(0, 204, i, j - 204, 255);

    currentGraphics.setClip(0, 0, 176, 204);
    currentGraphics.setColor(16711680);

    currentGraphics.drawString(
      new StringBuffer().append("totalMemory:").append(String.valueOf(Runtime.getRuntime().totalMemory() / 1024L)).append("K").toString(), 4, 4, 0);

    currentGraphics.drawString(new StringBuffer().append("freeMemory:").append(String.valueOf(Runtime.getRuntime().freeMemory() / 1024L)).append("K").toString(), 4, 24, 0);

    currentGraphics.drawString(
      new StringBuffer().append("useMemory:").append(String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L)).append("K").toString(), 4, 44, 0);

    currentGraphics.drawString(new StringBuffer().append("FTP:").append(String.valueOf(this.fps)).toString(), 4, 64, 0);

    currentGraphics.drawString(new StringBuffer().append("paint time:").append(String.valueOf(this.paintTimeMs)).toString(), 4, 84, 0);

    currentGraphics.drawString(new StringBuffer().append("proc time:").append(String.valueOf(this.procTimeMs)).toString(), 4, 104, 0);

    if (GameState.state != 97) {
      return;
    }
    currentGraphics.setColor(255);

    currentGraphics.drawString(new StringBuffer().append("x:").append(hero.position.x).toString(), 4, 4, 20);

    currentGraphics.drawString(new StringBuffer().append("y:").append(hero.position.y).toString(), 4, 24, 20);
  }

  /**
   * Shows the values run() saved when it caught an exception.
   */
  private final void drawErrorScreen()
  {
    Effects.fillRect(0, 0, 176, 80, 16777215);
    currentGraphics.setColor(0);
    currentGraphics.drawString("err1:" + GameState.errorStage, 0, 20, 20);
    currentGraphics.drawString("err2:" + GameState.errorMessage, 0, 40, 20);
    currentGraphics.drawString("game_state:" + GameState.errorState, 0, 60, 20);
  }

  /**
   * Clears keys, unloads shared resources except for the states listed first (overlays and state
   * 96 keep the level in memory), then applies per-state setup. States 6 (after the first call), 0
   * and 97 are entered through loading state 98 with nextState set, and return early; the others
   * are entered directly at the end.
   */
  public final void setState(byte newState)
  {
    KeyInput.clear();
    switch (newState)
    {
    case 2:
    case 3:
    case 4:
    case 7:
    case 8:
    case 9:
    case 96:
      break;
    default:
      Resources.unload();
      break;
    }

    switch (newState)
    {
    case 6:
      // The first call only clears firstEntry and resets the menu selections; GameState.state is
      // left as it is.
      if (this.firstEntry)
        this.firstEntry = false;
      else {
        new SaveData().load();
        GameState.nextState = newState;
        GameState.state = 98;
        GameState.counter = 0;
      }

      MenuScreen.levelNumber = 1;
      MenuScreen.stageNumber = 1;
      MenuScreen.difficulty = 1;
      MenuScreen.digitOne = 1;
      MenuScreen.digitTwo = 1;
      return;
    case 0:
      new SaveData().load();
      GameState.nextState = newState;
      GameState.state = 98;
      GameState.counter = 0;
      return;
    case 97:
      System.out.println("STATE_GAME");

      GameState.nextState = newState;
      GameState.state = 98;
      GameState.counter = 0;

      // The options menu is dropped here and built again by the overlay when needed.
      this.overlay.optionsMenu = null;

      if (this.overlay.optionsMenu != null)
        this.overlay.optionsMenu.setSelection(0);
      return;
    case 10:
    case 11:
      // recordScore() must run before the level number changes. A win in mode 1 moves to the next
      // level, but only while level <= lastLevel, and keeps highestLevel at the furthest level
      // reached.
      recordScore(newState);

      if (messageText != null) messageText = null;

      if ((newState == 10) && (gameMode == 1)) {
        if (GameState.level <= GameState.lastLevel) {
          GameState.level += 1;
        }
        if (GameState.highestLevel < GameState.level) {
          GameState.highestLevel = GameState.level;
        }
      }
      break;
    case 12:
      // Builds the credits text that drawCongratsScreen() wraps and scrolls.
      Promo.active = true;

      this.infoText = new String();
      this.infoText = (Strings.credits + "^^^^^^^" + "MORE FUN GAMES^WWW.MOREGAMES.EXAMPLE");
      break;
    }

    // The collection runs before the new state shows, so the memory freed by the unload above can
    // be reused.
    System.gc();
    GameState.state = newState;
    System.out.println("Goto state:" + newState);
  }
}

/*
 * Holds the fixed English strings for menus, pause screens, score summaries, credits and help, as
 * static arrays read by position. Reordering or inserting entries shifts every index after them,
 * so any code that uses numeric indexes must change along with them.
 */
package unnamed;

import Default.MainMIDlet;

public final class Texts
{
  /**
   * final fixes only the array reference; the elements can still be reassigned at run time.
   */
  public static final String[] menuItems = {
    "QUICK PLAY", "MISSION MODE", "MULTIPLAYER", "SAMPLELIVE", "HELP", "SOUND", "ABOUT", "EXIT", "GET MORE GAMES", "NEW GAME", "CONTINUE", "TRAINING", "CHOOSE PLAYER", "CHOOSE MISSION", "SETTINGS", "CREATE A GAME", "JOIN A GAME", "LEVEL", "HIGH SCORES" };

  /**
   * Six pause entries, in a different order from menuItems even where the labels match, such as
   * SOUND and HELP.
   */
  public static final String[] pauseItems = { "RESUME GAME", "RESTART", "SOUND", "HELP", "MAIN MENU", "EXIT" };
  public static final String[] confirmItems = { "OK", "BACK" };
  public static final String[] yesNoItems = { "YES", "NO" };
  /**
   * ON is index 0 and OFF is index 1.
   */
  public static final String[] onOffItems = { "ON", "OFF" };
  public static final String[] statNames = { "FLAGS", "LIVES", "ENEMIES" };
  public static final String[] characterNames = { "ANDY", "BRINK", "EVAN", "TED", "LEE", "FRANK" };
  /**
   * Concatenated once, when the class initialises, so MainMIDlet.verison is read at that moment.
   * The ^ characters stay in the text, and braces wrap the section titles.
   */
  public static final String creditsText = new StringBuffer().append("CAPTURE THE FLAG(C)^DEVELOPING AND DISTRIBUTING HIGH-QUALITY GAMES.^DEVELOPED AND PUBLISHED BY SAMPLESOFT - 100% GAME JUICE^^INFO AND SUPPORT:^WWW. SAMPLESOFT. EXAMPLE^SUPPORT@SAMPLESOFT. EXAMPLE^^VERSION^").append(MainMIDlet.verison).append("^^{PRODUCER}^JOHN DOE^^").append("{GAME DESIGNER}").append("^JANE ROE").append("^").append("{LEAD GRAPHIC ARTIST}").append("^MARK POE").append("^^").append("{GRAPHIC ARTISTS}").append("^ANNA KIRK").append("^PAUL REED").append("^LISA FORD").append("^^").append("{LEAD PROGRAMMER}").append("^OMAR HALE").append("^^").append("{PROGRAMMERS}").append("^RUTH LANE").append("^NICK STONE").append("^^").append("{SOUND DESIGNER}").append("^EMMA BROOK").append("^^").append("{QUALITY ASSURANCE MANAGER}").append("^KARL WEST").append("^^").append("{QUALITY SUPPORT}").append("^NORA PIKE").append("^^").append("{QUALITY ASSURANCE LEAD}").append("^IVAN MOSS").append("^^").append("{QUALITY ASSURANCE}").append("^OLGA REEVE").append("^TOM BIRCH").append("^SARA VANCE").append("^LEO CRANE").append("^^").append("(C) 2008 SAMPLESOFT - ALL RIGHTS RESERVED.").toString();

  /**
   * Only TOTAL SCORE: carries a trailing space.
   */
  public static final String[] scoreLabels = { "FLAGS CAPTURED:", "ENEMIES KILLED:", "GOLD PIECES COLLECTED:", "TIMES KILLED:", "MISSION SCORE:", "TOTAL SCORE: " };
  public static final String[] missionNames = { "FACTORY", "ANCIENT RUINS", "SNOWY MOUNTAIN", "SPACE" };
  /**
   * Braces wrap the key names inside each hint, and the last entry ends with a space.
   */
  public static final String[] helpTexts = { "PRESS {0} KEY TO SEE WHERE THE FLAG IS.", "PRESS KEY {4} AND {6} TO MOVE", "PRESS KEYS {1, 2, 3} TO JUMP. YOU WILL BE ABLE TO JUMP FARTHER BY PRESSING AND HOLDING THE JUMP KEYS.", "GET ITEMS BY GOING OVER TO THEM AND TOUCHING THEM.", "PRESS KEY {5} TO SHOOT", "SHOOT THE DIAMONDS TO GET GOLDEN BONUS PIECE.", "PRESS KEY {8 TWICE} TO DROP DOWN FROM A PLATFORM.", "PRESS KEYS {1, 2, 3 TWICE} TO DOUBLE JUMP", "PRESS KEY {8} TO PICK UP A NEW WEAPON ONCE YOU'RE NEAR IT.", "TAKE THE FLAG TO THE HOLDER", "YOU CAN'T FIRE OR DROP DOWN THROUGH PLATFORMS WHILE HOLDING A FLAG. " };
}

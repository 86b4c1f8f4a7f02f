/*
 * Constant indices into the per-language text tables that TextTable loads: each value is the
 * zero-based line of its string in every language file. Tests read strings through
 * GameCanvas.getText with these keys, for example text(TextKeys.soundPrompt).
 */
package Main;

/**
 * Keys of the text tables: each is the line of its string in every table, so the order must match
 * the files. The four help pages follow firstHelpPage.
 */
public final class TextKeys
{

   /**
    * Keys 0 to 7 hold the language names; they are table lines, not the language index that the
    * settings store.
    */
   public static final int ENGLISH = 0;
   public static final int GERMAN = 1;
   public static final int SPANISH = 2;
   public static final int FRENCH = 3;
   public static final int ITALIAN = 4;
   public static final int PORTUGUESE = 5;
   public static final int POLISH = 6;
   public static final int RUSSIAN = 7;
   public static final int ON = 8;
   public static final int OFF = 9;
   public static final int START = 10;
   public static final int OPTIONS = 11;
   public static final int RANKING = 12;
   public static final int MORE_GAMES = 13;
   public static final int EXIT = 14;
   public static final int SOUND = 15;
   public static final int VIBRATION = 16;
   public static final int LANGUAGE = 17;
   public static final int ABOUT = 18;
   public static final int HELP = 19;
   public static final int RESUME = 20;
   public static final int MAIN_MENU = 21;
   public static final int EASY = 22;
   public static final int MEDIUM = 23;
   public static final int HARD = 24;
   public static final int LOCKED = 25;
   public static final int TIME_LIMIT = 26;
   public static final int SECONDS = 27;
   public static final int SCORE = 28;
   public static final int TIME = 29;
   public static final int FALL = 30;
   public static final int NO_LIVES_LEFT = 31;
   public static final int GAME_LOST = 32;
   public static final int ROUND_WON = 33;
   public static final int GAME_WON = 34;
   public static final int HIGH_SCORES = 35;
   public static final int PLACE_REACHED = 36;
   public static final int ENTER_NAME = 37;
   public static final int ROUND = 38;
   public static final int soundPrompt = 39;
   public static final int aboutText = 40;
   public static final int moreGamesText = 41;
   public static final int exitPrompt = 42;
   /**
    * Keys 43 to 45 are consecutive, one title for each of three rankings.
    */
   public static final int firstRankingTitle = 43;
   public static final int secondRankingTitle = 44;
   public static final int thirdRankingTitle = 45;
   public static final int firstHelpPage = 46;

}

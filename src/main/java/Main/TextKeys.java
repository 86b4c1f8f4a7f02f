package Main;

/**
 * Keys of the text tables: each is the line of its string in every table, so the order must match
 * the files. The four help pages follow firstHelpPage.
 */
public final class TextKeys
{

   public static final int LEVEL_1 = 0;
   public static final int LEVEL_2 = 1;
   public static final int LEVEL_3 = 2;
   public static final int LEVEL_4 = 3;
   public static final int LEVEL_5 = 4;
   public static final int LEVEL_6 = 5;
   public static final int LEVEL_7 = 6;
   public static final int LEVEL_8 = 7;
   public static final int ON = 8;
   public static final int OFF = 9;
   public static final int START = 10;
   public static final int OPTIONS = 11;
   public static final int HELP = 12;
   public static final int ABOUT = 13;
   public static final int EXIT = 14;
   public static final int SOUND = 15;
   public static final int VIBRATION = 16;
   public static final int LEVELS = 17;
   public static final int RESET = 18;
   public static final int BACK = 19;
   public static final int RESUME = 20;
   public static final int MAIN_MENU = 21;
   public static final int EASY = 22;
   public static final int MEDIUM = 23;
   public static final int HARD = 24;
   public static final int LOCKED = 25;
   public static final int E = 26;
   public static final int F = 27;
   public static final int G = 28;
   public static final int H = 29;
   public static final int I = 30;
   public static final int J = 31;
   public static final int K = 32;
   public static final int L = 33;
   public static final int M = 34;
   public static final int N = 35;
   public static final int O = 36;
   public static final int P = 37;
   public static final int Q = 38;
   public static final int soundPrompt = 39;
   public static final int aboutText = 40;
   public static final int moreGamesText = 41;
   public static final int exitPrompt = 42;
   public static final int firstRankingTitle = 43;
   public static final int secondRankingTitle = 44;
   public static final int thirdRankingTitle = 45;
   public static final int firstHelpPage = 46;

}

/*
 * Plays the game end to end, one job a test, each on a fresh emulated phone that OnPhone starts
 * with empty record stores. Phone's helpers press keys as the phone would and wait for the canvas
 * state, the open menu's index or the scene state to reach a number. Private fields are read and
 * set by reflection. Canvas state 5 means a menu is open, and menuIndex says which one.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.ScrollableList;

/** One test a job of ../shared/jobs.md, each on a phone of its own that starts the game. */
@RunWith(OnPhone.class)
public class GameJobsTest {

    @Test
    public void firstStartShowsTheTitleReadsTheStoresAndAsksForTheLanguage() throws Exception {
        // A first start passes through state 1, where the stores are read, and then reaches the
        // language menu in state 2.
        awaitState(1);
        awaitState(2);
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        assertTrue(stores.contains("rodeoSetts") && stores.contains("RODEORANK"));
        // The default settings record holds languageIndex's first value -1, help not seen,
        // maxChoice 2 and a last byte of 0.
        assertArrayEquals(new byte[] {-1, 0, 2, 0}, settings());
        assertTrue(GameCanvas.vibrationEnabled);
        assertEquals(30, RecordStore.openRecordStore("RODEORANK", false).getNumRecords());
        // Each frame lasts at least 90 ms, counted from the end of the one before.
        long last = (Long) get(canvas(), "lastFrameTime");
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(1)) {
            long mark = (Long) get(canvas(), "lastFrameTime");
            // The 89 leaves one millisecond of slack on the 90 ms rule; an unchanged mark means no
            // frame has ended since the last poll.
            assertTrue(mark - last + " ms", mark == last || mark - last >= 89);
            last = mark;
        }
    }

    @Test
    public void aLaterStartGoesToTheSoundPromptInTheSavedLanguage() throws Exception {
        // A stored language index skips the language menu, so state 3 follows directly, and index
        // 2 loads the French table.
        saveSettings(2, 0, 2, 1);
        awaitState(3);
        assertEquals("Jouer avec le son ?", text(TextKeys.soundPrompt));
    }

    @Test
    public void choosingALanguageLoadsItsTableRelabelsTheMenusAndSavesIt() throws Exception {
        awaitState(2);
        // Five languages are offered, and the saved byte is the menu position, so Spanish, second
        // in the list, saves 1.
        assertArrayEquals(new String[] {"English", "Español", "Français", "Italiano", "Português"}, labels());
        toMainMenu(1);
        assertEquals("¿Jugar con sonido?", text(TextKeys.soundPrompt));
        assertEquals(1, settings()[0]);
        // From the main menu, Options is one step down and opens menu 8; its third entry opens
        // language menu 2, where the third entry is French.
        press(DOWN);
        press(FIRE);
        awaitMenu(8);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        awaitMenu(2);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        awaitMenu(8);
        assertEquals("Son:Oui", labels()[0]);
        assertEquals(2, settings()[0]);
    }

    @Test
    public void soundOnPlaysTheMusicAndTheSplashLeavesAfterThreeSeconds() throws Exception {
        awaitState(2);
        // FIRE takes the first entry of the language menu and then of the sound prompt, which
        // turns sound on.
        press(FIRE);
        awaitState(3);
        press(FIRE);
        awaitState(4);
        long shown = System.currentTimeMillis();
        assertTrue(GameCanvas.soundEnabled);
        await("the music", () -> music() == Player.STARTED);
        await("the splash to leave", () -> state() != 4);
        // With no key pressed, the splash stays at least 2.5 seconds.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        awaitMenu(0);
    }

    @Test
    public void soundOffKeepsSilentAndAKeyLeavesTheSplash() throws Exception {
        awaitState(2);
        press(FIRE);
        awaitState(3);
        press(DOWN);
        press(FIRE);
        awaitState(4);
        press('*');
        // press waits for a frame to read the key, so the splash has already gone when this runs.
        assertNotEquals(4, state());
        awaitMenu(0);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(0, music());
    }

    @Test
    public void theMainMenuMovesOpensAnEntryAndTheLeftSoftKeyAsksToExit() throws Exception {
        toMainMenu(0);
        assertArrayEquals(new String[] {"Start", "Options", "Ranking", "More games", "Exit"}, labels());
        press(DOWN);
        assertEquals(1, canvas().dialog.getSelectedIndex());
        press(FIRE);
        awaitMenu(8);
        // On Options the left soft key returns to the main menu; on the main menu it opens the
        // exit prompt, menu 4.
        press(SOFT_LEFT);
        awaitMenu(0);
        press(SOFT_LEFT);
        awaitMenu(4);
    }

    @Test
    public void theFirstStartShowsFourScrollableHelpPagesThenTheDifficulty() throws Exception {
        toMainMenu(0);
        // Start shows help first because helpSeen is false on a first start.
        press(FIRE);
        for (int page = 0; page < 4; page++) {
            awaitMenu(5);
            final int shown = page;
            await("page " + page, () -> (Integer) get(canvas(), "pageIndex") == shown);
            ScrollableList list = (ScrollableList) get(GameCanvas.class, "helpList");
            StringBuffer lines = new StringBuffer();
            for (String line : (String[]) get(list, "lines")) {
                // The wrapped lines, with null read as empty, must join back into the page's exact
                // text, so wrapping drops no character.
                lines.append(line == null ? "" : line);
            }
            assertEquals(text(TextKeys.firstHelpPage + page), lines.toString());
            if (page == 0) {
                // Holding DOWN for 400 ms scrolls the page and makes the offset negative.
                hold(DOWN, 400);
                assertTrue((Integer) get(list, "scrollOffset") < 0);
            }
            press(FIRE);
        }
        awaitMenu(7);
    }

    @Test
    public void aDifficultyPastMaxChoiceIsLockedAndAnotherStartsAGame() throws Exception {
        toDifficultyMenu(1);
        // With maxChoice 1, only the first two difficulties are open.
        assertArrayEquals(new String[] {"Easy", "Medium", "Locked"}, labels());
        // UP from the first entry wraps to Locked; choosing it keeps the menu up, as the check a
        // second later shows.
        press(UP);
        press(FIRE);
        Thread.sleep(1000);
        assertEquals(5, state());
        // A second UP reaches Medium, which starts the game in state 7 with difficulty 1.
        press(UP);
        press(FIRE);
        awaitState(7);
        assertEquals(1, get(GameCanvas.scene, "difficulty"));
    }

    @Test
    public void aRoundShowsItsMessageThenTheRiderIsSteeredAndATrickScores() throws Exception {
        GameScene scene = toPlay(0);
        // The message holds a backslash followed by an n, not a newline, and shows the easy
        // round's 15 seconds.
        assertEquals("Round 1\\nTime: 15 seconds", get(scene, "message"));
        press(FIRE);
        awaitScene(scene, 3);
        assertEquals(3, get(scene, "lives"));
        Swing swing = (Swing) get(scene, "swing");

        // The position is set directly, so the held DOWN is measured from 50.
        swing.m_nPosition = 50;
        hold(DOWN, 300);
        assertTrue(swing.m_nPosition > 50);

        // The trick is tried from position 70, and lastTrickTime is cleared on the next line so
        // the trick may start at once.
        swing.m_nPosition = 70;
        set(scene, "lastTrickTime", 0L);
        int before = (Integer) get(scene, "roundScore");
        press('5');
        assertEquals(5, ((Integer) get(scene, "roundScore") - before) % 10);
        assertTrue(swing.m_Sprite.getFrame() >= 1 && swing.m_Sprite.getFrame() <= 3);
        await("the clock", () -> (Integer) get(scene, "timeLeft") < 15);
    }

    @Test
    public void theClockWinsRoundsAndThreeWinTheGame() throws Exception {
        GameScene scene = toPlay(0);
        for (int round = 0; round < 3; round++) {
            assertEquals(round, get(scene, "round"));
            // After each won round, totalScore equals the roundScore that the HUD showed at the
            // win.
            assertEquals(winRound(scene), get(scene, "totalScore"));
        }
        awaitScene(scene, 5);
        assertTrue((Boolean) get(scene, "won"));
        await("the ending", () -> text(TextKeys.GAME_WON).equals(get(scene, "message")));
    }

    @Test
    public void aFallCostsALifeAndRepeatsTheRoundAndTheLastEndsTheGame() throws Exception {
        GameScene scene = toPlay(0);
        // Each fall costs one of the three lives and keeps round 0; the message changes once no
        // life is left.
        for (int lives = 2; lives >= 0; lives--) {
            fall(scene);
            assertEquals(lives, get(scene, "lives"));
            assertEquals(text(lives > 0 ? TextKeys.FALL : TextKeys.NO_LIVES_LEFT), get(scene, "message"));
            press(FIRE);
            assertEquals(0, get(scene, "round"));
        }
        awaitScene(scene, 5);
        assertFalse((Boolean) get(scene, "won"));
        await("the ending", () -> text(TextKeys.GAME_LOST).equals(get(scene, "message")));
    }

    @Test
    public void aHighScoreTakesAMultiTapNameIntoItsRankingAndIsSaved() throws Exception {
        GameScene scene = toPlay(0);
        int score = 0;
        for (int round = 0; round < 3; round++) {
            score = winRound(scene);
        }
        awaitScene(scene, 5);
        await("the ending", () -> text(TextKeys.GAME_WON).equals(get(scene, "message")));
        // Two presses leave the ending, and scene state 8, the name entry, opens because the score
        // earns a place.
        press(FIRE);
        press(FIRE);
        awaitScene(scene, 8);
        press(FIRE);
        // Two taps of 2 give B, and a 3 starts a new character, D.
        press('2');
        press('2');
        press('3');
        assertEquals("BD", get(GameScene.class, "playerName"));
        press(SOFT_LEFT);
        press(FIRE);
        awaitState(0);

        RecordStore store = RecordStore.openRecordStore("RODEORANK", false);
        // The new entry is the first of the 30 records and has three bytes: 'B', then the score
        // with its high byte first, so 300 would be stored as 'B', 1, 44.
        assertArrayEquals(new byte[] {'B', (byte) (score >> 8), (byte) score}, store.getRecord(store.getNextRecordID() - 30));
        store.closeRecordStore();
    }

    @Test
    public void theRankingShowsThreeTabsScrollsAndGoesBack() throws Exception {
        toMainMenu(0);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        awaitMenu(6);
        // The ranking opens on Easy; RIGHT and LEFT switch tabs and wrap, so two LEFTs from Medium
        // reach Hard.
        assertEquals("Easy", get(GameCanvas.class, "rankTitle"));
        press(RIGHT);
        assertEquals("Medium", get(GameCanvas.class, "rankTitle"));
        press(LEFT);
        press(LEFT);
        assertEquals("Hard", get(GameCanvas.class, "rankTitle"));
        hold(DOWN, 400);
        assertTrue((Integer) get(GameCanvas.class, "scrollY") < 80);
        press(SOFT_RIGHT);
        awaitMenu(0);
    }

    @Test
    public void theLeftSoftKeyPausesPlayAndResumeGoesOn() throws Exception {
        GameScene scene = toPlay(0);
        press(FIRE);
        awaitScene(scene, 3);
        await("the music", () -> music() == Player.STARTED);
        press(SOFT_LEFT);
        // The left soft key pauses play into scene state 1 with the pause menu open, and the music
        // stops.
        awaitScene(scene, 1);
        assertArrayEquals(new String[] {"Resume", "Sound:On", "Vibration:On", "Main menu", "Exit"}, labels());
        assertNotEquals(Player.STARTED, music());
        // Resume is the first entry, so FIRE goes back to play and restarts the music.
        press(FIRE);
        awaitScene(scene, 3);
        await("the music", () -> music() == Player.STARTED);
    }

    @Test
    public void theOptionsSwitchSoundAndVibrationAndOpenTheAboutTextAndHelp() throws Exception {
        toMainMenu(0);
        press(DOWN);
        press(FIRE);
        awaitMenu(8);
        await("the music", () -> music() == Player.STARTED);
        // FIRE on the first option switches sound off and stops the music; a second FIRE switches
        // it back on.
        press(FIRE);
        await("sound off", () -> !GameCanvas.soundEnabled);
        assertEquals("Sound:Off", labels()[0]);
        assertNotEquals(Player.STARTED, music());
        press(FIRE);
        await("the music", () -> music() == Player.STARTED);
        press(DOWN);
        press(FIRE);
        await("vibration off", () -> !GameCanvas.vibrationEnabled);
        assertEquals("Vibration:Off", labels()[1]);

        press(DOWN);
        press(DOWN);
        // Two steps down from Vibration open the about text, menu 1, which the left soft key
        // closes.
        press(FIRE);
        awaitMenu(1);
        press(SOFT_LEFT);
        awaitMenu(8);
        // Four steps down from there reach Help, and its four pages lead back to the options.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        awaitMenu(5);
        for (int page = 0; page < 4; page++) {
            press(FIRE);
        }
        awaitMenu(8);
    }

    @Test
    public void theGamesSiteIsRequestedThenTheGameSavesAndQuits() throws Exception {
        toMainMenu(0);
        press(UP);
        press(UP);
        press(FIRE);
        awaitMenu(3);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is captured to see the request the game prints, and is restored whatever
        // happens.
        System.setOut(new PrintStream(log, true));
        try {
            press(FIRE);
            await("the request", () -> log.toString().contains("http://wap.gamestore.example"));
        } finally {
            System.setOut(out);
        }
        // After the request the game ends by itself and keeps its 30 ranking records.
        await("the end", () -> GameCanvas.finished);
        assertEquals(30, RecordStore.openRecordStore("RODEORANK", false).getNumRecords());
    }

    @Test
    public void exitAsksFirstThenSavesAndQuits() throws Exception {
        toMainMenu(0);
        press(UP);
        press(FIRE);
        awaitMenu(4);
        // The left soft key declines the prompt and returns to the main menu; FIRE accepts it.
        press(SOFT_LEFT);
        awaitMenu(0);
        press(UP);
        press(FIRE);
        awaitMenu(4);
        press(FIRE);
        await("the end", () -> GameCanvas.finished);
        assertEquals(4, settings().length);
        assertEquals(30, RecordStore.openRecordStore("RODEORANK", false).getNumRecords());
    }

    @Test
    public void thePhonePausesAndResumesTheMusicAndClosingSavesTheSettings() throws Exception {
        toMainMenu(0);
        await("the music", () -> music() == Player.STARTED);
        GameMidlet midlet = (GameMidlet) GameMidlet.gameMidlet;
        // When the phone pauses the MIDlet the music stops, and starting the MIDlet again restarts
        // it.
        midlet.pauseApp();
        assertNotEquals(Player.STARTED, music());
        midlet.startApp();
        await("the music", () -> music() == Player.STARTED);

        press(DOWN);
        press(FIRE);
        awaitMenu(8);
        press(DOWN);
        press(FIRE);
        await("vibration off", () -> !GameCanvas.vibrationEnabled);
        midlet.destroyApp(true);
        // destroyApp saves the settings, so the last byte is 0 after vibration was switched off.
        assertEquals(0, settings()[3]);
    }

    @Test
    public void thePhonePausingARunningGameOpensThePauseMenu() throws Exception {
        GameScene scene = toPlay(0);
        press(FIRE);
        awaitScene(scene, 3);
        ((GameMidlet) GameMidlet.gameMidlet).pauseApp();
        // pauseApp switches a running game to the pause state before it returns, so no wait is
        // needed here.
        assertEquals(1, sceneState(scene));
        assertNotEquals(Player.STARTED, music());
    }

    @Test
    public void settingsAndRankingsSurviveARestart() throws Exception {
        // The setup chooses French, switches vibration off, views help through the options, adds
        // one score for each of the three difficulties and then exits normally.
        toMainMenu(2);
        press(DOWN);
        press(FIRE);
        awaitMenu(8);
        press(DOWN);
        press(FIRE);
        await("vibration off", () -> !GameCanvas.vibrationEnabled);
        press(UP);
        press(UP);
        press(FIRE);
        awaitMenu(5);
        for (int page = 0; page < 4; page++) {
            press(FIRE);
        }
        awaitMenu(8);
        GameCanvas.insertScore(0, 300, "ANA");
        GameCanvas.insertScore(1, 200, "BEA");
        GameCanvas.insertScore(2, 100, "CID");
        press(SOFT_LEFT);
        awaitMenu(0);
        press(SOFT_LEFT);
        awaitMenu(4);
        press(FIRE);
        await("the end", () -> GameCanvas.finished);

        // A restart begins with the fields' first values and reads the stores as state 1 does.
        set(GameCanvas.class, "languageIndex", -1);
        set(GameCanvas.class, "helpSeen", false);
        GameCanvas.maxChoice = 0;
        GameCanvas.vibrationEnabled = true;
        set(GameCanvas.class, "names", null);
        set(GameCanvas.class, "scores", null);
        // persistSettings(false) and persistRanking(false) read the stores back into the cleared
        // fields, and both must return true.
        assertTrue(GameCanvas.persistSettings(false));
        assertTrue(GameCanvas.persistRanking(false));
        assertEquals(2, get(GameCanvas.class, "languageIndex"));
        assertTrue((Boolean) get(GameCanvas.class, "helpSeen"));
        assertEquals(2, GameCanvas.maxChoice);
        assertFalse(GameCanvas.vibrationEnabled);
        String[][] names = (String[][]) get(GameCanvas.class, "names");
        int[][] scores = (int[][]) get(GameCanvas.class, "scores");
        assertEquals("ANA BEA CID", names[0][0] + " " + names[1][0] + " " + names[2][0]);
        assertEquals(300 + 200 + 100, scores[0][0] + scores[1][0] + scores[2][0]);
    }
}

package Main;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import unnamed.KeyState;
import unnamed.SoundPlayer;

/**
 * Drives the game that OnPhone started, from inside that phone's class loader: waits for what the
 * player would see and presses keys as the phone does, through GameCanvas.keyPressed.
 */
final class Phone {

    /**
     * Key codes for the arrows, FIRE and the soft keys, as passed to GameCanvas.keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Check {
        boolean holds() throws Exception;
    }

    static void await(String what, Check check) throws Exception {
        // Every wait fails after 20 s rather than hang the run.
        long end = System.currentTimeMillis() + 20000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(10);
        }
    }

    static GameCanvas canvas() throws Exception {
        await("the canvas", () -> GameMidlet.game_Canvas != null);
        return GameMidlet.game_Canvas;
    }

    /** A field of an object or of its superclasses, or a static field when the owner is a class. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up the superclasses and rethrows when none of them declares the field.
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int state() throws Exception {
        return (Integer) get(canvas(), "state");
    }

    static void awaitState(int state) throws Exception {
        await("state " + state, () -> state() == state);
    }

    static void awaitMenu(int menu) throws Exception {
        // A menu counts as shown only once no menu change is pending, -1.
        await("menu " + menu, () -> state() == 5 && (Integer) get(canvas(), "menuIndex") == menu
                && (Integer) get(canvas(), "pendingMenu") == -1);
    }

    /** Presses while the game loop sleeps or paints, then waits until a frame has read the key. */
    static void press(int key) throws Exception {
        // Pressing while a frame runs could land between its reads of the key.
        awaitIdle();
        canvas().keyPressed(key);
        canvas().keyReleased(key);
        // KeyState.pressed back at 0 means a frame has taken the key.
        await("a frame to read key " + key, () -> (Integer) get(KeyState.class, "pressed") == 0);
    }

    static void hold(int key, long millis) throws Exception {
        awaitIdle();
        canvas().keyPressed(key);
        Thread.sleep(millis);
        canvas().keyReleased(key);
    }

    private static void awaitIdle() throws Exception {
        // A loop thread that is not RUNNABLE is sleeping or waiting between frames.
        await("the game loop to rest", () -> loop() != null && loop().getState() != Thread.State.RUNNABLE);
    }

    private static Thread loop() {
        // The loop is the thread with GameCanvas.run on its stack. It is null before the loop
        // starts and after it ends.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("Main.GameCanvas") && frame.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    static String[] labels() throws Exception {
        return (String[]) get(canvas().dialog, "itemLabels");
    }

    static String text(int key) {
        return GameCanvas.getText(key);
    }

    /** Writes a settings record as an earlier start would have: language index, help seen, maxChoice, vibration. */
    static void saveSettings(int... values) throws Exception {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        RecordStore store = RecordStore.openRecordStore("rodeoSetts", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static byte[] settings() throws Exception {
        RecordStore store = RecordStore.openRecordStore("rodeoSetts", false);
        // Takes the first record the enumeration gives.
        byte[] data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return data;
    }

    /** The state of the player that holds sound 0, the music, or 0 when none does. */
    static int music() throws Exception {
        // The two arrays are parallel: slot i plays sound ids[i].
        int[] ids = (int[]) get(SoundPlayer.class, "playerIds");
        Player[] players = (Player[]) get(SoundPlayer.class, "players");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0 && players[i] != null) {
                return players[i].getState();
            }
        }
        return 0;
    }

    static int sceneState(GameScene scene) throws Exception {
        return (Integer) get(scene, "state");
    }

    static void awaitScene(GameScene scene, int state) throws Exception {
        await("scene state " + state, () -> sceneState(scene) == state);
    }

    /** Waits until the scene's message box is open, and past the shaking of a fall. */
    static void awaitMessage(GameScene scene) throws Exception {
        await("the message", () -> (Boolean) get(scene, "messageActive")
                && (Integer) get(scene, "messageRevealed") >= (Integer) get(scene, "messageHeight")
                && GameCanvas.now - (Long) get(scene, "stateStartTime") > 1500);
    }

    /** From a start whose settings say English, help seen and this maxChoice, to the difficulty menu. */
    static void toDifficultyMenu(int maxChoice) throws Exception {
        saveSettings(0, 1, maxChoice, 1);
        awaitState(3);
        press(FIRE);
        awaitState(4);
        press(FIRE);
        awaitMenu(0);
        press(FIRE);
        awaitMenu(7);
    }

    /** Into a game of this difficulty, as toDifficultyMenu starts. */
    static GameScene toPlay(int difficulty) throws Exception {
        // maxChoice 2 leaves every difficulty open.
        toDifficultyMenu(2);
        for (int i = 0; i < difficulty; i++) {
            press(DOWN);
        }
        press(FIRE);
        awaitState(7);
        GameScene scene = GameCanvas.scene;
        awaitScene(scene, 2);
        return scene;
    }

    /** Starts the round, lets its clock run out after a second of riding and gives the HUD's score at the win. */
    static int winRound(GameScene scene) throws Exception {
        awaitScene(scene, 2);
        press(FIRE);
        awaitScene(scene, 3);
        set(scene, "timeLeft", 1);
        awaitScene(scene, 6);
        awaitMessage(scene);
        int shown = (Integer) get(scene, "roundScore");
        press(FIRE);
        return shown;
    }

    /** Starts the round and steers the rider off the bull's right side. */
    static void fall(GameScene scene) throws Exception {
        awaitScene(scene, 2);
        press(FIRE);
        awaitScene(scene, 3);
        awaitIdle();
        // The key stays down until the fall, scene state 4, since press would release it after one
        // frame.
        canvas().keyPressed(DOWN);
        awaitScene(scene, 4);
        canvas().keyReleased(DOWN);
        awaitMessage(scene);
    }

    /** From the first start: the language at this index of the menu, sound on, the splash skipped by a key. */
    static void toMainMenu(int language) throws Exception {
        awaitState(2);
        for (int i = 0; i < language; i++) {
            press(DOWN);
        }
        press(FIRE);
        awaitState(3);
        press(FIRE);
        awaitState(4);
        press(FIRE);
        awaitMenu(0);
    }

    /** Ends the game through state 6, as leaving it does, so that its loop stops. */
    static void quit() throws Exception {
        Thread loop = loop();
        if (loop != null) {
            // Ends the game as leaving does, then gives its loop up to 10 s to stop.
            canvas().changeState(6, false);
            loop.join(10000);
        }
    }
}

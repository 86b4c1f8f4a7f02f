/*
 * Plays effects and tracks through SoundPlayer in the order of several rounds of a game.
 * Reflection on its static fields checks that stopAll leaves every playerIds entry at -1 and that
 * setTrack leaves currentIndex set. Every play must return slot 0 or 1.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class SoundPlayerTest {

    private SoundPlayer audio;

    @Before
    public void soundOn() {
        // Sound is switched on in GameCanvas before the player is built.
        Main.GameCanvas.soundEnabled = true;
        audio = new SoundPlayer();
    }

    /**
     * Reads a static field only, since get is called with a null instance.
     */
    private static Object field(String name) throws Exception {
        Field field = SoundPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** As GameScene.playEffect: every sound stops before the next one loads. */
    private void effect(int sound) throws Exception {
        audio.stopAll();
        for (int id : (int[]) field("playerIds")) {
            assertEquals(-1, id);
        }
        int slot = audio.play(sound);
        assertTrue("sound " + sound + " got slot " + slot, slot == 0 || slot == 1);
    }

    private void track(int sound, boolean loop) throws Exception {
        audio.setTrack(sound, loop);
        assertNotEquals(-1, field("currentIndex"));
    }

    @Test
    public void everySoundOfAGameOfSeveralRoundsGetsASlot() throws Exception {
        // Four rounds replay the same mix, so slots and tracks are reused many times.
        for (int round = 0; round < 4; round++) {
            effect(1);
            track(1, false);
            effect(0);
            track(0, true);
            effect(3);
            // Here the track is started right after a stopAll with no effect loaded in between.
            audio.stopAll();
            track(3, false);
            effect(1);
            effect(0);
            effect(2);
            track(2, false);
        }
        // At the end the four sounds play back to back with no stopAll between them, and each
        // still has to get slot 0 or 1.
        for (int sound = 0; sound < 4; sound++) {
            int slot = audio.play(sound);
            assertTrue("sound " + sound + " got slot " + slot, slot == 0 || slot == 1);
        }
    }
}

/*
 * Tests the multi-tap name entry by running GameScene.update frame by frame on a scene placed
 * straight into state 8, with each tap lasting one 100 ms frame on the shared clock.
 */
package Main;

import static Main.Phone.get;
import static Main.Phone.set;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import unnamed.KeyState;

/** The name entry of GameScene's state 8, frame by frame. */
public class NameEntryTest {

    private final GameScene scene = new GameScene(null, 0);

    @Before
    public void enterAName() throws Exception {
        set(scene, "firstEntry", false);
        set(scene, "state", 8);
        set(scene, "stateStartTime", GameCanvas.now);
        set(GameScene.class, "playerName", "");
        set(GameScene.class, "lastKeyIndex", -1);
        set(GameScene.class, "nameEntered", false);
        KeyState.reset();
    }

    /** One frame with the key pressed, 100 ms long. */
    private String tap(int code) throws Exception {
        GameCanvas.input.press(code);
        scene.update();
        KeyState.reset();
        GameCanvas.input.release(code);
        GameCanvas.now += 100;
        return (String) get(GameScene.class, "playerName");
    }

    @Test
    public void tapsOfOneKeyCycleItsCharactersAndWrap() throws Exception {
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            shown.append(tap('6'));
        }
        // Each tap of the same key replaces the current character, giving M, N, O, 6, Ñ and then M
        // again.
        assertEquals("MNO6ÑM", shown.toString());
    }

    @Test
    public void aPauseOrAnotherKeyStartsANewCharacterUpToSix() throws Exception {
        tap('2');
        // A 1600 ms pause ends the current character, so the next tap of 2 adds a new A.
        GameCanvas.now += 1600;
        assertEquals("AA", tap('2'));
        tap('3');
        tap('4');
        tap('5');
        assertEquals("AADGJP", tap('7'));
        // Six characters is the limit, so the 8 adds nothing; the next 7 still cycles P to Q,
        // which shows the refused tap did not end the character.
        assertEquals("AADGJP", tap('8'));
        assertEquals("AADGJQ", tap('7'));
    }

    @Test
    public void anEmptyNameCannotBeConfirmed() throws Exception {
        tap(-5);
        assertFalse((Boolean) get(GameScene.class, "nameEntered"));
    }
}

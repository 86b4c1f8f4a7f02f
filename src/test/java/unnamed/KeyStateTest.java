/*
 * Tests KeyState. Instance press and release calls feed static checks that each answer a press
 * once, while the Held checks follow a key until it is released. Before each test, every code from
 * -7 to 57 is released and reset is called, so no latch carries over. tap presses a key, and
 * endFrame resets and then releases it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class KeyStateTest {

    private final KeyState keys = new KeyState();

    @Before
    public void releaseAll() {
        // This range covers the negative arrow, fire and soft-key codes through the digit
        // characters '0' to '9'.
        for (int code = -7; code <= 57; code++) {
            keys.release(code);
        }
        KeyState.reset();
    }

    /** One press, then the end of the frame, as GameCanvas does. */
    private void tap(int code) {
        keys.press(code);
    }

    private void endFrame(int code) {
        // reset runs before release, in the same order as the end of a frame.
        KeyState.reset();
        keys.release(code);
    }

    /**
     * Maps an index to the up, down, left and right checks, in the same order as the rows of
     * pairs.
     */
    private static boolean action(int n) {
        switch (n) {
            case 0:
                return KeyState.isUp();
            case 1:
                return KeyState.isDown();
            case 2:
                return KeyState.isLeft();
            default:
                return KeyState.isRight();
        }
    }

    @Test
    public void eachActionJoinsItsArrowAndDigit() {
        // Each row pairs an arrow code, -1 to -4, with the digit for the same direction. Every
        // code is tapped anew for each action asked, because a press answers only one check, and
        // only the matching action may return true.
        int[][] pairs = {{-1, '2'}, {-2, '8'}, {-3, '4'}, {-4, '6'}};
        for (int action = 0; action < pairs.length; action++) {
            for (int code : pairs[action]) {
                for (int asked = 0; asked < pairs.length; asked++) {
                    tap(code);
                    assertEquals("code " + code + ", action " + asked, asked == action, action(asked));
                    endFrame(code);
                }
            }
        }
    }

    @Test
    public void fireAndTheSoftKeysAnswerTheirOwnChecks() {
        // '5' answers isConfirmOrFive but not isConfirm, -5 answers isConfirm, -7 is soft right
        // and -6 is soft left.
        tap('5');
        assertFalse(KeyState.isConfirm());
        assertTrue(KeyState.isConfirmOrFive());
        endFrame('5');
        tap(-5);
        assertTrue(KeyState.isConfirm());
        endFrame(-5);
        tap(-7);
        assertFalse(KeyState.isSoftLeft());
        assertTrue(KeyState.isSoftRight());
        endFrame(-7);
        tap(-6);
        assertFalse(KeyState.isConfirm());
        assertTrue(KeyState.isSoftLeft());
        endFrame(-6);
    }

    @Test
    public void aPressAnswersOneCheckUntilTheNextPress() {
        tap(-5);
        assertTrue(KeyState.isConfirm());
        // The first isConfirm used up the press, so a second check and isAnyPressed both see
        // nothing.
        assertFalse(KeyState.isConfirm());
        assertFalse(KeyState.isAnyPressed());
        tap(-1);
        assertTrue(KeyState.isAnyPressed());
        endFrame(-5);
        assertFalse(KeyState.isAnyPressed());
    }

    @Test
    public void aHeldKeyStaysLatchedAcrossFramesUntilReleased() {
        tap(-1);
        // reset clears the frame's presses, but isUpHeld stays true until -1 is released.
        KeyState.reset();
        assertTrue(keys.isUpHeld());
        assertFalse(keys.isDownHeld());
        keys.release(-1);
        assertFalse(keys.isUpHeld());
    }

    @Test
    public void takeNextKeyGivesOnlyALoneDigitOnce() {
        tap('7');
        // A lone '7' gives 7 once and then -1, and '0' gives 0.
        assertEquals(7, KeyState.takeNextKey());
        assertEquals(-1, KeyState.takeNextKey());
        endFrame('7');
        tap('0');
        assertEquals(0, KeyState.takeNextKey());
        endFrame('0');
        tap('1');
        tap('2');
        // With two digits pressed takeNextKey gives -1 and leaves the presses alone, so '2' still
        // answers isUp.
        assertEquals(-1, KeyState.takeNextKey());
        assertTrue(KeyState.isUp());
    }
}

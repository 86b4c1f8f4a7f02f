/*
 * Drives ScreenFader's two fades against a stub Graphics that records only the first pixel of each
 * overlay handed to drawRGB. Each test calls a fade until it returns true, then checks that there
 * were sixteen overlays and what alpha each one had.
 */
package Main;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class ScreenFaderTest {

    /** The first pixel of each overlay drawn. */
    private final List<Integer> overlays = new ArrayList<Integer>();

    /**
     * Only drawRGB is overridden, so the overlay pixels are all that the test sees.
     */
    private final Graphics screen = new Graphics() {
        @Override
        public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean alpha) {
            overlays.add(rgb[0]);
        }
    };

    @Before
    public void fullScreen() {
        // Fixes GameCanvas's screen size before each fade.
        GameCanvas.screenWidth = 240;
        GameCanvas.screenHeight = 320;
    }

    @Test
    public void fadeToBlackRaisesTheAlphaInSixteenSteps() {
        while (!ScreenFader.fadeToBlack(screen, 0)) {
        }
        assertEquals(16, overlays.size());
        for (int step = 0; step < 16; step++) {
            // Alpha rises by 0x11 each step, from 0 at step 0 to 0xFF at step 15, which is
            // 0xFF000000 as a negative int.
            assertEquals(step * 0x11000000, (int) overlays.get(step));
        }
    }

    @Test
    public void fadeFromBlackLowersItOverTheColourInSixteenSteps() {
        while (!ScreenFader.fadeFromBlack(screen, 0xFFFFFF)) {
        }
        assertEquals(16, overlays.size());
        // The colour 0xFFFFFF sits under an alpha that starts fully opaque and drops by 0x11 each
        // step to 0 at the sixteenth overlay.
        assertEquals(0xFFFFFFFF, (int) overlays.get(0));
        assertEquals(0xEEFFFFFF, (int) overlays.get(1));
        assertEquals(0x00FFFFFF, (int) overlays.get(15));
    }
}

/*
 * Tests the ride logic in Swing. The riding helper builds a started swing at a given difficulty
 * and forces its position. Each test then calls move with an input offset and checks the position,
 * the rider sprite's frame and subframe, and whether the ride is still running.
 */
package Main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Sprite;

public class SwingTest {

    /**
     * Sets the position after startMoving, so the forced value is the one move starts from.
     */
    private static Swing riding(int difficulty, int position) {
        Swing swing = new Swing(0, 0, difficulty);
        swing.startMoving();
        swing.m_nPosition = position;
        return swing;
    }

    @Test
    public void theInputMovesThePositionAndItDriftsAwayFromBalance() {
        Swing swing = riding(1, 60);
        // At difficulty 1 the position drifts 2 away from 70: 60 goes to 58, then 58 plus an input
        // of 5 minus the drift gives 61, and 80 goes to 82.
        swing.move(0);
        assertEquals(58, swing.m_nPosition);
        swing.move(5);
        assertEquals(61, swing.m_nPosition);
        swing.m_nPosition = 80;
        swing.move(0);
        assertEquals(82, swing.m_nPosition);
    }

    @Test
    public void atBalanceTheRiderIsPushedOffItAtOnce() {
        Swing swing = riding(0, 70);
        swing.move(0);
        // At exactly 70 the push can go either way, so the test checks only the distance.
        assertEquals(2, Math.abs(swing.m_nPosition - 70));
    }

    @Test
    public void theRiderLeansWithThePositionsTens() {
        Swing swing = riding(2, 95);
        swing.move(0);
        // Frame 4 is the lean, and its subframe is the tens digit of the position: 9 in the
        // nineties, and 2 once the position is set to 25.
        assertEquals(4, swing.m_Sprite.getFrame());
        assertEquals(9, swing.m_Sprite.getSubFrame());
        swing.m_nPosition = 25;
        swing.move(0);
        assertEquals(2, swing.m_Sprite.getSubFrame());
    }

    @Test
    public void leavingEitherSideEndsTheRide() {
        Swing swing = riding(0, 1);
        // Going below the low end gives frame 5 and going past the high end gives frame 6, and
        // either one stops the ride.
        swing.move(-3);
        assertEquals(5, swing.m_Sprite.getFrame());
        assertFalse(swing.isRunning());
        swing = riding(0, 139);
        swing.move(3);
        assertEquals(6, swing.m_Sprite.getFrame());
        assertFalse(swing.isRunning());
    }

    @Test
    public void aTrickPlaysToItsEndThenTheLeanFollowsThePenAgain() {
        Swing swing = riding(0, 70);
        // Starts a trick on frame 2 and advances GameCanvas.now by a second per move until the
        // frame changes, capped at 20 tries so a stuck trick fails the test instead of looping.
        swing.m_Sprite.gotoFrame(2);
        for (int i = 0; i < 20 && swing.m_Sprite.getFrame() == 2; i++) {
            GameCanvas.now += 1000;
            swing.move(0);
        }
        assertEquals(4, swing.m_Sprite.getFrame());
        assertTrue(swing.isRunning());
    }

    @Test
    public void aFirstSpriteWithAnIdPastThePoolSizeStillLoads() throws Exception {
        // Clears Sprite's static pool so that this constructor call is the first one to fill it.
        Phone.set(Sprite.class, "pool", null);
        Sprite sprite = new Sprite(2, ResourcePaths.dataFile27, AnimationFiles.animationFiles[2], 1);
        sprite.gotoFrame(4);
        assertEquals(4, sprite.getFrame());
    }
}

/*
 * Drives one Animal directly, without an emulator: it steps the shared clock GameCanvas.now
 * forward one second at a time, calls update, and reads private fields through Phone.get.
 */
package Main;

import static Main.Phone.get;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import unnamed.Sprite;

public class AnimalTest {

    /** Easy round 1 is the item { 15, 3, 6, 1 }: waits of 3 to 6 seconds, one buck paying 3. */
    private final Swing swing = new Swing(0, 0, 0);
    private final Animal animal = new Animal(0, 0, swing, 0, 0);

    @Test
    public void laterWaitsRunFromTheItemsMinimumToItsMaximum() throws Exception {
        animal.activate();
        Set<Object> waits = new HashSet<Object>();
        for (int i = 0; i < 3000; i++) {
            GameCanvas.now += 1000;
            animal.update();
            // m_nEffectWait is in milliseconds; 3000 updates give every whole-second wait from
            // 3000 to 6000 the chance to appear.
            waits.add(get(animal, "m_nEffectWait"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList(3000L, 4000L, 5000L, 6000L)), waits);
    }

    @Test
    public void aBuckPaysItsBonusOncePastSubFrameFourAndNotDuringATrick() throws Exception {
        assertEquals(Arrays.asList(0, 0, 0, 0, 3, 0, 0, 0), bonusesOfABuck(false));
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0), bonusesOfABuck(true));
    }

    private List<Integer> bonusesOfABuck(boolean trick) throws Exception {
        animal.activate();
        GameCanvas.now += 10000;
        animal.update();
        // Ten seconds exceed any wait, so the buck has begun and the sprite is on frame 2.
        assertEquals(2, ((Sprite) get(animal, "m_Sprite")).getFrame());
        if (trick) {
            // Swing frame 1 counts as a trick, which cancels the payment.
            swing.m_Sprite.gotoFrame(1);
        }
        List<Integer> bonuses = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            GameCanvas.now += 1000;
            animal.update();
            bonuses.add(animal.takePendingBonus());
        }
        // Puts the swing back on frame 4, because the second call in the same test shares this
        // swing.
        swing.m_Sprite.gotoFrame(4);
        return bonuses;
    }
}

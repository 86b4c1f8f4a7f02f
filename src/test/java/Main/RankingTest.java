/*
 * Checks the high-score tabs kept in GameCanvas. Before each test, reflection installs three empty
 * tabs of ten names and ten scores, so insertScore and findRankSlot write into arrays this test
 * can read.
 */
package Main;

import static Main.Phone.get;
import static Main.Phone.set;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class RankingTest {

    /**
     * Installed into GameCanvas before each test, so the assertions can read names straight from
     * this array.
     */
    private final String[][] names = new String[3][10];

    @Before
    public void emptyRanking() throws Exception {
        for (String[] tab : names) {
            Arrays.fill(tab, "---");
        }
        set(GameCanvas.class, "names", names);
        set(GameCanvas.class, "scores", new int[3][10]);
    }

    @Test
    public void scoresGoInOrderWithTiesBelowTheEarlierOnes() throws Exception {
        // B takes slot 0, A at 500 goes above it, and C ties B at 300 but lands below it.
        GameCanvas.insertScore(0, 300, "B");
        GameCanvas.insertScore(0, 500, "A");
        GameCanvas.insertScore(0, 300, "C");
        GameCanvas.insertScore(1, 400, "D");
        assertArrayEquals(new String[] {"A", "B", "C", "---"}, Arrays.copyOf(names[0], 4));
        assertArrayEquals(new int[] {500, 300, 300, 0}, Arrays.copyOf(((int[][]) get(GameCanvas.class, "scores"))[0], 4));
        assertEquals("D", names[1][0]);
    }

    @Test
    public void aFullTabDropsItsTenthAndAScoreNotBeatingItHasNoSlot() throws Exception {
        // Fills tab 2 with N10 at 100 down to N1 at 10.
        for (int i = 10; i >= 1; i--) {
            GameCanvas.insertScore(2, i * 10, "N" + i);
        }
        // A score of 10 only equals the tenth score and does not beat it, so there is no slot.
        assertEquals(-1, GameCanvas.findRankSlot(2, 10));
        GameCanvas.insertScore(2, 10, "X");
        assertEquals("N1", names[2][9]);
        // 55 beats N5's 50 at index 5, so Y goes in there and the entries below shift down; N1
        // drops out and N2 becomes tenth.
        GameCanvas.insertScore(2, 55, "Y");
        assertEquals("Y", names[2][5]);
        assertEquals("N2", names[2][9]);
    }
}

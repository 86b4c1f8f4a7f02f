package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.Menu;

@RunWith(OnPhone.class)
public class MenuTest {

    /** The main menu: five entries, four shown. Each step is { key, selected entry, first entry shown }. */
    @Test
    public void theSelectionWrapsAndTheShownEntriesFollowIt() throws Exception {
        toMainMenu(0);
        Menu menu = canvas().dialog;
        // Four entries are shown. The first shown entry moves only when the selection leaves the
        // window, and returns to 0 when DOWN wraps to entry 0.
        int[][] steps = {{DOWN, 1, 0}, {DOWN, 2, 0}, {DOWN, 3, 0}, {DOWN, 4, 1}, {DOWN, 0, 0},
                {UP, 4, 1}, {UP, 3, 1}, {UP, 2, 1}, {UP, 1, 1}, {UP, 0, 0}};
        for (int[] step : steps) {
            press(step[0]);
            assertEquals(step[1], menu.getSelectedIndex());
            assertEquals(step[2], get(menu, "scrollOffset"));
        }
        // Laid out again while scrolled, each entry is measured by its own label.
        press(UP);
        menu.setPosition(50, 175);
        assertEquals(4, menu.getSelectedIndex());
    }
}

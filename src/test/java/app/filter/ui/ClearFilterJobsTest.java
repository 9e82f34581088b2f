/*
 * Checks Data > Clear Filter through ProgramDriver, which starts the program in start and closes
 * every window in closeAll. The test filters column A to apple and column B to 10, clears both
 * filters, and then filters again by fig. pick opens a column's drop-down from its arrow on row 0
 * and chooses an entry by its text. hidden reports the hidden flags of the three data rows as a
 * list string such as "[true, true, false]".
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Clear Filter on an auto-filtered list: every row shows and each column's list offers all its values again. */
@Timeout(60)
class ClearFilterJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    /** Opens the column's drop-down and picks the entry with the text. */
    private void pick(int col, String text) throws Exception {
        ProgramDriver.clickArrow(app, 0, col);
        JList list = ProgramDriver.openList();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        // The entry is found by equals on the list items, so the text must match an item exactly,
        // for example "10" as the list shows it.
        ProgramDriver.pick(list, items.indexOf(text));
    }

    @Test
    void clearFilterShowsTheRowsAndTheListOffersEveryValueAgain() throws Exception {
        // The grid is typed starting at A1, and the counts go in as the text "3", "10" and "1".
        ProgramDriver.edit(app, new String[][] {{"Fruit", "Qty"}, {"pear", "3"}, {"apple", "10"}, {"fig", "1"}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.menu(app, "AutoFilter");
        // After both picks, only row 2 (apple, 10) meets both column filters.
        pick(0, "apple");
        pick(1, "10");
        ProgramDriver.menu(app, "Clear Filter");
        assertEquals("[false, false, false]", hidden());
        // fig can only be picked if Clear Filter gave column A its full list back; picking it
        // hides pear and apple in rows 1 and 2.
        pick(0, "fig");
        assertEquals("[true, true, false]", hidden());
    }

    private String hidden() {
        List<Boolean> rows = new ArrayList<>();
        // Rows 1 to 3 are the data below header row 0.
        for (int r = 1; r <= 3; r++) {
            rows.add(ProgramDriver.sheet(app).isRowHidden(r));
        }
        return rows.toString();
    }
}

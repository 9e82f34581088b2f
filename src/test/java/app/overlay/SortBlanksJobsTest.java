/*
 * Types a header row and four data rows through ProgramDriver.edit, selects the Qty cell in row 1,
 * and runs Sort Descending and then Sort Ascending from the menu, reading column A after each. The
 * expected orders show column B as the key. Descending gives kiwi 7, pear 3, then fig, whose =1+1
 * gives 2. Ascending reverses those three. apple, with a blank Qty, comes last both times, and the
 * header Name stays on top.
 */
package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Sort Descending / Ascending: blank keys go last either way, formulas sort by their values, the header stays. */
@Timeout(60)
class SortBlanksJobsTest {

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

    /** The names of column A, top to bottom. */
    private String names() {
        // Five rows: the header plus the four names.
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 5; r++) {
            b.append(ProgramDriver.shown(app, r, 0)).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    void blanksGoLastAndFormulasSortByValue() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"Name", "Qty"}, {"pear", "3"}, {"apple", ""}, {"fig", "=1+1"}, {"kiwi", "7"}}, 0, 0);
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.menu(app, "Sort Descending");
        assertEquals("Name kiwi pear fig apple", names());
        ProgramDriver.menu(app, "Sort Ascending");
        assertEquals("Name fig pear kiwi apple", names());
    }
}

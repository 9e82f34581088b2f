package app.sheet.pivot.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ss.dialog.pivot.PivotFieldDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Data > PivotTable Wizard... with two data fields: one row for each field under each item, and a
 * subtotal row for each field under each item of an outer row field; Pivot Field... offers
 * subtotals only there.
 */
@Timeout(60)
class PivotDataFieldsJobsTest {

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

    @Test
    void wizardLaysOutARowFieldWithTwoDataFields() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Rep", "Sales"}, {"East", "Al", 10.0}, {"East", "Bo", 20.0},
                {"West", "Cy", 5.0}, {"East", "Al", 1.0}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        // Region to the rows, Sales and Rep to the data
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4}, new int[] {1, 4});
        // the innermost row field has no subtotal rows
        assertShown(new Object[][] {{"East", "Sales", 31.0}, {null, "Rep", 3L}, {"West", "Sales", 5.0}, {null, "Rep", 1L}});
    }

    @Test
    void aLoneDataFieldShowsItsTotal() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Amount"}, {"East", 10.0}, {"West", 20.0}, {"East", 5.0},
                {"North", 1.0}, {"West", 2.0}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        // Region (text) to the data, no row, column or page field: Count of Region is 5
        ProgramDriver.pivotWizard(app, new int[] {0, 4});
        assertEquals(5L, ProgramDriver.shown(app, 3, 1));
    }

    private void assertShown(Object[][] shown) {
        for (int r = 0; r < shown.length; r++) {
            for (int c = 0; c < shown[r].length; c++) {
                assertEquals(shown[r][c], ProgramDriver.shown(app, 3 + r, c), "row " + (4 + r) + ", column " + (c + 1));
            }
        }
    }

    /** Region and Product to the rows, Sales and Rep to the data. */
    private void twoRowFields() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Rep", "Sales"}, {"East", "Apple", "Ann", 10.0},
                {"West", "Apple", "Bob", 20.0}, {"East", "Pear", "Cy", 30.0}, {"West", "Pear", "Ann", 40.0}, {"North", "Apple", "Bob", 5.0}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {1, 2}, new int[] {3, 4}, new int[] {2, 4});
    }

    @Test
    void anOuterRowFieldHasASubtotalRowNamingEachDataField() throws Exception {
        twoRowFields();
        String east = "East \u6c47\u603b";
        assertShown(new Object[][] {{"East", "Apple", "Sales", 10.0}, {null, null, "Rep", 1L}, {null, "Pear", "Sales", 30.0},
            {null, null, "Rep", 1L}, {east, null, "Sales", 40.0}, {east, null, "Rep", 2L}, {"North", "Apple", "Sales", 5.0}});
    }

    @Test
    void pivotFieldOffersSubtotalsOnlyOnAnOuterRowField() throws Exception {
        twoRowFields();
        boolean[] offered = new boolean[4];
        for (int c = 0; c < 2; c++) {
            ProgramDriver.select(app, 3, c);
            PivotFieldDialog d = ProgramDriver.later(app, "Pivot Field...", PivotFieldDialog.class);
            int k = c;
            SwingUtilities.invokeAndWait(() -> {
                offered[2 * k] = d.getNoneButton().isEnabled();
                offered[2 * k + 1] = d.getFunctionList().isEnabled();
            });
            ProgramDriver.pressLater(d, "\u53d6\u6d88");
            ProgramDriver.closed(d);
        }
        // Region's subtotal choices and functions, then Product's (the innermost)
        assertArrayEquals(new boolean[] {true, true, false, false}, offered);
    }
}

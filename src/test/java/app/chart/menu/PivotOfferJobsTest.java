/*
 * Checks through ProgramDriver that Pivot Field... and Pivot Options... are offered only while the
 * selection lies inside a pivot table. Setup makes a table from three columns of data on a freshly
 * inserted sheet, all inside one event-thread task. The test then selects a cell far from the
 * table and then one inside it, comparing what the menu offers each time. Finally it opens Pivot
 * Options... from the menu and disposes the dialog before teardown.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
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
 * Pivot Field... and Pivot Options... offer themselves only on a pivot table; there
 * their dialogs open from the menu.
 */
@Timeout(60)
class PivotOfferJobsTest {

    /**
     * Set by start; it stays null when the display assumption skips the test, which is why close
     * checks it before closing windows.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails where there is no display, since the program opens real Swing
        // windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void pivotItemsAreOfferedOnlyOnAPivotTable() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "B", 20.0}}, 0, 0);
        // a pivot table of the data on a new sheet, as the wizard's Finish makes it
        SwingUtilities.invokeAndWait(() -> {
            Workbook book = ProgramDriver.book(app);
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            // The second argument picks the source column (0 Region, 1 Product, 2 Amount) and the
            // third the target area, the same moves the other test's pivot helper describes as
            // rows, columns and data.
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            // The active sheet is read again after the insert, and that sheet, not the data sheet
            // createPivot read, receives the table.
            app.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            // applyModel must report true before the menu checks run.
            assertTrue(new CellStyleFactory(model, sheet).applyModel(model, sheet));
        });
        // Cell (20,20) lies far outside this small table, so neither item may be offered; (4,1)
        // below is inside it.
        ProgramDriver.select(app, 20, 20);
        assertFalse(ProgramDriver.offered(app, "Pivot Field..."));
        assertFalse(ProgramDriver.offered(app, "Pivot Options..."));
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."));
        assertTrue(ProgramDriver.offered(app, "Pivot Options..."));
        // The dialog is opened through the menu, found by its class and disposed so it does not
        // outlive the test.
        ProgramDriver.later(app, "Pivot Options...");
        ProgramDriver.window(emo.ss.dialog.pivot.PivotOptionsPanel.class).dispose();
    }
}

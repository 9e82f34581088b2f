/*
 * Checks that some Format and Insert menu items leave part of the sheet view waiting to be
 * repainted and also change the cells. start fills A1:B4 with numbers and selects them. dirtyAfter
 * then flushes pending paints, clicks the item, and reads the region the RepaintManager still has
 * to paint. Each test sets the active cell or applies a table style first, then checks both that
 * region and a cell value.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JMenuItem;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A table's total row (Format menu), a table row, a page break and cells inserted (Insert menu) show at once: the view is repainted. */
@Timeout(60)
class TableAndCellsPaintJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Any message box raised by a menu item is answered with 0 at once; close puts the static
        // hook back to null.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        // numbers at A1:B4, selected
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = ProgramDriver.book(app).getActiveSheet();
            for (int r = 0; r < 4; r++) {
                // Column A gets 1 to 4 and column B gets 10 to 13, so a moved value shows by its
                // number.
                s.setCellValue(r, 0, (double) (r + 1));
                s.setCellValue(r, 1, (double) (r + 10));
            }
            app.getActiveView().selectRange(new CellRange(0, 0, 3, 1));
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** The region of the view waiting to be repainted after the menu item ran. */
    private Rectangle dirtyAfter(String label) throws Exception {
        Rectangle[] dirty = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            // Pending paints are done first, so whatever is dirty afterwards was marked by the
            // clicked item alone.
            RepaintManager.currentManager(view).paintDirtyRegions();
            for (int i = 0; i < app.getFrame().getJMenuBar().getMenuCount(); i++) {
                // Only the direct components of each top-level menu are searched, and every item
                // whose text matches the label is clicked.
                for (Component c : app.getFrame().getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                        ((JMenuItem) c).doClick();
                    }
                }
            }
            dirty[0] = RepaintManager.currentManager(view).getDirtyRegion(view);
        });
        return dirty[0];
    }

    @Test
    void totalRowShowsAtOnce() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        assertFalse(dirtyAfter("Total Row").isEmpty(), "the view is repainted");
        // The cell at row 4, column 0, just under the four data rows, is expected to hold the
        // total row's label.
        assertEquals("汇总", String.valueOf(ProgramDriver.book(app).getActiveSheet().getCellValue(4, 0)));
    }

    @Test
    void tableRowShowsAtOnce() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 1, 0));
        assertFalse(dirtyAfter("Table Row").isEmpty(), "the view is repainted");
        // Inserting a table row at row 1 moves the 2.0 that was there down to row 2.
        assertEquals(2.0, ((Number) ProgramDriver.book(app).getActiveSheet().getCellValue(2, 0)).doubleValue());
    }

    @Test
    void pageBreakShowsAtOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 9, 1));
        assertFalse(dirtyAfter("Page Break").isEmpty(), "the view is repainted");
        // The active cell's row, 9, must be listed among the sheet's row breaks.
        assertTrue(ProgramDriver.book(app).getActiveSheet().getRowBreaks().contains(9));
    }

    @Test
    void cellsInsertedDownShowAtOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 1, 0));
        assertFalse(dirtyAfter("Cells Down").isEmpty(), "the view is repainted");
        // Inserting cells down from row 1 shifts column A's 2.0 into row 2, as inserting a table
        // row does.
        assertEquals(2.0, ((Number) ProgramDriver.book(app).getActiveSheet().getCellValue(2, 0)).doubleValue());
    }
}

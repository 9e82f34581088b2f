/*
 * Checks that undoing and redoing a row added to a table, and undoing a deleted table column, give
 * the table's range back. Setup writes a header and three data rows on the event thread, selects
 * them and makes a table with the Table Style menu item. The range() helper then reads the range
 * of the table under the cursor as text, so each test must first put the cursor inside the table.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Undo and redo of a table's row and column changes put its range back, from Main.start. */
@Timeout(60)
class RangeTableUndoJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        MessageBox.answerer = (key, args, buttons) -> 0;
        // The cells are written on the event thread; each data cell holds row*10+column, so row 2,
        // column 1 holds 21.0.
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = ProgramDriver.book(app).getActiveSheet();
            String[] h = {"Name", "Qty", "Price"};
            for (int c = 0; c < 3; c++) {
                s.setCellValue(1, 1 + c, h[c]);
            }
            for (int r = 2; r <= 4; r++) {
                for (int c = 1; c <= 3; c++) {
                    s.setCellValue(r, c, (double) (r * 10 + c));
                }
            }
            ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 1, 4, 3));
        });
        // Makes the selection a table with the range [1,1:4,3].
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /**
     * Depends on the cursor being inside the table; the range prints as "[first row,first
     * column:last row,last column]".
     */
    private String range() {
        Workbook book = ProgramDriver.book(app);
        return String.valueOf(((ShapeList) book.getExtension("LIST")).findAtCursor(book).getRange());
    }

    private void undo(boolean undo) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (undo) {
                EmbedSSUtil.getActiveUndoManager(app).undo();
            } else {
                EmbedSSUtil.getActiveUndoManager(app).redo();
            }
        });
    }

    @Test
    void undoOfATableRowAndColumnPutsTheOldRangeBack() throws Exception {
        // Cursor at row 3, column 2, inside the table, so the menu commands act on it.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, 3, 2));
        assertTrue(ProgramDriver.menu(app, "Table Row"));
        assertEquals("[1,1:5,3]", range());
        undo(true);
        assertEquals("[1,1:4,3]", range());
        undo(false);
        assertEquals("[1,1:5,3]", range());
        // The table loses one column, its last column going from 3 to 2, while the added row
        // stays.
        assertTrue(ProgramDriver.menu(app, "Delete Table Column"));
        assertEquals("[1,1:5,2]", range());
        // Undo takes back only the column deletion, so the redone row is kept: [1,1:5,3].
        undo(true);
        assertEquals("[1,1:5,3]", range());
    }
}

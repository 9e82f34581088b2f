/*
 * Drives sheet editing through the SheetEditCommands menu handler, which the started program's
 * MenuBuilder supplies, and through the menu. perform calls the handler with a numeric command id
 * on the event thread. The tests then check where cell values end up. Cells are set directly on
 * the sheet or committed as input through the workbook. Selections set both the selected range and
 * the active cell.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Editing the sheet, through the menu handlers of the started program. */
class SheetEditJobsTest {

    private AppContext app;
    /**
     * The handler returned for the command class; perform runs one of its commands by numeric id.
     */
    private Methods edit;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The program is started and the handler fetched on the event thread, since both touch
        // Swing.
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            edit = new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands");
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetModel sheet() {
        return app.getActiveView().getActiveSheet();
    }

    private boolean perform(int id) throws Exception {
        boolean[] r = new boolean[1];
        // A one-element array returns the handler's result from the event thread; the trailing
        // arguments are passed as 0 and null.
        SwingUtilities.invokeAndWait(() -> r[0] = edit.perform(id, 0, null, 0, 0));
        return r[0];
    }

    private void select(int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectCell(0, row, col));
    }

    @Test
    void insertRowShiftsCellsDown() throws Exception {
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(1, 0, "x"));
        select(1, 0);
        // After the command, x sits one row lower in A3 and A2 is empty.
        assertTrue(perform(18));
        assertEquals("x", String.valueOf(sheet().getCellValue(2, 0)));
        assertEquals(null, sheet().getCellValue(1, 0));
    }

    @Test
    void insertColumnShiftsCellsRight() throws Exception {
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(0, 1, "y"));
        select(0, 1);
        // After the command, y moves from B1 to C1 and B1 is empty.
        assertTrue(perform(19));
        assertEquals("y", String.valueOf(sheet().getCellValue(0, 2)));
        assertEquals(null, sheet().getCellValue(0, 1));
    }
    private void selectSheetRange(int r1, int c1, int r2, int c2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.util.Vector<emo.doors.CellRange> v = new java.util.Vector<>();
            v.add(new emo.doors.CellRange(r1, c1, r2, c2));
            // The range is set as the sheet's selection first, then its top-left cell is made
            // active.
            sheet().setSelectedRanges(v, false);
            app.getActiveView().selectCell(0, r1, c1);
        });
    }

    private emo.sheet.SheetTable book() {
        return (emo.sheet.SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    @Test
    void deleteRowMovesCellsUp() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // A4 = 7 and A1 = 8, then whole row 2 is selected, so A1 stays and the 7 moves up to
            // A3.
            book().commitInput("7", 3, 0, 0, null);
            book().commitInput("8", 0, 0, 0, null);
        });
        selectSheetRange(1, 0, 1, 16383);
        assertTrue(perform(706));
        assertEquals(8.0, ((Number) sheet().getCellValue(0, 0)).doubleValue());
        assertEquals(7.0, ((Number) sheet().getCellValue(2, 0)).doubleValue());
        assertEquals(null, sheet().getCellValue(3, 0));
    }

    @Test
    void deleteColumnMovesCellsLeft() throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput("9", 0, 3, 0, null));
        // Whole column B is selected, so D1's 9 moves left to C1.
        selectSheetRange(0, 1, 1048575, 1);
        assertTrue(perform(707));
        assertEquals(9.0, ((Number) sheet().getCellValue(0, 2)).doubleValue());
        assertEquals(null, sheet().getCellValue(0, 3));
    }
    /** Edit > Delete Rows on one cell deletes its whole row (not only the cell). */
    @Test
    void deleteRowsFromOneCell() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            book().commitInput("a3", 2, 0, 0, null);
            book().commitInput("b3", 2, 1, 0, null);
        });
        // Only B2 is selected, yet Delete Rows removes row 2 entirely, moving both A3 and B3 up
        // into row 2.
        select(1, 1);
        assertTrue(emo.system.ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("a3", String.valueOf(sheet().getCellValue(1, 0)));
        assertEquals("b3", String.valueOf(sheet().getCellValue(1, 1)));
        // the formula bar shows the active cell's new content
        assertEquals("b3", app.getFormulaBar().getText());
    }

    @Test
    void mergeAndUnmergeCells() throws Exception {
        java.util.Vector<emo.doors.CellRange> v = new java.util.Vector<>();
        v.add(new emo.doors.CellRange(0, 0, 1, 1));
        boolean[] done = new boolean[2];
        // A1:B2 is merged, and B2 reports as merged because it lies inside the block; unmerging
        // the same range clears it.
        SwingUtilities.invokeAndWait(() -> done[0] = book().mergeRanges(book().getSelectedCells(), v, false));
        assertTrue(done[0]);
        assertTrue(book().getActiveSheet().isMerged(1, 1));
        SwingUtilities.invokeAndWait(() -> done[1] = book().unmergeRanges(v, true));
        assertTrue(done[1]);
        assertTrue(!book().getActiveSheet().isMerged(1, 1));
    }
}

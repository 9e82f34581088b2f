/*
 * Checks that formulas, data validation, merged ranges and hidden rows keep pointing at the same
 * cells when rows or columns are inserted or deleted through the sheet edit command handler. Each
 * test starts a fresh application, types values and formulas with commitInput, sets the selection,
 * and runs a command id through perform. It then reads the formula token lists or the recomputed
 * values back from the active sheet. Every call that touches the model goes through invokeAndWait,
 * so each step has finished before the next assertion runs.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The references in formulas follow the cells when rows or columns are inserted or deleted. */
@Timeout(60)
class SheetShiftJobsTest {

    private AppContext app;
    private Methods edit;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails on a machine with no display, since the whole application window
        // is built.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The application and its command handler are created on the event thread, and
        // invokeAndWait makes both fields set before any test body runs.
        SwingUtilities.invokeAndWait(() -> {
            app = Main.start();
            edit = new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands");
        });
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is a static hook, so it is cleared after every test rather than left for
        // the next one.
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetTable book() {
        return (SheetTable) app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private String refs(int row, int col) {
        // Casts without a check, so a cell that holds no Formula throws ClassCastException; the
        // tokens print in postfix order, as [A4, 1, +] for =A4+1.
        return Arrays.toString(((Formula) sheet().getCellValue(row, col)).getTokens());
    }

    private Object result(int row, int col) {
        return ((Formula) sheet().getCellValue(row, col)).getValue();
    }

    private boolean perform(int id) throws Exception {
        boolean[] r = new boolean[1];
        // A lambda cannot assign a local, so the result comes back through the one-element array.
        SwingUtilities.invokeAndWait(() -> r[0] = edit.perform(id, 0, null, 0, 0));
        return r[0];
    }

    private void select(int r1, int c1, int r2, int c2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, r1, c1);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(r1, c1, r2, c2));
            sheet().setSelectedRanges(v, false);
        });
    }

    @Test
    void insertRowMovesTheReferencesBelowIt() throws Exception {
        // 5 in A3 and =A3+1 in B1; the row inserted at index 1 pushes A3 to A4, so typing 7 into
        // A4 must give 7+1 = 8.
        type("5", 2, 0);
        type("=A3+1", 0, 1);
        type("=E3", 0, 4);
        select(1, 0, 1, 0);
        assertTrue(perform(18));
        assertEquals("[A4, 1, +]", refs(0, 1));
        assertEquals("[E4]", refs(0, 4));
        type("7", 3, 0);
        assertEquals(8.0, ((Number) result(0, 1)).doubleValue());
    }

    @Test
    void deleteRowShrinksARangeAndMovesAReferenceUp() throws Exception {
        // 1 in A1, 2 in A2, 3 in A5; deleting row 2 shrinks A1:A5 to A1:A4 and lifts =A5*2 from C3
        // to C2 as =A4*2, and writing 10 into A4 then sums 1+10 = 11.
        type("1", 0, 0);
        type("2", 1, 0);
        type("3", 4, 0);
        type("=SUM(A1:A5)", 0, 2);
        type("=A5*2", 2, 2);
        select(1, 0, 1, 16383);
        assertTrue(perform(706));
        // Only the first token is compared: characters 1 to 5 of the printed list are the range
        // after the opening bracket.
        assertEquals("A1:A4", refs(0, 2).substring(1, 6));
        assertEquals("[A4, 2, *]", refs(1, 2));
        type("10", 3, 0);
        assertEquals(11.0, ((Number) result(0, 2)).doubleValue());
    }

    @Test
    void insertColumnMovesTheReferencesRightOfIt() throws Exception {
        // 4 in C1 and =C1*2 in A4; a column inserted at B pushes C1 to D1.
        type("4", 0, 2);
        type("=C1*2", 3, 0);
        select(0, 1, 0, 1);
        assertTrue(perform(19));
        assertEquals("[D1, 2, *]", refs(3, 0));
    }

    @Test
    void validationAndMergedRangesFollowInsertedAndDeletedRows() throws Exception {
        // The validation starts at row 2 and the merge spans row 2, columns 1 to 2; the insert at
        // row 1 moves both down a row, and deleting row 3 then removes the merged row and leaves
        // the validation one row tall.
        SwingUtilities.invokeAndWait(() -> {
            ((emo.sheet.PivotContainer) sheet()).setValidation(2, 0, 2, 1, new DataValidation(book()), false);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(2, 1, 2, 2));
            book().mergeRanges(book().getSelectedCells(), v, false);
        });
        select(1, 0, 1, 0);
        assertTrue(perform(18));
        ValidationRange moved = (ValidationRange) sheet().getValidationRanges().get(0);
        assertEquals("3,0 2x1", moved.getTop() + "," + moved.getLeft() + " " + moved.getHeight() + "x" + moved.getWidth());
        assertTrue(sheet().isMerged(3, 2) && !sheet().isMerged(2, 2));
        select(3, 0, 3, 16383);
        assertTrue(perform(706));
        ValidationRange shrunk = (ValidationRange) sheet().getValidationRanges().get(0);
        assertEquals("3,0 1x1", shrunk.getTop() + "," + shrunk.getLeft() + " " + shrunk.getHeight() + "x" + shrunk.getWidth());
        assertTrue(sheet().getMergedRanges().isEmpty(), "a merged range deleted with its row is gone");
    }

    @Test
    void deletingTheFilterHeaderRowShowsOnlyTheFilterRows() throws Exception {
        for (int r = 3; r <= 7; r++) {
            type(r == 3 ? "Fruit" : "f" + r, r, 0);
        }
        select(3, 0, 7, 0);
        assertTrue(emo.system.ProgramDriver.menu(app, "AutoFilter"));
        // Row 10 lies below the filter block of rows 3 to 7; deleting row 3 must shift it to 9 and
        // keep it hidden.
        SwingUtilities.invokeAndWait(() -> sheet().setRowHidden(10, true));
        select(3, 0, 3, 16383);
        assertTrue(perform(706));
        assertTrue(sheet().isRowHidden(9), "the hidden row below the filter stays hidden");
    }
}

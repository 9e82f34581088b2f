/*
 * Checks that Insert > Cells Down, Cells Right, Rows and Columns shift cells and rewrite formula
 * references and defined names. In start, B2, C2 and B3 are typed and D5 is given =B2; B2 is made
 * the active cell and the only selected range. Cells are written through the workbook's
 * commitInput on the event thread and read back through the active sheet. Menu commands go through
 * ProgramDriver.menu, which returns whether the command ran.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doors.obj.DocObject;
import app.formula.FormulaWriter;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.overlay.PrintRangeManager;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Insert > Cells Down / Cells Right (SheetTable.insertCell) shift the
 * cells at the selection, with formula references moved; inserting rows moves defined names.
 */
@Timeout(60)
class InsertCellsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // When this assumption aborts the test, app stays null, which is why close checks it.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // B2 and its neighbours C2 (right) and B3 (below); D5 refers to B2
        type("b2", 1, 1);
        type("c2", 1, 2);
        type("b3", 2, 1);
        // Row 4, column 3 is D5, which holds the reference the insert tests watch.
        type("=B2", 4, 3);
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, 1, 1);
            Vector<CellRange> v = new Vector<>();
            v.add(new CellRange(1, 1, 1, 1));
            // The single-cell range B2 becomes the selection, so each insert acts on B2 alone.
            sheet().setSelectedRanges(v, false);
        });
    }

    @AfterEach
    void close() throws Exception {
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
        // commitInput treats the text as typed input, so "=B2" becomes a formula and "b2" stays
        // text.
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object at(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        // Turns any value into its text so assertions can compare strings; an empty cell gives
        // null.
        return v == null ? null : String.valueOf(v);
    }

    private String formulaAt(int row, int col) {
        // Rebuilds the formula's text as it would read in the given cell; the cast fails if that
        // cell holds no Formula.
        return FormulaWriter.formulaText((Formula) sheet().getCellValue(row, col), sheet(), row, col);
    }

    private boolean menu(String label) throws Exception {
        return ProgramDriver.menu(app, label);
    }

    @Test
    void cellsDownShiftTheColumnDownAndMoveReferences() throws Exception {
        // B2 is emptied and column B from B2 down moves one row: b2 goes to B3 and b3 to B4, while
        // D5's reference follows B2 to B3.
        assertTrue(menu("Cells Down"));
        assertNull(at(1, 1));
        assertEquals("", app.formulaBar.getText(), "the formula bar shows the emptied B2");
        assertEquals("b2", at(2, 1));
        assertEquals("b3", at(3, 1));
        assertEquals("c2", at(1, 2), "cells beside the selection stay");
        assertEquals("=B3", formulaAt(4, 3));
    }

    @Test
    void cellsRightShiftTheRowRightAndMoveReferences() throws Exception {
        // Row 2 from B2 rightwards moves one column, so b2 goes to C2 and c2 to D2, and D5 then
        // reads C2.
        assertTrue(menu("Cells Right"));
        assertNull(at(1, 1));
        assertEquals("b2", at(1, 2));
        assertEquals("c2", at(1, 3));
        assertEquals("b3", at(2, 1), "cells below the selection stay");
        assertEquals("=C2", formulaAt(4, 3));
    }

    @Test
    void cellsRightMovesOnlyRangesWhollyInTheShiftedRows() throws Exception {
        // F1's range B1:B4 reaches outside the shifted row 2, so it is kept as is; F7's B2:C2 lies
        // wholly in row 2 and becomes C2:D2.
        type("=SUM(B1:B4)", 0, 5);
        type("=SUM(B2:C2)", 6, 5);
        assertTrue(menu("Cells Right"));
        assertEquals("=SUM(B1:B4)", formulaAt(0, 5), "B2 alone of the range moved");
        assertEquals("=SUM(C2:D2)", formulaAt(6, 5));
    }

    @Test
    void rowsOrColumnsOnAWholeColumnOrRowAreRefusedRatherThanPushCellsOffTheSheet() throws Exception {
        // Column B in full (rows 0 to 1048575) with Rows, then row 2 in full (columns 0 to 16383)
        // with Columns: both are refused, so B2 and C2 keep their values.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 1, 1048575, 1)));
        menu("Rows");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 0, 1, 16383)));
        menu("Columns");
        assertEquals("b2", at(1, 1));
        assertEquals("c2", at(1, 2));
    }

    @Test
    void insertingRowsMovesDefinedNames() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Sales covers B2:B3 and is defined through the undoable path; A1 is then made active
            // so the inserted row goes above the name.
            assertTrue(PrintRangeManager.defineNameWithUndo(book(), "Sales", "=Sheet1!$B$2:$B$3"));
            app.getActiveView().selectCell(0, 0, 0);
        });
        assertTrue(menu("Rows"));
        SwingUtilities.invokeAndWait(() -> {
            DocObject sales = PrintRangeManager.forContext(book()).findName(sheet(), "Sales");
            // the name's reference (Sheet1!$B$2:$B$3) moved one row down
            assertEquals("$B$3:$B$4", String.valueOf(sales.getOwner().getTokens()[0]));
        });
    }

    /** B2 named Cell by Insert > Define Name... (its reference the selected B2), read by E1: Columns at A1 and Cells Right at B2 move the name, Undo puts it back. */
    @Test
    void columnsAndCellsRightMoveADefinedNameAndItsReaders() throws Exception {
        // The dialog is opened by the menu and fetched once it is showing, so it can be filled on
        // the event thread.
        app.cellnames.DefineNameDialog d = ProgramDriver.later(app, "Define Name...", app.cellnames.DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), emo.ebeans.ETextField.class, null).setText("Cell"));
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // E1 reads the name, so moving the name is seen in what E1 shows.
        ProgramDriver.edit(app, "=Cell", 0, 4);
        ProgramDriver.select(app, 0, 0);
        // A column inserted at A moves B2 to C2 and E1 to F1; F1 still shows b2 because the name
        // moved with B2.
        assertTrue(menu("Columns"));
        assertEquals("b2", ProgramDriver.shown(app, 0, 5), "the name follows B2 to C2");
        assertTrue(menu("Undo"));
        ProgramDriver.select(app, 1, 1);
        // Only row 2 shifts, so E1 stays in column 4 and shows b2 from C2 through the moved name.
        assertTrue(menu("Cells Right"));
        assertEquals("b2", ProgramDriver.shown(app, 0, 4));
        assertTrue(menu("Undo"));
        // After both undos the name's first token reads $B$2 again.
        SwingUtilities.invokeAndWait(() -> assertEquals("$B$2", String.valueOf(
                PrintRangeManager.forContext(book()).findName(sheet(), "Cell").getOwner().getTokens()[0])));
    }
}

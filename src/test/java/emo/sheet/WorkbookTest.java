/*
 * Builds a workbook with no window, the way the program does: a context, an attribute controller
 * registered with it, a document added to the document manager, and a workbook returned by the
 * controller for a command code. Input goes through commitInput, with the row and column as its
 * second and third arguments, and is read back from the first sheet. The tests check stored
 * values, formula results, row insert and delete, and the active undo manager.
 */
package emo.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.AttributeController;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import app.ss.util.MediaLocator;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.system.AppContext;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Vector;

/** The workbook made the way the program makes it, its cells, rows and undo. */
class WorkbookTest {

    private AppContext app;
    private SheetTable book;
    private SheetModel sheet;

    @BeforeEach
    void makeWorkbook() {
        app = new AppContext();
        AttributeController ctl = new AttributeController(app);
        app.getControlManager().register(ctl);
        DocumentModel doc = new DocumentModel(app);
        app.getDocumentManager().addDocument(doc);
        // The controller returns the workbook for the document, and the same object is used both
        // as a Workbook and as the SheetTable the tests call.
        Workbook wb = (Workbook) ctl.dispatchCommand(4173 | (3 << 16), doc);
        book = (SheetTable) wb;
        sheet = book.getItemAt(0);
    }

    @Test
    void theWorkbookHasThreeSheets() {
        assertEquals(3, book.getCount());
        assertTrue(book.getItemAt(2) != null);
    }
    @Test
    void aNumberATextAndAFormulaAreStoredAndReadBack() {
        assertTrue(book.commitInput("12", 0, 0, 0, null));
        assertTrue(book.commitInput("hello", 1, 0, 0, null));
        // A1 holds 12, so =A1*2+1 computes 25.
        assertTrue(book.commitInput("=A1*2+1", 2, 0, 0, null));
        assertEquals(12.0, ((Number) sheet.getCellValue(0, 0)).doubleValue());
        assertEquals("hello", String.valueOf(sheet.getCellValue(1, 0)));
        Formula formula = sheet.getValue(2, 0);
        assertEquals(25.0, ((Number) formula.getValue()).doubleValue());
    }
    private double number(int row, int col) {
        return ((Number) sheet.getCellValue(row, col)).doubleValue();
    }

    private void selectRow(int row) {
        Vector<CellRange> ranges = new Vector<>();
        // Columns 0 to 16383 make the range a whole row. The active cell is set at column A of
        // that row, where the insert or delete acts.
        ranges.add(new CellRange(row, 0, row, 16383));
        sheet.setSelectedRanges(ranges, false);
        sheet.setActiveCell(row, 0);
    }

    @Test
    void aRowIsInsertedAndDeletedAndTheCellsBelowMove() {
        book.commitInput("1", 0, 0, 0, null);
        book.commitInput("2", 1, 0, 0, null);
        book.commitInput("3", 2, 0, 0, null);

        selectRow(1);
        // Inserting at row index 1 leaves it empty and pushes 2 and 3 down one row.
        book.insertRow(false, true);
        assertEquals(1.0, number(0, 0));
        assertNull(sheet.getCellValue(1, 0));
        assertEquals(2.0, number(2, 0));
        assertEquals(3.0, number(3, 0));

        selectRow(0);
        // Deleting row index 0 drops the 1 and moves the empty row and the values below it up one.
        book.deleteLines(false, true);
        assertNull(sheet.getCellValue(0, 0));
        assertEquals(2.0, number(1, 0));
        assertEquals(3.0, number(2, 0));
    }
    @Test
    void anInputIsUndoneAndRedone() {
        book.commitInput("5", 0, 0, 0, null);
        // Two inputs into A1 give the undo manager a 5-to-7 change to undo and redo.
        book.commitInput("7", 0, 0, 0, null);
        MediaLocator undo = EmbedSSUtil.getActiveUndoManager(app);
        assertTrue(undo.canUndo());

        assertTrue(undo.undo());
        assertEquals(5.0, number(0, 0));
        assertTrue(undo.redo());
        assertEquals(7.0, number(0, 0));
    }

    @Test
    void anInsertedRowIsUndone() {
        book.commitInput("1", 0, 0, 0, null);
        book.commitInput("2", 1, 0, 0, null);
        selectRow(0);
        // The insert at row 0 moves 1 and 2 down to rows 1 and 2; Undo must bring both back and
        // leave row 2 empty.
        book.insertRow(false, true);
        assertEquals(2.0, number(2, 0));

        MediaLocator undo = EmbedSSUtil.getActiveUndoManager(app);
        assertTrue(undo.undo());
        assertEquals(1.0, number(0, 0));
        assertEquals(2.0, number(1, 0));
        assertNull(sheet.getCellValue(2, 0));
    }
    @Test
    void aFormulaIsComputedAgainWhenACellItReadsChanges() {
        book.commitInput("4", 0, 0, 0, null);
        // The formula goes into C1, column 2. With B1 still empty it reads 4, and once B1 holds 6
        // it must be recomputed to 10.
        book.commitInput("=A1+B1", 0, 2, 0, null);
        assertEquals(4.0, ((Number) sheet.getValue(0, 2).getValue()).doubleValue());

        book.commitInput("6", 0, 1, 0, null);
        assertEquals(10.0, ((Number) sheet.getValue(0, 2).getValue()).doubleValue());
    }
}

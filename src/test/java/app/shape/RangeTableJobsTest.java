/*
 * Exercises tables over a cell range through the menus on a real display. start writes a header
 * row and a three by three block of numbers at B2:D5, selects it and runs Table Style..., so every
 * test begins with a table over [1,1:4,3] that has a header row. Each data cell holds
 * row*10+column, so rows 2 to 4 read 21..23, 31..33 and 41..43. Tests run menu commands, filter
 * picks from header arrows and Undo or Redo, then check the table found at the cursor, cell
 * values, hidden rows and the total row's formula. table() looks the table up at the cursor, so
 * after a command that moves cells, the tests put the cursor back inside the table before calling
 * it.
 */
package app.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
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

/**
 * Tables over a range (list objects) from the menus: Table Style on cells without a
 * table makes one over the selection; then total row, header row, banded rows and the table
 * commands of -72.
 */
@Timeout(60)
class RangeTableJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Every message box is answered with 0, and close sets the hook back to null.
        MessageBox.answerer = (key, args, buttons) -> 0;
        // a header row and three rows of numbers at B2:D5, selected, and the table made over it
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book().getActiveSheet();
            String[] h = {"Name", "Qty", "Price"};
            for (int c = 0; c < 3; c++) {
                // The headers go to row 1, columns 1 to 3, which is B2:D2.
                s.setCellValue(1, 1 + c, h[c]);
            }
            for (int r = 2; r <= 4; r++) {
                for (int c = 1; c <= 3; c++) {
                    // Each value is row*10+column, for example row 3, column 2 gives 32 in C4.
                    s.setCellValue(r, c, (double) (r * 10 + c));
                }
            }
            ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 1, 4, 3));
        });
        // Runs after the event-thread task has finished, so the selection is in place when the
        // command runs.
        menu("Table Style...");
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /**
     * The active document's workbook is read fresh on every call rather than held in a field.
     */
    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /**
     * Returns null when the workbook has no LIST extension; otherwise it returns whatever the list
     * finds at the cursor, which may also be null.
     */
    private SheetTableView table() {
        ShapeList list = (ShapeList) book().getExtension("LIST");
        return list == null ? null : list.findAtCursor(book());
    }

    private void menu(String label) throws Exception {
        // The label doubles as the assertion message, so a command that cannot be run fails naming
        // it.
        assertTrue(ProgramDriver.menu(app, label), label);
    }

    @Test
    void tableStyleMakesATableOverTheSelection() {
        SheetTableView t = table();
        assertNotNull(t);
        // Range strings read [startRow,startColumn:endRow,endColumn], here rows 1 to 4 and columns
        // 1 to 3, that is B2:D5.
        assertEquals("[1,1:4,3]", t.getRange().toString());
        assertTrue(t.hasHeaderRow());
        assertTrue(t.isStyleEnabled());
        assertFalse(t.hasTotalRow());
    }

    @Test
    void totalRowIsAddedUnderTheTable() throws Exception {
        menu("Total Row");
        assertTrue(table().hasTotalRow());
        // The total row goes right under the data at row 5, and its column B gets a value.
        assertEquals(5, table().getRange().getEndRow());
        assertNotNull(book().getActiveSheet().getCellValue(5, 1));
        menu("No Total Row");
        assertFalse(table().hasTotalRow());
        // Removing the total row brings the end row back to 4.
        assertEquals(4, table().getRange().getEndRow());
    }

    @Test
    void headerRowIsRemoved() throws Exception {
        menu("No Header Row");
        // Without its header the table starts at row 2, so the cursor is moved to row 2 for
        // table() to find it.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, 2, 1));
        assertFalse(table().hasHeaderRow());
        assertEquals(2, table().getRange().getStartRow());
    }

    @Test
    void bandedRowsAreSwitched() throws Exception {
        // Plain Rows and Banded Rows set the style flag, and Switch Banded Rows flips it, here
        // from true back to false.
        menu("Plain Rows");
        assertFalse(table().isStyleEnabled());
        menu("Banded Rows");
        assertTrue(table().isStyleEnabled());
        menu("Switch Banded Rows");
        assertFalse(table().isStyleEnabled());
    }

    private void cell(int row, int col) throws Exception {
        // Moves the cursor on the event thread; table() looks the table up at this position.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, row, col));
    }

    private Object value(int row, int col) {
        return book().getActiveSheet().getCellValue(row, col);
    }

    @Test
    void tableRowIsInsertedAtTheCursor() throws Exception {
        // With the cursor on row 3, the new row opens there, so B4 is empty, 31 moves down to row
        // 4 and the range ends at row 5.
        cell(3, 2);
        menu("Table Row");
        assertEquals("[1,1:5,3]", table().getRange().toString());
        assertNull(value(3, 1));
        assertEquals(31.0, value(4, 1));
    }

    @Test
    void rowsInsertedAcrossTheTablesFirstRowMoveTheTableDown() throws Exception {
        // Selecting A1:A3 and inserting Rows adds three rows above the table, moving it from rows
        // 1..4 to 4..7.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(0, 0, 2, 0)));
        menu("Rows");
        // The cursor goes into the shifted table so that table() finds it.
        cell(5, 2);
        assertEquals("[4,1:7,3]", table().getRange().toString());
    }

    @Test
    void tableRowIsAddedAtTheEnd() throws Exception {
        cell(4, 2);
        menu("Table Row at End");
        assertEquals("[1,1:5,3]", table().getRange().toString());
        // The new row goes under row 4, so 41 stays in B5.
        assertEquals(41.0, value(4, 1));
    }

    @Test
    void tableColumnIsInsertedAtTheCursor() throws Exception {
        cell(2, 2);
        menu("Table Column");
        // An empty column opens at the cursor's column 2, so C3 is empty, 22 moves to D3 and the
        // range widens to column 4.
        assertEquals("[1,1:4,4]", table().getRange().toString());
        assertNull(value(2, 2));
        assertEquals(22.0, value(2, 3));
    }

    @Test
    void tableColumnIsAddedAtTheEnd() throws Exception {
        cell(2, 3);
        menu("Table Column at End");
        assertEquals("[1,1:4,4]", table().getRange().toString());
    }

    @Test
    void tableRowIsDeleted() throws Exception {
        cell(2, 2);
        // A one-element array carries the dirty rectangle out of the event-thread task.
        java.awt.Rectangle[] dirty = new java.awt.Rectangle[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // Pending repaints are painted first, so a dirty region seen after the command must
            // come from the command itself.
            javax.swing.RepaintManager.currentManager(app.getActiveView()).paintDirtyRegions();
            // Runs the item from the second menu of the menu bar directly, inside the same
            // event-thread task, so nothing can paint between the command and the dirty-region
            // check.
            for (java.awt.Component c : app.getFrame().getJMenuBar().getMenu(1).getMenuComponents()) {
                if (c instanceof emo.ebeans.EMenuItem && "Delete Table Row".equals(((emo.ebeans.EMenuItem) c).getText())) {
                    ((emo.ebeans.EMenuItem) c).perform();
                }
            }
            dirty[0] = javax.swing.RepaintManager.currentManager(app.getActiveView()).getDirtyRegion(app.getActiveView());
        });
        assertFalse(dirty[0].isEmpty(), "the view is repainted at once");
        // Deleting row 2 pulls 31 up to B3, and the range ends at row 3.
        assertEquals("[1,1:3,3]", table().getRange().toString());
        assertEquals(31.0, value(2, 1));
    }

    @Test
    void tableColumnIsDeleted() throws Exception {
        cell(2, 2);
        menu("Delete Table Column");
        // Deleting column 2 moves 23 from D3 to C3, and the range ends at column 2.
        assertEquals("[1,1:4,2]", table().getRange().toString());
        assertEquals(23.0, value(2, 2));
    }

    @Test
    void sortInTheTableLeavesItsHeaderAndTotalRowInPlace() throws Exception {
        menu("Total Row");
        // The total row's cell is kept so the test can check that sorting leaves it unchanged.
        Object total = value(5, 1);
        cell(3, 2);
        menu("Sort Descending");
        // Descending puts 41 in the first data row, right under the header.
        assertEquals(41.0, value(2, 1));
        menu("Sort Ascending");
        assertEquals("Name", value(1, 1));
        assertEquals(21.0, value(2, 1));
        assertEquals(41.0, value(4, 1));
        // Ascending gives 21, 31 and 41 in rows 2 to 4, with the header still in row 1 and the
        // total row still at row 5.
        assertEquals(total, value(5, 1));
    }

    @Test
    void tableIsConvertedToARange() throws Exception {
        // C3 is made bold before converting, so the bold check below shows the cell's own format
        // survives alongside the table's look.
        ProgramDriver.select(app, 2, 2);
        menu("Bold");
        menu("Convert Table to Range");
        assertNull(table());
        assertEquals("Name", book().getActiveSheet().getCellValue(1, 1));
        // the table's look stays on the cells as their own format: the header dark blue, the rows banded
        SheetModel s = book().getActiveSheet();
        app.model.sheet.StyleTable styles = book().getStyleTable();
        // getRGB packs alpha into the top byte, so masking with 0xffffff compares only the red,
        // green and blue bits.
        assertEquals(0x4f81bd, styles.getStyle(s.getStyleIndex(1, 2)).backgroundColor.getRGB() & 0xffffff);
        assertEquals(0xdbe5f1, styles.getStyle(s.getStyleIndex(2, 2)).backgroundColor.getRGB() & 0xffffff);
        assertTrue(styles.getStyle(s.getStyleIndex(2, 2)).bold);
        assertEquals(0xb8cce4, styles.getStyle(s.getStyleIndex(3, 1)).backgroundColor.getRGB() & 0xffffff);
    }
    @Test
    void aValuePickedFromTheHeaderArrowHidesTheTablesOtherRowsAndAllShowsThem() throws Exception {
        // The cursor is moved outside the table before the view is painted.
        ProgramDriver.select(app, 7, 7);
        java.awt.Rectangle b2 = app.getActiveView().getCellBounds(1, 1);
        // A pixel 8 in from the bottom right corner of B2 is expected to be black.
        assertEquals(java.awt.Color.BLACK.getRGB(), ProgramDriver.paint(app.getActiveView()).getRGB(b2.x + b2.width - 8, b2.y + b2.height - 8),
                "the header cell shows its arrow");
        ProgramDriver.clickArrow(app, 1, 1);
        javax.swing.JList list = ProgramDriver.openList();
        // Keeps the last index whose entry reads 31, or -1 if there is none.
        int index = -1;
        for (int i = 0; i < list.getModel().getSize(); i++) {
            index = "31".equals(String.valueOf(list.getModel().getElementAt(i))) ? i : index;
        }
        assertTrue(index > 4, "the column's values are listed");
        ProgramDriver.pick(list, index);
        SheetModel s = book().getActiveSheet();
        // Filtering column B on 31 leaves only row 3 of the data visible, with rows 2 and 4
        // hidden.
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4), "only 31's row shows");
        ProgramDriver.clickArrow(app, 1, 1);
        // Entry 2 of the list is the one the messages call (all), which shows every row again.
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) shows them again");
    }

    @Test
    void theTotalRowsSumLeavesOutTheRowsTheTablesFilterHides() throws Exception {
        // The total row's Sum in C6 is 22+32+42 = 96.
        totalRowSum();
        assertEquals(96.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
        ProgramDriver.clickArrow(app, 1, 1);
        javax.swing.JList list = ProgramDriver.openList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if ("31".equals(String.valueOf(list.getModel().getElementAt(i)))) {
                ProgramDriver.pick(list, i);
            }
        }
        assertTrue(book().getActiveSheet().isRowHidden(2));
        // With column B filtered to 31, only row 3 is visible and the Sum drops to 32.
        assertEquals(32.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue(), "only 31's row counts");
        ProgramDriver.clickArrow(app, 1, 1);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertEquals(96.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
    }

    @Test
    void theTotalRowsSumFollowsInsertedAndDeletedRowsAndColumns() throws Exception {
        totalRowSum();
        ProgramDriver.select(app, 0, 0);
        menu("Rows");
        // refs gives the first nine characters of the formula's token list; a row inserted at A1
        // moves the total to C7 and its range to C4:C6.
        assertEquals("[9, C4:C6", refs(6, 2));
        menu("Undo");
        // Undo puts the total back at C6 over C3:C5.
        assertEquals("[9, C3:C5", refs(5, 2));
        menu("Redo");
        menu("Columns");
        // Redo inserts the row again and Columns inserts a column at A, so the total sits at D7
        // over D4:D6 and still sums to 96.
        assertEquals("[9, D4:D6", refs(6, 3));
        assertEquals(96.0, ((Number) ProgramDriver.shown(app, 6, 3)).doubleValue());
        menu("Delete Rows");
        // Deleting row 1 moves the total back up to D6 over D3:D5.
        assertEquals("[9, D3:D5", refs(5, 3));
    }

    @Test
    void theTotalRowsSumFollowsTableRowsDeletedAndInsertedWithNoCircleOnUndo() throws Exception {
        java.util.List<String> keys = new java.util.ArrayList<>();
        // This list, handed to answer, must stay empty to the end, which the last assertion reads
        // as no circular reference warning.
        ProgramDriver.answer(keys, 0);
        totalRowSum();
        cell(2, 1);
        menu("Delete Table Row");
        // Deleting data row 2 leaves the total at C5 over C3:C4, which sums 32+42 = 74.
        assertEquals("[9, C3:C4", refs(4, 2));
        assertEquals(74.0, ((Number) ProgramDriver.shown(app, 4, 2)).doubleValue());
        menu("Undo");
        assertEquals(96.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
        cell(3, 1);
        menu("Table Row");
        // A table row inserted at row 3 widens the sum to C3:C6, and Undo narrows it back.
        assertEquals("[9, C3:C6", refs(6, 2));
        menu("Undo");
        assertEquals("[9, C3:C5", refs(5, 2));
        assertEquals(java.util.List.of(), keys, "no circular reference warning");
    }

    private String refs(int row, int col) {
        // Casts the cell to Formula, so the cell must hold one, and its token list must print to
        // at least nine characters.
        return java.util.Arrays.toString(((app.model.sheet.Formula) value(row, col)).getTokens()).substring(0, 9);
    }

    @Test
    void theHeaderOfAFilteredTableWithAColumnDeletedIsPainted() throws Exception {
        // Filters column D to 33, so only row 3 shows.
        pickValue(1, 3, "33");
        cell(3, 2);
        // Deleting column C moves the filtered column from D to C.
        menu("Delete Table Column");
        ProgramDriver.select(app, 7, 7);
        java.awt.Rectangle c2 = app.getActiveView().getCellBounds(1, 2);
        // C2's arrow is checked at the same spot as B2's arrow in the header-arrow test.
        assertEquals(java.awt.Color.BLACK.getRGB(), ProgramDriver.paint(app.getActiveView()).getRGB(c2.x + c2.width - 8, c2.y + c2.height - 8));
    }

    @Test
    void theFilterOfADeletedTableColumnLeavesAndAllOnTheNextColumnShowsEveryRow() throws Exception {
        pickValue(1, 3, "33");
        cell(3, 2);
        menu("Delete Table Column");
        menu("Undo");
        // Undo brings back the full B:D range.
        assertEquals("[1,1:4,3]", table().getRange().toString());
        menu("Redo");
        SheetModel s = book().getActiveSheet();
        assertTrue(s.isRowHidden(2), "the rule stays on its column, now C");
        ProgramDriver.clickArrow(app, 1, 2);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        // After Redo the rule on 33 sits on column C, and picking (all) from C2's arrow clears it.
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) on C shows them again");
    }

    @Test
    void undoOfDeleteTableColumnPutsTheFilterBackOnTheColumnsItHad() throws Exception {
        pickValue(1, 3, "33");
        cell(3, 2);
        menu("Delete Table Column");
        menu("Undo");
        menu("Redo");
        menu("Undo");
        SheetModel s = book().getActiveSheet();
        // After Undo, Redo and Undo the filter is on D again, with only row 3 visible.
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4));
        ProgramDriver.clickArrow(app, 1, 3);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) on D shows them again");
    }

    @Test
    void deleteTableRowUnderAFilterFiltersTheRowsAgain() throws Exception {
        // D3 becomes 33 too, so the filter on 33 keeps rows 2 and 3 and hides row 4, and the Sum
        // in C6 becomes 22+32 = 54.
        ProgramDriver.type(app, "33", 2, 3);
        totalRowSum();
        pickValue(1, 3, "33");
        cell(2, 1);
        // Deleting row 2 moves 31's row to row 2 (shown), 41's row with 43 to row 3 (hidden) and
        // the total row to row 4 (shown), which sums only 32.
        menu("Delete Table Row");
        SheetModel s = book().getActiveSheet();
        assertTrue(!s.isRowHidden(2) && s.isRowHidden(3) && !s.isRowHidden(4), "43's row hidden, the total row shown");
        assertEquals(32.0, ((Number) ProgramDriver.shown(app, 4, 2)).doubleValue());
        menu("Undo");
        assertTrue(!s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4) && !s.isRowHidden(5));
        assertEquals(54.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
        menu("Redo");
        assertTrue(!s.isRowHidden(2) && s.isRowHidden(3) && !s.isRowHidden(4));
    }

    @Test
    void tableCellsCutArePastedBesideAndUndone() throws Exception {
        // B3:B4 is cut, holding 21 and 31.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(2, 1, 3, 1)));
        menu("Cut");
        ProgramDriver.select(app, 7, 5);
        menu("Paste");
        // Pasting at F8 puts 21 there and leaves B3 empty.
        assertEquals(21.0, value(7, 5));
        assertNull(value(2, 1));
        menu("Undo");
        assertEquals(31.0, value(3, 1));
        // Undo restores B4 and empties F9, where 31 had gone.
        assertNull(value(8, 5));
    }

    @Test
    void tableRowInsertedUnderAFilterFiltersTheRowsAgain() throws Exception {
        menu("Total Row");
        // The filter on D shows only 33's row 3.
        pickValue(1, 3, "33");
        cell(3, 2);
        // Inserting at row 3 pushes 31's row to row 4 (visible), 41's row to row 5 (hidden) and
        // the total row to row 6.
        menu("Table Row");
        SheetModel s = book().getActiveSheet();
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(4) && s.isRowHidden(5) && !s.isRowHidden(6), "31's row shown where it went, 41's hidden, the total row shown");
        menu("Undo");
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4));
        menu("Redo");
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(4) && s.isRowHidden(5));
    }

    @Test
    void undoOfNoHeaderRowPutsTheFilterBack() throws Exception {
        pickValue(1, 3, "33");
        menu("No Header Row");
        SheetModel s = book().getActiveSheet();
        // With the header row removed, no row stays hidden.
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4));
        menu("Undo");
        menu("Redo");
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4));
        menu("Undo");
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4), "only 33's row shows again");
        ProgramDriver.clickArrow(app, 1, 3);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) shows them again");
    }

    @Test
    void cellsRightOnTheTablesFirstColumnTakeItsFilterAlongAndUndoPutsItBack() throws Exception {
        pickValue(1, 3, "33");
        // B2:B5 is the table's whole first column, so shifting it right moves the table one column
        // right, and its filter follows Price to column E.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 1, 4, 1)));
        menu("Cells Right");
        SheetModel s = book().getActiveSheet();
        ProgramDriver.clickArrow(app, 1, 4);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) from E2's arrow, the rule moved with Price, shows them again");
        menu("Undo");
        // The cursor goes back inside the restored table before table() is called.
        cell(2, 2);
        assertEquals("[1,1:4,3]", table().getRange().toString());
        assertEquals(1, table().getDataRange().getStartColumn(), "the filter is back on B:D");
        assertEquals(3, table().getDataRange().getEndColumn());
    }

    @Test
    void undoOfDeleteRowsAcrossTheHeaderOfAFilteredTablePutsItsFilterBack() throws Exception {
        pickValue(1, 3, "33");
        // B1:B3 crosses the header row 1, so Delete Rows removes the header together with the
        // first data row.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(0, 1, 2, 1)));
        menu("Delete Rows");
        menu("Undo");
        menu("Redo");
        menu("Undo");
        SheetModel s = book().getActiveSheet();
        assertTrue(s.isRowHidden(2) && !s.isRowHidden(3) && s.isRowHidden(4), "only 33's row shows again");
        ProgramDriver.clickArrow(app, 1, 3);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) from D2's arrow, back with Undo, shows them again");
    }

    @Test
    void cellsRightInsideTheTableWidenItsFilterAndUndoPutsItBack() throws Exception {
        pickValue(1, 3, "33");
        // C2:C5 lies inside the table, so shifting it right pushes Price to column E.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectRange(new CellRange(1, 2, 4, 2)));
        menu("Cells Right");
        menu("Undo");
        cell(2, 2);
        // After Undo the filter ends at column D again.
        assertEquals(3, table().getDataRange().getEndColumn(), "the filter is back on B:D");
        menu("Redo");
        SheetModel s = book().getActiveSheet();
        ProgramDriver.clickArrow(app, 1, 4);
        ProgramDriver.pick(ProgramDriver.openList(), 2);
        assertFalse(s.isRowHidden(2) || s.isRowHidden(4), "(all) from E2's arrow, the rule moved with Price, shows them again");
    }

    /**
     * Opens the arrow of the given cell and picks every entry that reads value; nothing is picked
     * if no entry matches.
     */
    private void pickValue(int row, int col, String value) throws Exception {
        ProgramDriver.clickArrow(app, row, col);
        javax.swing.JList list = ProgramDriver.openList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (value.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                ProgramDriver.pick(list, i);
            }
        }
    }

    /** Format > Total Row, then Sum picked from C6's arrow. */
    private void totalRowSum() throws Exception {
        menu("Total Row");
        ProgramDriver.select(app, 5, 2);
        ProgramDriver.clickArrow(app, 5, 2);
        // Entry 6 of C6's list is the one the comment above calls Sum.
        ProgramDriver.pick(ProgramDriver.openList(), 6);
    }
}

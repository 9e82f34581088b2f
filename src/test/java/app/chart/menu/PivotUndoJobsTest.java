/*
 * Drives the running application through its menus, dialogs and keys to check that undoing a pivot
 * table command leaves the table as the undo showed it. That state must hold after Refresh
 * PivotTable, after Redo and when the next command runs. The tests also check how row, column,
 * cut, paste, clear and typing edits around or over the table behave. Each test starts a fresh
 * application with a four-row source in A1:C5, builds a table through pivot and reads cells from
 * the SheetModel it returns. Source totals are East 40 (10+30), West 60 (20+40) and 100 in all,
 * and the numeric checks rely on them.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.ss.dialog.pivot.PivotNumberFormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Undo of the commands on a pivot table, and the commands run after it. */
@Timeout(60)
class PivotUndoJobsTest {

    private AppContext app;
    /**
     * Filled through ProgramDriver.answer in start; tests compare it to an empty list, or to the
     * one key expected when a deletion through the table is refused.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails on a headless JVM, since every test opens real Swing windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set up before the application starts, so message boxes are answered with button 0 and
        // recorded in messages.
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // Source block: headers in row 0, then East A 10, West A 20, East B 30 and West B 40, at
        // A1:C5.
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"East", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
        // Leaves the cursor on A1, inside the source block, before pivot runs the wizard.
        ProgramDriver.select(app, 0, 0);
    }

    /** Region on the rows, Product on the rows or columns, Amount as data. */
    private SheetModel pivot(int productArea) throws Exception {
        // Each pair is a field index then an area: Region (0) to 2, Product (1) to productArea,
        // Amount (2) to 4. With 3 the table lays out at A3, with East on row 5, West on row 6, the
        // grand total on row 7 and row totals in column D. With 2, Product sits beside Region and
        // East's subtotal falls on row 6.
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {1, productArea}, new int[] {2, 4});
        return ProgramDriver.sheet(app);
    }

    @AfterEach
    void close() throws Exception {
        // Cleared so the answerer from start does not carry into the next test.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /**
     * Throws ClassCastException on a text cell and NullPointerException on an empty one, so the
     * test fails wherever a number was expected.
     */
    private static double num(SheetModel sheet, int row, int col) {
        return ((Number) sheet.getCellValue(row, col)).doubleValue();
    }

    @Test
    void aFunctionUndoneStaysUndoneOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 1);
        PivotNumberFormatDialog d = ProgramDriver.later(app, "Pivot Field...", PivotNumberFormatDialog.class);
        // Index 1 of the function list changes the data header in A3 from its sum label to its
        // count label, as the next assertion checks.
        SwingUtilities.invokeAndWait(() -> d.getFunctionList().setSelectedIndex(1));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        assertEquals("计数项:Amount", sheet.getCellValue(2, 0));
        ProgramDriver.menu(app, "Undo");
        assertEquals("求和项:Amount", sheet.getCellValue(2, 0));
        ProgramDriver.select(app, 4, 1);
        // Refresh must rebuild from the undone settings: D7 stays 100, the sum, not a count.
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("求和项:Amount", sheet.getCellValue(2, 0));
        assertEquals(100.0, num(sheet, 6, 3));
        assertEquals(List.of(), messages);
    }

    @Test
    void itemsShownAgainByUndoStayShownOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        emo.ss.dialog.pivot.PivotFilterDialog d = ProgramDriver.later(app, "Pivot Filter...", emo.ss.dialog.pivot.PivotFilterDialog.class);
        // Choosing item 1 hides East, so West moves up to A5.
        SwingUtilities.invokeAndWait(() -> d.getItemList().setSelectedIndex(1));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        assertEquals("West", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        // After Undo and Refresh, East is back in A5 and the grand total is 100 again instead of
        // West's 60 alone.
        assertEquals("East", sheet.getCellValue(4, 0));
        assertEquals(100.0, num(sheet, 6, 3));
    }

    @Test
    void subtotalsPutBackByUndoStayOnRefresh() throws Exception {
        SheetModel sheet = pivot(2);
        assertEquals("East 汇总", sheet.getCellValue(5, 0));
        ProgramDriver.select(app, 3, 0);
        emo.ss.dialog.pivot.PivotSubtotalsDialog d = ProgramDriver.later(app, "Pivot Subtotals...", emo.ss.dialog.pivot.PivotSubtotalsDialog.class);
        // No subtotals drops the East subtotal row, so West's first row rises to A6.
        SwingUtilities.invokeAndWait(() -> d.getNoneButton().setSelected(true));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        assertEquals("West", sheet.getCellValue(5, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 3, 0);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("East 汇总", sheet.getCellValue(5, 0));
    }

    @Test
    void anOrderPutBackByUndoStaysOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        emo.ss.dialog.pivot.PivotAdvancedFieldDialog d = ProgramDriver.later(app, "Advanced Field Settings...", emo.ss.dialog.pivot.PivotAdvancedFieldDialog.class);
        // Descending order puts West above East, so A5 shows West.
        SwingUtilities.invokeAndWait(() -> d.getDescendingButton().setSelected(true));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        assertEquals("West", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("East", sheet.getCellValue(4, 0));
        // East back in A5 with its row total 40 (10+30) shows that the ascending order survived
        // Refresh.
        assertEquals(40.0, num(sheet, 4, 3));
    }

    @Test
    void itemsHiddenAgainByUndoStayHiddenOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        emo.ss.dialog.pivot.PivotFilterDialog d = ProgramDriver.later(app, "Pivot Filter...", emo.ss.dialog.pivot.PivotFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> d.getItemList().setSelectedIndex(1));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        ProgramDriver.select(app, 4, 0);
        // Show All Items brings East back as a new command; its Undo must hide East again.
        ProgramDriver.menu(app, "Show All Items");
        assertEquals("East", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        assertEquals("West", sheet.getCellValue(4, 0));
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("West", sheet.getCellValue(4, 0));
        // With East hidden, the grand total in D6 is West's 60 alone.
        assertEquals(60.0, num(sheet, 5, 3));
    }

    @Test
    void anItemMovedBackByUndoStaysOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        // Move Item Last on East in A5 sends it below West, to A6.
        ProgramDriver.menu(app, "Move Item Last");
        assertEquals("East", sheet.getCellValue(5, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("East", sheet.getCellValue(4, 0));
        assertEquals(40.0, num(sheet, 4, 3));
    }

    @Test
    void theNextCommandAfterAnUndoActsOnTheItemItsCellShows() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        ProgramDriver.menu(app, "Move Item Last");
        ProgramDriver.menu(app, "Undo");
        assertEquals("West", sheet.getCellValue(5, 0));
        // After the undo, A6 shows West, so Move Item First must act on West and put it in A5 with
        // its total of 60.
        ProgramDriver.select(app, 5, 0);
        ProgramDriver.menu(app, "Move Item First");
        assertEquals("West", sheet.getCellValue(4, 0), "West, the item A6 shows again, goes first");
        assertEquals(60.0, num(sheet, 4, 3));
    }

    @Test
    void detailShownAgainByUndoStaysOnRefresh() throws Exception {
        SheetModel sheet = pivot(2);
        ProgramDriver.select(app, 3, 0);
        // Hide Detail on East in A4 collapses its Product items, leaving B4 empty.
        ProgramDriver.menu(app, "Hide Detail");
        assertEquals(null, sheet.getCellValue(3, 1));
        ProgramDriver.menu(app, "Undo");
        assertEquals("A", sheet.getCellValue(3, 1));
        ProgramDriver.select(app, 3, 2);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("A", sheet.getCellValue(3, 1));
    }

    @Test
    void aGroupUndoneStaysUndoneOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        // A5:A6 holds both Region items and is selected on the event thread, so Pivot Group groups
        // them and the group field pushes Region one column right, to B5.
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setActiveCell(0, 4, 0);
            app.getActiveView().extendSelection(5, 0);
        });
        ProgramDriver.menu(app, "Pivot Group");
        assertEquals("East", sheet.getCellValue(4, 1));
        ProgramDriver.menu(app, "Undo");
        assertEquals("East", sheet.getCellValue(4, 0));
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("East", sheet.getCellValue(4, 0));
        // East back in A5 with 40 in D5 shows that Refresh left the group undone.
        assertEquals(40.0, num(sheet, 4, 3));
    }

    @Test
    void aGroupPutBackByUndoStaysOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setActiveCell(0, 4, 0);
            app.getActiveView().extendSelection(5, 0);
        });
        ProgramDriver.menu(app, "Pivot Group");
        ProgramDriver.select(app, 4, 0);
        // Ungroup on the group cell A5 puts Region back in column A. Its Undo must bring the group
        // back, with its generated label in A5 and East in B5, after Refresh.
        ProgramDriver.menu(app, "Pivot Ungroup");
        assertEquals("East", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 2);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("数据组1", sheet.getCellValue(4, 0));
        assertEquals("East", sheet.getCellValue(4, 1));
    }

    @Test
    void aFormatUndoneStaysUndoneOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        // Style index of A4 before any formatting, the baseline that both later checks compare
        // with.
        int plain = sheet.getStyleIndex(3, 0);
        ProgramDriver.select(app, 4, 1);
        emo.ss.dialog.pivot.PivotFormatDialog d = ProgramDriver.later(app, "Pivot Format...", emo.ss.dialog.pivot.PivotFormatDialog.class);
        // Index 11 of the format list is applied; the test checks only that Undo and Refresh
        // remove it.
        SwingUtilities.invokeAndWait(() -> d.getFormatList().setSelectedIndex(11));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        ProgramDriver.menu(app, "Undo");
        assertEquals(plain, sheet.getStyleIndex(3, 0));
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals(plain, sheet.getStyleIndex(3, 0));
    }

    @Test
    void fieldFilterUndoneStaysUndoneOnRefresh() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 0);
        javax.swing.JDialog d = ProgramDriver.later(app, "Field Filter...", javax.swing.JDialog.class);
        // Unchecking the first box of the dialog hides East, so A5 shows West until Undo.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d, javax.swing.JCheckBox.class).get(0).setSelected(false));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        assertEquals("West", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("East", sheet.getCellValue(4, 0));
    }

    @Test
    void rowsAndColumnsBesideTheTableAreDeletedAndThoseThroughItRefused() throws Exception {
        SheetModel sheet = pivot(3);
        // Text in G1:G2, outside the table at A3:D7, shows where the columns shift.
        ProgramDriver.edit(app, new String[][] {{"note"}, {"far"}}, 0, 6);
        ProgramDriver.select(app, 0, 0);
        // Deleting row 1 moves the table from A3 to A2 and the text from G1:G2 to G1.
        ProgramDriver.menu(app, "Delete Rows");
        assertEquals("求和项:Amount", sheet.getCellValue(1, 0), "the table moves up with the row above it gone");
        ProgramDriver.select(app, 0, 5);
        // Deleting column F shifts the text from G1 to F1, row 0 column 5; neither step touches
        // the table, so no message appears.
        ProgramDriver.menu(app, "Delete Columns");
        assertEquals("far", sheet.getCellValue(0, 5), "a column right of the table goes");
        assertEquals(List.of(), messages);
        ProgramDriver.select(app, 4, 0);
        // Row 5 now holds a table row, so the deletion is refused with one recorded message key
        // and West stays in A5.
        ProgramDriver.menu(app, "Delete Rows");
        assertEquals(List.of("w10941"), messages, "a row of the table is refused");
        assertEquals("West", sheet.getCellValue(4, 0));
    }

    @Test
    void aTableMovedByDeletedRowsIsRefreshedWhereItIsShown() throws Exception {
        SheetModel sheet = pivot(3);
        // a column right of the table goes: the table stays at column A
        ProgramDriver.select(app, 0, 5);
        ProgramDriver.menu(app, "Delete Columns");
        ProgramDriver.select(app, 0, 0);
        // Row 1 goes, moving the table from A3 to A2; Undo and Redo must land it at A2 again.
        ProgramDriver.menu(app, "Delete Rows");
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.menu(app, "Redo");
        ProgramDriver.select(app, 3, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("求和项:Amount", sheet.getCellValue(1, 0), "laid out again at A2, where Redo left it");
        // A2 holds the data header and A3 the field header, with East, West and the total on rows
        // 4 to 6, so row 7 must be empty and no part is laid out twice.
        assertEquals("Region", sheet.getCellValue(2, 0), "no stray header copy");
        assertEquals(null, sheet.getCellValue(6, 0));
        ProgramDriver.select(app, 0, 0);
        // The same deletion moves the table to A1 again. Its Undo returns it to A2, so A1 is empty
        // and the total 100 sits in D6 after Refresh.
        ProgramDriver.menu(app, "Delete Rows");
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 3, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals(null, sheet.getCellValue(0, 0), "Undo put the table back at A2");
        assertEquals("求和项:Amount", sheet.getCellValue(1, 0));
        assertEquals(100.0, num(sheet, 5, 3));
        assertEquals(null, sheet.getCellValue(6, 0));
        assertEquals(List.of(), messages);
    }

    @Test
    void aTableInClearedCellsOrDeletedRowsGoesAndUndoPutsItBack() throws Exception {
        SheetModel sheet = pivot(3);
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setActiveCell(0, 0, 0);
            // A1:F10 covers the whole table, so Delete clears it and the sheet is left with no
            // pivot.
            app.getActiveView().extendSelection(9, 5);
        });
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_DELETE, 0);
        assertEquals(0, sheet.getPivots().length);
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."), "the table is back under its cells");
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setActiveCell(0, 0, 0);
            // Rows 1 to 10 hold the whole table, so deleting them removes it, and Redo must remove
            // it again after Undo.
            app.getActiveView().extendSelection(9, 0);
        });
        ProgramDriver.menu(app, "Delete Rows");
        assertEquals(0, sheet.getPivots().length, "the table in the deleted rows goes");
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.menu(app, "Redo");
        assertEquals(0, sheet.getPivots().length);
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."));
        ProgramDriver.menu(app, "Refresh PivotTable");
        // After the last Undo and Refresh the table is at A3 again, with West in A6 and the total
        // 100 in D7.
        assertEquals("West", sheet.getCellValue(5, 0));
        assertEquals(100.0, num(sheet, 6, 3));
        assertEquals(List.of(), messages);
    }

    @Test
    void undoOfTheWizardTakesTheNewTableAwayAndRedoBringsItBack() throws Exception {
        SheetModel sheet = pivot(3);
        // Undoing the wizard empties the table cells; offered reports whether Pivot Field... is
        // available on the selected cell.
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.select(app, 4, 0);
        assertFalse(ProgramDriver.offered(app, "Pivot Field..."), "no table under the emptied cells");
        ProgramDriver.menu(app, "Redo");
        assertEquals("East", sheet.getCellValue(4, 0));
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."));
        ProgramDriver.menu(app, "Undo");
        // Refresh All Pivot Data must not rebuild the undone table, so A5 stays empty.
        ProgramDriver.menu(app, "Refresh All Pivot Data");
        assertEquals(null, sheet.getCellValue(4, 0), "the undone table is not laid out again");
        assertEquals(List.of(), messages);
    }

    @Test
    void undoOfATableCutAndPastedOnAnotherSheetTakesItOffThatSheet() throws Exception {
        // Only Region on the rows and Amount as data, with no column field, so East's 40 sits in
        // B4.
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {2, 4});
        SheetModel table = ProgramDriver.sheet(app);
        // A3:B6 spans the whole table, so cutting it takes the table along.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectRange(new emo.doors.CellRange(2, 0, 5, 1)));
        ProgramDriver.menu(app, "Cut");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().getTabBar().selectSheet(2));
        SheetModel other = ProgramDriver.sheet(app);
        ProgramDriver.select(app, 3, 1);
        // Pasting at B4 of the third sheet shifts everything one row down and one column right, so
        // East's 40 moves from B4 to C5.
        ProgramDriver.menu(app, "Paste");
        assertEquals(1, other.getPivots().length);
        assertEquals(40.0, num(other, 4, 2));
        ProgramDriver.menu(app, "Undo");
        // the table back on its sheet only (not also on the other one, emptied)
        assertEquals(0, other.getPivots().length);
        assertEquals(1, table.getPivots().length);
        ProgramDriver.menu(app, "Redo");
        assertEquals(1, other.getPivots().length);
        assertEquals(0, table.getPivots().length);
        assertEquals(List.of(), messages);
    }

    @Test
    void undoOfTheWizardMovingTheTableToAnotherSheetPutsItBack() throws Exception {
        SheetModel sheet = pivot(3);
        ProgramDriver.select(app, 4, 1);
        java.awt.Window three = ProgramDriver.later(app, "PivotTable Wizard...", emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The second radio button and the range typed into the step-three field send the table
            // to Sheet3, starting at B2.
            ProgramDriver.all(three, emo.ebeans.ERadioButton.class).get(1).doClick();
            ProgramDriver.find(three, emo.ebeans.ERange.class, null).editor.setText("Sheet3!$B$2");
        });
        ProgramDriver.pressLater(three, "完成");
        ProgramDriver.closed(three);
        SheetModel third = ProgramDriver.book(app).getSheet("Sheet3");
        assertEquals(1, third.getPivots().length);
        ProgramDriver.menu(app, "Undo");
        // the table is on its sheet again (not left on Sheet3): Pivot Field... is offered on its cells
        assertEquals(0, third.getPivots().length);
        ProgramDriver.select(app, 4, 1);
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."));
        ProgramDriver.menu(app, "Redo");
        assertEquals(1, third.getPivots().length);
        assertEquals(0, sheet.getPivots().length);
        assertEquals(List.of(), messages);
    }

    @Test
    void anItemRenamedByTypingShowsTheNameAndUndoPutsItBack() throws Exception {
        SheetModel sheet = pivot(3);
        // Typing over East in A5 renames the item; Undo restores East and Redo the typed name.
        ProgramDriver.edit(app, "Eastern", 4, 0);
        assertEquals("Eastern", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Undo");
        assertEquals("East", sheet.getCellValue(4, 0));
        ProgramDriver.menu(app, "Redo");
        // the name typed stays when the table reads its source again
        ProgramDriver.menu(app, "Refresh All Pivot Data");
        assertEquals("Eastern", sheet.getCellValue(4, 0));
        assertEquals(List.of(), messages);
    }

    @Test
    void cutAndPasteBesideTheTableMovesTheCellsAndOfTheWholeTableMovesIt() throws Exception {
        SheetModel sheet = pivot(3);
        // note and far in E1:E2, right of the table's last column, D.
        ProgramDriver.edit(app, new String[][] {{"note"}, {"far"}}, 0, 4);
        // Moving E1:E2 to G1:G2 leaves E2 empty and puts far in G2.
        cutAndPaste(0, 4, 1, 4, 0, 6);
        assertEquals(List.of(), messages, "E1:E2 beside the table are not refused");
        assertEquals("far", ProgramDriver.shown(app, 1, 6));
        assertEquals(null, sheet.getCellValue(1, 4));
        // A3:D7 is the whole table, so pasting at B11 moves it there, with the header in B11 and
        // the last row in B15.
        cutAndPaste(2, 0, 6, 3, 10, 1);
        assertEquals("求和项:Amount", sheet.getCellValue(10, 1));
        ProgramDriver.select(app, 14, 1);
        assertTrue(ProgramDriver.offered(app, "Pivot Field..."), "the table moved with its cells to B11");
        ProgramDriver.menu(app, "Undo");
        assertEquals(null, sheet.getCellValue(10, 1));
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.menu(app, "Refresh PivotTable");
        assertEquals("求和项:Amount", sheet.getCellValue(2, 0), "Undo put the table back at A3");
        assertEquals(100.0, num(sheet, 6, 3));
        assertEquals(List.of(), messages);
    }

    @Test
    void ctrlEnterIntoCellsBesideTheTableFillsThem() throws Exception {
        SheetModel sheet = pivot(3);
        // E1:E2 lie beside the table; x typed with Ctrl+Enter goes into every selected cell.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 4, 1, 4)));
        ProgramDriver.keys(app, "x");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ENTER, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of(), messages, "E1:E2 beside the table are not refused");
        assertEquals("x x", sheet.getCellValue(0, 4) + " " + sheet.getCellValue(1, 4));
    }

    @Test
    void redoOfPivotFieldThatGrewTheTableLaysOutAllItsRows() throws Exception {
        SheetModel sheet = pivot(2);
        // First dialog: no subtotals for Region and item 1 hidden, which leaves East's two rows
        // and the grand total in A6.
        pivotField(d -> {
            d.getNoneButton().setSelected(true);
            d.getHiddenList().setSelectedIndex(1);
        });
        // Second dialog: custom subtotals with functions 0 and 1, nothing hidden and the field
        // renamed, so each Region item gets two subtotal rows and West's second lands in A11.
        pivotField(d -> {
            d.getCustomButton().setSelected(true);
            d.getFunctionList().setSelectedIndices(new int[] {0, 1});
            d.getHiddenList().clearSelection();
            d.getNameField().setText("Area");
        });
        assertEquals("West 计数", sheet.getCellValue(10, 0));
        ProgramDriver.menu(app, "Undo");
        assertEquals("总计", sheet.getCellValue(5, 0));
        assertEquals(null, sheet.getCellValue(6, 0));
        // Redo must lay out every row again: East A, B and two subtotals on rows 4 to 7, West on
        // rows 8 to 11, and the total 100 on row 12.
        ProgramDriver.menu(app, "Redo");
        // the rows past the West-hidden table's end are laid out again, not left empty
        assertEquals("East 计数", sheet.getCellValue(6, 0));
        assertEquals("West", sheet.getCellValue(7, 0));
        assertEquals("West 计数", sheet.getCellValue(10, 0));
        assertEquals("总计", sheet.getCellValue(11, 0));
        assertEquals(100.0, num(sheet, 11, 2));
    }

    /** Pivot Field... on Region's item East, the dialog set as given, OK. */
    private void pivotField(java.util.function.Consumer<emo.ss.dialog.pivot.PivotFieldDialog> set) throws Exception {
        // A4 holds East, so the dialog opens on the Region field.
        ProgramDriver.select(app, 3, 0);
        emo.ss.dialog.pivot.PivotFieldDialog d = ProgramDriver.later(app, "Pivot Field...", emo.ss.dialog.pivot.PivotFieldDialog.class);
        // The setter runs on the event thread, where Swing components must be changed, before OK
        // is pressed.
        SwingUtilities.invokeAndWait(() -> set.accept(d));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
    }

    /** Ctrl+X on the block, Ctrl+V at the cell. */
    private void cutAndPaste(int top, int left, int bottom, int right, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Selection and keys go through the view and keyboard, so cut and paste take the same
            // path as a user's.
            app.getActiveView().setActiveCell(0, top, left);
            app.getActiveView().extendSelection(bottom, right);
        });
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, row, col);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
    }
}

/*
 * Tests the pivot commands of PivotMenuHandler, started either straight through the handler or
 * through items of the frame's menu bar, on a table built from four source records. Setup starts
 * the program, writes the records, selects their first cell and replaces message boxes with a hook
 * that records their keys. Dialog tests trigger a command later on the event thread, wait for each
 * dialog window with waitFor, press its buttons by caption with press, wait until the dialog
 * closes and flush the event queue before reading cells. Handler tests call perform, which first
 * requires the table's sheet to be the one in the active view. The default table pivotOnNewSheet
 * builds spans rows 2 to 6 and columns 0 to 3 of an inserted sheet.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.grid.pivot.table.PivotTables;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EMenuItem;
import emo.ebeans.ERadioButton;
import emo.ss.dialog.pivot.PivotLayoutChooser;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The pivot-table jobs from the program's start: the wizard (PivotMenuHandler 531)
 * writes a pivot table on a new sheet; refresh, totals, data field function, hidden items, moving a
 * field and an item run through the handler's commands on that table.
 */
@Timeout(60)
class PivotJobsTest {

    private AppContext pc;
    private Workbook book;
    /**
     * Keys of the message boxes raised during a test, added by the answerer hook set in start.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Without a display the program and its dialogs cannot open, so the test is skipped
        // instead of failing.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Each message box is answered at once with button 0 after its key is recorded, so no
        // modal box blocks a test.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> {
            pc = Main.start();
            book = pc.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            // Sums used below: East 10+30 = 40, West 20+40 = 60, product A 10+20 = 30, B 30+40 =
            // 70, and 100 in all.
            Object[][] data = {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                    {"East", "B", 30.0}, {"West", "B", 40.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 0, 0));
            book.setSelection(sel, true);
        });
    }

    @AfterEach
    void close() throws Exception {
        // The hook is static, so it is cleared for later tests; every window is disposed so the
        // next test's Main.start begins with none left over.
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Depth-first search of the component tree: every match at any depth is added, a match that is
     * itself a container is searched too, and the list passed in is returned for direct iteration.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> out) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                out.add(type.cast(k));
            }
            if (k instanceof Container) {
                find((Container) k, type, out);
            }
        }
        return out;
    }

    private static EMenuItem menuItem(Container c, int id) {
        // A JMenu keeps its items in its popup rather than among its components, so
        // getMenuComponents is read for menus and getComponents for other containers; the first
        // item with the id, depth first, is returned, or null.
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : kids) {
            if (k instanceof EMenuItem && ((EMenuItem) k).getId() == id) {
                return (EMenuItem) k;
            }
            if (k instanceof Container) {
                EMenuItem m = menuItem((Container) k, id);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Polls every 50 ms, at most 100 times, about five seconds, for a showing window of the type,
     * then fails with the type's name instead of waiting for the 60-second class timeout.
     */
    private static Window waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    /** Presses the button whose text starts with prefix, later on the event thread (it may open a modal step). */
    private static void press(Window d, String prefix) {
        // Only the first button whose caption starts with the prefix is clicked; when none matches
        // nothing happens, and the next waitFor or until fails on its timeout.
        SwingUtilities.invokeLater(() -> {
            for (EButton b : find(d, EButton.class, new ArrayList<>())) {
                if (b.getText().startsWith(prefix)) {
                    b.doClick();
                    return;
                }
            }
        });
    }

    /** Builds the pivot table of the data on a new sheet, the way the wizard's Finish does it. */
    private CellStyleFactory pivotOnNewSheet() throws Exception {
        // A one-element array carries the table out of the lambda; fields 0, 1 and 2 (Region,
        // Product, Amount) go to areas 2, 3 and 4, rows, columns and body.
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            // The sheet read on the next line is the one just inserted, so the table lands there
            // and the source sheet stays as it was.
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            CellStyleFactory pivot = new CellStyleFactory(model, sheet);
            assertTrue(pivot.applyModel(model, sheet));
            out[0] = pivot;
        });
        return out[0];
    }

    /** Runs a command of the pivot handler with the active cell at (row, col) of the pivot's sheet. */
    private void perform(CellStyleFactory pivot, int row, int col, int id, int state, int data, String function)
            throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The handler works on the active view's cell, so a table on a sheet other than the
            // active one would be missed; this assert stops such a test early.
            assertEquals(pivot.getSheet(), pc.getActiveView().getSheet());
            pc.getActiveView().setActiveCell(0, row, col);
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(pc);
            EMenuItem item = new EMenuItem("pivot");
            // Property 7 of the item carries the function argument; every call in this class
            // passes null.
            item.setProperty(7, function);
            // state and data are passed through as given: 541 with state 2 turns grand totals off,
            // and 543 shows the field list with data 1 and hides it with data 0.
            assertTrue(handler.perform(id, 0, item, state, data));
        });
    }

    private Object at(SheetModel sheet, int row, int col) {
        return sheet.getCellValue(row, col);
    }

    @Test
    void wizardWritesThePivotTableOnANewSheet() throws Exception {
        EMenuItem item = menuItem(pc.getFrame().getJMenuBar(), 531);
        assertNotNull(item, "Data menu has PivotTable Wizard (531)");
        // invokeLater, because the wizard's steps are modal dialogs and a blocking call would not
        // return until they closed.
        SwingUtilities.invokeLater(item::perform);
        // Steps one and two keep their defaults and go on with 下一步; step three stays open while
        // its 布局 button opens the layout chooser.
        press(waitFor(emo.ss.dialog.pivot.PivotGuideOneDialog.class), "下一步");
        press(waitFor(emo.ss.dialog.pivot.PivotGuideTwoRangeDialog.class), "下一步");
        Window three = waitFor(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        press(three, "布局");
        PivotLayoutChooser layout = (PivotLayoutChooser) waitFor(PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // The same placement as pivotOnNewSheet: field 0 to area 2, field 1 to area 3, field 2
            // to area 4.
            layout.place(0, 2);
            layout.place(1, 3);
            layout.place(2, 4);
        });
        press(layout, "确定");
        // The test thread waits for the layout dialog to close before step three is read or
        // pressed again.
        ProgramDriver.until(() -> "the dialog closing", () -> !layout.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            // the data lies around the active cell, so the table goes to a new sheet
            for (ERadioButton r : find(three, ERadioButton.class, new ArrayList<>())) {
                if (r.getText().startsWith("新建")) {
                    assertTrue(r.isSelected());
                }
            }
        });
        press(three, "完成");
        ProgramDriver.until(() -> "the dialog closing", () -> !three.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(4, book.getSheetCount());
        SheetModel sheet = book.getActiveSheet();
        assertEquals(1, sheet.getPivots().length);
        // Caption at (2,0), column field name at (2,1), Region with items A and B and 总计 on row 3;
        // East's total at (4,3) is 10+30 = 40, B's total at (6,2) is 30+40 = 70, and (6,3) holds
        // 100.
        assertEquals("求和项:Amount", at(sheet, 2, 0));
        assertEquals("Product", at(sheet, 2, 1));
        assertEquals("Region", at(sheet, 3, 0));
        assertEquals("A", at(sheet, 3, 1));
        assertEquals("总计", at(sheet, 3, 3));
        assertEquals("East", at(sheet, 4, 0));
        assertEquals(40.0, ((Number) at(sheet, 4, 3)).doubleValue());
        assertEquals(70.0, ((Number) at(sheet, 6, 2)).doubleValue());
        assertEquals(100.0, ((Number) at(sheet, 6, 3)).doubleValue());
    }

    @Test
    void wizardOnATableChangesItsLayoutInPlace() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        // The active cell (4,1) lies inside the table, which is what makes the wizard open at its
        // third step on that table.
        SwingUtilities.invokeAndWait(() -> pc.getActiveView().setActiveCell(0, 4, 1));
        SwingUtilities.invokeLater(menuItem(pc.getFrame().getJMenuBar(), 531)::perform);
        // on a table the wizard opens at its last step, placed where the table is
        Window three = waitFor(emo.ss.dialog.pivot.PivotGuideThreeDialog.class);
        press(three, "布局");
        PivotLayoutChooser layout = (PivotLayoutChooser) waitFor(PivotLayoutChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // Region leaves the rows and is placed into the columns after Product, so the table
            // has two column fields; East's A value 10 then sits at (5,1).
            layout.remove(2, 0);
            layout.place(0, 3);
        });
        press(layout, "确定");
        ProgramDriver.until(() -> "the dialog closing", () -> !layout.isShowing());
        press(three, "完成");
        ProgramDriver.until(() -> "the dialog closing", () -> !three.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(three.isShowing());
        assertEquals(1, pivot.getSheet().getPivots().length);
        assertEquals(2, pivot.getModel().getColumnFields().size());
        assertEquals("Region", at(pivot.getSheet(), 2, 2));
        assertEquals("East", at(pivot.getSheet(), 4, 1));
        assertEquals(10.0, ((Number) at(pivot.getSheet(), 5, 1)).doubleValue());
    }

    @Test
    void refreshReadsTheSourceAgain() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SheetModel source = null;
        // The source sheet is found by its header Region in the first cell; if several sheets
        // match, the last one wins.
        for (int i = 0; i < book.getSheetCount(); i++) {
            if ("Region".equals(book.getSheetAt(i).getCellValue(0, 0))) {
                source = book.getSheetAt(i);
            }
        }
        SheetModel src = source;
        // East's A amount goes from 10 to 15, so after Refresh (532) (4,1) reads 15 and the grand
        // total 100 - 10 + 15 = 105.
        SwingUtilities.invokeAndWait(() -> src.setCellValue(1, 2, 15.0));
        perform(pivot, 4, 1, 532, 0, 0, null);
        assertEquals(15.0, ((Number) at(pivot.getSheet(), 4, 1)).doubleValue());
        assertEquals(105.0, ((Number) at(pivot.getSheet(), 6, 3)).doubleValue());
        // Refresh All (544) reads every table's source
        SwingUtilities.invokeAndWait(() -> src.setCellValue(2, 2, 25.0));
        // Refresh All is run with the active cell at (0,0), outside the table, and perform still
        // returns true; West's A amount, now 25, then shows at (5,1).
        perform(pivot, 0, 0, 544, 0, 0, null);
        assertEquals(25.0, ((Number) at(pivot.getSheet(), 5, 1)).doubleValue());
    }

    @Test
    void grandTotalsTurnOffFromTheMenuState() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        // With state 2 both grand totals go: the total row 6 and the total column 3 are left
        // empty.
        perform(pivot, 4, 1, 541, 2, 0, null);
        assertFalse(pivot.getModel().showTotalRow());
        assertNull(at(pivot.getSheet(), 6, 0));
        assertNull(at(pivot.getSheet(), 3, 3));
    }

    @Test
    void dataFieldFunctionChangesTheValuesAndCaption() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SwingUtilities.invokeAndWait(() -> pc.getActiveView().setActiveCell(0, 4, 1));
        // Pivot Field... (538) on a value cell opens the data field's settings
        EMenuItem item = menuItem(pc.getFrame().getJMenuBar(), 538);
        assertNotNull(item);
        SwingUtilities.invokeLater(item::perform);
        emo.ss.dialog.pivot.PivotNumberFormatDialog settings = (emo.ss.dialog.pivot.PivotNumberFormatDialog) waitFor(
                emo.ss.dialog.pivot.PivotNumberFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The data field starts on function 0, sum, with caption 求和项; function 1 is count, so
            // the caption changes and the grand total becomes the 4 records.
            assertEquals(0, settings.getFunctionList().getSelectedIndex());
            settings.getFunctionList().setSelectedIndex(1);
        });
        press(settings, "确定");
        ProgramDriver.until(() -> "the dialog closing", () -> !settings.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("计数项:Amount", at(pivot.getSheet(), 2, 0));
        assertEquals(4.0, ((Number) at(pivot.getSheet(), 6, 3)).doubleValue());
    }

    @Test
    void moveFieldTakesARowFieldToTheColumns() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        // Move Field (588) on the Region header cell takes it from the rows into the columns,
        // leaving no row field.
        perform(pivot, 3, 0, 588, 0, 0, null);
        assertEquals(0, pivot.getModel().getRowFields().size());
        assertEquals(2, pivot.getModel().getColumnFields().size());
    }

    @Test
    void moveItemLastReordersTheRowItems() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        // Command 537 on East moves it after West, so West comes first at row 4 with its total
        // 20+40 = 60.
        perform(pivot, 4, 0, 537, 0, 0, null);
        assertEquals("West", at(pivot.getSheet(), 4, 0));
        assertEquals("East", at(pivot.getSheet(), 5, 0));
        assertEquals(60.0, ((Number) at(pivot.getSheet(), 4, 3)).doubleValue());
    }

    @Test
    void hideAndShowAllItemsOfAField() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        pivot.getModel().getRowFields();
        SwingUtilities.invokeAndWait(() -> {
            app.pivot.field.PivotField region = (app.pivot.field.PivotField) pivot.getModel().getRowFields().get(0);
            // The first Region item is hidden and the table rewritten, so West comes first;
            // command 539 on the field header then shows every item again.
            region.setHiddenItems(new int[] {region.getItems()[0].getIndex()});
            pivot.applyModel(pivot.getModel(), pivot.getSheet());
        });
        assertEquals("West", at(pivot.getSheet(), 4, 0));
        perform(pivot, 3, 0, 539, 0, 0, null);
        assertEquals("East", at(pivot.getSheet(), 4, 0));
        assertEquals("West", at(pivot.getSheet(), 5, 0));
    }

    @Test
    void layoutDialogRearrangesTheTable() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SwingUtilities.invokeAndWait(() -> pc.getActiveView().setActiveCell(0, 4, 1));
        PivotMenuHandler handler = new PivotMenuHandler();
        handler.setMainControl(pc);
        // Layout (542) is started later on the event thread because its dialog is modal; the test
        // thread then waits for it.
        SwingUtilities.invokeLater(() -> handler.perform(542, 0, new EMenuItem("pivot"), 0, 0));
        PivotLayoutChooser layout = (PivotLayoutChooser) waitFor(emo.ss.dialog.pivot.PivotLayoutDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            layout.remove(2, 0);
            layout.place(0, 3);
        });
        press(layout, "确定");
        ProgramDriver.until(() -> "the dialog closing", () -> !layout.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, pivot.getModel().getRowFields().size());
        assertEquals(2, pivot.getModel().getColumnFields().size());
        assertEquals("Region", at(pivot.getSheet(), 2, 2));
    }

    @Test
    void fieldListShowsAndHidesForTheTable() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        // With data 1 the field list opens for this table and lists the source headers in order;
        // data 0 hides it again.
        perform(pivot, 4, 1, 543, 0, 1, null);
        emo.ss.dialog.pivot.PivotResultDialog list = (emo.ss.dialog.pivot.PivotResultDialog) waitFor(
                emo.ss.dialog.pivot.PivotResultDialog.class);
        assertEquals(pivot, list.getPivot());
        assertEquals(java.util.Arrays.asList("Region", "Product", "Amount"), java.util.Arrays.asList(list.getFieldNames()));
        perform(pivot, 4, 1, 543, 0, 0, null);
        assertFalse(list.isVisible());
    }

    @Test
    void optionsDialogTurnsTheColumnTotalsOff() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SwingUtilities.invokeAndWait(() -> pc.getActiveView().setActiveCell(0, 4, 1));
        PivotMenuHandler handler = new PivotMenuHandler();
        handler.setMainControl(pc);
        SwingUtilities.invokeLater(() -> handler.perform(541, 0, new EMenuItem("pivot"), 0, 0));
        emo.ss.dialog.pivot.PivotOptionsPanel options = (emo.ss.dialog.pivot.PivotOptionsPanel) waitFor(
                emo.ss.dialog.pivot.PivotOptionsPanel.class);
        SwingUtilities.invokeAndWait(() -> {
            // Total box 1 starts checked and clearing it turns off only the column totals: (3,3)
            // is then empty while the 总计 row at row 6 stays.
            assertTrue(options.getTotalBoxes()[1].isSelected());
            options.getTotalBoxes()[1].setSelected(false);
        });
        press(options, "确定");
        ProgramDriver.until(() -> "the dialog closing", () -> !options.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(pivot.getModel().showTotalColumn());
        assertTrue(pivot.getModel().showTotalRow());
        assertNull(at(pivot.getSheet(), 3, 3));
        assertEquals("总计", at(pivot.getSheet(), 6, 0));
    }

    @Test
    void hideDetailCollapsesAnOuterRowItem() throws Exception {
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            // Region and Product both go to the rows and Amount to the body, so no column field
            // exists: East's products take rows 3 and 4 and East's subtotal row 5.
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 2, -1);
            model.moveItem(0, 2, 4, -1);
            pc.getActiveView().insertSheet(book.getActiveSheet());
            out[0] = new CellStyleFactory(model, book.getActiveSheet());
            assertTrue(out[0].applyModel(model, book.getActiveSheet()));
        });
        CellStyleFactory pivot = out[0];
        SheetModel sheet = pivot.getSheet();
        assertEquals("A", at(sheet, 3, 1));
        assertEquals("East 汇总", at(sheet, 5, 0));
        // Hide Detail (252, state 0) on East
        perform(pivot, 3, 0, 252, 0, 0, null);
        assertEquals("East", at(sheet, 3, 0));
        assertNull(at(sheet, 3, 1));
        // Hidden East collapses to one row with its total 10+30 = 40 in column 2, so West moves up
        // to row 4.
        assertEquals(40.0, ((Number) at(sheet, 3, 2)).doubleValue());
        assertEquals("West", at(sheet, 4, 0));
        // Show Detail (252, state 1) brings the products back
        perform(pivot, 3, 0, 252, 1, 0, null);
        assertEquals("A", at(sheet, 3, 1));
    }

    @Test
    void groupAndUngroupTheSelectedItems() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SwingUtilities.invokeAndWait(() -> {
            // East and West selected (shift-click), then Pivot Group (580)
            pc.getActiveView().setActiveCell(0, 4, 0);
            pc.getActiveView().extendSelection(5, 0);
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(pc);
            assertTrue(handler.perform(580, 0, new EMenuItem("pivot"), 0, 0));
        });
        // a new field outside Region holds the group
        assertEquals(2, pivot.getModel().getRowFields().size());
        SheetModel sheet = pivot.getSheet();
        assertEquals("Region", at(sheet, 3, 1));
        assertEquals("数据组1", at(sheet, 4, 0));
        assertEquals("East", at(sheet, 4, 1));
        assertEquals("West", at(sheet, 5, 1));
        assertEquals("数据组1 汇总", at(sheet, 6, 0));
        // The new outer field pushes the grand-total column to 4; the group's total row holds 40 +
        // 60 = 100.
        assertEquals(100.0, ((Number) at(sheet, 6, 4)).doubleValue());
        // Pivot Ungroup (582) on the group takes the grouping field out again
        perform(pivot, 4, 0, 582, 0, 0, null);
        assertEquals(1, pivot.getModel().getRowFields().size());
        assertEquals("East", at(sheet, 4, 0));
        assertEquals(40.0, ((Number) at(sheet, 4, 3)).doubleValue());
    }

    @Test
    void cellCodesTellTheAreasOfTheTable() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SheetModel sheet = pivot.getSheet();
        // The default table covers rows 2 to 6 and columns 0 to 3: find gives null one row below
        // it and the table at its far corner.
        assertEquals(new CellRange(2, 0, 6, 3), pivot.getRange());
        assertNull(PivotTables.find(sheet, 7, 0));
        assertEquals(pivot, PivotTables.find(sheet, 6, 3));
        // Each cell's code names its area: Region's header is ROW, the column field cell (2,1)
        // COLUMN, a value cell BODY and the caption cell CAPTION; getIndex on the code of (2,1)
        // gives 1.
        assertEquals(PivotTables.ROW, PivotTables.getArea(PivotTables.getCellCode(sheet, 3, 0)));
        assertEquals(PivotTables.COLUMN, PivotTables.getArea(PivotTables.getCellCode(sheet, 2, 1)));
        assertEquals(PivotTables.BODY, PivotTables.getArea(PivotTables.getCellCode(sheet, 5, 2)));
        assertEquals(PivotTables.CAPTION, PivotTables.getArea(PivotTables.getCellCode(sheet, 2, 0)));
        assertEquals(2, PivotTables.getIndex(PivotTables.getCellCode(sheet, 2, 1)) + 1);
    }
}

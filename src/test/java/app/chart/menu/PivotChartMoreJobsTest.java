/*
 * Drives pivot table and chart commands end to end on a program started with Main.start. Setup
 * fills a 5-row Region, Product, Amount table on the active sheet; each test then builds a pivot
 * table from it on a new sheet or places a chart at (0, 0), opens a command through a menu item, a
 * handler's perform or ChartCommands, edits the dialog on the event thread, presses its OK or
 * close button and checks the sheet or chart. The answerer records every message key in messages,
 * so tests can assert which messages appeared, or that none did. Commands that open a dialog are
 * posted with invokeLater, so the test thread can poll for the window instead of being blocked
 * inside invokeAndWait.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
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
 * Pivot and chart jobs from the program's start: the pivot table's format,
 * subtotals and filter (Data menu 647 to 649), the field and advanced field settings (538, 540),
 * the chart format and chart commands, and Move Chart.
 */
@Timeout(60)
class PivotChartMoreJobsTest {

    private AppContext pc;
    private Workbook book;
    /**
     * Message keys in the order they were shown; JUnit makes a new test instance per test by
     * default, so each test starts with an empty list.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Records the key and answers button 0 at once, so no message box ever waits for a user.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> {
            pc = Main.start();
            book = pc.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            Object[][] data = {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                    {"East", "B", 30.0}, {"West", "B", 40.0}};
            // Row 0 holds the headers and rows 1 to 4 the values; column 2 holds the amounts the
            // pivot sums.
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
            // Leaves a single-cell selection at (0, 0) before any test runs.
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 0, 0));
            book.setSelection(sel, true);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // Every window is disposed, the frame included, on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Collects every component of the type in depth-first order into out and returns out; it also
     * recurses into matches, so nested matches are included.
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
        // A JMenu keeps its items in its popup, reached through getMenuComponents rather than
        // getComponents.
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : kids) {
            // Returns the first item with the id, depth-first, or null when the tree has none.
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
     * Polls up to 100 times, 50 ms apart (about 5 seconds), for a showing window of the type, then
     * fails with its class name.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    /** Presses OK of the dialog and waits until it has closed and its work is done. */
    private static void ok(EDialog d) throws Exception {
        // Only the first button whose text starts with the prefix is clicked; posted later so this
        // thread never waits on the event thread while the click runs.
        SwingUtilities.invokeLater(() -> {
            for (EButton b : find(d, EButton.class, new ArrayList<>())) {
                if (b.getText().startsWith("确定")) {
                    b.doClick();
                    return;
                }
            }
        });
        // After the dialog hides, the empty invokeAndWait lets the events its closing queued run
        // before the caller checks results.
        ProgramDriver.until(() -> "the dialog closing", () -> !d.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(d.isShowing());
    }

    /** Builds a pivot table of the data on a new sheet: rows are the given fields, Amount the data. */
    private CellStyleFactory pivotOnNewSheet(boolean productInRows) throws Exception {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals.
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            // Region goes to area 2, which holds the row fields; Product goes to area 2 as well
            // or, when productInRows is false, to area 3; Amount goes to area 4 as the data.
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, productInRows ? 2 : 3, -1);
            model.moveItem(0, 2, 4, -1);
            // The model is built from the data sheet before the new sheet is inserted; the active
            // sheet read next is the new sheet, where the table is laid out.
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            CellStyleFactory pivot = new CellStyleFactory(model, sheet);
            assertTrue(pivot.applyModel(model, sheet));
            out[0] = pivot;
        });
        return out[0];
    }

    /** Picks the menu item id with the active cell at (row, col), later on the event thread (it opens a dialog). */
    private void menu(int id, int row, int col) throws Exception {
        // The active cell is set and waited for first, so the command sees it; the item itself is
        // posted later because it opens a dialog.
        SwingUtilities.invokeAndWait(() -> pc.getActiveView().setActiveCell(0, row, col));
        EMenuItem item = menuItem(pc.getFrame().getJMenuBar(), id);
        assertNotNull(item, "menu item " + id);
        SwingUtilities.invokeLater(item::perform);
    }

    private static Object at(SheetModel sheet, int row, int col) {
        return sheet.getCellValue(row, col);
    }

    /**
     * A cell that is empty or not a number throws here, failing the test with that exception.
     */
    private static double num(SheetModel sheet, int row, int col) {
        return ((Number) sheet.getCellValue(row, col)).doubleValue();
    }

    @Test
    void pivotFilterHidesTheUncheckedItems() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(false);
        SheetModel sheet = pivot.getSheet();
        menu(649, 4, 0);
        emo.ss.dialog.pivot.PivotFilterDialog d = waitFor(emo.ss.dialog.pivot.PivotFilterDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Both Region items start checked; selecting index 1 alone keeps West and hides East.
            assertEquals(2, d.getItemList().getSelectedIndices().length);
            d.getItemList().setSelectedIndex(1);
        });
        ok(d);
        assertEquals("West", at(sheet, 4, 0));
        assertEquals("总计", at(sheet, 5, 0));
        // With East hidden, West moves up to row 4, the total row follows at row 5, and (5, 3) is
        // West's total 20 + 40 = 60.
        assertEquals(60.0, num(sheet, 5, 3));
    }

    @Test
    void pivotSubtotalsTurnOffAFieldsSubtotals() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(true);
        SheetModel sheet = pivot.getSheet();
        // Before the change East's subtotal row stands at row 5.
        assertEquals("East 汇总", at(sheet, 5, 0));
        menu(648, 3, 0);
        emo.ss.dialog.pivot.PivotSubtotalsDialog d = waitFor(emo.ss.dialog.pivot.PivotSubtotalsDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(d.getAutomaticButton().isSelected());
            d.getNoneButton().setSelected(true);
        });
        ok(d);
        // With no subtotals West moves up into row 5, and (5, 2) is West's amount for product A,
        // 20.
        assertEquals("West", at(sheet, 5, 0));
        assertEquals(20.0, num(sheet, 5, 2));
    }

    @Test
    void pivotFormatPaintsTheTableInTheChosenFormat() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(false);
        SheetModel sheet = pivot.getSheet();
        // The header cell's style is taken before the format is applied, to compare afterwards.
        int before = sheet.getStyleIndex(3, 0);
        menu(647, 4, 1);
        emo.ss.dialog.pivot.PivotFormatDialog d = waitFor(emo.ss.dialog.pivot.PivotFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, d.getFormatList().getSelectedIndex());
            d.getFormatList().setSelectedIndex(11);
        });
        ok(d);
        // List index 11 chosen in the dialog is read back from the model as 10.
        assertEquals(10, pivot.getModel().getZOrder());
        // the row field's header is painted in the table format's style
        assertNotEquals(before, sheet.getStyleIndex(3, 0));
        // Formatting leaves values alone: (4, 3) is still East's total 10 + 30 = 40.
        assertEquals(40.0, num(sheet, 4, 3));
    }

    @Test
    void fieldSettingsRenameAndHideItems() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(false);
        SheetModel sheet = pivot.getSheet();
        menu(538, 3, 0);
        emo.ss.dialog.pivot.PivotFieldDialog d = waitFor(emo.ss.dialog.pivot.PivotFieldDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The dialog opened on the header cell (3, 0) shows the Region field's name; index 0
            // of the hidden list is East.
            assertEquals("Region", d.getNameField().getText());
            d.getNameField().setText("Area");
            d.getHiddenList().setSelectedIndex(0);
        });
        ok(d);
        assertEquals("Area", at(sheet, 3, 0));
        assertEquals("West", at(sheet, 4, 0));
        // With East hidden, West's total 60 moves up to row 4, under the renamed header.
        assertEquals(60.0, num(sheet, 4, 3));
    }

    @Test
    void advancedFieldSettingsSortDescending() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(false);
        SheetModel sheet = pivot.getSheet();
        menu(540, 3, 0);
        emo.ss.dialog.pivot.PivotAdvancedFieldDialog d = waitFor(emo.ss.dialog.pivot.PivotAdvancedFieldDialog.class);
        SwingUtilities.invokeAndWait(() -> d.getDescendingButton().setSelected(true));
        ok(d);
        // Descending puts West before East; West's total at (4, 3) is still 60.
        assertEquals("West", at(sheet, 4, 0));
        assertEquals("East", at(sheet, 5, 0));
        assertEquals(60.0, num(sheet, 4, 3));
    }

    // ----------------------------------------------------------------- charts

    /** Places a chart of the data (type 1, subtype 3) at A1 of the data sheet, as Insert, Chart does. */
    private emo.chart.control.ChartControl chartAtA1() throws Exception {
        // The selection (0, 0) to (4, 2) is A1:C5, the data range the chart reports afterwards.
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 4, 2));
            book.setSelection(sel, true);
            book.getActiveSheet().setActiveCell(0, 0);
            SheetActions actions = new SheetActions();
            actions.setMainControl(pc);
            assertTrue(actions.perform(120, 0, new EMenuItem("chart"), 23, 0));
            // The active cell goes back to (0, 0), where the chart's holder sits, so chart
            // commands find the chart.
            pc.getActiveView().setActiveCell(0, 0, 0);
        });
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0);
        assertTrue(o instanceof app.layout.ChartHolder);
        return ((app.layout.ChartHolder) o).getChart();
    }

    @Test
    void chartToolbarShowsAxisTitlesAndChangesTheType() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        SwingUtilities.invokeAndWait(() -> {
            FormatMenuHandler handler = new FormatMenuHandler();
            handler.setMainControl(pc);
            // horizontal axis title on (336), vertical stays off
            assertTrue(handler.perform(336, 0, new EMenuItem("chart"), 1, 1));
            // chart type from the toolbar's value: the low four bits
            assertTrue(handler.perform(330, 0, new EMenuItem("chart"), 0x22, 0));
            // category axis labels off (332)
            assertTrue(handler.perform(332, 0, new EMenuItem("chart"), 0, 0));
        });
        assertTrue(chart.isAxisTitleShown(0));
        assertFalse(chart.isAxisTitleShown(1));
        // 0x22 keeps its low four bits, 0x22 & 0xF = 2, so the chart type becomes 2.
        assertEquals(2, chart.getChartType());
        assertFalse(chart.isCategoryAxisShown());
        // The format commands leave the data range as it was.
        assertEquals("$A$1:$C$5", chart.getDataRange());
    }

    @Test
    void chartMenuTogglesTheSecondaryAxisAndAutoFormat() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        SwingUtilities.invokeAndWait(() -> {
            ChartMenuActions actions = new ChartMenuActions();
            actions.setMainControl(pc);
            assertTrue(actions.perform(792, 0, new EMenuItem("chart"), 2, 0));
            assertTrue(actions.perform(804, 0, new EMenuItem("chart"), 0, 0));
        });
        assertTrue(chart.isSecondary());
        assertTrue(chart.isAutoFormatted());
    }

    @Test
    void chartFormatDialogSetsTheDataLabelsNumberFormat() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        // the chart's selected kind 32 is its data labels (ChartMenuActions 792, command 8)
        SwingUtilities.invokeAndWait(() -> chart.setChartType(32, 0));
        // Posted later because this command opens a modal format dialog.
        SwingUtilities.invokeLater(() -> {
            ChartMenuActions actions = new ChartMenuActions();
            actions.setMainControl(pc);
            actions.perform(792, 0, new EMenuItem("chart"), 8, 0);
        });
        app.chart.dialog.ChartFormatDialog d = waitFor(app.chart.dialog.ChartFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("设置数据标志格式", d.getTitle());
            for (app.sheet.core.FormatPanel p : find(d, app.sheet.core.FormatPanel.class, new ArrayList<>())) {
                // The code is typed into every format panel the dialog holds.
                p.getCodeField().setText("0.0%");
            }
        });
        SwingUtilities.invokeLater(() -> {
            for (EButton b : find(d, EButton.class, new ArrayList<>())) {
                if (b.getText().startsWith("关闭")) {
                    b.doClick();
                }
            }
        });
        ProgramDriver.until(() -> "the dialog closing", () -> !d.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(d.isShowing());
        // The code typed is stored on part 10 of the chart.
        assertEquals("0.0%", chart.getPartSettings(10).getFormatCode());
        assertEquals(11, chart.getPartSettings(10).getFormatType());
    }

    @Test
    void moveChartPutsTheChartInAnotherCell() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        // Chart, Move Chart... (805, option 4) on the chart at the active cell
        EMenuItem item = null;
        // Only direct items of top-level menus are searched, by text rather than id; if several
        // match, the last one wins.
        for (Component c : pc.getFrame().getJMenuBar().getComponents()) {
            if (c instanceof JMenu) {
                for (Component k : ((JMenu) c).getMenuComponents()) {
                    if (k instanceof EMenuItem && "Move Chart...".equals(((EMenuItem) k).getText())) {
                        item = (EMenuItem) k;
                    }
                }
            }
        }
        assertNotNull(item, "Chart menu has Move Chart... (805)");
        // Posted later because the command opens the position dialog.
        SwingUtilities.invokeLater(item::perform);
        emo.chart.dialog.wizard.ChartPositionDialog d = waitFor(emo.chart.dialog.wizard.ChartPositionDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (emo.ebeans.ERange r : find(d, emo.ebeans.ERange.class, new ArrayList<>())) {
                // typing a cell chooses the "in a cell" option
                r.editor.setText("$E$10");
            }
        });
        ok(d);
        int index = book.getActiveSheet().getSheetIndex();
        // $E$10 means column E and row 10, so zero-based the chart moves to row 9, column 4 and
        // (0, 0) is emptied.
        assertNull(book.getCellObject(index, 0, 0));
        Object moved = book.getCellObject(index, 9, 4);
        assertTrue(moved instanceof app.layout.ChartHolder);
        // The same chart object is moved, not a copy, and it keeps its data range.
        assertEquals(chart, ((app.layout.ChartHolder) moved).getChart());
        assertEquals("$A$1:$C$5", chart.getDataRange());
        // A valid move shows no message at all.
        assertTrue(messages.isEmpty());
    }

    // ----------------------------------------------------------------- rules the jobs rest on

    private static boolean showing(Class<?> type) {
        // Checks the windows once, with no waiting, unlike waitFor.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    void pivotDialogsNeedAFieldAndAnUnprotectedSheet() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet(false);
        SheetModel sheet = pivot.getSheet();
        PivotMenuHandler handler = new PivotMenuHandler();
        handler.setMainControl(pc);
        SwingUtilities.invokeAndWait(() -> {
            // on a value cell there is no field to filter or subtotal: nothing opens
            pc.getActiveView().setActiveCell(0, 4, 1);
            assertTrue(handler.perform(649, 0, new EMenuItem("pivot"), 0, 0));
            assertTrue(handler.perform(648, 0, new EMenuItem("pivot"), 0, 0));
            // on a protected sheet the commands stop with a message
            ((emo.sheet.PivotContainer) sheet).setProtected(true);
            pc.getActiveView().setActiveCell(0, 4, 0);
            assertTrue(handler.perform(649, 0, new EMenuItem("pivot"), 0, 0));
            ((emo.sheet.PivotContainer) sheet).setProtected(false);
        });
        // Neither dialog is left showing after the three attempts.
        assertFalse(showing(emo.ss.dialog.pivot.PivotFilterDialog.class));
        assertFalse(showing(emo.ss.dialog.pivot.PivotSubtotalsDialog.class));
        // Exactly one message in all: the protected-sheet attempt shows it, while the value-cell
        // attempts stop without one.
        assertEquals(List.of("w11276"), messages);
        // The table is untouched: East is still at (4, 0).
        assertEquals("East", at(sheet, 4, 0));
    }

    @Test
    void chartFormatRefusesACodeWithAnOpenQuote() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        // Posted later because formatPart opens the modal format dialog.
        SwingUtilities.invokeLater(() -> emo.chart.control.ChartCommands.formatPart(chart, 12, true));
        app.chart.dialog.ChartFormatDialog d = waitFor(app.chart.dialog.ChartFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (app.sheet.core.FormatPanel p : find(d, app.sheet.core.FormatPanel.class, new ArrayList<>())) {
                p.getCodeField().setText("0 \"kg");
            }
            d.cancel();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // Exactly one message is recorded once the dialog is cancelled.
        assertEquals(List.of("w10846"), messages);
        // The part keeps no code after the refusal.
        assertNull(chart.getPartSettings(12).getFormatCode());
        // with the quote closed the code is taken
        assertTrue(app.ss.util.format.FormatCodeParser.isUnquoted("0 \"kg\"", 7));
    }

    @Test
    void moveChartKeepsTheDialogOpenOnATextThatNamesNoCell() throws Exception {
        emo.chart.control.ChartControl chart = chartAtA1();
        SwingUtilities.invokeLater(() -> {
            ChartMenuActions actions = new ChartMenuActions();
            actions.setMainControl(pc);
            actions.perform(805, 0, new EMenuItem("chart"), 4, 0);
        });
        emo.chart.dialog.wizard.ChartPositionDialog d = waitFor(emo.chart.dialog.wizard.ChartPositionDialog.class);
        // Unlike ok(), the click runs inside invokeAndWait: the answerer returns at once and the
        // text is refused, so the dialog stays open, checked in the same task.
        SwingUtilities.invokeAndWait(() -> {
            for (emo.ebeans.ERange r : find(d, emo.ebeans.ERange.class, new ArrayList<>())) {
                r.editor.setText("no cell");
            }
            for (EButton b : find(d, EButton.class, new ArrayList<>())) {
                if (b.getText().startsWith("确定")) {
                    b.doClick();
                }
            }
            assertTrue(d.isShowing());
            d.cancel();
        });
        // One message for the text that names no cell, and the chart has not left (0, 0).
        assertEquals(List.of("w10112"), messages);
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), 0, 0);
        assertEquals(chart, ((app.layout.ChartHolder) o).getChart());
    }
}

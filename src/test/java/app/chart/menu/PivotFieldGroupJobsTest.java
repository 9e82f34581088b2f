/*
 * Tests the Field Group command (id 235) of PivotMenuHandler on a pivot table built from five
 * source records. Setup starts the program, writes the records on the active sheet and selects its
 * first cell. Each test builds the pivot on an inserted sheet, sets the active cell or range over
 * row items, runs the handler on the Swing event thread and then reads the cells the table wrote.
 * Message boxes are answered by a hook that records their keys. The numeric case opens a modal
 * range dialog, so it runs the command later on the event thread and polls from the test thread
 * until the dialog is showing.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.ss.dialog.pivot.GroupDialog;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Field Group... (PivotMenuHandler 235) on the selected row items of a pivot table made as the
 * wizard's Finish makes it: the items become one named group of a new row field; on one cell of a
 * numeric field the range dialog (GroupDialog) groups the values into blocks.
 */
@Timeout(60)
class PivotFieldGroupJobsTest {

    private AppContext pc;
    private Workbook book;
    /**
     * Keys of every message box raised during a test, filled by the answerer hook installed in
     * start; a test can compare the whole list, as the one-item test does.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Main.start and the dialogs need real windows, so on a headless run the test is skipped
        // rather than failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Stands in for the real message box: the key is recorded and 0, the first button, is
        // returned, so no modal box ever waits for a click.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Program and model are touched only on the event thread; invokeAndWait blocks until the
        // setup has run, so pc and book are set when the test body starts.
        SwingUtilities.invokeAndWait(() -> {
            pc = Main.start();
            book = pc.getDocumentManager().getActiveDocument().getWorkbook();
            SheetModel s = book.getActiveSheet();
            // Summing Amount by Region gives East 10+30 = 40, West 20+40 = 60 and North 5, with
            // 105 in all; the asserts below rely on these sums.
            Object[][] data = {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                    {"East", "B", 30.0}, {"West", "B", 40.0}, {"North", "A", 5.0}};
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
        // The hook is static, so it is cleared here so it does not reach later tests; disposing
        // every window lets the next start begin without leftover frames or dialogs.
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Region on rows, Product on columns, the sum of Amount in the body, on a new sheet. */
    private CellStyleFactory pivotOnNewSheet() throws Exception {
        // A one-element array carries the table out of the lambda, because the lambda cannot
        // assign a local of this method.
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            // Field indexes 0, 1 and 2 are the source columns Region, Product and Amount; areas 2,
            // 3 and 4 are rows, columns and body, as the method's comment describes.
            model.moveItem(0, 0, 2, -1);
            model.moveItem(0, 1, 3, -1);
            model.moveItem(0, 2, 4, -1);
            // The sheet read on the next line is the one just inserted, so the table is written
            // there and the source sheet is left as it was.
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            CellStyleFactory pivot = new CellStyleFactory(model, sheet);
            assertTrue(pivot.applyModel(model, sheet));
            out[0] = pivot;
        });
        return out[0];
    }

    /** Selects rows r1 to r2 of column col, then runs Field Group... (235). */
    private void fieldGroup(int r1, int r2, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Arguments are the leading 0, then row, then column; a second cell on the same column
            // is added only for a range, so r1 == r2 leaves one item selected.
            pc.getActiveView().setActiveCell(0, r1, col);
            if (r2 != r1) {
                pc.getActiveView().extendSelection(r2, col);
            }
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(pc);
            // perform must return true; a refused grouping still returns, and its message then
            // shows up in messages.
            assertTrue(handler.perform(235, 0, new EMenuItem("pivot"), 0, 0));
        });
    }

    @Test
    void fieldGroupMakesTheSelectedRowItemsOneGroup() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        SheetModel sheet = pivot.getSheet();
        // Row items are written from row 4 down, East first and North second, so rows 4 to 5
        // select those two items and West is left out.
        assertEquals("East", sheet.getCellValue(4, 0));
        assertEquals("North", sheet.getCellValue(5, 0));
        fieldGroup(4, 5, 0);
        // East and North are one group of a new row field outside Region; West stays apart
        assertEquals(2, pivot.getModel().getRowFields().size());
        assertEquals("Region", sheet.getCellValue(3, 1));
        assertEquals("West", sheet.getCellValue(4, 1));
        assertEquals("数据组1", sheet.getCellValue(6, 0));
        assertEquals("East", sheet.getCellValue(6, 1));
        assertEquals("North", sheet.getCellValue(7, 1));
        assertEquals("数据组1 汇总", sheet.getCellValue(8, 0));
        // With the new field in column 0 the grand-total column moves to column 4: the group's
        // total row holds 40 + 5 = 45, and row 9 holds the grand total 105.
        assertEquals(45.0, ((Number) sheet.getCellValue(8, 4)).doubleValue());
        assertEquals(105.0, ((Number) sheet.getCellValue(9, 4)).doubleValue());
    }

    @Test
    void oneItemAloneIsNotGrouped() throws Exception {
        CellStyleFactory pivot = pivotOnNewSheet();
        fieldGroup(4, 4, 0);
        // Grouping one item is refused: exactly one message, under key w11103, is raised, the row
        // fields stay at one and East keeps its place.
        assertEquals(List.of("w11103"), messages);
        assertEquals(1, pivot.getModel().getRowFields().size());
        assertEquals("East", pivot.getSheet().getCellValue(4, 0));
    }

    @Test
    void fieldGroupGroupsANumericRowFieldByRanges() throws Exception {
        // Only rows and body are filled here, so the table has no column field and column 1 holds
        // the count for each Amount value.
        CellStyleFactory[] out = new CellStyleFactory[1];
        SwingUtilities.invokeAndWait(() -> {
            // Amount on rows, the count of Region in the body
            CellSet model = CellStyleFactory.createPivot(book.getActiveSheet());
            model.moveItem(0, 2, 2, -1);
            model.moveItem(0, 0, 4, -1);
            pc.getActiveView().insertSheet(book.getActiveSheet());
            SheetModel sheet = book.getActiveSheet();
            out[0] = new CellStyleFactory(model, sheet);
            assertTrue(out[0].applyModel(model, sheet));
        });
        SheetModel sheet = out[0].getSheet();
        // the item as the model names it (CellSet.getGridValue), in the field's format
        assertEquals("5", sheet.getCellValue(3, 0));
        // invokeLater rather than invokeAndWait, because the command shows a modal GroupDialog and
        // a blocking call would not return until the dialog closed.
        SwingUtilities.invokeLater(() -> {
            pc.getActiveView().setActiveCell(0, 4, 0);
            PivotMenuHandler handler = new PivotMenuHandler();
            handler.setMainControl(pc);
            handler.perform(235, 0, new EMenuItem("pivot"), 0, 0);
        });
        GroupDialog d = null;
        // Polls every 50 ms, at most 100 times, so about five seconds, for a showing GroupDialog
        // before the assert below fails.
        for (int i = 0; i < 100 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof GroupDialog && w.isShowing()) {
                    d = (GroupDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(d != null, "the range dialog opens");
        // The local is copied into an effectively final variable so the lambda below can use it.
        GroupDialog dialog = d;
        SwingUtilities.invokeAndWait(() -> {
            // the field's smallest and largest value, by 10
            assertEquals("5", dialog.getStartField().getText());
            assertEquals("40", dialog.getEndField().getText());
            assertEquals("10", dialog.getByField().getText());
            // an end before the start is refused: the dialog stays open
            dialog.getStartField().setText("0");
            dialog.getEndField().setText("-5");
            // The click runs inside this invokeAndWait even though the dialog is modal, because
            // the modal dialog's own event loop still dispatches queued runnables.
            dialog.ok.doClick();
            assertTrue(dialog.isShowing());
            dialog.getEndField().setText("40");
            dialog.getByField().setText("20");
            dialog.ok.doClick();
        });
        // An empty invokeAndWait lets the events queued by the last click, the close and the
        // rewrite, run before the test thread reads the sheet.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(dialog.isShowing());
        // blocks of 20 from 0: 5 and 10 in the first, 20, 30 and 40 in the second
        assertEquals("0-19", sheet.getCellValue(3, 0));
        assertEquals(2, ((Number) sheet.getCellValue(3, 1)).intValue());
        // The last block is written as 20-40 rather than 20-39, reaching the end value 40; Region
        // counts are 2 for 5 and 10 and 3 for 20, 30 and 40.
        assertEquals("20-40", sheet.getCellValue(4, 0));
        assertEquals(3, ((Number) sheet.getCellValue(4, 1)).intValue());
        assertEquals("总计", sheet.getCellValue(5, 0));
    }
}

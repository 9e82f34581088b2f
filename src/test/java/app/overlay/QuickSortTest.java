/*
 * Calls the Data menu sort handler directly with id 223 on a single selected column and checks the
 * resulting order. sheetWith writes values down column A from row 0 and selects exactly those
 * rows. perform builds a new PivotMenuHandler bound to the running application and calls it on the
 * event thread. The state argument picks the direction: as the tests use it, 0 sorts ascending and
 * 1 descending.
 */
package app.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.chart.menu.PivotMenuHandler;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sort Ascending and Descending of the Data menu (PivotMenuHandler 223, AutoFillHandler the engine). */
class QuickSortTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        // lastKey is reset so a key left by an earlier test does not carry over.
        emo.system.MessageBox.lastKey = null;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetModel sheetWith(Object... column) {
        SheetModel sheet = app.getActiveView().getWorkbook().getActiveSheet();
        for (int r = 0; r < column.length; r++) {
            sheet.setCellValue(r, 0, column[r]);
        }
        Vector<CellRange> sel = new Vector<CellRange>();
        // The selection spans rows 0 to length-1 of column 0, with no header row. For three values
        // that is A1:A3.
        sel.add(new CellRange(0, 0, column.length - 1, 0));
        sheet.setSelection(sel);
        return sheet;
    }

    private void perform(int id, int sub, int state) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PivotMenuHandler h = new PivotMenuHandler();
            h.setMainControl(app);
            h.perform(id, sub, null, state, 0);
        });
    }

    private static String text(SheetModel sheet, int row) {
        Object v = sheet.getCellValue(row, 0);
        // Numbers show their int part, so 3.0 reads as 3. Other values go through String.valueOf,
        // so an empty cell gives the text null.
        return v instanceof Number ? String.valueOf(((Number) v).intValue()) : String.valueOf(v);
    }

    @Test
    void sortAscendingOrdersTheSelectedColumn() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> s[0] = sheetWith(3.0, 1.0, 2.0));
        perform(223, 0, 0);
        assertEquals("1", text(s[0], 0));
        assertEquals("2", text(s[0], 1));
        assertEquals("3", text(s[0], 2));
    }

    @Test
    void sortDescendingReversesTheOrderAndTextsSort() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> s[0] = sheetWith("pear", "apple", "fig"));
        // Texts sort alphabetically, reversed here: pear, fig, apple.
        perform(223, 0, 1);
        assertEquals("pear", text(s[0], 0));
        assertEquals("fig", text(s[0], 1));
        assertEquals("apple", text(s[0], 2));
    }
}

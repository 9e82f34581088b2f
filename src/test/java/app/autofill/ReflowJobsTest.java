/*
 * Runs the reflow command directly on a three-cell column and checks that its texts end up in the
 * top cell. start() launches the application on the Swing event thread, and every message box is
 * answered with 0 so no prompt can stall that thread. The test writes a, b and c into rows 0 to 2
 * of column 0, selects them, hands the command the running application and calls perform. It then
 * expects "a b c" in the top cell and null in the two cells below. close() clears the answerer and
 * disposes the frame, so each test gets a fresh window.
 */
package app.autofill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.chart.menu.SheetEditCommands;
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
import org.junit.jupiter.api.Timeout;

/** Edit > Reflow Text (SheetEditCommands 34) fits the texts of the selected column into as few cells as the column width takes. */
@Timeout(60)
class ReflowJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box returns 0 at once, so nothing waits for a user while the event thread
        // is busy inside invokeAndWait.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    @Test
    void reflowJoinsTheTextsIntoTheFirstCell() throws Exception {
        // The edits, the command and the checks share one invokeAndWait, so they run on the event
        // thread in exactly this order.
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            sheet.setCellValue(0, 0, "a");
            sheet.setCellValue(1, 0, "b");
            sheet.setCellValue(2, 0, "c");
            Vector<CellRange> sel = new Vector<CellRange>();
            // Rows 0 to 2 of column 0, the three cells just written.
            sel.add(new CellRange(0, 0, 2, 0));
            sheet.setSelection(sel);
            SheetEditCommands h = new SheetEditCommands();
            // Gives the command the application started in start() before perform runs.
            h.setMainControl(main);
            h.perform(34, 0, null, 0, 0);
            assertEquals("a b c", String.valueOf(sheet.getCellValue(0, 0)));
            assertNull(sheet.getCellValue(1, 0), "the rows below are emptied");
            assertNull(sheet.getCellValue(2, 0));
        });
    }
}

/*
 * Display-only GUI test of the fill handle: it puts 1, 2, 3 in column A of the second sheet,
 * writes a formula reading Sheet2!A1 in B1 of the first sheet and drags the handle down to B3. The
 * filled formulas must move their reference row by row and recompute when a source cell on the
 * other sheet changes.
 */
package app.autofill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The fill handle dragged down from a formula reading another sheet. */
@Timeout(60)
class FillOtherSheetJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with 0 so no dialog blocks the test; cleared again in
        // close.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Shows the sheet at the position, as a click on its tab does. */
    private void sheet(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).activateSheetAt(index));
    }

    @Test
    void aFilledFormulaReadsTheOtherSheetsCellsBelow() throws Exception {
        sheet(1);
        // The three values go to A1, A2 and A3 of the second sheet.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}}, 0, 0);
        sheet(0);
        // Row 0, column 1 is B1 of the first sheet.
        ProgramDriver.edit(app, "=Sheet2!A1*10", 0, 1);
        SheetView view = (SheetView) app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 1, 0, 1)));
        Rectangle b1 = view.getCellBounds(0, 1);
        Rectangle b3 = view.getCellBounds(2, 1);
        // The drag starts at the bottom-right corner of B1, where the fill handle sits, and ends
        // in the middle of B3.
        ProgramDriver.drag(view, new Point(b1.x + b1.width, b1.y + b1.height), new Point(b3.x + b3.width / 2, b3.y + b3.height / 2));
        // Polls until B3 shows 30, that is Sheet2!A3 times 10 = 3 * 10.
        ProgramDriver.until(() -> "B3 30", () -> Double.valueOf(30).equals(ProgramDriver.shown(app, 2, 1)));
        // B2 reads Sheet2!A2: 2 * 10 = 20.
        assertEquals(20.0, ProgramDriver.shown(app, 1, 1));
        sheet(1);
        // A2 of the second sheet becomes 5, so B2 must turn to 5 * 10 = 50.
        ProgramDriver.edit(app, "5", 1, 0);
        sheet(0);
        ProgramDriver.until(() -> "B2 50", () -> Double.valueOf(50).equals(ProgramDriver.shown(app, 1, 1)));
    }
}

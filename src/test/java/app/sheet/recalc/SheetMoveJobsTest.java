/*
 * Checks that a SUM over a range of sheets gets the right value after the sheet order changes in
 * the sheet-order dialog. Each test puts values on sheets by switching tabs and editing, then
 * writes the formula on the first sheet. It opens the dialog from the menu, moves the third sheet
 * up in its list, closes the dialog, and polls the formula cell until it shows the expected sum.
 * Setup makes every message box answer with button 0 so that no modal box stops the run.
 */
package app.sheet.recalc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.formula2.SheetOrderDialog;
import app.input.SheetView;
import emo.ebeans.EList;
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

/** A sum over several sheets (Sheet1:Sheet3!A1) once its last sheet is moved before its first, or a sheet into it. */
@Timeout(60)
class SheetMoveJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Each message box returns button 0 straight away; the key and arguments are ignored.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // When the display assumption stops a test before start runs, app is still null and there
        // is no frame to dispose.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /** Shows the sheet at the position, as a click on its tab does. */
    private void tab(int index) throws Exception {
        // The index is the zero-based tab position, so after a move it names whichever sheet now
        // stands there. invokeAndWait makes sure the switch is done before the next edit runs.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).activateSheetAt(index));
    }

    @Test
    void theSumFollowsAnEditOnceTheLastSheetIsMovedFirst() throws Exception {
        // Sheet3 A1 is 100 and Sheet1 A1 is 1, while Sheet2 A1 stays empty, so before the move the
        // sum is 1 + 0 + 100 = 101.
        tab(2);
        ProgramDriver.edit(app, "100", 0, 0);
        tab(0);
        ProgramDriver.edit(app, "1", 0, 0);
        ProgramDriver.edit(app, "=SUM(Sheet1:Sheet3!A1)", 1, 0);
        // Window > Other Sheets...: Sheet3 moved up twice, to the front
        SheetOrderDialog d = ProgramDriver.later(app, "Other Sheets...", SheetOrderDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Index 2 is Sheet3. Two moves up take it from position 2 to 0, which gives the order
            // Sheet3, Sheet1, Sheet2.
            ProgramDriver.find(d, EList.class, null).setSelectedIndex(2);
            ProgramDriver.button(d, "\u4E0A\u79FB(U)").doClick();
            ProgramDriver.button(d, "\u4E0A\u79FB(U)").doClick();
        });
        ProgramDriver.pressLater(d, "\u53D6\u6D88");
        assertTrue(ProgramDriver.closed(d));
        // Position 1 now holds Sheet1. Its A1 goes from 1 to 5, and the range Sheet1:Sheet3 now
        // covers only positions 0 and 1, so the sum is 100 + 5 = 105.
        tab(1);
        ProgramDriver.edit(app, "5", 0, 0);
        // The first supplier builds the failure message with the value shown; the second is polled
        // until the recalculated value appears.
        ProgramDriver.until(() -> "the sum of Sheet3 and Sheet1, " + ProgramDriver.shown(app, 1, 0),
                () -> Double.valueOf(105).equals(ProgramDriver.shown(app, 1, 0)));
    }

    @Test
    void theSumComputesAgainWhenASheetIsMovedInsideIt() throws Exception {
        tab(2);
        ProgramDriver.edit(app, "100", 0, 0);
        tab(0);
        ProgramDriver.edit(app, "1", 0, 0);
        // Before the move the range covers Sheet1 and Sheet2 only, so the sum is 1.
        ProgramDriver.edit(app, "=SUM(Sheet1:Sheet2!A1)", 1, 0);
        // Window > Other Sheets...: Sheet3 moved up once, between Sheet1 and Sheet2
        SheetOrderDialog d = ProgramDriver.later(app, "Other Sheets...", SheetOrderDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // One move up puts Sheet3 at position 1, inside Sheet1:Sheet2. No cell is edited
            // afterwards, so the move alone must bring the sum to 1 + 100 + 0 = 101.
            ProgramDriver.find(d, EList.class, null).setSelectedIndex(2);
            ProgramDriver.button(d, "\u4E0A\u79FB(U)").doClick();
        });
        ProgramDriver.pressLater(d, "\u53D6\u6D88");
        assertTrue(ProgramDriver.closed(d));
        ProgramDriver.until(() -> "the sum with Sheet3, " + ProgramDriver.shown(app, 1, 0),
                () -> Double.valueOf(101).equals(ProgramDriver.shown(app, 1, 0)));
    }
}

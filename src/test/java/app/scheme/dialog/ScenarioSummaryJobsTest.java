/*
 * Checks that a scenario summary, written through the dialogs, gets its own sheet tab and becomes
 * the sheet in view. B1 holds 5 and C1 holds =B1*2, and one scenario, Low, sets B1 to 1. The
 * summary is asked for C1 as its result. The active view's sheet, its tab count and a cell of the
 * summary are then read.
 */
package app.scheme.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.input.SheetView;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Scenarios..., Add... then Summary...: the summary sheet gets its tab and is shown. */
@Timeout(60)
class ScenarioSummaryJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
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

    @Test
    void theSummarySheetShowsWithItsTab() throws Exception {
        // The single row of text lands at B1 and C1, so B1 is 5 and C1 is =B1*2.
        ProgramDriver.edit(app, new String[][] {{"5", "=B1*2"}}, 0, 1);
        SchemeManagerDialog manager = ProgramDriver.later(app, "Scenarios...", SchemeManagerDialog.class);
        ProgramDriver.pressLater(manager.getContentPane(), "\u6dfb\u52a0(A)");
        SchemeEditDialog add = ProgramDriver.window(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = ProgramDriver.all(add.getContentPane(), ETextField.class);
            fields.get(0).setText("Low");
            fields.get(1).setText("B1");
            // Low sets B1 to 1, so C1 under it is 2.
            fields.get(2).setText("1");
        });
        ProgramDriver.pressLater(add.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.until(() -> "the manager lists the scenario", () -> manager.isShowing() && manager.getSchemeCount() == 1);
        ProgramDriver.pressLater(manager.getContentPane(), "\u6458\u8981(U)");
        SummarySchemeDialog summary = ProgramDriver.window(SummarySchemeDialog.class);
        // C1 is named as the result cell.
        SwingUtilities.invokeAndWait(() -> summary.getResultField().setText("C1"));
        ProgramDriver.pressLater(summary.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        // Waits until the summary sheet exists and its dialog has closed, so the view checks run
        // after the summary is written.
        ProgramDriver.until(() -> "the summary is written", () -> summary.getSummarySheet() != null && !summary.isShowing());
        ProgramDriver.idle(app);
        SheetView view = app.getActiveView();
        assertNotNull(summary.getSummarySheet());
        // The active view has switched to the summary sheet itself.
        assertSame(summary.getSummarySheet(), view.getSheet(), "the summary sheet is shown");
        assertEquals(4, view.getSheetTabs().getTabCount(), "its tab is there");
        // Row 3, column 1 of the summary is C1's value under Low, 1*2 = 2, as the view displays
        // it.
        assertEquals(2.0, ((Number) ProgramDriver.shown(app, 3, 1)).doubleValue(), "C1 under Low");
    }
}

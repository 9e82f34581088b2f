/*
 * Checks that the formula bar follows a value changed by a scenario. It types 10 into B1 and
 * selects B1, then adds a scenario with the value 20 and shows it. After the manager closes, it
 * expects the bar to read 20. ProgramDriver helpers press buttons later and wait on conditions, so
 * the test thread does not block on a dialog.
 */
package app.scheme.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

/** Data > Scenarios..., Show then Close: the formula bar shows the active cell's new value. */
@Timeout(60)
class ScenarioShowJobsTest {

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
    void theFormulaBarShowsTheValueAScenarioPutInTheActiveCell() throws Exception {
        // B1 gets 10 and becomes the active cell, so its text is what the formula bar shows.
        ProgramDriver.edit(app, "10", 0, 1);
        ProgramDriver.select(app, 0, 1);
        assertEquals("10", app.formulaBar.getText());
        SchemeManagerDialog manager = ProgramDriver.later(app, "Scenarios...", SchemeManagerDialog.class);
        ProgramDriver.pressLater(manager.getContentPane(), "\u6dfb\u52a0(A)");
        SchemeEditDialog add = ProgramDriver.window(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = ProgramDriver.all(add.getContentPane(), ETextField.class);
            fields.get(0).setText("High");
            // Field 1, the changing cells, is left as the dialog fills it; the wait below for B1
            // to show 20 depends on it naming B1.
            fields.get(2).setText("20");
        });
        // The OK button is found by the look and feel's own OK label rather than a fixed string.
        ProgramDriver.pressLater(add.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.until(() -> "the manager lists the scenario", () -> manager.isShowing() && manager.getSchemeCount() == 1);
        ProgramDriver.pressLater(manager.getContentPane(), "\u663e\u793a(S)");
        // The scenario's value has to be displayed in B1 before Close is pressed.
        ProgramDriver.until(() -> "B1 shows 20", () -> Double.valueOf(20).equals(ProgramDriver.shown(app, 0, 1)));
        ProgramDriver.pressLater(manager.getContentPane(), "\u5173\u95ed");
        ProgramDriver.idle(app);
        assertEquals("20", app.formulaBar.getText());
    }
}

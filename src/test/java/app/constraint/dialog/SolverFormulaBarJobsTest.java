/*
 * Checks that after Solver finds and keeps a solution, both the active cell and the formula bar
 * show the new value. The test sets up a model with B1 as twice A1, fills the Solver dialog's
 * fields to make B1 equal 10 by changing A1, presses its solve button and compares the shown value
 * with the formula bar's text.
 */
package app.constraint.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tools > Solver..., Solve and keep the solution: the formula bar shows the active cell's new value. */
@Timeout(60)
class SolverFormulaBarJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // 0 keeps the solution found
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared to keep the 0 answer out of other tests.
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void theFormulaBarShowsTheSolvedValueOfTheActiveCell() throws Exception {
        // A1 is 1 and B1 is =A1*2; making B1 equal 10 by changing A1 gives A1 = 10 / 2 = 5.
        ProgramDriver.edit(app, new String[][] {{"1", "=A1*2"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        // The dialog is opened by its menu label and handed back once it shows; the fields are
        // then filled on the event thread.
        SolverDialog d = ProgramDriver.later(app, "Solver...", SolverDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.objectiveField.setText("$B$1");
            // valueButton chooses a target value for the objective rather than a maximum or
            // minimum.
            d.valueButton.setSelected(true);
            d.targetField.setText("10");
            d.variableField.setText("$A$1");
        });
        // The dialog's button with that label is pressed later rather than on this thread; idle
        // then waits for the program to settle before anything is read.
        ProgramDriver.pressLater(d.getContentPane(), "\u6c42\u89e3(S)");
        ProgramDriver.idle(app);
        assertEquals(5.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue(), 1e-9);
        // The formula bar must show "5", the solved value written as a whole number, for A1, the
        // active cell selected before Solver opened.
        assertEquals("5", app.formulaBar.getText());
    }
}

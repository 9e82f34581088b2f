package app.constraint.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static emo.system.ProgramDriver.sheet;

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

/**
 * The Solver over an objective above the cells it sums (A1 =SUM(A2:A3), A2 and A3 formulas of
 * the variables): each time the solver sets its variables, the recalculation computes the cells
 * below before the sum, so the objective the solver reads is the current one.
 */
@Timeout(60)
class SolverRecalcOrderJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        ctx = ProgramDriver.start();
        // objective A1 = 3*B2 + 2*B3 through A2 and A3; B2 + B3 in C2
        String[][] cells = {{"=SUM(A2:A3)"}, {"=3*B2", "0", "=B2+B3"}, {"=2*B3", "0"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                ProgramDriver.type(ctx, cells[r][c], r, c);
            }
        }
        SwingUtilities.invokeAndWait(() -> sheet(ctx).setActiveCell(0, 0));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private double num(int row, int col) {
        return ((Number) ProgramDriver.shown(ctx, row, col)).doubleValue();
    }

    @Test
    void objectiveAboveTheSummedCellsFollowsTheVariables() throws Exception {
        ProgramDriver.later(ctx, "Solver...");
        SolverDialog dialog = ProgramDriver.window(SolverDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$A$1", dialog.objectiveField.getText());
            dialog.variableField.setText("$B$2:$B$3");
            dialog.nonNegativeBox.setSelected(true);
            dialog.model.variableText = "$B$2:$B$3";
            dialog.model.checkSettings();
            assertEquals(0, dialog.model.parseConstraint("$C$2", 0, "4"));
            dialog.addConstraint((ConstraintEntry) dialog.model.constraintTemplate.clone());
            dialog.ok.doClick();
        });
        ProgramDriver.closed(dialog);
        assertFalse(dialog.isVisible());
        assertEquals(SolverRunner.FOUND, dialog.lastState);
        assertEquals(4.0, num(1, 1), 1e-9);
        assertEquals(0.0, num(2, 1), 1e-9);
        assertEquals(12.0, num(1, 0), 1e-9);
        assertEquals(12.0, num(0, 0), 1e-9, "the sum above is computed after the cells it sums");
    }
}

package app.constraint.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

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
                String text = cells[r][c];
                int row = r;
                int col = c;
                SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
            }
        }
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(0, 0));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof SolverDialog || w instanceof ConstraintDialog) {
                    w.dispose();
                }
            }
            if (ctx != null) {
                ctx.getFrame().dispose();
            }
        });
    }

    private SheetTable book() {
        return (SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private double num(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return ((Number) (v instanceof Formula ? ((Formula) v).getValue() : v)).doubleValue();
    }

    @Test
    void objectiveAboveTheSummedCellsFollowsTheVariables() throws Exception {
        ProgramDriver.later(ctx, "Solver...");
        SolverDialog d = null;
        for (int i = 0; i < 100 && d == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof SolverDialog && w.isVisible()) {
                    d = (SolverDialog) w;
                }
            }
        }
        SolverDialog dialog = d;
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
        for (int i = 0; i < 100 && dialog.isVisible(); i++) {
            Thread.sleep(50);
        }
        assertFalse(dialog.isVisible());
        assertEquals(SolverRunner.FOUND, dialog.lastState);
        assertEquals(4.0, num(1, 1), 1e-9);
        assertEquals(0.0, num(2, 1), 1e-9);
        assertEquals(12.0, num(1, 0), 1e-9);
        assertEquals(12.0, num(0, 0), 1e-9, "the sum above is computed after the cells it sums");
    }
}

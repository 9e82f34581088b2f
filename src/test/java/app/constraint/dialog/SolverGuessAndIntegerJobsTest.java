/*
 * Runs two Solver jobs on a small integer model typed at startup: Guess must fill the variable
 * field from the cells the objective depends on, and a solve with an integer constraint must give
 * the best whole-number answer. Both tests open the Solver dialog through the menu bar without
 * blocking, then poll for the dialog on the event thread. The integer test adds constraints
 * through the dialog's model, presses OK and waits for the dialog to close before it reads A3, B3
 * and C3.
 */
package app.constraint.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Solver jobs from Tools > Solver...: Guess fills the variable cells from the objective's
 * precedents, and an integer constraint gives an integer solution.
 */
@Timeout(60)
class SolverGuessAndIntegerJobsTest {

    private AppContext ctx;
    /**
     * The sheet typed into at startup, cached by sheet() on first use.
     */
    private SheetModel data;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        // The program is started on the event thread, and every message box is answered with 0.
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
        // x in A3, y in B3; objective 5x + 4y in C3 as the sum of the range D1:E1; 6x + 4y in D2;
        // x + 2y in E2. Its LP optimum (x 3, y 1.5) is fractional, its integer optimum is x 4, y 0.
        String[][] cells = {{"", "", "", "=5*A3", "=4*B3"},
            {"", "", "", "=6*A3+4*B3", "=A3+2*B3"},
            {"0", "0", "=SUM(D1:E1)"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                String text = cells[r][c];
                // Empty strings mark cells left blank; they are skipped instead of committing
                // empty input.
                if (text.isEmpty()) {
                    continue;
                }
                // The loop indexes are copied into effectively final locals so the lambda can
                // capture them.
                int row = r;
                int col = c;
                SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
            }
        }
        // C3, which holds the objective, is made the active cell before the Solver dialog opens.
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(2, 2));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // A Solver or constraint dialog still showing after a test is disposed before the
            // frame, so it can't stay on the screen into the next test.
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
        if (data == null) {
            data = book().getActiveSheet();
        }
        return data;
    }

    private double num(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        // Assumes the cell holds a number or a formula whose value is a number; an empty cell or
        // text fails with a ClassCastException or a NullPointerException.
        return ((Number) v).doubleValue();
    }

    /** Tools > Solver..., run later (the dialog is modal); gives the dialog once it shows. */
    private SolverDialog openSolver() throws Exception {
        // The menu bar is searched for the item whose text is Solver..., across every menu, and
        // the first match is clicked.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && "Solver...".equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
        // Polls for a visible Solver dialog up to 200 times, 50 ms apart, which is about 10 s,
        // then fails.
        for (int i = 0; i < 200; i++) {
            SolverDialog[] found = new SolverDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof SolverDialog && w.isVisible()) {
                        found[0] = (SolverDialog) w;
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no Solver dialog shown");
    }

    @Test
    void guessFillsTheVariableCellsFromTheObjective() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            // C3 sums D1:E1, which read =5*A3 and =4*B3, so the cells the objective depends on are
            // A3 and B3, and Guess writes $A$3:$B$3.
            d.guessButton.doClick();
            assertEquals("$A$3:$B$3", d.variableField.getText());
            d.cancel.doClick();
        });
    }

    @Test
    void integerConstraintGivesAnIntegerSolution() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("$A$3:$B$3");
            d.nonNegativeBox.setSelected(true);
            // The model's variables are set and checked before the constraints are parsed, as
            // solveChecksTheModelFirst in SolverJobsTest also does before it parses an integer
            // constraint.
            d.model.variableText = "$A$3:$B$3";
            d.model.checkSettings();
            // D2 (6x + 4y) at most 24 and E2 (x + 2y) at most 6, with operator 3 on A3:B3; the LP
            // optimum x 3, y 1.5 would give 5*3 + 4*1.5 = 21.
            for (Object[] c : new Object[][] {{"$D$2", 0, "24"}, {"$E$2", 0, "6"},
                    {"$A$3:$B$3", 3, "\u6574\u6570"}}) {
                // A return of 0 means the constraint parsed; other codes are rejections, such as
                // 11, 12 and 13 in SolverJobsTest.
                assertEquals(0, d.model.parseConstraint((String) c[0], (Integer) c[1], (String) c[2]));
                // The template is cloned so that the next parse into the same template doesn't
                // change an entry already added.
                d.addConstraint((ConstraintEntry) d.model.constraintTemplate.clone());
            }
            d.ok.doClick();
        });
        // Waits up to 100 × 50 ms, about 5 s, for the dialog to close after the run.
        for (int i = 0; i < 100 && d.isVisible(); i++) {
            Thread.sleep(50);
        }
        assertFalse(d.isVisible());
        assertEquals(SolverRunner.FOUND, d.lastState);
        // Whole numbers: x 4, y 0 gives 5*4 = 20 and meets 6*4 = 24 ≤ 24 and 4 ≤ 6, while x 3, y 1
        // gives only 19 and x 2, y 2 only 18.
        assertEquals(4.0, num(2, 0), 1e-9);
        assertEquals(0.0, num(2, 1), 1e-9);
        assertEquals(20.0, num(2, 2), 1e-9);
    }
}

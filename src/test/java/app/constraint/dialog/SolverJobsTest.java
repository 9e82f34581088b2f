/*
 * Drives the Solver end to end on a product-mix model typed at startup: a feasible solve written
 * into the variable cells, an infeasible model and a nonlinear constraint both leaving the inputs
 * at 0, the answer report sheet, saving and loading the model, the checks done before a solve, and
 * a model that stays with its sheet and can be reset. Dialogs are opened through invokeLater and
 * found by polling the visible windows, because they are modal. Constraints go in either through
 * the constraint dialog or straight through the dialog's model. Every message key is recorded, so
 * each test can check which message the run showed last.
 */
package app.constraint.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import emo.ebeans.ERange;

/**
 * The Solver from the program's start: Tools > Solver... opens the Solver dialog on
 * the active sheet; a product mix typed into cells is solved into the variable cells; an
 * infeasible model gives its message and keeps the original values; the answer report sheet; the
 * model saved to a range and loaded again.
 */
@Timeout(60)
class SolverJobsTest {

    private AppContext ctx;
    /**
     * Every message key shown, in order; tests compare the last one with the expected outcome.
     */
    private final List<String> keys = new ArrayList<>();
    /** The answer given to the "solution found" box: 0 keeps the solution. */
    private volatile int keep = 0;
    private final AtomicBoolean menuDone = new AtomicBoolean();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            keys.add(key);
            // Only the solution-found box gets keep; every other message box is answered with 0.
            return SolverDialog.KEY_FOUND.equals(key) ? keep : 0;
        };
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
        // x in A2, y in B2; profit 30x + 20y in C2; wood x + y in D2; labour 2x + y in E2
        String[][] cells = {{"x", "y", "profit", "wood", "labour"},
            {"0", "0", "=30*A2+20*B2", "=A2+B2", "=2*A2+B2"}};
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                type(cells[r][c], r, c);
            }
        }
        // C2, the profit cell, is made the active cell, and productMixIsSolvedIntoTheVariableCells
        // expects $C$2 as the objective when the dialog opens.
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(1, 2));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            // Disposes any Solver or constraint dialog still open, then the frame, all on the
            // event thread.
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

    /** The sheet the model is typed into (the active sheet at the start). */
    private SheetModel data;

    /**
     * Cached on first use, so it stays the data sheet even after the answer report sheet is
     * inserted at index 0.
     */
    private SheetModel sheet() {
        if (data == null) {
            data = book().getActiveSheet();
        }
        return data;
    }

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private double num(SheetModel s, int row, int col) {
        // Expects a number or a formula with a numeric value; any other content makes the cast
        // fail.
        Object v = s.getCellValue(row, col);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        return ((Number) v).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private <T extends Window> T waitFor(Class<T> type) throws Exception {
        // Polls about 10 s (200 × 50 ms) for a visible window of the type; the cast holds because
        // only windows passing type.isInstance are kept.
        for (int i = 0; i < 200; i++) {
            Window[] found = new Window[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isVisible()) {
                        found[0] = w;
                    }
                }
            });
            if (found[0] != null) {
                return (T) found[0];
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Tools > Solver..., run later (the dialog is modal); gives the dialog once it shows. */
    /** The solver on A2:B2, not negative, with D2 at most 40 and E2 at most 60. */
    private SolverDialog openWithTheTwoLimits() throws Exception {
        // The constraints D2 ≤ 40 and E2 ≤ 60 are entered through the constraint dialog, as a user
        // would add them.
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("$A$2:$B$2");
            d.nonNegativeBox.setSelected(true);
        });
        addByDialog(d, "$D$2", 0, "40");
        addByDialog(d, "$E$2", 0, "60");
        return d;
    }

    private SolverDialog openSolver() throws Exception {
        // The item is clicked later so the test thread isn't blocked while the modal Solver dialog
        // is open; menuDone is set once the click returns.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && "Solver...".equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        menuDone.set(true);
                        return;
                    }
                }
            }
        });
        return waitFor(SolverDialog.class);
    }

    /** Add... in the Solver dialog: types the constraint into the constraint dialog and presses OK. */
    private void addByDialog(SolverDialog d, String ref, int op, String value) throws Exception {
        // Add... is clicked later for the same reason, and the constraint dialog is found by
        // polling.
        SwingUtilities.invokeLater(() -> d.addButton.doClick());
        ConstraintDialog cd = waitFor(ConstraintDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ERange> fields = new ArrayList<>();
            // Text fields are collected depth-first in component order; the first one takes the
            // cell reference and the second the right-hand value.
            collect(cd.getContentPane(), fields);
            fields.get(0).setText(ref);
            fields.get(1).setText(value);
            // Only combo boxes placed directly in the content pane get the operator index, such as
            // 0 for at most and 1 for the labour constraint in the last test.
            for (Component c : cd.getContentPane().getComponents()) {
                if (c instanceof emo.ebeans.EComboBox) {
                    ((emo.ebeans.EComboBox) c).setSelectedIndex(op);
                }
            }
            cd.ok.doClick();
        });
        // The constraint dialog is disposed after OK in case OK leaves it open.
        SwingUtilities.invokeAndWait(cd::dispose);
    }

    private static void collect(Container c, List<ERange> out) {
        // An ERange is collected but not searched further; any other container is searched
        // recursively.
        for (Component k : c.getComponents()) {
            if (k instanceof ERange) {
                out.add((ERange) k);
            } else if (k instanceof Container) {
                collect((Container) k, out);
            }
        }
    }

    /** Adds a constraint as the constraint dialog does (parse, then the dialog's addConstraint). */
    private void add(SolverDialog d, String ref, int op, String value) throws Exception {
        // Bypasses the constraint dialog: a parse result of 0 is required, and then the filled
        // template is cloned so a later parse can't change this entry.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, d.model.parseConstraint(ref, op, value));
            d.addConstraint((ConstraintEntry) d.model.constraintTemplate.clone());
        });
    }

    private void solveAndWait(SolverDialog d) throws Exception {
        // OK runs the solve; the wait afterwards allows up to about 5 s for the dialog to close.
        SwingUtilities.invokeAndWait(() -> d.ok.doClick());
        for (int i = 0; i < 100 && d.isVisible(); i++) {
            Thread.sleep(50);
        }
        assertFalse(d.isVisible());
    }

    @Test
    void productMixIsSolvedIntoTheVariableCells() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$C$2", d.objectiveField.getText());
            d.variableField.setText("$A$2:$B$2");
            d.nonNegativeBox.setSelected(true);
        });
        addByDialog(d, "$D$2", 0, "40");
        addByDialog(d, "$E$2", 0, "60");
        SwingUtilities.invokeAndWait(() -> assertEquals(2, d.constraintList.getModel().getSize()));
        // A RepaintManager that records each component marked dirty shows whether the sheet view
        // was asked to repaint once the solution was written.
        List<Object> dirty = new java.util.concurrent.CopyOnWriteArrayList<>();
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            @Override
            public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
                dirty.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        solveAndWait(d);
        // The recording manager is removed right after the solve so it doesn't outlive this test.
        javax.swing.RepaintManager.setCurrentManager(null);
        assertTrue(dirty.contains(ctx.getActiveView()), "the view paints the solution");
        assertEquals(SolverRunner.FOUND, d.lastState);
        assertTrue(keys.contains(SolverDialog.KEY_FOUND), keys.toString());
        // Maximising 30x + 20y with x + y ≤ 40 and 2x + y ≤ 60 gives x 20, y 20, using all 40 wood
        // and all 60 labour, for a profit of 600 + 400 = 1000.
        assertEquals(20.0, num(sheet(), 1, 0), 1e-9);
        assertEquals(20.0, num(sheet(), 1, 1), 1e-9);
        assertEquals(1000.0, num(sheet(), 1, 2), 1e-9);
    }

    @Test
    void infeasibleModelShowsItsMessageAndKeepsTheValues() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("$A$2:$B$2");
            d.nonNegativeBox.setSelected(true);
            d.model.variableText = "$A$2:$B$2";
            // The variables are given to the model directly and checked, because the constraints
            // below are added through the model, not through the dialog.
            d.model.checkSettings();
        });
        // With x and y not negative and 2x + y at most 60, x + y can't exceed 60, so the bound of
        // 70 on D2 can't be met and the run reports INFEASIBLE.
        add(d, "$D$2", 2, "70");
        add(d, "$E$2", 0, "60");
        solveAndWait(d);
        assertEquals(SolverRunner.INFEASIBLE, d.lastState);
        assertEquals(SolverDialog.KEY_INFEASIBLE, keys.get(keys.size() - 1));
        // On an infeasible run the variable cells keep their starting 0.
        assertEquals(0.0, num(sheet(), 1, 0), 1e-9);
        assertEquals(0.0, num(sheet(), 1, 1), 1e-9);
    }

    @Test
    void aNonlinearConstraintIsNotTakenForASolution() throws Exception {
        // area x * y in F2, at most 10: probing at 0 and 1 sees no change in it
        type("=A2*B2", 1, 5);
        // The two linear limits come first; then F2 = A2*B2 at most 10 is added, which is not
        // linear in x and y.
        SolverDialog d = openWithTheTwoLimits();
        addByDialog(d, "$F$2", 0, "10");
        solveAndWait(d);
        assertEquals(SolverRunner.NOT_LINEAR, d.lastState);
        assertEquals(SolverDialog.KEY_NOT_LINEAR, keys.get(keys.size() - 1));
        // A NOT_LINEAR result leaves both variables at 0 as well.
        assertEquals(0.0, num(sheet(), 1, 0), 1e-9);
        assertEquals(0.0, num(sheet(), 1, 1), 1e-9);
    }

    @Test
    void answerReportSheetShowsTheRunAndTheModelStaysWithItsSheet() throws Exception {
        // The sheet count before the run; the report adds exactly one sheet.
        int before = book().getSheetCount();
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("$A$2:$B$2");
            d.nonNegativeBox.setSelected(true);
            d.reportBox.setSelected(true);
        });
        addByDialog(d, "$D$2", 0, "40");
        addByDialog(d, "$E$2", 0, "60");
        solveAndWait(d);
        assertEquals(before + 1, book().getSheetCount());
        // The report is inserted in front of the data sheet, at index 0; only the start of its
        // name is compared.
        SheetModel report = book().getSheetAt(0);
        assertTrue(report.getName().startsWith("\u8fd0\u7b97\u7ed3\u679c\u62a5\u544a"), report.getName());
        // objective: initial 0, final 1000
        assertEquals("$C$2", report.getCellValue(7, 1));
        assertTrue(report.getCellStyle(0, 0).bold, "the report's title is bold");
        assertEquals(0.0, num(report, 7, 3), 1e-9);
        assertEquals(1000.0, num(report, 7, 4), 1e-9);
        // variables: final values 20 and 20
        assertEquals(20.0, num(report, 12, 4), 1e-9);
        assertEquals(20.0, num(report, 13, 4), 1e-9);
        // both constraints bind: slack 0
        assertEquals(0.0, num(report, 17, 6), 1e-9);
        assertEquals(0.0, num(report, 18, 6), 1e-9);
        // Opening Solver again on the same sheet must show the model that was just solved.
        SolverDialog again = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$C$2", again.objectiveField.getText(), "the model stays with its sheet");
            assertEquals("$A$2:$B$2", again.variableField.getText());
            assertEquals(2, again.constraintList.getModel().getSize());
        });
    }

    @Test
    void modelSavedToARangeIsLoadedAgain() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("$A$2:$B$2");
            // Minimise is chosen so that loading the model must bring this choice back.
            d.minButton.setSelected(true);
            d.model.variableText = "$A$2:$B$2";
            d.model.checkSettings();
        });
        add(d, "$D$2", 0, "40");
        SwingUtilities.invokeAndWait(() -> {
            // Saving at H1 writes the model into column H from H1 on; H1 holds a formula, and H4
            // (row 3) also has content.
            d.areaField.setText("$H$1");
            d.saveButton.doClick();
        });
        assertTrue(sheet().getCellValue(0, 7) instanceof Formula);
        assertNotNull(sheet().getCellValue(3, 7));
        SwingUtilities.invokeAndWait(() -> {
            // Reset empties the constraints and the variable field; loading from H1:H4 must then
            // restore the objective, minimise, the variables and the single constraint.
            d.resetButton.doClick();
            assertEquals(0, d.constraintList.getModel().getSize());
            assertEquals("", d.variableField.getText());
            d.areaField.setText("$H$1:$H$4");
            d.loadButton.doClick();
            assertEquals("$C$2", d.objectiveField.getText());
            assertTrue(d.minButton.isSelected());
            assertEquals("$A$2:$B$2", d.variableField.getText());
            assertEquals(1, d.constraintList.getModel().getSize());
            d.cancel.doClick();
        });
    }

    @Test
    void solveChecksTheModelFirst() throws Exception {
        SolverDialog d = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            // no variable cells: the dialog stays open with its message
            d.ok.doClick();
            assertEquals(SolverDialog.KEY_VARIABLES, keys.get(keys.size() - 1));
            assertTrue(d.isVisible());
            // an objective that is no formula
            d.objectiveField.setText("$A$1");
            d.variableField.setText("$A$2:$B$2");
            d.ok.doClick();
            assertEquals(SolverDialog.KEY_NO_FORMULA, keys.get(keys.size() - 1));
            // an integer constraint must lie within the variable cells (code 13 of parseConstraint)
            d.model.variableText = "$A$2:$B$2";
            d.model.checkSettings();
            assertEquals(13, d.model.parseConstraint("$D$2", 3, "\u6574\u6570"));
            // a right side that is no formula (code 11), and one whose size does not fit (code 12)
            assertEquals(11, d.model.parseConstraint("$D$2", 0, ""));
            assertEquals(12, d.model.parseConstraint("$D$2:$E$2", 0, "$A$1:$C$1"));
            d.cancel.doClick();
        });
        // -1 is left after Cancel, because no solve was run.
        assertEquals(-1, d.lastState);
    }

    @Test
    void theModelStaysAfterASolveAndResetAllStartsANewOne() throws Exception {
        SolverDialog d = openWithTheTwoLimits();
        solveAndWait(d);
        // The first solve gives profit 1000 as above; typing 5 and 5 then gives 30*5 + 20*5 = 250,
        // so the cells stay live formulas after the solve.
        assertEquals(1000.0, num(sheet(), 1, 2), 1e-9);
        type("5", 1, 0);
        type("5", 1, 1);
        assertEquals(250.0, num(sheet(), 1, 2), 1e-9, "the inputs recompute the model's formulas");
        // The active cell moves to A1 before reopening, yet the dialog shows the saved objective
        // $C$2 rather than the active cell.
        SwingUtilities.invokeAndWait(() -> sheet().setActiveCell(0, 0));
        SolverDialog again = openSolver();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("$C$2", again.objectiveField.getText());
            assertEquals("$A$2:$B$2", again.variableField.getText());
            assertEquals(2, again.constraintList.getModel().getSize());
            again.resetButton.doClick();
            assertEquals(0, again.constraintList.getModel().getSize());
            again.objectiveField.setText("$D$2");
            again.variableField.setText("$A$2:$B$2");
            again.nonNegativeBox.setSelected(true);
        });
        // After reset the objective is D2 = x + y with a constraint on E2 = 2x + y against 60; x
        // 0, y 60 makes wood reach 60.
        addByDialog(again, "$E$2", 1, "60");
        keys.clear();
        solveAndWait(again);
        assertEquals(SolverRunner.FOUND, again.lastState, keys.toString());
        assertEquals(60.0, num(sheet(), 1, 3), 1e-9, "wood is maximised under the labour limit");
    }
}

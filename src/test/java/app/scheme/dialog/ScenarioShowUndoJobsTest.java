/*
 * Checks that Undo and Redo of a scenario's Show recompute the formulas that depend on its cells.
 * A1 and A2 feed B1 =A1*2+A2, and the scenario replaces A1:A2 with 5 and 7. Undo and Redo are then
 * run from the menu, and B1 is read after each step.
 */
package app.scheme.dialog;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Scenarios...: Undo and Redo of Show compute the formulas reading the scenario's cells. */
@Timeout(60)
class ScenarioShowUndoJobsTest {

    private AppContext app;
    /**
     * Handed to answer in start; the test ends by expecting it still empty, so no message may come
     * up during Show, Undo or Redo.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        closeAll();
    }

    /**
     * Reads a cell's displayed value as a double; a cell showing text would throw a
     * ClassCastException here.
     */
    private double value(int row, int col) {
        return ((Number) shown(app, row, col)).doubleValue();
    }

    @Test
    void undoAndRedoOfShowComputeTheFormulas() throws Exception {
        type(app, "1", 0, 0);
        type(app, "2", 1, 0);
        // B1 = A1*2+A2 = 1*2+2 = 4 before the scenario.
        type(app, "=A1*2+A2", 0, 1);
        later(app, "Scenarios...");
        SchemeManagerDialog manager = window(SchemeManagerDialog.class);
        pressLater(manager, "\u6dfb\u52a0(A)");
        SchemeEditDialog edit = window(SchemeEditDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = all(edit.getContentPane(), ETextField.class);
            fields.get(0).setText("High");
            fields.get(1).setText("A1:A2");
            // The scenario sets A1 to 5 and A2 to 7, so B1 becomes 5*2+7 = 17.
            fields.get(2).setText("5,7");
            edit.ok.doClick();
        });
        // Waits until the edit dialog has closed and the manager is showing again.
        until(() -> "scenario manager", () -> manager.isShowing() && !edit.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            manager.setSelectedIndex(0);
            button(manager, "\u663e\u793a(S)").doClick();
            button(manager, "\u5173\u95ed").doClick();
        });
        assertEquals(17.0, value(0, 1));
        // One Undo reverts the whole Show: A1 is back to 1 and B1 must be recomputed to 4.
        menu(app, "Undo");
        assertEquals(1.0, value(0, 0));
        assertEquals(4.0, value(0, 1));
        // Redo puts 5 and 7 back, and B1 must be computed again to 17 rather than left at 4.
        menu(app, "Redo");
        assertEquals(5.0, value(0, 0));
        assertEquals(17.0, value(0, 1));
        assertEquals(List.of(), messages);
    }
}

/*
 * Types sheet-qualified references into the Solver dialog and checks which ones it refuses. An
 * objective away from the active sheet, variables on another sheet, and a model area naming a
 * sheet that does not exist each raise a single message key and leave the cells unchanged. A
 * solved model is also checked to reopen showing its target exactly as typed.
 */
package app.constraint.dialog;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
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

/** Tools > Solver... with references qualified by a sheet, as a user types them into its fields. */
@Timeout(60)
class SolverSheetReferencesJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Message-box keys collect in messages, and every box is answered with its first button.
        answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        closeAll();
    }

    /** A1 1 and B1 =A1*2 on the active sheet; the Solver asked to make the objective 10 by the variables. */
    private SolverDialog solve(String objective, String variables) throws Exception {
        type(app, "1", 0, 0);
        type(app, "=A1*2", 0, 1);
        SolverDialog d = later(app, "Solver...", SolverDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.objectiveField.setText(objective);
            d.valueButton.setSelected(true);
            d.targetField.setText("10");
            d.variableField.setText(variables);
            d.ok.doClick();
        });
        // Waits for the first message, whether a refusal or the found solution, so callers read
        // messages only after the run has ended.
        until(() -> "message", () -> !messages.isEmpty());
        return d;
    }

    @Test
    void objectiveOnAnotherSheetIsRefused() throws Exception {
        SheetModel second = book(app).getSheetAt(1);
        // Sheet2 becomes active, so Sheet1!B1 names a cell away from the active sheet.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().activateSheet(second));
        solve("Sheet1!B1", "A1");
        assertEquals(List.of(SolverDialog.KEY_OBJECTIVE), messages);
        // A1 still holds 1, because the refusal stopped before any solve.
        assertEquals(1.0, ((Number) shown(app, 0, 0)).doubleValue());
    }

    @Test
    void variableCellsOnAnotherSheetAreRefused() throws Exception {
        SolverDialog d = solve("Sheet1!B1", "Sheet2!A1");
        assertEquals(List.of(SolverDialog.KEY_VARIABLES), messages);
        assertEquals(1.0, ((Number) shown(app, 0, 0)).doubleValue());
        // the dialog stays open; the sheet's own A1 is solved
        SwingUtilities.invokeAndWait(() -> {
            d.variableField.setText("Sheet1!A1");
            d.ok.doClick();
        });
        until(() -> "solution", () -> messages.contains(SolverDialog.KEY_FOUND));
        // With B1 = 2*A1 and a target of 10, the solver leaves A1 at 5.
        assertEquals(5.0, ((Number) shown(app, 0, 0)).doubleValue(), 1e-9);
    }

    @Test
    void modelAreaOnNoSheetIsRefused() throws Exception {
        type(app, "1", 0, 0);
        type(app, "=A1*2", 0, 1);
        SolverDialog d = later(app, "Solver...", SolverDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.objectiveField.setText("B1");
            d.variableField.setText("A1");
            d.areaField.setText("Budget!D1");
            // Save is pressed without running the solver, so the only message can come from
            // checking the area.
            d.saveButton.doClick();
        });
        assertEquals(List.of(SolverDialog.KEY_AREA), messages);
        // D1 of the active sheet stays empty, because nothing was written for the refused area.
        assertEquals(null, shown(app, 0, 3));
    }

    @Test
    void targetValueShowsAsTyped() throws Exception {
        solve("B1", "A1");
        assertEquals(List.of(SolverDialog.KEY_FOUND), messages);
        // the model stays with the sheet: opened again, the Solver shows the value 10 as typed
        SolverDialog d = later(app, "Solver...", SolverDialog.class);
        // Read as soon as the dialog shows, the field holds the text 10 as typed, not a
        // reformatted number.
        assertEquals("10", d.targetField.getText());
        SwingUtilities.invokeAndWait(() -> d.cancel.doClick());
    }
}

/*
 * Drives the Solver dialog from start to finish. It sets A1 to 3 and B1 to =A1*2 on the first
 * sheet, saves a model with target value 6 into Sheet2!D1, and checks that the saved objective
 * cell refers back to Sheet1 and evaluates true. It then changes every field, loads the model back
 * from Sheet2!D1:D4 and solves for 10. Message-box keys collect in messages, so each empty-list
 * assertion shows that no warning appeared.
 */
package app.constraint.dialog;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.formula.FormulaWriter;
import app.model.sheet.Formula;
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

/** Tools > Solver..., Save Model and Load Model with the model area on another sheet. */
@Timeout(60)
class SolverModelOnAnotherSheetJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with its first button, and its key is recorded in messages
        // for the assertions to compare.
        answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        closeAll();
    }

    @Test
    void modelSavedOnAnotherSheetReadsTheActiveSheet() throws Exception {
        type(app, "3", 0, 0);
        type(app, "=A1*2", 0, 1);
        SheetModel second = book(app).getSheetAt(1);
        SolverDialog d = later(app, "Solver...", SolverDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.objectiveField.setText("$B$1");
            d.valueButton.setSelected(true);
            d.targetField.setText("6");
            d.variableField.setText("$A$1");
            d.areaField.setText("Sheet2!D1");
            d.saveButton.doClick();
        });
        assertEquals(List.of(), messages);
        // Row 0, column 3 of the second sheet is D1, the first cell of the saved area, where the
        // objective is stored as a formula.
        Formula objective = (Formula) second.getCellValue(0, 3);
        String text = FormulaWriter.formulaText(objective, second, 0, 3);
        assertTrue(text.contains("Sheet1"), text);
        // Sheet1's B1 is 6: the objective's cell reads true
        assertEquals(Boolean.TRUE, objective.getValue(), text);
        // loaded back from there, the model is the one saved
        SwingUtilities.invokeAndWait(() -> {
            // Each field is changed to another value before Load, so afterwards the target 6 and
            // both references can only have come from the saved area.
            d.objectiveField.setText("");
            d.maxButton.setSelected(true);
            d.targetField.setText("0");
            d.variableField.setText("");
            d.areaField.setText("Sheet2!D1:D4");
            d.loadButton.doClick();
        });
        assertEquals(List.of(), messages);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("6", d.targetField.getText());
            assertTrue(d.objectiveField.getText().endsWith("$B$1") && d.variableField.getText().endsWith("$A$1"),
                    d.objectiveField.getText() + " " + d.variableField.getText());
            d.targetField.setText("10");
            d.ok.doClick();
        });
        // B1 is 2*A1, so a target of 10 gives A1 = 10 / 2 = 5.
        until(() -> "solution", () -> messages.contains(SolverDialog.KEY_FOUND));
        assertEquals(5.0, ((Number) shown(app, 0, 0)).doubleValue(), 1e-9);
    }
}

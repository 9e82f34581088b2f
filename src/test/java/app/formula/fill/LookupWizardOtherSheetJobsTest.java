/*
 * Runs the lookup wizard on Sheet1 against a table that lives on the second sheet. The table is
 * written on the second sheet through ProgramDriver.edit, and the first sheet is made active
 * again. The test opens the wizard from its menu item and waits for ValidationWorker.shown to be
 * showing. It then fills in a range that names the other sheet. The result must land in E1 of the
 * first sheet with no message raised.
 */
package app.formula.fill;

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

/** Tools > Lookup Wizard... on a table of another sheet (Sheet2!A1:C3 typed on Sheet1). */
@Timeout(60)
class LookupWizardOtherSheetJobsTest {

    private AppContext app;
    /**
     * Filled by the answerer installed through answer, and checked empty at the end.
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

    @Test
    void tableOnAnotherSheetIsLookedUp() throws Exception {
        // Kept so the test can switch back to this sheet after writing the table on the other one.
        SheetModel first = sheet(app);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().activateSheet(book(app).getSheetAt(1)));
        // Writes the 3×3 grid from A1 on the now active second sheet: labels in the first row and
        // column, values 10, 11, 20 and 21.
        edit(app, new String[][] {{"", "Q1", "Q2"}, {"North", "10", "11"}, {"South", "20", "21"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().activateSheet(first));
        // The menu click is queued so the test thread is free to wait for the dialog.
        later(app, "Lookup Wizard...");
        until(() -> "lookup wizard", () -> ValidationWorker.shown != null && ValidationWorker.shown.isShowing());
        ValidationWorker w = ValidationWorker.shown;
        SwingUtilities.invokeAndWait(() -> {
            // The sheet name in the range makes the wizard read the table from the other sheet
            // while Sheet1 is active.
            w.rangeField.setText("Sheet2!A1:C3");
            w.nextButton.doClick();
            w.columnBox.setSelectedItem("Q2");
            w.rowBox.setSelectedItem("South");
        });
        assertEquals("21", w.resultLabel.getText());
        SwingUtilities.invokeAndWait(() -> {
            w.targetField.setText("E1");
            w.ok.doClick();
        });
        // E1 on the active first sheet shows the South/Q2 value, 21.
        assertEquals(21.0, ((Number) shown(app, 0, 4)).doubleValue());
        assertEquals(List.of(), messages);
    }
}

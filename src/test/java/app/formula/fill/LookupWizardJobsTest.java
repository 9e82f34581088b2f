/*
 * Exercises the lookup wizard dialog (ValidationWorker) against a small labelled table written
 * straight into the workbook. The program is started with Main.start on the event thread. The
 * wizard is opened by clicking its menu item, and the test waits until ValidationWorker.shown
 * holds a showing dialog. Each test then fills the wizard's fields and presses its buttons on the
 * event thread. The tests check the preview label, the formula placed in the target cell, and the
 * message keys recorded by the answerer. Cleanup disposes any leftover wizard and the frame.
 */
package app.formula.fill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The lookup wizard (Tools, Lookup Wizard: ToolsMenuHandler 653, FormulaFiller): a lookup
 * formula built from a labelled range goes into the chosen cell.
 */
@Timeout(60)
class LookupWizardJobsTest {

    private AppContext ctx;
    /**
     * Synchronized because message boxes are answered on the event thread while the test thread
     * reads the list.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Main.start runs on the event thread, and invokeAndWait makes ctx visible to the test
        // thread before any test step uses it.
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // A test that fails midway can leave the wizard open, so it is disposed before the
                // frame.
                if (w instanceof ValidationWorker) {
                    w.dispose();
                }
            }
            if (ctx != null) {
                ctx.getFrame().dispose();
            }
        });
    }

    private Workbook book() {
        return ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private ValidationWorker openWizard() throws Exception {
        // The click is queued with invokeLater so the test thread is not held while the click
        // runs. The loop below waits for the dialog instead.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && "Lookup Wizard...".equals(m.getItem(j).getText())) {
                        m.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
        // Polls 100 times at 50 ms, about five seconds. The method returns null if the wizard
        // never shows, and each caller asserts on that.
        for (int i = 0; i < 100; i++) {
            ValidationWorker w = ValidationWorker.shown;
            if (w != null && w.isShowing()) {
                return w;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void table() throws Exception {
        // Row labels North and South sit in column A, column labels Q1 and Q2 in row 1, and the
        // corner cell stays empty.
        String[][] d = {{"", "Q1", "Q2"}, {"North", "10", "11"}, {"South", "20", "21"}};
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < d.length; r++) {
                for (int c = 0; c < d[r].length; c++) {
                    // The empty corner is skipped, so A1 is never written.
                    if (!d[r][c].isEmpty()) {
                        ((emo.sheet.SheetTable) book()).commitInput(d[r][c], r, c, 0, null);
                    }
                }
            }
        });
    }

    @Test
    void theWizardPutsALookupFormulaForTheChosenLabelsIntoTheCell() throws Exception {
        table();
        ValidationWorker w = openWizard();
        assertNotNull(w, "the lookup wizard did not open");
        SwingUtilities.invokeAndWait(() -> {
            // The range includes the labels, so Next can offer Q1/Q2 as columns and North/South as
            // rows.
            w.rangeField.setText("A1:C3");
            w.nextButton.doClick();
            w.columnBox.setSelectedItem("Q2");
            w.rowBox.setSelectedItem("South");
        });
        // The preview shows the value where South meets Q2, which is C3 = 21.
        assertEquals("21", w.resultLabel.getText());
        SwingUtilities.invokeAndWait(() -> {
            w.targetField.setText("E1");
            w.ok.doClick();
        });
        assertFalse(w.isShowing());
        SheetModel sheet = book().getActiveSheet();
        // Row 0, column 4 is E1, the cell typed into the target field.
        Object v = sheet.getCellValue(0, 4);
        assertTrue(v instanceof Formula, String.valueOf(v));
        assertEquals(21.0, ((Number) ((Formula) v).getValue()).doubleValue());
        // the formula follows the table
        SwingUtilities.invokeAndWait(() -> ((emo.sheet.SheetTable) book()).commitInput("25", 2, 2, 0, null));
        assertEquals(25.0, ((Number) ((Formula) sheet.getCellValue(0, 4)).getValue()).doubleValue());
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void aRangeWithoutRowLabelsIsRefused() throws Exception {
        table();
        ValidationWorker w = openWizard();
        assertNotNull(w, "the lookup wizard did not open");
        SwingUtilities.invokeAndWait(() -> {
            // B1:C1 holds only the column labels Q1 and Q2, so there is no column of row labels to
            // offer.
            w.rangeField.setText("B1:C1");
            w.nextButton.doClick();
        });
        // The refusal is reported through a message box, which the answerer records.
        assertFalse(messages.isEmpty());
        assertFalse(w.columnBox.isEnabled());
        SwingUtilities.invokeAndWait(() -> w.cancel.doClick());
        assertFalse(w.isShowing());
    }
}

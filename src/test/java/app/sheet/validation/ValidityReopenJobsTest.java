/*
 * Drives the validation dialog through the running program, on a real display. Each test selects
 * cells and opens the dialog from its menu entry. It then fills the dialog's pages on the event
 * thread, presses the button with the label passed, and waits until the dialog has closed. Only
 * then does it read the stored rule back from the sheet with CellValidator. Each test starts the
 * program in start, and close shuts it down again.
 */
package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.sheet.edit.DataValidation;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The validation dialog's input message page (Tools > Validation List) shows the cell's message again. */
@Timeout(60)
class ValidityReopenJobsTest {

    /**
     * The running program of the current test, through which the tests reach the active view, the
     * sheet and the dialogs.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a display the test is skipped rather than failed, since it opens real windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void reopenedDialogShowsAndKeepsTheInputMessage() throws Exception {
        // Selects the cell that is read back at the end as position 1, 0 of the sheet.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectCell(0, 1, 0));
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Swing fields are read and written only inside invokeAndWait, on the event thread.
            // The input page is found by its type within the dialog.
            InputPanel input = ProgramDriver.find(d.getContentPane(), InputPanel.class, null);
            input.titleField.setText("Qty");
            input.messageArea.setText("1 to 10");
        });
        ProgramDriver.pressLater(d, "确定");
        // Waits until the dialog is gone, so the rule is stored before the dialog is opened a
        // second time.
        ProgramDriver.closed(d);
        ValidityDialog again = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        // A one-slot-per-field array lets the lambda hand the two texts read on the event thread
        // back to the test thread.
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            InputPanel input = ProgramDriver.find(again.getContentPane(), InputPanel.class, null);
            shown[0] = input.titleField.getText();
            shown[1] = input.messageArea.getText();
        });
        // Confirming the reopened dialog unchanged must not lose the message, which the model
        // check below proves.
        ProgramDriver.pressLater(again, "确定");
        ProgramDriver.closed(again);
        // Title and message are joined with a space, so one assertion covers both: "Qty" and "1 to
        // 10" give "Qty 1 to 10".
        assertEquals("Qty 1 to 10", shown[0] + " " + shown[1]);
        DataValidation dv = CellValidator.getFormattedCell(ProgramDriver.sheet(app), 1, 0, false);
        assertEquals("Qty 1 to 10", dv.getTitle() + " " + dv.getMessage());
    }

    /** Whole numbers 1 to 10 on the selected block, by the dialog's settings page. */
    private void rule(int col) throws Exception {
        // Selects one block of column col, matching the "[0,0:1,0]" form that the second test
        // expects.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, col, 1, col)));
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            settings.typeCombo.setSelectedIndex(1);
            settings.getStartRange().setText("1");
            settings.getEndRange().setText("10");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
    }

    @Test
    void applyToAllCellsWithTheSameSettingsChangesEachOfThem() throws Exception {
        // Two separate blocks, in columns 0 and 2, each get the same rule with an end value of 10.
        rule(0);
        rule(2);
        ProgramDriver.select(app, 0, 0);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            // Ticking the box must add every block with the same settings to the selection, which
            // is checked before confirming.
            settings.applyAllCheck.doClick();
            settings.getEndRange().setText("5");
        });
        assertEquals("[[0,0:1,0], [0,2:1,2]]", ProgramDriver.sheet(app).getSelectedRanges().toString(), "both blocks selected");
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        // The block in column 2 was not selected when the dialog opened, yet its maximum changes
        // to 5 as well. getMaximum returns a Number, so it is compared as a double.
        assertEquals(5.0, ((Number) CellValidator.getFormattedCell(ProgramDriver.sheet(app), 1, 0, false).getMaximum()).doubleValue());
        assertEquals(5.0, ((Number) CellValidator.getFormattedCell(ProgramDriver.sheet(app), 1, 2, false).getMaximum()).doubleValue());
    }
}

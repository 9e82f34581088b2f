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

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void reopenedDialogShowsAndKeepsTheInputMessage() throws Exception {
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).selectCell(0, 1, 0));
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            InputPanel input = ProgramDriver.find(d.getContentPane(), InputPanel.class, null);
            input.titleField.setText("Qty");
            input.messageArea.setText("1 to 10");
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        ValidityDialog again = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        String[] shown = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            InputPanel input = ProgramDriver.find(again.getContentPane(), InputPanel.class, null);
            shown[0] = input.titleField.getText();
            shown[1] = input.messageArea.getText();
        });
        ProgramDriver.pressLater(again, "确定");
        ProgramDriver.closed(again);
        assertEquals("Qty 1 to 10", shown[0] + " " + shown[1]);
        DataValidation dv = CellValidator.getFormattedCell(ProgramDriver.sheet(app), 1, 0, false);
        assertEquals("Qty 1 to 10", dv.getTitle() + " " + dv.getMessage());
    }
}

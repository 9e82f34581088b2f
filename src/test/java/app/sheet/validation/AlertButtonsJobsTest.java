/*
 * Drives a warning-style validation alert end to end on a live window, with no MessageBox.answerer
 * set, so the real alert dialog appears and a real button is pressed. The test selects A1:A4 and
 * fills the Validation List dialog through its panels for whole numbers 1 to 10 with the warning
 * severity. It then calls enter three times on A2, pressing No, Cancel and Yes in turn. After each
 * press it checks the editor state and A2's value. enter posts the edit and then waits for and
 * answers the alert from the test thread.
 */
package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The warning alert of data validation asks "continue?" with Yes, No and Cancel
 * (MessageBox.showMessageWithFlags), and the button pressed decides the entry.
 */
@Timeout(60)
class AlertButtonsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // answerer is static, so a value left here would carry into later tests in the same run.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return view().getActiveSheet();
    }

    /** Types the entry into A2 and presses the button of the alert it brings; gives the buttons shown. */
    private List<String> enter(String text, String press) throws Exception {
        // Posted with invokeLater rather than invokeAndWait so the test thread goes on to find and
        // press the alert while the edit is still waiting on it; selectCell(0, 1, 0) puts the
        // cursor on A2.
        SwingUtilities.invokeLater(() -> {
            view().selectCell(0, 1, 0);
            view().setEditingText(text);
            view().stopCellEdit();
        });
        JDialog alert = ProgramDriver.dialog();
        List<String> shown = new ArrayList<>();
        // The texts are gathered in the order the content pane holds the buttons, which the test
        // compares against Yes, No, Cancel.
        for (JButton b : ProgramDriver.all(alert.getContentPane(), JButton.class)) {
            shown.add(b.getText());
        }
        // The button is looked up by the look-and-feel text UIManager gives for the key, so the
        // press follows whatever language the option pane uses.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(alert.getContentPane(), UIManager.getString(press)).doClick());
        assertTrue(ProgramDriver.closed(alert));
        return shown;
    }

    @Test
    void warningAlertAsksYesNoOrCancelAndEachAnswerCounts() throws Exception {
        // CellRange(0, 0, 3, 0) spans rows 0 to 3 of column 0, that is A1:A4, with the cursor
        // first put on A1.
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> v = new Vector<>();
            v.add(new CellRange(0, 0, 3, 0));
            view().selectCell(0, 0, 0);
            sheet().setSelectedRanges(v, false);
        });
        ValidityDialog dialog = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(dialog.getContentPane(), ValidationPanel.class, null);
            // Index 1 of the type combo is the whole-number type and index 0 of the compare combo
            // is between.
            settings.typeCombo.setSelectedIndex(1);
            settings.compareCombo.setSelectedIndex(0);
            settings.getStartRange().setText("1");
            settings.getEndRange().setText("10");
            ProgramDriver.find(dialog.getContentPane(), ErrorAlertPanel.class, null).severityCombo.setSelectedIndex(1);
            // OK is fired straight at the dialog's handler with its ok button as the source, as a
            // click would.
            dialog.actionPerformed(new java.awt.event.ActionEvent(dialog.ok, 0, "ok"));
        });
        ProgramDriver.idle(app);

        String yes = UIManager.getString("OptionPane.yesButtonText");
        String no = UIManager.getString("OptionPane.noButtonText");
        String cancel = UIManager.getString("OptionPane.cancelButtonText");
        // Only the first call's buttons are checked; its No answer leaves 42 sitting in the open
        // editor.
        assertEquals(List.of(yes, no, cancel), enter("42", "OptionPane.noButtonText"));
        assertTrue(view().isEditing(), "No: the editor stays open on the entry");
        // The editor left open by No is cancelled so the next enter starts from a closed editor.
        SwingUtilities.invokeAndWait(() -> view().cancelEditing());
        enter("42", "OptionPane.cancelButtonText");
        assertFalse(view().isEditing());
        // getCellValue takes row then column, so (1, 0) is A2, which stays empty after Cancel.
        assertNull(sheet().getCellValue(1, 0), "Cancel: the entry is dropped");
        enter("42", "OptionPane.yesButtonText");
        // 42 lies outside 1 to 10, yet Yes puts it in A2.
        assertEquals(42.0, ((Number) sheet().getCellValue(1, 0)).doubleValue(), "Yes: the entry is kept");
    }
}

package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Issue 25 item 5: Format > Style... lists the book's styles and gives the selection the one picked. */
@Timeout(60)
class StyleDialogJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private void select(int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, col, row, col)));
    }

    private boolean bold(int row, int col) {
        CellStyle s = ProgramDriver.sheet(app).getCellStyle(row, col);
        return s != null && s.bold && s.italic;
    }

    @Test
    void styleDialogNamesAStyleByExampleAndAppliesIt() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"x", "y"}}, 0, 0);
        select(0, 0);
        ProgramDriver.menu(app, "Bold");
        ProgramDriver.menu(app, "Italic");
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.all(d.getContentPane(), JTextField.class).get(0).setText("Heading");
            ProgramDriver.button(d.getContentPane(), "Add").doClick();
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));

        select(0, 1);
        FormatDialog again = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> styles = ProgramDriver.all(again.getContentPane(), JList.class).get(0);
        assertEquals(1, styles.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(0));
        ProgramDriver.ok(again);
        assertTrue(bold(0, 1));
        ProgramDriver.menu(app, "Undo");
        assertFalse(bold(0, 1));
        assertTrue(bold(0, 0));
    }
}

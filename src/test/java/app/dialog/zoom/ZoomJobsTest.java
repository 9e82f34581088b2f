/*
 * Types 500, abc and 150 into the Zoom dialog's percent field, pressing OK after each. The first
 * two must be refused with their message keys, while 150 is applied and closes the dialog.
 */
package app.dialog.zoom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** View > Zoom...: a zoom out of 10% to 400%, or no number, is refused with its message and the dialog stays open. */
@Timeout(60)
class ZoomJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Installed after start, so only messages from the test's own steps are recorded.
        ProgramDriver.answer(messages, 0);
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
        // the zoom is the program's own, which a new start has at 100%
        ZoomSettings.getInstance().setZoom(1f);
    }

    @Test
    void aZoomOutOfRangeIsRefusedAndAnotherTaken() throws Exception {
        JDialog d = ProgramDriver.later(app, "Zoom...", JDialog.class);
        JTextField percent = ProgramDriver.find(d.getContentPane(), JTextField.class, null);
        for (String typed : new String[] {"500", "abc", "150"}) {
            SwingUtilities.invokeAndWait(() -> percent.setText(typed));
            ProgramDriver.ok(d);
        }
        // 500 and abc give one key each, in that order; 150 gives none.
        assertEquals(List.of("w10327", "w10085"), messages);
        assertTrue(ProgramDriver.closed(d));
        assertEquals(1.5f, app.getActiveView().getZoom(), 0.001f);
        // The cell width shows the new zoom reached the layout, not only the stored factor.
        assertEquals(108, app.getActiveView().getCellBounds(0, 0).width);
    }
}

/*
 * Checks that Page Setup keeps rows to repeat at top and columns to repeat at left when both are
 * entered together. The test types $1:$1 and $A:$A into the fields named rows and columns, presses
 * OK and checks that no message was raised. It then opens the dialog again and reads the values
 * back as 1:1 and A:A, without the dollar signs.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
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

/** File > Page Setup...: rows to repeat at top and columns to repeat at left, both together. */
@Timeout(60)
class PrintTitlesJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // No answerer is installed here; the test registers its own through ProgramDriver.answer.
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The Page Setup dialog's text field of the name. */
    private static JTextField field(JDialog d, String name) {
        // findFirst().get() throws NoSuchElementException if no text field has the name.
        return ProgramDriver.all(d.getContentPane(), JTextField.class).stream().filter(t -> name.equals(t.getName())).findFirst().get();
    }

    @Test
    void rowsAndColumnsToRepeatAreKeptTogether() throws Exception {
        List<String> messages = new ArrayList<>();
        ProgramDriver.answer(messages, 1);
        JDialog setup = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            field(setup, "rows").setText("$1:$1");
            field(setup, "columns").setText("$A:$A");
        });
        ProgramDriver.ok(setup);
        assertTrue(ProgramDriver.closed(setup));
        // An empty list means OK raised no message for the two ranges entered together.
        assertEquals(List.of(), messages);
        JDialog again = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        // The reopened dialog is not closed here; close runs ProgramDriver.closeAll after the
        // test.
        assertEquals("1:1", field(again, "rows").getText());
        assertEquals("A:A", field(again, "columns").getText());
    }
}

/*
 * Hides the active sheet with the menu, unhides it through Unhide Sheet..., and checks that the
 * view shows it again. start has ProgramDriver.answer collect message keys in warnings and answer
 * 0; close clears the answerer and closes the program. Each sheet switch is awaited with
 * ProgramDriver.until, whose first lambda gives the text reported on failure.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Sheet > Unhide Sheet... shows the sheet it unhides. */
@Timeout(60)
class SmallUiJobsTest {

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

    @Test
    void unhideSheetShowsTheSheetUnhidden() throws Exception {
        // The name of the sheet about to be hidden.
        String hidden = ProgramDriver.sheet(app).getName();
        ProgramDriver.menu(app, "Hide Sheet");
        // Hiding moves the view to another sheet; the test waits until it has.
        ProgramDriver.until(() -> "another sheet shown", () -> !hidden.equals(ProgramDriver.sheet(app).getName()));
        UnhideSheetDialog d = ProgramDriver.later(app, "Unhide Sheet...", UnhideSheetDialog.class);
        // The dialog's list, where index 0 is the only hidden sheet.
        JList<?> list = ProgramDriver.find(d, JList.class, null);
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(ProgramDriver.button(d, "\u786E\u5B9A")::doClick);
        // Waits until the view shows the unhidden sheet again before the final checks.
        ProgramDriver.until(() -> "shown " + ProgramDriver.sheet(app).getName(), () -> hidden.equals(ProgramDriver.sheet(app).getName()));
        assertEquals(hidden, app.getActiveView().getSheet().getName());
        // Nothing raised a message along the way.
        assertEquals(List.of(), warnings);
    }
}

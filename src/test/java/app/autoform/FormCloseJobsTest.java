/*
 * Checks that closing the data form after a criteria search leaves the sheet's records as they
 * were. The test fills a list, opens the form and enters the criterion >100, which no Qty meets.
 * It then asks for the next match and presses Close. Once the application is idle, it expects A2
 * still to hold "a" and B2 still to hold 1.0.
 */
package app.autoform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Form...'s Close after a criteria search. */
@Timeout(60)
class FormCloseJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void closeAfterACriteriaSearchWritesNoCriteria() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Item", "Qty"}, {"a", 1.0}, {"b", 3.0}, {"c", 5.0}, {"d", 2.0}, {"e", 4.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        AutoFormDialog d = ProgramDriver.later(main, "Form...", AutoFormDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d, "匹配查找(A)").doClick());
        SwingUtilities.invokeAndWait(() -> {
            // Reads the dialog's fields array directly; index 1 is the Qty column.
            ETextField qty = d.fields[1];
            for (char ch : ">100".toCharArray()) {
                qty.dispatchEvent(new KeyEvent(qty, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
            ProgramDriver.button(d, "后条记录(N)").doClick();
        });
        // The click is posted with pressLater, and the checks wait for ProgramDriver.idle, so they
        // read the sheet after the close has been handled.
        ProgramDriver.pressLater(d, "关闭(C)");
        ProgramDriver.idle(main);
        assertEquals("a", ProgramDriver.shown(main, 1, 0));
        assertEquals(1.0, ((Number) ProgramDriver.shown(main, 1, 1)).doubleValue());
    }
}

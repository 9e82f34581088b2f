/*
 * Checks that copying a formula that uses a defined name, and pasting it one row down with the
 * keyboard, keeps the name while its relative cell reference moves. The define helper opens Define
 * Name, types the name and reference on the event dispatch thread, presses the button and asserts
 * that the dialog closed. The test then reads the pasted cell's computed value.
 */
package app.cellnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A formula reading a defined name, copied with Ctrl+C and pasted with Ctrl+V. */
@Timeout(60)
class NameCopyJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Insert > Define Name...: the name and what it refers to typed, OK. */
    private void define(String name, String refersTo) throws Exception {
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText(name);
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText(refersTo);
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        // The assertion sits in the helper, so a dialog that stays open fails the calling test at
        // the define step.
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void aPastedFormulaReadsTheSameName() throws Exception {
        // A1 = 1000, A2 = 200 and A3 = 300.
        ProgramDriver.edit(app, new String[][] {{"1000"}, {"200"}, {"300"}}, 0, 0);
        define("Sales", "=Sheet1!$A$1:$A$3");
        // Rate is a constant rather than a cell range.
        define("Rate", "=0.1");
        // B1 = SUM(Sales) = 1500 and B2 = A2 * Rate = 200 * 0.1 = 20.
        ProgramDriver.edit(app, new String[][] {{"=SUM(Sales)"}, {"=A2*Rate"}}, 0, 1);
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // Pasting one row down turns A2 into A3 while Rate stays the same name.
        ProgramDriver.select(app, 2, 1);
        ProgramDriver.press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // B3 =A3*Rate: 300 * 0.1, not 300 times Sales' first cell
        ProgramDriver.until(() -> "B3 30", () -> Double.valueOf(30).equals(ProgramDriver.shown(app, 2, 1)));
        // The source cell B2 still shows 200 * 0.1 = 20 after the paste.
        assertEquals(20.0, ProgramDriver.shown(app, 1, 1));
    }
}

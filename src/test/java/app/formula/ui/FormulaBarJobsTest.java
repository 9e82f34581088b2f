/*
 * Enters text through the formula bar's own field and the name box by dispatching key events to
 * them on the event thread. The tests check what the bar and name box show afterwards, the cell
 * value, and which cell is active. A ProgramDriver instance supplies the program and the typed or
 * selected cells, and the message answerer is cleared after each test.
 */
package app.formula.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A formula typed into the formula bar and entered with Enter. */
@Timeout(60)
class FormulaBarJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * The KEY_PRESSED Enter is dispatched straight to the field, so the field's own key handling
     * runs as if the key had been typed there.
     */
    private void enter(FormulaBar bar, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            bar.formulaField.setText(text);
            bar.formulaField.dispatchEvent(new KeyEvent(bar.formulaField, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    @Test
    void aFormulaWithAMistakeSentBackStaysInTheBarOnItsCell() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        ProgramDriver.type(app, "5", 0, 0);
        ProgramDriver.select(app, 1, 0);
        // Installed only for this test, so the message raised for the broken formula is answered
        // with 1.
        MessageBox.answerer = (key, args, buttons) -> 1; // w50015: go back to the formula
        // "=A1+" ends in an operator with nothing after it.
        enter(bar, "=A1+");
        // The name box still shows A2, so the active cell did not move.
        assertEquals("A2", bar.nameEditor.getText());
        // The rejected text stays in the bar for correcting.
        assertEquals("=A1+", bar.getText());
        enter(bar, "=A1+1");
        // A1 holds 5, so =A1+1 gives 6 in A2.
        assertEquals(6.0, ProgramDriver.shown(app, 1, 0));
        // The accepted entry moves the active cell down from A2 to A3.
        assertEquals("A3", bar.nameEditor.getText());
    }

    /** A cell name typed into the name box and Esc: the box shows the active cell again, which stays. */
    @Test
    void escInTheNameBoxShowsTheActiveCellAgain() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        // Row 3, column 2 is C4.
        ProgramDriver.select(app, 3, 2);
        SwingUtilities.invokeAndWait(() -> {
            bar.nameEditor.setText("E9");
            // Esc is sent before Enter, so E9 is never gone to.
            bar.nameEditor.dispatchEvent(new KeyEvent(bar.nameEditor, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27));
        });
        assertEquals("C4", bar.nameEditor.getText());
        assertEquals(3, app.getActiveView().getActiveRow());
        assertEquals(2, app.getActiveView().getActiveColumn());
    }
}

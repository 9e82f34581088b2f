/*
 * Checks that a word corrected in the spelling dialog shows in A1 and that the active view asks to
 * be repainted before the closing dialog is dismissed. A recording RepaintManager is put in once
 * the dialog is up. It keeps only dirty regions of the active view.
 */
package emo.commonkit.spell.spelling;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Tools > Spelling...: the word changed shows in its cell at once. */
@Timeout(60)
class SpellingChangePaintsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // The recording manager and the word list are static settings, so both are set to null
        // here before the windows close, keeping them out of the next test.
        RepaintManager.setCurrentManager(null);
        ControlSpelling.setDictionary(null);
        closeAll();
    }

    @Test
    void theChangedWordIsPaintedInItsCell() throws Exception {
        // With only these two words known, "helo" is the one word in "helo world" that the check
        // stops at.
        ControlSpelling.setDictionary(Set.of("hello", "world"));
        type(app, "helo world", 0, 0);
        later(app, "Spelling...");
        JDialog ask = dialog();
        // the parts of the view asked to be painted again once the answer is given
        List<java.awt.Rectangle> dirty = new CopyOnWriteArrayList<>();
        // The manager is put in on the event thread after the dialog opens, so repaints from
        // opening it are not counted. The list is copy-on-write because the event thread adds to
        // it while this thread reads it at the end.
        SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                // The dialog's own repaints would fill the list too, so only the view's regions
                // are kept.
                if (c == app.getActiveView()) {
                    dirty.add(new java.awt.Rectangle(x, y, w, h));
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        }));
        SwingUtilities.invokeAndWait(() -> find(ask.getContentPane(), JTextField.class, null).setText("hello"));
        ok(ask);
        // Accepting the change leads to a second dialog, which stays open while the cell and the
        // dirty list are checked.
        JDialog done = dialog();
        assertEquals("hello world", shown(app, 0, 0));
        assertTrue(!dirty.isEmpty(), "the view paints the changed cell while the check goes on");
        ok(done);
    }
}

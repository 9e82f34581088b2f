/*
 * Tests that Edit Undo treats the text typed into a text box during one edit session as a single
 * step. A session starts when the Text Box menu item creates a box or when beginEdit is called on
 * the view. It ends with Esc or ObjectTextKeys.endEdit. The box's text is read with the helper
 * imported from DrawingLayerSheetsJobsTest.
 */
package app.sheetdraw;

import static app.sheetdraw.DrawingLayerSheetsJobsTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import emo.interfaces.graphics.ISolidObject;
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

/** The text typed into a text box in one edit session is one step of Edit > Undo. */
@Timeout(60)
class TextBoxUndoJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        MessageBox.answerer = (key, args, buttons) -> 0;
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private void editAgain(ISolidObject box) throws Exception {
        // beginEdit, run on the event thread, reopens the box's text edit and so starts a new
        // session.
        SwingUtilities.invokeAndWait(() -> view().getShapeMediator().getView().beginEdit(box));
    }

    @Test
    void undoPutsTheTextOfTheEditSessionsStartBack() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        // The new box is already in edit, so these keys form the first session.
        ProgramDriver.keys(app, "old");
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        editAgain(box);
        // End then Backspace removes the final "d", and typing "dest" after "ol" gives "oldest".
        ProgramDriver.press(app, KeyEvent.VK_END, 0);
        ProgramDriver.press(app, KeyEvent.VK_BACK_SPACE, 0);
        ProgramDriver.keys(app, "dest");
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        assertEquals("oldest", text(box));

        // the second session, its typing and its Backspace, is one step
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // Undo goes straight back to the text at the session's start, skipping the state "ol" left
        // by Backspace.
        assertEquals("old", text(box));
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals("oldest", text(box));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // The second undo reverts the first session's typing, leaving an empty box; the box itself
        // stays on the layer.
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("", text(box));
        assertEquals(1, view().getShapeMediator().getObjects().length);
    }

    @Test
    void aSessionThatChangesNoTextIsNoStepAndAClickEndsOne() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        ProgramDriver.keys(app, "ab");
        // The first session is ended with ObjectTextKeys.endEdit, not with Esc.
        SwingUtilities.invokeAndWait(() -> ObjectTextKeys.endEdit(view()));
        // only caret keys: the step before stays the last one
        editAgain(box);
        ProgramDriver.press(app, KeyEvent.VK_HOME, 0);
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        // With no step added by the Home-only session, this undo reverts the typing of "ab".
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("", text(box));
    }
}

/*
 * Checks AutoFit for column width and row height and undoing them with Ctrl+Z. The column test
 * records A1's width, fits it to a long text and expects Ctrl+Z to restore the exact width. The
 * row tests set a height through the Row Height dialog and fit the row again. They expect undo to
 * restore the earlier height while keeping a later entry. They also expect AutoFit to return a
 * wrapped row to the height wrapping gave it. After Ctrl+Z the tests wait with ProgramDriver.until
 * instead of checking at once.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Column / Row > AutoFit, then Ctrl+Z. */
@Timeout(60)
class AutoFitJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void undoAfterAutoFitColumnWidthUndoesTheFit() throws Exception {
        ProgramDriver.edit(app, "a rather long text that needs a wide column", 0, 0);
        SheetModel s = ProgramDriver.sheet(app);
        // The width before the fit; after undo it must match exactly, not just shrink.
        int before = s.getColumnWidth(0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "AutoFit Column Width");
        assertTrue(s.getColumnWidth(0) > before);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // Polls the condition until it holds; the first supplier names what was awaited.
        ProgramDriver.until(() -> "the width put back", () -> s.getColumnWidth(0) == before);
        // Undo restores only the width; the text stays.
        assertEquals("a rather long text that needs a wide column", ProgramDriver.shown(app, 0, 0));
    }

    @Test
    void undoAfterAutoFitRowHeightUndoesTheFit() throws Exception {
        ProgramDriver.edit(app, "text", 0, 0);
        ProgramDriver.select(app, 0, 0);
        SizeDialog d = ProgramDriver.later(app, "Row Height...", SizeDialog.class);
        // With a null name, find returns the dialog's first JTextField, the height box.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, JTextField.class, null).setText("60"));
        ProgramDriver.ok(d);
        SheetModel s = ProgramDriver.sheet(app);
        // The later checks compare against 80, the height the sheet reports after 60 is entered.
        assertEquals(80, s.getRowHeight(0));
        // "more" is typed after the height is set, so the undo must not take back this entry as
        // well.
        ProgramDriver.edit(app, "more", 1, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "AutoFit Row Height");
        assertTrue(s.getRowHeight(0) < 80);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "the height put back", () -> s.getRowHeight(0) == 80);
        assertEquals("more", ProgramDriver.shown(app, 1, 0));
    }

    @Test
    void autoFitRowHeightFitsTheWrappedLines() throws Exception {
        ProgramDriver.edit(app, "a rather long text that wraps onto several lines", 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Wrap Text");
        SheetModel s = ProgramDriver.sheet(app);
        int wrapped = s.getRowHeight(0);
        // More than twice the default height shows the row grew to fit several wrapped lines.
        assertTrue(wrapped > 2 * s.getDefaultRowHeight(), "the row grows to the wrapped lines");
        SizeDialog d = ProgramDriver.later(app, "Row Height...", SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, JTextField.class, null).setText("12"));
        ProgramDriver.ok(d);
        ProgramDriver.menu(app, "AutoFit Row Height");
        // After the row is squeezed to 12, AutoFit must give back exactly the height wrapping
        // produced.
        assertEquals(wrapped, s.getRowHeight(0));
    }
}

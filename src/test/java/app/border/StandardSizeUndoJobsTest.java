/*
 * Checks that Format > Standard Width... is one undo step. After A1 gets abc and the standard
 * width is set from a typed 80, Ctrl+Z must restore the old default column width and still leave
 * abc in A1. Ctrl+Y must then bring the wider width back. Any message goes to warnings through
 * ProgramDriver.answer, and the list must stay empty.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format > Standard Width... is one undo step: Ctrl+Z puts the old width back and leaves the edit before it. */
@Timeout(60)
class StandardSizeUndoJobsTest {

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
    void standardWidthIsUndoneAndRedone() throws Exception {
        SheetModel s = ProgramDriver.sheet(app);
        // The default width before any change; the first change and the undo are both measured
        // against it.
        int before = s.getDefaultColumnWidth();
        ProgramDriver.edit(app, "abc", 0, 0);
        SizeDialog d = ProgramDriver.later(app, "Standard Width...", SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, JTextField.class, null).setText("80"));
        ProgramDriver.ok(d);
        ProgramDriver.until(() -> "the wider standard width", () -> s.getDefaultColumnWidth() > before);
        // The width the dialog actually produced is kept, and redo is checked against it rather
        // than against the typed 80.
        int wide = s.getDefaultColumnWidth();
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "the old standard width", () -> s.getDefaultColumnWidth() == before);
        // abc still shown in A1 proves that Ctrl+Z undid only the width change and not the edit
        // made before it.
        assertEquals("abc", ProgramDriver.shown(app, 0, 0));
        ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "the standard width again", () -> s.getDefaultColumnWidth() == wide);
        assertEquals(List.of(), warnings);
    }
}

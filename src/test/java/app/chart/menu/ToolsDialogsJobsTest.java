package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.options.OptionsDialog;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.discussion.DiscussionDialog;

import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Issue 16, the Tools dialogs from the program's start, through their menu items.
 */
@Timeout(60)
class ToolsDialogsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void discussionMenuOpensTheDiscussionOfTheWorkbookAndItsButtonClosesIt() throws Exception {
        ProgramDriver.later(app, "Discussion...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof DiscussionDialog, "the discussion dialog opens");
        ProgramDriver.ok(d);
        assertFalse(d.isShowing(), "its button closes it");
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Tools, Options: types the user name, sets automatic calculation and presses the button. */
    private void options(String name, boolean automatic, String button) throws Exception {
        ProgramDriver.later(app, "Options...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof OptionsDialog, "the options dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), JTextField.class, null).setText(name);
            ProgramDriver.find(d.getContentPane(), JCheckBox.class, null).setSelected(automatic);
            ProgramDriver.find(d.getContentPane(), AbstractButton.class, button).doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(d.isShowing());
    }

    @Test
    void optionsSetTheUserNameAndManualCalculationOfTheWorkbook() throws Exception {
        assertTrue(book().getCalculation().isAutoCalculate());
        options("Reviewer", false, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertEquals("Reviewer", app.getOptions().getUserName(), "the author of changes and comments");
        assertFalse(book().getCalculation().isAutoCalculate(), "the workbook calculates by hand");
        assertFalse(app.getWindowOptions().isAutoCalculate());
        options("Reviewer", true, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(book().getCalculation().isAutoCalculate(), "and automatically again");
    }

    @Test
    void optionsCancelLeavesTheSettings() throws Exception {
        String name = app.getOptions().getUserName();
        options("Someone else", false, javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
        assertEquals(name, app.getOptions().getUserName());
        assertTrue(book().getCalculation().isAutoCalculate());
        assertTrue(app.getWindowOptions().isAutoCalculate());
    }
}

/*
 * Opens the Discussion and Options dialogs through their menu items from a freshly started program
 * and checks what they change. The options helper fills in the user name and the
 * automatic-calculation box, then presses a button. The tests then read the user name, the
 * workbook's calculation mode and the window options. The last test traces a formula through
 * manual calculation, Recalculate, F9 and the return to automatic.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.options.OptionsDialog;
import app.model.sheet.Workbook;
import app.ss.util.EmbedSSUtil;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.discussion.DiscussionDialog;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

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
 * The Tools dialogs from the program's start, through their menu items.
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
        // later opens the item without waiting, so dialog can then pick up the showing dialog.
        ProgramDriver.later(app, "Discussion...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof DiscussionDialog, "the discussion dialog opens");
        ProgramDriver.ok(d);
        assertFalse(d.isShowing(), "its button closes it");
    }

    private Workbook book() {
        // Reached through the document manager's active document on each call.
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Tools, Options: types the user name, sets automatic calculation and presses the button. */
    private void options(String name, boolean automatic, String button) throws Exception {
        // Opening through later keeps this thread free to fill in and press the dialog.
        ProgramDriver.later(app, "Options...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof OptionsDialog, "the options dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            // The text field and check box are whichever ProgramDriver.find returns for a null
            // label.
            ProgramDriver.find(d.getContentPane(), JTextField.class, null).setText(name);
            ProgramDriver.find(d.getContentPane(), JCheckBox.class, null).setSelected(automatic);
            ProgramDriver.find(d.getContentPane(), AbstractButton.class, button).doClick();
        });
        // An empty task queued behind the click makes sure the dialog's closing has been handled
        // before isShowing is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(d.isShowing());
    }

    @Test
    void optionsSetTheUserNameAndManualCalculationOfTheWorkbook() throws Exception {
        assertTrue(book().getCalculation().isAutoCalculate());
        // Clearing the box with OK must switch both the workbook's calculation and the window
        // options to manual.
        options("Reviewer", false, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertEquals("Reviewer", app.getOptions().getUserName(), "the author of changes and comments");
        assertFalse(book().getCalculation().isAutoCalculate(), "the workbook calculates by hand");
        assertFalse(app.getWindowOptions().isAutoCalculate());
        // Setting the box again switches the workbook back to automatic calculation.
        options("Reviewer", true, javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(book().getCalculation().isAutoCalculate(), "and automatically again");
    }

    @Test
    void optionsCancelLeavesTheSettings() throws Exception {
        String name = app.getOptions().getUserName();
        // With Cancel, the typed name and the cleared box must leave all three settings as they
        // were.
        options("Someone else", false, javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
        assertEquals(name, app.getOptions().getUserName());
        assertTrue(book().getCalculation().isAutoCalculate());
        assertTrue(app.getWindowOptions().isAutoCalculate());
    }

    @Test
    void manualCalculationLeavesDependentsUntilRecalculate() throws Exception {
        String ok = javax.swing.UIManager.getString("OptionPane.okButtonText");
        try {
            ProgramDriver.edit(app, "5", 0, 0);
            ProgramDriver.edit(app, "=A1*2", 0, 1);
            assertEquals(10.0, ProgramDriver.shown(app, 0, 1));
            options("Reviewer", false, ok);
            ProgramDriver.edit(app, "7", 0, 0);
            assertEquals(10.0, ProgramDriver.shown(app, 0, 1), "typed input does not recompute the dependent");
            ProgramDriver.edit(app, "=A1+1", 0, 2);
            assertEquals(8.0, ProgramDriver.shown(app, 0, 2), "a typed formula is computed itself");
            java.awt.Rectangle[] dirty = new java.awt.Rectangle[1];
            SwingUtilities.invokeAndWait(() -> {
                // Pending paints are done first, so the dirty region read afterwards comes from
                // Recalculate alone.
                javax.swing.RepaintManager.currentManager(app.getActiveView()).paintDirtyRegions();
                // The menu at index 6 of the menu bar is searched for the Recalculate item.
                for (Component c : app.getFrame().getJMenuBar().getMenu(6).getMenuComponents()) {
                    if (c instanceof javax.swing.JMenuItem && "Recalculate".equals(((javax.swing.JMenuItem) c).getText())) {
                        ((javax.swing.JMenuItem) c).doClick();
                    }
                }
                dirty[0] = javax.swing.RepaintManager.currentManager(app.getActiveView()).getDirtyRegion(app.getActiveView());
            });
            assertFalse(dirty[0].isEmpty(), "Recalculate repaints the view");
            assertEquals(14.0, ProgramDriver.shown(app, 0, 1), "Recalculate computes it");
            ProgramDriver.edit(app, "8", 0, 0);
            assertEquals(14.0, ProgramDriver.shown(app, 0, 1));
            SwingUtilities.invokeAndWait(() -> {
                Component view = app.getActiveView();
                // A raw F9 key press is sent straight to the view, without going through the menu.
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_F9, KeyEvent.CHAR_UNDEFINED));
            });
            assertEquals(16.0, ProgramDriver.shown(app, 0, 1), "and so does F9");
            ProgramDriver.edit(app, "9", 0, 0);
            options("Reviewer", true, ok);
            assertEquals(18.0, ProgramDriver.shown(app, 0, 1), "back to automatic, the book is computed");
            ProgramDriver.edit(app, "10", 0, 0);
            assertEquals(20.0, ProgramDriver.shown(app, 0, 1), "and typed input recomputes its dependents again");
            assertEquals(11.0, ProgramDriver.shown(app, 0, 2), "all of them");
        } finally {
            // The static EmbedSSUtil.state is put back to 0 even when an assertion fails, so later
            // tests start from that value.
            EmbedSSUtil.state = 0;
        }
    }
}

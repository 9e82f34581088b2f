/*
 * Drives View > Custom Views... through its dialogs: add a view named Plain, change the sheet,
 * show the view, then delete it. The test thread opens menus, polls for the dialogs with waitFor
 * and waitClosed, and does all clicks and model reads on the event thread. views builds a separate
 * dialog only to read the saved names. Setup answers every message box with 0 so no box waits for
 * a user, and cleanup resets the answerer and disposes any dialog a failed step left showing, then
 * the main frame.
 */
package sheet.customview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** View > Custom Views...: add a view of the workbook, show it after a change, delete it. */
@Timeout(60)
class CustomViewJobsTest {

    private AppContext main;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box gets answer 0 during the test; reset in close so other tests are not
        // affected.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> book = main.getActiveView().getWorkbook());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        // Disposes dialogs that a failed step left open, so the next test does not find them with
        // waitFor.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            if (main != null) {
                main.getFrame().dispose();
            }
        });
    }

    private String[] views() throws Exception {
        String[][] names = new String[1][];
        // The dialog is built only to read its view names and is never shown.
        SwingUtilities.invokeAndWait(() -> names[0] = new CustomViewDialog(main.getFrame(), book, true).getViewNames());
        return names[0];
    }

    @Test
    void addShowAndDeleteAView() throws Exception {
        // add: the view of sheet 1 with its grid lines
        menu("Custom Views...");
        CustomViewDialog dialog = waitFor(CustomViewDialog.class);
        // Posted with invokeLater, not invokeAndWait, so the test thread is not held by the click
        // while the name dialog it opens is showing, and it can go on to find that dialog.
        SwingUtilities.invokeLater(() -> button(dialog, " \u6dfb\u52a0(A)...").doClick());
        ViewNameDialog name = waitFor(ViewNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(name.getContentPane(), JTextField.class, null).setText("Plain");
            // The OK button is found by the look-and-feel's OK text rather than a fixed string.
            button(name, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        // The names are read only after the Custom Views dialog has closed, so the new view is
        // saved by then.
        waitClosed(dialog);
        assertArrayEquals(new String[] {"Plain"}, views());

        // show: after the grid lines are hidden and another sheet is active
        SwingUtilities.invokeAndWait(() -> {
            // Hiding the grid lines and switching to the second sheet gives Show two changes to
            // undo.
            book.getSheetAt(0).setGridVisible(false);
            main.getActiveView().setActiveSheet(book.getSheetIdAt(1));
        });
        menu("Custom Views...");
        CustomViewDialog again = waitFor(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> button(again, " \u663e\u793a(S)").doClick());
        // Runs as a separate event-thread task, after the Show click's own task has finished.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, book.indexOfSheet(book.getActiveSheet()), "the view's sheet is active again");
            assertTrue(book.getSheetAt(0).isGridVisible(), "the view's grid lines are back");
        });

        // delete
        menu("Custom Views...");
        CustomViewDialog third = waitFor(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Plain is the only view at this point, so Delete removes it and none is left.
            button(third, " \u5220\u9664(D)").doClick();
            button(third, " \u5173\u95ed(C)").doClick();
        });
        assertEquals(0, views().length);
    }

    private void menu(String label) {
        ProgramDriver.later(main, label);
    }

    /**
     * Sleeps first, then returns the first showing window of the type. Gives up after 100 tries of
     * 50 ms, about 5 seconds.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    private static void waitClosed(Window w) throws Exception {
        // Stops early once the window is hidden; the assertion fails only if it is still showing
        // after about 5 seconds.
        for (int i = 0; i < 100 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!w.isShowing(), "the dialog closes");
    }

    /**
     * Searches depth-first. A container with no match throws AssertionError from the recursive
     * call, which is caught so the search goes on with the next sibling. Only the outermost call's
     * throw reaches the caller.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                try {
                    return button((Container) k, text);
                } catch (AssertionError e) {
                    // not in this part
                }
            }
        }
        throw new AssertionError("no button " + text);
    }
}

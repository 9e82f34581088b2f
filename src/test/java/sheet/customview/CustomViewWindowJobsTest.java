package sheet.customview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** View > Custom Views...: a view keeps the window settings (zoom, hidden rows and columns) that Show puts back. */
@Timeout(60)
class CustomViewWindowJobsTest {

    private AppContext main;
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> book = main.getActiveView().getWorkbook());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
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

    /** Adds a view named {@code name} with the Custom Views dialog. */
    private void addView(String name) throws Exception {
        menu("Custom Views...");
        CustomViewDialog dialog = waitFor(CustomViewDialog.class);
        SwingUtilities.invokeLater(() -> button(dialog, " \u6dfb\u52a0(A)...").doClick());
        ViewNameDialog names = waitFor(ViewNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(names.getContentPane(), JTextField.class, null).setText(name);
            button(names, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        waitClosed(dialog);
    }

    @Test
    void showingAViewPutsBackItsZoomAndHiddenRowsAndColumns() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < 5; r++) {
                book.getSheetAt(0).setCellValue(r, 0, (double) r);
            }
            main.getActiveView().setZoom(1.5f);
        });
        addView("Wide");
        // change the window: another zoom, row 2 hidden
        SwingUtilities.invokeAndWait(() -> {
            main.getActiveView().setZoom(0.75f);
            book.getSheetAt(0).setRowHidden(1, true);
            book.getSheetAt(0).setColumnHidden(0, true);
        });
        menu("Custom Views...");
        CustomViewDialog again = waitFor(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> button(again, " \u663e\u793a(S)").doClick());
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1.5f, main.getActiveView().getZoom(), 1e-6, "the view's zoom is back");
            assertFalse(book.getSheetAt(0).isRowHidden(1), "row 2 is shown again, as in the view");
            assertFalse(book.getSheetAt(0).isColumnHidden(0), "column A is shown again");
        });
    }

    private void menu(String label) {
        ProgramDriver.later(main, label);
    }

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
        for (int i = 0; i < 100 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!w.isShowing(), "the dialog closes");
    }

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

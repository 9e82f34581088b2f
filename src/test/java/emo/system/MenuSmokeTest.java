/*
 * Runs menu items from the menu bar and checks that each dialog or toggle changes the book as
 * expected, and that every top-level menu's popup fits on the screen. Items that open a dialog go
 * through ProgramDriver.later so a modal dialog does not block the test thread; dialog then polls
 * for a showing window other than the frame, and the test fills its first field of a type and
 * presses OK. Share protection reads its passwords from ProtectPrompt.answers instead of
 * prompting. Each test compares ErrorLog against the size taken after start.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.find;

import app.chart.dialog.common.SheetPropertiesDialog;
import app.chart.dialog.common.SheetViewDialog;
import app.dialog.cell.CellDialog;
import app.model.sheet.Workbook;
import app.sheet.dialog.protect.ProtectPrompt;
import emo.ebeans.EMenuItem;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Menu items that did nothing, or only showed OK and Cancel, run from the menu bar (Main.start). */
@Timeout(60)
class MenuSmokeTest {

    private AppContext app;
    private int errors;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Baseline size, so errors logged by start itself do not fail a test.
        errors = ErrorLog.getErrors().size();
    }

    @AfterEach
    void close() throws Exception {
        // Clears the password queue the share protection test sets, so it does not carry into
        // later tests.
        ProtectPrompt.answers = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Dialogs left showing, such as after a failed assertion, are disposed before the
                // frame.
                for (Window w : Window.getWindows()) {
                    if (w != app.getFrame() && w.isShowing()) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Chooses the menu item later on the event thread (it may open a modal dialog). */
    private void menu(String label) {
        ProgramDriver.later(app, label);
    }

    /** Runs a menu item that opens no dialog; an exception it throws fails the test. */
    private void run(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = app.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    // Only EMenuItems match, and the first match is run and ends the search.
                    if (m.getItem(j) instanceof EMenuItem && label.equals(m.getItem(j).getText())) {
                        assertTrue(((EMenuItem) m.getItem(j)).perform(), label);
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

    /** The window the menu item opened (waits up to 10 s). */
    private Window dialog() throws Exception {
        // At most 100 tries 100 ms apart, about 10 s; each try reads the windows on the event
        // thread and keeps the last showing one that is not the frame.
        for (int i = 0; i < 100; i++) {
            Window[] found = new Window[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w != app.getFrame() && w.isShowing()) {
                        found[0] = w;
                    }
                }
            });
            if (found[0] != null) {
                return found[0];
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    private void clickOk(Window w) throws Exception {
        // OK is the first button whose text equals the look and feel's OK text; if none is found
        // the click fails the test.
        SwingUtilities.invokeAndWait(() -> find(w, AbstractButton.class, UIManager.getString("OptionPane.okButtonText")).doClick());
    }

    private void noErrors() throws Exception {
        // An empty task lets work the item queued finish before the errors are counted.
        SwingUtilities.invokeAndWait(() -> { });
        List<Throwable> all = ErrorLog.getErrors();
        // The message lists only the errors logged since the baseline.
        assertEquals(errors, all.size(), () -> "logged: " + all.subList(errors, all.size()));
    }

    @Test
    void eachMenuShowsAllItsItemsOnTheScreen() throws Exception {
        // Area windows may use, which can be smaller than the whole screen.
        java.awt.Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        JMenuBar bar = app.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            // doClick(0) opens the menu's popup without a pressed delay.
            SwingUtilities.invokeAndWait(() -> m.doClick(0));
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Component item : m.getPopupMenu().getComponents()) {
                    java.awt.Rectangle on = new java.awt.Rectangle(item.getLocationOnScreen(), item.getSize());
                    assertTrue(screen.contains(on), m.getText() + ": " + on + " off " + screen);
                }
                // Closes the open menu before the next one is opened.
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
            });
        }
    }

    @Test
    void sheetViewAndPropertiesDialogsSetZoomGridlinesAndName() throws Exception {
        menu("Sheet View...");
        Window w = dialog();
        assertTrue(w instanceof SheetViewDialog);
        SwingUtilities.invokeAndWait(() -> {
            // The test expects unticking the dialog's first check box to hide gridlines and a
            // spinner value of 150 to give zoom 1.5.
            find(w, JCheckBox.class, null).setSelected(false);
            find(w, JSpinner.class, null).setValue(150);
        });
        clickOk(w);
        assertEquals(1.5f, app.getActiveView().getZoom(), 0.001);
        assertFalse(((emo.sheet.SheetBase) book()).isGridVisible());

        menu("Sheet Properties...");
        Window p = dialog();
        assertTrue(p instanceof SheetPropertiesDialog);
        // The first text field of Sheet Properties sets the active sheet's name.
        SwingUtilities.invokeAndWait(() -> find(p, JTextField.class, null).setText("Data"));
        clickOk(p);
        assertEquals("Data", book().getActiveSheet().getName());
        noErrors();
    }

    @Test
    void cellDialogEntersTheValueOfTheActiveCell() throws Exception {
        menu("Cell...");
        Window w = dialog();
        assertTrue(w instanceof CellDialog);
        // The Cell... dialog enters its text into the active cell, A1 in a fresh book.
        SwingUtilities.invokeAndWait(() -> find(w, JTextField.class, null).setText("42"));
        clickOk(w);
        assertEquals(42.0, ((Number) book().getActiveSheet().getCellValue(0, 0)).doubleValue());
        noErrors();
    }

    @Test
    void insertSheetDialogAddsAWorksheet() throws Exception {
        menu("Sheet...");
        clickOk(dialog());
        // Lets the insertion queued by OK finish before the sheets are counted.
        SwingUtilities.invokeAndWait(() -> { });
        // Four sheets are expected after the one insert.
        assertEquals(4, book().getSheetCount());
        noErrors();
    }

    @Test
    void gridlinesAndCommentsItemsShowAndHide() throws Exception {
        menu("Hide Gridlines");
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(((emo.sheet.SheetBase) book()).isGridVisible());
        // invokeLater runs tasks in order, so Show Gridlines, Show Comments and Hide Comments all
        // run before the empty task below; gridlines end visible.
        menu("Show Gridlines");
        menu("Show Comments");
        menu("Hide Comments");
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(((emo.sheet.SheetBase) book()).isGridVisible());
        noErrors();
    }

    @Test
    void saveSelectionAndPictureFromFileAskForAFile() throws Exception {
        // Both items must open a window holding a file chooser, which is then closed without
        // choosing.
        menu("Save Selection...");
        Window w = dialog();
        assertNotNull(find(w, JFileChooser.class, null));
        SwingUtilities.invokeAndWait(w::dispose);
        menu("Picture From File...");
        Window p = dialog();
        assertNotNull(find(p, JFileChooser.class, null));
        SwingUtilities.invokeAndWait(p::dispose);
        noErrors();
    }

    @Test
    void highlightChangesOpensItsDialogOverTheActiveDocument() throws Exception {
        menu("Highlight Changes...");
        Window w = dialog();
        assertTrue(w instanceof app.revision.RevisionHighlightDialog);
        SwingUtilities.invokeAndWait(w::dispose);
        noErrors();
    }

    @Test
    void shareProtectionProtectsAndUnprotectsTheSharing() throws Exception {
        // Two copies of one password are queued, so the prompts the two runs raise take them in
        // turn instead of waiting for input.
        ProtectPrompt.answers = new ArrayDeque<>(List.of("pw", "pw"));
        menu("Share Protection...");
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(new int[] {1, 1}, (int[]) book().getProperty(0, 1, 15));
        // Running the item a second time removes the protection, seen as the property read with
        // (0, 1, 15) gone.
        menu("Share Protection...");
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(null, book().getProperty(0, 1, 15));
        noErrors();
    }
}

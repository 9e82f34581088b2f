/*
 * Drives the running program through key presses, menu items and dialogs. It checks that a
 * currency format given to a whole column shows in cells typed into it afterwards, both at once
 * and after a save-and-open round trip, and that two Undo steps leave the column plain again. A
 * third test names a bold cell's format as a style and applies that style after the round trip.
 * Each test starts a fresh program in start and closes it in close. The two round-trip tests share
 * saveAndOpen, which returns only once the reopened document is the active one.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A format given to a whole column (Ctrl+Space, then Ctrl+Shift+4) reaches the cells typed into it later, also in the
 * file saved and opened again; Undo takes it away. A style named by Format > Style... comes back with the file.
 */
@Timeout(60)
class WholeColumnFormatJobsTest {

    /**
     * JUnit gives each test its own empty folder here, so the .eio files saved by one test never
     * meet those of another.
     */
    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // Without a screen the tests are skipped rather than failed, because the program opens
        // real Swing windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // Resets the static answerer shared by all test classes. app stays null when the
        // assumption skipped the test, and then there is nothing to close.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Types 12 into column B (index 1) of the zero-based row and returns the text the view shows,
     * so the format is compared, not the stored number; row 19 is B20.
     */
    private String typed(int row) throws Exception {
        ProgramDriver.edit(app, "12", row, 1);
        return SheetView.cellText(ProgramDriver.sheet(app), row, 1);
    }

    /** Selects column B with Ctrl+Space and gives it the currency format with Ctrl+Shift+4. */
    private void currencyColumn() throws Exception {
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.press(app, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        // A whole-column selection is one range whose end row lies past 65536. Waiting for it
        // makes sure Ctrl+Shift+4 is pressed only after the column, not just B1, is selected.
        ProgramDriver.until(() -> "column B selected", () -> app.getActiveView().getSheet().getSelectedRanges().size() == 1
                && ((emo.doors.CellRange) app.getActiveView().getSheet().getSelectedRanges().get(0)).getEndRow() > 65536);
        ProgramDriver.press(app, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    }

    @Test
    void aColumnsCurrencyFormatReachesNewEntries() throws Exception {
        currencyColumn();
        // 12 typed into B20 after the column got its format shows as the currency symbol followed
        // by two decimals.
        assertEquals("\u00A512.00", typed(19));
        // Two Undo steps take back the last two actions, the entry in B20 and the column's format.
        // The wait then confirms that B20 shows nothing, and a fresh 12 in B21 must stay plain.
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "B20 empty", () -> ProgramDriver.shown(app, 19, 1) == null);
        assertEquals("12", typed(20));
    }

    @Test
    void aColumnsFormatIsSavedAndOpenedAgain() throws Exception {
        currencyColumn();
        saveAndOpen("column");
        assertEquals("\u00A512.00", typed(30));
    }

    /** File > Save As... under the name, then File > Open... of the file; waits for it to show. */
    private void saveAndOpen(String name) throws Exception {
        // For the name "column" this is column.eio inside the test's temporary folder.
        File file = dir.resolve(name + ".eio").toFile();
        ProgramDriver.later(app, "Save As...");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        // The chooser is changed on the event thread, as Swing requires; approveSelection acts as
        // pressing the Save button.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Save As must have finished and closed its dialog before Open is run.
        assertTrue(ProgramDriver.closed(d));
        OpenFileDialog open = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(open);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(file.getPath());
            open.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(open));
        // Opening counts as done once the active document's name starts with the given name, for
        // example "column.eio" for "column".
        ProgramDriver.until(() -> name + ".eio shown", () -> app.getDocumentManager().getActiveDocument().getName().startsWith(name));
    }

    @Test
    void aStyleNamedByFormatStyleIsSavedAndOpenedAgain() throws Exception {
        // A1 gets text and is made bold with Ctrl+B, so its format carries something that can be
        // seen again after reopening.
        ProgramDriver.edit(app, "x", 0, 0);
        ProgramDriver.press(app, KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
        // Add names the active cell's format; the dialog closed without OK keeps the name
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The dialog's first text field takes the new style's name.
            ProgramDriver.all(d.getContentPane(), JTextField.class).get(0).setText("Heading");
            ProgramDriver.button(d.getContentPane(), "Add").doClick();
            d.dispose();
        });
        saveAndOpen("styles");
        ProgramDriver.select(app, 2, 1);
        FormatDialog again = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> styles = ProgramDriver.all(again.getContentPane(), JList.class).get(0);
        // The style added last is expected at the end of the reopened list.
        assertEquals("Heading", styles.getModel().getElementAt(styles.getModel().getSize() - 1));
        SwingUtilities.invokeAndWait(() -> styles.setSelectedValue("Heading", false));
        ProgramDriver.ok(again);
        // Applying Heading to B3 (row 2, column 1) must make it bold, which shows that the style
        // kept A1's bold format through the file.
        assertTrue(ProgramDriver.sheet(app).getCellStyle(2, 1).bold);
    }
}

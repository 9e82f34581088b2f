/*
 * Runs New Database Query over a CSV file written into the temporary home and checks two failures.
 * An Edit Query with a bad statement must keep the old range, its values and its statement. A cell
 * name in row 0 must be refused with a message, and nothing is written. The helpers poll the
 * showing windows for the statement question and for messages. They answer the question by setting
 * the option pane's value and close a message by disposing its window.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A failing Edit Query... leaves its range and statement; a cell name of row 0 is refused. */
@Timeout(60)
class QueryFailJobsTest {

    @TempDir
    Path home;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        System.setProperty("emo.home", home.toString());
        // A header and two rows, so a query answered with B2 fills B2:C4.
        Files.writeString(home.resolve("stock.csv"), "fruit,qty\napple,3\npear,5\n");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("emo.home");
        ProgramDriver.closeAll();
    }

    /** A showing window's component of the type that passes the test, once one shows. */
    private static <T extends java.awt.Component> T await(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
        Object[] found = new Object[1];
        // ProgramDriver.until repeats the check until it returns true; the first lambda supplies
        // the text reported if no match appears.
        ProgramDriver.until(() -> type.getSimpleName(), () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    for (T c : w.isShowing() ? ProgramDriver.all(w, type) : List.<T>of()) {
                        // Keeps the first match: once found[0] is set, later components leave it
                        // unchanged.
                        found[0] = found[0] == null && test.test(c) ? c : found[0];
                    }
                }
            });
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The statement question, once it shows. */
    private static JTextArea question() throws Exception {
        // Only a text area inside an option pane counts as the question.
        return await(JTextArea.class, a -> SwingUtilities.getAncestorOfClass(JOptionPane.class, a) != null);
    }

    /** Answers the statement question with the statement and cell. */
    private static void answer(String sql, String cell) throws Exception {
        JTextArea area = question();
        SwingUtilities.invokeAndWait(() -> {
            area.setText(sql);
            Container pane = SwingUtilities.getAncestorOfClass(JOptionPane.class, area);
            // The first text field in the pane takes the cell name.
            ProgramDriver.find(pane, JTextField.class, null).setText(cell);
            ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Data > New Database Query... over the CSV file, answered with the statement and cell. */
    private void newQuery(String sql, String cell) throws Exception {
        OpenFileDialog d = ProgramDriver.later(app, "New Database Query...", OpenFileDialog.class);
        JTextComponent name = ProgramDriver.nameBox(d);
        // Fills in the file name and presses OK later, since the question that follows is modal.
        SwingUtilities.invokeLater(() -> {
            name.setText(home.resolve("stock.csv").toString());
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        answer(sql, cell);
    }

    /** Waits for the message holding the text and closes it. */
    private void dismiss(String text) throws Exception {
        // the message shows (not its focus: with no window manager it may get none)
        JOptionPane shown = await(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
        // Closes the message by disposing its window, then lets the program go idle.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
        ProgramDriver.idle(app);
    }

    @Test
    void aFailingEditQueryLeavesTheRangeAndItsStatement() throws Exception {
        newQuery("SELECT fruit, qty FROM Sheet1", "B2");
        ProgramDriver.idle(app);
        // Selects C3, inside the range B2:C4.
        ProgramDriver.select(app, 2, 1);
        ProgramDriver.later(app, "Edit Query...");
        // nosuchcol is not a column of the CSV, so the statement fails and a message naming it
        // shows.
        answer("SELECT nosuchcol FROM Sheet1", "B2");
        dismiss("nosuchcol");
        // The old range is untouched: header at B2, apple at B3, pear's 5 at C4.
        assertEquals("fruit", ProgramDriver.sheet(app).getCellValue(1, 1));
        assertEquals("apple", ProgramDriver.sheet(app).getCellValue(2, 1));
        assertEquals(5L, ProgramDriver.sheet(app).getCellValue(3, 2));
        ProgramDriver.later(app, "Edit Query...");
        JTextArea area = question();
        // Reopening the editor offers the old statement, not the failed one.
        assertEquals("SELECT fruit, qty FROM Sheet1", area.getText());
    }

    @Test
    void aCellOfRowZeroIsRefused() throws Exception {
        // A0 names row 0, which has no cell, so the name is refused.
        newQuery("SELECT fruit FROM Sheet1", "A0");
        dismiss("w10071");
        // A1 is left empty.
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(0, 0));
    }
}

/*
 * Checks Paste Link: cells copied from a block and pasted as links become formulas that keep
 * following their own source cells, on the same sheet or on another one, until Break Chart Links
 * turns them into plain values. Each test types values, selects with setSelection on the event
 * thread, runs menu items by label and reads either the raw cell content or the shown value. Every
 * message box is counted in a shared list, and each menu step asserts that the list stayed empty.
 */
package app.clip.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.formula.FormulaWriter;
import app.input.SheetView;
import app.model.sheet.Formula;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Edit > Paste Link over a block: each target cell links to its own source cell. */
@Timeout(60)
class PasteLinkBlockJobsTest {

    private AppContext app;
    /**
     * Filled with every message key the program shows; menu asserts it is still empty after each
     * command.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Hands the messages list to ProgramDriver.answer with answer 0, so message boxes don't
        // block and can be checked afterwards.
        ProgramDriver.answer(messages, 0);
        // The system clipboard and the program's own clipboard are both emptied, so Paste Link can
        // only use what the test copies.
        SwingUtilities.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null));
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> app.getClipboard().clear());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // MessageBox.answerer is reset first so the answer set in start does not carry into later
        // tests.
        ProgramDriver.closeAll();
    }

    private void select(int row, int column, int endRow, int endColumn) throws Exception {
        // Rows and columns are zero-based; the range runs from (row, column) to (endRow,
        // endColumn).
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, column, endRow, endColumn)));
    }

    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        // Any message shown while the command ran fails the test, with the label in the failure
        // text.
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    private void showSheet(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).getTabBar().selectSheet(index));
        // The second invokeAndWait runs after the tab switch has been handled and checks that the
        // workbook's active sheet really is the one at that index.
        SwingUtilities.invokeAndWait(() -> assertEquals(ProgramDriver.book(app).getSheetAt(index), ProgramDriver.book(app).getActiveSheet()));
    }

    private Object cell(int row, int column) throws Exception {
        // A one-element array carries the value out of the lambda, because the Runnable returns
        // nothing and captured locals must be effectively final.
        Object[] v = new Object[1];
        SwingUtilities.invokeAndWait(() -> v[0] = ProgramDriver.book(app).getActiveSheet().getCellValue(row, column));
        return v[0];
    }

    private double shown(int row, int column) throws Exception {
        Object v = ProgramDriver.shown(app, row, column);
        // A shown error or text fails here, with the shown value in the message, before the cast
        // to Number.
        assertTrue(v instanceof Number, "cell " + row + "," + column + " shows " + v);
        return ((Number) v).doubleValue();
    }

    @Test
    void pasteLinkOverABlockLinksEachCell() throws Exception {
        ProgramDriver.type(app, "10", 0, 0);
        ProgramDriver.type(app, "20", 1, 0);
        ProgramDriver.type(app, "30", 2, 0);
        select(0, 0, 2, 0);
        menu("Copy");
        // The target is a single cell, C1; the three linked cells C1:C3 show that the paste takes
        // the size of the copied block, not of the selection.
        select(0, 2, 0, 2);
        menu("Paste Link");
        for (int r = 0; r < 3; r++) {
            assertTrue(cell(r, 2) instanceof Formula, "C" + (r + 1) + " holds a link: " + cell(r, 2));
        }
        assertEquals(10.0, shown(0, 2));
        assertEquals(20.0, shown(1, 2));
        assertEquals(30.0, shown(2, 2));
        String[] text = new String[1];
        // The link text is read for C3 as seen from C3 itself, so a link to the cell two rows up
        // in the same column reads =A3.
        SwingUtilities.invokeAndWait(() -> text[0] = FormulaWriter.formulaText((Formula) ProgramDriver.book(app).getActiveSheet().getCellValue(2, 2), ProgramDriver.book(app).getActiveSheet(), 2, 2));
        assertEquals("=A3", text[0]);

        // Changing only A2 from 20 to 25 must change only C2; C1 and C3 keep 10 and 30, which
        // shows each link reads its own source.
        ProgramDriver.type(app, "25", 1, 0);
        assertEquals(25.0, shown(1, 2), "C2 follows A2");
        assertEquals(10.0, shown(0, 2));
        assertEquals(30.0, shown(2, 2));
    }

    @Test
    void pasteLinkOnAnotherSheetReadsTheSourceSheet() throws Exception {
        ProgramDriver.type(app, "10", 0, 0);
        ProgramDriver.type(app, "20", 1, 0);
        select(0, 0, 1, 0);
        menu("Copy");
        // The copy stays in the program's clipboard while the active sheet changes to the one at
        // index 1.
        showSheet(1);
        select(0, 1, 0, 1);
        menu("Paste Link");
        assertEquals(10.0, shown(0, 1));
        assertEquals(20.0, shown(1, 1));
        // Column 1 on the first sheet stays empty: the links are written only to the sheet that
        // was active at paste time.
        assertEquals(null, ProgramDriver.book(app).getSheetAt(0).getCellValue(0, 1), "the source sheet is untouched");

        showSheet(0);
        ProgramDriver.type(app, "25", 1, 0);
        Object[] b2 = new Object[1];
        // The second sheet is no longer active, so the formula's own value is read instead of
        // ProgramDriver.shown.
        SwingUtilities.invokeAndWait(() -> b2[0] = ((Formula) ProgramDriver.book(app).getSheetAt(1).getCellValue(1, 1)).getValue());
        assertEquals(25.0, ((Number) b2[0]).doubleValue(), "Sheet2!B2 follows Sheet1!A2");
    }

    @Test
    void breakLinksLeavesTheValueWhenTheSourceChangesLater() throws Exception {
        ProgramDriver.type(app, "10", 0, 0);
        select(0, 0, 0, 0);
        menu("Copy");
        select(0, 2, 0, 2);
        menu("Paste Link");
        // A1 changes from 10 to 15 while C1 is still a link, so C1 shows 15 before the links are
        // broken.
        ProgramDriver.edit(app, "15", 0, 0);
        assertEquals(15.0, shown(0, 2));
        select(0, 2, 0, 2);
        menu("Break Chart Links");
        // cell returns the raw content, so 15.0 here means C1 now holds a plain number, not a
        // formula; A1 set to 25 afterwards leaves it at 15.
        assertEquals(15.0, cell(0, 2));
        ProgramDriver.edit(app, "25", 0, 0);
        assertEquals(15.0, cell(0, 2), "the link does not come back");
    }
}

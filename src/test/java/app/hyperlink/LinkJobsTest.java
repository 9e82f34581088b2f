/*
 * Drives Paste Link, Update Links and Break Chart Links on one sheet and checks that a linked cell
 * follows its source until the link is broken. Every menu step also asserts that no message box
 * has appeared, because the answerer adds each message key to a list that starts empty in every
 * test. Cell values are written and read on the event thread through the active workbook.
 */
package app.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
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

/** Edit > Paste Link, Update Links, Break Chart Links: link cells that follow a copied source range. */
@Timeout(60)
class LinkJobsTest {

    private AppContext app;
    /**
     * Keys of the message boxes asked during the test, filled by the answerer set in start; menu
     * requires the list to stay empty.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Both clipboards are emptied, the system one before the application starts and the
        // application's own after, so Paste Link can only use the range copied in the test.
        SwingUtilities.invokeAndWait(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null));
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> app.getClipboard().clear());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            // Only the frame is disposed, on the event thread; the null check skips this when
            // start stopped before the application existed.
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void select(int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, column, row, column)));
    }

    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        // The list is never cleared, so a message shown by any earlier step also fails this check.
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    private void type(String text, int row, int column) throws Exception {
        // Commits the text as if it were typed into the cell; the active workbook is cast to
        // SheetTable to reach commitInput.
        SwingUtilities.invokeAndWait(() -> ((SheetTable) book()).commitInput(text, row, column, 0, null));
    }

    private Object cell(int row, int column) throws Exception {
        Object[] v = new Object[1];
        SwingUtilities.invokeAndWait(() -> v[0] = book().getActiveSheet().getCellValue(row, column));
        return v[0];
    }

    private Object shown(int row, int column) throws Exception {
        Object[] v = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            Object o = book().getActiveSheet().getCellValue(row, column);
            // A link cell holds a Formula, so its computed value is returned in its place; plain
            // values pass through unchanged.
            v[0] = o instanceof Formula ? ((Formula) o).getValue() : o;
        });
        return v[0];
    }

    @Test
    void pasteLinkThenUpdateThenBreak() throws Exception {
        // Trace: A1 holds 5 and C1 gets a link to it, so C1 is a Formula worth 5. After A1 becomes
        // 7 and the links are updated, C1 reads 7. After the break C1 holds a plain 7, and a later
        // 9 in A1 no longer reaches it.
        type("5", 0, 0);
        select(0, 0);
        menu("Copy");
        select(0, 2);
        menu("Paste Link");
        assertTrue(cell(0, 2) instanceof Formula, "paste link writes a link cell: " + cell(0, 2));
        assertEquals(5.0, ((Number) shown(0, 2)).doubleValue());

        type("7", 0, 0);
        menu("Update Links");
        assertEquals(7.0, ((Number) shown(0, 2)).doubleValue(), "the link cell follows its source");

        select(0, 2);
        menu("Break Chart Links");
        assertEquals(7.0, ((Number) cell(0, 2)).doubleValue(), "breaking keeps the value, as a plain value");
        type("9", 0, 0);
        menu("Update Links");
        assertEquals(7.0, ((Number) shown(0, 2)).doubleValue(), "a broken link no longer follows");
    }
}

/*
 * Starts the program through Main.start on the event thread and checks what the view's formatting
 * and the formula engine give in three cases. Values go in through commitInput, results come from
 * the sheet model with a Formula unwrapped to its computed value, and viewText formats a cell with
 * SheetView.formatCellText.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import emo.doors.value.ErrorValue;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Cells as the view shows them and formulas as typed, from the program's start: a date format
 * shows the date, an undefined name gives #NAME?, N of a range reads its first cell.
 */
@org.junit.jupiter.api.Timeout(60)
class FormatAndNameJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        // ctx is assigned inside the event-thread call, so it stays null if Main.start fails and
        // close skips the dispose.
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (ctx != null) {
            SwingUtilities.invokeAndWait(() -> ctx.getFrame().dispose());
        }
    }

    private SheetTable book() {
        return (SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    /** Enters text into a cell as typing does (the workbook's input path). */
    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object shown(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    private String viewText(int row, int col) {
        return SheetView.formatCellText(book(), sheet(), row, col, null, null, true);
    }

    @Test
    void aDateFormattedCellShowsItsDate() throws Exception {
        CellStyle date = new CellStyle();
        // 45292 days after 1899-12-30 is 2024-01-01, which this format prints.
        date.numberFormat = "yyyy-mm-dd";
        type("45292", 0, 0);
        // The style is set after the value is entered, so the view must apply it to a number
        // already in the cell.
        SwingUtilities.invokeAndWait(() -> sheet().setCellStyle(0, 0, date, 0));
        assertEquals("2024-01-01", viewText(0, 0));
    }

    @Test
    void anUndefinedNameGivesNameError() throws Exception {
        type("=foo+1", 0, 1);
        Object v = shown(0, 1);
        // Compares exact classes, so a subclass of ErrorValue would fail; the null check keeps a
        // missing value from throwing before the message.
        assertEquals(ErrorValue.class, v == null ? null : v.getClass(), String.valueOf(v));
        // Code 11 is #NAME?, the text the view then shows.
        assertEquals(11, ((ErrorValue) v).getCode());
        assertEquals("#NAME?", viewText(0, 1));
        // The cell's string form is its formula text, so the unknown name foo stays in it.
        assertEquals("=foo+1", String.valueOf(sheet().getCellValue(0, 1)), "the formula keeps the name");
    }

    @Test
    void nOfARangeGivesTheFirstValue() throws Exception {
        type("7", 0, 0);
        type("8", 1, 0);
        type("9", 2, 0);
        // N of a range reads its top cell: A1:A3 gives 7 and A2:A3 gives 8.
        type("=N(A1:A3)", 0, 2);
        type("=N(A2:A3)", 0, 3);
        assertEquals(7.0, ((Number) shown(0, 2)).doubleValue());
        assertEquals(8.0, ((Number) shown(0, 3)).doubleValue());
    }
}

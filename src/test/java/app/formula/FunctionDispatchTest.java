/*
 * Types formulas into a live workbook and checks each cell's computed value, covering information
 * and parity functions, a defined name used both in a formula and in the name box, rounding, and
 * the numeric codes of error values. Each test starts the whole application on the Swing event
 * thread and closes its frame afterwards, so no state carries from one test to the next. The typed
 * helper commits text through the workbook's own input path and then reads the cell back,
 * unwrapping a Formula to its computed value.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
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
 * Formulas whose functions the first commit's FormulaFunctions computes, reached by their codes
 * through FunctionDispatcher from a formula typed into a cell; and the error numbering they rest
 * on (ERROR.TYPE, ISNA, NA).
 */
@org.junit.jupiter.api.Timeout(60)
class FunctionDispatchTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        // The application opens real windows, so without a display the test is skipped rather than
        // failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered at once with 0, so a dialog the workbook raises cannot
        // block the event thread until the timeout.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        // Main.start runs on the event thread, and invokeAndWait holds the test until ctx is set.
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared to keep it from reaching tests in other
        // classes.
        emo.system.MessageBox.answerer = null;
        if (ctx != null) {
            SwingUtilities.invokeAndWait(() -> ctx.getFrame().dispose());
        }
    }

    private SheetModel sheet() {
        return ((SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook()).getActiveSheet();
    }

    /** Types text into a cell (the workbook's input path) and gives what the cell shows. */
    private Object typed(String text, int row, int col) throws Exception {
        // commitInput runs on the event thread and invokeAndWait returns only after it finishes,
        // so the read that follows sees the committed cell.
        SwingUtilities.invokeAndWait(() -> ((SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook())
                .commitInput(text, row, col, 0, null));
        Object v = sheet().getCellValue(row, col);
        // A formula cell holds a Formula object; its computed value is returned instead, and plain
        // values pass through unchanged.
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    @Test
    void functionsOnlyFormulaFunctionsComputeGiveTheirResults() throws Exception {
        typed("7", 0, 0);
        assertEquals(Boolean.TRUE, typed("=ISODD(A1)", 0, 1));
        assertEquals(Boolean.FALSE, typed("=ISEVEN(A1+0)", 0, 2));
        assertEquals(2.0, typed("=TYPE(\"x\")", 1, 0));
        assertEquals(Boolean.TRUE, typed("=ISBLANK(C9)", 1, 1));
        assertEquals(Boolean.TRUE, typed("=ISREF(A1)", 1, 2));
        // the first argument's value changes: the dependent follows
        typed("8", 0, 0);
        // After A1 becomes 8, ISODD in B1 must have been computed again and give FALSE; if the
        // cell no longer held a Formula the comparison is against null and fails.
        assertEquals(Boolean.FALSE, sheet().getCellValue(0, 1) instanceof Formula
                ? ((Formula) sheet().getCellValue(0, 1)).getValue() : null);
    }

    @Test
    void definedNameResolvesInAFormulaAndInTheNameBox() throws Exception {
        typed("1", 0, 0);
        typed("2", 1, 0);
        typed("3", 2, 0);
        SheetTable book = (SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook();
        // Defines the name Prices over rows 0 to 2 of column 0, that is A1:A3.
        SwingUtilities.invokeAndWait(() -> app.overlay.PrintRangeManager.getOrCreate(book, true)
                .defineRangeName(sheet(), "Prices", 0, 0, 2, 0, false));
        // SUM through the name reads A1:A3, giving 1 + 2 + 3 = 6.
        assertEquals(6.0, typed("=SUM(Prices)", 0, 2));
        // the name box's go to (FormatMenuHandler 714) selects the name's area
        app.chart.menu.FormatMenuHandler handler = new app.chart.menu.FormatMenuHandler();
        handler.setMainControl(ctx);
        emo.ebeans.EComboItem box = new emo.ebeans.EComboItem("", new Object[0]);
        box.setSelectedItem("Prices");
        SwingUtilities.invokeAndWait(() -> handler.perform(714, 0, box, 0, 0));
        boolean selected = false;
        // The selection may hold several ranges, so any one of them that is exactly A1:A3 passes
        // the check.
        for (Object o : sheet().getSelection()) {
            emo.doors.CellRange r = (emo.doors.CellRange) o;
            selected |= r.getStartRow() == 0 && r.getStartColumn() == 0 && r.getEndRow() == 2 && r.getEndColumn() == 0;
        }
        assertEquals(true, selected);
    }

    @Test
    void roundingIsTheFirstCommitsRounding() throws Exception {
        // Half rounds away from zero, so -2.5 gives -3 and not -2.
        assertEquals(-3.0, typed("=ROUND(-2.5,0)", 0, 0));
        // 2.345 has no exact binary form, yet it must round up to 2.35 as the decimal number does.
        assertEquals(2.35, typed("=ROUND(2.345,2)", 0, 1));
        // ROUNDUP moves away from zero and ROUNDDOWN towards it, for negatives as well: -2.31
        // gives -2.4 and -2.39 gives -2.3.
        assertEquals(-2.4, typed("=ROUNDUP(-2.31,1)", 0, 2));
        assertEquals(-2.3, typed("=ROUNDDOWN(-2.39,1)", 0, 3));
        // An error argument comes through ROUND unchanged.
        assertEquals("#DIV/0!", String.valueOf(typed("=ROUND(1/0,1)", 0, 4)));
    }

    @Test
    void errorsAreNumberedAsFormulaFunctionsReadsThem() throws Exception {
        typed("=1/0", 0, 0);
        assertEquals(2.0, typed("=ERROR.TYPE(A1)", 0, 1)); // #DIV/0!
        assertEquals("#N/A", String.valueOf(typed("=NA()", 1, 0)));
        // #N/A has code 7.
        assertEquals(7.0, typed("=ERROR.TYPE(A2)", 1, 1));
        assertEquals(Boolean.TRUE, typed("=ISNA(A2)", 2, 0));
        // ISERR is true for every error except #N/A, so A2 gives FALSE while the #DIV/0! in A1
        // gives TRUE.
        assertEquals(Boolean.FALSE, typed("=ISERR(A2)", 2, 1));
        assertEquals(Boolean.TRUE, typed("=ISERR(A1)", 2, 2));
        assertEquals(Boolean.TRUE, typed("=ISERROR(A2)", 2, 3));
        assertEquals(3.0, typed("=ERROR.TYPE(\"a\"+1)", 3, 0)); // #VALUE!
        assertEquals("#N/A", String.valueOf(typed("=ERROR.TYPE(5)", 3, 1))); // no error: #N/A (code 9)
        // TYPE of an error value is 16.
        assertEquals(16.0, typed("=TYPE(A1)", 3, 2));
    }
}

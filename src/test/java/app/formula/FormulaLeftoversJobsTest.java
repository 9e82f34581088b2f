package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.ChartMenuActions;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.value.ErrorValue;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The formula leftovers of issues 10 and 11 from the program's start: SUMPRODUCT typed into a
 * cell (the function lists offer it), and the recalculation order of a formula above the cells
 * it reads (recalculate all, 563, and a typed input), with its rules: arrays of other sizes,
 * text and errors in SUMPRODUCT; a circle of references still ends.
 */
@Timeout(60)
class FormulaLeftoversJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        ctx = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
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

    private double num(int row, int col) {
        Object v = shown(row, col);
        assertTrue(v instanceof Number, String.valueOf(v));
        return ((Number) v).doubleValue();
    }

    @Test
    void sumProductTypedIntoACellIsComputedAndFollowsItsInputs() throws Exception {
        String[][] cells = {{"1", "4"}, {"2", "5"}, {"3", "6"}};
        for (int r = 0; r < 3; r++) {
            type(cells[r][0], r, 0);
            type(cells[r][1], r, 1);
        }
        type("=SUMPRODUCT(A1:A3,B1:B3)", 0, 2);
        assertEquals(32.0, num(0, 2));
        type("10", 0, 0);
        assertEquals(68.0, num(0, 2));
    }

    @Test
    void sumProductRules() throws Exception {
        type("2", 0, 0);
        type("x", 1, 0);
        type("3", 0, 1);
        type("7", 1, 1);
        type("=1/0", 2, 1);
        // text counts as 0; one array gives its sum; three arrays multiply
        type("=SUMPRODUCT(A1:A2,B1:B2)", 5, 0);
        assertEquals(6.0, num(5, 0));
        type("=SUMPRODUCT(B1:B2)", 5, 1);
        assertEquals(10.0, num(5, 1));
        type("=SUMPRODUCT(A1:A2,B1:B2,B1:B2)", 5, 2);
        assertEquals(18.0, num(5, 2));
        // arrays of other sizes: #VALUE!; an error in an array is the result
        type("=SUMPRODUCT(A1:A2,B1:B3)", 6, 0);
        assertEquals("#VALUE!", String.valueOf(shown(6, 0)));
        type("=SUMPRODUCT(B1:B3,B1:B3)", 6, 1);
        assertTrue(shown(6, 1) instanceof ErrorValue);
        assertEquals("#DIV/0!", String.valueOf(shown(6, 1)));
    }

    @Test
    void recalculateAllComputesAFormulaAfterTheCellsBelowItReads() throws Exception {
        type("1", 1, 1);
        type("2", 2, 1);
        type("=B2*10", 1, 0);
        type("=B3*10", 2, 0);
        type("=SUM(A2:A3)", 0, 0);
        assertEquals(30.0, num(0, 0));
        // values put in without the input path, as the solver puts its variables
        SwingUtilities.invokeAndWait(() -> {
            sheet().setCellValue(1, 1, 5.0);
            sheet().setCellValue(2, 1, 7.0);
        });
        Methods actions = new MenuBuilder(ctx).getHandler(ChartMenuActions.class.getName());
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = actions.perform(563, 0, null, 0, 0));
        assertTrue(done[0]);
        assertEquals(50.0, num(1, 0));
        assertEquals(70.0, num(2, 0));
        assertEquals(120.0, num(0, 0));
    }

    @Test
    void aTypedInputReachesAFormulaThatReadsItTwice() throws Exception {
        // A1 reads B1 itself and through A2, which stands below it
        type("1", 0, 1);
        type("=B1*2", 1, 0);
        type("=A2+B1", 0, 0);
        assertEquals(3.0, num(0, 0));
        type("4", 0, 1);
        assertEquals(8.0, num(1, 0));
        assertEquals(12.0, num(0, 0));
    }

    @Test
    void aCircleOfReferencesStillEnds() throws Exception {
        type("=B1+1", 0, 0);
        type("=A1+1", 0, 1);
        Methods actions = new MenuBuilder(ctx).getHandler(ChartMenuActions.class.getName());
        SwingUtilities.invokeAndWait(() -> actions.perform(563, 0, null, 0, 0));
        assertTrue(sheet().getCellValue(0, 0) instanceof Formula);
        assertTrue(sheet().getCellValue(0, 1) instanceof Formula);
    }
}

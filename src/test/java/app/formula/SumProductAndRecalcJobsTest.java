package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.sheet;
import static emo.system.ProgramDriver.shown;
import static emo.system.ProgramDriver.type;

import app.chart.menu.ChartMenuActions;
import app.model.sheet.Formula;
import emo.doors.value.ErrorValue;
import emo.ebeans.data.Methods;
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
 * Formulas from the program's start: SUMPRODUCT typed into a
 * cell (the function lists offer it), and the recalculation order of a formula above the cells
 * it reads (recalculate all, 563, and a typed input), with its rules: arrays of other sizes,
 * text and errors in SUMPRODUCT; a circle of references still ends.
 */
@Timeout(60)
class SumProductAndRecalcJobsTest {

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
        ProgramDriver.closeAll();
    }

    private double num(int row, int col) {
        Object v = shown(ctx, row, col);
        assertTrue(v instanceof Number, String.valueOf(v));
        return ((Number) v).doubleValue();
    }

    @Test
    void sumProductTypedIntoACellIsComputedAndFollowsItsInputs() throws Exception {
        String[][] cells = {{"1", "4"}, {"2", "5"}, {"3", "6"}};
        for (int r = 0; r < 3; r++) {
            type(ctx, cells[r][0], r, 0);
            type(ctx, cells[r][1], r, 1);
        }
        type(ctx, "=SUMPRODUCT(A1:A3,B1:B3)", 0, 2);
        assertEquals(32.0, num(0, 2));
        type(ctx, "10", 0, 0);
        assertEquals(68.0, num(0, 2));
    }

    @Test
    void sumProductRules() throws Exception {
        type(ctx, "2", 0, 0);
        type(ctx, "x", 1, 0);
        type(ctx, "3", 0, 1);
        type(ctx, "7", 1, 1);
        type(ctx, "=1/0", 2, 1);
        // text counts as 0; one array gives its sum; three arrays multiply
        type(ctx, "=SUMPRODUCT(A1:A2,B1:B2)", 5, 0);
        assertEquals(6.0, num(5, 0));
        type(ctx, "=SUMPRODUCT(B1:B2)", 5, 1);
        assertEquals(10.0, num(5, 1));
        type(ctx, "=SUMPRODUCT(A1:A2,B1:B2,B1:B2)", 5, 2);
        assertEquals(18.0, num(5, 2));
        // arrays of other sizes: #VALUE!; an error in an array is the result
        type(ctx, "=SUMPRODUCT(A1:A2,B1:B3)", 6, 0);
        assertEquals("#VALUE!", String.valueOf(shown(ctx, 6, 0)));
        type(ctx, "=SUMPRODUCT(B1:B3,B1:B3)", 6, 1);
        assertTrue(shown(ctx, 6, 1) instanceof ErrorValue);
        assertEquals("#DIV/0!", String.valueOf(shown(ctx, 6, 1)));
    }

    @Test
    void recalculateAllComputesAFormulaAfterTheCellsBelowItReads() throws Exception {
        type(ctx, "1", 1, 1);
        type(ctx, "2", 2, 1);
        type(ctx, "=B2*10", 1, 0);
        type(ctx, "=B3*10", 2, 0);
        type(ctx, "=SUM(A2:A3)", 0, 0);
        assertEquals(30.0, num(0, 0));
        // values put in without the input path, as the solver puts its variables
        SwingUtilities.invokeAndWait(() -> {
            sheet(ctx).setCellValue(1, 1, 5.0);
            sheet(ctx).setCellValue(2, 1, 7.0);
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
        type(ctx, "1", 0, 1);
        type(ctx, "=B1*2", 1, 0);
        type(ctx, "=A2+B1", 0, 0);
        assertEquals(3.0, num(0, 0));
        type(ctx, "4", 0, 1);
        assertEquals(8.0, num(1, 0));
        assertEquals(12.0, num(0, 0));
    }

    @Test
    void aCircleOfReferencesStillEnds() throws Exception {
        type(ctx, "=B1+1", 0, 0);
        type(ctx, "=A1+1", 0, 1);
        Methods actions = new MenuBuilder(ctx).getHandler(ChartMenuActions.class.getName());
        SwingUtilities.invokeAndWait(() -> actions.perform(563, 0, null, 0, 0));
        assertTrue(sheet(ctx).getCellValue(0, 0) instanceof Formula);
        assertTrue(sheet(ctx).getCellValue(0, 1) instanceof Formula);
    }
}

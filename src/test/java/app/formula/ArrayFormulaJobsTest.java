package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.formula.FormulaEvaluator;
import emo.doors.value.ErrorValue;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The rules of array formulas (type 2, as the conditional sum wizard writes them: RegionData
 * compiles its formula with type 2 and computes it with FormulaCalculator.evaluateRaw): a range
 * in a place of one value is taken element by element, and SUM takes the array whole.
 */
@Timeout(60)
class ArrayFormulaJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.edit(app, new String[][] {{"1", "4"}, {"2", "5"}, {"3", "6"}}, 0, 1);
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** The value of the formula text computed in A1 of the active sheet, as an array formula or not. */
    private Object compute(String text, boolean array) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = ProgramDriver.book(app).getActiveSheet();
            try {
                Object f = FormulaEvaluator.evaluateObject(text, sheet, array ? (short) 2 : (short) 0);
                assertTrue(f instanceof Formula, text);
                result[0] = FormulaCalculator.evaluateRaw((Formula) f, sheet, 0, 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return result[0];
    }

    @Test
    void rangesAreTakenElementByElementInAnArrayFormula() throws Exception {
        assertEquals(32.0, number(compute("=SUM(B1:B3*C1:C3)", true)), "1*4 + 2*5 + 3*6");
        assertEquals(4.0, number(compute("=SUM(B1:B3*C1:C3)", false)), "an ordinary formula takes the first cells");
        assertEquals(11.0, number(compute("=SUM(IF(B1:B3>1,C1:C3))", true)), "IF chooses per row; FALSE is not summed");
        assertEquals(-12.0, number(compute("=SUM(-B1:B3*2)", true)), "a single value stands for each element");
    }

    @Test
    void rangesOfDifferentSizesGiveNotAvailable() throws Exception {
        Object v = compute("=SUM(B1:B3*C1:C2)", true);
        assertTrue(v instanceof ErrorValue && ((ErrorValue) v).getCode() == 9, "#N/A past the end of the shorter range: " + v);
    }

    private static double number(Object v) {
        assertTrue(v instanceof Number, "a number: " + v);
        return ((Number) v).doubleValue();
    }
}

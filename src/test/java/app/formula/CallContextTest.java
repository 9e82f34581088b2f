/*
 * Tests CallContext directly, with no program or window: each test hands a postfix token array to
 * compute or evaluate and checks the result. Tokens are built by hand, LongCell for numbers,
 * StringCell for texts, FunctionCell for a call and CellValue codes for operators, and error
 * results are checked by their numeric codes.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.sheet.formula.parse.tokens.LongCell;
import app.sheet.formula.parse.tokens.StringCell;
import app.sheet.formula.token.FunctionCell;
import emo.doors.value.CellValue;
import emo.doors.value.ErrorValue;
import org.junit.jupiter.api.Test;

/** The rules of formula computation: operators, functions and the error values they give. */
class CallContextTest {

    private static Object run(CellValue... tokens) {
        // Passes null where a context would go; none of these tokens refers to a cell.
        return CallContext.compute(null, tokens);
    }

    @Test
    void addsAndStoresTheResultInTheFormula() {
        Formula formula = new Formula("=1+2");
        formula.setTokens(new CellValue[]{new LongCell(1), new LongCell(2), CellValue.CODE_200});
        // evaluate stores its result in the Formula itself, read back with getValue; 200 is the
        // addition code.
        new CallContext().evaluate(null, 0, 0, formula, true);
        assertEquals(3.0, formula.getValue());
    }

    @Test
    void operatorPrecedenceComesFromThePostfixOrder() {
        // 2+3*4 in postfix: 2 3 4 * +
        assertEquals(14.0, run(new LongCell(2), new LongCell(3), new LongCell(4), CellValue.CODE_202, CellValue.CODE_200));
    }

    @Test
    void divisionByZeroGivesDiv0() {
        Object r = run(new LongCell(1), new LongCell(0), CellValue.CODE_203);
        assertTrue(r instanceof ErrorValue);
        // Code 8 is #DIV/0! in this numbering.
        assertEquals(8, ((ErrorValue) r).getCode());
    }

    @Test
    void textInArithmeticGivesValueError() {
        Object r = run(new StringCell((short) 109, "a"), new LongCell(1), CellValue.CODE_200);
        assertEquals(7, ((ErrorValue) r).getCode()); // #VALUE! (FormulaFunctions numbering)
    }

    @Test
    void unknownFunctionGivesName() {
        assertEquals(11, ((ErrorValue) run(new FunctionCell("NOSUCH", (byte) 0))).getCode()); // #NAME?
    }

    @Test
    void concatenationAndComparison() {
        // Code 212 joins the text a and the number 1 into a1.
        assertEquals("a1", run(new StringCell((short) 109, "a"), new LongCell(1), CellValue.CODE_212));
        // 205 is "<" (RefParser)
        assertEquals(Boolean.TRUE, run(new LongCell(1), new LongCell(2), new CellValue((short) 205, true)));
    }
}

/*
 * Enters formulas into J1 through the cell editor and checks either the value the cell holds or
 * the text the view draws for it. The covered cases include reference intersection and union,
 * references across several sheets, signed CEILING and FLOOR, INDEX over areas and matrix results,
 * implicit intersection of a range, TEXT format sections, SUMPRODUCT of comparisons, INDIRECT in
 * R1C1 style and fifteen-digit comparisons. Each test starts its own application through
 * ProgramDriver and records every message box key. The number check is stricter here than in the
 * function family tests, and the text check compares the formatted display rather than the raw
 * value.
 */
package app.formula;

import static emo.system.ProgramDriver.edit;
import static emo.system.ProgramDriver.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * More formulas typed into cells through the cell editor: reference operators (intersection,
 * union), references over several sheets or to a missing one, CEILING and FLOOR of negative
 * numbers, INDEX of a whole row or column and of a matrix result, dates and times DATE, NOW or TIME give,
 * TEXT's sections, SUMPRODUCT of
 * comparisons, INDIRECT in R1C1 style, computed values as the cell shows them and a range where
 * one value is wanted.
 */
@Timeout(120)
class FunctionMoreJobsTest {

    private AppContext app;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /** Types the formula into J1 through the cell editor and gives what the cell holds. */
    private Object calc(String formula) throws Exception {
        edit(app, formula, 0, 9);
        return shown(app, 0, 9);
    }

    private void is(double want, String formula) throws Exception {
        Object v = calc(formula);
        // The relative tolerance here is 1e-9, so values must match to about nine significant
        // digits.
        assertTrue(v instanceof Number && Math.abs(((Number) v).doubleValue() - want) < 1e-9 * Math.max(1, Math.abs(want)),
                formula + " gives " + v + ", not " + want);
    }

    private void is(String want, String formula) throws Exception {
        calc(formula);
        // Only the displayed text is compared, so the cell's number format and date or time
        // display take part in the check.
        assertEquals(want, text(0, 9), formula);
    }

    /** The text the view shows in the cell. */
    private String text(int row, int col) throws Exception {
        String[] t = new String[1];
        // Formatting reads workbook state, so it runs on the event thread and hands its result out
        // through the array.
        SwingUtilities.invokeAndWait(() -> {
            emo.sheet.SheetTable book = ProgramDriver.book(app);
            t[0] = SheetView.formatCellText(book, book.getActiveSheet(), row, col, null, null, true);
        });
        return t[0];
    }

    /** A1:A5 = 1..5, B1:B5 = 2, 4, 6, 8, 10. */
    private void data() throws Exception {
        for (int i = 0; i < 5; i++) {
            edit(app, String.valueOf(i + 1), i, 0);
            edit(app, String.valueOf(2 * (i + 1)), i, 1);
        }
    }

    /** Shows the sheet at the position, as a click on its tab does. */
    private void sheet(int index) throws Exception {
        // Sheet indexes count from 0, so index 1 is the second sheet.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).activateSheetAt(index));
    }

    @Test
    void aSpaceIntersectsReferencesAndACommaInBracketsJoinsThem() throws Exception {
        data();
        // A space intersects: A1:A3 and A2:B4 share A2:A3, giving 2 + 3 = 5.
        is(5, "=SUM(A1:A3 A2:B4)");
        is(3, "=A1:A5 A3");
        is(6, "=B1:B5 A3:C3");
        // A1 and B1 do not overlap, so the intersection is #NULL!.
        is("#NULL!", "=A1 B1");
        // The brackets make the comma a union operator rather than an argument separator: 1 + 2 +
        // 2 + 4 = 9, and COUNT of the union A1:A2, B1:B5 is 2 + 5 = 7.
        is(9, "=SUM((A1:A2,B1:B2))");
        is(7, "=COUNT((A1:A2,B1:B5))");
        is(3, "=AREAS((A1,B2,C3))");
        // Spaces around an operator do not intersect, so this is 1 + 2.
        is(3, "=A1 + B1");
        // None of these formulas may raise a message box.
        assertTrue(messages.isEmpty(), messages.toString());
    }

    @Test
    void aReferenceOverSeveralSheetsReadsEachAndAMissingSheetIsRefError() throws Exception {
        edit(app, "1", 0, 0);
        sheet(1);
        edit(app, "7", 0, 0);
        sheet(2);
        edit(app, "11", 0, 0);
        sheet(0);
        edit(app, "=SUM(Sheet1:Sheet3!A1)", 1, 0);
        edit(app, "=COUNT(Sheet2:Sheet3!A1:B2)", 2, 0);
        edit(app, "=Sheet9!A1", 3, 0);
        // 1 + 7 + 11 = 19 across the three sheets; only A1 is filled on Sheet2 and Sheet3, so
        // COUNT finds 2 numbers.
        assertEquals(19.0, shown(app, 1, 0));
        assertEquals(2.0, shown(app, 2, 0));
        assertEquals("#REF!", text(3, 0));
        sheet(1);
        edit(app, "17", 0, 0);
        sheet(0);
        // Sheet2's A1 becomes 17, so the sum becomes 1 + 17 + 11 = 29; until polls because the
        // recalculation may finish after edit returns.
        ProgramDriver.until(() -> "the sum again, " + shown(app, 1, 0), () -> Double.valueOf(29).equals(shown(app, 1, 0)));
    }

    @Test
    void ceilingAndFloorOfANegativeNumberRoundAwayFromAndTowardsZero() throws Exception {
        // A negative significance rounds a negative number away from zero with CEILING and towards
        // zero with FLOOR; a positive significance does the opposite.
        is(-6, "=CEILING(-5.5,-2)");
        is(-4, "=FLOOR(-5.5,-2)");
        is(-4, "=CEILING(-5.5,2)");
        is(-6, "=FLOOR(-5.5,2)");
        is(6, "=CEILING(5.5,2)");
    }

    @Test
    void indexGivesAWholeColumnOrRowAndReadsAMatrixResult() throws Exception {
        data();
        // Column 0 takes the whole row and row 0 the whole column: column B sums to 30 and row 2
        // to 2 + 4 = 6.
        is(30, "=SUM(INDEX(A1:B5,0,2))");
        is(6, "=SUM(INDEX(A1:B5,2,0))");
        // {1,2;3,4} squared is {7,10;15,22}; its inverse, with determinant -2, is {-2,1;1.5,-0.5}.
        is(22, "=INDEX(MMULT({1,2;3,4},{1,2;3,4}),2,2)");
        is(1.5, "=INDEX(MINVERSE({1,2;3,4}),2,1)");
    }

    @Test
    void indexTakesTheAreaNumberOfAUnion() throws Exception {
        data();
        // The fourth argument picks the area: area 2 is A4:B5, whose row 1, column 2 is B4 = 8;
        // there is no third area, so #REF!.
        is(8, "=INDEX((A1:B2,A4:B5),1,2,2)");
        is(3, "=INDEX((A1:A2,A3:A4,A5),1,1,2)");
        is("#REF!", "=INDEX((A1:B2,A4:B5),1,1,3)");
    }

    @Test
    void aRangeWhereOneValueIsWantedGivesItsCellOnTheFormulasRowOrColumn() throws Exception {
        data();
        // A range where one value is wanted gives the cell on the formula's row or column: row 2
        // reads A2 * 2 = 4, row 3 reads A3, row 4 reads ABS(A4), and B7 reads B1 + 1 = 3.
        edit(app, "=A1:A5*2", 1, 2);
        edit(app, "=A1:A5", 2, 2);
        edit(app, "=ABS(A1:A5)", 3, 2);
        edit(app, "=A1:B1+1", 6, 1);
        assertEquals(List.of(4.0, 3.0, 4.0, 3.0), List.of(shown(app, 1, 2), shown(app, 2, 2), shown(app, 3, 2), shown(app, 6, 1)));
        // Row 7 is outside A1:A5 and column J outside A:B, so there is no matching cell and the
        // result is #VALUE!.
        edit(app, "=A1:A5", 6, 2);
        edit(app, "=A1:B1", 6, 9);
        assertEquals(List.of("#VALUE!", "#VALUE!"), List.of(text(6, 2), text(6, 9)));
    }

    @Test
    void sumIfTakesASmallerSumRangeAsTheCriteriaRangesSizeAndComputesAgainWhenItsCellsChange() throws Exception {
        data();
        // The sum range is extended to the size of the criteria range: B1 stands for B1:B5, so
        // ">4" takes B5 = 10 and ">3" takes B4 + B5 = 18.
        is(10, "=SUMIF(A1:A5,\">4\",B1)");
        is(18, "=SUMIF(A1:A5,\">3\",B1:B2)");
        // B5 is outside the sum range as typed, yet changing it to 100 must still recompute J1 to
        // 8 + 100 = 108.
        edit(app, "100", 4, 1);
        ProgramDriver.until(() -> "the sum again, " + shown(app, 0, 9), () -> Double.valueOf(108).equals(shown(app, 0, 9)));
    }

    @Test
    void computedValuesShowAsTheFormulaBarWritesThem() throws Exception {
        is("20", "=PERMUT(5,2)");
        // The sum is shown as 0.3, not with binary noise in the last digits.
        is("0.3", "=0.1+0.2");
        is("1", "=TAN(PI()/4)");
        is("TRUE", "=1<2");
        is("FALSE", "=ISNUMBER(\"a\")");
    }

    @Test
    void aDateOrTimeFunctionsValueShowsAsADateOrATime() throws Exception {
        is("2024", "=YEAR(DATE(2024,3,15))");
        // DATE(2024,3,15) - DATE(2024,1,1) is 31 + 29 + 14 = 74 days, shown as a plain number.
        is("74", "=DATE(2024,3,15)*1-DATE(2024,1,1)");
        is("2024-3-15", "=DATE(2024,3,15)");
        is("2024-1-31", "=DATE(2024,1,1)+30");
        is("13:45", "=TIME(13,45,0)");
        edit(app, "=NOW()", 2, 9);
        // NOW shows both a date and a time.
        assertTrue(text(2, 9).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}"), text(2, 9));
    }

    @Test
    void textTakesTheSectionOfANegativeNumberOrZero() throws Exception {
        // The second section formats negatives without their minus sign, and a third section is
        // used for zero.
        is("(5)", "=TEXT(-5,\"0;(0)\")");
        is("5", "=TEXT(5,\"0;(0)\")");
        is("-1,234.50", "=TEXT(-1234.5,\"#,##0.00;[Red]-#,##0.00\")");
        is("0.0", "=TEXT(0,\"0;-0;0.0\")");
    }

    @Test
    void textWritesAnExponentsSignAndATextFormatsNumber() throws Exception {
        // The exponent always carries its sign, + or -.
        is("1.23E+03", "=TEXT(1234.5,\"0.00E+00\")");
        is("1.23E-03", "=TEXT(0.00123,\"0.00E+00\")");
        // Under the text format "@" a number is written as it is.
        is("5", "=TEXT(5,\"@\")");
    }

    @Test
    void textWritesTheHoursElapsedOfABracketedH() throws Exception {
        edit(app, "10:30", 0, 0);
        edit(app, "16:45", 1, 0);
        // 10:30 + 16:45 = 27:15; [h] keeps counting past 24, so 1.5 days is 36 hours.
        is("27:15", "=TEXT(A1+A2,\"[h]:mm\")");
        is("36:00:00", "=TEXT(1.5,\"[h]:mm:ss\")");
    }

    @Test
    void sumProductTakesComparisonsAndProductsOfRangesElementByElement() throws Exception {
        data();
        // The comparison gives 0 or 1 for each row, so only rows 3 to 5 count: 6 + 8 + 10 = 24,
        // and the double negation counts 3 rows.
        is(24, "=SUMPRODUCT((A1:A5>2)*B1:B5)");
        is(3, "=SUMPRODUCT(--(A1:A5>2))");
        is(1 + 3, "=A1+SUMPRODUCT((A1:A5>=A3)*1)");
        is(110, "=SUMPRODUCT(A1:A5,B1:B5)");
    }

    @Test
    void indirectAndOffsetComputeAgainWhenTheCellsTheyReadChange() throws Exception {
        edit(app, "1", 0, 0);
        edit(app, "=INDIRECT(\"A1\")*10", 0, 1);
        edit(app, "=SUM(OFFSET(A1,0,0,2,1))", 1, 1);
        assertEquals(10.0, shown(app, 0, 1));
        edit(app, "3", 0, 0);
        edit(app, "4", 1, 0);
        // The cells INDIRECT and OFFSET read are known only from their arguments, yet both results
        // must follow: 3 * 10 = 30 and 3 + 4 = 7.
        ProgramDriver.until(() -> "INDIRECT again, " + shown(app, 0, 1), () -> Double.valueOf(30).equals(shown(app, 0, 1)));
        ProgramDriver.until(() -> "OFFSET again, " + shown(app, 1, 1), () -> Double.valueOf(7).equals(shown(app, 1, 1)));
    }

    @Test
    void indirectReadsAnR1C1Reference() throws Exception {
        data();
        // R4C2 is B4 = 8, and R1C1:R3C1 is A1:A3, which sums to 6.
        is(8, "=INDIRECT(\"R4C2\",FALSE)");
        is(6, "=SUM(INDIRECT(\"R1C1:R3C1\",FALSE))");
        // The relative offsets count from J1, the formula's cell: one row down and nine columns
        // left is A2 = 2.
        is(2, "=INDIRECT(\"R[1]C[-9]\",FALSE)");
    }

    @Test
    void aComparisonTakesNumbersToTheFifteenDigitsACellShows() throws Exception {
        // Both sides are compared to 15 significant digits, so 0.1 + 0.2 equals 0.3 and 0.1 * 3 is
        // not less than 0.3.
        is("TRUE", "=0.1+0.2=0.3");
        is("not less", "=IF(0.1*3<0.3,\"less\",\"not less\")");
        // The 1 in the last place is within 15 significant digits, so this value still differs
        // from 1.
        is("FALSE", "=1.0000000000001=1");
    }
}

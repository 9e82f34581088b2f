/*
 * Checks that functions taking single values (LEN, SEARCH, ROW, COUNTIF, VLOOKUP, SUMIF) compute
 * once per element when handed a range or an array constant. Each test types formulas into column
 * D over a fixed block of three regions with numbers. Some are entered as array formulas with
 * Ctrl+Shift+Enter and some as ordinary formulas.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** An array formula (Ctrl+Shift+Enter) giving a range to a function of single values (LEN, SEARCH). */
@Timeout(60)
class ArrayFunctionJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // A1:A3 hold East, West, North and B1:B3 hold 3, 5, 7.
        ProgramDriver.edit(app, new String[][] {{"East", "3"}, {"West", "5"}, {"North", "7"}}, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Selects the cell, types the formula and presses Ctrl+Shift+Enter. */
    private void enterArray(int row, int col, String text) throws Exception {
        // Selects the one cell first, so the typed text goes to it and Ctrl+Shift+Enter enters a
        // one-cell array there.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, col, row, col)));
        ProgramDriver.keys(app, text);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    }

    @Test
    void aFunctionOfSingleValuesTakesTheRangeElementByElement() throws Exception {
        // LEN over A1:A3 gives 4, 4 and 5, which sum to 13.
        enterArray(0, 3, "=SUM(LEN(A1:A3))");
        // "st" is found in East and West but not North, so only B1 and B2 (3 + 5 = 8) are summed.
        enterArray(1, 3, "=SUM(IF(ISNUMBER(SEARCH(\"st\",A1:A3)),B1:B3))");
        // Waits for D1 to show 13 before reading D2.
        ProgramDriver.until(() -> "D1 13: " + ProgramDriver.shown(app, 0, 3), () -> Double.valueOf(13).equals(ProgramDriver.shown(app, 0, 3)));
        assertEquals(8.0, ProgramDriver.shown(app, 1, 3), "East and West");
    }

    @Test
    void rowOfARangeAndAnArrayOfKGiveOneValueForEach() throws Exception {
        // Only B2 (5) and B3 (7) are above 4, so the rows given are 2 and 3, and the smallest is
        // 2.
        enterArray(0, 3, "=SMALL(IF(B1:B3>4,ROW(A1:A3)),1)");
        // Entered as an ordinary formula: the constant {1,2} still makes LARGE give the largest
        // and second largest, 7 and 5.
        ProgramDriver.edit(app, "=SUM(LARGE(B1:B3,{1,2}))", 1, 3);
        ProgramDriver.edit(app, "=ROW(A2:A3)", 2, 3);
        assertEquals(2.0, ProgramDriver.shown(app, 0, 3), "West's row, the first above 4");
        assertEquals(12.0, ProgramDriver.shown(app, 1, 3), "7 + 5");
        assertEquals(2.0, ProgramDriver.shown(app, 2, 3), "where one value is wanted, the first row");
    }

    @Test
    void aCriterionOrLookupValueGivenAnArrayComputesForEachElement() throws Exception {
        // Entered without Ctrl+Shift+Enter. East and North are counted once each and South not at
        // all, so the sum is 2.
        ProgramDriver.edit(app, "=SUM(COUNTIF(A1:A3,{\"East\",\"North\",\"South\"}))", 0, 3);
        ProgramDriver.edit(app, "=SUM(VLOOKUP({\"West\",\"North\"},A1:B3,2,FALSE))", 1, 3);
        // The criteria A2:A3 are West and North, whose sums over B are 5 and 7.
        enterArray(2, 3, "=SUM(SUMIF(A1:A3,A2:A3,B1:B3))");
        assertEquals(2.0, ProgramDriver.shown(app, 0, 3), "East and North");
        assertEquals(12.0, ProgramDriver.shown(app, 1, 3), "5 + 7");
        assertEquals(12.0, ProgramDriver.shown(app, 2, 3), "West's and North's");
    }
}

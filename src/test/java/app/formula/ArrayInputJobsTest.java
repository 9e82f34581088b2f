/*
 * Checks the entering of array formulas from the keyboard and the formula bar. It covers how the
 * array's elements land in the cells of the selected range, including #N/A past the end of the
 * array. It also covers how rows and columns of different shapes are stretched against each other,
 * and that array constants compute like ranges. Each test starts a fresh program with 1, 2, 3 in
 * A1:A3 and 4, 5, 6 in B1:B3.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.formula.ui.FormulaBar;
import app.input.SheetView;
import app.model.sheet.Formula;
import emo.doors.CellRange;
import emo.doors.value.ErrorValue;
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

/**
 * Typing an array formula: Ctrl+Shift+Enter in the cell editor or the formula bar enters the text
 * over the selected range (SheetTable.commitInput mode 2, DoorCache.insertObjects), each cell
 * showing its element of the array and the formula bar the formula in braces.
 */
@Timeout(60)
class ArrayInputJobsTest {

    /**
     * Held down together with Enter, this enters the text as an array formula; 0 instead enters an
     * ordinary formula.
     */
    private static final int CTRL_SHIFT = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // A1:A3 hold 1, 2, 3 and B1:B3 hold 4, 5, 6, which all expected values below are computed
        // from.
        ProgramDriver.edit(app, new String[][] {{"1", "4"}, {"2", "5"}, {"3", "6"}}, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Selects the range, types the text (the view opens its cell editor) and presses Enter with the modifiers. */
    private void enter(CellRange range, String text, int modifiers) throws Exception {
        // The whole range is selected first, since an array formula fills the selection it is
        // entered over.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(range));
        ProgramDriver.keys(app, text);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, modifiers);
    }

    /**
     * Fails with the cell and its value when the cell shows anything but a number.
     */
    private double number(int row, int col) {
        Object v = ProgramDriver.shown(app, row, col);
        assertTrue(v instanceof Number, "a number at " + row + "," + col + ": " + v);
        return ((Number) v).doubleValue();
    }

    /** What the formula bar shows for the cell. */
    private String barText(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The formula bar follows the active cell, so the cell is made active before its text
            // is read, both on the event thread.
            app.getActiveView().setActiveCell(0, row, col);
            text[0] = app.getFormulaBar().getText();
        });
        return text[0];
    }

    @Test
    void ctrlShiftEnterFillsTheSelectedRangeWithTheArray() throws Exception {
        // C1:C3 take 1*4, 2*5 and 3*6, one product per row.
        enter(new CellRange(0, 2, 2, 2), "=A1:A3*B1:B3", CTRL_SHIFT);
        assertEquals(4.0, number(0, 2), "1*4");
        assertEquals(10.0, number(1, 2), "2*5");
        assertEquals(18.0, number(2, 2), "3*6");
        assertEquals(3.0, number(2, 0), "the cells beside the array are left alone");
        assertEquals("10", SheetView.cellText(ProgramDriver.sheet(app), 1, 2), "the grid shows the element");
        assertEquals("{=A1:A3*B1:B3}", barText(1, 2));
        // Changing A2 to 7 makes C2 7*5 = 35 and leaves C1 at 4.
        ProgramDriver.edit(app, "7", 1, 0);
        assertEquals(35.0, number(1, 2), "the array follows its precedents: 7*5");
        assertEquals(4.0, number(0, 2));
    }

    @Test
    void formulaBarCtrlShiftEnterEntersOneCellArray() throws Exception {
        FormulaBar bar = app.getFormulaBar();
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setSelection(new CellRange(0, 3, 0, 3));
            app.getActiveView().setActiveCell(0, 0, 3);
            // Sets the text in the bar's field and sends it a Ctrl+Shift+Enter key press directly,
            // without the cell editor.
            bar.formulaField.setText("=SUM(A1:A3*B1:B3)");
            bar.formulaField.dispatchEvent(new KeyEvent(bar.formulaField, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), CTRL_SHIFT, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals(32.0, number(0, 3), "1*4 + 2*5 + 3*6");
        assertTrue(ProgramDriver.sheet(app).getCellValue(0, 3) instanceof Formula);
        assertEquals("{=SUM(A1:A3*B1:B3)}", barText(0, 3));
        // Plain Enter in D2 gives an ordinary formula: it takes A2 and B2 from its own row, so 2*5
        // = 10 and not 32.
        enter(new CellRange(1, 3, 1, 3), "=SUM(A1:A3*B1:B3)", 0);
        assertEquals(10.0, number(1, 3), "plain Enter: an ordinary formula, which takes the cells on its row: 2*5");
    }

    @Test
    void theCellsTakeTheElementsRowByRowAndNotAvailablePastTheEnd() throws Exception {
        // A5:B8 is four rows by two columns against a three-by-two array. Rows 5 to 7 take 10, 40
        // / 20, 50 / 30, 60 and row 8 has no element.
        enter(new CellRange(4, 0, 7, 1), "=A1:B3*10", CTRL_SHIFT);
        assertEquals(10.0, number(4, 0));
        assertEquals(40.0, number(4, 1));
        assertEquals(20.0, number(5, 0));
        assertEquals(60.0, number(6, 1));
        Object past = ProgramDriver.shown(app, 7, 0);
        assertTrue(past instanceof ErrorValue && ((ErrorValue) past).getCode() == 9, "#N/A below the array's 3 rows: " + past);
    }

    @Test
    void arrayConstantsComputeAsTheSameValuesInARangeDo() throws Exception {
        // Row 5 gets SUM 6, the first element 1, the determinant 1*4 - 2*3 = -2 and SUMPRODUCT 1*3
        // + 2*4 = 11. Row 6 gets the IRR, INDEX's second element 20 and LOOKUP's z.
        ProgramDriver.edit(app, new String[][] {{"=SUM({1,2,3})+0", "={1,2,3}", "=MDETERM({1,2;3,4})", "=SUMPRODUCT({1,2},{3,4})"},
            {"=IRR({-100,60,60})", "=INDEX({10,20,30},2)", "=LOOKUP(3,{1,2,3},{\"x\",\"y\",\"z\"})"}}, 4, 0);
        // The column constant {1;2;3} multiplies A1:A3 row by row, giving 1, 4, 9 in E1:E3.
        enter(new CellRange(0, 4, 2, 4), "=A1:A3*{1;2;3}", CTRL_SHIFT);
        // Doubles are rounded to four decimals, so the IRR reads 0.1307.
        assertEquals("[6.0, 1.0, -2.0, 11.0, 0.1307, 20.0, z, 1.0, 4.0, 9.0]", java.util.stream.Stream.of(new int[][] {{4, 0}, {4, 1}, {4, 2},
            {4, 3}, {5, 0}, {5, 1}, {5, 2}, {0, 4}, {1, 4}, {2, 4}}).map(c -> ProgramDriver.shown(app, c[0], c[1]))
            .map(v -> v instanceof Double ? String.valueOf(Math.round((Double) v * 1e4) / 1e4) : String.valueOf(v)).toList().toString());
    }

    @Test
    void aColumnTimesARowStretchesEachAcrossTheOther() throws Exception {
        // A column of two times a row of two gives a two-by-two block: 1, 100 and 2, 200 in G1:H2.
        enter(new CellRange(0, 6, 1, 7), "=A1:A2*{1,100}", CTRL_SHIFT);
        // C1 is empty and past the used columns: it reads as 0
        enter(new CellRange(3, 6, 4, 7), "=A1:A2*B1:C1", CTRL_SHIFT);
        // Second block: B1 is 4, so G4:H5 read 4, 0 and 8, 0.
        assertEquals("[1.0, 100.0, 2.0, 200.0, 4.0, 0.0, 8.0, 0.0]", java.util.stream.Stream.of(new int[][] {{0, 6}, {0, 7}, {1, 6}, {1, 7},
            {3, 6}, {3, 7}, {4, 6}, {4, 7}}).map(c -> String.valueOf(ProgramDriver.shown(app, c[0], c[1]))).toList().toString());
    }

    @Test
    void aColumnResultIsRepeatedAcrossEachRowOfAWiderRange() throws Exception {
        // The column result 4, 10 is repeated in C and D. Row 7 is past its two rows, so D7 is
        // #N/A.
        enter(new CellRange(4, 2, 6, 3), "=A1:A2*B1:B2", CTRL_SHIFT);
        // Errors are turned into their text, so the #N/A cell compares as "#N/A".
        assertEquals("[4.0, 4.0, 10.0, 10.0, #N/A]", java.util.stream.Stream.of(new int[][] {{4, 2}, {4, 3}, {5, 2}, {5, 3}, {6, 3}})
            .map(c -> ProgramDriver.shown(app, c[0], c[1])).map(v -> v instanceof ErrorValue
            ? ErrorValue.getErrorText((short) ((ErrorValue) v).getCode()) : String.valueOf(v)).toList().toString());
    }

    @Test
    void ifPairsAColumnConditionWithARowByRowAndColumn() throws Exception {
        // A1:A2 > 1 is FALSE, TRUE
        enter(new CellRange(0, 6, 1, 7), "=IF(A1:A2>1,{1,100},0)", CTRL_SHIFT);
        // Row 1's FALSE takes 0 in both columns, while row 2's TRUE takes the constant's 1 and
        // 100.
        assertEquals("[0.0, 0.0, 1.0, 100.0]", java.util.stream.Stream.of(new int[][] {{0, 6}, {0, 7}, {1, 6}, {1, 7}})
            .map(c -> String.valueOf(ProgramDriver.shown(app, c[0], c[1]))).toList().toString());
    }
}

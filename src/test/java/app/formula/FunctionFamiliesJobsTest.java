/*
 * Enters formulas from each family of the function lists into J1 through the cell editor and
 * compares what the cell shows with the expected number or text. Each test starts the application
 * through ProgramDriver, records the key of every message box in messages, and answers each box
 * with 0 so no dialog waits. The data helper fills a small block of numbers and words that later
 * formulas read, and every check overwrites J1, so each check sees only its own formula. Further
 * tests cover dates and times typed as plain text, the fill series dialog, and the name box
 * refusing a missing sheet.
 */
package app.formula;

import static emo.system.ProgramDriver.edit;
import static emo.system.ProgramDriver.shown;
import static emo.system.ProgramDriver.type;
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
 * The functions of the help's function lists typed into cells (through the function classes
 * that FunctionDispatcher routes their codes to), typed dates and times, and the name box's
 * refusal of a missing sheet.
 */
@Timeout(120)
class FunctionFamiliesJobsTest {

    private AppContext app;
    /**
     * Filled from the event thread by the answerer and read by the test thread, so the list is
     * synchronized.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Records the key of each message shown and answers it with 0; the name box test looks for
        // its key here.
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

    /** Types the formula into J1 through the cell editor and gives what the cell shows. */
    private Object calc(String formula) throws Exception {
        // Column 9 is J, to the right of every cell data() fills, so the formula never reads its
        // own cell.
        edit(app, formula, 0, 9);
        return shown(app, 0, 9);
    }

    private void is(double want, String formula) throws Exception {
        Object v = calc(formula);
        // The tolerance is relative, 1e-6 of the expected value, but never smaller than 1e-6
        // absolute; for 1037.03 this allows about 0.001.
        assertTrue(v instanceof Number && Math.abs(((Number) v).doubleValue() - want) < 1e-6 * Math.max(1, Math.abs(want)),
                formula + " gives " + v + ", not " + want);
    }

    private void is(Object want, String formula) throws Exception {
        // Compares the value's string form, so Boolean results are written "true" and "false" in
        // the expected text.
        assertEquals(want, String.valueOf(calc(formula)), formula);
    }

    /** A1:A5 = 1..5, B1:B5 = 2, 4, 6, 8, 10, C1:C3 = apple, pear, plum, D1:E2 = 1, 2; 3, 4. */
    private void data() throws Exception {
        for (int i = 0; i < 5; i++) {
            type(app, String.valueOf(i + 1), i, 0);
            type(app, String.valueOf(2 * (i + 1)), i, 1);
        }
        type(app, "apple", 0, 2);
        type(app, "pear", 1, 2);
        type(app, "plum", 2, 2);
        type(app, "1", 0, 3);
        type(app, "2", 0, 4);
        type(app, "3", 1, 3);
        type(app, "4", 1, 4);
    }

    @Test
    void mathematicalFunctions() throws Exception {
        data();
        is(15, "=SUM(A1:A5)");
        // Only 3, 4 and 5 pass ">2", so COUNTIF gives 3 and SUMIF 3 + 4 + 5 = 12.
        is(3, "=COUNTIF(A1:A5,\">2\")");
        is(12, "=SUMIF(A1:A5,\">2\",A1:A5)");
        is(3.14, "=TRUNC(3.14159,2)");
        is(-2.4, "=ROUNDUP(-2.31,1)");
        is(120, "=FACT(5)");
        is(10, "=COMBIN(5,2)");
        is(6, "=CEILING(5.5,2)");
        is(4, "=FLOOR(5.5,2)");
        is(1, "=MOD(-5,3)");
        is(2, "=LOG(100)");
        // The determinant of D1:E2 is 1*4 - 2*3 = -2.
        is(-2, "=MDETERM(D1:E2)");
        is(55, "=SUMSQ(A1:A5)");
        // 1*2 + 2*4 + 3*6 + 4*8 + 5*10 = 110.
        is(110, "=SUMPRODUCT(A1:A5,B1:B5)");
        is("MCMXCIX", "=ROMAN(1999)");
        // RAND is checked only for its range, since its value differs on each evaluation.
        double r = ((Number) calc("=RAND()")).doubleValue();
        assertTrue(r >= 0 && r < 1, "RAND " + r);
    }

    @Test
    void statisticalFunctions() throws Exception {
        data();
        is(3, "=AVERAGE(A1:A5)");
        is(5, "=COUNT(A1:A5)");
        is(3, "=COUNTA(C1:C5)");
        // The mean is 3 and the squared deviations sum to 10; the sample variance is 10/4 = 2.5
        // and the population variance (VARP) is 10/5 = 2.
        is(Math.sqrt(2.5), "=STDEV(A1:A5)");
        is(2, "=VARP(A1:A5)");
        is(3, "=MEDIAN(A1:A5)");
        is(4, "=LARGE(A1:A5,2)");
        is(1, "=CORREL(A1:A5,B1:B5)");
        is(2, "=SLOPE(B1:B5,A1:A5)");
        is(0.975002105, "=NORMSDIST(1.96)");
        is(0.246093750, "=BINOMDIST(5,10,0.5,FALSE)");
        // The position is (5 - 1) * 0.375 = 1.5 in the sorted list, halfway between 2 and 3,
        // giving 2.5.
        is(2.5, "=PERCENTILE(A1:A5,0.375)");
        // Ranking is descending by default: only 5 is above 4, so 4 ranks second.
        is(2, "=RANK(4,A1:A5)");
    }

    @Test
    void textFunctions() throws Exception {
        data();
        is("APPLE", "=UPPER(C1)");
        is("Hello World", "=PROPER(\"hello world\")");
        is("ppl", "=MID(C1,2,3)");
        is(2, "=SEARCH(\"p\",C1)");
        is("a-b-c", "=SUBSTITUTE(\"a b c\",\" \",\"-\")");
        is("2024-02-29", "=TEXT(45351,\"yyyy-mm-dd\")");
        is("1,234.50", "=FIXED(1234.5,2)");
        is(65, "=CODE(\"A\")");
        is("B", "=CHAR(66)");
        is("apple5", "=CONCATENATE(C1,A5)");
        // T of a number gives empty text.
        is("", "=T(A1)");
        is(12.5, "=VALUE(\"12.5\")");
        is("\u4e00\u4e07\u96f6\u4e94", "=NUMBERSTRING(10005,1)");
        is(6, "=LENB(\"ab\u4e2d\u6587\")");
    }

    @Test
    void substituteOfAnInstanceSkipsPastEachMatch() throws Exception {
        // Matches are counted without overlap, at positions 0 and 2, so the second one is
        // replaced; counting from position 1 would give "aXa".
        is("aaX", "=SUBSTITUTE(\"aaaa\",\"aa\",\"X\",2)");
    }

    @Test
    void dateAndTimeFunctions() throws Exception {
        // 45351 is the serial of 2024-02-29, the leap day, which every date check in this test
        // starts from.
        is(45351, "=DATE(2024,2,29)");
        is(2024, "=YEAR(45351)");
        // With the default return type Sunday is 1, so Thursday is 5.
        is(5, "=WEEKDAY(45351)"); // a Thursday
        is(45351, "=DATEVALUE(\"2024-02-29\")");
        // 13:30 is 13.5 / 24 = 0.5625 of a day.
        is(0.5625, "=TIMEVALUE(\"13:30\")");
        is(13, "=HOUR(0.5625)");
        // One month on is 2024-03-31, 31 days later (45382); one month back is 2024-01-29, 31 days
        // earlier (45320).
        is(45382, "=EOMONTH(45351,1)");
        is(45320, "=EDATE(45351,-1)");
        // From 2024-02-01 (45323) to 2024-02-29, both Thursdays, there are 21 weekdays.
        is(21, "=NETWORKDAYS(45323,45351)");
        // From 2024-01-01 (45292) to 2025-02-01 (45689) one whole year passes.
        is(1, "=DATEDIF(45292,45689,\"Y\")");
        // Basis 0 counts 30-day months, so 2024-01-01 to 2024-07-01 is 180 of 360 days.
        is(0.5, "=YEARFRAC(45292,45474,0)");
        double now = ((Number) calc("=NOW()")).doubleValue();
        double today = ((Number) calc("=TODAY()")).doubleValue();
        // NOW carries the time of day, so it lies within one day from TODAY's midnight.
        assertTrue(now >= today && now < today + 1, now + " " + today);
    }

    @Test
    void logicalFunctions() throws Exception {
        data();
        is("big", "=IF(A5>4,\"big\",\"small\")");
        is("true", "=AND(A1>0,A2>0)");
        is("false", "=OR(A1>9,A2>9)");
        is("true", "=NOT(FALSE())");
        is("none", "=IFERROR(1/0,\"none\")");
    }

    @Test
    void lookupAndReferenceFunctions() throws Exception {
        data();
        is(8, "=VLOOKUP(4,A1:B5,2,FALSE)");
        is(3, "=MATCH(3,A1:A5,0)");
        is(6, "=INDEX(A1:B5,3,2)");
        is(4, "=ROW(B4)");
        is(5, "=ROWS(A1:B5)");
        // OFFSET moves one row down from A1 and takes two rows, A2:A3, giving 2 + 3 = 5.
        is(5, "=SUM(OFFSET(A1,1,0,2,1))");
        is(3, "=INDIRECT(\"A3\")");
        is("$C$2", "=ADDRESS(2,3)");
        is(6, "=LOOKUP(3,A1:A5,B1:B5)");
        is("pear", "=CHOOSE(2,C1,C2,C3)");
        is(2, "=COLUMNS(A1:B5)");
    }

    @Test
    void informationFunctions() throws Exception {
        data();
        is(2, "=CELL(\"row\",B2)");
        // INFO("system") must match the running JVM's os.name property.
        is(System.getProperty("os.name"), "=INFO(\"system\")");
        // C2 and C3 hold text, so only C4 and C5 are blank.
        is(2, "=COUNTBLANK(C2:C5)");
        is("true", "=ISTEXT(C1)");
        is(1, "=N(A1)");
    }

    @Test
    void cellAddressIsAbsoluteAndNamesAnotherSheet() throws Exception {
        is("$B$3", "=CELL(\"address\",B3)");
        // For a range CELL gives its top-left cell, written absolute.
        is("$C$2", "=CELL(\"address\",C2:D4)");
        // A cell on another sheet is prefixed with the workbook's name in brackets and the sheet
        // name.
        is("[" + ProgramDriver.book(app).getName() + "]Sheet2!$B$3", "=CELL(\"address\",Sheet2!B3)");
    }

    @Test
    void financialFunctions() throws Exception {
        is(-1037.032089, "=PMT(0.08/12,10,10000)");
        // With a zero rate the present value is -(10 * 100).
        is(-1000, "=PV(0,10,100)");
        is(2581.40337, "=FV(0.06/12,10,-200,-500,1)");
        String[] flows = {"-70000", "12000", "15000", "18000", "21000", "26000"};
        for (int i = 0; i < flows.length; i++) {
            type(app, flows[i], i, 5);
        }
        is(0.0866309, "=IRR(F1:F6)");
        is(1188.443412, "=NPV(0.1,-10000,3000,4200,6800)");
        is(0.0535426674, "=EFFECT(0.0525,4)");
        // (30000 - 7500) / 10 = 2250; DDB's first period is 2400 * 2 / 10 = 480.
        is(2250, "=SLN(30000,7500,10)");
        is(480, "=DDB(2400,300,10,1)");
        // The first period's interest is -8000 * 0.1 / 12 = -66.67.
        is(-66.6666667, "=IPMT(0.1/12,1,36,8000)");
        is(98.45, "=TBILLPRICE(39538,39600,0.09)");
        is(94.6343616213, "=PRICE(39493,43054,0.0575,0.065,100,2,0)");
        // YIELD gets back the 0.065 that PRICE on the line above was given, using its price as
        // input.
        is(0.065, "=YIELD(39493,43054,0.0575,94.6343616213,100,2,0)");
        is(181, "=COUPDAYS(40568,40862,2,1)");
    }

    @Test
    void rateReachesATargetFutureValue() throws Exception {
        // 100 * (1 + r)^2 = 121 holds for r = 0.1.
        is(0.1, "=RATE(2,0,-100,121)");
    }

    @Test
    void databaseFunctions() throws Exception {
        String[][] db = {{"Tree", "Height", "Profit"}, {"Apple", "18", "105"}, {"Pear", "12", "96"}, {"Apple", "13", "75"},
            {"Cherry", "14", "105"}};
        for (int r = 0; r < db.length; r++) {
            for (int c = 0; c < db[r].length; c++) {
                type(app, db[r][c], r, c);
            }
        }
        type(app, "Tree", 0, 5);
        type(app, "Apple", 1, 5);
        type(app, "Height", 0, 6);
        type(app, ">10", 1, 6);
        // The criteria F1:G2 need Tree Apple and Height above 10, which two records meet: profits
        // 105 and 75, so the sum is 180, the count 2, the maximum 105 and the average 90.
        is(180, "=DSUM(A1:C5,\"Profit\",F1:G2)");
        is(2, "=DCOUNT(A1:C5,3,F1:G2)");
        is(105, "=DMAX(A1:C5,\"Profit\",F1:G2)");
        is(90, "=DAVERAGE(A1:C5,3,F1:G2)");
        // DGET needs exactly one matching record, so two matches give #NUM!.
        is("#NUM!", "=DGET(A1:C5,\"Profit\",F1:G2)");
    }

    @Test
    void getPivotDataReadsThePivotTableAtTheCell() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"East", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        // Builds a pivot table from A1:C5 with Region and Product as fields and Amount summed; the
        // pivot wizard places it on a new sheet.
        ProgramDriver.pivotWizard(app, new int[] {0, 2}, new int[] {1, 3}, new int[] {2, 4});
        // the table on its new sheet from A3: Region down, Product across, East B 30, total 100
        is(100, "=GETPIVOTDATA(\"求和项:Amount\",A3)");
        // East B is 30 and West is 20 + 40 = 60; H9 lies outside the table, so the lookup there
        // gives #REF!.
        is(30, "=GETPIVOTDATA(\"Amount\",B5,\"Region\",\"East\",\"Product\",\"B\")");
        is(60, "=GETPIVOTDATA(\"Amount\",B5,\"Region\",\"West\")");
        is("#REF!", "=GETPIVOTDATA(\"Amount\",H9)");
    }

    @Test
    void engineeringFunctions() throws Exception {
        // 1100100 in binary is 64 + 32 + 4 = 100.
        is(100, "=BIN2DEC(1100100)");
        // A negative number comes out as its ten-digit two's complement.
        is("FFFFFFFFFF", "=DEC2HEX(-1)");
        is("0064", "=DEC2HEX(100,4)");
        is("3+4i", "=COMPLEX(3,4)");
        is(5, "=IMABS(\"3+4i\")");
        // (3 + 4i)^2 = 9 - 16 + 24i = -7 + 24i.
        is("-7+24i", "=IMPRODUCT(\"3+4i\",\"3+4i\")");
        is(0.520499878, "=ERF(0.5)");
        is(1, "=GESTEP(5,4)");
        is(0.328083990, "=CONVERT(100,\"mm\",\"ft\")");
        // (100 - 32) * 5 / 9 = 37.78.
        is(37.7777778, "=CONVERT(100,\"F\",\"C\")");
        is(0.329925829, "=BESSELJ(1.9,2)");
        is(0.981666428, "=BESSELI(1.5,1)");
        is(3, "=EVALUATE(\"1+2\")");
    }

    @Test
    void besselJOfANegativeArgumentKeepsItsSign() throws Exception {
        // J1 is odd in its argument, so J1(-1.9) = -J1(1.9).
        is(-0.581157073, "=BESSELJ(-1.9,1)");
    }

    @Test
    void typedDatesAndTimesAreDateValuesShownByADateFormat() throws Exception {
        edit(app, "2024-02-29", 0, 0);
        edit(app, "2024/2/29", 1, 0);
        edit(app, "2/29/2024", 2, 0);
        edit(app, "13:30", 3, 0);
        // All three typed forms become the same date serial, 45351.
        assertEquals(45351.0, ((Number) shown(app, 0, 0)).doubleValue());
        assertEquals(45351.0, ((Number) shown(app, 1, 0)).doubleValue());
        assertEquals(45351.0, ((Number) shown(app, 2, 0)).doubleValue());
        assertEquals(0.5625, ((Number) shown(app, 3, 0)).doubleValue());
        // Each cell keeps a date format that follows how it was typed, so the ISO form shows as
        // 2024-2-29 and the US form as 2/29/2024.
        assertEquals("2024-2-29", text(0, 0));
        assertEquals("2/29/2024", text(2, 0));
        assertEquals("13:30", text(3, 0));
        // A typed date is a plain number in arithmetic.
        is(45352, "=A1+1");
        is(2024, "=YEAR(A2)");
        // the fill series dialog's date series by month from the typed date
        edit(app, "2024-01-31", 0, 4);
        SwingUtilities.invokeAndWait(() -> {
            java.util.Vector<emo.doors.CellRange> sel = new java.util.Vector<>();
            // Selects E1:E3, which holds the start date and the two cells to be filled.
            sel.add(new emo.doors.CellRange(0, 4, 2, 4));
            app.getActiveView().getWorkbook().getActiveSheet().setSelection(sel);
        });
        ProgramDriver.later(app, "Fill Series...");
        javax.swing.JDialog d = ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> {
            // Chooses a date series stepping by month and confirms the dialog through its labelled
            // controls.
            ProgramDriver.find(d, javax.swing.JRadioButton.class, "日期").setSelected(true);
            ProgramDriver.find(d, javax.swing.JRadioButton.class, "月").setSelected(true);
            ProgramDriver.button(d, "确定").doClick();
        });
        // Adding one month to January 31 stops at February's last day, 29, while the next step
        // reaches March 31.
        assertEquals(45351.0, ((Number) shown(app, 1, 4)).doubleValue()); // 2024-02-29
        assertEquals(45382.0, ((Number) shown(app, 2, 4)).doubleValue()); // 2024-03-31
    }

    private String text(int row, int col) {
        emo.sheet.SheetTable book = ProgramDriver.book(app);
        // Gives the text the view draws for the cell, with the cell's number format applied.
        return SheetView.formatCellText(book, book.getActiveSheet(), row, col, null, null, true);
    }

    @Test
    void theNameBoxRefusesAReferenceToAMissingSheetAndStays() throws Exception {
        ProgramDriver.select(app, 2, 1);
        app.formula.ui.FormulaBar bar = (app.formula.ui.FormulaBar) app.formulaBar;
        SwingUtilities.invokeAndWait(() -> {
            // The key event is passed straight to each listener of the name editor, which runs its
            // Enter handling without real keyboard focus.
            bar.nameEditor.setText("Sheet9!A1");
            java.awt.event.KeyEvent enter = new java.awt.event.KeyEvent(bar.nameEditor, java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n');
            for (java.awt.event.KeyListener l : bar.nameEditor.getKeyListeners()) {
                l.keyPressed(enter);
            }
        });
        // Refusing the reference shows a message, whose key must have been recorded.
        assertTrue(messages.contains("w10071"), messages.toString());
        SheetView view = (SheetView) app.getActiveView();
        // The active cell stays at C3, where it was selected before.
        assertEquals(2, view.getActiveRow());
        assertEquals(1, view.getActiveColumn());
    }
}

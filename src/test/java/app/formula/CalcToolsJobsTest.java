/*
 * Checks the program's calculation tools and its formula functions after a real start. Most tests
 * put values into the active sheet with the workbook's commitInput on the event thread, then read
 * results from the sheet model, where a Formula cell yields its computed value. eval always writes
 * into A21 (row index 20, column 0), so each call replaces the previous test formula. AutoSum, the
 * status-bar function and Insert Function go through menus, the SheetActions handler or typed keys
 * instead.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.SheetActions;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * AutoSum and the status-bar function from the program's start, and the functions
 * that formulas call: math, text, lookup, logical and date, with the error values they give.
 */
@Timeout(60)
class CalcToolsJobsTest {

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

    /**
     * Looked up again on each call, so the helpers follow whichever document is active.
     */
    private SheetTable book() {
        return (SheetTable) ctx.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetModel sheet() {
        return book().getActiveSheet();
    }

    private void type(String text, int row, int col) throws Exception {
        // Runs commitInput on the event thread and waits, so the next line reads the state it
        // left; the 0 and null are passed as given.
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object shown(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        // A Formula is unwrapped to its computed result; any other value, including null for an
        // empty cell, is returned as stored.
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    private Object eval(String formula) throws Exception {
        // A21 lies below every cell the tests fill, so ranges such as A1:A3 never include the
        // result cell.
        type(formula, 20, 0);
        return shown(20, 0);
    }

    private double num(String formula) throws Exception {
        Object v = eval(formula);
        // Fails with the formula and what it gave, so an error value or a text shows in the report
        // instead of a ClassCastException.
        assertTrue(v instanceof Number, formula + " gave " + v);
        return ((Number) v).doubleValue();
    }

    private void menu(String label) throws Exception {
        ProgramDriver.menu(ctx, label);
    }

    /**
     * Collects the text of every JLabel under the container, descending into each child container,
     * so labels nested in panels are found too.
     */
    private static List<String> labels(Container c, List<String> out) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel) {
                out.add(((JLabel) k).getText());
            }
            if (k instanceof Container) {
                labels((Container) k, out);
            }
        }
        return out;
    }

    @Test
    void autoSumPutsTheSumOfTheNumbersAboveIntoTheActiveCell() throws Exception {
        type("1", 0, 0);
        type("2", 1, 0);
        type("3", 2, 0);
        // The test then expects AutoSum's result in row 3, column 0, under 1, 2 and 3, giving 6.
        SwingUtilities.invokeAndWait(() -> ((SheetView) ctx.getActiveView()).setActiveCell(0, 3, 0));
        menu("AutoSum");
        // AutoSum must leave a Formula rather than a plain 6, which is why changing A1 to 10 later
        // gives 10+2+3 = 15.
        assertTrue(sheet().getCellValue(3, 0) instanceof Formula, String.valueOf(sheet().getCellValue(3, 0)));
        assertEquals(6.0, ((Number) shown(3, 0)).doubleValue());
        // it follows its inputs like a typed formula
        type("10", 0, 0);
        assertEquals(15.0, ((Number) shown(3, 0)).doubleValue());
    }

    @Test
    void functionBarCountsTheSelectionInTheStatusBar() throws Exception {
        // B1 = 4, B2 = text x, B3 = 6: COUNT gives 2 and SUM gives 10, the text being skipped by
        // both.
        type("4", 0, 1);
        type("x", 1, 1);
        type("6", 2, 1);
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 1, 2, 1));
            sheet().setSelection(sel);
        });
        // Built directly and handed the context; code 106 selects the status-bar function and the
        // fourth argument chooses which one, 1 for COUNT, 0 for SUM and 7 for MAX.
        SheetActions actions = new SheetActions();
        ((Methods) actions).setMainControl(ctx);
        SwingUtilities.invokeAndWait(() -> actions.perform(106, 0, null, 1, 0)); // COUNT
        SheetView view = (SheetView) ctx.getActiveView();
        // The label list is built a second time only for the failure message.
        assertTrue(labels(view.getStatusBar(), new ArrayList<>()).contains("2"), labels(view.getStatusBar(), new ArrayList<>()).toString());
        SwingUtilities.invokeAndWait(() -> actions.perform(106, 0, null, 0, 0)); // SUM
        assertTrue(labels(view.getStatusBar(), new ArrayList<>()).contains("10"));
        // MAX: shown for the next selection made in the view
        SwingUtilities.invokeAndWait(() -> actions.perform(106, 0, null, 7, 0));
        // B1:B2 holds 4 and x, so the maximum of its numbers is 4.
        SwingUtilities.invokeAndWait(() -> view.select(new CellRange(0, 1, 1, 1)));
        assertTrue(labels(view.getStatusBar(), new ArrayList<>()).contains("4"), labels(view.getStatusBar(), new ArrayList<>()).toString());
    }

    @Test
    void insertFunctionPutsTheNameIntoTheFormulaBeingTyped() throws Exception {
        type("5", 0, 0);
        ProgramDriver.select(ctx, 1, 0);
        // Leaves the editor open with =1+ typed; the menu item inserts SUM( there and the keys
        // that follow finish =1+SUM(A1,3), which gives 1+5+3 = 9.
        ProgramDriver.keys(ctx, "=1+");
        SwingUtilities.invokeAndWait(() -> {
            // Walks Insert, Function and MathTrig through each menu's popup and fires SUM on the
            // event thread without opening the menus.
            JMenu insert = ProgramDriver.find(ctx.getFrame().getJMenuBar(), JMenu.class, "Insert");
            JMenu function = ProgramDriver.find(insert.getPopupMenu(), JMenu.class, "Function");
            JMenu math = ProgramDriver.find(function.getPopupMenu(), JMenu.class, "MathTrig");
            ProgramDriver.find(math.getPopupMenu(), EMenuItem.class, "SUM").perform();
        });
        ProgramDriver.keys(ctx, "A1,3)");
        ProgramDriver.press(ctx, KeyEvent.VK_ENTER, 0);
        assertEquals(9.0, ((Number) shown(1, 0)).doubleValue());
    }

    @Test
    void aFormulaReadsCellsOfAnotherSheet() throws Exception {
        // Writes 5.0 into B3 of the second sheet; the reference uses the name the workbook
        // reports, so other!B3*2 gives 10, and after B4 gets 7 the range sum is 5+7 = 12.
        SwingUtilities.invokeAndWait(() -> book().getSheet(1).setCellValue(2, 1, 5.0));
        String other = book().getSheet(1).getName();
        assertEquals(10.0, num("=" + other + "!B3*2"));
        SwingUtilities.invokeAndWait(() -> book().getSheet(1).setCellValue(3, 1, 7.0));
        assertEquals(12.0, num("=SUM(" + other + "!B3:B4)"));
    }

    private String err(String formula) throws Exception {
        Object v = eval(formula);
        // Returns the error's string form, which the tests compare with texts such as #N/A.
        assertTrue(v instanceof emo.doors.value.ErrorValue, formula + " gave " + v);
        return String.valueOf(v);
    }

    @Test
    void mathFunctionsGiveTheirResults() throws Exception {
        type("2", 0, 0);
        type("3", 1, 0);
        type("4", 2, 0);
        // With A1 to A3 holding 2, 3 and 4: sum 9, product 24, average 3, 10 mod 3 = 1, 2 cubed =
        // 8 and the root of 4 = 2.
        assertEquals(9.0, num("=SUM(A1:A3)"));
        assertEquals(24.0, num("=PRODUCT(A1:A3)"));
        assertEquals(3.0, num("=AVERAGE(A1:A3)"));
        assertEquals(1.0, num("=MOD(10,A2)"));
        assertEquals(8.0, num("=POWER(A1,3)"));
        // INT rounds down, so -3.5 goes to -4, not -3; ROUND takes 2.345 to 2.35 and ROUNDUP takes
        // 2.31 up to 2.4.
        assertEquals(-4.0, num("=INT(-3.5)"));
        assertEquals(2.35, num("=ROUND(2.345,2)"));
        assertEquals(2.4, num("=ROUNDUP(2.31,1)"));
        assertEquals(2.0, num("=SQRT(A3)"));
    }

    @Test
    void textFunctionsGiveTheirResults() throws Exception {
        // The text has 12 characters with the space at position 7, so MID from 4 gives ead and
        // FIND of S from position 2 passes the first S and finds the second at 8.
        type("Spread Sheet", 0, 0);
        assertEquals("Spr", eval("=LEFT(A1,3)"));
        assertEquals("eet", eval("=RIGHT(A1,3)"));
        assertEquals("ead", eval("=MID(A1,4,3)"));
        assertEquals(12.0, num("=LEN(A1)"));
        assertEquals("SPREAD SHEET", eval("=UPPER(A1)"));
        assertEquals(8.0, num("=FIND(\"S\",A1,2)"));
        // TRIM drops leading and trailing spaces and shrinks the inner run to one.
        assertEquals("a b", eval("=TRIM(\"  a   b \")"));
        assertEquals("Spread-Sheet", eval("=SUBSTITUTE(A1,\" \",\"-\")"));
        assertEquals("Spread Sheet!", eval("=A1&\"!\""));
    }

    @Test
    void logicalFunctionsGiveTheirResults() throws Exception {
        type("5", 0, 0);
        assertEquals("big", eval("=IF(A1>3,\"big\",\"small\")"));
        assertEquals(Boolean.TRUE, eval("=AND(A1>1,A1<10)"));
        assertEquals(Boolean.FALSE, eval("=OR(A1>6,NOT(A1=5))"));
        // 1/0 is an error, so IFERROR gives its second argument.
        assertEquals("none", eval("=IFERROR(1/0,\"none\")"));
        // B9 is never written in this test, so ISBLANK is true.
        assertEquals(Boolean.TRUE, eval("=ISBLANK(B9)"));
        assertEquals(Boolean.TRUE, eval("=ISNUMBER(A1)"));
    }

    @Test
    void comparisonsPutNumbersBeforeTextsAndTextsBeforeLogicalValues() throws Exception {
        // Typed TRUE becomes a logical value, not text: it differs from 1 and ranks above both the
        // number 1000 and the text z.
        type("TRUE", 0, 0);
        assertEquals(Boolean.FALSE, eval("=A1=1"));
        assertEquals(Boolean.TRUE, eval("=A1>1000"));
        assertEquals(Boolean.TRUE, eval("=\"z\"<A1"));
        assertEquals(Boolean.TRUE, eval("=B9=FALSE"), "an empty cell is FALSE beside a logical value");
        // The empty B9 counts as FALSE here as well, and FALSE sorts below TRUE.
        assertEquals(Boolean.TRUE, eval("=B9<A1"));
    }

    @Test
    void lookupFunctionsFindInTheirTables() throws Exception {
        // Table A1:B3 holds pear 3, apple 7 and plum 5, unsorted, with FALSE and 0 asking for
        // exact matches.
        String[][] rows = {{"pear", "3"}, {"apple", "7"}, {"plum", "5"}};
        for (int r = 0; r < rows.length; r++) {
            type(rows[r][0], r, 0);
            type(rows[r][1], r, 1);
        }
        assertEquals(7.0, num("=VLOOKUP(\"apple\",A1:B3,2,FALSE)"));
        assertEquals(3.0, num("=MATCH(\"plum\",A1:A3,0)"));
        // Row 3, column 2 is plum's 5; MATCH(7,B1:B3,0) gives 2, and INDEX of A1:A3 at 2 is apple.
        assertEquals(5.0, num("=INDEX(A1:B3,3,2)"));
        assertEquals("apple", eval("=INDEX(A1:A3,MATCH(7,B1:B3,0))"));
        // HLOOKUP searches the first row, pear and 3, finds pear in column 1 and returns row 2 of
        // that column, apple.
        assertEquals("apple", eval("=HLOOKUP(\"pear\",A1:B3,1+1,FALSE)"));
        // fig is absent, giving #N/A; column 3 lies outside the two-column table, giving #REF!.
        assertEquals("#N/A", err("=VLOOKUP(\"fig\",A1:B3,2,FALSE)"));
        assertEquals("#REF!", err("=VLOOKUP(\"pear\",A1:B3,3,FALSE)"));
    }

    @Test
    void dateFunctionsCountDaysFromTheSerialBase() throws Exception {
        // Serial numbers count days from 1899-12-30, the base TODAY is compared with below, so
        // 2024-03-15 is 45366.
        assertEquals(45366.0, num("=DATE(2024,3,15)"));
        assertEquals(2024.0, num("=YEAR(DATE(2024,3,15))"));
        assertEquals(3.0, num("=MONTH(45366)"));
        assertEquals(15.0, num("=DAY(45366)"));
        // January has 31 days, so the two serials differ by 31.
        assertEquals(31.0, num("=DATE(2024,2,1)-DATE(2024,1,1)"));
        assertEquals((double) java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1899, 12, 30),
                java.time.LocalDate.now()), num("=TODAY()"));
    }

    @Test
    void errorValuesOfBadArguments() throws Exception {
        // Text in arithmetic gives #VALUE!, a zero divisor in MOD gives #DIV/0!, the root of a
        // negative gives #NUM! and a negative count for LEFT gives #VALUE!.
        assertEquals("#VALUE!", err("=\"a\"+1"));
        assertEquals("#DIV/0!", err("=MOD(1,0)"));
        assertEquals("#NUM!", err("=SQRT(-1)"));
        assertEquals("#VALUE!", err("=LEFT(\"abc\",-1)"));
        // an error in an input reaches the formulas that use it
        type("=1/0", 0, 0);
        assertEquals("#DIV/0!", err("=A1*2"));
        assertEquals("#DIV/0!", err("=SUM(A1,1)"));
    }
}

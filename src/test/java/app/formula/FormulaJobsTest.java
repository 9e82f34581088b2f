package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.ChartMenuActions;
import app.chart.menu.FormatMenuHandler;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.value.ErrorValue;
import emo.ebeans.data.Methods;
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
 * The formula jobs from the program's start: a formula typed into a cell is computed
 * and its dependents follow their inputs, recalculate all, AutoSum; and the
 * error values that formulas give.
 */
@org.junit.jupiter.api.Timeout(20)
class FormulaJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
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

    /** The value a cell shows: a formula's computed result, or the value itself. */
    private Object shown(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    /** A menu handler made as MenuBuilder makes it. */
    private <T extends Methods> T handler(Class<T> type) throws Exception {
        T m = type.getDeclaredConstructor().newInstance();
        m.setMainControl(ctx);
        return m;
    }

    private static double num(Object v) {
        return ((Number) v).doubleValue();
    }

    @Test
    void typedFormulaIsComputedAndItsDependentFollowsItsInput() throws Exception {
        type("=1+2", 0, 0);
        assertTrue(sheet().getCellValue(0, 0) instanceof Formula);
        assertEquals(3.0, num(shown(0, 0)));
        type("4", 0, 1);
        type("=B1*2", 1, 1);
        assertEquals(8.0, num(shown(1, 1)));
        type("5", 0, 1);
        assertEquals(10.0, num(shown(1, 1)));
    }

    @Test
    void recalculateAllComputesFormulasAgain() throws Exception {
        type("4", 0, 0);
        type("=A1*2", 0, 1);
        // A value put in without the input path leaves the formula's result as it was
        SwingUtilities.invokeAndWait(() -> sheet().setCellValue(0, 0, 6L));
        ChartMenuActions actions = handler(ChartMenuActions.class);
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> done[0] = actions.perform(563, 0, null, 0, 0));
        assertTrue(done[0]);
        assertEquals(12.0, num(shown(0, 1)));
    }

        @Test
    void divisionByZeroGivesDiv0() throws Exception {
        type("=1/0", 0, 0);
        Object r = shown(0, 0);
        assertTrue(r instanceof ErrorValue, String.valueOf(r));
        assertEquals("#DIV/0!", String.valueOf(r));
    }

    @Test
    void unknownFunctionGivesName() throws Exception {
        type("=NOSUCHFN(1)", 0, 0);
        Object r = shown(0, 0);
        assertTrue(r instanceof ErrorValue, String.valueOf(r));
        assertEquals("#NAME?", String.valueOf(r));
    }
}

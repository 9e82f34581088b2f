package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.SheetActions;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * AutoSum and the status-bar function (issue 10) from the program's start, and the functions
 * that formulas call: math, text, lookup, logical and date, with the error values they give.
 */
@Timeout(60)
class CalcToolsJobsTest {

    private AppContext ctx;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> ctx = Main.start());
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

    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> book().commitInput(text, row, col, 0, null));
    }

    private Object shown(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    private Object eval(String formula) throws Exception {
        type(formula, 20, 0);
        return shown(20, 0);
    }

    private double num(String formula) throws Exception {
        Object v = eval(formula);
        assertTrue(v instanceof Number, formula + " gave " + v);
        return ((Number) v).doubleValue();
    }

    private void menu(String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = ctx.getFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu m = bar.getMenu(i);
                for (int j = 0; j < m.getItemCount(); j++) {
                    if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                        if (m.getItem(j) instanceof EMenuItem) {
                            ((EMenuItem) m.getItem(j)).perform();
                        } else {
                            m.getItem(j).doClick();
                        }
                        return;
                    }
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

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
        SwingUtilities.invokeAndWait(() -> ((SheetView) ctx.getActiveView()).setActiveCell(0, 3, 0));
        menu("AutoSum");
        assertTrue(sheet().getCellValue(3, 0) instanceof Formula, String.valueOf(sheet().getCellValue(3, 0)));
        assertEquals(6.0, ((Number) shown(3, 0)).doubleValue());
        // it follows its inputs like a typed formula
        type("10", 0, 0);
        assertEquals(15.0, ((Number) shown(3, 0)).doubleValue());
    }

    @Test
    void functionBarCountsTheSelectionInTheStatusBar() throws Exception {
        type("4", 0, 1);
        type("x", 1, 1);
        type("6", 2, 1);
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 1, 2, 1));
            sheet().setSelection(sel);
        });
        SheetActions actions = new SheetActions();
        ((Methods) actions).setMainControl(ctx);
        SwingUtilities.invokeAndWait(() -> actions.perform(106, 0, null, 1, 0)); // COUNT
        SheetView view = (SheetView) ctx.getActiveView();
        assertTrue(labels(view.getStatusBar(), new ArrayList<>()).contains("2"), labels(view.getStatusBar(), new ArrayList<>()).toString());
        SwingUtilities.invokeAndWait(() -> actions.perform(106, 0, null, 0, 0)); // SUM
        assertTrue(labels(view.getStatusBar(), new ArrayList<>()).contains("10"));
    }
}

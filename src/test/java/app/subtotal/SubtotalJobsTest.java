/*
 * Drives the Subtotals dialog and the outline commands of the Data menu on a live application
 * window, then checks the result in the sheet model and in the painted view. Each test starts a
 * fresh application on the event thread and disposes its frame afterwards. Every sheet and dialog
 * call goes through invokeAndWait or invokeLater, so Swing state is touched only on that thread.
 * The subtotal tests build the same four-row Region and Sales list, open the dialog through the
 * pivot handler's command, set its controls and press its buttons. They then check the rows, the
 * hidden flags and the gray outline pixels.
 */
package app.subtotal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.chart.menu.PivotMenuHandler;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Subtotals (PivotMenuHandler 530) insert a SUBTOTAL row under each group and remove them again. */
@Timeout(60)
class SubtotalJobsTest {

    /**
     * Application under test; it stays null when start stops before Main.start runs, which close
     * checks.
     */
    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails on a machine without a screen, since the tests open real windows
        // and read painted pixels.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with 0 at once, so a prompt raised during a command cannot
        // hold the event thread until the timeout.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is a static field, so it is cleared here or later code in the same run
        // would inherit the automatic answer.
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    private SubtotalDialog open() throws Exception {
        // invokeLater rather than invokeAndWait keeps the test thread free even if perform does
        // not return while the dialog is up.
        SwingUtilities.invokeLater(() -> {
            PivotMenuHandler h = new PivotMenuHandler();
            h.setMainControl(main);
            h.perform(530, 0, null, 0, 0);
        });
        // Polls 100 times, 50 ms apart (about five seconds), and returns the first showing
        // SubtotalDialog among all open windows.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof SubtotalDialog && w.isShowing()) {
                    return (SubtotalDialog) w;
                }
            }
        }
        throw new AssertionError("the subtotal dialog did not open");
    }

    /**
     * A Formula gives its computed value and a Number converts directly; anything else is parsed
     * from its text, so non-numeric text throws NumberFormatException.
     */
    private static double num(Object v) {
        if (v instanceof app.model.sheet.Formula) {
            v = ((app.model.sheet.Formula) v).getValue();
        }
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    @Test
    void subtotalsMenuInsertsASumUnderEachGroupAndRemoveAllTakesThemOut() throws Exception {
        // One-element array so the lambda on the event thread can hand the sheet back to the test
        // thread, since a captured local must be effectively final.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            // A header over two East records and one West record, then selected as rows 0 to 3 in
            // columns 0 and 1.
            Object[][] data = {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}};
            for (int r = 0; r < data.length; r++) {
                sheet.setCellValue(r, 0, data[r][0]);
                sheet.setCellValue(r, 1, data[r][1]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 3, 1));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        SubtotalDialog d = open();
        SwingUtilities.invokeAndWait(() -> {
            // Groups on column 0 and subtotals column 1 with the first function, with the
            // summaries placed below each group.
            d.groupCombo.setSelectedIndex(0);
            d.functionCombo.setSelectedIndex(0);
            d.columnList.setSelectedIndex(1);
            d.belowBox.setSelected(true);
            d.ok.doClick();
        });
        // An empty invokeAndWait returns only after every event queued before it has run, so work
        // posted by the OK click is done before the cells are read.
        SwingUtilities.invokeAndWait(() -> { });
        // East's total 10+20=30 goes in row 3 and pushes West to row 4. West's own total of 5
        // lands in row 5, and the grand total 30+5=35 lands in row 6.
        assertEquals(30.0, num(s[0].getCellValue(3, 1)));
        assertEquals("West", String.valueOf(s[0].getCellValue(4, 0)));
        assertEquals(5.0, num(s[0].getCellValue(5, 1)));
        assertEquals(35.0, num(s[0].getCellValue(6, 1)));

        // Remove All is run on the seven-row block that now stands in rows 0 to 6.
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 6, 1));
            s[0].setSelection(sel);
        });
        SubtotalDialog again = open();
        SwingUtilities.invokeAndWait(() -> again.removeAll.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        // With the three summary rows gone, West is back in row 3 and row 4 is empty again.
        assertEquals("West", String.valueOf(s[0].getCellValue(3, 0)));
        assertNull(s[0].getCellValue(4, 1));
    }

    @Test
    void subtotalsMakeAnOutlineThatHideAndShowDetailCollapseAndExpand() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
            Object[][] data = {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}};
            for (int r = 0; r < data.length; r++) {
                sheet.setCellValue(r, 0, data[r][0]);
                sheet.setCellValue(r, 1, data[r][1]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(0, 0, 3, 1));
            sheet.setSelection(sel);
            s[0] = sheet;
        });
        SubtotalDialog d = open();
        SwingUtilities.invokeAndWait(() -> {
            d.groupCombo.setSelectedIndex(0);
            d.columnList.setSelectedIndex(1);
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        // The gray pixel is sampled at x=3, at the vertical middle of the first East row.
        java.awt.Rectangle east = main.getActiveView().getCellBounds(1, 0);
        assertEquals(java.awt.Color.GRAY.getRGB(), ProgramDriver.paint(main.getActiveView()).getRGB(3, east.y + east.height / 2),
                "the outline is painted beside the East rows");
        // Puts the active cell in the first East record, the group Hide Detail is to act on.
        ProgramDriver.select(main, 1, 0);
        java.awt.Rectangle[] dirty = new java.awt.Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            // Flushes any repaint already pending, so the dirty region read after the click comes
            // only from Hide Detail.
            javax.swing.RepaintManager.currentManager(main.getActiveView()).paintDirtyRegions();
            // Finds the Hide Detail item by its text in the menu at index 6 of the menu bar and
            // clicks it, still on the event thread.
            for (java.awt.Component c : main.getFrame().getJMenuBar().getMenu(6).getMenuComponents()) {
                if (c instanceof javax.swing.JMenuItem && "Hide Detail".equals(((javax.swing.JMenuItem) c).getText())) {
                    ((javax.swing.JMenuItem) c).doClick();
                }
            }
            // Read before the event thread moves on, so a non-empty region means the command
            // itself asked for the repaint.
            dirty[0] = javax.swing.RepaintManager.currentManager(main.getActiveView()).getDirtyRegion(main.getActiveView());
        });
        assertFalse(dirty[0].isEmpty(), "the view is repainted at once");
        // The East records in rows 1 and 2 collapse, while row 3 with East's total and row 4 with
        // West stay visible.
        assertTrue(s[0].isRowHidden(1) && s[0].isRowHidden(2), "the East rows collapse");
        assertFalse(s[0].isRowHidden(3) || s[0].isRowHidden(4), "the East total and the West rows stay");
        assertTrue(ProgramDriver.menu(main, "Show Detail"));
        assertFalse(s[0].isRowHidden(1) || s[0].isRowHidden(2), "the East rows expand");
    }

    @Test
    void groupDrawsTheOutlineBesideTheSelectedRowsFromTheFirstAndUngroupTakesItAway() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            // Rows 0 to 2 of column 0, so the group starts at the very first row of the sheet.
            sel.add(new CellRange(0, 0, 2, 0));
            main.getActiveView().getWorkbook().getActiveSheet().setSelection(sel);
        });
        assertTrue(ProgramDriver.menu(main, "Group"));
        java.awt.Rectangle first = main.getActiveView().getCellBounds(0, 0);
        int y = first.y + first.height / 2;
        assertEquals(java.awt.Color.GRAY.getRGB(), ProgramDriver.paint(main.getActiveView()).getRGB(3, y), "the line beside row 1");
        assertTrue(ProgramDriver.menu(main, "Ungroup"));
        // After Ungroup, the pixel sampled at the same point must be some other colour.
        assertFalse(java.awt.Color.GRAY.getRGB() == ProgramDriver.paint(main.getActiveView()).getRGB(3, y), "no line after Ungroup");
    }

    /** Data > Group on the range; gives the level buttons the view shows then. */
    private app.ui.pagenav.PageButtonBar group(SheetModel sheet, CellRange range) throws Exception {
        SwingUtilities.invokeAndWait(() -> sheet.setSelection(new Vector<CellRange>(java.util.List.of(range))));
        assertTrue(ProgramDriver.menu(main, "Group"));
        // The view is painted before the lookup, so the bar is placed before its bounds are
        // checked.
        ProgramDriver.paint(main.getActiveView());
        return ProgramDriver.find(main.getActiveView(), app.ui.pagenav.PageButtonBar.class, null);
    }

    @Test
    void theOutlineLevelButtonsBesideTheRowHeaderCollapseAndExpandTheGroupedRows() throws Exception {
        SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
        app.ui.pagenav.PageButtonBar bar = group(sheet, new CellRange(1, 0, 3, 0));
        // Rows 1 to 3 form one group level, which gives two buttons, 1 and 2.
        assertEquals(2, bar.getButtonCount(), "one level of groups: buttons 1 and 2");
        // The bar must fit in the corner where the headers meet: its right edge within the header
        // width and its top above the header height.
        assertTrue(bar.getX() + bar.getWidth() <= main.getActiveView().getHeaderWidth() && bar.getY() < main.getActiveView().getHeaderHeight());
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        // Level 1 hides rows 1 through 3, while rows 0 and 4, outside the group, stay.
        assertTrue(sheet.isRowHidden(1) && sheet.isRowHidden(3), "level 1 shows the rows outside the groups only");
        assertFalse(sheet.isRowHidden(0) || sheet.isRowHidden(4));
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "2").doClick());
        assertFalse(sheet.isRowHidden(1) || sheet.isRowHidden(2) || sheet.isRowHidden(3), "level 2 shows every row");
    }

    @Test
    void groupedWholeColumnsGetLevelButtonsAboveTheColumnHeader() throws Exception {
        SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
        // Rows 0 through 1048575 in columns 1 and 2, the range the test treats as whole columns,
        // so the group is a column group.
        app.ui.pagenav.PageButtonBar bar = group(sheet, new CellRange(0, 1, 1048575, 2));
        // The bar must end at least 20 pixels above the top of A1, that is above the column
        // header.
        assertTrue(bar.getY() + bar.getHeight() <= main.getActiveView().getCellBounds(0, 0).y - 20, "above the column header");
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        assertTrue(sheet.isColumnHidden(1) && sheet.isColumnHidden(2) && !sheet.isColumnHidden(3), "level 1 hides the grouped columns");
        assertFalse(sheet.isRowHidden(0), "the rows stay");
    }
}

/*
 * Runs Data > Subtotals..., Group, Clear Outline, Outline Settings..., Auto Outline and Hide and
 * Show Detail through ProgramDriver the way a user would. It then checks what cells and the
 * formula bar show, which rows and columns are hidden, the row breaks, undo and redo, and label
 * style. Each test starts the application through ProgramDriver and closes everything afterwards.
 * Most tests fill the same four-row Region and Sales list at A1 and open the dialog with only one
 * cell of the list selected; the subtotals helper wraps that path. Code counts rows from 0, while
 * A1 names in messages and formulas count from 1.
 */
package app.subtotal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Subtotals... and the outline commands of the Data menu, as a user runs them. */
@Timeout(60)
class SubtotalsJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
    }

    @Test
    void subtotalsWithTheSummaryAboveTheDataKeepEveryRecord() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 0, 3, 1)));
        SubtotalDialog d = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.groupCombo.setSelectedIndex(0);
            // Function index 3 with summaries above the records; the expected values below show it
            // picks the largest value.
            d.functionCombo.setSelectedIndex(3);
            d.columnList.setSelectedIndex(1);
            d.belowBox.setSelected(false);
        });
        ProgramDriver.pressLater(d, UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.idle(main);
        // the grand total, then each group's maximum above its records
        Object[] sales = {"Sales", 20.0, 20.0, 10.0, 20.0, 5.0, 5.0};
        // A null entry only skips the column A check for that row, it does not require an empty
        // cell, so the summary labels go unchecked here.
        Object[] region = {"Region", null, null, "East", "East", null, "West"};
        // Row 1 holds the grand total, the largest of 10, 20 and 5, which is 20. East's summary
        // row 2 holds 20 above its records in rows 3 and 4, and West's summary row 5 holds 5 above
        // row 6.
        for (int r = 0; r < sales.length; r++) {
            // The message names the cell in A1 style, so index r=0 is reported as B1.
            assertEquals(sales[r], ProgramDriver.shown(main, r, 1), "B" + (r + 1));
            if (region[r] != null) {
                assertEquals(region[r], ProgramDriver.shown(main, r, 0), "A" + (r + 1));
            }
        }
        // East's records sit in rows 3 and 4, which is B4:B5 in A1 style, and the cell must hold
        // the SUBTOTAL formula itself, not just its value.
        assertEquals("=SUBTOTAL(4,B4:B5)", String.valueOf(ProgramDriver.sheet(main).getCellValue(2, 1)));
        assertEquals(true, ProgramDriver.sheet(main).getCellValue(2, 1) instanceof Formula);
    }

    @Test
    void clearOutlineTakesAwayAColumnGroupAndShowsItsColumns() throws Exception {
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(0, 1, 1048575, 2)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.paint(main.getActiveView());
        app.ui.pagenav.PageButtonBar bar = ProgramDriver.find(main.getActiveView(), app.ui.pagenav.PageButtonBar.class, null);
        // Collapses to level 1 first, so Clear Outline has hidden columns to bring back.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        assertTrue(ProgramDriver.sheet(main).isColumnHidden(1), "level 1 hides the grouped columns");
        // Selects A1, in column 0 outside the grouped columns, before clearing.
        ProgramDriver.select(main, 0, 0);
        assertTrue(ProgramDriver.menu(main, "Clear Outline"));
        ProgramDriver.paint(main.getActiveView());
        assertFalse(ProgramDriver.sheet(main).isColumnHidden(1) || ProgramDriver.sheet(main).isColumnHidden(2), "the columns show again");
        app.ui.pagenav.PageButtonBar after = ProgramDriver.find(main.getActiveView(), app.ui.pagenav.PageButtonBar.class, null);
        // Either no bar remains in the view or the one found is no longer on screen.
        assertTrue(after == null || !after.isShowing(), "no level buttons stay");
    }

    /** What the formula bar shows for the cell, selected. */
    private String bar(int row, int col) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Selecting and reading happen in one event-thread call, so the text is the formula
            // bar's content for this cell, such as =B5 rather than its value.
            main.getActiveView().selectCell(0, row, col);
            text[0] = main.getFormulaBar().getText();
        });
        return text[0];
    }

    @Test
    void aFormulaReadingTheListFollowsItsRowsThroughSubtotalsAndRemoveAll() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}}, 0, 0);
        // D1 reads B4, West's sales, before any subtotal is inserted.
        ProgramDriver.edit(main, "=B4", 0, 3);
        // Only A2 is selected, so the subtotal is started from a single cell of the list.
        ProgramDriver.select(main, 1, 0);
        SubtotalDialog d = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.groupCombo.setSelectedIndex(0);
            d.functionCombo.setSelectedIndex(0);
            d.columnList.setSelectedIndex(1);
            d.belowBox.setSelected(true);
        });
        ProgramDriver.pressLater(d, UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.idle(main);
        // East's total went in at row 4: West's sales are in B5 now
        assertEquals("West", ProgramDriver.shown(main, 4, 0));
        // Inserting East's total at row index 3 shifts West down one row, so the reference follows
        // to B5 and D1 still shows 5.
        assertEquals("=B5", bar(0, 3));
        assertEquals(5.0, ProgramDriver.shown(main, 0, 3));
        ProgramDriver.select(main, 1, 0);
        SubtotalDialog again = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        ProgramDriver.pressLater(again, "Remove All");
        ProgramDriver.idle(main);
        assertEquals("West", ProgramDriver.shown(main, 3, 0));
        // Remove All deletes the inserted row, and the reference moves back to B4.
        assertEquals("=B4", bar(0, 3));
        assertEquals(5.0, ProgramDriver.shown(main, 0, 3));
    }

    /** Region and sales with a sum under (or over) each region by Data > Subtotals...; the active cell then on row. */
    private void subtotals(boolean below) throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        SubtotalDialog d = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.groupCombo.setSelectedIndex(0);
            d.functionCombo.setSelectedIndex(0);
            d.columnList.setSelectedIndex(1);
            // below chooses whether each summary row follows or precedes its group's records.
            d.belowBox.setSelected(below);
        });
        ProgramDriver.pressLater(d, UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.idle(main);
    }

    /**
     * One character per row from 0 to rows-1, H for hidden and . for shown, so ".HH...." reads as
     * rows 1 and 2 hidden.
     */
    private String hidden(int rows) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            b.append(ProgramDriver.sheet(main).isRowHidden(r) ? 'H' : '.');
        }
        return b.toString();
    }

    @Test
    void hideDetailOnASubtotalRowCollapsesTheRecordsItSums() throws Exception {
        subtotals(true);
        assertEquals("East 求和", ProgramDriver.shown(main, 3, 0));
        // Selects B4, the East summary row the label check just placed at row 3.
        ProgramDriver.select(main, 3, 1);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        // Only East's records in rows 1 and 2 hide; its summary, West's rows and the grand total
        // stay.
        assertEquals(".HH....", hidden(7), "East's records only");
        assertTrue(ProgramDriver.menu(main, "Show Detail"));
        assertEquals(".......", hidden(7));
    }

    @Test
    void undoTakesBackTheSubtotalsOnlyAndRedoPutsThemBack() throws Exception {
        // Typing in D1 before the subtotals, a separate step the single undo must leave alone.
        ProgramDriver.edit(main, "note", 0, 3);
        subtotals(true);
        assertEquals("East 求和", ProgramDriver.shown(main, 3, 0));
        // A single Ctrl+Z has to take back the whole subtotal run, cells and outline together.
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("West", ProgramDriver.shown(main, 3, 0), "the list as it was");
        assertEquals(null, ProgramDriver.shown(main, 4, 1));
        // Row 1 has outline level 0 after undo, so the grouping went out with the inserted rows.
        assertEquals(0, app.sheet.action.outline.OutlineCommands.getLevel(ProgramDriver.sheet(main), 1), "no outline");
        assertEquals("note", ProgramDriver.shown(main, 0, 3), "the typing before stays");
        // Ctrl+Y brings back the whole run, down to the grand total of 35 in row 6.
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("East 求和", ProgramDriver.shown(main, 3, 0));
        assertEquals(35.0, ProgramDriver.shown(main, 6, 1));
    }

    @Test
    void removeAllTakesAwayThePageBreaksBetweenTheGroups() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        SubtotalDialog d = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.columnList.setSelectedIndex(1);
            // Only the column and the page-break box are set; the group and function stay as the
            // dialog offers them.
            d.pageBreakBox.setSelected(true);
        });
        ProgramDriver.pressLater(d, UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.idle(main);
        // East's sum sits at row 3 and West's at row 5, so the breaks at 4 and 6 fall right after
        // each sum.
        assertEquals("[4, 6]", String.valueOf(ProgramDriver.sheet(main).getRowBreaks()), "under East's and West's sums");
        ProgramDriver.select(main, 1, 0);
        ProgramDriver.pressLater(ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class), "Remove All");
        ProgramDriver.idle(main);
        assertEquals("[]", String.valueOf(ProgramDriver.sheet(main).getRowBreaks()));
    }

    @Test
    void undoOfSubtotalsTakesTheirPageBreaksAwayAndRedoPutsThemBack() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Region", "Sales"}, {"East", 10.0}, {"East", 20.0}, {"West", 5.0}}, 0, 0);
        ProgramDriver.select(main, 1, 0);
        SubtotalDialog d = ProgramDriver.later(main, "Subtotals...", SubtotalDialog.class);
        SwingUtilities.invokeAndWait(() -> d.pageBreakBox.setSelected(true));
        ProgramDriver.pressLater(d, UIManager.getString("OptionPane.okButtonText"));
        ProgramDriver.idle(main);
        assertTrue(ProgramDriver.menu(main, "Undo"));
        // The breaks and West's row are joined into one string so a single assertion reports both;
        // after undo no break remains and West is back at row 3.
        assertEquals("[] West", ProgramDriver.sheet(main).getRowBreaks() + " " + ProgramDriver.shown(main, 3, 0));
        assertTrue(ProgramDriver.menu(main, "Redo"));
        // After redo both breaks return and West is pushed down to row 4 again.
        assertEquals("[4, 6] West", ProgramDriver.sheet(main).getRowBreaks() + " " + ProgramDriver.shown(main, 4, 0));
    }

    @Test
    void hideDetailOnASubtotalRowAboveItsRecordsCollapsesThem() throws Exception {
        subtotals(false);
        // With summaries above, the grand total is in row 1, East's summary in row 2 and its
        // records in rows 3 and 4.
        assertEquals("East 求和", ProgramDriver.shown(main, 2, 0));
        ProgramDriver.select(main, 2, 1);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertEquals("...HH..", hidden(7), "East's records only");
    }

    @Test
    void outlineSettingsSummaryRowsAboveMakeHideDetailCollapseTheRowsUnderTheSummary() throws Exception {
        // Row 0 stands over two detail rows and one row after them; only rows 1 and 2 are grouped.
        ProgramDriver.fill(main, new Object[][] {{"Total"}, {"a"}, {"b"}, {"next"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> main.getActiveView().setSelection(new CellRange(1, 0, 2, 0)));
        assertTrue(ProgramDriver.menu(main, "Group"));
        ProgramDriver.later(main, "Outline Settings...");
        javax.swing.JCheckBox below = ProgramDriver.find(ProgramDriver.dialog(), javax.swing.JCheckBox.class, "Summary rows below detail");
        javax.swing.JOptionPane pane = (javax.swing.JOptionPane) SwingUtilities.getAncestorOfClass(javax.swing.JOptionPane.class, below);
        SwingUtilities.invokeAndWait(() -> {
            below.setSelected(false);
            // Setting the option pane's value to OK_OPTION ends its dialog the same way pressing
            // its OK button does.
            pane.setValue(javax.swing.JOptionPane.OK_OPTION);
        });
        ProgramDriver.idle(main);
        // With summary rows now above the detail, Hide Detail on row 0 collapses the group below
        // it.
        ProgramDriver.select(main, 0, 0);
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        assertEquals(".HH.", hidden(4), "the grouped rows under the summary row");
    }

    @Test
    void autoOutlineGroupsTheRowsATotalSumsAndLeavesTheHeaderOut() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Item", "Qty"}, {"a", 1.0}, {"b", 2.0}}, 0, 0);
        // The total goes in B4 under the two items and sums B2 and B3, the rows Auto Outline
        // should group.
        ProgramDriver.edit(main, "=SUM(B2:B3)", 3, 1);
        ProgramDriver.select(main, 3, 1);
        assertTrue(ProgramDriver.menu(main, "Auto Outline"));
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        // Rows 1 and 2 collapse, and the header in row 0 is not pulled into the group.
        assertEquals(".HH.", hidden(4), "the header and the total show");
    }

    @Test
    void autoOutlineTakesNoRowWhoseFormulaReadsItsOwnRowForASummary() throws Exception {
        ProgramDriver.fill(main, new Object[][] {{"Item", "Qty"}, {"a", 1.0}, {"b", 2.0}}, 0, 0);
        // Column C, from C2 down, gets =B2*2 and =B3*2, each reading its own row, and then a SUM
        // of those two in C4.
        ProgramDriver.edit(main, new String[][] {{"=B2*2"}, {"=B3*2"}, {"=SUM(C2:C3)"}}, 1, 2);
        // B4 sums B2 and B3 with a plus sign rather than SUM.
        ProgramDriver.edit(main, "=B2+B3", 3, 1);
        ProgramDriver.select(main, 3, 1);
        assertTrue(ProgramDriver.menu(main, "Auto Outline"));
        assertTrue(ProgramDriver.menu(main, "Hide Detail"));
        // Rows 1 and 2 hold formulas that read only their own row, so they count as detail rather
        // than summaries, and the one group is rows 1 and 2 under row 3.
        assertEquals(".HH.", hidden(4), "the rows the total row sums collapse under it");
    }

    @Test
    void theSubtotalLabelsAreBold() throws Exception {
        subtotals(true);
        app.model.sheet.StyleTable styles = ProgramDriver.book(main).getStyleTable();
        app.model.sheet.SheetModel sheet = ProgramDriver.sheet(main);
        assertEquals("East 求和", ProgramDriver.shown(main, 3, 0));
        // Each cell's style index is looked up in the workbook's style table to read its bold
        // flag: row 3's East label and row 6's grand-total label are bold, a record in row 1 is
        // not.
        assertTrue(styles.getStyle(sheet.getStyleIndex(3, 0)).bold, "East 求和");
        assertTrue(styles.getStyle(sheet.getStyleIndex(6, 0)).bold, "the grand total's label");
        assertFalse(styles.getStyle(sheet.getStyleIndex(1, 0)).bold, "a record");
    }
}

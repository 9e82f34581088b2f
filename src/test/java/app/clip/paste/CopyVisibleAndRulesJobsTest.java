/*
 * Tests drive the running spreadsheet through ProgramDriver on a filtered five-row list and on a
 * cell carrying a validation rule. Each test sets selections on the Swing event thread, then acts
 * by keys, menus or mouse drags. It checks what the cells show, what Undo and Redo restore, and
 * that the message list passed to answer stays empty.
 */
package app.clip.paste;

import static emo.system.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.sheet.edit.DataValidation;
import app.sheet.validation.CellValidator;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Ctrl+C of a filtered list copies its shown rows only, Edit > Delete Rows deletes them only, Delete
 * and Clear Contents clear their cells only; Ctrl+V carries a cell's validation rule.
 */
@Timeout(60)
class CopyVisibleAndRulesJobsTest {

    private AppContext app;
    /**
     * Handed to answer in open; several tests assert it is still "[]" to show that no message box
     * came up during the action.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void open() throws Exception {
        // A headless run skips every test here, because they need real windows, keys and mouse
        // events.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        answer(messages, 0);
        app = start();
    }

    @AfterEach
    void close() throws Exception {
        // Cleared so the answerer installed in open does not carry over into a later test class.
        MessageBox.answerer = null;
        closeAll();
    }

    private void copyTo(CellRange from, int row, int col) throws Exception {
        // The selection is set through invokeAndWait so the view is only touched on the event
        // thread, and is in place before Ctrl+C is pressed.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(from));
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        select(app, row, col);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    }

    /** A list Fruit/n filtered on apple by its AutoFilter: rows 3 (pear) and 5 (plum) hidden. */
    private void filterOnApple() throws Exception {
        fill(app, new Object[][] {{"Fruit", "n"}, {"apple", 1.0}, {"pear", 2.0}, {"apple", 3.0}, {"plum", 4.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 4, 1)));
        menu(app, "AutoFilter");
        clickArrow(app, 0, 0);
        // The dropdown's entries are searched rather than indexed, so the test does not depend on
        // their order.
        JList list = openList();
        int apple = 0;
        while (!"apple".equals(list.getModel().getElementAt(apple))) {
            apple++;
        }
        pick(list, apple);
        // Row indices are zero-based, so hidden rows 2 and 4 are pear and plum. Polling until both
        // are hidden lets the filter finish before the test acts.
        until(() -> "rows 3 and 5 filtered out", () -> sheet(app).isRowHidden(2) && sheet(app).isRowHidden(4));
    }

    /**
     * Joins rows 0 to 4 of one column with commas, so an empty cell reads "null"; for example,
     * column 0 before any change gives "Fruit,apple,pear,apple,plum".
     */
    private String column(int col) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < 5; r++) {
            b.append(r == 0 ? "" : ",").append(shown(app, r, col));
        }
        return b.toString();
    }

    @Test
    void copyOfAFilteredListLeavesTheHiddenRowsOut() throws Exception {
        filterOnApple();
        // A1:A5 is copied with two rows hidden, so only three values reach D1:D3 and D4:D5 stay
        // empty.
        copyTo(new CellRange(0, 0, 4, 0), 0, 3);
        assertEquals("[Fruit, apple, apple, null, null]",
                java.util.Arrays.toString(new Object[] {shown(app, 0, 3), shown(app, 1, 3), shown(app, 2, 3), shown(app, 3, 3), shown(app, 4, 3)}));
        assertEquals("[]", messages.toString());
    }

    @Test
    void deleteRowsOnAFilteredListDeletesItsShownRowsOnly() throws Exception {
        filterOnApple();
        // B2:B5 spans the shown apple rows and the hidden pear and plum rows.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 1, 4, 1)));
        menu(app, "Delete Rows");
        // Only the apple rows at indices 1 and 3 go, so pear and plum move up and the last two
        // rows end empty.
        assertEquals("Fruit,pear,plum,null,null", column(0));
        menu(app, "Undo");
        assertEquals("Fruit,apple,pear,apple,plum", column(0));
        assertEquals("[]", messages.toString());
    }

    @Test
    void deleteAndClearContentsOnAFilteredListClearItsShownCellsOnly() throws Exception {
        filterOnApple();
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 1, 4, 1)));
        press(app, KeyEvent.VK_DELETE, 0);
        // Delete clears only B2 and B4; the hidden 2.0 and 4.0 stay.
        assertEquals("n,null,2.0,null,4.0", column(1));
        menu(app, "Undo");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 0, 4, 0)));
        menu(app, "Clear Contents");
        assertEquals("Fruit,null,pear,null,plum", column(0));
        // Column B still holds 1.0 and 3.0, which proves that the Undo above brought back what
        // Delete cleared before Clear Contents ran.
        assertEquals("n,1.0,2.0,3.0,4.0", column(1));
    }

    /** A list rule red,green on A1. */
    private void listRuleOnA1() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DataValidation dv = new DataValidation(sheet(app).getWorkbook());
            dv.setAllowType(3);
            dv.setMinimum("red,green");
            ((emo.sheet.PivotContainer) sheet(app)).setValidation(0, 0, 1, 1, dv, false);
        });
    }

    @Test
    void pasteCarriesTheValidationAndRedoBringsItBack() throws Exception {
        listRuleOnA1();
        type(app, "red", 0, 0);
        copyTo(new CellRange(0, 0, 0, 0), 0, 2);
        // Column index 2 is C, so C1 is the paste target.
        assertNotNull(CellValidator.getFormattedCell(sheet(app), 0, 2, false), "C1 has A1's rule");
        menu(app, "Undo");
        assertNull(CellValidator.getFormattedCell(sheet(app), 0, 2, false));
        menu(app, "Redo");
        // The restored rule keeps the allow type set on A1.
        assertEquals(3, CellValidator.getFormattedCell(sheet(app), 0, 2, false).getAllowType());
    }

    @Test
    void aBlockDraggedWithCtrlTakesItsValidationAlong() throws Exception {
        listRuleOnA1();
        select(app, 0, 0);
        java.awt.Rectangle a1 = app.getActiveView().getCellBounds(0, 0), d4 = app.getActiveView().getCellBounds(3, 3);
        // The press starts one pixel inside A1's left edge at mid-height and ends five pixels
        // inside D4, with Ctrl held.
        drag(app.getActiveView(), new java.awt.Point(a1.x + 1, a1.y + a1.height / 2), new java.awt.Point(d4.x + 5, d4.y + 5), KeyEvent.VK_CONTROL);
        until(() -> "D4 with A1's rule", () -> CellValidator.getFormattedCell(sheet(app), 3, 3, false) != null);
        menu(app, "Undo");
        assertNull(CellValidator.getFormattedCell(sheet(app), 3, 3, false));
        menu(app, "Redo");
        assertNotNull(CellValidator.getFormattedCell(sheet(app), 3, 3, false));
        // A1 keeping its rule shows the Ctrl drag copied the block rather than moving it.
        assertNotNull(CellValidator.getFormattedCell(sheet(app), 0, 0, false), "A1 keeps its rule");
    }

    @Test
    void aMergedBlockDraggedWithCtrlIsMergedAtItsCopy() throws Exception {
        java.util.Vector<CellRange> v = new java.util.Vector<>();
        v.add(new CellRange(0, 0, 0, 1));
        SwingUtilities.invokeAndWait(() -> book(app).mergeRanges(book(app).getSelectedCells(), v, false));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        java.awt.Rectangle a1 = app.getActiveView().getCellBounds(0, 0), d4 = app.getActiveView().getCellBounds(3, 3);
        drag(app.getActiveView(), new java.awt.Point(a1.x + 1, a1.y + a1.height / 2), new java.awt.Point(d4.x + 5, d4.y + 5), KeyEvent.VK_CONTROL);
        // Row 3, column 4 is E4, the second cell of the copied A1:B1 merge landing at D4.
        until(() -> "D4:E4 merged", () -> sheet(app).isMerged(3, 4));
        menu(app, "Undo");
        assertEquals(false, sheet(app).isMerged(3, 4));
    }
}

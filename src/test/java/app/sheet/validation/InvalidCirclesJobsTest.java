/*
 * Checks how the invalid-data circles follow their cells when the user edits, inserts and deletes
 * rows, sorts, undoes, redoes and pastes. Setup types 5, 42, 7 and 0 into A1:A4 and sets a
 * whole-number rule of 1 to 10 on A1:A4 through the Tools handler's dialog. Every test then reads
 * the circles through circled(). That method turns the sheet's invalid-cell marks into a string of
 * row and column pairs. Every alert during setup and the tests is answered 0 by the answerer set
 * at the start.
 */
package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.sheet;

import emo.ebeans.data.Methods;
import emo.sheet.PivotContainer;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Data, Circle Invalid Data circles the cells that fail their validation (the sheet
 * keeps them); a valid entry takes its circle off, an invalid one kept after a warning gets one;
 * Clear Validation Circles takes them all off.
 */
@Timeout(60)
class InvalidCirclesJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before anything is typed, so any alert is answered 0 rather than shown.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        // A1:A4 hold values put in before the rule: whole numbers between 1 and 10, set in the
        // validity dialog (Tools, Validation: ToolsMenuHandler 678) on A1:A4
        String[] values = {"5", "42", "7", "0"};
        // Each value goes into column 0 of its own row, from row 0 to row 3.
        for (int r = 0; r < values.length; r++) {
            ProgramDriver.type(app, values[r], r, 0);
        }
        SwingUtilities.invokeAndWait(() -> {
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(0, 0, 3, 0));
            app.getActiveView().selectCell(0, 0, 0);
            sheet(app).setSelectedRanges(v, false);
        });
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        // Posted with invokeLater so the test thread is free to wait for the dialog with
        // ProgramDriver.window.
        SwingUtilities.invokeLater(() -> tools.perform(678, 0, null, 0, 0));
        ValidityDialog d = ProgramDriver.window(ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            settings.typeCombo.setSelectedIndex(1);
            settings.compareCombo.setSelectedIndex(0);
            settings.getStartRange().setText("1");
            settings.getEndRange().setText("10");
            d.actionPerformed(new java.awt.event.ActionEvent(d.ok, 0, "ok"));
        });
        // The dialog closing shows that the rule was accepted.
        assertTrue(ProgramDriver.closed(d));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /**
     * Gives the marks in the order the sheet holds them, as "[[row, col], ...]", or "none" when
     * the sheet holds no mark array.
     */
    private String circled() {
        int[][] cells = ((PivotContainer) sheet(app)).getInvalidCellMarks().cells;
        return cells == null ? "none" : Arrays.deepToString(cells);
    }

    @Test
    void circleInvalidDataKeepsTheFailingCellsAndClearTakesThemOff() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        // Of 5, 42, 7 and 0, only 42 in A2 (row 1) and 0 in A4 (row 3) fall outside 1 to 10.
        assertEquals("[[1, 0], [3, 0]]", circled());
        assertTrue(((PivotContainer) sheet(app)).circleInvalid);
        // The view's list of invalid cells must match the sheet's marks exactly.
        assertEquals(circled(), Arrays.deepToString(app.getActiveView().getInvalidCells()));
        assertTrue(ProgramDriver.menu(app, "Clear Validation Circles"));
        assertEquals("none", circled());
        // Clearing also turns the sheet's circle flag off.
        assertFalse(((PivotContainer) sheet(app)).circleInvalid);
    }

    @Test
    void circlesGoWithTheirCellsWhenRowsAreInsertedOrDeleted() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        ProgramDriver.select(app, 0, 0);
        // A row inserted above A1 moves every mark down one row: [1, 0] becomes [2, 0] and [3, 0]
        // becomes [4, 0].
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertEquals("[[2, 0], [4, 0]]", circled(), "42 and 0, now in A3 and A5");
        ProgramDriver.select(app, 2, 0);
        // Deleting row 2, which now holds 42, drops its mark, and the 0 below moves up from row 4
        // to row 3.
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("[[3, 0]]", circled(), "42's circle goes with its row");
        // Ctrl+Z undoes the deletion and brings both marks back to the positions they had after
        // the insert.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("[[2, 0], [4, 0]]", circled());
    }

    @Test
    void circlesGoWithTheirValuesWhenTheCellsAreSorted() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        // Sorting 5, 42, 7, 0 ascending gives 0, 5, 7, 42, so 0 reaches row 0 and 42 reaches row
        // 3, and the marks keep their order, 42's first.
        assertTrue(ProgramDriver.menu(app, "Sort Ascending"));
        assertEquals(0.0, ((Number) sheet(app).getCellValue(0, 0)).doubleValue());
        assertEquals("[[3, 0], [0, 0]]", circled(), "42 and 0, now in A4 and A1");
        // Undo restores the unsorted positions and Redo sorts again, and the marks follow both
        // times.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("[[1, 0], [3, 0]]", circled());
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals("[[3, 0], [0, 0]]", circled());
    }

    @Test
    void entriesTakeCirclesOffAndPutThemOn() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        // a valid entry in a circled cell
        ProgramDriver.edit(app, "3", 1, 0);
        assertEquals(3.0, ((Number) sheet(app).getCellValue(1, 0)).doubleValue());
        assertEquals("[[3, 0]]", circled());
        // an invalid entry let in after its information alert is circled
        ((app.sheet.edit.ValidationRange) sheet(app).getValidationRanges().get(0)).getValidation().setAlertStyle(2);
        ProgramDriver.edit(app, "99", 2, 0);
        assertEquals(99.0, ((Number) sheet(app).getCellValue(2, 0)).doubleValue());
        assertEquals("[[3, 0], [2, 0]]", circled());
    }

    @Test
    void withoutValidationNothingIsCircled() throws Exception {
        // With the validation ranges cleared on the event thread, no cell has a rule to fail.
        SwingUtilities.invokeAndWait(() -> ((PivotContainer) sheet(app)).getValidationRanges().clear());
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        assertNull(((PivotContainer) sheet(app)).getInvalidCellMarks().cells);
    }

    @Test
    void aPasteKeepsTheCircles() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        // 8 is copied from C1 to C2, outside A1:A4, so the marks and the circle flag must stay as
        // they were.
        ProgramDriver.type(app, "8", 0, 2);
        ProgramDriver.select(app, 0, 2);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 1, 2);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals(8.0, ((Number) sheet(app).getCellValue(1, 2)).doubleValue());
        assertEquals("[[1, 0], [3, 0]]", circled());
        assertTrue(((PivotContainer) sheet(app)).circleInvalid);
    }

    /** A valid value pasted over a circled cell takes its circle off, as a valid entry does. */
    @Test
    void aValidValuePastedOverACircledCellTakesItsCircleOff() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Circle Invalid Data"));
        ProgramDriver.type(app, "8", 0, 2);
        ProgramDriver.select(app, 0, 2);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // The paste lands on A2, and 8 lies within 1 to 10, so A2's mark goes and A4's stays.
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertEquals(8.0, ((Number) sheet(app).getCellValue(1, 0)).doubleValue());
        assertEquals("[[3, 0]]", circled());
    }
}

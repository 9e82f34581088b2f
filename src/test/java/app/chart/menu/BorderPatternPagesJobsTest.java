/*
 * Drives the Border and Pattern pages of FormatDialog on the block A1:C3 and checks each cell's
 * CellStyle edge flags, line types, colours and fill. It also checks undo, several selected sheets
 * and the used range. fill writes values and selects the block, press clicks a component found by
 * name through FormatPartJobsTest.find, and style returns an empty CellStyle for unstyled cells so
 * flags can be asserted without null checks. Warnings from message boxes are collected, and one
 * test asserts that there were none.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import app.style.color.ColorPalette;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The border and pattern pages of the Format Cells dialog (Format > Border... and Pattern...):
 * OK writes the borders through the border writer and the fill to the selection of
 * every selected sheet, as one undo step with the cells page, from Main.start.
 */
@Timeout(60)
class BorderPatternPagesJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Values in A1:C3 of the active sheet, with A1:C3 selected. */
    private SheetModel fill() throws Exception {
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = ProgramDriver.book(app).getActiveSheet();
            for (int r = 0; r <= 2; r++) {
                for (int c = 0; c <= 2; c++) {
                    // r * 3 + c gives 0 to 8 across the block, for example B2 = 4.
                    s[0].setCellValue(r, c, (double) (r * 3 + c));
                }
            }
            // The selection is set on the model directly, so the dialog opens on A1:C3.
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 2, 2));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    private static void press(FormatDialog d, String name) throws Exception {
        // Components are found by their names and clicked on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) FormatPartJobsTest.find(d, name)).doClick());
    }

    private static CellStyle style(SheetModel s, int row, int col) {
        CellStyle st = s.getCellStyle(row, col);
        // A cell with no style reads as a new CellStyle, so callers never get null.
        return st != null ? st : new CellStyle();
    }

    @Test
    void outlinePresetBordersTheSelectionsEdgesAndUndoTakesThemOff() throws Exception {
        SheetModel s = fill();
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        press(d, "outline");
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        // The outline edges: tops on row 0, bottoms on row 2, lefts in column A and rights in
        // column C.
        for (int i = 0; i <= 2; i++) {
            assertTrue(style(s, 0, i).hasTop, "top of column " + i);
            assertTrue(style(s, 2, i).hasBottom, "bottom of column " + i);
            assertTrue(style(s, i, 0).hasLeft, "left of row " + i);
            assertTrue(style(s, i, 2).hasRight, "right of row " + i);
        }
        // The outline preset writes line type 1, the thin line named in the message.
        assertEquals(1, style(s, 0, 0).topType, "thin line");
        // the lines inside stay off
        assertFalse(style(s, 1, 1).hasTop || style(s, 1, 1).hasBottom || style(s, 1, 1).hasLeft
                || style(s, 1, 1).hasRight);
        // The bottom and right of A1 and the left of B1 lie inside the block, so they stay off.
        assertFalse(style(s, 0, 0).hasBottom || style(s, 0, 0).hasRight);
        assertFalse(style(s, 0, 1).hasLeft);

        // menu reports whether the command ran; Undo takes the outline off again.
        assertTrue(ProgramDriver.menu(app, "Undo"));
        for (int i = 0; i <= 2; i++) {
            assertFalse(style(s, 0, i).hasTop, "undo: top of column " + i);
            assertFalse(style(s, i, 2).hasRight, "undo: right of row " + i);
        }
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void patternPageFillsTheSelectionWithThePickedColour() throws Exception {
        SheetModel s = fill();
        FormatDialog d = ProgramDriver.later(app, "Pattern...", FormatDialog.class);
        // fill5 picks ColorPalette.colors[5], the colour asserted on every cell.
        press(d, "fill5");
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        for (int r = 0; r <= 2; r++) {
            for (int c = 0; c <= 2; c++) {
                assertTrue(style(s, r, c).filled, r + "," + c);
                assertEquals(ColorPalette.colors[5], style(s, r, c).backgroundColor, r + "," + c);
            }
        }
        // A4 lies outside the selection and gets no fill.
        assertNull(style(s, 3, 0).backgroundColor);

        // No Color takes the fill off again
        FormatDialog again = ProgramDriver.later(app, "Pattern...", FormatDialog.class);
        // noFill clears both the filled flag and the colour.
        press(again, "noFill");
        ProgramDriver.ok(again);
        assertFalse(style(s, 1, 1).filled);
        assertNull(style(s, 1, 1).backgroundColor);
    }

    /** One OK with bold, inside lines and a fill: one undo step takes all three back. */
    @Test
    void insideLinesWithBoldAndFillAreOneUndoStep() throws Exception {
        SheetModel s = fill();
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        // The inside preset, a fill and bold from another page are all set before one OK.
        press(d, "inside");
        press(d, "fill2");
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) FormatPartJobsTest.find(d, "bold")).setSelected(true));
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        CellStyle mid = style(s, 1, 1);
        // B2 is the centre cell, so inside lines give it all four edges.
        assertTrue(mid.hasTop && mid.hasBottom && mid.hasLeft && mid.hasRight, "inner lines around B2");
        assertTrue(mid.bold);
        assertEquals(ColorPalette.colors[2], mid.backgroundColor);
        // the outer edges stay off
        assertFalse(style(s, 0, 0).hasTop || style(s, 0, 0).hasLeft);
        assertFalse(style(s, 2, 2).hasBottom || style(s, 2, 2).hasRight);

        // A single Undo reverts the lines, the bold and the fill together.
        assertTrue(ProgramDriver.menu(app, "Undo"));
        mid = style(s, 1, 1);
        assertFalse(mid.hasTop || mid.hasBottom || mid.hasLeft || mid.hasRight);
        assertFalse(mid.bold);
        assertNull(mid.backgroundColor);
    }

    /** With two sheets selected, OK borders and fills the same cells on both; the third stays. */
    @Test
    void bordersAndFillGoToEverySelectedSheet() throws Exception {
        fill();
        // Sheets 0 and 1 are selected together; both take the A1:C3 selection that fill set.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.book(app).setSelectedSheets(new int[] {0, 1}));
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        press(d, "outline");
        press(d, "fill9");
        ProgramDriver.ok(d);
        for (int i = 0; i < 2; i++) {
            // getSheetAt is cast to reach the SheetModel style lookup.
            SheetModel s = (SheetModel) ProgramDriver.book(app).getSheetAt(i);
            assertTrue(style(s, 0, 0).hasTop && style(s, 0, 0).hasLeft, "sheet " + i);
            assertTrue(style(s, 2, 2).hasBottom && style(s, 2, 2).hasRight, "sheet " + i);
            assertEquals(ColorPalette.colors[9], style(s, 1, 1).backgroundColor, "sheet " + i);
        }
        // Sheet 2 was not selected, so its cells stay unbordered and unfilled.
        SheetModel third = (SheetModel) ProgramDriver.book(app).getSheetAt(2);
        assertFalse(style(third, 0, 0).hasTop);
        assertNull(style(third, 1, 1).backgroundColor);
    }

    /** The border page shows the lines the selection has; one taken off there goes, the others stay. */
    @Test
    void thePageShowsTheSelectionsLinesAndTakesOneOff() throws Exception {
        SheetModel s = fill();
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        press(d, "outline");
        ProgramDriver.ok(d);

        FormatDialog again = ProgramDriver.later(app, "Border...", FormatDialog.class);
        // The reopened page reads the lines the selection has: top and right ticked from the
        // outline, inside horizontal not.
        JCheckBox top = FormatPartJobsTest.find(again, "top");
        JCheckBox inside = FormatPartJobsTest.find(again, "insideHorizontal");
        assertTrue(top.isSelected());
        assertTrue(((JCheckBox) FormatPartJobsTest.find(again, "right")).isSelected());
        assertFalse(inside.isSelected());
        // Unticking top takes only the top edge off; the bottom and left edges stay.
        SwingUtilities.invokeAndWait(() -> top.setSelected(false));
        ProgramDriver.ok(again);
        for (int i = 0; i <= 2; i++) {
            assertFalse(style(s, 0, i).hasTop, "top of column " + i);
            assertTrue(style(s, 2, i).hasBottom, "bottom of column " + i);
            assertTrue(style(s, i, 0).hasLeft, "left of row " + i);
        }
    }

    /** None takes the selection's borders off; a line style chosen on the page is the one written. */
    @Test
    void noneRemovesBordersAndTheChosenStyleIsWritten() throws Exception {
        SheetModel s = fill();
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JComboBox<?>) FormatPartJobsTest.find(d, "lineStyle")).setSelectedIndex(4);
            ((javax.swing.JComboBox<?>) FormatPartJobsTest.find(d, "lineColor")).setSelectedItem(ColorPalette.colors[3]);
            ((JCheckBox) FormatPartJobsTest.find(d, "top")).setSelected(true);
        });
        ProgramDriver.ok(d);
        assertEquals(5, style(s, 0, 1).topType, "thick");
        assertEquals(ColorPalette.colors[3], style(s, 0, 1).topColor);
        assertFalse(style(s, 2, 1).hasBottom);

        FormatDialog none = ProgramDriver.later(app, "Border...", FormatDialog.class);
        // None on the same selection clears the top edge across all three columns.
        press(none, "none");
        ProgramDriver.ok(none);
        for (int c = 0; c <= 2; c++) {
            assertFalse(style(s, 0, c).hasTop, "column " + c);
        }
    }

    /** None on whole rows takes their own lines off and leaves the sheet's used range where it was. */
    @Test
    void noneOnWholeRowsKeepsTheUsedRange() throws Exception {
        SheetModel s = fill();
        // B5, then Shift+Space selects the whole of row 5 (index 4).
        ProgramDriver.select(app, 4, 1);
        ProgramDriver.press(app, KeyEvent.VK_SPACE, InputEvent.SHIFT_DOWN_MASK);
        // Waits until the first selected range ends at column 16383, the end of a whole-row
        // selection.
        ProgramDriver.until(() -> "row 5 selected", () -> ((CellRange) s.getSelectedRanges().get(0)).getEndColumn() == 16383);
        // All Borders reaches every column of the row, so column 40, far outside the data, gets a
        // top line.
        assertTrue(ProgramDriver.menu(app, "All Borders"));
        assertTrue(style(s, 4, 40).hasTop);
        FormatDialog none = ProgramDriver.later(app, "Border...", FormatDialog.class);
        press(none, "none");
        ProgramDriver.ok(none);
        assertFalse(style(s, 4, 40).hasTop);
        ProgramDriver.select(app, 0, 0);
        // Ctrl+End from A1 lands on row index 4, column index 2: the formatted row still counts,
        // but its full width did not push the used range past column C.
        ProgramDriver.press(app, KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK);
        assertEquals("4,2", app.getActiveView().getActiveRow() + "," + app.getActiveView().getActiveColumn());
    }
}

/*
 * Checks that row and column attributes move with their lines on insert and delete, and under Undo
 * and Redo: column width, whole-column format, manual page breaks and a chart anchored in a cell.
 * Each test picks a line, inserts or deletes through the menu, and reads the attribute back at its
 * new index. Ctrl+Z and Ctrl+Y drive Undo and Redo. Every message box is answered with 0, and this
 * is set before the program starts.
 */
package emo.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** What belongs to whole rows and columns goes with them when rows or columns are inserted or deleted. */
@Timeout(60)
class LineShiftJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The widths of columns A:D on screen. */
    private String widths() throws Exception {
        StringBuilder b = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (int c = 0; c < 4; c++) {
                // Widths are read on the event thread and joined with spaces, so A:D with only B
                // widened reads "72 40 72 72".
                b.append(app.getActiveView().getColumnWidth(c)).append(' ');
            }
        });
        return b.toString().trim();
    }

    private void key(int code) throws Exception {
        ProgramDriver.press(app, code, InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void aColumnsWidthGoesWithItWhenColumnsAreInsertedOrDeleted() throws Exception {
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.later(app, "Column Width...");
        JDialog d = ProgramDriver.window(emo.ss.dialog.format.SizeDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, JTextField.class, null).setText("30"));
        ProgramDriver.ok(d);
        // The 30 typed for B shows as 40 on screen, and the other columns keep 72.
        assertEquals("72 40 72 72", widths());
        ProgramDriver.select(app, 0, 0);
        // With A1 selected, Columns inserts one column at A. The wide column shifts from B to C,
        // as the second string shows.
        assertTrue(ProgramDriver.menu(app, "Columns"));
        assertEquals("72 72 40 72", widths(), "B, wide, is now C");
        // Undo moves it back to B and Redo to C again.
        key(KeyEvent.VK_Z);
        assertEquals("72 40 72 72", widths());
        key(KeyEvent.VK_Y);
        assertEquals("72 72 40 72", widths());
        // A1 is still selected, so Delete Columns removes A and the wide column comes back to B.
        assertTrue(ProgramDriver.menu(app, "Delete Columns"));
        assertEquals("72 40 72 72", widths());
    }

    @Test
    void aColumnsFormatGoesWithItWhenAColumnIsInsertedBeforeIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            java.util.Vector<emo.doors.CellRange> v = new java.util.Vector<>();
            // Selects all of column B, row 0 to the last row, so the format belongs to the whole
            // column rather than to its cells.
            v.add(new emo.doors.CellRange(0, 1, PivotContainer.MAX_ROWS - 1, 1));
            ProgramDriver.sheet(app).setSelectedRanges(v, false);
        });
        assertTrue(ProgramDriver.menu(app, "Align Right"));
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Columns"));
        // B6 in the new column and C6 in the shifted one are typed into, so each cell takes the
        // format of its column.
        ProgramDriver.type(app, "new", 5, 1);
        ProgramDriver.type(app, "right", 5, 2);
        // B6 reads 0 and C6 reads 3, the value the column got from Align Right.
        assertEquals(0, ProgramDriver.sheet(app).getCellStyle(5, 1).horizontalAlign);
        assertEquals(3, ProgramDriver.sheet(app).getCellStyle(5, 2).horizontalAlign, "B, aligned right, is now C");
    }

    /** The manual row and column page breaks the view draws. */
    private String breaks() {
        return ProgramDriver.sheet(app).getRowBreaks() + " " + ProgramDriver.sheet(app).getColumnBreaks();
    }

    @Test
    void pageBreaksGoWithTheirRowsAndColumns() throws Exception {
        // A page break at A3 is placed above row index 2, and one at C1 left of column index 2,
        // giving "[2] [2]".
        ProgramDriver.select(app, 2, 0);
        assertTrue(ProgramDriver.menu(app, "Page Break"));
        ProgramDriver.select(app, 0, 2);
        assertTrue(ProgramDriver.menu(app, "Page Break"));
        assertEquals("[2] [2]", breaks(), "above row 3, left of column C");
        ProgramDriver.select(app, 0, 0);
        // Inserting a row and a column at A1 pushes both breaks one line on, to "[3] [3]".
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertTrue(ProgramDriver.menu(app, "Columns"));
        assertEquals("[3] [3]", breaks());
        // Undo takes back only the column insert, the last job, so only the column break returns
        // to 2.
        key(KeyEvent.VK_Z);
        assertEquals("[3] [2]", breaks());
        key(KeyEvent.VK_Y);
        // After Redo brings both back to 3, deleting a row above the row break moves it back to 2.
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("[2] [3]", breaks());
        ProgramDriver.select(app, 2, 0);
        // Here the row carrying the break is itself deleted, so the break is removed, not moved.
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("[] [3]", breaks(), "the break goes with its row");
    }

    @Test
    void aChartInACellGoesWithItsCellWhenRowsOrColumnsAreInsertedOrDeleted() throws Exception {
        // Row 1 is left empty. East and West with their numbers fill A2:B3, the range charted
        // next, and the chart is held by A2.
        ProgramDriver.fill(app, new Object[][] {{null, null}, {"East", 10.0}, {"West", 20.0}}, 0, 0);
        assertTrue(ProgramDriver.chart(app, new emo.doors.CellRange(1, 0, 2, 1)));
        Object chart = ProgramDriver.sheet(app).getCellObject(1, 0);
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertTrue(ProgramDriver.menu(app, "Columns"));
        // One row and one column inserted at A1 move A2 to B3.
        assertEquals(chart, ProgramDriver.sheet(app).getCellObject(2, 1), "A2's chart is at B3, with East");
        assertEquals(null, ProgramDriver.sheet(app).getCellObject(1, 0));
        // Undo takes back the column insert only, leaving the chart at A3.
        key(KeyEvent.VK_Z);
        assertEquals(chart, ProgramDriver.sheet(app).getCellObject(2, 0));
        ProgramDriver.select(app, 2, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals(null, ProgramDriver.sheet(app).getCellObject(2, 0), "the chart went with its row");
        // West, from the row below, has moved up into A3.
        assertEquals("West", ProgramDriver.shown(app, 2, 0));
        key(KeyEvent.VK_Z);
        assertEquals(chart, ProgramDriver.sheet(app).getCellObject(2, 0));
    }
}

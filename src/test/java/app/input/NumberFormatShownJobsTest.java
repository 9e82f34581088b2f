/*
 * Checks what the sheet paints once a number format code is typed into Format > Cells... for a
 * range. format drives the dialog. painted repaints the view through NumberShownJobsTest.Recorder
 * and returns the recorded text whose right end and baseline fall in the cell, together with its
 * colour. Each test polls with ProgramDriver.until for its first expected text, then asserts the
 * rest directly.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A number format with sections (negative, zero, colour codes) or a scientific exponent, set on
 * Format > Cells..., Number page, as the cells show and paint it.
 */
@Timeout(60)
class NumberFormatShownJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Types the code into the Number page's code field of Format > Cells... for the range, and OKs it. */
    private void format(CellRange range, String code) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(range));
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        // The first FormatPanel found in the dialog is taken as the Number page, and its code
        // field is set directly rather than typed.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), app.sheet.core.FormatPanel.class).get(0)
                .getCodeField().setText(code));
        ProgramDriver.ok(d);
        // The OK must close the dialog; one still open fails the test here.
        assertTrue(ProgramDriver.closed(d));
    }

    /** The text the view paints ending in the cell and its colour. */
    private Object[] painted(int row, int col) throws Exception {
        List<Object[]> drawn = new ArrayList<>();
        // One-element array so the lambda on the event thread can hand the cell bounds back.
        Rectangle[] cell = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            cell[0] = view.getCellBounds(row, col);
            BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            view.paint(new NumberShownJobsTest.Recorder(g, drawn));
            g.dispose();
        });
        for (Object[] d : drawn) {
            // Each record is {text, x, y, width, colour}, so end is the text's right edge in view
            // coordinates.
            int end = (Integer) d[1] + (Integer) d[3];
            int y = (Integer) d[2];
            // Matching on the right end lets a text that starts left of the cell still count; for
            // a cell at x 64 with width 64, ends from 65 to 128 match.
            if (end > cell[0].x && end <= cell[0].x + cell[0].width && y > cell[0].y && y <= cell[0].y + cell[0].height) {
                return new Object[] {d[0], d[4]};
            }
        }
        // Both entries are null when no text ends in the cell, so the string checks inside until
        // return false and keep polling.
        return new Object[2];
    }

    @Test
    void negativeAndZeroSectionsWithAColourCode() throws Exception {
        ProgramDriver.edit(app, "-5", 0, 0);
        ProgramDriver.edit(app, "0", 1, 0);
        ProgramDriver.edit(app, "12345", 2, 0);
        // Positive, negative and zero sections: -5 in A1 should paint (5) in red, 0 in A2 the word
        // zero, and 12345 in A3 12,345 in black.
        format(new CellRange(0, 0, 2, 0), "#,##0;[Red](#,##0);\"zero\"");
        ProgramDriver.until(() -> "(5) in A1", () -> "(5)".equals(painted(0, 0)[0]));
        assertEquals(Color.RED, painted(0, 0)[1]);
        assertEquals("zero", painted(1, 0)[0]);
        assertEquals("12,345", painted(2, 0)[0]);
        assertEquals(Color.BLACK, painted(2, 0)[1]);
    }

    @Test
    void scientificFormatWritesTheExponentSign() throws Exception {
        ProgramDriver.edit(app, "12345", 0, 0);
        format(new CellRange(0, 0, 0, 0), "0.00E+00");
        // 12345 is 1.2345 times 10 to the 4; two decimals give 1.23 and E+ writes the exponent's
        // sign, giving 1.23E+04.
        ProgramDriver.until(() -> "1.23E+04 in A1", () -> "1.23E+04".equals(painted(0, 0)[0]));
    }

    @Test
    void aHalfAsTypedRoundsUp() throws Exception {
        ProgramDriver.edit(app, "1.005", 0, 0);
        format(new CellRange(0, 0, 0, 0), "0.00");
        // The double nearest 1.005 lies just below it, so rounding that double would give 1.00;
        // 1.01 is expected, the half rounded up as it was typed.
        ProgramDriver.until(() -> "1.01 in A1", () -> "1.01".equals(painted(0, 0)[0]));
    }

    @Test
    void aTextSectionWritesTextsAndLeavesNumbersGeneral() throws Exception {
        // The formats are set before any value is typed, so entering the values must keep them.
        format(new CellRange(0, 0, 0, 0), "0\" units\"");
        // @ stands for the text itself; a number in such a cell shows as General, so 7 in A3
        // paints as plain 7.
        format(new CellRange(1, 0, 2, 0), "@\" units\"");
        ProgramDriver.edit(app, "5", 0, 0);
        ProgramDriver.edit(app, "abc", 1, 0);
        ProgramDriver.edit(app, "7", 2, 0);
        ProgramDriver.until(() -> "7 in A3", () -> "7".equals(painted(2, 0)[0]));
        assertEquals("5 units", painted(0, 0)[0]);
        assertEquals("abc units", painted(1, 0)[0]);
    }
}

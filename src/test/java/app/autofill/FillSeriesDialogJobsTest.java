/*
 * Display-only GUI tests of Data > Fill Series...: each test types a start value, selects a block,
 * opens the dialog from the menu, sets type, stop and step, confirms, and then reads the text the
 * cells show. They cover a date series crossing a month end, a stop value on a single cell, a zero
 * step with a stop value, and a series along a row.
 */
package app.autofill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.sheet.grid.overlay.FillSeriesDialog;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Fill Series...: the cells filled take the first cell's format; a stop value on one cell; a row. */
@Timeout(60)
class FillSeriesDialogJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Sets up automatic answers to message boxes; the answerer is cleared in close.
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** Fill Series... on the block with the type (0 linear, 2 date), the stop value and the step if given, then OK; the dialog closes. */
    private void series(CellRange block, int type, String stop, String... step) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(block));
        FillSeriesDialog d = ProgramDriver.later(app, "Fill Series...", FillSeriesDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Type buttons start at index 2, so linear (0) is the third radio button and date (2)
            // the fifth.
            ProgramDriver.all(d.getContentPane(), JRadioButton.class).get(2 + type).doClick();
            // Text field 1 is the stop value, text field 0 the step; an empty stop leaves the stop
            // field empty.
            ProgramDriver.all(d.getContentPane(), JTextField.class).get(1).setText(stop);
            for (String s : step) {
                ProgramDriver.all(d.getContentPane(), JTextField.class).get(0).setText(s);
            }
        });
        // Presses OK by its label, later on the event thread, so this thread can then wait for the
        // dialog to close.
        ProgramDriver.pressLater(d, "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d), "OK closes the dialog");
    }

    @Test
    void aDateSeriesShowsDates() throws Exception {
        ProgramDriver.edit(app, "2024-01-30", 0, 0);
        // From 30 Jan 2024 the next two cells show 31 Jan and then 1 Feb, so the date series
        // crosses the month end.
        series(new CellRange(0, 0, 2, 0), 2, "");
        assertEquals("2024-1-31", SheetView.cellText(ProgramDriver.sheet(app), 1, 0));
        assertEquals("2024-2-1", SheetView.cellText(ProgramDriver.sheet(app), 2, 0));
    }

    @Test
    void aStopValueOnOneCell() throws Exception {
        ProgramDriver.edit(app, "1", 0, 0);
        // A single-cell block with stop 5 leaves the start cell showing "1".
        series(new CellRange(0, 0, 0, 0), 0, "5");
        assertEquals("1", SheetView.cellText(ProgramDriver.sheet(app), 0, 0));
    }

    /** A step of 0 with a stop value: the dialog closes and the start value is filled on. */
    @Test
    void aZeroStepWithAStopValue() throws Exception {
        ProgramDriver.edit(app, "1", 0, 0);
        // With step 0 and stop 5, A3 shows the start value 1 again.
        series(new CellRange(0, 0, 2, 0), 0, "5", "0");
        assertEquals("1", SheetView.cellText(ProgramDriver.sheet(app), 2, 0));
    }

    @Test
    void aRowIsFilledAlongTheRow() throws Exception {
        ProgramDriver.edit(app, "1", 0, 0);
        // A1 to D1 with the default step: D1 shows 4 and the status line stays empty.
        series(new CellRange(0, 0, 0, 3), 0, "");
        assertEquals("4", SheetView.cellText(ProgramDriver.sheet(app), 0, 3));
        assertEquals("", app.statusPanel.getMessage(), "no count of cells (-1) in the status line");
    }
}

/*
 * Checks Find within a selected block. Column A is filled with Name, apple, pear, fig and apple. A
 * block is then selected, and Find is opened from the menu. The test searches for apple and
 * compares the sheet's selected ranges after each Find Next, with any recorded message keys added
 * to the text. Each message is answered with 0, and cleanup clears the answerer and closes the
 * program.
 */
package app.formula2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Edit > Find... with a block selected: the found cell is selected, and Find Next goes on from it. */
@Timeout(60)
class FindInSelectionJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        // Installed after start, so only messages raised during the test itself are recorded.
        ProgramDriver.answer(messages, 0);
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private String selected() {
        // The message list is added after the ranges, so an unexpected message shows in the failed
        // comparison. The expected text ends in "[]" for no messages.
        return ProgramDriver.sheet(app).getSelectedRanges().toString() + messages;
    }

    @Test
    void findInABlockSelectsTheFoundCellAndFindNextGoesOn() throws Exception {
        // The first apple is in row 1 and the second in row 4.
        ProgramDriver.edit(app, new String[][] {{"Name"}, {"apple"}, {"pear"}, {"fig"}, {"apple"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> block = new Vector<>();
            block.add(new CellRange(0, 0, 2, 1));
            SheetView view = (SheetView) app.getActiveView();
            // The active cell is set to A1 before the block, so the search starts from the block's
            // first cell.
            view.selectCell(0, 0, 0);
            view.getSheet().setSelectedRanges(block, false);
        });
        FindDialog d = ProgramDriver.later(app, "Find...", FindDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.textField.setText("apple");
            d.findNext.doClick();
        });
        // The first apple, A2, becomes the whole selection as one single-cell range.
        assertEquals(new Vector<>(List.of(new CellRange(1, 0, 1, 0))) + "[]", selected());
        SwingUtilities.invokeAndWait(() -> d.findNext.doClick());
        // The second Find Next starts from that one-cell selection and reaches the apple in row 4,
        // A5.
        assertEquals(new Vector<>(List.of(new CellRange(4, 0, 4, 0))) + "[]", selected());
    }
}

/*
 * Exercises edit and tool commands in the running program: merging and unmerging from Format Cells
 * with undo and redo, Data > Consolidate as a single undo step, and where Insert > Text Box puts
 * its box. The answerer is installed with asked as its list before the program starts, and close
 * clears it again. Cells are set through ProgramDriver or the sheet model on the event thread.
 * Results are read back from the active sheet or view.
 */
package app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheet.merge.ConsolidateDialog;
import app.sheetdraw.DrawingLayerPainter;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.ERange;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Editing and tools: merge from the Format Cells dialog, one undo step for Data >
 * Consolidate..., message boxes with the buttons their callers name, Insert > Text Box at the
 * active cell; from Main.start.
 */
@Timeout(60)
class EditToolsJobsTest {

    private AppContext app;
    /**
     * Message keys recorded by the answerer; the merge test expects it to stay empty.
     */
    private final List<String> asked = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Installed before start, so a message shown during startup is also recorded.
        ProgramDriver.answer(asked, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return ProgramDriver.sheet(app);
    }

    private void selectRange(int r1, int c1, int r2, int c2) throws Exception {
        // The selection is replaced on the event thread by a one-range vector; zero-based
        // (1,1)-(2,2) is B2:C3.
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(r1, c1, r2, c2));
            sheet().setSelection(sel);
        });
    }

    private FormatDialog formatCells() throws Exception {
        return ProgramDriver.later(app, "Cells...", FormatDialog.class);
    }

    @Test
    void mergeAndUnmergeFromTheFormatCellsDialogWithUndo() throws Exception {
        // Only the top-left cell of the range holds text; the final check on asked shows that
        // merging it raises no message.
        ProgramDriver.type(app, "x", 1, 1);
        selectRange(1, 1, 2, 2);
        FormatDialog d = formatCells();
        JCheckBox merge = ProgramDriver.find(d, JCheckBox.class, "Merge cells");
        assertFalse(merge.isSelected());
        SwingUtilities.invokeAndWait(() -> merge.setSelected(true));
        ProgramDriver.ok(d);
        // Merged ranges print as a list, so a single B2:C3 reads as that range's text in brackets.
        assertEquals("[" + new CellRange(1, 1, 2, 2) + "]", String.valueOf(sheet().getMergedRanges()));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // Undo may leave either no list or an empty one; both pass.
        assertTrue(sheet().getMergedRanges() == null || sheet().getMergedRanges().isEmpty());
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals(1, sheet().getMergedRanges().size());

        // A second open must read the merge back from the sheet; the unmerge is then undone to
        // show it is a step of its own.
        FormatDialog again = formatCells();
        JCheckBox shown = ProgramDriver.find(again, JCheckBox.class, "Merge cells");
        assertTrue(shown.isSelected(), "the dialog shows the merge");
        SwingUtilities.invokeAndWait(() -> shown.setSelected(false));
        ProgramDriver.ok(again);
        assertTrue(sheet().getMergedRanges().isEmpty());
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(1, sheet().getMergedRanges().size());
        assertEquals("[]", asked.toString());
    }

    @Test
    void consolidateIsOneUndoStepAndRedoBringsItBack() throws Exception {
        // Sources A1:A2 hold 1, 2 and C1:C2 hold 10, 20; F6 holds kept to show that undo touches
        // only the result cells.
        ProgramDriver.type(app, "1", 0, 0);
        ProgramDriver.type(app, "2", 1, 0);
        ProgramDriver.type(app, "10", 0, 2);
        ProgramDriver.type(app, "20", 1, 2);
        ProgramDriver.type(app, "kept", 5, 5);
        // E1, zero-based (0,4), is the destination.
        ProgramDriver.select(app, 0, 4);
        ConsolidateDialog d = ProgramDriver.later(app, "Consolidate...", ConsolidateDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The reference box and the add button are driven directly: each reference is typed
            // and added through actionPerformed, then OK is sent, all in one event-thread task.
            ERange ref = ProgramDriver.find(d.getContentPane(), ERange.class, null);
            EButton add = null;
            for (EButton b : ProgramDriver.all(d.getContentPane(), EButton.class)) {
                // The add button is found by the start of its label.
                if (String.valueOf(b.getText()).startsWith("添加")) {
                    add = b;
                }
            }
            for (String r : new String[] {"Sheet1!$A$1:$A$2", "Sheet1!$C$1:$C$2"}) {
                ref.setText(r);
                d.actionPerformed(new java.awt.event.ActionEvent(add, 0, "add"));
            }
            d.actionPerformed(new java.awt.event.ActionEvent(d.ok, 0, "ok"));
        });
        // Combined by position: E1 = 1 + 10 = 11 and E2 = 2 + 20 = 22.
        assertEquals(11.0, ((Number) ProgramDriver.shown(app, 0, 4)).doubleValue());
        assertEquals(22.0, ((Number) ProgramDriver.shown(app, 1, 4)).doubleValue());
        // A single Undo must clear both results, which is the one-step check.
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertNull(ProgramDriver.shown(app, 0, 4));
        assertNull(ProgramDriver.shown(app, 1, 4));
        assertEquals("kept", ProgramDriver.shown(app, 5, 5));
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals(11.0, ((Number) ProgramDriver.shown(app, 0, 4)).doubleValue());
        assertEquals(22.0, ((Number) ProgramDriver.shown(app, 1, 4)).doubleValue());
    }

    @Test
    void textBoxHasItsPaintedSizeAndStandsAtTheActiveCell() throws Exception {
        // Active cell B11, zero-based row 10, column 1.
        SwingUtilities.invokeAndWait(() -> view().setActiveCell(0, 10, 1));
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        // The new text box is the first shape object of the view.
        ISolidObject box = view().getShapeMediator().getObjects()[0];
        assertTrue(box.getWidth() > 0 && box.getHeight() > 0);
        // Width and height must equal the differences of the box's corner coordinates.
        assertEquals(box.getX2() - box.getX(), box.getWidth());
        assertEquals(box.getY2() - box.getY(), box.getHeight());
        Rectangle cell = view().getCellBounds(10, 1);
        // The box's on-screen location, computed from its position, the first column and row
        // origins and the zoom, must equal B11's top-left corner.
        assertEquals(cell.getLocation(), DrawingLayerPainter.viewBounds(box, view().getColumnX(0, 0, true), view().getRowY(0, 0, true), view().getZoom()).getLocation());
    }
}

/*
 * Saves a workbook through Save As in the program's own format, opens it again, and compares the
 * reopened view's hidden rows and columns, standard sizes and font-driven row height with those
 * set before. saveAndOpen uses the real dialogs for both steps and requires a different active
 * document afterwards, so each test reads sizes from app.getActiveView() again after calling it.
 * select sets the view's selection, and size fills in a Format size dialog. A height or width of 0
 * is how the tests recognise a hidden row or column.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.opendialog.FileDialogState;
import app.opendialog.OpenFileDialog;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.ss.dialog.format.SizeDialog;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A workbook saved in the own format by File > Save As and opened by File > Open keeps the rows
 * and columns an outline hides (and the outline that shows them again), the sheet's standard
 * row height and column width, and a row height that follows the row's font.
 */
@Timeout(60)
class OutlineAndSizesKeptJobsTest {

    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // saveAndOpen sets the static answerer, so it is cleared here, together with the dialog
        // state.
        emo.system.MessageBox.answerer = null;
        FileDialogState.reset();
        ProgramDriver.closeAll();
    }

    private void select(int r1, int c1, int r2, int c2) throws Exception {
        // CellRange takes the first row, first column, last row and last column; the selection is
        // set on the event thread.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(r1, c1, r2, c2)));
    }

    /** File > Save As... in the own format, then File > Open... of that file (the name typed, OK); the reopened document shows. */
    private void saveAndOpen(String name) throws Exception {
        File file = dir.resolve(name).toFile();
        // Every message box during the save gets the answer 0, so the save runs without waiting
        // for a user.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        ProgramDriver.later(app, "Save As...");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        // After Open, a different document must be active, which shows the file was read again
        // rather than the old document kept.
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        OpenFileDialog open = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(open);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(file.getPath());
            open.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(open));
        assertNotEquals(before, app.getDocumentManager().getActiveDocument());
    }

    /** The size dialog of the Format menu item, given the size, OK. */
    private void size(String label, String size) throws Exception {
        SizeDialog d = ProgramDriver.later(app, label, SizeDialog.class);
        // The dialog's first text field takes the size as text, before OK.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d, JTextField.class, null).setText(size));
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void rowsHiddenByHideDetailStayHiddenAndShowDetailShowsThem() throws Exception {
        // Item, a, b and Total fill rows 0 to 3 of column A.
        ProgramDriver.edit(app, new String[][] {{"Item"}, {"a"}, {"b"}, {"Total"}}, 0, 0);
        select(1, 0, 2, 0);
        assertTrue(ProgramDriver.menu(app, "Group"));
        select(3, 0, 3, 0);
        // Hide Detail, with the cell below the group selected, collapses rows 1 and 2, which the
        // heights of 0 check after reopening.
        assertTrue(ProgramDriver.menu(app, "Hide Detail"));
        saveAndOpen("detail.eio");
        SheetView view = app.getActiveView();
        assertEquals("Total", ProgramDriver.shown(app, 3, 0));
        assertEquals(0, view.getRowHeight(1));
        assertEquals(0, view.getRowHeight(2));
        assertTrue(view.getRowHeight(3) > 0);
        select(3, 0, 3, 0);
        assertTrue(ProgramDriver.menu(app, "Show Detail"));
        // Show Detail must still work on the reopened outline, not just the hidden heights.
        assertTrue(view.getRowHeight(1) > 0 && view.getRowHeight(2) > 0, "the group's rows show again");
    }

    @Test
    void columnsHiddenByTheOutlineLevelStayHidden() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"a", "b", "c", "d"}}, 0, 0);
        select(0, 1, 1048575, 2);
        // The grouped range spans columns 1 and 2; after reopening, their widths of 0 show the
        // grouping survived.
        assertTrue(ProgramDriver.menu(app, "Group"));
        ProgramDriver.paint(app.getActiveView());
        app.ui.pagenav.PageButtonBar bar = ProgramDriver.find(app.getActiveView(), app.ui.pagenav.PageButtonBar.class, null);
        // Clicking level button "1" of the outline bar collapses the group; the bar is looked up
        // after the view is painted.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(bar, "1").doClick());
        saveAndOpen("columns.eio");
        SheetView view = app.getActiveView();
        assertEquals(0, view.getColumnWidth(1));
        assertEquals(0, view.getColumnWidth(2));
        assertTrue(view.getColumnWidth(3) > 0);
        assertEquals("d", ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void standardRowHeightAndColumnWidthComeBack() throws Exception {
        ProgramDriver.edit(app, "x", 0, 0);
        size("Standard Width...", "30");
        size("Standard Row Height...", "21");
        SheetView before = app.getActiveView();
        // Column 5 and row 5 were never sized on their own, so they carry the standard sizes set
        // above.
        int width = before.getColumnWidth(5);
        int height = before.getRowHeight(5);
        assertNotEquals(72, width);
        saveAndOpen("standard.eio");
        // A new view is read after reopening, so equal sizes come from the file, not from the old
        // view.
        assertNotEquals(before, app.getActiveView());
        assertEquals(width, app.getActiveView().getColumnWidth(5));
        assertEquals(height, app.getActiveView().getRowHeight(5));
    }

    @Test
    void aRowGrownWithItsFontShrinksWithItInTheReopenedFile() throws Exception {
        ProgramDriver.edit(app, "big", 1, 0);
        ProgramDriver.select(app, 1, 0);
        // Six steps of Larger Font make row 1 grow above row 2's height.
        for (int i = 0; i < 6; i++) {
            ProgramDriver.menu(app, "Larger Font");
        }
        int grown = app.getActiveView().getRowHeight(1);
        assertTrue(grown > app.getActiveView().getRowHeight(2));
        saveAndOpen("grown.eio");
        SheetView view = app.getActiveView();
        // The reopened row keeps its grown height.
        assertEquals(grown, view.getRowHeight(1));
        ProgramDriver.select(app, 1, 0);
        for (int i = 0; i < 6; i++) {
            ProgramDriver.menu(app, "Smaller Font");
        }
        // until polls for the condition, so a height that changes after the menu call still
        // passes: row 1 must shrink back to row 2's height.
        ProgramDriver.until(() -> "row 2 back to the standard height", () -> view.getRowHeight(1) == view.getRowHeight(2));
    }
}

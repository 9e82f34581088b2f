/*
 * Runs menu-bar items as a user reaches them and checks what each does to the active sheet: Show
 * All with no filter, Clear Filter after an AutoFilter hid rows, Paste Clip items enabled only for
 * clips held, and Clear Comments. Items are found by label among the direct items of every
 * top-level menu and run through EMenuItem.perform on the event thread, where a false result fails
 * the test. Message boxes are answered with 0, and the ErrorLog size taken after start is the
 * baseline the tests compare against.
 */
package emo.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cell.data.CommentStore;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Menu items run from the menu bar (Main.start): Show All, Clear Filter, Paste Clip n, Clear Comments. */
@Timeout(60)
class MenuBarItemsJobsTest {

    private AppContext app;
    /**
     * ErrorLog size right after start, so only errors logged during the test count.
     */
    private int errors;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
        errors = ErrorLog.getErrors().size();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private SheetModel sheet() {
        return app.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
    }

    /**
     * JMenu.getItem gives null for separators and other non-item entries, hence the null check;
     * the first match by text wins.
     */
    private JMenuItem item(String label) {
        JMenuBar bar = app.getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        // A missing label fails at once instead of returning null to the caller.
        throw new AssertionError("no menu item " + label);
    }

    /** Runs the menu item on the event thread; an exception it throws fails the test. */
    private void run(String label) throws Exception {
        // An assertion or exception inside invokeAndWait comes back as an
        // InvocationTargetException, which fails the test; a non-EMenuItem here fails on the cast.
        SwingUtilities.invokeAndWait(() -> assertTrue(((EMenuItem) item(label)).perform(), label));
    }

    /** Fruit names in A1:A5, selected. */
    private SheetModel fruits() {
        // Must run on the event thread; every caller wraps it in invokeAndWait.
        SheetModel sheet = sheet();
        String[] names = {"Fruit", "apple", "pear", "apple", "plum"};
        for (int r = 0; r < names.length; r++) {
            sheet.setCellValue(r, 0, names[r]);
        }
        // Selection goes to the sheet model as a Vector of ranges; A1:A5 is rows 0 to 4 of column
        // 0.
        Vector<CellRange> sel = new Vector<CellRange>();
        sel.add(new CellRange(0, 0, 4, 0));
        sheet.setSelection(sel);
        return sheet;
    }

    @Test
    void showAllWithoutAFilterLeavesTheSheetAsItIs() throws Exception {
        SwingUtilities.invokeAndWait(this::fruits);
        // With no AutoFilter set, Show All must neither create a filter nor hide or move rows, so
        // "pear" stays visible in A3.
        run("Show All");
        assertNull(sheet().getAutoFilter());
        assertEquals("pear", String.valueOf(sheet().getCellValue(2, 0)));
        assertFalse(sheet().isRowHidden(2));
        assertEquals(errors, ErrorLog.getErrors().size());
    }

    @Test
    void clearFilterShowsTheRowsTheAutoFilterHid() throws Exception {
        SwingUtilities.invokeAndWait(this::fruits);
        // AutoFilter works on the selected A1:A5, with A1 as the header carrying the arrow.
        run("AutoFilter");
        ProgramDriver.clickArrow(app, 0, 0);
        javax.swing.JList list = ProgramDriver.openList();
        // Picking "apple" leaves rows 1 and 3 shown and hides pear in row 2 and plum in row 4.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if ("apple".equals(list.getModel().getElementAt(i))) {
                ProgramDriver.pick(list, i);
            }
        }
        assertTrue(sheet().isRowHidden(2));
        // Clear Filter must show both hidden rows again, 2 and 4.
        run("Clear Filter");
        assertFalse(sheet().isRowHidden(2));
        assertFalse(sheet().isRowHidden(4));
        assertEquals(errors, ErrorLog.getErrors().size());
    }

    @Test
    void pasteClipIsOfferedOnlyForAClipTheCollectionHolds() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            app.getClipboard().clear(); // the clip collection outlives a window
            // The item's menu is the invoker of the popup holding it; selecting that menu opens
            // it, which is when its items' enabled state is set.
            JMenu menu = (JMenu) ((javax.swing.JPopupMenu) item("Paste Clip 1").getParent()).getInvoker();
            menu.setSelected(true);
            assertFalse(item("Paste Clip 1").isEnabled(), "no clips yet");
            menu.setSelected(false);
            // The sample data is put in and selected for the first Copy.
            fruits();
        });
        // The first clip is A1:A5; the second, after reselecting, is A2 alone.
        run("Copy");
        SwingUtilities.invokeAndWait(() -> {
            Vector<CellRange> sel = new Vector<CellRange>();
            sel.add(new CellRange(1, 0, 1, 0));
            sheet().setSelection(sel);
        });
        run("Copy");
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = (JMenu) ((javax.swing.JPopupMenu) item("Paste Clip 1").getParent()).getInvoker();
            menu.setSelected(true);
            // With two clips held, Paste Clip 1 must be enabled and Paste Clip 2 not.
            assertTrue(item("Paste Clip 1").isEnabled(), "two clips");
            assertFalse(item("Paste Clip 2").isEnabled(), "no third clip");
            menu.setSelected(false);
        });
    }

    @Test
    void clearCommentsRemovesTheComment() throws Exception {
        // Makes D3 (row 2, column 3) the active cell that Insert Comment works on.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).setActiveCell(0, 2, 3));
        run("Insert Comment");
        assertTrue(CommentStore.isMarkedCell(sheet(), 2, 3));
        run("Clear Comments");
        // Both the cell's comment mark and the comment object must be gone.
        assertFalse(CommentStore.isMarkedCell(sheet(), 2, 3));
        assertNull(sheet().getCommentObject(2, 3));
    }
}

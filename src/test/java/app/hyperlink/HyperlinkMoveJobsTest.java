package app.hyperlink;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.ss.util.hyperlink.HyperlinkDialog;
import emo.doors.CellRange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A cell's hyperlink goes with the cell: Cut and Paste, Copy and Paste, a Ctrl drag, Insert > Rows, Sort Ascending,
 * and their Undo and Redo; a sheet moved or copied to a new book.
 */
@Timeout(90)
class HyperlinkMoveJobsTest {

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

    /** The cells of the first rows that hold text or a link, as row,column=text with * for a link. */
    private String cells() {
        StringBuilder b = new StringBuilder();
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < 8; r++) {
                    for (int c = 0; c < 4; c++) {
                        boolean link = ProgramDriver.sheet(app).getHyperlink(r, c) != null;
                        Object v = ProgramDriver.sheet(app).getCellValue(r, c);
                        if (link || v != null) {
                            b.append(r).append(',').append(c).append('=').append(v).append(link ? "* " : " ");
                        }
                    }
                }
            });
        } catch (Exception e) {
            return e.toString();
        }
        return b.toString().trim();
    }

    private void key(int code, String state) throws Exception {
        ProgramDriver.press(app, code, InputEvent.CTRL_DOWN_MASK);
        until(state);
    }

    private void until(String state) throws Exception {
        ProgramDriver.until(() -> state + ", not " + cells(), () -> cells().equals(state));
    }

    /** Site typed into the cell and given a link by Insert > Hyperlink... */
    private void link(int row, int column) throws Exception {
        ProgramDriver.edit(app, "Site", row, column);
        ProgramDriver.select(app, row, column);
        HyperlinkDialog d = ProgramDriver.later(app, "Hyperlink...", HyperlinkDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), ETextField.class).get(1).setText("https://example.com/"));
        ProgramDriver.pressLater(d.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void theLinkGoesWithItsCell() throws Exception {
        link(1, 0);
        key(KeyEvent.VK_X, "1,0=Site*");
        ProgramDriver.select(app, 3, 2);
        key(KeyEvent.VK_V, "3,2=Site*");
        key(KeyEvent.VK_Z, "1,0=Site*");
        key(KeyEvent.VK_Y, "3,2=Site*");
        key(KeyEvent.VK_C, "3,2=Site*");
        ProgramDriver.select(app, 6, 0);
        key(KeyEvent.VK_V, "3,2=Site* 6,0=Site*");
        key(KeyEvent.VK_Z, "3,2=Site*");
        key(KeyEvent.VK_Y, "3,2=Site* 6,0=Site*");
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Rows"));
        until("4,2=Site* 7,0=Site*");
        key(KeyEvent.VK_Z, "3,2=Site* 6,0=Site*");
        ProgramDriver.edit(app, "A", 4, 2);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(3, 2, 4, 2)));
        assertTrue(ProgramDriver.menu(app, "Sort Ascending"));
        until("3,2=A 4,2=Site* 6,0=Site*");
        key(KeyEvent.VK_Z, "3,2=Site* 4,2=A 6,0=Site*");
    }

    /** A cell dragged by its edge with Ctrl held is copied with its link; Undo takes the copy away. */
    @Test
    void ctrlDraggingTheCellCopiesItsLink() throws Exception {
        link(1, 0);
        SheetView view = app.getActiveView();
        Rectangle from = view.getCellBounds(1, 0);
        Rectangle to = view.getCellBounds(4, 2);
        ProgramDriver.drag(view, new Point(from.x + 1, from.y + from.height / 2),
                new Point(to.x + to.width / 2, to.y + to.height / 2), KeyEvent.VK_CONTROL);
        until("1,0=Site* 4,2=Site*");
        assertTrue(ProgramDriver.menu(app, "Undo"));
        until("1,0=Site*");
    }

    /** Move Sheet to New Book and Copy Sheet to New Book take the sheet's links along. */
    @Test
    void aSheetMovedOrCopiedToANewBookKeepsItsLinks() throws Exception {
        link(1, 0);
        assertTrue(ProgramDriver.menu(app, "Copy Sheet to New Book"));
        until("1,0=Site*");
        assertTrue(ProgramDriver.menu(app, "Move Sheet to New Book"));
        until("1,0=Site*");
    }
}

/*
 * Checks two pointer-free visual states of the sheet view. The range copied with Ctrl+C keeps an
 * outline on its own sheet until Esc or a finished entry. A linked cell shows a tip containing its
 * text while the pointer rests on it. outlined renders the view to an image and looks for the
 * outline's color near a cell's right edge. move sends a plain mouse-move event to a cell's
 * centre.
 */
package app.clip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.ss.util.hyperlink.HyperlinkDialog;
import emo.doors.CellRange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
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
 * The range copied with Ctrl+C is outlined on its sheet until Esc or an entry ends the paste; a
 * cell's link shows its tip when the pointer rests on it.
 */
@Timeout(60)
class CopyOutlineJobsTest {

    private AppContext app;
    /**
     * Kept from start, so each test works on the view that was active when the program opened.
     */
    private SheetView view;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
        view = app.getActiveView();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Whether the outline's dashes are painted on the right edge of the cell. */
    private boolean outlined(int row, int col) throws Exception {
        // The whole view is rendered into an image, and only a strip 4 pixels wide ending at the
        // cell's right edge is scanned, leaving 2 pixels out at the top and bottom.
        BufferedImage img = ProgramDriver.paint(view);
        Rectangle r = view.getCellBounds(row, col);
        for (int y = r.y + 2; y < r.y + r.height - 2; y++) {
            for (int x = r.x + r.width - 3; x <= r.x + r.width; x++) {
                // The alpha byte is masked off so only the RGB value is compared.
                if ((img.getRGB(x, y) & 0xffffff) == 0x217346) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void aCopyIsOutlinedOnItsSheetUntilEscOrAnEntry() throws Exception {
        // The copy is made on the second sheet so the test can check that the outline stays there.
        SwingUtilities.invokeAndWait(() -> view.getTabBar().selectSheet(1));
        Object second = ProgramDriver.sheet(app);
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 1, 1)));
        ProgramDriver.press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        assertEquals(second, view.getSheet(), "the copy stays on its sheet");
        // Moving the selection to row 5, column 5 keeps the selection itself away from the copied
        // cell (1,1) whose edge is checked.
        ProgramDriver.select(app, 5, 5);
        assertTrue(outlined(1, 1));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        assertFalse(outlined(1, 1));
        SwingUtilities.invokeAndWait(() -> view.setSelection(new CellRange(0, 0, 1, 1)));
        ProgramDriver.press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 5, 5);
        // Typing without Enter must keep the outline; only the Enter below ends it.
        ProgramDriver.keys(app, "7");
        assertTrue(outlined(1, 1), "kept while typing");
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
        assertFalse(outlined(1, 1), "gone with the entry");
    }

    @Test
    void aLinkShowsItsTipWhereThePointerRests() throws Exception {
        ProgramDriver.edit(app, "Home page", 0, 0);
        ProgramDriver.select(app, 0, 0);
        HyperlinkDialog d = ProgramDriver.later(app, "Hyperlink...", HyperlinkDialog.class);
        List<ETextField> fields = ProgramDriver.all(d.getContentPane(), ETextField.class);
        // The second text field of the hyperlink dialog receives the address.
        SwingUtilities.invokeAndWait(() -> fields.get(1).setText("https://example.com/"));
        // pressLater lets closed wait for the dialog to go away after OK.
        ProgramDriver.pressLater(d.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
        move(0, 0);
        // The tip may appear only after a delay, so until polls for it and reports the current tip
        // if it never comes.
        ProgramDriver.until(() -> "the link's tip " + view.getToolTipText(), () -> String.valueOf(view.getToolTipText()).contains("Home page"));
        // Cell (2,1) has no link, so its tip must become null.
        move(2, 1);
        ProgramDriver.until(() -> "no tip on a plain cell " + view.getToolTipText(), () -> view.getToolTipText() == null);
    }

    private void move(int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = view.getCellBounds(row, col);
            // A MOUSE_MOVED event at the cell's centre, with no modifiers and a click count of 0.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 0, false));
        });
    }
}

package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.zoom.ZoomSettings;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The arrow of a cell's in-cell list (Tools > Validation List, List): a click on it or Alt+Down opens the list, a pick fills the cell. */
@Timeout(60)
class ListArrowJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        ProgramDriver.closeAll();
        // the zoom is the program's own, which a new start has at 100%
        ZoomSettings.getInstance().setZoom(1f);
    }

    @Test
    void aClickOnTheListArrowOpensTheListAndAPickFillsTheCell() throws Exception {
        listRule(1, 1, "");
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.clickArrow(app, 1, 1);
        JList list = ProgramDriver.openList();
        assertEquals(3, list.getModel().getSize());
        ProgramDriver.pick(list, 1);
        ProgramDriver.until(() -> "B2 " + ProgramDriver.shown(app, 1, 1), () -> "green".equals(ProgramDriver.shown(app, 1, 1)));
    }

    /** With an input message shown, Alt+Down opens D1's list and Down, Down, Enter pick green. */
    @Test
    void theKeysPickFromTheListWhileTheInputMessageShows() throws Exception {
        listRule(0, 3, "Pick a colour");
        SwingUtilities.invokeAndWait(() -> {
            Rectangle r = app.getActiveView().getCellBounds(0, 3);
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                app.getActiveView().dispatchEvent(new MouseEvent(app.getActiveView(), id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
        // the list open and holding the focus, the message shown, and the window's keys gone from the sheet to the open menu's
        ProgramDriver.until(() -> "the list open and the message shown", () -> app.getActiveView().getCellPopup().isPopupVisible()
                && java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof ListDropdownMenu
                && java.util.Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ValidationPopup && w.isShowing())
                && SwingUtilities.getWindowAncestor(app.getActiveView()).getMostRecentFocusOwner() != null
                && SwingUtilities.getWindowAncestor(app.getActiveView()).getMostRecentFocusOwner() != app.getActiveView());
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, 0);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_DOWN, 0);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, 0);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER, 0);
        ProgramDriver.until(() -> "D1 " + ProgramDriver.shown(app, 0, 3), () -> "green".equals(ProgramDriver.shown(app, 0, 3)));
    }

    /** At 150% (View > Zoom...) the list's rows are 21 px tall, and the list's scroll bar scrolls it by whole rows. */
    @Test
    void aZoomedListScrollsByWholeRows() throws Exception {
        JDialog zoom = ProgramDriver.later(app, "Zoom...", JDialog.class);
        JTextField percent = ProgramDriver.find(zoom.getContentPane(), JTextField.class, null);
        SwingUtilities.invokeAndWait(() -> percent.setText("150"));
        ProgramDriver.ok(zoom);
        ProgramDriver.until(() -> "zoom at 150%", () -> app.getActiveView().getZoom() == 1.5f);
        listRule(1, 1, "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t", "");
        ProgramDriver.select(app, 1, 1);
        ProgramDriver.clickArrow(app, 1, 1);
        JList list = ProgramDriver.openList();
        // the thumb, at the top of the bar's track under its up arrow (as wide as the bar), dragged 40 px down
        SwingUtilities.invokeAndWait(() -> {
            JScrollBar bar = ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list)).getVerticalScrollBar();
            int x = bar.getWidth() / 2, y = bar.getWidth() + 3;
            for (int[] step : new int[][] {{MouseEvent.MOUSE_PRESSED, 0}, {MouseEvent.MOUSE_DRAGGED, 20}, {MouseEvent.MOUSE_DRAGGED, 40},
                    {MouseEvent.MOUSE_RELEASED, 40}}) {
                bar.dispatchEvent(new MouseEvent(bar, step[0], System.currentTimeMillis(),
                        step[0] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y + step[1], 1, false, MouseEvent.BUTTON1));
            }
        });
        int[] top = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            top[0] = list.getVisibleRect().y;
            top[1] = list.getFixedCellHeight();
        });
        assertEquals(21, top[1]);
        assertTrue(top[0] > 0, "the list scrolled");
        assertEquals(0, top[0] % top[1], "the top row shows whole, at " + top[0]);
    }

    /** Tools > Validation List on the cell: the list red, green, blue, with the input message (titled Colour) when one is given. */
    private void listRule(int row, int col, String message) throws Exception {
        listRule(row, col, "red,green,blue", message);
    }

    /** Tools > Validation List on the cell: the list of the items, with the input message (titled Colour) when one is given. */
    private void listRule(int row, int col, String items, String message) throws Exception {
        ProgramDriver.select(app, row, col);
        ValidityDialog d = ProgramDriver.later(app, "Validation List", ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = ProgramDriver.find(d.getContentPane(), ValidationPanel.class, null);
            settings.typeCombo.setSelectedIndex(3);
            settings.getStartRange().setText(items);
            InputPanel input = ProgramDriver.find(d.getContentPane(), InputPanel.class, null);
            input.titleField.setText(message.isEmpty() ? "" : "Colour");
            input.messageArea.setText(message);
        });
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
    }

    /** Gives the key to the component the window gives its keys to, as a user's key goes. */
    private void key(int id, int code, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component owner = SwingUtilities.getWindowAncestor(app.getActiveView()).getMostRecentFocusOwner();
            Component c = owner == null ? app.getActiveView() : owner;
            c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
    }
}

/*
 * Opens the data form on a three-record list and walks through browsing, deleting and adding a
 * record. start() launches the application on the event thread with every message box answered 0.
 * The test writes the list straight into the sheet model, selects only A1 and fires the menu item
 * through ProgramDriver.later. It then polls Window.getWindows until a showing AutoFormDialog
 * appears. Its own recursive helpers, fields and button, search the dialog tree for visible text
 * fields and for buttons with an exact label. The model is checked after each step.
 */
package app.autoform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;
import emo.system.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Form... (PivotMenuHandler 234) browses, deletes and adds the records of the list around the selection. */
@Timeout(60)
class DataFormJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> main = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (main != null) {
            SwingUtilities.invokeAndWait(() -> main.getFrame().dispose());
        }
    }

    @Test
    void theFormBrowsesDeletesAndAddsRecords() throws Exception {
        // A one-element array lets the first lambda store the sheet and later lambdas read it,
        // since captured locals must be effectively final.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = main.getActiveView().getWorkbook().getActiveSheet();
            Object[][] data = {{"Name", "Qty"}, {"a", 1.0}, {"b", 2.0}, {"c", 3.0}};
            for (int r = 0; r < data.length; r++) {
                s[0].setCellValue(r, 0, data[r][0]);
                s[0].setCellValue(r, 1, data[r][1]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            // one cell of the list: the form finds the list around it
            sel.add(new CellRange(0, 0, 0, 0));
            s[0].setSelection(sel);
            s[0].setActiveCell(0, 0);
        });
        ProgramDriver.later(main, "Form...");
        AutoFormDialog form = null;
        // Polls up to 100 times at 50 ms each, about five seconds, before giving up with an
        // AssertionError.
        for (int i = 0; i < 100 && form == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                // If more than one form is showing, the last one in getWindows order is kept.
                if (w instanceof AutoFormDialog && w.isShowing()) {
                    form = (AutoFormDialog) w;
                }
            }
        }
        if (form == null) {
            throw new AssertionError("the data form did not open");
        }
        // An effectively final copy so the lambdas below can use the dialog.
        AutoFormDialog d = form;
        SwingUtilities.invokeAndWait(() -> {
            List<ETextField> fields = fields(d);
            assertEquals("a", fields.get(0).getText());
            javax.swing.JLabel name = fields.get(0).getTitleLabel();
            // The name label must be at least as wide as it wants to be, so the field name is not
            // cut off.
            org.junit.jupiter.api.Assertions.assertTrue(name.getWidth() >= name.getPreferredSize().width, "the field's name shows whole");
            button(d, "\u540e\u6761\u8bb0\u5f55(N)").doClick();
            assertEquals("b", fields(d).get(0).getText());
            // Deleting b shifts the rows up, so c moves from row 3 to row 2, which the next block
            // checks.
            button(d, "\u5220\u9664(D)").doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("c", String.valueOf(s[0].getCellValue(2, 0)), "the record is deleted");
            // After the delete the list ends at row 2, so the record d/4 entered on the new blank
            // form should land in row 3 once the form closes.
            button(d, "\u521b\u5efa(W)").doClick();
            List<ETextField> fields = fields(d);
            type(fields.get(0), 'd');
            type(fields.get(1), '4');
            button(d, "\u5173\u95ed(C)").doClick();
        });
        // An empty task lets the events queued by the close run before the final check.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("d", String.valueOf(s[0].getCellValue(3, 0)), "the new record is added under the list");
        });
    }

    /** Types a character into the field as the keyboard does. */
    private static void type(ETextField field, char c) {
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
    }

    private static List<ETextField> fields(Container c) {
        List<ETextField> found = new ArrayList<ETextField>();
        collect(c, found);
        return found;
    }

    private static void collect(Container c, List<ETextField> found) {
        for (Component k : c.getComponents()) {
            // Visibility is tested per component, and containers are searched whatever their own
            // visibility, so a field marked visible inside a hidden panel is still collected.
            if (k instanceof ETextField && k.isVisible()) {
                found.add((ETextField) k);
            }
            if (k instanceof Container) {
                collect((Container) k, found);
            }
        }
    }

    private static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }

    /**
     * Depth-first in component order; returns the first exact match, or null if none matches.
     */
    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            // The label must match exactly, including its mnemonic suffix.
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            if (k instanceof Container) {
                AbstractButton b = find((Container) k, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}

/*
 * Covers data validation from setting a rule to checking entries, both through the dialog opened
 * by Tools handler command 678 and through a DataValidation set on the sheet directly. Most tests
 * call selectRange and then setWholeNumberRule, which fills the dialog and checks that it closes
 * with no message. They then type entries with type while MessageBox.answerer records alerts and
 * answers them, and check the cells and CellValidator.getFormattedCell. Other tests move, copy,
 * undo and redo rules, and open the in-cell list of a rule set with setListRule. That list is
 * found by scanning the showing windows.
 */
package app.sheet.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheet.edit.DataValidation;
import emo.ebeans.data.Methods;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data validation, from its dialog (Tools, Validation) to the check as a cell is typed. */
@Timeout(60)
class ValidationJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // The app is started on the event thread; if the display check above fails, app stays null
        // and close skips the disposal.
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            // Any validity dialog still open is disposed before the frame, all on the event
            // thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ValidityDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return view().getActiveSheet();
    }

    /**
     * Moves the cursor to the top-left cell and then makes the single range the sheet's selection,
     * which the dialog and the cut and copy commands act on.
     */
    private void selectRange(int r1, int c1, int r2, int c2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(r1, c1, r2, c2));
            view().selectCell(0, r1, c1);
            sheet().setSelectedRanges(v, false);
        });
    }

    /**
     * Searches depth first in component order and returns the first match below c, never c itself,
     * or null when none is found.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Polls on the event thread every 100 ms for up to 100 tries, about 10 seconds, and returns
     * the last showing ValidityDialog found in a scan, or null on time-out.
     */
    private ValidityDialog waitForDialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            ValidityDialog[] d = new ValidityDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ValidityDialog && w.isShowing()) {
                        d[0] = (ValidityDialog) w;
                    }
                }
            });
            if (d[0] != null) {
                return d[0];
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Opens the dialog from the Tools menu command and sets whole numbers between min and max. */
    private void setWholeNumberRule(String min, String max) throws Exception {
        // Every message raised while the rule is set is recorded and answered 0; the list must be
        // empty at the end, since a rejected setting would show up here.
        List<String> keys = new ArrayList<>();
        MessageBox.answerer = (key, args, buttons) -> {
            keys.add(key + java.util.Arrays.toString(args));
            return 0;
        };
        Methods tools = new MenuBuilder(app).getHandler("app.chart.menu.ToolsMenuHandler");
        // Posted with invokeLater so this thread can poll for the dialog while the command opens
        // it.
        SwingUtilities.invokeLater(() -> tools.perform(678, 0, null, 0, 0));
        ValidityDialog dialog = waitForDialog();
        assertNotNull(dialog, "the validity dialog opens");
        SwingUtilities.invokeAndWait(() -> {
            ValidationPanel settings = find(dialog.getContentPane(), ValidationPanel.class);
            settings.typeCombo.setSelectedIndex(1);
            settings.compareCombo.setSelectedIndex(0);
            settings.getStartRange().setText(min);
            settings.getEndRange().setText(max);
            dialog.actionPerformed(new java.awt.event.ActionEvent(dialog.ok, 0, "ok"));
        });
        // Waits up to 50 × 100 ms, 5 seconds, for the dialog to close after OK.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        // Reset here so the steps that follow use only the answerer they set themselves.
        MessageBox.answerer = null;
        assertEquals("[]", keys.toString());
        assertTrue(!dialog.isShowing(), "the dialog closes on OK");
    }

    /**
     * The whole edit runs on the event thread and returns when it finishes; any alert goes to the
     * answerer the test has set.
     */
    private void type(String text, int row, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            view().selectCell(0, row, col);
            view().setEditingText(text);
            view().stopCellEdit();
        });
    }

    @Test
    void validityDialogSetsTheRuleOnTheSelection() throws Exception {
        selectRange(0, 0, 3, 0);
        setWholeNumberRule("1", "10");
        // A3 lies inside A1:A4 and has the rule of type 1, while A6, row 5, lies outside and has
        // none.
        DataValidation dv = CellValidator.getFormattedCell(sheet(), 2, 0, false);
        assertNotNull(dv);
        assertEquals(1, dv.getAllowType());
        assertNull(CellValidator.getFormattedCell(sheet(), 5, 0, false));
    }

    @Test
    void stopAlertRejectsAnInvalidEntryAndAValidOnePasses() throws Exception {
        selectRange(0, 0, 3, 0);
        setWholeNumberRule("1", "10");
        List<String> asked = new ArrayList<>();
        MessageBox.answerer = (key, args, buttons) -> {
            asked.add(key);
            // Answer 5 turns the entry away: 42 leaves A2 empty, and 7 passes without a second
            // ask.
            return 5;
        };
        type("42", 1, 0);
        assertEquals(1, asked.size());
        assertNull(sheet().getCellValue(1, 0));
        type("7", 1, 0);
        assertEquals(1, asked.size());
        assertEquals(7.0, ((Number) sheet().getCellValue(1, 0)).doubleValue());
    }

    @Test
    void cutAndPastedCellsTakeTheirRuleAlongAndUndoPutsItBack() throws Exception {
        selectRange(0, 0, 2, 0);
        setWholeNumberRule("1", "10");
        List<String> asked = new ArrayList<>();
        ProgramDriver.answer(asked, 5);
        // Ctrl+X cuts A1:A3, the selection left by selectRange, and Ctrl+V at D1 moves the cells
        // and their rule to D1:D3.
        ProgramDriver.press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.select(app, 0, 3);
        ProgramDriver.press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        type("42", 1, 3);
        assertEquals(1, asked.size(), "D2 refuses 42");
        assertNull(sheet().getCellValue(1, 3));
        // A2 lost its rule in the cut, so 42 is stored there.
        type("42", 1, 0);
        assertEquals(42.0, ((Number) sheet().getCellValue(1, 0)).doubleValue(), "A2 takes it");
        // The first Undo takes back the 42 in A2 and the second takes back the move, as the checks
        // on A3 and D3 below show.
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.menu(app, "Undo");
        assertNotNull(CellValidator.getFormattedCell(sheet(), 2, 0, false), "Undo puts the rule back on A3");
        assertNull(CellValidator.getFormattedCell(sheet(), 2, 3, false));
        ProgramDriver.menu(app, "Redo");
        assertNotNull(CellValidator.getFormattedCell(sheet(), 2, 3, false), "Redo moves it to D3");
        assertNull(CellValidator.getFormattedCell(sheet(), 2, 0, false));
        // D1:D3 grabbed by its left edge and dropped on F1: the rule goes along
        type("3", 1, 3);
        SwingUtilities.invokeAndWait(() -> view().setSelection(new emo.doors.CellRange(0, 3, 2, 3)));
        java.awt.Rectangle d2 = view().getCellBounds(1, 3), f2 = view().getCellBounds(1, 5);
        // The drag starts 1 px inside D2's left edge, on the selection's border, and drops on F2's
        // centre, two columns right, so D1:D3 move to F1:F3.
        ProgramDriver.drag(view(), new java.awt.Point(d2.x + 1, d2.y + d2.height / 2), new java.awt.Point(f2.x + f2.width / 2, f2.y + f2.height / 2));
        assertEquals(3.0, ((Number) sheet().getCellValue(1, 5)).doubleValue());
        assertNotNull(CellValidator.getFormattedCell(sheet(), 2, 5, false), "the dragged block takes it to F3");
        assertNull(CellValidator.getFormattedCell(sheet(), 2, 3, false));
    }

    @Test
    void undoOfACopiedRuleLeavesTheSourceRuleAndTheTargetsOwn() throws Exception {
        // H3 gets its own rule of 1 to 5, and F1:F3 get 1 to 10, which stay selected for the Copy.
        selectRange(2, 7, 2, 7);
        setWholeNumberRule("1", "5");
        selectRange(0, 5, 2, 5);
        setWholeNumberRule("1", "10");
        List<String> asked = new ArrayList<>();
        ProgramDriver.answer(asked, 5);
        ProgramDriver.menu(app, "Copy");
        ProgramDriver.select(app, 0, 7);
        // Pasting at H1 copies F1:F3 with their rule onto H1:H3, replacing H3's own rule.
        ProgramDriver.menu(app, "Paste");
        type("42", 1, 7);
        assertEquals(1, asked.size(), "H2 refuses 42");
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        type("42", 1, 5);
        assertEquals(2, asked.size(), "F2 still refuses 42");
        // After the undo, H3 has its own 1 to 5 rule back, so 7 is refused and the count reaches
        // 3.
        type("7", 2, 7);
        assertEquals(3, asked.size(), "H3 has its own rule back");
        assertNull(CellValidator.getFormattedCell(sheet(), 1, 7, false));
        ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        // Redo gives H3 F3's 1 to 10 rule again, so 7 is stored this time.
        type("7", 2, 7);
        assertEquals(7.0, ((Number) sheet().getCellValue(2, 7)).doubleValue(), "Redo: H3 has F3's rule");
        assertNotNull(CellValidator.getFormattedCell(sheet(), 1, 5, false));
    }

    @Test
    void warningAnsweredNoKeepsEditingAndInformationLetsTheEntryIn() throws Exception {
        selectRange(0, 0, 3, 0);
        setWholeNumberRule("1", "10");
        // The first stored range's rule is changed in place, so its alert style takes effect on
        // the next check without the dialog.
        DataValidation stored = ((app.sheet.edit.ValidationRange) sheet().getValidationRanges().get(0)).getValidation();
        stored.setAlertStyle(1);
        // Style 1 is the warning; the answer 2 leaves the entry in the open editor and the cell
        // empty.
        MessageBox.answerer = (key, args, buttons) -> 2;
        type("42", 1, 0);
        assertTrue(view().isEditing(), "the editor stays open on the entry");
        assertNull(sheet().getCellValue(1, 0));
        SwingUtilities.invokeAndWait(() -> view().cancelEditing());
        // Style 2 is information; the answer 0 stores the out-of-range 42.
        stored.setAlertStyle(2);
        MessageBox.answerer = (key, args, buttons) -> 0;
        type("42", 1, 0);
        assertEquals(42.0, ((Number) sheet().getCellValue(1, 0)).doubleValue());
    }

    /** A list rule on B2: red, green, blue, with the in-cell drop-down and an input message. */
    private void setListRule() throws Exception {
        // Built and set on B2, (1, 1) to (1, 1), directly on the event thread rather than through
        // the dialog; allow type 3 is a list whose items are the comma-separated minimum.
        SwingUtilities.invokeAndWait(() -> {
            DataValidation dv = new DataValidation(sheet().getWorkbook());
            dv.setAllowType(3);
            dv.setMinimum("red,green,blue");
            dv.setDropDown(true);
            dv.setShowMessage(true);
            dv.setTitle("Colour");
            dv.setMessage("Pick a colour");
            ((emo.sheet.PivotContainer) sheet()).setValidation(1, 1, 1, 1, dv, false);
        });
    }

    /**
     * Gathers every component below each showing window, without the windows themselves; the tests
     * call it on the event thread.
     */
    private List<Component> everything() {
        List<Component> all = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collectAll(w, all);
            }
        }
        return all;
    }

    private static void collectAll(Container c, List<Component> out) {
        for (Component k : c.getComponents()) {
            out.add(k);
            if (k instanceof Container) {
                collectAll((Container) k, out);
            }
        }
    }

    @Test
    void inputMessageShowsOnTheCell() throws Exception {
        setListRule();
        SwingUtilities.invokeAndWait(() -> view().selectCell(0, 1, 1));
        List<String> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : everything()) {
                // The input message is looked for in any showing text area in any window.
                if (c instanceof javax.swing.JTextArea && c.isShowing()) {
                    shown.add(((javax.swing.JTextArea) c).getText());
                }
            }
        });
        assertTrue(shown.contains("Pick a colour"), shown.toString());
    }

    @Test
    void altDownOpensTheInCellListAndAPickFillsTheCell() throws Exception {
        setListRule();
        SwingUtilities.invokeAndWait(() -> {
            view().selectCell(0, 1, 1);
            // Alt+Down goes straight to the view's key handling on B2.
            view().processKey(new java.awt.event.KeyEvent(view(), java.awt.event.KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), java.awt.event.InputEvent.ALT_DOWN_MASK,
                    java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        });
        // Row 1 still being active shows that the key opened the list and did not move down.
        assertEquals(1, view().getActiveRow(), "Alt+Down does not move the cursor");
        assertTrue(view().getCellPopup().isPopupVisible());
        // The scan keeps the last PopupList found in any showing window.
        PopupList[] list = new PopupList[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : everything()) {
                if (c instanceof PopupList) {
                    list[0] = (PopupList) c;
                }
            }
        });
        assertNotNull(list[0]);
        assertEquals(3, list[0].getModel().getSize());
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is green; handleClick commits the pick as a click would, and B2 then holds
            // green.
            list[0].setSelectedIndex(1);
            list[0].handleClick();
        });
        assertEquals("green", String.valueOf(sheet().getCellValue(1, 1)));
    }
}

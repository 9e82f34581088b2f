/*
 * Drives the running spreadsheet through its Format menu and dialogs to check conditional-format
 * rules end to end. Rules are added by filling the rule dialog's named fields, and the result is
 * read as the style each cell shows, through ConditionalFormatting.getStyle on the event thread.
 * Each test starts a fresh application in start, seeds A1:A3 with 5, 15 and 25 through column, and
 * close disposes every dialog and then the frame. The tests cover clearing, Undo and Redo, copy,
 * cut and paste, Format Painter, row insertion and deletion, formula operands, sheet protection
 * and the Manage Rules dialog.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.ok;

import app.conditional.ConditionalFormatting;
import app.model.sheet.SheetModel;
import app.sheet.dialog.condformat.CondFormatRuleDialog;
import app.sheet.dialog.condformat.manager.CondFormatManagerDialog;
import app.sheet.dialog.protect.ProtectPrompt;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Conditional formatting from the Format menu (CondFormatHandler, ConditionalFormatting), from Main.start. */
@Timeout(60)
class ConditionalFormatJobsTest {

    /**
     * Set by start and used by every helper; it stays null when the display assumption skips the
     * test, which close checks before disposing anything.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        // A failed assumption skips the test rather than failing it, and it does so before any
        // window is created.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answers every message box with button 0 so a modal prompt can never block the test
        // thread; close sets it back to null so the answer does not outlive this class.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            // Disposal runs on the event thread and the test waits for it, so the next test starts
            // without leftover dialogs from this one.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                app.getFrame().dispose();
            });
        }
    }

    /** 5, 15, 25 in A1:A3, all selected. */
    private SheetModel column() throws Exception {
        // The one-element array lets the lambda running on the event thread hand the sheet back to
        // the test thread.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = app.getActiveView().getWorkbook().getActiveSheet();
            s[0].setCellValue(0, 0, 5.0);
            s[0].setCellValue(1, 0, 15.0);
            s[0].setCellValue(2, 0, 25.0);
            // Rows and columns are zero-based, so (0, 0) to (2, 0) is A1:A3, the block the next
            // added rule will cover.
            select(s[0], 0, 0, 2, 0);
        });
        return s[0];
    }

    /**
     * Replaces the whole selection with one block; callers invoke it inside invokeAndWait so the
     * sheet is touched on the event thread.
     */
    private static void select(SheetModel s, int r1, int c1, int r2, int c2) {
        Vector<CellRange> sel = new Vector<>();
        sel.add(new CellRange(r1, c1, r2, c2));
        s.setSelection(sel);
    }

    /**
     * Used for commands the test checks right after they run; later is used where the command
     * opens a dialog that the test must then fill in.
     */
    private void menu(String label) throws Exception {
        ProgramDriver.menu(app, label);
    }

    private void later(String label) {
        ProgramDriver.later(app, label);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return (T) child;
            }
            if (child instanceof Container) {
                T t = find((Container) child, name);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The style the cell shows (rules applied), read on the event thread that paints with it. */
    private static CellStyle shown(SheetModel s, int row, int col) throws Exception {
        CellStyle[] copy = new CellStyle[1];
        // getStyle and copy() are both called on the event thread, and the test asserts on the
        // result of copy() rather than on the object getStyle returns.
        SwingUtilities.invokeAndWait(() -> copy[0] = ConditionalFormatting.getStyle(s, row, col).copy());
        return copy[0];
    }

    /** Adds the rule "cell value greater than 10: green fill, bold" through the dialog. */
    private void addGreaterThanTenRule() throws Exception {
        // Operator index 4 and fill index 2 are combo positions in the rule dialog; the comment
        // above names them as greater than and green.
        addRule(4, "10", 2, true);
    }

    /** Adds the rule "cell value (operator) value: fill, bold or not" through the dialog. */
    @SuppressWarnings("unchecked")
    private void addRule(int operator, String value, int fill, boolean bold) throws Exception {
        // Polls up to 200 times at 50 ms, about ten seconds, for a showing CondFormatRuleDialog;
        // if several are showing, the last one in Window.getWindows is kept.
        later("Conditional Formatting...");
        JDialog d = null;
        for (int i = 0; i < 200 && d == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof CondFormatRuleDialog && w.isShowing()) {
                    d = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(d, "the rule dialog opens");
        JDialog dialog = d;
        // The fields are found by the names operator, value1, fill and bold; if the dialog names
        // one differently, find returns null and the call on it throws.
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<String>) find(dialog, "operator")).setSelectedIndex(operator);
            ((JTextField) find(dialog, "value1")).setText(value);
            ((JComboBox<String>) find(dialog, "fill")).setSelectedIndex(fill);
            ((javax.swing.JCheckBox) find(dialog, "bold")).setSelected(bold);
        });
        ok(dialog);
    }

    @Test
    void aRuleShowsTheCellsThatMatchIt() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        // One rule added to one selected block yields exactly one region on the sheet.
        assertEquals(1, s.getCondFormatRegions().size());
        assertFalse(shown(s, 0, 0).bold, "5 is not greater than 10");
        CellStyle shown = shown(s, 1, 0);
        assertTrue(shown.bold);
        assertNotNull(shown.backgroundColor);
        assertTrue(shown(s, 2, 0).bold);
        // Row 3 is A4, outside the selected A1:A3, so the rule does not reach it.
        assertFalse(ConditionalFormatting.hasRuleAt(s, 3, 0));
        // the rule follows the value
        SwingUtilities.invokeAndWait(() -> s.setCellValue(0, 0, 50.0));
        assertTrue(shown(s, 0, 0).bold);
    }

    @Test
    void rulesAreClearedFromTheSelectionAndTheClearIsUndone() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        // Narrowing the selection to A2 alone means the clear removes the rule from part of the
        // region and leaves A1 and A3 covered.
        SwingUtilities.invokeAndWait(() -> select(s, 1, 0, 1, 0));
        menu("Clear Rules from Selection");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
        assertTrue(ConditionalFormatting.hasRuleAt(s, 2, 0), "the rest of the region keeps the rule");
        assertTrue(shown(s, 2, 0).bold);
        menu("Clear Rules from Sheet");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 2, 0));
        // A single Undo reverses only the last command, the sheet-wide clear, so A3 gets its rule
        // back while A2 stays cleared.
        menu("Undo");
        assertTrue(ConditionalFormatting.hasRuleAt(s, 2, 0), "undo puts the rules back");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
    }

    @Test
    void aSecondRuleOnTheCellsKeepsTheFirst() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        // Operator index 5 with fill index 0 and no bold; the assertions below show this is less
        // than 10 with a pink fill.
        addRule(5, "10", 0, false);
        // A1 holds 5, which matches only the second rule, so it shows pink without bold, while
        // A3's 25 matches only the first.
        assertEquals(new java.awt.Color(0xFF, 0xC7, 0xCE), shown(s, 0, 0).backgroundColor, "5 is less than 10");
        assertFalse(shown(s, 0, 0).bold);
        assertTrue(shown(s, 2, 0).bold, "25 keeps the first rule's format");
        // Undo removes only the second rule; the first rule's bold on A3 remains.
        menu("Undo");
        assertTrue(shown(s, 2, 0).bold);
        assertNull(shown(s, 0, 0).backgroundColor, "the second rule is undone");
    }

    @Test
    void copiedOrCutCellsTakeTheirRuleAlongAndUndoKeepsTheSheetsRules() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        // A1:A3 is still selected from column, so the copy takes all three cells and the paste at
        // C1 fills C1:C3 with their rule.
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(s, 0, 2, 0, 2));
        menu("Paste");
        assertTrue(shown(s, 1, 2).bold, "the pasted 15 shows the rule");
        assertFalse(shown(s, 0, 2).bold);
        // Undoing the paste takes the rule off C2 but leaves it on the source cells A1:A3.
        menu("Undo");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 2));
        assertTrue(shown(s, 1, 0).bold, "the copied cells keep their rule");
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 2, 0));
        // A cut and paste to D1 moves the cells and the rule, so A2 has no rule and D2 is bold.
        // Undo puts both back in column A, and Redo moves them again so D3's 25 is bold.
        menu("Cut");
        SwingUtilities.invokeAndWait(() -> select(s, 0, 3, 0, 3));
        menu("Paste");
        assertTrue(shown(s, 1, 3).bold, "the moved 15 shows the rule");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0), "the rule left the emptied cells");
        menu("Undo");
        assertTrue(shown(s, 1, 0).bold);
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 3));
        menu("Redo");
        assertTrue(shown(s, 2, 3).bold);
        // Format Painter from E1 onto E2 (a click), then Undo: the rules stay
        SwingUtilities.invokeAndWait(() -> select(s, 0, 4, 0, 4));
        // E1 is made italic so that its format differs visibly once the painter copies it to E2.
        menu("Italic");
        menu("Format Painter");
        app.input.SheetView view = app.getActiveView();
        java.awt.Rectangle r = view.getCellBounds(1, 4);
        // The press carries BUTTON1_DOWN_MASK and the release carries no modifiers, like a real
        // left click; each is dispatched at 5 pixels inside E2's bounds on the event thread.
        for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseEvent(view, id, System.currentTimeMillis(),
                    id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false, 1)));
        }
        assertTrue(s.getCellStyle(1, 4).italic, "E2 takes E1's format");
        menu("Undo");
        // Undoing the painter must leave the conditional rules in column D untouched.
        assertTrue(shown(s, 1, 3).bold, "undo of the painter keeps the rules");
    }

    @Test
    void anEmptyCellIsComparedAsZero() throws Exception {
        SheetModel s = column();
        // Selecting down to A4, which is empty, puts the blank cell under the rule.
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 3, 0));
        addGreaterThanTenRule();
        assertFalse(shown(s, 3, 0).bold, "an empty cell is not greater than 10");
        assertNull(shown(s, 3, 0).backgroundColor);
        // With a less-than-10 rule, the empty A4 gets the pink fill, which shows it is compared as
        // 0.
        addRule(5, "10", 0, false);
        assertNotNull(shown(s, 3, 0).backgroundColor, "an empty cell is less than 10");
    }

    @Test
    void aRuleGoesWithItsCellsWhenRowsAreInsertedOrDeletedAndUndoPutsItBack() throws Exception {
        SheetModel s = column();
        // Only A2:A3 gets the rule here, so A1 is free of it when the row goes in above.
        SwingUtilities.invokeAndWait(() -> select(s, 1, 0, 2, 0));
        addGreaterThanTenRule();
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 0, 0));
        // With A1 selected, a row goes in above it, so the old A2:A3 shift to A3:A4: A4 holds 25
        // and keeps the rule, and A2 now holds 5 with no rule.
        menu("Rows");
        assertTrue(shown(s, 3, 0).bold, "25, moved to A4, lost the rule");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
        // After Undo the rule is back on A2:A3 and nothing remains at A4.
        menu("Undo");
        assertTrue(ConditionalFormatting.hasRuleAt(s, 1, 0));
        assertFalse(ConditionalFormatting.hasRuleAt(s, 3, 0));
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 0, 0));
        // Deleting row 1 moves 15 up to A1 with its rule, and leaves A3 empty and without one.
        menu("Delete Rows");
        assertTrue(shown(s, 0, 0).bold, "15, moved to A1, lost the rule");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 2, 0));
        menu("Undo");
        assertTrue(shown(s, 2, 0).bold);
        assertFalse(ConditionalFormatting.hasRuleAt(s, 0, 0));
    }

    @Test
    void aRuleComparesWithTheCellItsTypedFormulaNames() throws Exception {
        SheetModel s = column();
        // Types 20 into B1 (row 0, column 1) through the cell editor.
        ProgramDriver.edit(app, "20", 0, 1);
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 2, 0));
        // An absolute reference, so every cell in A1:A3 compares itself against B1.
        addRule(4, "=$B$1", 2, true);
        assertTrue(shown(s, 2, 0).bold, "25 is greater than B1's 20");
        assertFalse(shown(s, 1, 0).bold);
        // Changing B1 to 10 changes the outcome for A2 with no change to the rule itself.
        ProgramDriver.edit(app, "10", 0, 1);
        assertTrue(shown(s, 1, 0).bold, "15 is greater than B1's 10");
        // the formula follows B1 to B2 when a row goes in above, and Undo puts it back
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 0, 0));
        // The inserted row moves A1:A3 to A2:A4 and B1 to B2, and the rule's reference follows to
        // B2. With 20 typed into B2, A3's 15 is no longer bold.
        menu("Rows");
        ProgramDriver.edit(app, "20", 1, 1);
        assertFalse(shown(s, 2, 0).bold, "15 against B2's 20");
        // The first Undo reverts the edit of B2 and the second reverts the row insertion, so B1
        // holds 10 again: A1's 5 is not bold and A2's 15 is.
        menu("Undo");
        menu("Undo");
        assertFalse(shown(s, 0, 0).bold, "5 against B1's 10");
        assertTrue(shown(s, 1, 0).bold);
    }

    @Test
    void aRelativeFormulaComparesEachCellWithItsOwnRow() throws Exception {
        SheetModel s = column();
        // B1:B3 get 10, 10 and 30.
        ProgramDriver.edit(app, new String[][] {{"10"}, {"10"}, {"30"}}, 0, 1);
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 2, 0));
        // The relative =B1 is read per row: A1 against B1, A2 against B2 and A3 against B3.
        addRule(4, "=B1", 2, true);
        assertFalse(shown(s, 0, 0).bold, "5 against B1's 10");
        assertTrue(shown(s, 1, 0).bold, "15 against B2's 10");
        assertFalse(shown(s, 2, 0).bold, "25 against B3's 30");
    }

    @Test
    void aPastedRelativeFormulaReadsTheColumnBesideItsNewPlace() throws Exception {
        SheetModel s = column();
        // B1 = 1 for the original cell and E1 = 10 for the pasted one.
        ProgramDriver.edit(app, "1", 0, 1);
        ProgramDriver.edit(app, "10", 0, 4);
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 0, 0));
        // The rule covers only A1 and reads the cell one column to its right.
        addRule(4, "=B1", 2, true);
        assertTrue(shown(s, 0, 0).bold, "5 against B1's 1");
        menu("Copy");
        // Pasting at D1 shifts the relative reference by three columns to E1, which holds 10, so
        // D1's 5 is no longer greater.
        SwingUtilities.invokeAndWait(() -> select(s, 0, 3, 0, 3));
        menu("Paste");
        assertFalse(shown(s, 0, 3).bold, "5 in D1 against E1's 10");
        // Undo followed by Redo must re-create the pasted rule still reading E1, while A1 keeps
        // reading B1.
        menu("Undo");
        menu("Redo");
        assertTrue(ConditionalFormatting.hasRuleAt(s, 0, 3));
        assertFalse(shown(s, 0, 3).bold);
        assertTrue(shown(s, 0, 0).bold);
    }

    @Test
    void aProtectedSheetKeepsItsRules() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        // Two empty strings are queued as the protect prompt's answers, and the finally block
        // clears them so no later prompt reuses them.
        ProtectPrompt.answers = new java.util.ArrayDeque<>(java.util.List.of("", ""));
        try {
            menu("Protect Sheet...");
        } finally {
            ProtectPrompt.answers = null;
        }
        // On the protected sheet, clearing the rules leaves them in place, so A3 still shows bold.
        menu("Clear Rules from Sheet");
        assertTrue(shown(s, 2, 0).bold, "the rules were cleared");
        // Opening the rule dialog on the protected sheet adds no region; the count stays at one.
        later("Conditional Formatting...");
        ProgramDriver.idle(app);
        assertEquals(1, s.getCondFormatRegions().size());
    }

    /** Format, Manage Rules...: Delete Rule on the rule listed first by that text, then OK. */
    private void deleteRule(String text) throws Exception {
        // Opens Manage Rules and returns the dialog once it is of the given class.
        JDialog manager = ProgramDriver.later(app, "Manage Rules...", CondFormatManagerDialog.class);
        JList<String> rules = find(manager, "rules");
        SwingUtilities.invokeAndWait(() -> {
            // Walking from the last index to the first means the final setSelectedIndex lands on
            // the lowest matching index, the rule listed first.
            for (int i = rules.getModel().getSize() - 1; i >= 0; i--) {
                if (rules.getModel().getElementAt(i).startsWith(text)) {
                    rules.setSelectedIndex(i);
                }
            }
            // Delete Rule is clicked in the same event-thread task, right after the selection is
            // set.
            ProgramDriver.button(manager.getContentPane(), "Delete Rule").doClick();
        });
        // Assumes exactly two rules were listed before the delete, so one remains.
        assertEquals(1, rules.getModel().getSize(), "the other rule is still listed");
        ProgramDriver.ok(manager);
        assertTrue(ProgramDriver.closed(manager));
    }

    @Test
    void deleteRuleTakesAwayThatRuleAloneAndClearRulesFromSheetAll() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        SwingUtilities.invokeAndWait(() -> {
            // B1:B3 get 25, 5 and 12, and the identical greater-than-10 rule is added to them.
            s.setCellValue(0, 1, 25.0);
            s.setCellValue(1, 1, 5.0);
            s.setCellValue(2, 1, 12.0);
            select(s, 0, 1, 2, 1);
        });
        addGreaterThanTenRule();
        SwingUtilities.invokeAndWait(() -> select(s, 0, 1, 0, 1));
        // B1 alone gets less than 30 with the pink fill, and 25 matches it.
        addRule(5, "30", 0, false);
        java.awt.Color pink = new java.awt.Color(0xFF, 0xC7, 0xCE);
        // the first rule has the areas A1:A3, B2:B3 and B1
        deleteRule("Cell value greater than 10.0: A1:A3,");
        // Deleting the greater-than rule clears its bold from column A and from column B alike.
        assertFalse(shown(s, 1, 0).bold, "15 lost the deleted rule");
        assertFalse(shown(s, 0, 1).bold);
        // B1's 25 still matches the remaining less-than-30 rule, so it stays pink.
        assertEquals(pink, shown(s, 0, 1).backgroundColor, "the other rule stays and shows");
        menu("Undo");
        assertTrue(shown(s, 1, 0).bold, "undo puts the rule back");
        assertTrue(shown(s, 0, 1).bold);
        // With the less-than rule deleted, B1 shows only the restored greater-than format.
        deleteRule("Cell value less than 30.0: B1");
        assertTrue(shown(s, 0, 1).bold);
        assertFalse(pink.equals(shown(s, 0, 1).backgroundColor), "B1 lost the deleted rule");
        menu("Undo");
        assertEquals(pink, shown(s, 0, 1).backgroundColor);
        // Clearing the sheet removes both rules, and the single Undo that follows restores both.
        menu("Clear Rules from Sheet");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 0, 1));
        assertFalse(shown(s, 2, 0).bold);
        menu("Undo");
        assertTrue(shown(s, 2, 0).bold, "undo puts both rules back");
        assertEquals(pink, shown(s, 0, 1).backgroundColor);
    }
}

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
        if (app != null) {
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
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = app.getActiveView().getWorkbook().getActiveSheet();
            s[0].setCellValue(0, 0, 5.0);
            s[0].setCellValue(1, 0, 15.0);
            s[0].setCellValue(2, 0, 25.0);
            select(s[0], 0, 0, 2, 0);
        });
        return s[0];
    }

    private static void select(SheetModel s, int r1, int c1, int r2, int c2) {
        Vector<CellRange> sel = new Vector<>();
        sel.add(new CellRange(r1, c1, r2, c2));
        s.setSelection(sel);
    }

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
        SwingUtilities.invokeAndWait(() -> copy[0] = ConditionalFormatting.getStyle(s, row, col).copy());
        return copy[0];
    }

    /** Adds the rule "cell value greater than 10: green fill, bold" through the dialog. */
    private void addGreaterThanTenRule() throws Exception {
        addRule(4, "10", 2, true);
    }

    /** Adds the rule "cell value (operator) value: fill, bold or not" through the dialog. */
    @SuppressWarnings("unchecked")
    private void addRule(int operator, String value, int fill, boolean bold) throws Exception {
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
        assertEquals(1, s.getCondFormatRegions().size());
        assertFalse(shown(s, 0, 0).bold, "5 is not greater than 10");
        CellStyle shown = shown(s, 1, 0);
        assertTrue(shown.bold);
        assertNotNull(shown.backgroundColor);
        assertTrue(shown(s, 2, 0).bold);
        assertFalse(ConditionalFormatting.hasRuleAt(s, 3, 0));
        // the rule follows the value
        SwingUtilities.invokeAndWait(() -> s.setCellValue(0, 0, 50.0));
        assertTrue(shown(s, 0, 0).bold);
    }

    @Test
    void rulesAreClearedFromTheSelectionAndTheClearIsUndone() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        SwingUtilities.invokeAndWait(() -> select(s, 1, 0, 1, 0));
        menu("Clear Rules from Selection");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
        assertTrue(ConditionalFormatting.hasRuleAt(s, 2, 0), "the rest of the region keeps the rule");
        assertTrue(shown(s, 2, 0).bold);
        menu("Clear Rules from Sheet");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 2, 0));
        menu("Undo");
        assertTrue(ConditionalFormatting.hasRuleAt(s, 2, 0), "undo puts the rules back");
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
    }

    @Test
    void aSecondRuleOnTheCellsKeepsTheFirst() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        addRule(5, "10", 0, false);
        assertEquals(new java.awt.Color(0xFF, 0xC7, 0xCE), shown(s, 0, 0).backgroundColor, "5 is less than 10");
        assertFalse(shown(s, 0, 0).bold);
        assertTrue(shown(s, 2, 0).bold, "25 keeps the first rule's format");
        menu("Undo");
        assertTrue(shown(s, 2, 0).bold);
        assertNull(shown(s, 0, 0).backgroundColor, "the second rule is undone");
    }

    @Test
    void anEmptyCellIsComparedAsZero() throws Exception {
        SheetModel s = column();
        SwingUtilities.invokeAndWait(() -> select(s, 0, 0, 3, 0));
        addGreaterThanTenRule();
        assertFalse(shown(s, 3, 0).bold, "an empty cell is not greater than 10");
        assertNull(shown(s, 3, 0).backgroundColor);
        addRule(5, "10", 0, false);
        assertNotNull(shown(s, 3, 0).backgroundColor, "an empty cell is less than 10");
    }

    @Test
    void aProtectedSheetKeepsItsRules() throws Exception {
        SheetModel s = column();
        addGreaterThanTenRule();
        ProtectPrompt.answers = new java.util.ArrayDeque<>(java.util.List.of("", ""));
        try {
            menu("Protect Sheet...");
        } finally {
            ProtectPrompt.answers = null;
        }
        menu("Clear Rules from Sheet");
        assertTrue(shown(s, 2, 0).bold, "the rules were cleared");
        later("Conditional Formatting...");
        ProgramDriver.idle(app);
        assertEquals(1, s.getCondFormatRegions().size());
    }
}

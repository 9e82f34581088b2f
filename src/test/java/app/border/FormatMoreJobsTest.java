/*
 * Checks that Format Cells opens with the selected cell's current bold, wrap and number format. It
 * also checks that underline, strikethrough, the Ctrl shortcuts, AutoFit Column Width and
 * AutoFormat's options change what the sheet stores or what the view paints. Painted effects are
 * measured with dark, which paints the whole view and counts dark pixels inside one cell. Those
 * counts are compared with an unstyled cell, and the selection is first moved to row 5, column 5.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.style.CellStyle;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format Cells shown with the selection's format, and what its Cells page writes, painted. */
@Timeout(60)
class FormatMoreJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Finds a button by its text in the window's content pane and casts it; a button of another
     * kind with that text throws ClassCastException.
     */
    private static JCheckBox box(java.awt.Window d, String text) {
        return (JCheckBox) ProgramDriver.button(((javax.swing.RootPaneContainer) d).getContentPane(), text);
    }

    /**
     * Returns the first combo with the given name, and throws an AssertionError naming it when
     * there is none.
     */
    private static JComboBox<?> combo(FormatDialog d, String name) {
        for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError("no combo " + name);
    }

    @Test
    void formatCellsShowsTheCellsBoldWrapAndNumberFormat() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"x"}, {3.14159}, {0.25}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Bold");
        ProgramDriver.menu(app, "Wrap Text");
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        assertTrue(box(d, "Bold").isSelected());
        assertTrue(box(d, "Wrap text").isSelected());
        // Disposed without OK, so the check changes nothing on the sheet.
        SwingUtilities.invokeAndWait(d::dispose);

        ProgramDriver.select(app, 1, 0);
        FormatDialog number = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> combo(number, "codes").setSelectedItem("0.00"));
        ProgramDriver.ok(number);
        assertTrue(ProgramDriver.closed(number));
        FormatDialog again = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        assertEquals("0.00", combo(again, "codes").getSelectedItem());
        // The first text field not inside a spinner editor is the format code field, and it shows
        // the stored code.
        assertEquals("0.00", ProgramDriver.all(again.getContentPane(), JTextField.class).stream()
                .filter(t -> !(t.getParent() instanceof javax.swing.JSpinner.DefaultEditor)).findFirst().get().getText());
        // A2 was never made bold, so the dialog shows Bold unchecked for it.
        assertTrue(!box(again, "Bold").isSelected());
    }

    /** The dark pixels of the cell as the view paints it. */
    private int dark(int row, int col) throws Exception {
        // Counts pixels whose red channel is below 100, inset 1 pixel from the left and top, 2
        // from the right and 1 from the bottom, so the grid lines are mostly left out.
        SheetView view = app.getActiveView();
        java.awt.Rectangle r = view.getCellBounds(row, col);
        java.awt.image.BufferedImage img = ProgramDriver.paint(view);
        int n = 0;
        for (int x = r.x + 1; x < r.x + r.width - 2; x++) {
            for (int y = r.y + 1; y < r.y + r.height - 1; y++) {
                n += new java.awt.Color(img.getRGB(x, y)).getRed() < 100 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    void formatCellsUnderlineIsPaintedAndTheMenuTakesItOff() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"abc", "abc"}}, 0, 0);
        ProgramDriver.select(app, 5, 5);
        // Baseline count for plain abc in A1, taken with the selection away from it.
        int plain = dark(0, 0);
        ProgramDriver.select(app, 0, 0);
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> combo(d, "underline").setSelectedItem("Single"));
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        ProgramDriver.select(app, 5, 5);
        assertTrue(dark(0, 0) > plain, "no line under the text");
        // B1 holds the same text without an underline, so it must match the baseline.
        assertEquals(plain, dark(0, 1));
        ProgramDriver.select(app, 0, 1);
        FormatDialog twice = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> combo(twice, "underline").setSelectedItem("Double"));
        ProgramDriver.ok(twice);
        assertTrue(ProgramDriver.closed(twice));
        ProgramDriver.select(app, 5, 5);
        // A double underline must add more dark pixels than a single one.
        assertTrue(dark(0, 1) > dark(0, 0), "a double underline is painted as one line");
        ProgramDriver.select(app, 0, 0);
        // Underline on an already underlined cell toggles it off, back to the baseline count.
        ProgramDriver.menu(app, "Underline");
        ProgramDriver.select(app, 5, 5);
        assertEquals(plain, dark(0, 0));
    }

    @Test
    void ctrlFiveStrikesTheTextThroughOnScreenAndAgainTakesItOff() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"abc", "abc"}}, 0, 0);
        ProgramDriver.select(app, 5, 5);
        int plain = dark(0, 0);
        ProgramDriver.select(app, 0, 0);
        // Ctrl+5 on A1 adds a line through the text, and a second press returns the count to the
        // baseline.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_5, java.awt.event.InputEvent.CTRL_MASK);
        ProgramDriver.select(app, 5, 5);
        assertTrue(dark(0, 0) > plain, "no line through the text");
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_5, java.awt.event.InputEvent.CTRL_MASK);
        ProgramDriver.select(app, 5, 5);
        assertEquals(plain, dark(0, 0));
    }

    @Test
    void ctrlBIAndUMakeTheSelectionBoldItalicAndUnderlinedAndAgainTakeItOff() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"abc", "abc"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 0, 1)));
        for (int key : new int[] {java.awt.event.KeyEvent.VK_B, java.awt.event.KeyEvent.VK_I, java.awt.event.KeyEvent.VK_U}) {
            ProgramDriver.press(app, key, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        }
        CellStyle s = ProgramDriver.sheet(app).getCellStyle(0, 1);
        assertTrue(s.bold && s.italic && s.underline == 1);
        // Both cells are bold, so Ctrl+B turns bold off, and Undo restores it.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertTrue(!ProgramDriver.sheet(app).getCellStyle(0, 0).bold);
        ProgramDriver.menu(app, "Undo");
        assertTrue(ProgramDriver.sheet(app).getCellStyle(0, 0).bold);
    }

    @Test
    void autoFitColumnWidthFitsTheDateTheCellShows() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{45000.0}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        // Types a long date code into the format field, outside any spinner.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), JTextField.class).stream()
                .filter(t -> !(t.getParent() instanceof javax.swing.JSpinner.DefaultEditor)).findFirst().get()
                .setText("dddd, mmmm d, yyyy"));
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        String shown = SheetView.cellText(ProgramDriver.sheet(app), 0, 0);
        assertEquals("Wednesday, March 15, 2023", shown);
        ProgramDriver.menu(app, "AutoFit Column Width");
        SheetView view = app.getActiveView();
        // The column must hold the shown text's width at the view's font plus 6 pixels.
        assertTrue(view.getColumnWidth(0) >= view.getFontMetrics(view.getFont()).stringWidth(shown) + 6, "the date is cut");
    }

    @Test
    void autoFormatWithFontAndPatternsUncheckedKeepsTheCellsOwn() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", "b", "c"}, {1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 3, 2)));
        // Bold is set before AutoFormat. With Font and Patterns unchecked, the preset's font and
        // fill are not applied, but its borders are.
        ProgramDriver.menu(app, "Bold");
        emo.ss.dialog.format.SpAutoFormatDialog d = ProgramDriver.later(app, "AutoFormat...", emo.ss.dialog.format.SpAutoFormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.all(d.getContentPane(), javax.swing.JList.class).get(0).setSelectedIndex(3);
            box(d, "Font").setSelected(false);
            box(d, "Patterns").setSelected(false);
        });
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        CellStyle top = ProgramDriver.sheet(app).getCellStyle(0, 1);
        assertTrue(top.bold, "the cells' bold is gone");
        assertEquals(null, top.backgroundColor);
        assertTrue(top.hasBottom && top.bottomType >= 0, "no line under the first row");
        // C4, a body cell, also keeps its own bold.
        assertTrue(ProgramDriver.sheet(app).getCellStyle(3, 2).bold);
    }

    @Test
    void autoFormatsBoldHeaderShowsBold() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", "b", "c"}, {1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 2, 2)));
        emo.ss.dialog.format.SpAutoFormatDialog d = ProgramDriver.later(app, "AutoFormat...", emo.ss.dialog.format.SpAutoFormatDialog.class);
        // Index 1 gives a centred, bold header row and a body without bold.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), javax.swing.JList.class).get(0).setSelectedIndex(1));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        CellStyle head = ProgramDriver.sheet(app).getCellStyle(0, 1);
        assertEquals(2, head.horizontalAlign);
        assertTrue(head.bold, "the header is not bold");
        assertTrue(!ProgramDriver.sheet(app).getCellStyle(1, 1).bold);
    }

    @Test
    void autoFormatFitsTheColumnsToTheirTextAndUndoPutsTheWidthsBack() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Name", "A rather long header"}, {"x", 2.5}, {"Total", 6.75}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new emo.doors.CellRange(0, 0, 2, 1)));
        SheetView view = app.getActiveView();
        // The width of column B before AutoFormat, compared exactly after Undo.
        int before = view.getColumnWidth(1);
        emo.ss.dialog.format.SpAutoFormatDialog d = ProgramDriver.later(app, "AutoFormat...", emo.ss.dialog.format.SpAutoFormatDialog.class);
        // OK is pressed without choosing an entry, so AutoFormat runs with the dialog's initial
        // choice.
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        // The header's width is measured with a 15-point plain sans-serif font, and the fitted
        // column must be at least that wide.
        int text = view.getFontMetrics(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 15)).stringWidth("A rather long header");
        assertTrue(view.getColumnWidth(1) >= text, "the header is cut: " + view.getColumnWidth(1));
        ProgramDriver.menu(app, "Undo");
        assertEquals(before, view.getColumnWidth(1));
    }
}

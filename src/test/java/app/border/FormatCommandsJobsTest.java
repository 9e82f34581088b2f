package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Issue 25 items 1 to 3: number formats from Format Cells' Number page, alignment from Format
 * Cells and the Format menu, and FormatMenuHandler's own commands from the Format menu, with Undo.
 */
@Timeout(60)
class FormatCommandsJobsTest {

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

    private SheetModel sheet() {
        return ProgramDriver.sheet(app);
    }

    private String text(int row, int col) {
        return SheetView.cellText(sheet(), row, col);
    }

    private CellStyle style(int row, int col) {
        CellStyle s = sheet().getCellStyle(row, col);
        return s == null ? new CellStyle() : s;
    }

    /** Selects the block with its first cell active. */
    private void select(int r1, int c1, int r2, int c2) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(r1, c1, r2, c2)));
    }

    /** Format > Cells... on the selected cell; the combo of the given name gets the item; OK. */
    private void formatCells(String combo, String choice) throws Exception {
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
                if (combo.equals(c.getName())) {
                    c.setSelectedItem(choice);
                }
            }
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void numberPageSetsTwoDecimalsPercentAndADate() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{3.14159, 0.25, 45000.0}}, 0, 0);
        select(0, 0, 0, 0);
        formatCells("codes", "0.00");
        assertEquals("3.14", text(0, 0));
        select(0, 1, 0, 1);
        formatCells("codes", "0%");
        assertEquals("25%", text(0, 1));
        select(0, 2, 0, 2);
        formatCells("codes", "yyyy-mm-dd");
        assertEquals("2023-03-15", text(0, 2));
        assertEquals("0.00", style(0, 0).numberFormat);
    }

    @Test
    void alignmentFromFormatCellsAndTheFormatMenu() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", "b"}}, 0, 0);
        select(0, 0, 0, 0);
        formatCells("alignment", "Center");
        assertEquals(2, style(0, 0).horizontalAlign);
        select(0, 1, 0, 1);
        assertTrue(ProgramDriver.menu(app, "Align Right"));
        assertEquals(3, style(0, 1).horizontalAlign);
        assertTrue(ProgramDriver.menu(app, "Align Left"));
        assertEquals(1, style(0, 1).horizontalAlign);
        assertTrue(ProgramDriver.menu(app, "Center"));
        assertEquals(2, style(0, 1).horizontalAlign);
        assertTrue(ProgramDriver.menu(app, "General Alignment"));
        assertEquals(0, style(0, 1).horizontalAlign);
    }

    @Test
    void formatMenuCommandsWorkOnTheSelectionWithUndo() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"x", "y"}, {"z", "w"}}, 0, 0);
        select(0, 0, 1, 1);
        String[] items = {"Bold", "Italic", "Underline", "Wrap Text", "Increase Indent", "Align Top"};
        for (String item : items) {
            assertTrue(ProgramDriver.menu(app, item), item);
        }
        CellStyle s = style(1, 1);
        assertTrue(s.bold && s.italic && s.underline == 1 && s.wrapText && s.indent == 1);
        assertTrue(s.verticalAlignSet && s.verticalAlign == 0);
        ProgramDriver.menu(app, "Undo");
        assertFalse(style(1, 1).verticalAlignSet);
        assertTrue(style(1, 1).indent == 1);
        ProgramDriver.menu(app, "Bold");
        assertFalse(style(0, 0).bold);

        ProgramDriver.later(app, "Font Color...");
        JDialog d = ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), JColorChooser.class).get(0).setColor(Color.RED));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        assertEquals(Color.RED.getRGB(), style(1, 0).fontColor.getRGB());

        ProgramDriver.later(app, "Fill Color...");
        JDialog f = ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(f.getContentPane(), JColorChooser.class).get(0).setColor(Color.BLUE));
        ProgramDriver.ok(f);
        ProgramDriver.idle(app);
        assertEquals(Color.BLUE, style(0, 1).backgroundColor);

        ProgramDriver.menu(app, "Clear Formats");
        assertNull(style(0, 1).backgroundColor);
        assertFalse(style(1, 1).italic);
        ProgramDriver.menu(app, "Undo");
        assertTrue(style(1, 1).italic);
        ProgramDriver.menu(app, "Clear Contents");
        assertNull(sheet().getCellValue(1, 1));
        ProgramDriver.menu(app, "Undo");
        assertEquals("w", sheet().getCellValue(1, 1));
    }
}

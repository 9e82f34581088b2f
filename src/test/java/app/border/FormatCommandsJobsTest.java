/*
 * Exercises the Format menu, the Format Cells pages, AutoFormat and the Style dialog on a freshly
 * started application. It checks the CellStyle fields each command writes, the text a cell shows,
 * and Undo; for borders, fills, patterns and accounting fill characters it checks pixels of the
 * painted view. Dialogs are opened with ProgramDriver.later, filled on the event thread by
 * component name or type, then confirmed with ProgramDriver.ok. Each test starts with message
 * boxes answered 0 and ends with every window closed.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheetdraw.DrawingLayerPainter;
import app.style.CellStyle;
import app.text.model.ScaleHelper;
import emo.doors.CellRange;
import emo.ss.dialog.format.SpAutoFormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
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

/**
 * Number formats from Format Cells' Number page, alignment from Format
 * Cells and the Format menu, FormatMenuHandler's own commands from the Format menu with Undo,
 * AutoFormat's borders and fills painted, and Format > Style...
 */
@Timeout(60)
class FormatCommandsJobsTest {

    private AppContext app;
    /**
     * Passed to ProgramDriver.answer in start with the answer index 0; no test here reads it.
     */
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
        // Substitutes a default CellStyle for a cell with no style, so assertions read default
        // fields instead of throwing on null.
        return s == null ? new CellStyle() : s;
    }

    /** Selects the block with its first cell active. */
    private void select(int r1, int c1, int r2, int c2) throws Exception {
        // Sets the selection through the active view, with the block's first cell as the active
        // cell.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(r1, c1, r2, c2)));
    }

    /** Format > Cells... on the selected cell; the combo of the given name gets the item; OK. */
    private void formatCells(String combo, String choice) throws Exception {
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // Every combo with the matching name gets the item. For a non-editable JComboBox, an
            // item not in its list leaves the selection unchanged.
            for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
                if (combo.equals(c.getName())) {
                    c.setSelectedItem(choice);
                }
            }
        });
        ProgramDriver.ok(d);
        // Checks the dialog closed after OK, which means the entries were accepted.
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void numberPageSetsTwoDecimalsPercentAndADate() throws Exception {
        // Fills row 0 from A1 across: A1 = 3.14159, B1 = 0.25, C1 = 45000.
        ProgramDriver.fill(app, new Object[][] {{3.14159, 0.25, 45000.0}}, 0, 0);
        select(0, 0, 0, 0);
        formatCells("codes", "0.00");
        assertEquals("3.14", text(0, 0));
        select(0, 1, 0, 1);
        formatCells("codes", "0%");
        assertEquals("25%", text(0, 1));
        select(0, 2, 0, 2);
        formatCells("codes", "yyyy-mm-dd");
        // The expected shown text for 45000 under the yyyy-mm-dd code is 2023-03-15.
        assertEquals("2023-03-15", text(0, 2));
        // The stored format is the chosen code itself, not the rounded text.
        assertEquals("0.00", style(0, 0).numberFormat);
        select(0, 0, 0, 0);
        formatCells("codes", "General");
        // General shows the full stored value again, so the earlier format only changed the
        // display.
        assertEquals("3.14159", text(0, 0));
    }

    @Test
    void textFormatKeepsWhatIsTypedAsText() throws Exception {
        select(1, 1, 2, 1);
        // The text format is set on B2:B3 before typing, so what is typed afterwards is kept as
        // text.
        formatCells("codes", "@");
        ProgramDriver.edit(app, new String[][] {{"00123"}, {"=1+1"}}, 1, 1);
        // The leading zeros survive in the stored value, not just in the display.
        assertEquals("00123", sheet().getCellValue(1, 1));
        assertEquals("00123", text(1, 1));
        assertEquals("=1+1", text(2, 1));
    }

    @Test
    void alignmentFromFormatCellsAndTheFormatMenu() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"a", "b"}}, 0, 0);
        select(0, 0, 0, 0);
        formatCells("alignment", "Center");
        // The asserted codes here are 0 general, 1 left, 2 center and 3 right.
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
        // Each command is applied in turn to A1:B2, and each menu result is asserted with the item
        // as its message, so a missing item names itself.
        String[] items = {"Bold", "Italic", "Underline", "Wrap Text", "Increase Indent", "Align Top"};
        for (String item : items) {
            assertTrue(ProgramDriver.menu(app, item), item);
        }
        CellStyle s = style(1, 1);
        assertTrue(s.bold && s.italic && s.underline == 1 && s.wrapText && s.indent == 1);
        assertTrue(s.verticalAlignSet && s.verticalAlign == 0);
        // One Undo reverses only Align Top, the last command; the earlier indent stays.
        ProgramDriver.menu(app, "Undo");
        assertFalse(style(1, 1).verticalAlignSet);
        assertTrue(style(1, 1).indent == 1);
        // The selection is all bold, so Bold toggles it off.
        ProgramDriver.menu(app, "Bold");
        assertFalse(style(0, 0).bold);

        ProgramDriver.later(app, "Font Color...");
        // Picks up the colour dialog opened by later and sets red on its first JColorChooser.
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

        // Clear Formats drops both the fill and the italic from A1:B2, and its Undo restores them.
        // Clear Contents then removes the value, and its Undo restores the value.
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

    private boolean boldItalic(int row, int col) {
        CellStyle s = ProgramDriver.sheet(app).getCellStyle(row, col);
        // A cell with no style counts as not bold and italic.
        return s != null && s.bold && s.italic;
    }

    @Test
    void styleDialogNamesAStyleByExampleAndAppliesIt() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"x", "y"}}, 0, 0);
        select(0, 0, 0, 0);
        ProgramDriver.menu(app, "Bold");
        ProgramDriver.menu(app, "Italic");
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The first text field takes the new style's name, and Add records the selected A1's
            // bold italic format under it.
            ProgramDriver.all(d.getContentPane(), JTextField.class).get(0).setText("Heading");
            ProgramDriver.button(d.getContentPane(), "Add").doClick();
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));

        select(0, 1, 0, 1);
        FormatDialog again = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> styles = ProgramDriver.all(again.getContentPane(), JList.class).get(0);
        // the built-in styles, then the one named
        assertEquals(7, styles.getModel().getSize());
        assertEquals("Heading", styles.getModel().getElementAt(6));
        SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(6));
        ProgramDriver.ok(again);
        assertTrue(boldItalic(0, 1));
        // Undo reverts only the style applied to B1; A1's own bold italic remains.
        ProgramDriver.menu(app, "Undo");
        assertFalse(boldItalic(0, 1));
        assertTrue(boldItalic(0, 0));
    }

    @Test
    void autoFormatBordersAndFillsArePainted() throws Exception {
        // A 4-row by 3-column block, A1:C4: a text header row and three number rows.
        ProgramDriver.fill(app, new Object[][] {{"a", "b", "c"}, {1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}, {7.0, 8.0, 9.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 3, 2)));
        SpAutoFormatDialog d = ProgramDriver.later(app, "AutoFormat...", SpAutoFormatDialog.class);
        // Index 3 selects the fourth preset in the list.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), JList.class).get(0).setSelectedIndex(3));
        ProgramDriver.ok(d);
        ProgramDriver.idle(app);
        // the fourth preset: a filled header row with lines above and below
        CellStyle top = ProgramDriver.sheet(app).getCellStyle(0, 1);
        assertNotNull(top.backgroundColor);
        assertTrue(top.hasBottom && top.bottomType >= 0 && top.bottomWidth > 0, "no line under the first row");
        // The selection moves to row 10, column 5 before painting, away from the cells whose
        // pixels are read.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(10, 5, 10, 5)));
        SheetView view = app.getActiveView();
        Rectangle r = view.getCellBounds(0, 1);
        BufferedImage img = ProgramDriver.paint(view);
        // The pixel 2 inside the top-left corner must be the fill colour, and the cell's last
        // pixel row must be dark where the line under the header is drawn.
        assertEquals(top.backgroundColor.getRGB(), img.getRGB(r.x + 2, r.y + 2));
        assertTrue(new Color(img.getRGB(r.x + 2, r.y + r.height - 1)).getRed() < 128, "line not drawn");
    }

    @Test
    void characterScalingWidensTheSelectedTextBoxsTextWithUndo() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Text Box"));
        SheetView view = app.getActiveView();
        SwingUtilities.invokeAndWait(() -> view.getShapeMediator().getView().processEscAction());
        // a click on the box selects it
        Rectangle r = DrawingLayerPainter.viewBounds(view.getShapeMediator().getObjects()[0], view.getColumnX(0, 0, true),
                view.getRowY(0, 0, true), view.getZoom());
        for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseEvent(view, id, 0L,
                    id == java.awt.event.MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                    r.x + 8, r.y + 8, 1, false, java.awt.event.MouseEvent.BUTTON1)));
        }
        emo.interfaces.graphics.ISolidObject[] box = view.getShapeMediator().getSelectedObjectsAndComment(2);
        // Exactly one object must be selected after the click.
        assertEquals(1, box.length);
        assertTrue(ProgramDriver.menu(app, "Character Scaling 200%"));
        // The 200% command stores a scale of 2, and Undo returns it to 1.
        assertEquals(2f, ScaleHelper.getScale(box[0]));
        ProgramDriver.menu(app, "Undo");
        assertEquals(1f, ScaleHelper.getScale(box[0]));
    }

    @Test
    void borderTypesOfTheFormatMenuWithUndo() throws Exception {
        select(1, 1, 2, 2);
        assertTrue(ProgramDriver.menu(app, "Outside Borders"));
        // On B2:C3, outside borders put top and left on B2 and bottom and right on C3, but no
        // inner line, so B2 has no bottom.
        assertTrue(style(1, 1).hasTop && style(1, 1).hasLeft && style(2, 2).hasBottom && style(2, 2).hasRight);
        assertFalse(style(1, 1).hasBottom);
        ProgramDriver.menu(app, "Undo");
        assertFalse(style(1, 1).hasTop);
    }

    @Test
    void borderPageDiagonalsLineWidthsAndPatternsArePainted() throws Exception {
        select(1, 1, 1, 1);
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            for (javax.swing.JCheckBox b : ProgramDriver.all(d.getContentPane(), javax.swing.JCheckBox.class)) {
                // Keeps every box already checked and adds diagonalDown and top.
                b.setSelected(b.isSelected() || "diagonalDown".equals(b.getName()) || "top".equals(b.getName()));
            }
            for (JComboBox<?> c : ProgramDriver.all(d.getContentPane(), JComboBox.class)) {
                if ("lineWidth".equals(c.getName())) {
                    c.setSelectedItem("3 pt");
                }
            }
        });
        ProgramDriver.ok(d);
        CellStyle s = style(1, 1);
        // The 3 pt choice is stored as width 3 for both the diagonal and the top line.
        assertTrue(s.hasDiagonalDown && s.diagonalDownType >= 0 && s.diagonalDownWidth == 3f && s.topWidth == 3f);
        select(10, 5, 10, 5);
        SheetView view = app.getActiveView();
        Rectangle r = view.getCellBounds(1, 1);
        BufferedImage img = ProgramDriver.paint(view);
        int x = r.x + r.width / 2 - 1;
        // Samples a point on the line from the top-left to the bottom-right of the cell. For a
        // cell 64 wide and 20 high, x = r.x + 31 and y = r.y - 1 + 20 * 32 / 64 = r.y + 9.
        int y = r.y - 1 + (r.height * (x - r.x + 1)) / r.width;
        assertTrue(new Color(img.getRGB(x, y)).getRed() < 128, "diagonal not drawn");
        // The top edge at r.y must be dark because of the 3 pt top line.
        assertTrue(new Color(img.getRGB(x, r.y)).getRed() < 128, "wide top line not drawn");

        // the pattern page's stripes over the fill colour
        select(3, 1, 3, 1);
        FormatDialog p = ProgramDriver.later(app, "Pattern...", FormatDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The toggle named fill6 picks the fill colour, and the pattern combo picks Horizontal
            // stripe, which is stored as fillPattern 5.
            ProgramDriver.all(p.getContentPane(), javax.swing.JToggleButton.class).stream()
                    .filter(b -> "fill6".equals(b.getName())).findFirst().get().doClick();
            for (JComboBox<?> c : ProgramDriver.all(p.getContentPane(), JComboBox.class)) {
                if ("pattern".equals(c.getName())) {
                    c.setSelectedItem("Horizontal stripe");
                }
            }
        });
        ProgramDriver.ok(p);
        assertEquals(5, style(3, 1).fillPattern);
        select(10, 5, 10, 5);
        Rectangle f = view.getCellBounds(3, 1);
        BufferedImage striped = ProgramDriver.paint(view);
        // At 2 pixels down the fill colour shows; at 4 pixels down a dark gray stripe is drawn
        // over it.
        assertEquals(style(3, 1).backgroundColor.getRGB(), striped.getRGB(f.x + 2, f.y + 2));
        assertEquals(Color.DARK_GRAY.getRGB(), striped.getRGB(f.x + 2, f.y + 4));
    }

    @Test
    void accountingFormatFillsTheCellWithItsFillCharacter() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{12.0}}, 1, 1);
        select(1, 1, 1, 1);
        // a typed code: "_(" a space, "*-" dashes over the room left before the number
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        // The format code is typed into the text field that currently shows General.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(d.getContentPane(), JTextField.class).stream()
                .filter(f -> "General".equals(f.getText())).findFirst().get().setText("_(*-#,##0.00_)"));
        ProgramDriver.ok(d);
        // The shown text is the number with a space on each side; the dashes do not appear in the
        // text and are only painted.
        assertEquals(" 12.00 ", text(1, 1));
        select(10, 5, 10, 5);
        Rectangle r = app.getActiveView().getCellBounds(1, 1);
        BufferedImage img = ProgramDriver.paint(app.getActiveView());
        int dark = 0;
        // Scans the left third of the cell, 2 pixels in from each edge, counting dark pixels; more
        // than 3 means the dashes were painted before the number.
        for (int x = r.x + 2; x < r.x + r.width / 3; x++) {
            for (int y = r.y + 2; y < r.y + r.height - 2; y++) {
                dark += new Color(img.getRGB(x, y)).getRed() < 128 ? 1 : 0;
            }
        }
        assertTrue(dark > 3, "no dashes before the number");
    }
}

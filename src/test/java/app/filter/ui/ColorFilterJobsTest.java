/*
 * Checks the colour entry of an AutoFilter drop-down through ProgramDriver. colouredFruit builds a
 * five-row column with a yellow fill on apple and plum and a red font on pear. openColourEntry
 * turns AutoFilter on and opens ColorFilterDialog from column A's list. Each test then picks a
 * fill colour, a font colour or Cancel, and reads which rows are hidden. Dialog clicks run on the
 * event thread through invokeAndWait, and an empty invokeAndWait afterwards lets events queued by
 * the click run before the rows are read. start installs a MessageBox.answerer that returns 0, and
 * close clears it.
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.SheetModel;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The AutoFilter drop-down's colour entry: keep the rows whose cell has a fill or a font colour. */
@Timeout(60)
class ColorFilterJobsTest {

    private AppContext main;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /**
     * Fruit names in A1:A5 under the AutoFilter (Data > Filter, command 225): apple and plum on a
     * yellow fill (Format > Fill Color...), pear in red letters.
     */
    private SheetModel colouredFruit() throws Exception {
        SheetModel sheet = main.getActiveView().getWorkbook().getActiveSheet();
        // A header in A1 and four names in A2:A5, which are rows 0 to 4.
        ProgramDriver.fill(main, new Object[][] {{"Fruit"}, {"apple"}, {"pear"}, {"plum"}, {"fig"}}, 0, 0);
        // r takes only the values 1 and 3, the apple and plum rows.
        for (int r = 1; r <= 3; r += 2) {
            ProgramDriver.select(main, r, 0);
            // The Fill Color... dialog comes back as a JDialog; its colour chooser is set to
            // yellow and confirmed with OK.
            JDialog d = ProgramDriver.later(main, "Fill Color...", JDialog.class);
            SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), JColorChooser.class, null).setColor(Color.YELLOW));
            ProgramDriver.ok(d);
        }
        SwingUtilities.invokeAndWait(() -> {
            // Pear's red font is put on the model directly, not through a dialog.
            CellStyle red = new CellStyle();
            red.fontColor = Color.RED;
            sheet.setCellStyle(2, 0, red, 0);
            Vector<CellRange> sel = new Vector<CellRange>();
            // A1:A5 is selected so that the AutoFilter turned on later covers the list, header
            // included.
            sel.add(new CellRange(0, 0, 4, 0));
            sheet.setSelection(sel);
        });
        return sheet;
    }

    /** Turns on Data > AutoFilter, picks the colour entry of column A's drop-down and waits for the colour dialog. */
    private ColorFilterDialog openColourEntry(SheetModel sheet) throws Exception {
        assertTrue(ProgramDriver.menu(main, "AutoFilter"));
        ProgramDriver.clickArrow(main, 0, 0);
        JList list = ProgramDriver.openList();
        // The colour entry is expected at index 5, after the fixed entries, and its label is
        // compared with the escaped string exactly as written.
        assertEquals("\u6309\u989c\u8272\u7b5b\u9009...", list.getModel().getElementAt(5), "the colour entry follows the fixed entries");
        ProgramDriver.pick(list, 5);
        return ProgramDriver.window(ColorFilterDialog.class);
    }

    @Test
    void filterByCellColourKeepsTheFilledRows() throws Exception {
        SheetModel[] s = {colouredFruit()};
        ColorFilterDialog d = openColourEntry(s[0]);
        SwingUtilities.invokeAndWait(() -> {
            // entry 0 is "no fill" (pear and fig have none), entry 1 the yellow
            assertEquals(2, d.fillList.getModel().getSize());
            // getCellBounds gives the drawn bounds of entry 1; a height over 10 pixels shows it is
            // rendered as a swatch and not as an empty cell.
            assertTrue(d.fillList.getCellBounds(1, 1).height > 10, "the yellow swatch shows");
            // Choosing from the fill list (true) the yellow entry at index 1 should keep apple and
            // plum.
            d.setChoice(true, 1);
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(s[0].isRowHidden(1), "apple is yellow");
        assertTrue(s[0].isRowHidden(2));
        assertFalse(s[0].isRowHidden(3), "plum is yellow");
        assertTrue(s[0].isRowHidden(4));
    }

    @Test
    void filterByFontColourKeepsTheRowsInThatColour() throws Exception {
        SheetModel[] s = {colouredFruit()};
        ColorFilterDialog d = openColourEntry(s[0]);
        SwingUtilities.invokeAndWait(() -> {
            int red = -1;
            for (int i = 0; i < d.fontList.getModel().getSize(); i++) {
                // Font list entries are Integer RGB values, so red is matched by Integer.equals
                // against Color.RED.getRGB(); if red were listed twice, the last match would win.
                if (Integer.valueOf(Color.RED.getRGB()).equals(d.fontList.getModel().getElementAt(i))) {
                    red = i;
                }
            }
            assertTrue(red >= 0, "red is offered among the font colours");
            // false chooses from the font list instead of the fill list.
            d.setChoice(false, red);
            d.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(s[0].isRowHidden(1));
        assertFalse(s[0].isRowHidden(2), "pear is red");
        assertTrue(s[0].isRowHidden(3));
        assertTrue(s[0].isRowHidden(4));
    }

    @Test
    void cancelLeavesEveryRowShown() throws Exception {
        SheetModel[] s = {colouredFruit()};
        ColorFilterDialog d = openColourEntry(s[0]);
        // Cancel must apply no filter, so rows 1 to 4 all stay visible.
        SwingUtilities.invokeAndWait(() -> d.cancel.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        for (int r = 1; r <= 4; r++) {
            // The message numbers rows from 1, so row index 1 is reported as row 2.
            assertFalse(s[0].isRowHidden(r), "row " + (r + 1) + " stays shown");
        }
    }
}

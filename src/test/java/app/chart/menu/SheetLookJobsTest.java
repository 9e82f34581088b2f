/*
 * Exercises sheet-look commands in the running application: a sheet background chosen by typing
 * its path and checked by painting the view, with its undo and redo. It also covers gridline
 * toggles that must mark the view for repaint at once, the standard width and row height dialogs,
 * deleting one of two conditional formatting rules, and a table style with a computed total row.
 * Each test starts a fresh application that answers every message box with button 0 and closes it
 * afterwards. The helpers dirtyAfter, sizeShown and ruleOnColumn wrap the menu and dialog steps
 * that the tests share.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.conditional.ConditionalFormatting;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.sheet.dialog.condformat.CondFormatRuleDialog;
import app.sheet.dialog.condformat.manager.CondFormatManagerDialog;
import app.opendialog.DialogBase;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The sheet background from a typed path, gridlines hidden at once, the standard size dialogs. */
@Timeout(60)
class SheetLookJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box gets button 0 without waiting for a click.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // app is still null when start stopped early, as when the headless assumption skips the
        // test, so there is nothing to close.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Format, Sheet Background...: the path typed key by key into the name box (completed as typed), then Insert; the item again removes it. */
    @Test
    void sheetBackgroundFromATypedPathIsPainted() throws Exception {
        File png = File.createTempFile("background", ".png");
        png.deleteOnExit();
        // A 20 by 20 image of pure green, so any pixel sampled from the painted background should
        // read 0x00ff00.
        BufferedImage green = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                green.setRGB(x, y, 0x00ff00);
            }
        }
        ImageIO.write(green, "png", png);
        OpenFileDialog d = ProgramDriver.later(app, "Sheet Background...", OpenFileDialog.class);
        Component box = ProgramDriver.find(d, DialogBase.FileNameBox.class, null).getEditor().getEditorComponent();
        // The box is emptied first, so the typed characters make up the whole path.
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) box).setText(""));
        for (char ch : png.getPath().toCharArray()) {
            // Letters use their upper-case char as the key code, matching how KeyEvent numbers its
            // letter keys; other characters use the char itself.
            int code = Character.isLetter(ch) ? Character.toUpperCase(ch) : ch;
            SwingUtilities.invokeAndWait(() -> {
                // Each character goes to the box as a typed event followed by a released event, so
                // listeners on either kind see every key.
                box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
                box.dispatchEvent(new KeyEvent(box, KeyEvent.KEY_RELEASED, 0, 0, code, ch));
            });
        }
        // The box text must end with the file's name; the full text is the failure message.
        assertTrue(((JTextComponent) box).getText().endsWith(png.getName()), ((JTextComponent) box).getText());
        SwingUtilities.invokeAndWait(d.ok::doClick);
        assertTrue(ProgramDriver.closed(d));
        SheetView view = app.getActiveView();
        BufferedImage shown = ProgramDriver.paint(view);
        // The pixel 5 right of and 5 below the top-left corner of column 1, row 1 must be green;
        // masking with 0xffffff drops the alpha byte that getRGB returns.
        assertEquals(0x00ff00, shown.getRGB(view.getColumnX(0, 1, true) + 5, view.getRowY(0, 1, true) + 5) & 0xffffff);
        // the item again takes the background off
        assertTrue(ProgramDriver.menu(app, "Sheet Background..."));
        assertEquals(null, ProgramDriver.sheet(app).getBackgroundImage());
    }

    /** Sheet Background... set: Undo takes it off, Redo puts it back; taken off by the item again, Undo puts it back. */
    @Test
    void sheetBackgroundIsUndoneAndRedone() throws Exception {
        File png = File.createTempFile("undone", ".png");
        png.deleteOnExit();
        // Only the presence of a background is checked, so a blank 4 by 4 image is enough.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        OpenFileDialog d = ProgramDriver.later(app, "Sheet Background...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> box.setText(png.getPath()));
        SwingUtilities.invokeAndWait(d.ok::doClick);
        assertTrue(ProgramDriver.closed(d));
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.menu(app, "Undo");
        assertEquals(null, sheet.getBackgroundImage());
        ProgramDriver.menu(app, "Redo");
        assertTrue(sheet.getBackgroundImage() != null, "Redo puts it back");
        // The item, run while a background is set, takes the background off; its Undo must bring
        // it back.
        ProgramDriver.menu(app, "Sheet Background...");
        ProgramDriver.menu(app, "Undo");
        assertTrue(sheet.getBackgroundImage() != null, "Undo of taking it off");
    }

    /** Sheet Background... taken off, Ctrl+Z, Ctrl+Y: off again; then another picture and Ctrl+Z: no background, not the first. */
    @Test
    void sheetBackgroundTakenOffIsRedoneAndStaysOffUnderTheNext() throws Exception {
        File png = File.createTempFile("first", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        SheetModel sheet = ProgramDriver.sheet(app);
        // Both rounds set the same picture; only the first also removes it and checks Ctrl+Z and
        // Ctrl+Y.
        for (int i = 0; i < 2; i++) {
            OpenFileDialog d = ProgramDriver.later(app, "Sheet Background...", OpenFileDialog.class);
            JTextComponent box = ProgramDriver.nameBox(d);
            SwingUtilities.invokeAndWait(() -> box.setText(png.getPath()));
            SwingUtilities.invokeAndWait(d.ok::doClick);
            assertTrue(ProgramDriver.closed(d));
            if (i == 0) {
                ProgramDriver.menu(app, "Sheet Background...");
                ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
                ProgramDriver.until(() -> "background back on Ctrl+Z", () -> sheet.getBackgroundImage() != null);
                ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
                ProgramDriver.until(() -> "background off again on Ctrl+Y", () -> sheet.getBackgroundImage() == null);
            }
        }
        // Undoing the second picture must return to the off state left by Ctrl+Y, not to the first
        // picture.
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "no background after Ctrl+Z of the next picture", () -> sheet.getBackgroundImage() == null);
    }

    /** The region of the view waiting to be repainted after the menu item ran. */
    private Rectangle dirtyAfter(String label) throws Exception {
        // A one-element array lets the event-thread lambda pass its result out.
        Rectangle[] dirty = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            // Pending repaints are painted first, so the dirty region read afterwards comes only
            // from the clicked item.
            RepaintManager.currentManager(view).paintDirtyRegions();
            // Clicks every item with this label among the direct components of each top-level
            // menu; items inside submenus are not reached.
            for (int i = 0; i < app.getFrame().getJMenuBar().getMenuCount(); i++) {
                for (Component c : app.getFrame().getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                        ((JMenuItem) c).doClick();
                    }
                }
            }
            dirty[0] = RepaintManager.currentManager(view).getDirtyRegion(view);
        });
        return dirty[0];
    }

    @Test
    void hideGridlinesRepaintsTheViewAtOnce() throws Exception {
        assertFalse(dirtyAfter("Hide Gridlines").isEmpty(), "the view is repainted");
        // After Hide Gridlines, the book reports gridlines as not visible.
        assertFalse(((emo.sheet.SheetBase) ProgramDriver.book(app)).isGridVisible());
        assertFalse(dirtyAfter("Show Gridlines").isEmpty());
    }

    /** The value the size dialog opened by the item shows; the dialog is closed. */
    private String sizeShown(String label) throws Exception {
        ProgramDriver.later(app, label);
        JDialog d = ProgramDriver.dialog();
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The first text field in the content pane holds the size. Disposing the dialog on the
            // event thread closes it, so the next call can open another.
            text[0] = ProgramDriver.find(d.getContentPane(), JTextField.class, null).getText();
            d.dispose();
        });
        return text[0];
    }

    @Test
    void standardSizeDialogsShowTheDefaultsInPoints() throws Exception {
        assertEquals("54.00", sizeShown("Standard Width..."));
        assertEquals("13.50", sizeShown("Standard Row Height..."));
    }

    /** Puts 5, 20, 30 into the column and gives it the rule "greater than" the value by Format, Conditional Formatting... */
    @SuppressWarnings("unchecked")
    private void ruleOnColumn(int col, String value) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < 3; r++) {
                // Rows 1 to 3 of the column get 5, 20 and 30.
                ProgramDriver.sheet(app).setCellValue(r, col, new double[] {5, 20, 30}[r]);
            }
            app.getActiveView().selectRange(new emo.doors.CellRange(0, col, 2, col));
        });
        JDialog rule = ProgramDriver.later(app, "Conditional Formatting...", CondFormatRuleDialog.class);
        // Index 4 of the operator box and the value typed into value1 define the rule before OK.
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JComboBox<String>) FormatPartJobsTest.find(rule, "operator")).setSelectedIndex(4);
            ((JTextField) FormatPartJobsTest.find(rule, "value1")).setText(value);
        });
        ProgramDriver.ok(rule);
    }

    @Test
    void deleteRuleRemovesTheChosenRuleOnly() throws Exception {
        // A1:A3 gets a rule with 10 and B1:B3 one with 25, so the manager lists two rules.
        ruleOnColumn(0, "10");
        ruleOnColumn(1, "25");
        JDialog manager = ProgramDriver.later(app, "Manage Rules...", CondFormatManagerDialog.class);
        javax.swing.JList<String> rules = FormatPartJobsTest.find(manager, "rules");
        assertEquals(2, rules.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> {
            rules.setSelectedIndex(0);
            ProgramDriver.button(manager.getContentPane(), "Delete Rule").doClick();
        });
        assertEquals(1, rules.getModel().getSize());
        ProgramDriver.ok(manager);
        assertTrue(ProgramDriver.closed(manager));
        SheetModel s = ProgramDriver.sheet(app);
        // Exactly one of A2 and B2 still has a rule; which one depends on the order in which the
        // manager lists the rules.
        assertTrue(ConditionalFormatting.hasRuleAt(s, 1, 0) != ConditionalFormatting.hasRuleAt(s, 1, 1),
                "one rule is left");
    }

    /** Format, Table Style... over a range: the table's style shows; Total Row's arrow sets Sum; Refresh Table computes it again. */
    @Test
    void tableShowsItsStyleAndItsTotalRowComputes() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"Name", "Qty"}, {"a", 2.0}, {"b", 4.0}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().selectRange(new emo.doors.CellRange(0, 0, 2, 1)));
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        // Moving the cursor to G7 keeps the selection off A2, so the sampled pixel shows the
        // style's fill.
        ProgramDriver.select(app, 6, 6);
        SheetView view = app.getActiveView();
        Rectangle body = view.getCellBounds(1, 0);
        assertEquals(0xdbe5f1, ProgramDriver.paint(view).getRGB(body.x + 3, body.y + 3) & 0xffffff, "the first body row's fill");
        ProgramDriver.select(app, 2, 1);
        // Total Row adds a total row under the last body row, and B4 is its Qty cell.
        assertTrue(ProgramDriver.menu(app, "Total Row"));
        ProgramDriver.select(app, 3, 1);
        ProgramDriver.clickArrow(app, 3, 1);
        javax.swing.JList list = ProgramDriver.openList();
        // Entry 6 of the arrow's list must be Sum; picking it adds 2 and 4 to get 6.
        assertEquals("Sum", list.getModel().getElementAt(6));
        ProgramDriver.pick(list, 6);
        assertEquals(6.0, ((Number) ProgramDriver.shown(app, 3, 1)).doubleValue());
        // B2 becomes 10, so Refresh Table recomputes the sum as 10 + 4 = 14.
        ProgramDriver.fill(app, new Object[][] {{10.0}}, 1, 1);
        assertTrue(ProgramDriver.menu(app, "Refresh Table"));
        assertEquals(14.0, ((Number) ProgramDriver.shown(app, 3, 1)).doubleValue());
    }
}

/*
 * Runs further formatting commands on an application started through ProgramDriver.start. Most
 * commands are reached by menu label, their dialogs are filled on the event thread, and the result
 * is checked in the sheet model, table, print settings or drawing layer. column() writes values
 * down column A and selects them. dialog() polls for a showing dialog by title. The find, button
 * and handler helpers of FormatPartJobsTest are reused. Message boxes are answered with 0, and
 * ProgramDriver.closeAll tears the application down after each test.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.conditional.CellFormatActions;
import app.conditional.ConditionalFormatting;
import app.model.sheet.SheetModel;
import app.overlay.PrintRangeManager;
import app.opendialog.OpenFileDialog;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.sheet.dialog.condformat.CondFormatRuleDialog;
import app.sheet.dialog.protect.ProtectPrompt;
import app.sheet.dialog.condformat.manager.CondFormatManagerDialog;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Formatting jobs: autofit row height, print titles, show
 * all comments, sort by list, underline and vertical alignment, the conditional-formatting rule
 * manager, table style options, a picture floated on a protected sheet and a sheet background
 * chosen in the open dialog, from Main.start,
 * checked in the workbook.
 */
@Timeout(60)
class FormattingJobsTest {

    /**
     * Application started for the current test.
     */
    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answers every message box with 0, so commands that ask a question do not block; reset in
        // close.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The active sheet with the texts in column A from row 0, A1 to the last one selected. */
    private SheetModel column(Object... values) throws Exception {
        // One-element array hands the sheet out of the event-thread lambda.
        SheetModel[] s = new SheetModel[1];
        SwingUtilities.invokeAndWait(() -> {
            s[0] = ProgramDriver.sheet(app);
            for (int r = 0; r < values.length; r++) {
                s[0].setCellValue(r, 0, values[r]);
            }
            Vector<CellRange> sel = new Vector<>();
            // Math.max keeps the range valid with no values: three values select rows 0 to 2, and
            // none selects A1 alone.
            sel.add(new CellRange(0, 0, Math.max(0, values.length - 1), 0));
            s[0].setSelection(sel);
        });
        return s[0];
    }

    /**
     * Polls every 50 ms, up to 10 s. A null title matches any showing JDialog, and the first one
     * in Window.getWindows order is returned.
     */
    private static JDialog dialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    @Test
    void autoFitRowHeightFitsTheRowToItsLargestFont() throws Exception {
        SheetModel s = column("big");
        SwingUtilities.invokeAndWait(() -> {
            // Only A1 gets the 36-point font, and only A1 is selected.
            CellStyle big = new CellStyle(s);
            big.fontSize = 36f;
            s.setCellStyle(0, 0, big, 0);
        });
        // Height is read before the menu command so growth can be shown; row 1, outside the
        // selection, must keep the default height.
        int before = s.getRowHeight(0);
        ProgramDriver.menu(app, "AutoFit Row Height");
        assertTrue(s.getRowHeight(0) > before, before + " -> " + s.getRowHeight(0));
        assertEquals(s.getDefaultRowHeight(), s.getRowHeight(1));
    }

    @Test
    void printTitlesFromThePageSetupDialog() throws Exception {
        SheetModel s = column("title", "a", "b");
        // The dialog is not returned here and is looked up by its title instead.
        ProgramDriver.later(app, "Page Setup...");
        JDialog d = dialog("Page Setup");
        // "$1:$1" is typed into the field named "rows"; the read-back text has "$" stripped, so
        // either reference form compares equal to "1:1".
        SwingUtilities.invokeAndWait(() -> ((JTextField) FormatPartJobsTest.find(d, "rows")).setText("$1:$1"));
        SwingUtilities.invokeAndWait(() -> FormatPartJobsTest.button(d, UIManager.getString("OptionPane.okButtonText")).doClick());
        // closed must report that the dialog went away after OK.
        assertTrue(ProgramDriver.closed(d));
        assertEquals("1:1", PrintRangeManager.getRepeatRowsText(ProgramDriver.book(app), s).replace("$", ""));
    }

    @Test
    void showCommentsShowsTheCommentsOfTheSheets() throws Exception {
        SheetModel s = column("x");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setActiveCell(0, 1, 1));
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        // Show and Hide switch the sheet's comment flag on and off in turn.
        assertTrue(ProgramDriver.menu(app, "Show Comments"));
        assertTrue(s.getCommentFlags().isCommentsShown());
        assertTrue(ProgramDriver.menu(app, "Hide Comments"));
        assertFalse(s.getCommentFlags().isCommentsShown());
    }

    @Test
    void sortByListSortsTheSelectionInTheChosenOrder() throws Exception {
        // b, c, a in A1:A3; the Z-A button must leave them in the order c, b, a.
        SheetModel s = column("b", "c", "a");
        ProgramDriver.later(app, "Sort by List...");
        JDialog d = dialog(null);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(d.getContentPane(), "Z-A").doClick());
        assertTrue(ProgramDriver.closed(d));
        assertEquals("c", s.getCellValue(0, 0));
        assertEquals("b", s.getCellValue(1, 0));
        assertEquals("a", s.getCellValue(2, 0));
    }

    @Test
    void underlineAndVerticalAlignment() throws Exception {
        SheetModel s = column("a", "b");
        SwingUtilities.invokeAndWait(() -> {
            try {
                // One handler applies both settings to the selection A1:A2.
                FormatMenuHandler h = FormatPartJobsTest.handler(app, FormatMenuHandler.class);
                h.toggleUnderline(true);
                h.setVerticalAlign(2, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        for (int r = 0; r <= 1; r++) {
            // Both rows must carry underline 1, and the test expects vertical align code 2 to be
            // stored as VALIGN_CENTER.
            assertEquals(1, s.getCellStyle(r, 0).underline);
            assertEquals(CellFormatActions.VALIGN_CENTER, s.getCellStyle(r, 0).verticalAlign);
        }
    }

    /** Format, Manage Rules...: the rule manager lists the sheet's rule and deletes it; Undo puts it back. */
    @Test
    @SuppressWarnings("unchecked")
    void ruleManagerDeletesARuleAndTheDeleteIsUndone() throws Exception {
        // 5, 20 and 30 in A1:A3. Operator index 4 with value 10 must produce the rule listed as
        // "greater than 10.0" over A1:A3; A2, holding 20, is the cell probed.
        SheetModel s = column(5.0, 20.0, 30.0);
        JDialog rule = ProgramDriver.later(app, "Conditional Formatting...", CondFormatRuleDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<String>) FormatPartJobsTest.find(rule, "operator")).setSelectedIndex(4);
            ((JTextField) FormatPartJobsTest.find(rule, "value1")).setText("10");
        });
        ProgramDriver.ok(rule);
        assertTrue(ConditionalFormatting.hasRuleAt(s, 1, 0));
        JDialog manager = ProgramDriver.later(app, "Manage Rules...", CondFormatManagerDialog.class);
        // The manager's rule list is found by name and read while the dialog is open.
        JList<String> rules = FormatPartJobsTest.find(manager, "rules");
        assertEquals(1, rules.getModel().getSize());
        assertEquals("Cell value greater than 10.0: A1:A3", rules.getModel().getElementAt(0));
        // Deleting empties the list and removes the rule from the sheet at once, before OK.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(manager.getContentPane(), "Delete Rule").doClick());
        assertEquals(0, rules.getModel().getSize());
        assertFalse(ConditionalFormatting.hasRuleAt(s, 1, 0));
        ProgramDriver.ok(manager);
        assertTrue(ProgramDriver.closed(manager));
        // Undo after the manager closes must bring the deleted rule back.
        ProgramDriver.menu(app, "Undo");
        assertTrue(ConditionalFormatting.hasRuleAt(s, 1, 0), "undo puts the rule back");
    }

    /** Format, Table Style Options... (PivotMenuHandler 703): the table's parts switched in its dialog. */
    @Test
    void tableStyleOptionsTurnTheTotalRowOnAndTheBandsOff() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = ProgramDriver.sheet(app);
            // A header row and two data rows in A1:B3, values 1, 2 and 3, 4, selected so Table
            // Style... turns them into a table.
            String[] h = {"Name", "Qty"};
            for (int c = 0; c < 2; c++) {
                s.setCellValue(0, c, h[c]);
                s.setCellValue(1, c, (double) (c + 1));
                s.setCellValue(2, c, (double) (c + 3));
            }
            app.getActiveView().selectRange(new CellRange(0, 0, 2, 1));
        });
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        // The table is looked up through the workbook's "LIST" extension at the cursor and kept,
        // so later checks read the same object.
        SheetTableView table = ((ShapeList) ProgramDriver.book(app).getExtension("LIST")).findAtCursor(ProgramDriver.book(app));
        assertFalse(table.hasTotalRow());
        assertTrue(table.isStyleEnabled());
        ProgramDriver.later(app, "Table Style Options...");
        JDialog d = dialog(null);
        java.util.List<javax.swing.JCheckBox> boxes = ProgramDriver.all(d, javax.swing.JCheckBox.class);
        // Exactly three check boxes. The assertions tie box 1 to the total row and box 2 to
        // isStyleEnabled.
        assertEquals(3, boxes.size());
        SwingUtilities.invokeAndWait(() -> {
            boxes.get(1).setSelected(true);
            boxes.get(2).setSelected(false);
        });
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        assertTrue(table.hasTotalRow());
        // The range was rows 0 to 2; the total row extends it to end at row 3.
        assertEquals(3, table.getRange().getEndRow());
        assertFalse(table.isStyleEnabled());
    }

    /** Insert, Picture From File... on a protected sheet: the picture floats above the cells (PictureInserter). */
    @Test
    void pictureOnAProtectedSheetFloatsAboveTheCells() throws Exception {
        // A 40x30 PNG is written to a temp file, which is deleted when the JVM exits.
        java.io.File png = java.io.File.createTempFile("picture", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // With no values, only A1 is selected.
        SheetModel s = column();
        // The queued answer "pw" is used by the protect prompt, so no one has to type a password.
        ProtectPrompt.answers = new java.util.ArrayDeque<>(java.util.Arrays.asList("pw"));
        assertTrue(ProgramDriver.menu(app, "Protect Sheet..."));
        assertTrue(s.isProtected());
        ProgramDriver.later(app, "Picture From File...");
        JDialog d = dialog(null);
        // The JFileChooser inside the dialog is found by type, with no name.
        javax.swing.JFileChooser chooser = ProgramDriver.find(d, javax.swing.JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(new java.io.File[] {png});
            // approveSelection submits the chosen file as the chooser's approve button would.
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        // An empty task drains events queued before it, so work that follows the chooser has run
        // before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        // A1 stays empty and the drawing layer holds exactly one object, so the picture did not go
        // into a cell.
        assertEquals(null, s.getCellValue(0, 0));
        emo.interfaces.graphics.ISolidObject[] objects = app.getActiveView().getShapeMediator().getObjects();
        assertTrue(objects != null && objects.length == 1, "one picture on the drawing layer");
    }

    /** Format, Sheet Background... (SheetEditCommands 48) on a sheet without one: the picture chosen in the open dialog. */
    @Test
    void sheetBackgroundIsChosenInTheOpenDialog() throws Exception {
        java.io.File png = java.io.File.createTempFile("background", ".png");
        png.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        SheetModel s = column();
        OpenFileDialog d = ProgramDriver.later(app, "Sheet Background...", OpenFileDialog.class);
        // The file-name box is found through ProgramDriver, and the temp file's path is typed into
        // it before the dialog's ok button is clicked.
        java.awt.Component box = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.text.JTextComponent) box).setText(png.getPath());
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertTrue(s.getBackgroundImage() != null, "the sheet has the background");
    }
}

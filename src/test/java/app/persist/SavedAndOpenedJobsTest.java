/*
 * Saves a workbook through File > Save As... or File > Save Selection... in the running
 * application, reopens it, and checks that its cells and settings come back. The settings cover
 * defined names, hidden sheets, page setup, page breaks, print areas and validation rules.
 * chooseFile runs a menu item and approves its file chooser. open types a path into the open
 * dialog and requires that the active document changes, so every check that follows reads the
 * reopened file. The static answerer and FileDialogState are reset after each test before every
 * window is closed.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cellnames.DefineNameDialog;
import app.input.SheetView;
import app.opendialog.FileDialogState;
import app.opendialog.OpenFileDialog;
import app.overlay.PrintRangeManager;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** File menu jobs: what File > Save As... and Save Selection... write comes back whole with File > Open.... */
@Timeout(60)
class SavedAndOpenedJobsTest {

    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        FileDialogState.reset();
        ProgramDriver.closeAll();
    }

    /** The file chooser the menu item opens, given the file and approved. */
    private void chooseFile(String item, File file) throws Exception {
        // Message boxes raised during the save are answered with button 0 so the save does not
        // wait for a click.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        ProgramDriver.later(app, item);
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        // setSelectedFile and approveSelection run on the event dispatch thread, and the call
        // returns only after they have run.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        assertTrue(file.isFile());
    }

    /** File > Open...: the name typed in the dialog's name box, then OK; waits for the document shown. */
    private void open(File file) throws Exception {
        // Remembered so that after the open the active document must differ, which shows the file
        // was opened and not left in the old window.
        DocumentModel before = app.getDocumentManager().getActiveDocument();
        OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(d);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(file.getPath());
            d.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        assertNotEquals(before, app.getDocumentManager().getActiveDocument());
    }

    @Test
    void aDefinedNameComesBackWithTheFileAndItsFormulasComputeAgain() throws Exception {
        // A1 is 7; the name Total is defined as Sheet1!$A$1, so B1's =Total*2 gives 14.
        ProgramDriver.edit(app, "7", 0, 0);
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText("Total");
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$A$1");
            // The dialog's confirm button is found by its label text.
            ProgramDriver.find(d.getContentPane(), AbstractButton.class, "\u786e\u5b9a").doClick();
        });
        assertTrue(ProgramDriver.closed(d));
        ProgramDriver.edit(app, "=Total*2", 0, 1);
        assertEquals(14.0, ProgramDriver.shown(app, 0, 1));
        File file = dir.resolve("names.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        // Setting A1 to 10 must recompute B1 to 20, showing the name's reference came back and not
        // only B1's stored 14.
        ProgramDriver.edit(app, "10", 0, 0);
        assertEquals(20.0, ProgramDriver.shown(app, 0, 1), "the formula reads the name again");
    }

    @Test
    void aSavedSelectionOpensWithItsCells() throws Exception {
        // Rows 0 to 2 hold 10, abc, out / 20, =A1+A2 / 5, a date. The selection below covers
        // A1:B3, which leaves "out" in C1 outside it.
        ProgramDriver.edit(app, new String[][] {{"10", "abc", "out"}, {"20", "=A1+A2"}, {"5", "2024-02-29"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 1)));
        File file = dir.resolve("part.eio").toFile();
        chooseFile("Save Selection...", file);
        open(file);
        assertEquals(10.0, ProgramDriver.shown(app, 0, 0));
        assertEquals("abc", ProgramDriver.shown(app, 0, 1));
        assertEquals(20.0, ProgramDriver.shown(app, 1, 0));
        // B2 is =A1+A2, so it must show 10 + 20 = 30 in the reopened file.
        assertEquals(30.0, ProgramDriver.shown(app, 1, 1));
        assertEquals("2024-2-29", SheetView.cellText(ProgramDriver.sheet(app), 2, 1), "shown with its format");
        assertNull(ProgramDriver.shown(app, 0, 2), "only the selection is saved");
    }

    @Test
    void theWholeSheetSelectedIsSavedAsItsCells() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2"}, {"3", "=A2+B1"}}, 0, 0);
        // Ctrl+A selects the whole sheet before Save Selection....
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        File file = dir.resolve("all.eio").toFile();
        chooseFile("Save Selection...", file);
        open(file);
        // B2 is =A2+B1, so 3 + 2 = 5 must be shown after the reopen.
        assertEquals(5.0, ProgramDriver.shown(app, 1, 1));
    }

    @Test
    void aFileThatCouldNotBeReadIsNotAmongTheRecentDocuments() throws Exception {
        File bad = dir.resolve("bad.eio").toFile();
        // These bytes are no workbook, so opening the file must fail.
        java.nio.file.Files.write(bad.toPath(), "not a workbook".getBytes("UTF-8"));
        OpenFileDialog d = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(d);
        // invokeLater does not wait for the click. If the failure message is modal, doClick would
        // not return while it is open, and invokeAndWait would block this thread before it could
        // press OK.
        SwingUtilities.invokeLater(() -> {
            box.setText(bad.getPath());
            d.ok.doClick();
        });
        ProgramDriver.until(() -> "the open dialog closed", () -> !d.isShowing());
        JDialog message = ProgramDriver.dialog();
        ProgramDriver.ok(message);
        assertTrue(ProgramDriver.closed(message));
        ProgramDriver.later(app, "Start Page");
        javax.swing.JTable[] table = new javax.swing.JTable[1];
        // Polls the showing windows until one holds a TemplatePanel with a JTable, the start
        // page's list of recent documents.
        ProgramDriver.until(() -> "the start page's recent documents", () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows()) {
                    emo.system.template.TemplatePanel p = w.isShowing() ? ProgramDriver.find(w, emo.system.template.TemplatePanel.class, null) : null;
                    table[0] = p == null ? table[0] : ProgramDriver.find(p, javax.swing.JTable.class, null);
                }
            });
            return table[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table[0].getRowCount(); r++) {
                // No row's first column may hold the name of the file that failed to open.
                assertNotEquals("bad.eio", table[0].getValueAt(r, 0));
            }
        });
    }

    /** The names on the sheet tabs of the active view. */
    private String tabs() throws Exception {
        // Builds the tab names separated by spaces; trim drops the last space.
        StringBuilder names = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            app.input.SheetView.SheetTabBar tabs = app.getActiveView().getSheetTabs();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                names.append(((app.model.sheet.SheetModel) tabs.getTab(i)).getName()).append(' ');
            }
        });
        return names.toString().trim();
    }

    @Test
    void aHiddenSheetStaysHiddenInTheReopenedFile() throws Exception {
        ProgramDriver.edit(app, "first", 0, 0);
        // Hiding the first sheet leaves only the second and third tabs.
        ProgramDriver.menu(app, "Hide Sheet");
        assertEquals("Sheet2 Sheet3", tabs());
        File file = dir.resolve("hidden.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        assertEquals("Sheet2 Sheet3", tabs());
        // After the reopen, the active sheet is expected to be the first one still visible.
        assertEquals("Sheet2", ProgramDriver.sheet(app).getName(), "the first sheet shown");
    }

    @Test
    void thePageSetupComesBackWithTheFile() throws Exception {
        ProgramDriver.edit(app, "Sales", 0, 0);
        JDialog setup = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The page setup is set to landscape, a scale of 75, a top margin of 1.5 and printed
            // gridlines.
            ProgramDriver.find(setup.getContentPane(), javax.swing.JRadioButton.class, "Landscape").setSelected(true);
            ((javax.swing.JSpinner) named(setup, "scale")).setValue(75);
            ((javax.swing.JSpinner) named(setup, "topMargin")).setValue(1.5);
            ProgramDriver.find(setup.getContentPane(), javax.swing.JCheckBox.class, "Gridlines").setSelected(true);
        });
        ProgramDriver.ok(setup);
        assertTrue(ProgramDriver.closed(setup));
        File file = dir.resolve("setup.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        JDialog again = ProgramDriver.later(app, "Page Setup...", JDialog.class);
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The four settings are joined into one string so that a single assertEquals shows
            // them all when any of them differs.
            shown[0] = ProgramDriver.find(again.getContentPane(), javax.swing.JRadioButton.class, "Landscape").isSelected()
                    + " " + ((javax.swing.JSpinner) named(again, "scale")).getValue() + " " + ((javax.swing.JSpinner) named(again, "topMargin")).getValue()
                    + " " + ProgramDriver.find(again.getContentPane(), javax.swing.JCheckBox.class, "Gridlines").isSelected();
            // Cancel closes the dialog without changing the setup that was just read.
            ProgramDriver.button(again.getContentPane(), javax.swing.UIManager.getString("OptionPane.cancelButtonText")).doClick();
        });
        assertTrue(ProgramDriver.closed(again));
        assertEquals("true 75 1.5 true", shown[0]);
    }

    @Test
    void pageBreaksComeBackWithTheFile() throws Exception {
        // The page break is added at row index 4 and column index 2, which the reopened sheet must
        // list as its row and column breaks.
        ProgramDriver.select(app, 4, 2);
        assertTrue(ProgramDriver.menu(app, "Page Break"));
        File file = dir.resolve("breaks.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        assertEquals("[4] [2]", ProgramDriver.sheet(app).getRowBreaks() + " " + ProgramDriver.sheet(app).getColumnBreaks());
    }

    /** Set Print Area on Sheet1, then Insert > Sheet before it: the print area comes back on Sheet1, not on the sheet now first. */
    @Test
    void aPrintAreaComesBackOnItsSheetAfterASheetIsInsertedBeforeIt() throws Exception {
        // A1:B2 becomes the print area of the active sheet.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 1, 1)));
        assertTrue(ProgramDriver.menu(app, "Set Print Area"));
        assertTrue(ProgramDriver.menu(app, "Sheet"));
        File file = dir.resolve("area.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        emo.sheet.SheetTable book = ProgramDriver.book(app);
        // After the insert, Sheet1 is second, at index 1.
        assertEquals("Sheet1", book.getSheetAt(1).getName());
        // Sheet1 must give "A1:B2" and the new first sheet an empty text, so "A1:B2" + " " + "" is
        // "A1:B2 ".
        assertEquals("A1:B2 ", PrintRangeManager.getPrintAreaText(book, book.getSheetAt(1))
                + " " + PrintRangeManager.getPrintAreaText(book, book.getSheetAt(0)));
    }

    @Test
    void aValidationComesBackWithTheFile() throws Exception {
        // C1 holds 5, which the rule below uses as its start value.
        ProgramDriver.edit(app, "5", 0, 2);
        ProgramDriver.select(app, 0, 0);
        app.sheet.validation.ValidityDialog d = ProgramDriver.later(app, "Validation List", app.sheet.validation.ValidityDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            app.sheet.validation.ValidationPanel settings = ProgramDriver.find(d.getContentPane(), app.sheet.validation.ValidationPanel.class, null);
            java.util.List<javax.swing.JComboBox> combos = ProgramDriver.all(settings, javax.swing.JComboBox.class);
            // The first two combo boxes are set by index. With start =C1 (5) and end 10, the rule
            // is expected to refuse 12 and 3 and accept 7.
            combos.get(0).setSelectedIndex(1);
            combos.get(1).setSelectedIndex(0);
            settings.getStartRange().setText("=C1");
            settings.getEndRange().setText("10");
        });
        ProgramDriver.pressLater(d, "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        File file = dir.resolve("rule.eio").toFile();
        chooseFile("Save As...", file);
        open(file);
        java.util.List<String> alerts = new java.util.ArrayList<>();
        // alerts gathers the messages shown when an entry is refused, which the counts below
        // check.
        ProgramDriver.answer(alerts, 5);
        ProgramDriver.edit(app, "12", 0, 0);
        ProgramDriver.edit(app, "3", 0, 0);
        assertEquals(2, alerts.size(), "12 and 3 are refused: " + alerts);
        ProgramDriver.edit(app, "7", 0, 0);
        // The count stays at 2, so entering 7 raised no message.
        assertEquals(2, alerts.size(), alerts.toString());
        assertEquals(7.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue());
    }

    /**
     * Returns the first component in the content pane whose name equals name, or null when none
     * has it; name must not be null because equals is called on it.
     */
    private static java.awt.Component named(JDialog d, String name) {
        for (java.awt.Component c : ProgramDriver.all(d.getContentPane(), java.awt.Component.class)) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }
}

/*
 * Tests the chart wizard's template tab against a template folder under a temporary home
 * directory. start points user.home at a JUnit temporary folder, starts the application with a
 * small table selected, and makes message boxes answer with button 0 while logging their keys in
 * said. templateTab opens Insert > Chart... and switches to the template tab, importFile drives
 * the import button and the open-file dialog, and listed reads the template names shown. close
 * restores user.home and closes every window.
 */
package emo.chart.dialog.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.opendialog.OpenFileDialog;
import emo.chart.control.ChartControl;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart wizard's template tab (ChartTemplatePanel): the templates of the template folder are
 * listed, "Import other templates" copies a chosen template file into that folder and lists it,
 * and OK with a template chosen places the chart.
 */
@Timeout(60)
class ChartTemplateJobsTest {

    /**
     * JUnit makes a new empty folder for each test and uses it as user.home, so the templates
     * folder, home/templates, starts absent.
     */
    @TempDir
    Path home;

    /**
     * Holds user.home to restore after the test; it stays null when the display assumption stops
     * start before the property is read.
     */
    private String oldHome;
    private AppContext pc;
    private Workbook book;
    /**
     * Keys of the message boxes shown, in order; tests compare it to the keys they expect.
     */
    private final List<String> said = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        ProgramDriver.answer(said, 0);
        pc = ProgramDriver.start();
        book = pc.getDocumentManager().getActiveDocument().getWorkbook();
        // The cells, the A1:C3 selection and the active cell are set on the event thread before
        // any dialog opens.
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = book.getActiveSheet();
            Object[][] data = {{"Region", "Q1", "Q2"}, {"East", 10.0, 12.0}, {"West", 20.0, 22.0}};
            for (int r = 0; r < data.length; r++) {
                for (int c = 0; c < 3; c++) {
                    s.setCellValue(r, c, data[r][c]);
                }
            }
            Vector<CellRange> sel = new Vector<>();
            sel.add(new CellRange(0, 0, 2, 2));
            book.setSelection(sel, true);
            s.setActiveCell(0, 0);
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // Nothing was started and user.home was not changed when oldHome is null, so there is
        // nothing to restore.
        if (oldHome == null) {
            return;
        }
        System.setProperty("user.home", oldHome);
        ProgramDriver.closeAll();
    }

    /** Opens Insert > Chart... (120) and shows the template tab. */
    private ChartTemplatePanel templateTab(ChartWizardDialog[] wizard) throws Exception {
        ProgramDriver.later(pc, "Chart...");
        // The caller's one-element array receives the wizard, since the method's result is the
        // template panel.
        wizard[0] = ProgramDriver.window(ChartWizardDialog.class);
        ChartTemplatePanel[] panel = new ChartTemplatePanel[1];
        SwingUtilities.invokeAndWait(() -> {
            ChartTypeTabbedPane tabs = ProgramDriver.find(wizard[0].getContentPane(), ChartTypeTabbedPane.class, null);
            // Tab index 2 is the template tab; the panel is read in the same event-thread task
            // after switching.
            tabs.setSelectedIndex(2);
            panel[0] = tabs.getTemplatePanel();
        });
        return panel[0];
    }

    private static List<String> listed(ChartTemplatePanel panel) {
        // Names are read in list order, taken from the string form of each element of the list's
        // model.
        JList<?> list = ProgramDriver.find(panel.templateScrollPane, JList.class, null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return names;
    }

    private ChartControl chartAt(int row, int col) {
        Object o = book.getCellObject(book.getActiveSheet().getSheetIndex(), row, col);
        // Gives null when the cell holds no chart holder, including an empty cell.
        return o instanceof ChartHolder ? ((ChartHolder) o).getChart() : null;
    }

    @Test
    void importCopiesTheTemplateIntoTheFolderAndListsIt() throws Exception {
        // The file to import lies outside the templates folder, so finding it in home/templates
        // proves it was copied.
        File source = Files.createDirectories(home.resolve("downloads")).resolve("Sales bars.ect").toFile();
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        ChartWizardDialog[] wizard = new ChartWizardDialog[1];
        ChartTemplatePanel panel = templateTab(wizard);
        // With the folder empty no template is listed and the wizard's OK button is disabled.
        assertFalse(panel.hasTemplates());
        assertFalse(wizard[0].ok.isEnabled());
        importFile(panel, source);
        assertTrue(new File(home.toFile(), "templates/Sales bars.ect").isFile());
        assertTrue(panel.hasTemplates());
        // The template is listed by its file name without the .ect extension and is chosen at once
        // as index 0.
        assertEquals(List.of("Sales bars"), listed(panel));
        assertEquals(0, panel.getSelectedTemplate());
        assertTrue(wizard[0].ok.isEnabled());
        // OK with the template chosen places the chart
        SwingUtilities.invokeAndWait(() -> wizard[0].ok.doClick());
        // An empty task queued after the click waits out any events the OK click itself queued
        // before the wizard is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(wizard[0].isShowing());
        assertNotNull(chartAt(0, 0));
        assertEquals(List.of(), said);
    }

    /** Imports source through the import button and the open dialog. */
    private void importFile(ChartTemplatePanel panel, File source) throws Exception {
        // invokeLater is used because the click opens a modal dialog that would block an
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> ProgramDriver.find(panel, EButton.class, null).doClick());
        OpenFileDialog files = ProgramDriver.window(OpenFileDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The editable combo box is the file-name field; the chosen file's full path is typed
            // into its editor.
            JComboBox<?> name = ProgramDriver.all(files, JComboBox.class).stream().filter(JComboBox::isEditable).findFirst().get();
            ((JTextComponent) name.getEditor().getEditorComponent()).setText(source.getPath());
            files.ok.doClick();
        });
        // The result is not checked here: each test checks the outcome through the panel and said.
        ProgramDriver.closed(files);
    }

    @Test
    void theFolderListsItsTemplatesAndAnImportOfTheSameNameReplacesOnlyWhenAsked() throws Exception {
        Path folder = Files.createDirectories(home.resolve("templates"));
        Files.write(folder.resolve("Pie.ect"), new byte[] {1});
        Files.write(folder.resolve("Bars.ect"), new byte[] {1});
        // notes.txt and .hidden.ect show which files count as templates: only visible ones ending
        // in .ect.
        Files.write(folder.resolve("notes.txt"), new byte[] {1});
        Files.write(folder.resolve(".hidden.ect"), new byte[] {1});
        File source = Files.createDirectories(home.resolve("downloads")).resolve("Pie.ect").toFile();
        Files.write(source.toPath(), new byte[] {7, 7});
        ChartWizardDialog[] wizard = new ChartWizardDialog[1];
        ChartTemplatePanel panel = templateTab(wizard);
        // only visible .ect files are templates, shown without the extension
        assertEquals(List.of("Bars", "Pie"), listed(panel).stream().sorted().toList());
        assertTrue(wizard[0].ok.isEnabled());
        // choosing the second template in the list selects it
        ChartTemplatePanel tab = panel;
        // The panel's list is captured as a new effectively final variable so the lambda can use
        // it.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(tab.templateScrollPane, JList.class, null).setSelectedIndex(1));
        assertEquals(1, panel.getSelectedTemplate());
        // the same name again: the user is asked; "no" keeps the folder's file
        ProgramDriver.answer(said, 1);
        importFile(panel, source);
        assertEquals(List.of("w21259"), said);
        // The folder's Pie.ect had 1 byte and the import source has 2, so the size tells which
        // copy is in the folder.
        assertEquals(1, Files.size(folder.resolve("Pie.ect")));
        // "yes" replaces it
        ProgramDriver.answer(said, 0);
        importFile(panel, source);
        assertEquals(List.of("w21259", "w21259"), said);
        // After answering yes the 2-byte source is in the folder and the list still holds each
        // name once.
        assertEquals(2, Files.size(folder.resolve("Pie.ect")));
        assertEquals(List.of("Bars", "Pie"), listed(panel).stream().sorted().toList());
        SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
    }

    @Test
    void importClosedWithNoFileListsTheFolderAgain() throws Exception {
        ChartWizardDialog[] wizard = new ChartWizardDialog[1];
        ChartTemplatePanel panel = templateTab(wizard);
        // The template is written after the tab was opened, so it shows only if closing the file
        // dialog reads the folder again.
        Files.write(Files.createDirectories(home.resolve("templates")).resolve("Pie.ect"), new byte[] {1});
        SwingUtilities.invokeLater(() -> ProgramDriver.find(panel, EButton.class, null).doClick());
        OpenFileDialog files = ProgramDriver.window(OpenFileDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(files, "取消").doClick());
        ProgramDriver.closed(files);
        // Pie appears after the cancel, so the folder was listed again even with no file chosen.
        assertEquals(List.of("Pie"), listed(panel));
        SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
    }

    @Test
    void anImportThatFailsToLoadIntoAnEmptyFolderLeavesNoTemplateChosen() throws Exception {
        // A .dat file holding three plain bytes, which the import fails to load as a template.
        File source = Files.createDirectories(home.resolve("downloads")).resolve("chart.dat").toFile();
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        ChartWizardDialog[] wizard = new ChartWizardDialog[1];
        ChartTemplatePanel panel = templateTab(wizard);
        importFile(panel, source);
        // The failed load is reported by a single message box and leaves the folder without
        // templates.
        assertEquals(List.of("e10872"), said);
        assertFalse(panel.hasTemplates());
        assertFalse(wizard[0].ok.isEnabled());
        // No template chosen is shown as -1, and OK stays disabled.
        assertEquals(-1, panel.getSelectedTemplate());
        SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
    }
}

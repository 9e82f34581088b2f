/*
 * Exercises two more jobs of the scenario manager against the active workbook. Scenarios are built
 * straight into the model with the scenario helper, and only then is the manager opened from the
 * menu. The merge test puts a scenario on sheet 1, merges it into the active sheet 0 and shows it.
 * The summary test sets B1 to 5 and C1 to =B1*2, adds two scenarios and asks for a summary with C1
 * as the result cell. It then checks the layout of the new sheet and checks that B1 gets 5 back.
 */
package app.scheme.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static emo.system.ProgramDriver.find;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.doors.obj.Scheme;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Data > Scenarios...: Merge copies another sheet's scenarios to the active sheet; Summary writes a sheet of their cells and results. */
@Timeout(60)
class ScenarioMergeAndSummaryJobsTest {

    private AppContext main;
    /**
     * The active view's workbook, read on the event thread in start and shared by the helper and
     * both tests.
     */
    private Workbook book;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        main = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> book = main.getActiveView().getWorkbook());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        // Every dialog still showing is disposed before the frame, so a test that fails midway
        // leaves no open dialog for the next one.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof javax.swing.JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
            if (main != null) {
                main.getFrame().dispose();
            }
        });
    }

    /** A scenario of sheet {@code sheetIndex} setting B1 to value, kept as the scenario editor keeps it. */
    private void scenario(int sheetIndex, int id, String name, double value) {
        // Builds the scenario directly in the model without the editor; row 0, column 1 is B1.
        Scheme s = new Scheme(book, sheetIndex, id);
        s.addCell(0, 1, value);
        s.setName(name);
        // Registers the scenario with its sheet before the manager opens, so the scenario is there
        // when the dialog reads its list.
        SchemeManagerDialog.addSchemeRef(book, book.getSheetAt(sheetIndex), s);
    }

    @Test
    void mergeBringsTheScenariosOfAnotherSheet() throws Exception {
        // The scenario belongs to sheet index 1, while the checks below read sheet 0, the sheet
        // the manager works on.
        SwingUtilities.invokeAndWait(() -> scenario(1, 7, "Low", 1.0));
        later("Scenarios...");
        SchemeManagerDialog manager = waitFor(SchemeManagerDialog.class, null);
        SwingUtilities.invokeLater(() -> button(manager, "\u5408\u5e76(M)...").doClick());
        MergeSchemeDialog merge = waitFor(MergeSchemeDialog.class, null);
        SwingUtilities.invokeAndWait(() -> {
            // Sheet index 1 is the one holding Low.
            merge.setSelectedSheet(1);
            merge.ok.doClick();
        });
        // Passing the manager itself waits for that very dialog to show again once the merge
        // dialog closes.
        waitFor(SchemeManagerDialog.class, manager);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, manager.getSchemeCount());
            assertEquals("Low", manager.getListModel().get(0));
            manager.setSelectedIndex(0);
            button(manager, "\u663e\u793a(S)").doClick();
            // Low sets B1 to 1, so sheet 0's B1 reads 1.0 after Show.
            assertEquals(1.0, ((Number) book.getSheetAt(0).getCellValue(0, 1)).doubleValue(), "the merged scenario shows on sheet 1");
            assertEquals(1, ((int[]) book.getProperty(0, 210, 11)).length);
            button(manager, "\u5173\u95ed").doClick();
        });
    }

    @Test
    void summaryWritesTheCellsAndResultsOfEachScenario() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((emo.sheet.SheetTable) book).commitInput("5", 0, 1, 0, null);
            ((emo.sheet.SheetTable) book).commitInput("=B1*2", 0, 2, 0, null);
            scenario(0, 1, "Low", 1.0);
            scenario(0, 2, "High", 100.0);
        });
        later("Scenarios...");
        SchemeManagerDialog manager = waitFor(SchemeManagerDialog.class, null);
        SwingUtilities.invokeLater(() -> button(manager, "\u6458\u8981(U)...").doClick());
        SummarySchemeDialog summary = waitFor(SummarySchemeDialog.class, null);
        // C1 is named as the result cell, whose value under each scenario the summary lists.
        SwingUtilities.invokeAndWait(() -> {
            summary.getResultField().setText("C1");
            summary.ok.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            // In the layout checked, row 0 holds the scenario names from column 1 on, and column 0
            // holds absolute references: row 1 for the changing cell B1 and row 3 for the result
            // cell C1.
            SheetModel s = summary.getSummarySheet();
            assertNotNull(s);
            // The count of 4 includes the summary sheet just added.
            assertEquals(4, book.getSheetCount());
            assertEquals("Low", String.valueOf(s.getCellValue(0, 1)));
            assertEquals("High", String.valueOf(s.getCellValue(0, 2)));
            assertEquals("$B$1", String.valueOf(s.getCellValue(1, 0)));
            assertEquals(100.0, ((Number) s.getCellValue(1, 2)).doubleValue());
            assertEquals("$C$1", String.valueOf(s.getCellValue(3, 0)));
            assertEquals(2.0, ((Number) s.getCellValue(3, 1)).doubleValue(), "C1 under Low");
            assertEquals(200.0, ((Number) s.getCellValue(3, 2)).doubleValue(), "C1 under High");
            // The data sheet sits right after the summary sheet, so the summary is inserted in
            // front of it.
            SheetModel data = book.getSheetAt(book.indexOfSheet(s) + 1);
            // Working out the results under each scenario changes B1, and after the summary B1
            // holds its own 5 again.
            assertEquals(5.0, ((Number) data.getCellValue(0, 1)).doubleValue(), "B1 gets its value back");
            assertEquals(false, manager.isDisplayable(), "the manager closes after the summary");
        });
    }

    private void later(String label) {
        ProgramDriver.later(main, label);
    }

    /**
     * Same 50 ms by 100 polling as a plain wait; a null which accepts any showing window of the
     * type, and a given instance waits until that very window is showing.
     */
    private static <T extends Window> T waitFor(Class<T> type, T which) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && (which == null || w == which)) {
                    return type.cast(w);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    /**
     * A missing button becomes an AssertionError naming its text, rather than a
     * NullPointerException at the click.
     */
    private static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        return b;
    }
}

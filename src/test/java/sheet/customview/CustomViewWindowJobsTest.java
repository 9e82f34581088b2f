package sheet.customview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Workbook;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** View > Custom Views...: a view keeps the window settings (zoom, window area, hidden rows and columns, calculation) that Show puts back. */
@Timeout(60)
class CustomViewWindowJobsTest {

    private AppContext main;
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
        ProgramDriver.closeAll();
    }

    /** Adds a view named {@code name} with the Custom Views dialog. */
    private void addView(String name) throws Exception {
        ProgramDriver.later(main, "Custom Views...");
        CustomViewDialog dialog = ProgramDriver.window(CustomViewDialog.class);
        SwingUtilities.invokeLater(() -> ProgramDriver.button(dialog, " \u6dfb\u52a0(A)...").doClick());
        ViewNameDialog names = ProgramDriver.window(ViewNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(names.getContentPane(), JTextField.class, null).setText(name);
            ProgramDriver.button(names, UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        assertTrue(ProgramDriver.closed(dialog), "the dialog closes");
    }

    @Test
    void showingAViewPutsBackItsZoomAndHiddenRowsAndColumns() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < 5; r++) {
                book.getSheetAt(0).setCellValue(r, 0, (double) r);
            }
            main.getActiveView().setZoom(1.5f);
            main.getWindowOptions().setAutoCalculate(main, false, 0);
            main.getActiveView().scrollTo(0, 20, 3);
        });
        addView("Wide");
        // change the window: another zoom, row 2 hidden, calculation automatic
        SwingUtilities.invokeAndWait(() -> {
            main.getWindowOptions().setAutoCalculate(main, true, 0);
            main.getActiveView().setZoom(0.75f);
            main.getActiveView().scrollTo(0, 0, 0);
            book.getSheetAt(0).setRowHidden(1, true);
            book.getSheetAt(0).setColumnHidden(0, true);
        });
        ProgramDriver.later(main, "Custom Views...");
        CustomViewDialog again = ProgramDriver.window(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(again, " \u663e\u793a(S)").doClick());
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1.5f, main.getActiveView().getZoom(), 1e-6, "the view's zoom is back");
            assertEquals(20, main.getActiveView().getTopRow(0), "the window shows row 21 first again");
            assertEquals(3, main.getActiveView().getLeftColumn(0), "and column D");
            assertFalse(book.getSheetAt(0).isRowHidden(1), "row 2 is shown again, as in the view");
            assertFalse(book.getSheetAt(0).isColumnHidden(0), "column A is shown again");
            assertEquals(1, app.ss.util.EmbedSSUtil.state, "the view's manual calculation is back");
            main.getWindowOptions().setAutoCalculate(main, true, 0);
        });
    }

    /**
     * Show of a view added on Sheet1, with a sheet inserted before it since and Sheet2 shown:
     * Sheet1 is shown again, its tab selected.
     */
    @Test
    void showingAViewAddedOnAnotherSheetShowsThatSheet() throws Exception {
        ProgramDriver.edit(main, "one", 0, 0);
        addView("One");
        ProgramDriver.menu(main, "Sheet");
        ProgramDriver.menu(main, "Next Sheet");
        ProgramDriver.menu(main, "Next Sheet");
        ProgramDriver.later(main, "Custom Views...");
        CustomViewDialog again = ProgramDriver.window(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(again, " \u663e\u793a(S)").doClick());
        assertTrue(ProgramDriver.closed(again));
        assertEquals("Sheet1", main.getActiveView().getSheet().getName());
        assertEquals(1, main.getActiveView().getTabBar().getSelectedIndex());
        assertEquals("one", ProgramDriver.shown(main, 0, 0));
    }

    /**
     * Show puts back the view's selection alone, and its active cell on screen: with H8 clicked
     * and typed into since, and from Sheet2 too, the view, the name box and the formula bar are
     * on B2 again, and Delete then clears B2, the cell selected, and not A1.
     */
    @Test
    void showingAViewSelectsItsCellsOnly() throws Exception {
        ProgramDriver.edit(main, new String[][] {{"10", "20"}, {"30", "40"}}, 0, 0);
        addView("Plain");
        ProgramDriver.edit(main, "h8", 7, 7);
        for (int shown = 0; shown < 2; shown++) {
            ProgramDriver.later(main, "Custom Views...");
            CustomViewDialog again = ProgramDriver.window(CustomViewDialog.class);
            SwingUtilities.invokeAndWait(() -> ProgramDriver.button(again, " \u663e\u793a(S)").doClick());
            assertTrue(ProgramDriver.closed(again));
            assertEquals("Sheet1 1,1 B2 40", main.getActiveView().getSheet().getName() + " " + main.getActiveView().getActiveRow() + ","
                    + main.getActiveView().getActiveColumn() + " " + main.getFormulaBar().nameEditor.getText() + " " + main.getFormulaBar().getText());
            ProgramDriver.press(main, java.awt.event.KeyEvent.VK_PAGE_DOWN, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        }
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_PAGE_UP, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_DELETE, 0);
        assertEquals("10", String.valueOf(ProgramDriver.shown(main, 0, 0)));
        assertEquals(null, ProgramDriver.shown(main, 1, 1));
    }

    /** Ctrl+` shows the formulas, a view is added, Ctrl+` hides them: Show of the view shows the formulas again. */
    @Test
    void showingAViewPutsBackItsShownFormulas() throws Exception {
        ProgramDriver.edit(main, "=1+1", 0, 0);
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_BACK_QUOTE, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        addView("Formulas");
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_BACK_QUOTE, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        assertFalse(main.getActiveView().getSheet().isShowFormulas());
        ProgramDriver.later(main, "Custom Views...");
        CustomViewDialog again = ProgramDriver.window(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(again, " \u663e\u793a(S)").doClick());
        assertTrue(ProgramDriver.closed(again));
        assertTrue(main.getActiveView().getSheet().isShowFormulas(), "the view's formulas are shown again");
        ProgramDriver.press(main, java.awt.event.KeyEvent.VK_BACK_QUOTE, java.awt.event.InputEvent.CTRL_DOWN_MASK);
    }

    /** Set Filter, a view added, Remove Filter and the view added again under its name: Show leaves the sheet without a filter. */
    @Test
    void showingAViewOverwrittenWithoutTheFilterSetsNoFilter() throws Exception {
        ProgramDriver.edit(main, new String[][] {{"Item"}, {"a"}}, 0, 0);
        assertTrue(ProgramDriver.menu(main, "Set Filter"));
        addView("Filtered");
        assertTrue(ProgramDriver.menu(main, "Remove Filter"));
        addView("Filtered");
        ProgramDriver.later(main, "Custom Views...");
        CustomViewDialog again = ProgramDriver.window(CustomViewDialog.class);
        SwingUtilities.invokeAndWait(() -> ProgramDriver.button(again, " \u663e\u793a(S)").doClick());
        assertTrue(ProgramDriver.closed(again));
        assertEquals(null, book.getActiveSheet().getAutoFilter(), "the filter removed stays removed");
    }
}

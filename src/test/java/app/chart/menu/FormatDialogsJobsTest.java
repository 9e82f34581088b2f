/*
 * Opens the Format Cells dialog by several routes and checks the styles it writes into the
 * workbook's sheets, including when several sheet tabs are selected. It then checks the print
 * scale items of the File menu and Refresh Table. start records message box keys into warnings and
 * starts the program, and close clears the answerer and closes all windows. fill, tickAndOk,
 * clickTab and bold are the shared steps: fill puts values in place, tickAndOk confirms the
 * dialog, clickTab presses a sheet tab, and bold reads a cell's style back.
 */
package app.chart.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.shape.ShapeList;
import app.shape.SheetTableView;
import app.style.CellStyle;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Format Cells dialog as Ctrl+1, Format > Border and Pattern open it, formats written
 * to every selected sheet (Ctrl+click on the tabs), print scaling from the File menu's
 * percentages (773) and Refresh Table (699), from Main.start, checked in the workbook.
 */
@Timeout(60)
class FormatDialogsJobsTest {

    private AppContext app;
    /**
     * Keys of every message box raised during a test, checked by the scale tests.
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

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    /** Values in A1:B2 of the sheet at index; on the active sheet A1:B2 is selected. */
    private void fill(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel s = (SheetModel) book().getSheetAt(index);
            for (int r = 0; r <= 1; r++) {
                for (int c = 0; c <= 1; c++) {
                    // r * 2 + c gives A1 = 0, B1 = 1, A2 = 2 and B2 = 3.
                    s.setCellValue(r, c, (double) (r * 2 + c));
                }
            }
            // Only the active sheet gets A1:B2 selected, while other sheets just receive values.
            if (s == book().getActiveSheet()) {
                Vector<CellRange> sel = new Vector<>();
                sel.add(new CellRange(0, 0, 1, 1));
                s.setSelection(sel);
            }
        });
    }

    /** Ticks the checkbox of the Format Cells dialog's page and presses OK. */
    private static void tickAndOk(FormatDialog d, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every checkbox with that component name is ticked. If none matches, nothing is
            // ticked and OK is still pressed.
            for (JCheckBox b : ProgramDriver.all(d.getContentPane(), JCheckBox.class)) {
                if (name.equals(b.getName())) {
                    b.setSelected(true);
                }
            }
        });
        ProgramDriver.ok(d);
        // The dialog must close after OK.
        assertTrue(ProgramDriver.closed(d));
    }

    private static boolean bold(Object sheet, int row, int col) {
        CellStyle st = ((SheetModel) sheet).getCellStyle(row, col);
        // A cell with no style counts as not bold.
        return st != null && st.bold;
    }

    @Test
    void ctrlOneOpensTheFormatCellsDialogThatFormatsTheSelection() throws Exception {
        fill(0);
        // The key event goes straight to the view's listeners, inside invokeLater so that a dialog
        // opening there cannot block the test thread.
        SwingUtilities.invokeLater(() -> {
            KeyEvent e = new KeyEvent(view(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_1, '1');
            for (KeyListener l : view().getKeyListeners()) {
                l.keyPressed(e);
            }
        });
        FormatDialog d = ProgramDriver.window(FormatDialog.class);
        tickAndOk(d, "bold");
        SheetModel s = book().getActiveSheet();
        assertTrue(bold(s, 0, 0));
        assertTrue(bold(s, 1, 1));
        // C3 lies outside the selection and must stay plain.
        assertFalse(bold(s, 2, 2));
    }

    @Test
    void borderAndPatternOpenTheFormatCellsDialogOnTheirPage() throws Exception {
        fill(0);
        FormatDialog d = ProgramDriver.later(app, "Border...", FormatDialog.class);
        // Border opens the dialog on tab 1, and Pattern, below, opens it on tab 2.
        assertEquals(1, d.getTab());
        tickAndOk(d, "italic");
        assertTrue(book().getActiveSheet().getCellStyle(1, 0).italic);

        ProgramDriver.later(app, "Pattern...");
        d = ProgramDriver.window(FormatDialog.class);
        assertEquals(2, d.getTab());
        tickAndOk(d, "wrap");
        assertTrue(book().getActiveSheet().getCellStyle(0, 1).wrapText);
    }

    /** A press on the tab of the sheet at index, with Ctrl held or not. */
    private void clickTab(int index, boolean ctrl) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView.SheetTabBar bar = view().getSheetTabs();
            // The press lands at x = index * 90 + 10 and y = 5, so tab 1 is hit at x = 100 and tab
            // 2 at x = 190. The listeners are called directly.
            MouseEvent e = new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    ctrl ? InputEvent.CTRL_DOWN_MASK : 0, index * 90 + 10, 5, 1, false, MouseEvent.BUTTON1);
            for (MouseListener l : bar.getMouseListeners()) {
                l.mousePressed(e);
            }
        });
    }

    @Test
    void ctrlClickSelectsASecondSheetAndTheFormatDialogWritesBoth() throws Exception {
        fill(1);
        fill(2);
        // Sheets 1 and 2 get values only. Sheet 0, the active sheet, is filled last and gets A1:B2
        // selected.
        fill(0);
        clickTab(1, true);
        // Ctrl adds sheet 1 to the selection while sheet 0 stays shown.
        assertArrayEquals(new int[] {0, 1}, book().getSelectedSheetIndexes());
        assertEquals(2, book().getSelectedSheets().length);
        ProgramDriver.later(app, "Cells...");
        tickAndOk(ProgramDriver.window(FormatDialog.class), "bold");
        for (int i = 0; i < 2; i++) {
            assertTrue(bold(book().getSheetAt(i), 0, 0), "sheet " + i);
            assertTrue(bold(book().getSheetAt(i), 1, 1), "sheet " + i);
        }
        // Sheet 2 was not selected, so it keeps no bold.
        assertFalse(bold(book().getSheetAt(2), 0, 0));

        // a plain click on a tab outside the selection selects that sheet alone
        clickTab(2, false);
        assertArrayEquals(new int[] {2}, book().getSelectedSheetIndexes());
        // The plain click also shows that sheet, the third one.
        assertEquals("Sheet3", book().getActiveSheet().getName());
    }

    @Test
    void formatKeysAndMenuCommandsGoToEverySelectedSheet() throws Exception {
        fill(1);
        fill(0);
        clickTab(1, true);
        // Each command must reach both selected sheets, checked on Sheet2's B2 even though that
        // sheet is not shown.
        ProgramDriver.press(app, KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.menu(app, "Center");
        ProgramDriver.menu(app, "Wrap Text");
        ProgramDriver.press(app, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        CellStyle other = ((SheetModel) book().getSheetAt(1)).getCellStyle(1, 1);
        // Center is expected to leave horizontalAlign at 2.
        assertTrue(other != null && other.bold && other.wrapText && other.horizontalAlign == 2, "Sheet2's B2 kept its format");
        assertEquals("\u00A5#,##0.00", other.numberFormat);
        ProgramDriver.menu(app, "Undo");
        // Undo reverts only the last step, the number format, on both sheets, while bold stays
        // until Clear Formats.
        assertEquals("General", ((SheetModel) book().getSheetAt(1)).getCellStyle(1, 1).numberFormat);
        assertEquals("General", book().getActiveSheet().getCellStyle(1, 1).numberFormat);
        ProgramDriver.menu(app, "Clear Formats");
        assertFalse(bold(book().getSheetAt(1), 0, 0));
    }

    @Test
    void sheetSelectionRules() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // set under one name, read under the others
            book().setSelectedSheets(new int[] {0, 2});
            // Selected sheets set by index must read back the same by index and by id.
            assertArrayEquals(new int[] {0, 2}, book().getSelectedSheetIndexes());
            assertEquals(2, book().getSelectedSheetIds().length);
        });
        // Ctrl+click on a selected tab that is not shown takes it out; on the shown one it stays
        clickTab(2, true);
        assertArrayEquals(new int[] {0}, book().getSelectedSheetIndexes());
        clickTab(0, true);
        assertArrayEquals(new int[] {0}, book().getSelectedSheetIndexes());
        // showing a sheet inside the selection keeps the selection
        clickTab(1, true);
        clickTab(1, false);
        // A plain click on a tab already in the selection shows that sheet and keeps both
        // selected.
        assertArrayEquals(new int[] {0, 1}, book().getSelectedSheetIndexes());
        assertEquals("Sheet2", book().getActiveSheet().getName());
    }

    @Test
    void scaleItemsOfTheFileMenuSetThePrintScale() throws Exception {
        assertTrue(ProgramDriver.menu(app, "75%"));
        SheetModel s = book().getActiveSheet();
        // A fixed percentage also turns fitting to pages off.
        assertEquals(75, s.getPrintSettings().getScale());
        assertFalse(s.getPrintSettings().isFitEnabled());
        assertTrue(ProgramDriver.menu(app, "200%"));
        assertEquals(200, s.getPrintSettings().getScale());
        // Neither scale item raised a warning.
        assertTrue(warnings.isEmpty(), warnings.toString());
    }

    @Test
    void scaleRulesStepWithinOneToAThousand() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The handler is fetched and run on the event thread, and checked exceptions are
                // wrapped so the lambda can throw them.
                PrintMenuHandler h = FormatPartJobsTest.handler(app, PrintMenuHandler.class);
                EMenuItem item = new EMenuItem("120%");
                // 38 (up) steps the percentage by one
                assertTrue(h.perform(773, 0, item, 0, 38));
                assertEquals(121, book().getActiveSheet().getPrintSettings().getScale());
                // past 1000, or text that is no percentage, warns and leaves the scale
                assertTrue(h.perform(773, 0, new EMenuItem("1000%"), 0, 38));
                assertTrue(h.perform(773, 0, new EMenuItem("Scale..."), 0, 0));
                assertEquals(121, book().getActiveSheet().getPrintSettings().getScale());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(List.of("w10327", "w10327"), warnings);
    }

    @Test
    void refreshTableComputesItsTotalRowAgain() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Header at B2:C2, then names n2 to n4 with quantities 2, 3 and 4 in C3:C5, and B2:C5
            // selected as the table.
            SheetModel s = book().getActiveSheet();
            s.setCellValue(1, 1, "Name");
            s.setCellValue(1, 2, "Qty");
            for (int r = 2; r <= 4; r++) {
                s.setCellValue(r, 1, "n" + r);
                s.setCellValue(r, 2, (double) r);
            }
            view().selectRange(new CellRange(1, 1, 4, 2));
        });
        assertTrue(ProgramDriver.menu(app, "Table Style..."));
        // The total row comes below the table, read back at row 5, column 2 (C6).
        assertTrue(ProgramDriver.menu(app, "Total Row"));
        SheetTableView t = ((ShapeList) book().getExtension("LIST")).findAtCursor(book());
        assertNotNull(t);
        SwingUtilities.invokeAndWait(() -> {
            t.updateSubtotal(2, 9);
            // The total row is made to show 9, and with automatic calculation off, the change to
            // C3 does not update it on its own.
            book().setAutoCalc(false);
            book().getActiveSheet().setCellValue(2, 2, 100.0);
        });
        assertEquals(9.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
        assertTrue(ProgramDriver.menu(app, "Refresh Table"));
        // Refresh Table recomputes the total from the column: 100 + 3 + 4 = 107.
        assertEquals(107.0, ((Number) ProgramDriver.shown(app, 5, 2)).doubleValue());
    }
}

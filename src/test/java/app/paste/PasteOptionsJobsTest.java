/*
 * Checks the paste-options button that Edit > Paste shows at the pasted cells, and two of its menu
 * choices. copyBoldFormulaAndPaste() types A1 = 5 and a bold B1 = A1*2, copies B1, pastes it at D3
 * and checks that the button is there. choose() then clicks that button and the menu item with the
 * given id, and each test checks D3's formula, value and bold. Before starting the program,
 * start() records every message key and empties the system clipboard. close() closes any open
 * menu, hides the button, empties the shared clip collection and disposes the frame.
 */
package app.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.FormatMenuHandler;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EMenuItem;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The paste-options button after Edit > Paste in cells (PasteHandler.pasteAt ends by
 * showing it at the pasted range); its menu's choices change the pasted cells.
 */
@Timeout(60)
class PasteOptionsJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message key is recorded and answered with 0; menu() and choose() then require the
        // list to be empty.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        SwingUtilities.invokeAndWait(() -> {
            // The system clipboard is set to an empty string before the program starts, so no
            // outside text is waiting there.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
            app = Main.start();
            app.getClipboard().clear();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> {
                // Clears a menu that choose() may have left open, so it does not stay up after the
                // frame is gone.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                CellPasteOptions.of(app).hide();
                // the clip collection is shared: leave it empty for the next tests
                app.getClipboard().clear();
                app.getFrame().dispose();
            });
        }
    }

    private Workbook book() {
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    private void select(int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, column, row, column)));
    }

    /** Clicks the button shown after the paste, then the item of its menu with the given id. */
    private void choose(int id) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            PasteOptionsPopup popup = CellPasteOptions.of(app).getPopup();
            assertNotNull(popup, "the paste-options button is shown");
            EButton button = null;
            // If the container holds more than one EButton, the last one is taken.
            for (Component c : popup.getContainer().getComponents()) {
                if (c instanceof EButton) {
                    button = (EButton) c;
                }
            }
            assertNotNull(button);
            button.doClick();
            // doClick opens the button's menu, which then leads the menu selection path. That is
            // why path[0] must be a JPopupMenu.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            assertTrue(path.length > 0 && path[0] instanceof JPopupMenu, "the button opens its menu");
            for (Component c : ((JPopupMenu) path[0]).getComponents()) {
                // The items are matched by their numeric id, not by their label.
                if (c instanceof EMenuItem && ((EMenuItem) c).getId() == id) {
                    ((EMenuItem) c).doClick();
                    assertTrue(((EMenuItem) c).wasHandled(), "choice " + id + " handled");
                    return;
                }
            }
            // An AssertionError thrown inside invokeAndWait comes back wrapped in an
            // InvocationTargetException, which still fails the test.
            throw new AssertionError("no choice " + id);
        });
        assertEquals(List.of(), messages);
    }

    private static String formula(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        // A cell holding a plain value gives null here. The formula text is worked out for the
        // given cell, so relative references show where the formula now sits.
        return v instanceof Formula ? ((Formula) v).currentText(sheet, row, column) : null;
    }

    private static boolean bold(SheetModel sheet, int row, int column) {
        // A cell with no style counts as not bold.
        return sheet.getCellStyle(row, column) != null && sheet.getCellStyle(row, column).bold;
    }

    /** Types A1 = 5 and a bold B1 = A1*2, copies B1 and pastes it at D3 with Edit > Paste. */
    private SheetModel copyBoldFormulaAndPaste() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        SwingUtilities.invokeAndWait(() -> {
            ((SheetTable) book()).commitInput("5", 0, 0, 0, null);
            ((SheetTable) book()).commitInput("=A1*2", 0, 1, 0, null);
            app.getActiveView().setSelection(new CellRange(0, 1, 0, 1));
            ((FormatMenuHandler) new MenuBuilder(app).getHandler("app.chart.menu.FormatMenuHandler")).toggleBold(true);
        });
        assertTrue(bold(sheet, 0, 1));
        menu("Copy");
        select(2, 3);
        menu("Paste");
        // B1 moved two rows down and two columns right to D3, so A1 in its formula becomes C3.
        assertEquals("=C3*2", formula(sheet, 2, 3));
        // The button must be showing before choose() can click it.
        assertNotNull(CellPasteOptions.of(app).getPopup(), "the paste-options button is shown");
        return sheet;
    }

    @Test
    void keepSourceFormatGivesThePastedCellTheSourcesFormat() throws Exception {
        SheetModel sheet = copyBoldFormulaAndPaste();
        choose(1409);
        assertEquals("=C3*2", formula(sheet, 2, 3));
        assertTrue(bold(sheet, 2, 3), "D3 takes B1's bold");
        // Making a choice removes the button, so getPopup() gives null.
        assertNull(CellPasteOptions.of(app).getPopup(), "the button goes once a choice is made");
    }

    @Test
    void textOnlyPastesTheValueWithoutFormat() throws Exception {
        SheetModel sheet = copyBoldFormulaAndPaste();
        choose(1411);
        // The formula is gone from D3 and only a plain value is left.
        assertNull(formula(sheet, 2, 3));
        // The value kept is the one the formula gave before: A1 = 5 times 2 is 10.
        assertEquals(10.0, ((Number) sheet.getCellValue(2, 3)).doubleValue(), 1e-9);
        assertFalse(bold(sheet, 2, 3));
    }
}

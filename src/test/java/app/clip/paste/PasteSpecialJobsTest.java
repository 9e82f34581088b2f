/*
 * Checks Paste Special on a running program: the menu item with copied cells and with nothing
 * copied, an arithmetic operation applied to the targets, skipping blank source cells, and pasting
 * a copied formula as its text only. Each test types cells through commitInput, copies by menu,
 * then pastes either through the menu, through PasteHandler.pasteSelection with a chosen operation
 * and skip-blanks flag, or through the edit command handler with the paste-special result. Every
 * message box is recorded, and each step asserts that none was shown.
 */
package app.clip.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.SheetEditCommands;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.Main;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Paste special (Edit > Paste Special..., FormatMenuHandler 286), its operations and
 * skip blanks (PasteHandler.pasteSelection), and paste as text (the paste-special result that
 * SheetEditCommands.handleInvocation 43 hands to PasteHandler.pasteSelective).
 */
@Timeout(60)
class PasteSpecialJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Records each message key and answers 0, so a box doesn't block the test and every step
        // can assert that none appeared.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
        // Startup runs entirely on the event thread, so the program's clipboard is cleared before
        // any test copies.
        SwingUtilities.invokeAndWait(() -> {
            // an empty system clipboard: nothing copied from another program
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[0];
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return false;
                }

                public Object getTransferData(DataFlavor flavor) {
                    return null;
                }
            }, null);
            app = Main.start();
            app.getClipboard().clear();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        // The workbook of the active document, looked up again on each call.
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    private void select(int row, int column, int endRow, int endColumn) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(row, column, endRow, endColumn)));
    }

    /** Chooses the menu item with the given label on the event thread; it must be handled. */
    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    private void type(String text, int row, int column) throws Exception {
        // Commits the text as typed input, so a leading = makes a formula, as in the tests' =A1*2.
        SwingUtilities.invokeAndWait(() -> ((SheetTable) book()).commitInput(text, row, column, 0, null));
    }

    /** Paste special with an operation and skip blanks, as the paste special choices send it. */
    private void pasteSpecial(int operation, boolean skipBlanks) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = book().getActiveSheet();
            // The selection sent is the active sheet's selected ranges; the operation and
            // skipBlanks are passed through unchanged, with the other arguments fixed at 0 and
            // false.
            PasteHandler.pasteSelection(book(), sheet, book().getSelectedIndexes(), sheet.getSelectedRanges(), 0,
                    operation, skipBlanks, false);
        });
        // Paste special must show no message, neither for the operation nor for the
        // blank-skipping.
        assertEquals(List.of(), messages, "messages shown by paste special");
    }

    /**
     * Gives the text a cell shows for comparison: a formula is replaced by its value, a whole
     * number drops its fraction (6.0 becomes "6" while 2.5 stays "2.5") and an empty cell becomes
     * "".
     */
    private static String text(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            v = ((Number) v).longValue();
        }
        return v == null ? "" : String.valueOf(v);
    }

    @Test
    void pasteSpecialFromTheMenuPastesTheCopiedCells() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("six", 1, 0);
        select(0, 0, 1, 0);
        menu("Copy");
        select(0, 3, 0, 3);
        // The copy of A1:A2 lands at D1:D2 from a single selected cell, both the number and the
        // text.
        menu("Paste Special...");
        assertEquals("5", text(sheet, 0, 3));
        assertEquals("six", text(sheet, 1, 3));
    }

    @Test
    void pasteSpecialWithNothingCopiedLeavesTheCellsAsTheyAre() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("kept", 0, 3);
        select(0, 3, 0, 3);
        // Nothing has been copied since the clipboards were cleared, so D1 must keep its text and
        // no message may appear.
        menu("Paste Special...");
        assertEquals("kept", text(sheet, 0, 3));
    }

    @Test
    void pasteSpecialMultiplyByACopiedTwoDoublesTheTargets() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("2", 0, 0);
        type("3", 0, 2);
        type("4", 1, 2);
        select(0, 0, 0, 0);
        menu("Copy");
        select(0, 2, 1, 2);
        // Operation 3 with a copied 2 turns C1 from 3 into 6 and C2 from 4 into 8; one source cell
        // is applied to both targets.
        pasteSpecial(3, false);
        assertEquals("6", text(sheet, 0, 2));
        assertEquals("8", text(sheet, 1, 2));
    }

    @Test
    void pasteSpecialSkipBlanksKeepsTheTargetWhereTheSourceIsEmpty() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("1", 0, 0);
        // A2 stays empty
        type("x", 0, 2);
        type("y", 1, 2);
        select(0, 0, 1, 0);
        menu("Copy");
        select(0, 2, 0, 2);
        // Operation 0 with skipBlanks: A1's 1 replaces C1's x, while the empty A2 leaves C2's y in
        // place.
        pasteSpecial(0, true);
        assertEquals("1", text(sheet, 0, 2));
        assertEquals("y", text(sheet, 1, 2));
    }

    @Test
    void pasteAsTextPastesTheCopiedCellsText() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("=A1*2", 0, 1);
        select(0, 0, 0, 1);
        menu("Copy");
        select(3, 0, 3, 0);
        // the paste-special result "text" (mode 0, format 0), as the edit handler takes it
        SwingUtilities.invokeAndWait(() -> {
            // The handler is fetched by its class name through a MenuBuilder for this program, and
            // it is called on the event thread.
            SheetEditCommands edit = (SheetEditCommands) new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands");
            // The vector holds the paste-special choices (0, 0); command 43 takes them, and the
            // target is A4 from the selection made above.
            edit.handleInvocation(new Vector<Object>(List.of(0, 0)), 43, 0);
        });
        assertEquals(List.of(), messages);
        // A1's 5 and B1's =A1*2 arrive as 5 and 10 in A4 and B4; with the text taken, 10 is B1's
        // value at copy time.
        assertEquals("5", text(sheet, 3, 0));
        assertEquals("10", text(sheet, 3, 1));
        // text only: the formula is not carried
        assertTrue(!(sheet.getCellValue(3, 1) instanceof Formula), "text only, no formula");
    }
}

/*
 * Drives the Edit menu, key presses and synthetic mouse events against a fully started program. It
 * checks cut, copy and paste of cells within and across sheets, pastes from the system clipboard,
 * the clip history, Paste Values and Paste Transposed, the Format Painter, formats of whole rows
 * and columns, merged areas, and undo and redo of each. Setup installs a MessageBox answerer that
 * records each key and replies 0, empties the system clipboard and the clip collection, and starts
 * the program on the event thread. menu and menuItem go through ProgramDriver.menu and then
 * require that no message appeared. select must be called on the event thread, while type, click
 * and headerClick move onto it themselves.
 */
package app.clip.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.menu.FormatMenuHandler;
import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.dialog.protect.ProtectPrompt;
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
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Cut, copy and paste of cells through the Edit menu (Cut|20, Copy|21, Paste|22, which
 * SheetEditCommands hands to PasteHandler), within a sheet, to another sheet and from the system
 * clipboard.
 */
@Timeout(60)
class ClipboardJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with button 0 and its key is recorded, so tests can assert
        // which messages appeared.
        MessageBox.answerer = (key, args, buttons) -> {
            messages.add(key);
            return 0;
        };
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
            // The program starts inside the same event-thread task, after the system clipboard has
            // been replaced by the empty one.
            app = Main.start();
            // the clip collection is the program's, shared by its windows: start without clips
            app.getClipboard().clear();
        });
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            // The frame is disposed on the event thread; app is null when the test was skipped.
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    private Workbook book() {
        // Looked up again on every call, so it follows whichever document is active.
        return app.getDocumentManager().getActiveDocument().getWorkbook();
    }

    /** Selects a cell of the sheet shown, as a click on it does. */
    private void select(SheetModel sheet, int row, int column) {
        // Fails the test if the view shows another sheet, so no selection is ever made on the
        // wrong sheet. Callers wrap it in invokeAndWait.
        assertEquals(sheet, app.getActiveView().getActiveSheet());
        app.getActiveView().setSelection(new CellRange(row, column, row, column));
    }

    /** Chooses the menu item with the given label on the event thread; it must be handled. */
    private void menu(String label) throws Exception {
        assertTrue(ProgramDriver.menu(app, label), label + " not handled");
        // messages is never cleared here, so once any message appears, every later call fails
        // unless the test clears the list, as the protection test does.
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    /** Enters text into a cell of the active sheet as typing does. */
    private void type(String text, int row, int column) throws Exception {
        // commitInput on the workbook, cast to SheetTable, enters the text at the cell; as the
        // tests show, a leading = makes it a formula.
        SwingUtilities.invokeAndWait(() -> ((SheetTable) book()).commitInput(text, row, column, 0, null));
    }

    /** What a cell shows: a formula's result, or its value; "" when empty. */
    /** Chooses a plain menu item (one that calls a handler method directly). */
    private void menuItem(String label) throws Exception {
        // Unlike menu, this ignores whether ProgramDriver.menu handled the item; only the message
        // check remains.
        ProgramDriver.menu(app, label);
        assertEquals(List.of(), messages, "messages shown by " + label);
    }

    private static String text(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        // A whole number is printed as a long, so 14.0 reads "14" while 2.5 stays "2.5"; an empty
        // cell gives "".
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue())) {
            v = ((Number) v).longValue();
        }
        return v == null ? "" : String.valueOf(v);
    }

    private static String formula(SheetModel sheet, int row, int column) {
        Object v = sheet.getCellValue(row, column);
        // Returns null for any cell that is not a formula, empty ones included; otherwise the
        // formula's text as seen from that cell.
        return v instanceof Formula ? ((Formula) v).currentText(sheet, row, column) : null;
    }

    @Test
    void copyThenPasteMovesAFormulasReference() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("7", 1, 0);
        type("=A1*2", 0, 1);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 1));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 1, 1));
        menu("Paste");
        assertEquals("=A2*2", formula(sheet, 1, 1));
        // B1 =A1*2 copied to B2 reads the cell one row down, A2, so B2 = 7*2 = 14 while B1 still
        // shows 10.
        assertEquals("14", text(sheet, 1, 1));
        assertEquals("10", text(sheet, 0, 1));
    }

    @Test
    void pasteBringsTheCopiedMergedAreaAndBlankCells() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("7", 3, 3);
        SwingUtilities.invokeAndWait(() -> {
            sheet.mergeCells(0, 0, 1, 2, 0, false);
            app.getActiveView().setSelection(new CellRange(0, 0, 1, 1));
        });
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 2, 3));
        menu("Paste");
        // The copied A1:B2 lands on D3:E4. D4 held 7 and receives the blank copied A2, so it ends
        // up empty.
        assertEquals("5", text(sheet, 2, 3));
        assertEquals("", text(sheet, 3, 3), "a blank copied cell empties the cell pasted on");
        // The copied merged area moves with the block, and D3:E3 is expected to be merged.
        assertTrue(sheet.getMergedRanges().contains(new CellRange(2, 3, 2, 4)), "merged " + sheet.getMergedRanges());
    }

    @Test
    void copyThenPasteOnAnotherSheetAdjustsTheReference() throws Exception {
        SheetModel first = book().getActiveSheet();
        type("5", 0, 0);
        type("=A1*2", 0, 1);
        SwingUtilities.invokeAndWait(() -> select(first, 0, 1));
        menu("Copy");
        SheetModel second = book().getSheetAt(1);
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().activateSheet(second);
            second.setCellValue(2, 0, 4L);
            select(second, 2, 1);
        });
        menu("Paste");
        // B1's formula pasted at B3 of the second sheet reads A3 there, which holds 4, so it shows
        // 8; the first sheet's B3 stays empty.
        assertEquals("=A3*2", formula(second, 2, 1));
        assertEquals("8", text(second, 2, 1));
        assertEquals("", text(first, 2, 1));
    }

    @Test
    void cutThenPasteMovesTheCell() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("moved", 0, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menu("Cut");
        SwingUtilities.invokeAndWait(() -> select(sheet, 3, 2));
        menu("Paste");
        // Once the clip is pasted, the cut source A1 is empty.
        assertEquals("moved", text(sheet, 3, 2));
        assertEquals("", text(sheet, 0, 0));
    }

    @Test
    void textFromTheSystemClipboardPastesIntoTheActiveCell() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("inside", 0, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> {
            // another program copies after this program's copy
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from outside"), null);
            select(sheet, 4, 3);
        });
        menu("Paste");
        // The newer outside text wins over the program's own earlier copy of A1.
        assertEquals("from outside", text(sheet, 4, 3));
    }

    @Test
    void pasteAllClipsPastesEveryClipOneUnderAnother() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("one", 0, 0);
        type("two", 1, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 1, 0));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 2));
        menu("Paste All Clips");
        // The two copies form a clip history, and Paste All Clips at C1 stacks them oldest first:
        // C1 gets "one" and C2 gets "two".
        assertEquals("one", text(sheet, 0, 2));
        assertEquals("two", text(sheet, 1, 2));
    }

    @Test
    void pasteClipNPastesTheClipOfThatIndex() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("one", 0, 0);
        type("two", 1, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 1, 0));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 3));
        // clip 0 is the newest, clip 1 the one copied before it
        menu("Paste Clip 1");
        assertEquals("one", text(sheet, 0, 3));
        SwingUtilities.invokeAndWait(() -> select(sheet, 4, 3));
        // Plain Paste still uses the newest clip, so D5 gets "two" even after Paste Clip 1 was
        // chosen.
        menu("Paste");
        assertEquals("two", text(sheet, 4, 3));
    }

    @Test
    void escAfterCutLeavesTheCellsWhereTheyAre() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("moved", 0, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // Esc comes between Ctrl+X and Ctrl+V with nothing else in between.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ESCAPE, 0);
        SwingUtilities.invokeAndWait(() -> select(sheet, 3, 2));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // the cells stay: the clip pastes as a copy
        assertEquals("moved", text(sheet, 0, 0));
    }

    @Test
    void pasteValuesPastesAFormulasResultOnly() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("=A1*2", 0, 1);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 1));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 3, 3));
        menu("Paste Values");
        assertEquals(null, formula(sheet, 3, 3));
        // Only the value 10 reaches D4, so formula() finds no Formula there.
        assertEquals("10", text(sheet, 3, 3));
    }

    @Test
    void pasteTransposedTurnsARowIntoAColumn() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("a", 0, 0);
        type("b", 0, 1);
        type("c", 0, 2);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 2)));
        menu("Copy");
        SwingUtilities.invokeAndWait(() -> select(sheet, 2, 4));
        // The copied row A1:C1 runs down E3:E5 when pasted transposed at E3.
        menu("Paste Transposed");
        assertEquals("a", text(sheet, 2, 4));
        assertEquals("b", text(sheet, 3, 4));
        assertEquals("c", text(sheet, 4, 4));
    }

    /** Presses and releases the mouse on a cell of the view shown, as a click does. */
    private void click(int row, int column) throws Exception {
        // Calls each registered mouse listener directly rather than dispatching the events, press
        // first and release second. The point is 3 pixels past the x and y that getColumnX and
        // getRowY return.
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            int x = view.getColumnX(0, column, true) + 3;
            int y = view.getRowY(0, row, true) + 3;
            long now = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                MouseEvent e = new MouseEvent(view, id, now, 0, x, y, 1, false, MouseEvent.BUTTON1);
                for (java.awt.event.MouseListener l : view.getMouseListeners()) {
                    if (id == MouseEvent.MOUSE_PRESSED) {
                        l.mousePressed(e);
                    } else {
                        l.mouseReleased(e);
                    }
                }
            }
        });
    }

    @Test
    void formatPainterGivesTheCellsClickedNextTheCopiedFormat() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("bold", 0, 0);
        type("plain", 2, 2);
        SwingUtilities.invokeAndWait(() -> {
            select(sheet, 0, 0);
            // The format handler is looked up through a new MenuBuilder by its class name, and
            // toggleBold(true) makes the selected A1 bold.
            FormatMenuHandler format = (FormatMenuHandler) new MenuBuilder(app).getHandler(
                    "app.chart.menu.FormatMenuHandler");
            format.toggleBold(true);
        });
        assertTrue(sheet.getCellStyle(0, 0).bold);
        menuItem("Format Painter");
        // After Format Painter, a click on C3 gives it A1's bold but not A1's text.
        click(2, 2);
        assertEquals(2, sheet.getActiveRow());
        assertTrue(sheet.getCellStyle(2, 2) != null && sheet.getCellStyle(2, 2).bold, "C3 takes the bold format");
        assertEquals("plain", text(sheet, 2, 2));
        // the status line leaves the painter's text once the format is pasted
        ProgramDriver.until(() -> "status after the painter: " + app.getStatusBar().getMessage(),
                () -> !"使用鼠标对对象应用复制格式".equals(app.getStatusBar().getMessage()));
        // the painter works once: the next click only selects
        click(4, 4);
        // A cell with no style, or with a style that is not bold, counts as plain.
        assertTrue(sheet.getCellStyle(4, 4) == null || !sheet.getCellStyle(4, 4).bold);
        // Esc ends the painter before it is used
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menuItem("Format Painter");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_ESCAPE, 0);
        click(6, 6);
        assertTrue(sheet.getCellStyle(6, 6) == null || !sheet.getCellStyle(6, 6).bold, "the painter outlived Esc");
    }

    /** Column B's header clicked and made bold, Format Painter, column D's header clicked: D takes the bold format. */
    @Test
    void formatPainterFromAWholeColumnFormatsTheColumnClicked() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("old", 4, 3);
        // Column B's header is clicked, and Ctrl+B below makes the whole column bold.
        headerClick(1);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        menuItem("Format Painter");
        headerClick(3);
        // ProgramDriver.until takes a message and a condition that must come to hold: D5, typed
        // earlier, must turn bold.
        ProgramDriver.until(() -> "D5 bold", () -> sheet.getCellStyle(4, 3) != null && sheet.getCellStyle(4, 3).bold);
        ProgramDriver.edit(app, "new", 30, 3);
        assertTrue(sheet.getCellStyle(30, 3) != null && sheet.getCellStyle(30, 3).bold, "D31 typed later is bold");
        // D31, typed after the paint, takes the column's bold, and that edit makes 31 the used row
        // count.
        assertEquals(31, sheet.getRowCount(), "the used rows");
        // The two undos take back the typing of D31 and then the painted column format.
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "D5 plain again", () -> !sheet.getCellStyle(4, 3).bold);
        // the column's own style is put back too: its empty cells and what is typed there are plain
        assertFalse(sheet.getCellStyle(299, 3) != null && sheet.getCellStyle(299, 3).bold, "D300 stays bold");
        ProgramDriver.edit(app, "d40", 39, 3);
        assertFalse(sheet.getCellStyle(39, 3) != null && sheet.getCellStyle(39, 3).bold, "D40 typed after Undo");
    }

    /** C2 made bold, row 2's header clicked, Format Painter, row 5's header clicked: C5 takes C2's bold; Ctrl+Z takes it back. */
    @Test
    void formatPainterFromAWholeRowCarriesItsCellsFormats() throws Exception {
        SwingUtilities.invokeAndWait(() -> select(book().getActiveSheet(), 1, 2));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "C2 bold", () -> bold(1, 2));
        headerClick(1, -1);
        menuItem("Format Painter");
        // Row headers are clicked by passing -1 as the column.
        headerClick(4, -1);
        ProgramDriver.until(() -> "C5 bold", () -> bold(4, 2));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "C5 plain", () -> !bold(4, 2));
    }

    /** A1 made bold, Format Painter, row 5's header clicked (then column F's): the line is bold, Ctrl+Z plain, Ctrl+Y bold. */
    @Test
    void formatPainterFromACellOntoAWholeLineIsUndoneAndRedone() throws Exception {
        SwingUtilities.invokeAndWait(() -> select(book().getActiveSheet(), 0, 0));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // Two runs. In the first, the painter targets row 5's header and bold is checked at a far
        // column, index 200. In the second, it targets column F's header and bold is checked at
        // row index 300.
        for (int[] far : new int[][] {{4, 200}, {300, 5}}) {
            SwingUtilities.invokeAndWait(() -> select(book().getActiveSheet(), 0, 0));
            menuItem("Format Painter");
            // far[1] == 5 selects the column click on F; otherwise row 5's header (index 4) is
            // clicked.
            headerClick(far[1] == 5 ? -1 : 4, far[1] == 5 ? 5 : -1);
            ProgramDriver.until(() -> "painted", () -> bold(far[0], far[1]));
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
            ProgramDriver.until(() -> "undone", () -> !bold(far[0], far[1]));
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK);
            ProgramDriver.until(() -> "redone", () -> bold(far[0], far[1]));
        }
    }

    /** Presses and releases the mouse on a column's header. */
    private void headerClick(int column) throws Exception {
        headerClick(-1, column);
    }

    /** Presses and releases the mouse on a row's header (column -1) or a column's header (row -1). */
    private void headerClick(int row, int column) throws Exception {
        SheetView view = app.getActiveView();
        // Math.max turns a -1 into 0, so the bounds of cell (row, 0) or (0, column) supply the
        // line's y or x.
        java.awt.Rectangle b = view.getCellBounds(Math.max(row, 0), Math.max(column, 0));
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            // BUTTON1_DOWN_MASK is set only on the press. The other coordinate is the middle of
            // the header strip: its height for a column header, its width for a row header.
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                    row < 0 ? b.x + b.width / 2 : view.getHeaderWidth() / 2,
                    row < 0 ? view.getHeaderHeight() / 2 : b.y + b.height / 2, 1, false, MouseEvent.BUTTON1)));
        }
    }

    private boolean bold(int row, int column) {
        app.style.CellStyle s = book().getActiveSheet().getCellStyle(row, column);
        // A null style counts as not bold.
        return s != null && s.bold;
    }

    /** Clicks a row's header, or a column's, and presses Ctrl with the key. */
    private void lineKey(boolean row, int line, int key) throws Exception {
        // true clicks a row header, false a column header.
        headerClick(row ? line : -1, row ? -1 : line);
        ProgramDriver.press(app, key, java.awt.event.InputEvent.CTRL_DOWN_MASK);
    }

    /**
     * Column F's header clicked, Ctrl+B, Cut, column J's header clicked, Paste: J takes F's cells and its own style,
     * also on its empty cells; Ctrl+Z puts both lines back, Ctrl+Y moves them again. The same with rows 2 and 8.
     */
    @Test
    void cutAndPasteOfAWholeStyledLineIsUndoneAndRedone() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("f1", 0, 5);
        type("f6", 5, 5);
        type("j1", 0, 9);
        for (boolean row : new boolean[] {false, true}) {
            // Columns: F (5) is cut onto J (9) and checked at row 300, where both are empty, so
            // any bold there comes only from the line's style. Rows: row 2 goes onto row 8 and is
            // checked at column L.
            int from = row ? 1 : 5, to = row ? 7 : 9, far = row ? 11 : 299;
            int fr = row ? from : far, fc = row ? far : from, tr = row ? to : far, tc = row ? far : to;
            if (row) {
                // In the row pass, row 8 is made italic first, so the undo can be shown to bring
                // its own style back.
                lineKey(true, to, java.awt.event.KeyEvent.VK_I);
            }
            lineKey(row, from, java.awt.event.KeyEvent.VK_B);
            ProgramDriver.until(() -> "source bold", () -> bold(fr, fc));
            menu("Cut");
            headerClick(row ? to : -1, row ? -1 : to);
            menu("Paste");
            ProgramDriver.until(() -> "pasted", () -> bold(tr, tc) && !bold(fr, fc));
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
            ProgramDriver.until(() -> "undone", () -> !bold(tr, tc) && bold(fr, fc));
            // After undo the target is italic only in the row pass, where row 8 was made italic.
            assertEquals(row, sheet.getCellStyle(tr, tc).italic);
            // J1 holds j1 again after the column pass's undo. In the row pass J1 holds f1, moved
            // there by the column pass's redo.
            assertEquals(row ? "f1" : "j1", text(sheet, 0, 9));
            assertEquals("f6", text(sheet, 5, row ? 9 : 5));
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK);
            ProgramDriver.until(() -> "redone", () -> bold(tr, tc) && !bold(fr, fc));
            assertEquals("f1", text(sheet, 0, 9));
            // After the redo J1 holds f1 and is bold: the cut line's style travels with its cells.
            assertTrue(bold(0, 9));
        }
    }

    /**
     * Row 5 italic by its header, Select All, Ctrl+B: row 5 is bold too; row 8 underlined by its header: its cells
     * under the bold columns are bold too; Ctrl+Z three times leaves them plain, the columns with no own style.
     */
    @Test
    void aWholeLinesFormatMeetsTheStyledLinesCrossingIt() throws Exception {
        // e holds the latest styles of E5 and E8. update refreshes them and returns true, so it
        // can start a condition joined with &&.
        app.style.CellStyle[] e = new app.style.CellStyle[2];
        java.util.concurrent.Callable<Boolean> update = () -> {
            e[0] = book().getActiveSheet().getCellStyle(4, 4);
            e[1] = book().getActiveSheet().getCellStyle(7, 4);
            return true;
        };
        lineKey(true, 4, java.awt.event.KeyEvent.VK_I);
        menu("Select All");
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_B, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // Select All then Ctrl+B makes E5, in the italic row 5, bold while it keeps its italic.
        ProgramDriver.until(() -> "E5 bold", () -> update.call() && e[0].bold && e[0].italic);
        lineKey(true, 7, java.awt.event.KeyEvent.VK_U);
        // Row 8, underlined after the select-all bold, still shows bold at E8.
        ProgramDriver.until(() -> "E8 bold, underlined", () -> update.call() && e[1].bold && e[1].underline != 0);
        // The three undos take back the underline, the bold and the italic, in that order.
        for (int i = 0; i < 3; i++) {
            ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        }
        ProgramDriver.until(() -> "E5, E8 plain", () -> update.call() && !e[0].bold && !e[0].italic && !e[1].bold && e[1].underline == 0);
        assertEquals(-1, book().getActiveSheet().getColumnStyle(4), "column E's own style, none again");
    }

    @Test
    void clearFormatsOnAColumnLeavesItsCellInABoldRowPlain() throws Exception {
        lineKey(true, 4, java.awt.event.KeyEvent.VK_B);
        headerClick(6);
        menu("Clear Formats");
        // Row 5 is bold, and Clear Formats on column G leaves G5 plain; undo makes it bold again.
        ProgramDriver.until(() -> "G5 plain", () -> !bold(4, 6));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "G5 bold again", () -> bold(4, 6));
    }

    @Test
    void formatPainterFromAPlainCellOntoABoldRowsCell() throws Exception {
        lineKey(true, 4, java.awt.event.KeyEvent.VK_B);
        SwingUtilities.invokeAndWait(() -> select(book().getActiveSheet(), 0, 0));
        menuItem("Format Painter");
        // Painting the plain A1 onto B5 overrides the bold that B5 gets from row 5.
        click(4, 1);
        ProgramDriver.until(() -> "B5 plain", () -> !bold(4, 1));
    }

    @Test
    void undoTakesACutAndPasteBackInOneStep() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("kept", 1, 1);
        type("old", 5, 5);
        SwingUtilities.invokeAndWait(() -> select(sheet, 1, 1));
        menu("Cut");
        SwingUtilities.invokeAndWait(() -> select(sheet, 5, 5));
        menu("Paste");
        assertEquals("kept", text(sheet, 5, 5));
        assertEquals("", text(sheet, 1, 1));
        // One Undo restores both the old F6 and the cut B2, and one Redo repeats the move.
        menuItem("Undo");
        assertEquals("old", text(sheet, 5, 5));
        assertEquals("kept", text(sheet, 1, 1));
        menuItem("Redo");
        assertEquals("kept", text(sheet, 5, 5));
        assertEquals("", text(sheet, 1, 1));
    }

    @Test
    void aCutAndPastedBlockTakesItsMergedAreaAlongAndUndoPutsItBack() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("wide", 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            sheet.mergeCells(0, 0, 1, 2, 0, false);
            app.getActiveView().setSelection(new CellRange(0, 0, 1, 1));
        });
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        SwingUtilities.invokeAndWait(() -> select(sheet, 3, 3));
        ProgramDriver.press(app, java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK);
        // Waits until D4 shows the text after the key presses.
        ProgramDriver.until(() -> "D4 " + text(sheet, 3, 3), () -> "wide".equals(text(sheet, 3, 3)));
        // After the move only D4:E4 is merged; A1's merge is gone.
        assertEquals(List.of(new CellRange(3, 3, 3, 4)), new ArrayList<>(sheet.getMergedRanges()), "D4:E4 merged, A1 not");
        menuItem("Undo");
        assertEquals("wide", text(sheet, 0, 0));
        assertEquals(List.of(new CellRange(0, 0, 0, 1)), new ArrayList<>(sheet.getMergedRanges()), "A1:B1 merged again");
    }

    @Test
    void aCutOfPartOfARangeShowsTheErrorInItsReadersAndUndoTheSum() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("1", 0, 0);
        type("2", 1, 0);
        type("=SUM(A1:A2)", 0, 1);
        SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
        menu("Cut");
        SwingUtilities.invokeAndWait(() -> select(sheet, 4, 4));
        menu("Paste");
        // the area the cut takes a corner of is an error, shown as one
        assertEquals("=SUM(#REF!)", formula(sheet, 0, 1));
        // cellText shows the error value itself.
        assertEquals("#REF!", SheetView.cellText(sheet, 0, 1));
        menuItem("Undo");
        // After Undo, the sum reads 1+2 = 3 again.
        assertEquals("3", SheetView.cellText(sheet, 0, 1));
    }

    @Test
    void draggingABlockMovesItAsOneUndoStep() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("5", 0, 0);
        type("=A1*2", 0, 1);
        // what the drag controller does when a selection's edge is dropped at D4 (op 1: move)
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().setSelection(new CellRange(0, 0, 0, 1));
            // The call runs on the event thread with A1:B1 selected, and it must report success.
            assertTrue(CellPasteHelper.dragMoveCells(0, 0, 1, 2, 3, 3, book(), book()));
        });
        assertEquals(List.of(), messages);
        assertEquals("5", text(sheet, 3, 3));
        // The moved B1, now at E4, reads D4: 5*2 = 10.
        assertEquals("10", text(sheet, 3, 4), "the moved formula follows the moved cell");
        assertEquals("", text(sheet, 0, 0));
        assertEquals("", text(sheet, 0, 1));
        menuItem("Undo");
        assertEquals("5", text(sheet, 0, 0));
        assertEquals("=A1*2", formula(sheet, 0, 1));
        assertEquals("", text(sheet, 3, 3));
        menuItem("Redo");
        assertEquals("5", text(sheet, 3, 3));
        assertEquals("", text(sheet, 0, 0));
    }

    /** A paste the sheet refuses (Paste Values on a locked cell, w11392) leaves the next paste to the cell then selected. */
    @Test
    void aRefusedPasteValuesLeavesTheNextPasteToTheSelectedCell() throws Exception {
        SheetModel sheet = book().getActiveSheet();
        type("10", 0, 0);
        try {
            // One queued answer for each of the two Protect Sheet... choices below; reset in
            // finally so later tests get the real prompt.
            ProtectPrompt.answers = new java.util.ArrayDeque<>(List.of("", ""));
            menu("Protect Sheet...");
            SwingUtilities.invokeAndWait(() -> select(sheet, 0, 0));
            menu("Copy");
            SwingUtilities.invokeAndWait(() -> select(sheet, 2, 0));
            // Called without the menu helper, because a message is expected here.
            ProgramDriver.menu(app, "Paste Values");
            assertEquals(List.of("w11392"), messages);
            // Cleared so that the next menu call, which requires no messages, can pass.
            messages.clear();
            // Chosen again with the second queued answer, after which the paste to A4 goes
            // through.
            menu("Protect Sheet...");
        } finally {
            ProtectPrompt.answers = null;
        }
        SwingUtilities.invokeAndWait(() -> select(sheet, 3, 0));
        menu("Paste");
        assertEquals("", text(sheet, 2, 0));
        assertEquals("10", text(sheet, 3, 0), "the paste goes to A4, not to the refused A3");
    }
}

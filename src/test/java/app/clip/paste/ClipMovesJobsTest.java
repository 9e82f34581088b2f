/*
 * Exercises paste variants through menus, key presses and direct model calls, and checks how
 * formula references follow copies, cuts, drags, transposes, inserted or deleted lines, sorts and
 * saves. A copy shifts a formula's relative references by the distance pasted, while a cut or drag
 * keeps other formulas pointed at the cells that moved, and undo and redo must restore both.
 * Helpers set selections on the event thread and read cells back either as formula text seen from
 * the cell's own position or as shown values with numbers widened to Double. Each test starts the
 * program with an empty clip collection and a list of message keys that many tests expect to stay
 * empty.
 */
package app.clip.paste;

import static emo.system.ProgramDriver.book;
import static emo.system.ProgramDriver.closeAll;
import static emo.system.ProgramDriver.menu;
import static emo.system.ProgramDriver.offered;
import static emo.system.ProgramDriver.press;
import static emo.system.ProgramDriver.select;
import static emo.system.ProgramDriver.sheet;
import static emo.system.ProgramDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Paste Transposed of formulas, cut and paste and a dragged block that keep the formulas
 * reading them right, Paste Values and Number Formats, the paste items with nothing copied, and
 * cells linked to formulas; a formula pasted over more than 5 cells, redo of a cut.
 */
@Timeout(60)
class ClipMovesJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips the test when there is no display, since the program needs real windows.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // Clears clips from any earlier copy, so the checks on offered paste items start with
        // nothing copied.
        SwingUtilities.invokeAndWait(() -> app.getClipboard().clear());
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // app is null when the display assumption skipped the test.
        if (app != null) {
            closeAll();
        }
    }

    /**
     * Both corners are inclusive row and column indexes, so range(0, 0, 1, 0) covers A1:A2. The
     * selection is set on the event thread.
     */
    private void range(int r1, int c1, int r2, int c2) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(r1, c1, r2, c2)));
    }

    /** The formula's text where it stands, or the value. */
    private static String text(SheetModel s, int r, int c) {
        Object v = s.getCellValue(r, c);
        // currentText gets the sheet and the cell's own position, so a pasted formula prints its
        // references as that cell sees them. A value that is not a formula goes through
        // String.valueOf, so an empty cell gives "null".
        return v instanceof Formula ? ((Formula) v).currentText(s, r, c) : String.valueOf(v);
    }

    /** What the cell shows, numbers as doubles. */
    private static Object shown(SheetModel s, int r, int c) {
        Object v = s.getCellValue(r, c);
        // A formula is replaced by its computed value, then any Number becomes Double so that 10
        // and 10.0 compare equal. Empty cells stay null.
        v = v instanceof Formula ? ((Formula) v).getValue() : v;
        return v instanceof Number ? (Object) ((Number) v).doubleValue() : v;
    }

    @Test
    void pasteTransposedTurnsFormulasWithTheirReferences() throws Exception {
        SheetModel s = sheet(app);
        type(app, "5", 0, 0);
        // A1 holds 5 and B1 holds =A1*2; the row A1:B1 is copied below.
        type(app, "=A1*2", 0, 1);
        range(0, 0, 0, 1);
        assertTrue(menu(app, "Copy"));
        select(app, 3, 3);
        // From D4 the row becomes a column: A1 goes to D4 and B1 to D5. B1's reference to the cell
        // one column left becomes the cell one row up, so D5 reads =D4*2, which is 10.
        assertTrue(menu(app, "Paste Transposed"));
        assertEquals(List.of(), messages);
        assertEquals(5.0, shown(s, 3, 3));
        assertEquals("=D4*2", text(s, 4, 3));
        assertEquals(10.0, shown(s, 4, 3));
        assertEquals("=A1*2", text(s, 0, 1), "the copied formula stays");
    }

    @Test
    void cutAndPasteAndADraggedBlockPointTheReadersAtTheNewPlace() throws Exception {
        SheetModel s = sheet(app);
        type(app, "5", 0, 0);
        // A1 holds 5 and has two readers: B1 =A1*2 outside the cut and A2 =A1*10 inside it.
        type(app, "=A1*2", 0, 1);
        type(app, "=A1*10", 1, 0);
        range(0, 0, 1, 0);
        assertTrue(menu(app, "Cut"));
        select(app, 4, 4);
        assertTrue(menu(app, "Paste"));
        // A1:A2 pasted at E5 lands on E5:E6. B1, outside the block, is rewritten to read E5, and
        // A2's formula, now in E6, reads E5 as well.
        assertEquals("=E5*2", text(s, 0, 1));
        assertEquals("=E5*10", text(s, 5, 4), "the moved formula reads the moved cell");
        // the block grabbed by its left edge and dropped with its first cell on D4
        range(4, 4, 5, 4);
        // The press is 1 pixel inside E5's left edge and the release is at the centre of D4.
        java.awt.Rectangle e5 = app.getActiveView().getCellBounds(4, 4);
        java.awt.Rectangle d4 = app.getActiveView().getCellBounds(3, 3);
        ProgramDriver.drag(app.getActiveView(), new java.awt.Point(e5.x + 1, e5.y + e5.height / 2),
                new java.awt.Point(d4.x + d4.width / 2, d4.y + d4.height / 2));
        // The drag moved E5:E6 to D4:D5, and both readers follow: B1 and the formula now in D5
        // read D4.
        assertEquals("=D4*2", text(s, 0, 1));
        assertEquals("=D4*10", text(s, 4, 3));
        type(app, "7", 3, 3);
        // With D4 set to 7, B1 = 7*2 = 14 and D5 = 7*10 = 70.
        assertEquals(14.0, shown(s, 0, 1));
        assertEquals(70.0, shown(s, 4, 3));
        // Undo takes back the typing, the drag, then the cut and paste
        for (int i = 0; i < 3; i++) {
            ProgramDriver.menu(app, "Undo");
        }
        // After the three undos, B1 reads A1 again and A1 holds 5.
        assertEquals("=A1*2", text(s, 0, 1));
        assertEquals(5.0, shown(s, 0, 0));
        assertEquals(List.of(), messages);
    }

    @Test
    void pasteValuesAndNumberFormatsWritesTheFormulasValue() throws Exception {
        SheetModel s = sheet(app);
        type(app, "5", 0, 0);
        type(app, "=A1*2", 0, 1);
        select(app, 0, 1);
        assertTrue(menu(app, "Copy"));
        select(app, 3, 3);
        // B1's formula reaches D4 only as its current value 10, so the cell holds a plain number
        // and not a Formula.
        assertTrue(menu(app, "Paste Values and Number Formats"));
        assertFalse(s.getCellValue(3, 3) instanceof Formula);
        assertEquals(10.0, shown(s, 3, 3));
    }

    @Test
    void pasteItemsAreOfferedOnlyWhileSomethingIsCopied() throws Exception {
        SheetModel s = sheet(app);
        type(app, "5", 0, 0);
        select(app, 3, 3);
        // The clip collection was cleared in start, so none of these six paste items may be
        // offered yet.
        for (String label : new String[] {"Paste", "Paste Values", "Paste Transposed", "Paste Special...", "Paste Link",
                "Paste All Clips"}) {
            assertFalse(offered(app, label), label + " offered with nothing copied");
        }
        // Ctrl+V with nothing copied leaves D4 empty and must show no message.
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(null, s.getCellValue(3, 3));
        select(app, 0, 0);
        assertTrue(menu(app, "Copy"));
        select(app, 3, 3);
        // After a copy both basic paste items are offered, and Ctrl+V pastes A1's 5 into D4.
        assertTrue(offered(app, "Paste") && offered(app, "Paste Values"));
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals(5.0, shown(s, 3, 3));
        assertEquals(List.of(), messages);
    }

    @Test
    void cellsLinkedToAFormulaFollowIt() throws Exception {
        SheetModel s = sheet(app);
        type(app, "1", 0, 0);
        type(app, "2", 1, 0);
        type(app, "=SUM(A1:A2)", 1, 1);
        select(app, 1, 1);
        assertTrue(menu(app, "Copy"));
        select(app, 7, 4);
        assertTrue(menu(app, "Paste Link"));
        // E8 is linked to B2 =SUM(A1:A2). Changing A1 to 10 gives 10+2 = 12 in both the formula
        // and the linked cell.
        type(app, "10", 0, 0);
        assertEquals(12.0, shown(s, 1, 1));
        assertEquals(12.0, shown(s, 7, 4));
        // on another sheet: a link to B1, which reads A1
        type(app, "=A1*2", 0, 1);
        select(app, 0, 1);
        assertTrue(menu(app, "Copy"));
        SheetModel second = book(app).getSheetAt(1);
        // The view switches to the second sheet before the paste, so the link crosses sheets.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().activateSheet(second));
        select(app, 2, 2);
        assertTrue(menu(app, "Paste Link"));
        // The link follows B1 on the first sheet: 10*2 = 20 now, and 4*2 = 8 once A1 becomes 4.
        assertEquals(20.0, shown(second, 2, 2));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().activateSheet(s));
        type(app, "4", 0, 0);
        assertEquals(8.0, shown(second, 2, 2));
        assertEquals(List.of(), messages);
    }

    @Test
    void pastedValuesAreCellsOfTheirOwn() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"5", "6"}}, 0, 0);
        range(0, 0, 0, 1);
        assertTrue(menu(app, "Copy"));
        select(app, 0, 5);
        assertTrue(menu(app, "Paste Transposed"));
        // A1:B1 (5, 6) pasted transposed at F1 fills F1:F2. Editing F1 and clearing F2 must leave
        // A1 and B1 unchanged.
        ProgramDriver.edit(app, "9", 0, 5);
        select(app, 1, 5);
        press(app, KeyEvent.VK_DELETE, 0);
        SheetModel s = sheet(app);
        assertEquals(java.util.Arrays.asList(9.0, null, 5.0, 6.0),
                java.util.Arrays.asList(shown(s, 0, 5), shown(s, 1, 5), shown(s, 0, 0), shown(s, 0, 1)));
    }

    @Test
    void aCutPastedOnAnotherSheetComputesTheMovedFormulas() throws Exception {
        // A1 holds 5, B1 =A1*2, A2 7 and B2 =SUM(A1:A2); E1 =A1+1, outside the block, also reads
        // A1.
        ProgramDriver.edit(app, new String[][] {{"5", "=A1*2"}, {"7", "=SUM(A1:A2)"}}, 0, 0);
        ProgramDriver.edit(app, "=A1+1", 0, 4);
        SheetModel first = sheet(app);
        range(0, 0, 1, 1);
        // Ctrl+X marks A1:B2 for a move, and the paste below happens on another sheet.
        press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        // a click on the second sheet's tab
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Component tabs = ((app.input.SheetView) app.getActiveView()).getTabBar();
            // A synthetic left press at a fixed point of the tab bar; the next assertion checks
            // that it made the second sheet active.
            tabs.dispatchEvent(new java.awt.event.MouseEvent(tabs, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, 135, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        SheetModel second = book(app).getSheetAt(1);
        assertEquals(second, sheet(app));
        select(app, 2, 2);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // Pasted at C3 the block becomes C3:D4, so D3 = 5*2 = 10 and D4 = 5+7 = 12. E1 on the
        // first sheet now reads the moved cell: 5+1 = 6.
        assertEquals(java.util.Arrays.asList(10.0, 12.0, 6.0), java.util.Arrays.asList(shown(second, 2, 3), shown(second, 3, 3), shown(first, 0, 4)));
        ProgramDriver.edit(app, "6", 2, 2);
        // With C3 set to 6: D3 = 12, D4 = 6+7 = 13 and the first sheet's E1 = 7, so E1 keeps
        // reading across sheets.
        assertEquals(java.util.Arrays.asList(12.0, 13.0, 7.0), java.util.Arrays.asList(shown(second, 2, 3), shown(second, 3, 3), shown(first, 0, 4)));
        assertEquals(List.of(), messages);
    }

    @Test
    void aFormulaPastedOverMoreThanFiveCellsReadsAtEachCell() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, new String[][] {{"5", "=A1*2"}, {"7", ""}}, 0, 0);
        // A1 holds 5, B1 =A1*2 and A2 7; B1 is copied from here.
        select(app, 0, 1);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // D11:E13 is six cells, more than the five in the test's name.
        range(10, 3, 12, 4);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // Each pasted cell reads the cell one column to its left: D11 reads C11 and E13 reads D13.
        assertEquals("=C11*2", text(s, 10, 3));
        assertEquals("=D13*2", text(s, 12, 4));
        ProgramDriver.edit(app, "3", 10, 2);
        ProgramDriver.edit(app, "4", 12, 3);
        // C11 = 3 gives D11 = 6; C12 is empty, so D12 = 0; D13 = 4 gives E13 = 8.
        assertEquals(java.util.Arrays.asList(6.0, 0.0, 8.0), java.util.Arrays.asList(shown(s, 10, 3), shown(s, 11, 3), shown(s, 12, 4)));
        // one of them cut elsewhere keeps reading its cell
        cutAndPaste(12, 4, 20, 6);
        // E13 cut to G21 still reads D13 and shows 8, because a cut does not shift references the
        // way a copy does.
        assertEquals(java.util.Arrays.asList("=D13*2", 8.0), java.util.Arrays.asList(text(s, 20, 6), shown(s, 20, 6)));
        assertEquals(List.of(), messages);
    }

    /** B2 =$A$1+A1 (A1 5) copied with Ctrl+C and pasted with Ctrl+V over G11:H13, where F11:F13 hold 100, 110, 120. */
    private SheetModel pasteSharedOverG11H13() throws Exception {
        // A1 = 5 and B2 =$A$1+A1, which is a fixed A1 plus the cell one row up and one column
        // left.
        ProgramDriver.edit(app, new String[][] {{"5"}, {"", "=$A$1+A1"}}, 0, 0);
        // F11:F13 hold 100, 110 and 120, which the left column of the pasted block reads.
        ProgramDriver.edit(app, new String[][] {{"100"}, {"110"}, {"120"}}, 10, 5);
        select(app, 1, 1);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // Each of the six cells of G11:H13 gets the formula with its relative part moved: G11
        // =$A$1+F10, H12 =$A$1+G11 and G13 =$A$1+F12.
        range(10, 6, 12, 7);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        return sheet(app);
    }

    @Test
    void aCellOfAPastedBlockIsComputedAfterTheBlockCellItReads() throws Exception {
        SheetModel s = pasteSharedOverG11H13();
        // With A1 = 4: G11 = 4 plus the empty F10 = 4, H12 = 4+G11 = 8, and G13 = 4 plus F12's 110
        // = 114.
        ProgramDriver.edit(app, "4", 0, 0);
        // H12 =$A$1+G11 reads G11 =$A$1+F10, both recomputed for A1
        assertEquals(java.util.Arrays.asList(4.0, 8.0, 114.0), java.util.Arrays.asList(shown(s, 10, 6), shown(s, 11, 7), shown(s, 12, 6)));
    }

    @Test
    void insertedAndDeletedRowsAndColumnsMoveAPastedBlocksReferences() throws Exception {
        SheetModel s = pasteSharedOverG11H13();
        select(app, 0, 0);
        // Rows, then Columns, both with A1 selected, shift A1 to B2 and the block to H12:I14.
        assertTrue(menu(app, "Rows"));
        select(app, 0, 0);
        assertTrue(menu(app, "Columns"));
        // H12 reads $B$2+G11 and I14 reads $B$2+H13: the fixed and the relative parts both moved
        // one row and one column.
        assertEquals(java.util.Arrays.asList("=$B$2+G11", "=$B$2+H13"), java.util.Arrays.asList(text(s, 11, 7), text(s, 13, 8)));
        ProgramDriver.edit(app, "1", 1, 1);
        // With B2 = 1, H13 = 1 + G12 (the old F11, 100) = 101, and I13 = 1 + H12, where H12 = 1 +
        // the empty G11 = 1, giving 2.
        assertEquals(java.util.Arrays.asList(101.0, 2.0), java.util.Arrays.asList(shown(s, 12, 7), shown(s, 12, 8)));
        select(app, 0, 0);
        // Delete Columns with A1 selected removes a column, and the block shifts back left: G13
        // now reads $A$2+F12.
        assertTrue(menu(app, "Delete Columns"));
        assertEquals("=$A$2+F12", text(s, 12, 6));
        // The four undos take back, from newest to oldest, the column deletion, the edit of B2,
        // the inserted column and the inserted row.
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // The block is back at G11:H13 with its original references.
        assertEquals(java.util.Arrays.asList("=$A$1+F11", "=$A$1+G12"), java.util.Arrays.asList(text(s, 11, 6), text(s, 12, 7)));
        assertEquals(List.of(), messages);
    }

    @Test
    void undoOfARowInsertedAboveOrInAPastedBlockPutsItsReferencesBack() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, "=A1*2", 19, 1);
        select(app, 19, 1);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        // J30:K32 receives B20's formula, whose reference points 19 rows up and one column left,
        // so J30 reads I11 and K32 reads J13.
        range(29, 9, 31, 10);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // the block reads I11:J13, above the rows inserted at 20 and in it at 31
        for (int row : new int[] {19, 30}) {
            select(app, row, 0);
            assertTrue(menu(app, "Rows"));
            press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
            // After each insert and its undo, J31 again reads I12 and K32 reads J13.
            assertEquals(java.util.Arrays.asList("=I12*2", "=J13*2"), java.util.Arrays.asList(text(s, 30, 9), text(s, 31, 10)));
        }
    }

    @Test
    void aSortedPastedBlockKeepsReadingItsRows() throws Exception {
        SheetModel s = pasteSharedOverG11H13();
        range(10, 6, 12, 7);
        assertTrue(menu(app, "Sort Descending"));
        // After the sort, G11 reads F10 and H13 reads G12.
        assertEquals(java.util.Arrays.asList("=$A$1+F10", "=$A$1+G12"), java.util.Arrays.asList(text(s, 10, 6), text(s, 12, 7)));
        ProgramDriver.edit(app, "4", 0, 0);
        // With A1 = 4, G13 = 4+110 = 114 and H11 = 4 plus the empty G10 = 4.
        assertEquals(java.util.Arrays.asList(114.0, 4.0), java.util.Arrays.asList(shown(s, 12, 6), shown(s, 10, 7)));
    }

    @Test
    void aPastedBlockIsSavedAsXlsxWithEachCellsFormula() throws Exception {
        pasteSharedOverG11H13();
        // The saved workbook goes into a new temporary directory.
        java.io.File file = java.nio.file.Files.createTempDirectory("i49").resolve("block.xlsx").toFile();
        // The item is chosen through ProgramDriver.later rather than menu. The dialog it opens is
        // then found, and its file chooser is approved on the event thread.
        ProgramDriver.later(app, "Save As...");
        javax.swing.JDialog d = ProgramDriver.dialog();
        javax.swing.JFileChooser chooser = ProgramDriver.find(d.getContentPane(), javax.swing.JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            // An xlsx file is a zip archive. The first sheet's XML must store H13 with its own
            // formula $A$1+G12 and the cached value 110.0, which is 5 plus G12's 105.
            String xml = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), "UTF-8");
            assertTrue(xml.contains("<c r=\"H13\"><f>$A$1+G12</f><v>110.0</v>"), xml);
        }
    }

    /** Ctrl+X on the cell, Ctrl+V on the other. */
    private void cutAndPaste(int row, int col, int toRow, int toCol) throws Exception {
        // Each select makes that cell the only selection before the key press.
        select(app, row, col);
        press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        select(app, toRow, toCol);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void redoOfACutAndPasteComputesTheReaders() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, new String[][] {{"5", "=A1*2", "", "=A1+100"}}, 0, 0);
        // A1 holds 5, B1 =A1*2 and D1 =A1+100; A1 is cut to A10.
        cutAndPaste(0, 0, 9, 0);
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("=A1*2", text(s, 0, 1));
        // Undo has put B1's reference back on A1, and redo must move it to A10 again and
        // recompute: A10 = 5, B1 = 10, D1 = 105.
        press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("=A10*2", text(s, 0, 1));
        assertEquals(java.util.Arrays.asList(5.0, 10.0, 105.0), java.util.Arrays.asList(shown(s, 9, 0), shown(s, 0, 1), shown(s, 0, 3)));
        assertEquals(List.of(), messages);
    }

    @Test
    void aChartInACellGoesWithItsCutCell() throws Exception {
        ProgramDriver.fill(app, new Object[][] {{"East", 10.0}, {"West", 20.0}}, 0, 0);
        assertTrue(ProgramDriver.chart(app, new CellRange(1, 0, 1, 1)));
        // The chart made from A2:B2 is read back as A2's cell object.
        Object chart = sheet(app).getCellObject(1, 0);
        cutAndPaste(1, 0, 5, 4);
        assertEquals(chart, sheet(app).getCellObject(5, 4), "A2's chart is at E6, with West");
        // Cutting A2 to E6 carries the chart along and leaves A2 without one; undo puts it back.
        assertEquals(null, sheet(app).getCellObject(1, 0));
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(chart, sheet(app).getCellObject(1, 0));
        assertEquals(null, sheet(app).getCellObject(5, 4));
        SheetModel first = sheet(app);
        select(app, 1, 0);
        press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        // The cut stays pending while Next Sheet switches to the second sheet.
        assertTrue(menu(app, "Next Sheet"));
        SheetModel second = sheet(app);
        select(app, 2, 2);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        assertEquals("West", shown(second, 2, 2));
        assertEquals(chart, second.getCellObject(2, 2), "on Sheet2's C3");
        assertEquals(null, first.getCellObject(1, 0));
        // a cell cut onto it takes its place: the chart goes
        ProgramDriver.fill(app, new Object[][] {{"South"}}, 0, 3);
        cutAndPaste(0, 3, 2, 2);
        assertEquals("South", shown(second, 2, 2));
        // After South replaces West in C3, the chart is not kept there: C3 has no cell object.
        assertEquals(null, second.getCellObject(2, 2));
        assertEquals(List.of(), messages);
    }

    @Test
    void anArrayFormulaPastedOverMoreThanFiveCellsBesideAFormulaKeepsItsOwn() throws Exception {
        SheetModel s = sheet(app);
        ProgramDriver.edit(app, "5", 0, 2);
        select(app, 0, 0);
        ProgramDriver.keys(app, "=$C$1*3");
        // Ctrl+Shift+Enter enters =$C$1*3 in A1 as an array formula; B1 gets the plain =$C$1*2.
        // With C1 = 5 they give 15 and 10.
        press(app, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
        ProgramDriver.edit(app, "=$C$1*2", 0, 1);
        range(0, 0, 0, 1);
        press(app, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        range(0, 4, 5, 5);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // A1:B1 pasted over E1:F6, twelve cells, repeats the pair down six rows: column E gets the
        // array formula's 15 and column F the plain formula's 10.
        assertEquals(java.util.Arrays.asList(15.0, 15.0, 10.0), java.util.Arrays.asList(shown(s, 0, 4), shown(s, 5, 4), shown(s, 5, 5)));
        assertEquals(List.of(), messages);
    }

    /** A1, B2 and D1, E2 of the sheet. */
    private static List<Object> corners(SheetModel s) {
        return java.util.Arrays.asList(shown(s, 0, 0), shown(s, 1, 1), shown(s, 0, 3), shown(s, 1, 4));
    }

    @Test
    void aBlockCutOnTwoSelectedSheetsMovesOnBoth() throws Exception {
        SheetModel first = sheet(app);
        SheetModel second = book(app).getSheetAt(1);
        ProgramDriver.edit(app, new String[][] {{"1", "2"}, {"3", "4"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> {
            // The second sheet is filled directly through the model, with A1 = 5 and B2 = 8.
            second.setCellValue(0, 0, 5.0);
            second.setCellValue(1, 1, 8.0);
        });
        // Ctrl+click on Sheet2's tab selects both sheets
        SwingUtilities.invokeAndWait(() -> {
            java.awt.Component tabs = ((app.input.SheetView) app.getActiveView()).getTabBar();
            tabs.dispatchEvent(new java.awt.event.MouseEvent(tabs, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK, 100, 5, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        assertEquals(2, book(app).getSelectedSheetIndexes().length);
        range(0, 0, 1, 1);
        press(app, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        select(app, 0, 3);
        press(app, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // With both sheets selected, cutting A1:B2 and pasting at D1 moves the block on each
        // sheet: D1 and E2 get 1 and 4 on the first sheet and 5 and 8 on the second.
        assertEquals(java.util.Arrays.asList(null, null, 1.0, 4.0), corners(first));
        assertEquals(java.util.Arrays.asList(null, null, 5.0, 8.0), corners(second));
        // A single undo restores both sheets, and a single redo moves both blocks again.
        press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(java.util.Arrays.asList(1.0, 4.0, null, null), corners(first));
        assertEquals(java.util.Arrays.asList(5.0, 8.0, null, null), corners(second));
        press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals(java.util.Arrays.asList(null, null, 1.0, 4.0), corners(first));
        assertEquals(java.util.Arrays.asList(null, null, 5.0, 8.0), corners(second));
        assertEquals(List.of(), messages);
    }
}

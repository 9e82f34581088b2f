/*
 * Checks that an array formula keeps its range as one unit. Typing, deleting, clearing or
 * inserting rows and columns through part of it is refused with the message key w10203. Acting on
 * the whole array, entering it again, copying, cutting, undo and redo all move or remove it whole.
 * Each test starts with {=A1:A3*B1:B3} in C1:C3, reading 4, 10 and 18. Message keys shown during
 * the test are collected in keys so a refusal can be checked.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import app.sheet.edit.DoorCache;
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
 * The range of an array formula is kept (the sheet's attribute store, DoorCache's doors): typing
 * into one cell of a multi-cell array is refused with w10203 (SheetTable.commitInput through
 * DoorManager.checkSelection / canPlaceDoorsAt), while the whole array is entered again.
 */
@Timeout(60)
class ArrayRangeJobsTest {

    /**
     * Held down together with Enter, this enters an array formula; 0 instead gives a plain Enter.
     */
    private static final int CTRL_SHIFT = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

    private AppContext app;
    /**
     * Filled by the answerer set in start with the key of each message box. Tests clear it before
     * a step that must raise no message.
     */
    private final List<String> keys = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
        ProgramDriver.edit(app, new String[][] {{"1", "4"}, {"2", "5"}, {"3", "6"}}, 0, 0);
        // The answerer is installed before the array is entered, so every message from setup on is
        // recorded.
        ProgramDriver.answer(keys, 1);
        // Every test begins from this one array range, C1:C3.
        enter(new CellRange(0, 2, 2, 2), "=A1:A3*B1:B3", CTRL_SHIFT);
    }

    @AfterEach
    void close() throws Exception {
        // Removes the answerer, so later tests do not record into this test's list.
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** Selects the range, types the text into the view's cell editor and presses Enter with the modifiers. */
    private void enter(CellRange range, String text, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(range));
        ProgramDriver.keys(app, text);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, modifiers);
    }

    private double number(int row, int col) {
        Object v = ProgramDriver.shown(app, row, col);
        assertTrue(v instanceof Number, "a number at " + row + "," + col + ": " + v);
        return ((Number) v).doubleValue();
    }

    /**
     * The array ranges kept for the active sheet, looked up by the book's name and the sheet's
     * index.
     */
    private CellRange[] arrays() {
        return DoorCache.getDoors(app, ProgramDriver.book(app).getName(), ProgramDriver.sheet(app).getIndex());
    }

    @Test
    void typingIntoOneCellOfTheArrayIsRefused() throws Exception {
        CellRange[] kept = arrays();
        assertEquals(1, kept.length, "the array's range is kept");
        assertEquals("0,2,2,2", kept[0].getStartRow() + "," + kept[0].getStartColumn() + ","
                + kept[0].getEndRow() + "," + kept[0].getEndColumn());
        // C2 is inside the three-cell array, so typing 9 there must be refused and all three
        // values left as they were.
        ProgramDriver.edit(app, "9", 1, 2);
        assertTrue(keys.contains("w10203"), "refused: " + keys);
        assertTrue(ProgramDriver.sheet(app).getCellValue(1, 2) instanceof Formula, "C2 keeps its element");
        assertEquals(4.0, number(0, 2));
        assertEquals(10.0, number(1, 2));
        assertEquals(18.0, number(2, 2));
    }

    /** Selects the range and presses Delete in the view. */
    private void delete(CellRange range) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(range));
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
    }

    @Test
    void deleteClearsTheWholeArrayButNotPartOfIt() throws Exception {
        // Deleting only C2 is refused, as typing into it is.
        delete(new CellRange(1, 2, 1, 2));
        assertTrue(keys.contains("w10203"), "part of the array: " + keys);
        assertEquals(10.0, number(1, 2), "C2 kept");
        keys.clear();
        // Selecting all of C1:C3 clears the cells and raises no message.
        delete(new CellRange(0, 2, 2, 2));
        assertTrue(keys.isEmpty(), "the whole array clears: " + keys);
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 2));
        assertEquals(0, arrays().length, "its range goes with it");
        // The Undo command must report true, and must bring back both the values and the kept
        // range.
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(10.0, number(1, 2), "undo brings the array back");
        assertEquals(1, arrays().length, "and its range");
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals(0, arrays().length);
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 2), "redo clears it again");
        // Once the array is gone, C2 is an ordinary cell and takes the 9.
        ProgramDriver.edit(app, "9", 1, 2);
        assertTrue(keys.isEmpty(), "a cleared array's cells take typing: " + keys);
        // Drops ".0", so a value shown as 9.0 compares as 9.
        assertEquals("9", String.valueOf(ProgramDriver.shown(app, 1, 2)).replace(".0", ""));
        // A1 is no array cell, so Delete simply empties it.
        delete(new CellRange(0, 0, 0, 0));
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(0, 0), "a plain cell clears");
    }

    @Test
    void clearContentsOfPartOfTheArrayIsRefusedAndOfAllOfItClearsIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 2, 1, 2)));
        ProgramDriver.menu(app, "Clear Contents");
        assertTrue(keys.contains("w10203"), "part of the array: " + keys);
        // Setting A2 to 5 gives C2 = 5*5 = 25, which shows C2 still holds its element of the
        // array.
        ProgramDriver.edit(app, "5", 1, 0);
        assertEquals(25.0, number(1, 2), "C2 kept and computed: 5*5");
        assertEquals(18.0, number(2, 2));
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 2, 2, 2)));
        ProgramDriver.menu(app, "Clear Contents");
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 2), "the whole array clears");
        assertEquals(0, arrays().length);
    }

    @Test
    void typingIntoOneCellOfATwoColumnArrayIsRefused() throws Exception {
        // A5:B7 get A1:B3*10. B6 is B2*10 = 50 and A6 is A2*10 = 20, and typing into B6 must be
        // refused.
        enter(new CellRange(4, 0, 6, 1), "=A1:B3*10", CTRL_SHIFT);
        ProgramDriver.edit(app, "9", 5, 1);
        assertTrue(keys.contains("w10203"), "refused: " + keys);
        assertEquals(50.0, number(5, 1), "B6 keeps 5*10");
        assertEquals(20.0, number(5, 0));
    }

    @Test
    void ctrlShiftEnterInOneCellEntersTheWholeArrayAgain() throws Exception {
        // Ctrl+Shift+Enter with only C2 selected is not refused. It replaces the formula over all
        // of C1:C3, giving 1+4, 2+5 and 3+6.
        enter(new CellRange(1, 2, 1, 2), "=A1:A3+B1:B3", CTRL_SHIFT);
        assertFalse(keys.contains("w10203"), "not refused: " + keys);
        assertEquals(5.0, number(0, 2), "1+4");
        assertEquals(7.0, number(1, 2), "2+5");
        assertEquals(9.0, number(2, 2), "3+6");
        assertEquals(1, arrays().length, "still one array range");
        ProgramDriver.edit(app, "9", 2, 2);
        assertTrue(keys.contains("w10203"), "the new array is refused as the old: " + keys);
    }

    @Test
    void anArrayOverPartOfAnotherIsRefusedAndOneOverAllOfItTakesItsPlace() throws Exception {
        // C2:C4 covers only part of C1:C3, so the entry is refused and C2 still reads 10.
        enter(new CellRange(1, 2, 3, 2), "=A1:A3", CTRL_SHIFT);
        assertTrue(keys.contains("w10203"), "partly over C1:C3: " + keys);
        assertEquals(10.0, number(1, 2));
        keys.clear();
        // C1:C4 covers the whole old array, which is replaced. C1 to C3 read B1:B3, and the single
        // kept range now ends at row 3.
        enter(new CellRange(0, 2, 3, 2), "=B1:B3", CTRL_SHIFT);
        assertFalse(keys.contains("w10203"), "wholly over C1:C3: " + keys);
        assertEquals(4.0, number(0, 2));
        assertEquals(6.0, number(2, 2));
        CellRange[] kept = arrays();
        assertEquals(1, kept.length, "the old range gives way to the new");
        assertEquals(3, kept[0].getEndRow());
    }

    @Test
    void aCopiedOrCutArrayIsPastedWholeEachCellWithItsElement() throws Exception {
        // Puts 1, 2 / 3, 4 / 5, 6 in A4:B6 for the pasted copy to read.
        ProgramDriver.edit(app, new String[][] {{"1", "2"}, {"3", "4"}, {"5", "6"}}, 3, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 2, 2, 2)));
        ProgramDriver.menu(app, "Copy");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(3, 2, 3, 2)));
        // The copy pasted at C4 shifts its references three rows down, to A4:A6*B4:B6, giving 1*2,
        // 3*4 and 5*6.
        ProgramDriver.menu(app, "Paste");
        assertEquals("2.0 12.0 30.0", number(3, 2) + " " + number(4, 2) + " " + number(5, 2), "{=A4:A6*B4:B6} at C4:C6");
        ProgramDriver.edit(app, "9", 4, 2);
        assertTrue(keys.contains("w10203"), "the pasted array's range is kept: " + keys);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 2, 2, 2)));
        // Cut and paste moves the array to G1:G3 with its references unchanged, so it still reads
        // 4, 10, 18 and C2 is left empty.
        ProgramDriver.menu(app, "Cut");
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 6, 0, 6)));
        ProgramDriver.menu(app, "Paste");
        assertEquals("4.0 10.0 18.0", number(0, 6) + " " + number(1, 6) + " " + number(2, 6), "moved to G1:G3");
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 2));
        ProgramDriver.menu(app, "Undo");
        assertEquals(10.0, number(1, 2), "Undo puts it back at C1:C3");
        ProgramDriver.menu(app, "Redo");
        assertEquals("4.0 10.0 18.0", number(0, 6) + " " + number(1, 6) + " " + number(2, 6), "and Redo at G1:G3");
        // A2 = 7 makes the moved G2 7*5 = 35.
        ProgramDriver.edit(app, "7", 1, 0);
        assertEquals(35.0, number(1, 6), "computed from its cells: 7*5");
    }

    @Test
    void rowsAndColumnsInsertedBeforeTheArrayMoveItWhole() throws Exception {
        ProgramDriver.select(app, 0, 0);
        // A row inserted above row 1 moves the array whole to C2:C4.
        ProgramDriver.menu(app, "Rows");
        assertEquals("4.0 10.0 18.0", number(1, 2) + " " + number(2, 2) + " " + number(3, 2), "C2:C4");
        // The old A2 is now A3, so setting it to 7 makes C3 7*5 = 35.
        ProgramDriver.edit(app, "7", 2, 0);
        assertEquals(35.0, number(2, 2), "{=A2:A4*B2:B4}: 7*5");
        ProgramDriver.select(app, 0, 0);
        // A column inserted at A then moves the array to D2:D4.
        ProgramDriver.menu(app, "Columns");
        assertEquals("4.0 35.0 18.0", number(1, 3) + " " + number(2, 3) + " " + number(3, 3), "D2:D4");
        ProgramDriver.edit(app, "9", 3, 3);
        assertTrue(keys.contains("w10203"), "its range moved with it: " + keys);
        keys.clear();
        // D1 lies above the moved range, so typing into it raises no message.
        ProgramDriver.edit(app, "9", 0, 3);
        assertTrue(keys.isEmpty(), "D1 is no cell of it: " + keys);
        // The two undos take back the 9 typed in D1 and the column insert, leaving the array at
        // C2:C4 with the 35 still in place.
        ProgramDriver.menu(app, "Undo");
        ProgramDriver.menu(app, "Undo");
        assertEquals("4.0 35.0 18.0", number(1, 2) + " " + number(2, 2) + " " + number(3, 2), "Undo puts it back at C2:C4");
    }

    @Test
    void rowsOrColumnsInsertedThroughTheArrayAreRefused() throws Exception {
        ProgramDriver.select(app, 1, 0);
        // With A2 selected, the inserted row would split C1:C3, so it is refused.
        ProgramDriver.menu(app, "Rows");
        assertTrue(keys.contains("w10203"), "a row through C1:C3 is refused: " + keys);
        assertEquals("4.0 10.0 18.0", number(0, 2) + " " + number(1, 2) + " " + number(2, 2), "the array stays at C1:C3");
        keys.clear();
        // C5:D5 get A1:B1*2, which is 2 and 8.
        enter(new CellRange(4, 2, 4, 3), "=A1:B1*2", CTRL_SHIFT);
        ProgramDriver.select(app, 4, 3);
        // With D5 selected, the inserted column would split C5:D5, so it is refused.
        ProgramDriver.menu(app, "Columns");
        assertTrue(keys.contains("w10203"), "a column through C5:D5 is refused: " + keys);
        assertEquals("2.0 8.0", number(4, 2) + " " + number(4, 3));
    }

    @Test
    void undoTakesTheEnteredArrayAwayAndRedoBringsItBack() throws Exception {
        // Undoes the array entered in start.
        ProgramDriver.menu(app, "Undo");
        assertEquals(null, ProgramDriver.sheet(app).getCellValue(1, 2), "C2 empty again");
        assertEquals(0, arrays().length);
        ProgramDriver.menu(app, "Redo");
        assertEquals("4.0 10.0 18.0", number(0, 2) + " " + number(1, 2) + " " + number(2, 2));
        assertEquals(1, arrays().length);
        ProgramDriver.edit(app, "7", 1, 0);
        assertEquals(35.0, number(1, 2), "computed from its cells: 7*5");
    }
}

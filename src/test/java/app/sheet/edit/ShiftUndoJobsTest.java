/*
 * Checks that Undo and Redo after a row or column insert or delete restore the formula references,
 * the formulas in deleted cells and the computed values. They also cover undo chains that mix a
 * delete with another delete, a clear or an edit. Setup answers every message box with 0 and
 * starts the application through ProgramDriver. Commands run either through the edit handler with
 * an explicit selection, or through menu items, header clicks and Ctrl+Z and Ctrl+Y key presses.
 * Results are read as token lists, or through formulas() as the text and value of columns D and E
 * in rows 1 to 4.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static emo.system.ProgramDriver.sheet;
import static emo.system.ProgramDriver.type;

import app.model.sheet.Formula;
import emo.ebeans.data.Methods;
import emo.system.AppContext;
import emo.system.MenuBuilder;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Edit, Undo after an insert or delete of rows or columns puts the references of the
 * formulas back as they were, and Redo moves them again.
 */
@Timeout(60)
class ShiftUndoJobsTest {

    private AppContext app;
    private Methods edit;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before start, so a message box raised while the application opens is answered too.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        SwingUtilities.invokeAndWait(() -> edit = new MenuBuilder(app).getHandler("app.chart.menu.SheetEditCommands"));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private String refs(int row, int col) {
        return Arrays.toString(((Formula) sheet(app).getCellValue(row, col)).getTokens());
    }

    private double result(int row, int col) {
        return ((Number) ((Formula) sheet(app).getCellValue(row, col)).getValue()).doubleValue();
    }

    /**
     * Selection and command run in one event-thread call, so no other event can change the
     * selection between them; a false result fails the test at once.
     */
    private void perform(int id, int r1, int c1, int r2, int c2) throws Exception {
        boolean[] done = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, r1, c1);
            Vector<emo.doors.CellRange> v = new Vector<>();
            v.add(new emo.doors.CellRange(r1, c1, r2, c2));
            sheet(app).setSelectedRanges(v, false);
            done[0] = edit.perform(id, 0, null, 0, 0);
        });
        assertTrue(done[0]);
    }

    @Test
    void undoOfAnInsertedRowPutsTheReferencesBack() throws Exception {
        // 5 in A3, =A3+1 in B1 and =SUM(A2:A5) in C1; the insert at row 2 moves both references
        // down one, Undo restores them so B1 gives 5+1 = 6, and Redo moves them again.
        type(app, "5", 2, 0);
        type(app, "=A3+1", 0, 1);
        type(app, "=SUM(A2:A5)", 0, 2);
        perform(18, 1, 0, 1, 0);
        assertEquals("[A4, 1, +]", refs(0, 1));
        assertEquals("[A3:A6, 470]", refs(0, 2));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("[A3, 1, +]", refs(0, 1));
        assertEquals("[A2:A5, 470]", refs(0, 2));
        assertEquals(6.0, result(0, 1));
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals("[A4, 1, +]", refs(0, 1));
        assertEquals("[A3:A6, 470]", refs(0, 2));
    }

    @Test
    void undoOfADeletedRowPutsTheReferencesAndTheFormulasInItBack() throws Exception {
        // D2 holds =A1+A5 and sits in the deleted row 2, so Undo must bring that formula back as
        // well as reset C1 and C3; afterwards C1 sums 1+2+3 = 6 and D2 gives 1+3 = 4.
        type(app, "1", 0, 0);
        type(app, "2", 1, 0);
        type(app, "3", 4, 0);
        type(app, "=SUM(A1:A5)", 0, 2);
        type(app, "=A5*2", 2, 2);
        type(app, "=A1+A5", 1, 3);
        perform(706, 1, 0, 1, 16383);
        assertEquals("[A1:A4, 470]", refs(0, 2));
        assertEquals("[A4, 2, *]", refs(1, 2));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("[A1:A5, 470]", refs(0, 2));
        assertEquals("[A5, 2, *]", refs(2, 2));
        assertEquals("[A1, A5, +]", refs(1, 3));
        assertEquals(6.0, result(0, 2));
        assertEquals(4.0, result(1, 3));
    }

    @Test
    void undoOfAnInsertedColumnPutsTheReferencesBack() throws Exception {
        // After Undo, =C1*2 reads 4 again, giving 8.
        type(app, "4", 0, 2);
        type(app, "=C1*2", 3, 0);
        perform(19, 0, 1, 0, 1);
        assertEquals("[D1, 2, *]", refs(3, 0));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("[C1, 2, *]", refs(3, 0));
        assertEquals(8.0, result(3, 0));
    }

    @Test
    void redoAfterUndoingAnInsertedRowAndAnEditBringsTheEditAndItsReadersBack() throws Exception {
        // A1=1, A2=2 and A3 = A1+A2; inserting a row at row 2 pushes the formula to A4 as =A1+A3,
        // and 9 typed into the new A3 makes it 1+9 = 10. Two undos remove the edit and the insert,
        // two redos replay them in the same order, and both the edit and its formula must return.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"=A1+A2"}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        assertTrue(ProgramDriver.menu(app, "Rows"));
        ProgramDriver.edit(app, "9", 2, 0);
        assertEquals(10.0, result(3, 0));
        for (int key : new int[] {KeyEvent.VK_Z, KeyEvent.VK_Z, KeyEvent.VK_Y, KeyEvent.VK_Y}) {
            ProgramDriver.press(app, key, InputEvent.CTRL_DOWN_MASK);
        }
        assertEquals("[A1, A3, +]", refs(3, 0));
        assertEquals(9.0, ((Number) sheet(app).getCellValue(2, 0)).doubleValue());
        assertEquals(10.0, result(3, 0));
    }

    @Test
    void undoOfTwoDeletesInARowPutsTheFormulasOutsideTheFirstBack() throws Exception {
        // E1 = A1+B1 = 3; deleting row 2 leaves it in place, then deleting column A moves it to D1
        // with A1 broken and B1 renamed A1.
        ProgramDriver.edit(app, new String[][] {{"1", "2", "", "", "=A1+B1"}, {"3", "4"}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Columns"));
        assertEquals("=#REF!+A1 -> #REF!; ", formulas());
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        // the first delete's undo kept the formula the second's undo put back
        assertEquals("=A1+B1 -> 3.0; ", formulas());
        ProgramDriver.edit(app, "10", 0, 0);
        assertEquals("=A1+B1 -> 12.0; ", formulas());
    }

    @Test
    void redoOfADeletedColumnComputesTheFormulasReadingOneItBroke() throws Exception {
        // A1=1, C1=2, E1 = A1+C1 = 3 and E2 = E1*2 = 6; deleting column C breaks E1's second
        // reference and moves both formulas to column D.
        ProgramDriver.edit(app, new String[][] {{"1", "", "2", "", "=A1+C1"}, {"", "", "", "", "=E1*2"}}, 0, 0);
        ProgramDriver.select(app, 0, 2);
        assertTrue(ProgramDriver.menu(app, "Delete Columns"));
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("=A1+C1 -> 3.0; =E1*2 -> 6.0; ", formulas());
        ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        // =D1*2 reads =A1+#REF!, as after the delete
        assertEquals("=A1+#REF! -> #REF!; =D1*2 -> #REF!; ", formulas());
    }

    @Test
    void undoOfADeleteAndTheClearBeforeItPutsTheFormulasOutsideBoth() throws Exception {
        // A2 holds 2 and E2 = A1*10; the Delete key clears A2 first, then deleting row 1 breaks
        // the A1 reference and lifts E2 to E1. The two undos must restore A2's value and the
        // formula at E2, which computes 1*10 = 10.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2", "", "", "", "=A1*10"}}, 0, 0);
        ProgramDriver.select(app, 1, 0);
        ProgramDriver.press(app, KeyEvent.VK_DELETE, 0);
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("=#REF!*10 -> #REF!; ", formulas());
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals(2.0, ((Number) sheet(app).getCellValue(1, 0)).doubleValue());
        assertEquals("=A1*10 -> 10.0; ", formulas());
    }

    /** The formulas of column E (or D) as their text and what they show. */
    private String formulas() {
        StringBuilder b = new StringBuilder();
        // Row-major order, so the text lists formulas row by row and, within a row, D before E.
        for (int row = 0; row < 4; row++) {
            for (int col = 3; col < 5; col++) {
                if (sheet(app).getCellValue(row, col) instanceof Formula) {
                    Formula f = (Formula) sheet(app).getCellValue(row, col);
                    b.append(f.currentText(sheet(app), row, col)).append(" -> ").append(f.getValue()).append("; ");
                }
            }
        }
        return b.toString();
    }

    private void click(int x, int y) throws Exception {
        app.input.SheetView view = app.getActiveView();
        // A press with the left-button mask followed by a release with no mask, both at the same
        // view point, make one left click.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
        }
    }

    @Test
    void redoOfDeletedColumnsAndRowsGivesWhatTheDeleteGave() throws Exception {
        // With the data unchanged, E1 = IF(3>1, B2, C1) = 5, E2 = 10+5 = 15, E3 = 7+1 = 8 and E4 =
        // 12+1 = 13, the line checked after each Undo.
        ProgramDriver.edit(app, new String[][] {{"1", "12", "7", "", "=IF(B3>1,B2,C1)"}, {"10", "5", "2", "", "=A2+B2"},
            {"4", "3", "8", "", "=C1+1"}, {"", "", "", "", "=B1+1"}}, 0, 0);
        String[] deleted = {"=IF(#REF!>1,#REF!,B1) -> #REF!; =A2+#REF! -> #REF!; =B1+1 -> 8.0; =#REF!+1 -> #REF!; ",
            "=IF(B2>1,#REF!,C1) -> #REF!; =C1+1 -> 8.0; =B1+1 -> 13.0; "};
        for (int i = 0; i < 2; i++) {
            // B2's bounds give the x centre of column B and the y centre of row 2; half the header
            // height or width puts the other coordinate inside the header strip.
            Rectangle b2 = app.getActiveView().getCellBounds(1, 1);
            // the header of column B, then of row 2
            click(i == 0 ? b2.x + b2.width / 2 : app.getActiveView().getHeaderWidth() / 2,
                    i == 0 ? app.getActiveView().getHeaderHeight() / 2 : b2.y + b2.height / 2);
            assertTrue(ProgramDriver.menu(app, i == 0 ? "Delete Columns" : "Delete Rows"));
            assertEquals(deleted[i], formulas());
            ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
            assertEquals("=IF(B3>1,B2,C1) -> 5.0; =A2+B2 -> 15.0; =C1+1 -> 8.0; =B1+1 -> 13.0; ", formulas());
            ProgramDriver.press(app, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
            assertEquals(deleted[i], formulas());
            // This last Undo brings the sheet back to its start, so the second pass deletes from
            // the same data.
            ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        }
    }
}

/*
 * Checks that deleting or inserting rows that touch a defined name's range updates the formulas
 * that read the name, and that Undo and Redo restore them. defineName fills the Define Name...
 * dialog with a name and a reference and confirms it. sumOfName builds B1:B4 = 1..4 named Vals
 * with E1 summing it. Every message box is answered with 0.
 */
package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.cellnames.DefineNameDialog;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Rows deleted or inserted in the range of a defined name: the formulas reading the name follow. */
@Timeout(60)
class NameShiftJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Answering every message with button 0 keeps confirmation boxes from blocking the test.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /** B1:B4 = 1..4 named Vals by Insert > Define Name..., E1 =SUM(Vals). */
    private void sumOfName() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"4"}}, 0, 1);
        defineName("Vals", "=Sheet1!$B$1:$B$4");
        ProgramDriver.edit(app, "=SUM(Vals)", 0, 4);
        assertEquals(10.0, ProgramDriver.shown(app, 0, 4));
    }

    /** Insert > Define Name...: the name and its reference typed, then OK. */
    private void defineName(String name, String ref) throws Exception {
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText(name);
            // The first ETextField takes the name and the first ERange takes the reference.
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText(ref);
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void aFormulaReadingANameWhoseCellIsDeletedShowsRefUntilUndo() throws Exception {
        // B3 = 7 is named Top and D1 shows Top * 100 = 700.
        ProgramDriver.edit(app, "7", 2, 1);
        defineName("Top", "=Sheet1!$B$3");
        ProgramDriver.edit(app, "=Top*100", 0, 3);
        assertEquals(700.0, ProgramDriver.shown(app, 0, 3));
        // Deleting row 3 removes Top's only cell, so D1 shows #REF! until Undo restores B3 and
        // 700.
        ProgramDriver.select(app, 2, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals("#REF!", String.valueOf(ProgramDriver.shown(app, 0, 3)));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(700.0, ProgramDriver.shown(app, 0, 3));
    }

    @Test
    void undoAndRedoOfADeleteThatChangedTwoNamesComputeTheReadersOfBoth() throws Exception {
        // F2:F4 hold 10, 20, 40 and are named Mid, so H1 = 70; D1 = 700 and D2 = 8 both read Top.
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}, {"40"}}, 1, 5);
        ProgramDriver.edit(app, "7", 2, 1);
        defineName("Top", "=Sheet1!$B$3");
        defineName("Mid", "=Sheet1!$F$2:$F$4");
        ProgramDriver.edit(app, "=Top*100", 0, 3);
        ProgramDriver.edit(app, "=Top+1", 1, 3);
        ProgramDriver.edit(app, "=SUM(Mid)", 0, 7);
        ProgramDriver.select(app, 2, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        // Row 3 removal breaks Top in D1 and D2, while Mid shrinks to F2:F3, giving 10 + 40 = 50.
        assertEquals("#REF! #REF! 50.0", shown());
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals("700.0 8.0 70.0", shown());
        assertTrue(ProgramDriver.menu(app, "Redo"));
        assertEquals("#REF! #REF! 50.0", shown());
    }

    /** What D1, D2 and H1 show. */
    private String shown() {
        // Values come out as Double text, so 700 reads as "700.0".
        return ProgramDriver.shown(app, 0, 3) + " " + ProgramDriver.shown(app, 1, 3) + " " + ProgramDriver.shown(app, 0, 7);
    }

    @Test
    void aFormulaReadingANameShowsTheSumWithoutTheDeletedRow() throws Exception {
        sumOfName();
        // Deleting row 2 removes the 2 from Vals, so E1 shows 10 - 2 = 8.
        ProgramDriver.select(app, 1, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        assertEquals(8.0, ProgramDriver.shown(app, 0, 4));
    }

    @Test
    void undoOfADeleteOrInsertPutsTheNamesRangeBack() throws Exception {
        sumOfName();
        // Row 2 is deleted, a row is inserted at row 1, and B1 is edited, then three undos take
        // back each step in reverse order.
        ProgramDriver.select(app, 1, 0);
        assertTrue(ProgramDriver.menu(app, "Delete Rows"));
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Rows"));
        ProgramDriver.edit(app, "100", 0, 1);
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        // Two undos undo the edit and the insert, leaving the post-delete sum 8; the third undo
        // restores 10.
        assertEquals(8.0, ProgramDriver.shown(app, 0, 4));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(10.0, ProgramDriver.shown(app, 0, 4));
    }
}

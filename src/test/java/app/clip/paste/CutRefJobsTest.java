/*
 * Checks, through the running program's menus, what a formula shows when a cell it reads is cut
 * and pasted elsewhere, and what it shows after Undo. Each test starts the program, fills cells
 * with ProgramDriver.edit, selects cells, runs Cut, Paste and Undo by their menu labels, and reads
 * the value a cell shows.
 */
package app.clip.paste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

/** A cell cut and pasted away from the range a formula reads: the formula shows what it now reads. */
@Timeout(60)
class CutRefJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box is answered with button 0, so no modal box can stop a test; close sets
        // the answerer back to null so later tests don't inherit it.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        // app is still null when the display assumption aborts start, so the frame is disposed
        // only if the program was started.
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    @Test
    void theSumOfARangeWhoseFirstCellIsCutElsewhereShowsItsReferenceError() throws Exception {
        // A1 is 5, B1 is =SUM(A1:A2) and A2 is 7; cutting A1 to row 4, column 2 (C5) leaves B1
        // showing #REF!, and Undo brings back 5 + 7 = 12.
        ProgramDriver.edit(app, new String[][] {{"5", "=SUM(A1:A2)"}, {"7"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Cut"));
        ProgramDriver.select(app, 4, 2);
        assertTrue(ProgramDriver.menu(app, "Paste"));
        assertEquals("#REF!", String.valueOf(ProgramDriver.shown(app, 0, 1)));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(12.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void undoOfACutPastedOverACellAFormulaReadsGivesItBothReferencesBack() throws Exception {
        // A1 is 1, A2 is 2 and A3 is =A1+A2; pasting A1 over A2 moves one reference and removes
        // the other cell, so A3 shows #REF!, and Undo must restore both to give 1 + 2 = 3.
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"=A1+A2"}}, 0, 0);
        ProgramDriver.select(app, 0, 0);
        assertTrue(ProgramDriver.menu(app, "Cut"));
        ProgramDriver.select(app, 1, 0);
        assertTrue(ProgramDriver.menu(app, "Paste"));
        assertEquals("#REF!", String.valueOf(ProgramDriver.shown(app, 2, 0)));
        assertTrue(ProgramDriver.menu(app, "Undo"));
        assertEquals(3.0, ProgramDriver.shown(app, 2, 0));
    }
}

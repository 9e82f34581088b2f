/*
 * Checks the Define Name and Name Range dialogs against a started application through
 * ProgramDriver. Each test types cell values with edit and opens a dialog with later. It fills the
 * dialog's fields on the event dispatch thread with invokeAndWait, presses a button by its label
 * with pressLater and waits on closed. Only then does it read the list or the computed cells. The
 * names' effects are checked through formulas that show #NAME? until the name exists, and through
 * undo, redo, delete and closing the window by its title bar.
 */
package app.cellnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.CellRange;
import emo.ebeans.EList;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Define Name... (its Close button and list of names) and Name Range... (create names from labels). */
@Timeout(60)
class DefineAndCreateNamesJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box answers button 0, so no prompt can stop a test; the answerer is
        // static, so close resets it to null.
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        // app stays null when the display assumption skipped the test or start threw, and then
        // there is nothing to close.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void closeButtonClosesTheDefineNameDialog() throws Exception {
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        // The button is found by its label text; closed then reports whether the dialog has gone.
        ProgramDriver.pressLater(d.getContentPane(), "\u5173\u95ed");
        assertTrue(ProgramDriver.closed(d), "Close closes the dialog");
    }

    @Test
    void theDefinedNamesShowInTheList() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"10"}, {"20"}}, 0, 0);
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        // The fields are Swing components, so they are set on the event dispatch thread; the first
        // ETextField found takes the name and the first ERange takes the reference.
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText("Data");
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$A$1:$A$2");
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        // The name is read back only after the dialog has closed, so the defining step has
        // finished before the dialog is reopened.
        assertTrue(ProgramDriver.closed(d));
        // A fresh dialog builds its list from the workbook's names, so "Data" at index 0 proves
        // the name was stored.
        DefineNameDialog again = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            EList list = ProgramDriver.find(again.getContentPane(), EList.class, null);
            assertEquals("Data", list.getModel().getElementAt(0));
            // the row is as high as its text, so the name is painted
            assertTrue(list.getCellBounds(0, 0).height >= list.getFontMetrics(list.getFont()).getHeight(),
                    "row height " + list.getCellBounds(0, 0).height);
        });
    }

    @Test
    void formulasReadingACreatedNameCompute() throws Exception {
        // A1 holds the label "Qty" with 1 and 2 below it, and B1 reads the not yet existing name.
        ProgramDriver.edit(app, new String[][] {{"Qty", "=SUM(Qty)"}, {"1", ""}, {"2", ""}}, 0, 0);
        // With no name Qty, B1 shows #NAME?; String.valueOf turns the shown value into text
        // whatever its type.
        assertEquals("#NAME?", String.valueOf(ProgramDriver.shown(app, 0, 1)));
        // A1:A3 includes the label row, so the dialog has a label to take the name from.
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 0)));
        NameRangeDialog d = ProgramDriver.later(app, "Name Range...", NameRangeDialog.class);
        // the top row's labels name the cells below them
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // Qty now stands for A2:A3, so B1 is 1 + 2 = 3.
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void undoTakesBackADefinedNameAndRedoMakesItAgain() throws Exception {
        // A1 = 1, A2 = 2 and B1 sums Data, which does not exist yet.
        ProgramDriver.edit(app, new String[][] {{"1", "=SUM(Data)"}, {"2", ""}}, 0, 0);
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText("Data");
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$A$1:$A$2");
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // Data is A1:A2, so B1 = 1 + 2 = 3.
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
        // Undo removes the name, so B1 goes back to #NAME?, and Redo defines it again so B1 is 3
        // once more.
        ProgramDriver.menu(app, "Undo");
        assertEquals("#NAME?", String.valueOf(ProgramDriver.shown(app, 0, 1)));
        ProgramDriver.menu(app, "Redo");
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void aNameAddedThenTheWindowClosedByItsTitleBarIsComputed() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "=SUM(Data)"}, {"2", ""}}, 0, 0);
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText("Data");
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$A$1:$A$2");
            // Clicking this button adds the name while the dialog stays open, unlike the button
            // pressed in the other tests.
            ProgramDriver.button(d.getContentPane(), "\u6dfb\u52a0(A)").doClick();
        });
        // the title bar's close button, as the window manager sends it
        SwingUtilities.invokeLater(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // A name added before the dialog is closed by its window is kept, so B1 computes 1 + 2 =
        // 3.
        assertTrue(ProgramDriver.closed(d));
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void undoBringsBackANameDeletedInTheDialog() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "=SUM(Data)"}, {"2", ""}}, 0, 0);
        DefineNameDialog d = ProgramDriver.later(app, "Define Name...", DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), ETextField.class, null).setText("Data");
            ProgramDriver.find(d.getContentPane(), ERange.class, null).setText("=Sheet1!$A$1:$A$2");
            ProgramDriver.button(d.getContentPane(), "\u6dfb\u52a0(A)").doClick();
        });
        // Selects the first and only name in the list and deletes it with the labelled button,
        // still inside the open dialog.
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), EList.class, null).setSelectedIndex(0);
            ProgramDriver.button(d.getContentPane(), "\u5220\u9664(D)").doClick();
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u5173\u95ed");
        assertTrue(ProgramDriver.closed(d));
        // After the close, B1 shows #NAME? again; one Undo brings the deleted name back and B1
        // returns to 3.
        assertEquals("#NAME?", String.valueOf(ProgramDriver.shown(app, 0, 1)));
        ProgramDriver.menu(app, "Undo");
        assertEquals(3.0, ProgramDriver.shown(app, 0, 1));
    }

    @Test
    void everyLabelOfATableNamesItsCells() throws Exception {
        // A 3 x 3 table: Jan and Feb head columns B and C, East and West head rows 2 and 3, and
        // the values are 1 and 2 in row 2 and 3 and 4 in row 3.
        ProgramDriver.edit(app, new String[][] {{"", "Jan", "Feb"}, {"East", "1", "2"}, {"West", "3", "4"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 2, 2)));
        NameRangeDialog d = ProgramDriver.later(app, "Name Range...", NameRangeDialog.class);
        // the top row and the left column are ticked for a table with labels on both
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // Writes the four sums into A6:D6 (row index 5).
        ProgramDriver.edit(app, new String[][] {{"=SUM(Jan)", "=SUM(Feb)", "=SUM(East)", "=SUM(West)"}}, 5, 0);
        // Jan is B2:B3 = 1 + 3 = 4; Feb is C2:C3 = 2 + 4 = 6; East is B2:C2 = 1 + 2 = 3; West is
        // B3:C3 = 3 + 4 = 7.
        assertEquals(4.0, ProgramDriver.shown(app, 5, 0));
        assertEquals(6.0, ProgramDriver.shown(app, 5, 1));
        assertEquals(3.0, ProgramDriver.shown(app, 5, 2));
        assertEquals(7.0, ProgramDriver.shown(app, 5, 3));
    }
}

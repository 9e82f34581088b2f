/*
 * Checks that renaming a sheet updates the formulas that read it. Each test enters values and
 * formulas through ProgramDriver, then renames the second sheet through the Rename Sheet menu
 * item. It reads back the formula bar text and computed values through the helpers below. Every
 * message box is answered with 0, so no dialog waits for a user, and the answerer is cleared again
 * after each test. The tab helper selects sheets by index on the event thread, so each step acts
 * on the sheet shown at that moment.
 */
package app.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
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

/** Edit > Rename Sheet: the formulas reading the sheet follow its new name. */
@Timeout(60)
class RenameSheetJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before start so that any message raised while the program opens is also answered.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
        ProgramDriver.closeAll();
    }

    private void tab(int index) throws Exception {
        // Index 1 is the sheet these formulas call Sheet2: a 5 typed after tab(1) makes Sheet1's
        // =Sheet2!A1*2 give 10.
        SwingUtilities.invokeAndWait(() -> ((SheetView) app.getActiveView()).getTabBar().selectSheet(index));
    }

    private void rename(String name) throws Exception {
        // The new name is stored on the sheet tabs before the menu item runs, and the menu call
        // must report true for the rename to count.
        app.getActiveView().getSheetTabs().nextName = name;
        assertTrue(ProgramDriver.menu(app, "Rename Sheet"));
    }

    /** What the formula bar shows with the cell active on the shown sheet. */
    private String bar(int row, int col) throws Exception {
        // A one-element array carries the text out of the event-thread lambda.
        String[] text = new String[1];
        // Selecting the cell and reading the bar in one event-thread task makes sure the text
        // belongs to that cell.
        SwingUtilities.invokeAndWait(() -> {
            app.getActiveView().selectCell(0, row, col);
            text[0] = app.getFormulaBar().getText();
        });
        return text[0];
    }

    private static Object value(SheetModel sheet, int row, int col) {
        Object v = sheet.getCellValue(row, col);
        // A Formula is replaced by its computed value, and a plain cell value is returned
        // unchanged.
        return v instanceof Formula ? ((Formula) v).getValue() : v;
    }

    @Test
    void formulaReadingARenamedSheetShowsAndComputesItsNewName() throws Exception {
        SheetModel sheet1 = ProgramDriver.sheet(app);
        tab(1);
        ProgramDriver.type(app, "5", 0, 0);
        ProgramDriver.type(app, "=Sheet2!A1*2", 0, 1);
        tab(0);
        ProgramDriver.type(app, "=Sheet2!A1*2", 0, 1);
        // Both B1 formulas read the 5 in Sheet2!A1, so each gives 10. The SUM spans A1 on both
        // sheets.
        ProgramDriver.type(app, "=SUM(Sheet1:Sheet2!A1)", 1, 1);
        assertEquals(10.0, ((Number) value(sheet1, 0, 1)).doubleValue());
        tab(1);
        rename("Data");
        // After the rename the sheet reference is written quoted, as 'Data'.
        assertEquals("='Data'!A1*2", bar(0, 1), "the renamed sheet's own formula");
        tab(0);
        assertTrue(ProgramDriver.menu(app, "Recalculate"));
        assertEquals("='Data'!A1*2", bar(0, 1));
        // The sheet range keeps its first sheet and takes the new name as its last: Sheet1:Sheet2
        // becomes 'Sheet1:Data'.
        assertEquals("=SUM('Sheet1:Data'!A1)", bar(1, 1));
        assertEquals(10.0, ((Number) value(sheet1, 0, 1)).doubleValue());
        tab(1);
        ProgramDriver.type(app, "7", 0, 0);
        // Changing Data!A1 to 7 must reach Sheet1's B1 without a Recalculate: 7 × 2 = 14. The wait
        // polls until the value arrives.
        ProgramDriver.until(() -> "B1 shows " + value(sheet1, 0, 1), () -> Double.valueOf(14).equals(value(sheet1, 0, 1)));
        // ProgramDriver.sheet now returns the active Data sheet, whose own B1 also reads its A1
        // and gives 14.
        assertEquals(14.0, ((Number) value(ProgramDriver.sheet(app), 0, 1)).doubleValue());
    }

    @Test
    void definedNameOnTheRenamedSheetStillComputes() throws Exception {
        SheetModel sheet1 = ProgramDriver.sheet(app);
        tab(1);
        ProgramDriver.type(app, "5", 0, 0);
        tab(0);
        // Opens Define Name through the menu and returns the dialog once it shows, so the test can
        // fill it in.
        app.cellnames.DefineNameDialog d = ProgramDriver.later(app, "Define Name...", app.cellnames.DefineNameDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            ProgramDriver.find(d.getContentPane(), emo.ebeans.ETextField.class, null).setText("Val");
            ProgramDriver.find(d.getContentPane(), emo.ebeans.ERange.class, null).setText("=Sheet2!$A$1");
        });
        ProgramDriver.pressLater(d.getContentPane(), "\u786e\u5b9a");
        assertTrue(ProgramDriver.closed(d));
        // Val refers to Sheet2!A1, which holds 5, so =Val*3 gives 15.
        ProgramDriver.type(app, "=Val*3", 0, 2);
        assertEquals(15.0, ((Number) value(sheet1, 0, 2)).doubleValue());
        tab(1);
        rename("Data");
        ProgramDriver.type(app, "6", 0, 0);
        tab(0);
        assertTrue(ProgramDriver.menu(app, "Recalculate"));
        // The name follows the rename: Data!A1 now holds 6, and 6 × 3 = 18.
        assertEquals(18.0, ((Number) value(sheet1, 0, 2)).doubleValue());
        app.cellnames.DefineNameDialog again = ProgramDriver.later(app, "Define Name...", app.cellnames.DefineNameDialog.class);
        String[] refers = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // Val is the one name defined in this test, so index 0 selects it and fills the
            // reference field.
            ProgramDriver.find(again.getContentPane(), emo.ebeans.EList.class, null).setSelectedIndex(0);
            refers[0] = ProgramDriver.find(again.getContentPane(), emo.ebeans.ERange.class, null).getText();
        });
        assertEquals("='Data'!$A$1", refers[0], "the name's reference in Define Name");
        ProgramDriver.pressLater(again.getContentPane(), "\u5173\u95ed");
        assertTrue(ProgramDriver.closed(again));
    }

    @Test
    void offsetReadsASheetWhoseNameHoldsAnApostrophe() throws Exception {
        SheetModel sheet1 = ProgramDriver.sheet(app);
        tab(1);
        // The 5 goes into A2 of the sheet that is then renamed.
        ProgramDriver.type(app, "5", 1, 0);
        rename("Bob's");
        tab(0);
        // Inside a quoted sheet name the apostrophe is doubled. OFFSET(A1,1,0) moves one row down
        // to A2, so the SUM gives 5.
        ProgramDriver.type(app, "=SUM(OFFSET('Bob''s'!A1,1,0))", 0, 1);
        // The expected value is a boxed Double, so the cell value must be a Double 5.0 and not
        // some other Number type.
        assertEquals(5.0, value(sheet1, 0, 1));
    }

}

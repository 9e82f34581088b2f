/*
 * Tests the Conditional Sum Wizard on a list with the header Name, Region, Sales and three data
 * rows, driving its fields and buttons directly on the event thread. Step 1 takes a range, step 2
 * the summed column and conditions, step 3 the output kind, and step 4 one or two target cells.
 * The wizard then writes a SUM(IF(...)) formula whose text and computed value are checked. Prompts
 * are recorded by key and answered with the first button, so a refusal appears in the list instead
 * of as a blocking dialog.
 */
package app.ss.dialog.condformat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.formula.FormulaWriter;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tools, Conditional Sum Wizard (654): from a labelled range, the sum of one column
 * over the rows that meet a condition is written as a formula, alone or with its condition value
 * in a cell of its own.
 */
@Timeout(60)
class ConditionalSumWizardJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Set before the program starts, so any prompt from start-up is recorded as well.
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        // Rows 0 to 3 of columns A to C hold a header and three data rows; two of them, with Sales
        // 10 and 30, are in North.
        String[][] rows = {{"Name", "Region", "Sales"}, {"a", "North", "10"}, {"b", "South", "20"}, {"c", "North", "30"}};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 3; c++) {
                ProgramDriver.edit(app, rows[r][c], r, c);
            }
        }
        // Selects A1:C4 (rows 0 to 3, columns 0 to 2), which the wizard shows as its range.
        SwingUtilities.invokeAndWait(() -> view().select(new emo.doors.CellRange(0, 0, 3, 2)));
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    private SheetView view() {
        return (SheetView) app.getActiveView();
    }

    private SheetModel sheet() {
        return ProgramDriver.book(app).getActiveSheet();
    }

    private Object value(int row, int col) {
        return ProgramDriver.shown(app, row, col);
    }

    /**
     * Fails unless the cell holds a formula, then renders that formula as text for its own cell.
     */
    private String text(int row, int col) {
        Object v = sheet().getCellValue(row, col);
        assertTrue(v instanceof Formula, "a formula is written");
        return FormulaWriter.formulaText((Formula) v, sheet(), row, col);
    }

    /** Opens the wizard from the menu and goes through steps 1 to 3: sum Sales where Region = North. */
    private FillTask wizardToStepFour(boolean withValues) throws Exception {
        // The menu item is started with later, and the wizard that opens is then fetched with
        // dialog().
        ProgramDriver.later(app, "Conditional Sum Wizard...");
        JDialog d = ProgramDriver.dialog();
        assertTrue(d instanceof FillTask, "the wizard opens");
        FillTask w = (FillTask) d;
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(w.rangeField.getText().endsWith("$A$1:$C$4"), "the selected range: " + w.rangeField.getText());
            // The step clicks run in one event-thread task, so each click's effect is in place for
            // the line after it.
            w.next.doClick();
            w.sumColumn.setSelectedItem("Sales");
            w.conditionColumn.setSelectedItem("Region");
            w.operator.setSelectedItem("=");
            w.conditionValue.setSelectedItem("North");
            w.addCondition.doClick();
            // Add Condition puts Region = North into the wizard's condition list, which must then
            // hold exactly one entry.
            assertEquals(1, w.conditions.size());
            w.next.doClick();
            (withValues ? w.withValues : w.formulaOnly).setSelected(true);
            w.next.doClick();
        });
        return w;
    }

    private void cell(FillTask w, String ref) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            w.cellField.setText(ref);
            (w.finish.isEnabled() ? w.finish : w.next).doClick();
        });
    }

    @Test
    void formulaOnlySumsTheRowsThatMeetTheCondition() throws Exception {
        FillTask w = wizardToStepFour(false);
        cell(w, "E1");
        assertFalse(w.isShowing(), "Finish closes the wizard");
        assertEquals("=SUM(IF($B$2:$B$4=\"North\",$C$2:$C$4,0))", text(0, 4), "the sum over the rows of the condition");
        // Rows a and c are North, so the sum is 10 + 30 = 40.
        assertEquals(40.0, value(0, 4), "computed as an array formula: 10 + 30");
        // C4 becomes 50, so the North sum becomes 10 + 50 = 60, which shows the formula
        // recalculates.
        ProgramDriver.edit(app, "50", 3, 2);
        assertEquals(60.0, value(0, 4), "and again when a summed cell changes");
    }

    @Test
    void formulaAndValuesWritesTheConditionValueItReads() throws Exception {
        FillTask w = wizardToStepFour(true);
        // E2 receives the condition value and E3 the formula.
        cell(w, "E2");
        cell(w, "E3");
        assertFalse(w.isShowing());
        assertEquals("North", value(1, 4), "the condition value has a cell of its own");
        assertEquals("=SUM(IF($B$2:$B$4=$E$2,$C$2:$C$4,0))", text(2, 4), "the formula reads the condition from its cell");
        assertEquals(40.0, value(2, 4), "the sum of the North rows");
    }

    @Test
    void startedFromOneCellTheWizardTakesTheListAroundIt() throws Exception {
        // Only B3, inside the list, is selected; the wizard widens this to the surrounding block
        // A1:C4.
        SwingUtilities.invokeAndWait(() -> view().select(new emo.doors.CellRange(2, 1, 2, 1)));
        ProgramDriver.later(app, "Conditional Sum Wizard...");
        FillTask w = (FillTask) ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(w.rangeField.getText().endsWith("$A$1:$C$4"), "the list around B3: " + w.rangeField.getText());
            w.next.doClick();
            assertEquals(3, w.sumColumn.getItemCount(), "Next goes on to the list's columns");
        });
        // No prompt was raised on the way to step 2.
        assertEquals(List.of(), messages);
        SwingUtilities.invokeAndWait(w.cancel::doClick);
    }

    @Test
    void aRangeWithoutDataRowsIsRefusedAndTheWizardStays() throws Exception {
        ProgramDriver.later(app, "Conditional Sum Wizard...");
        FillTask w = (FillTask) ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> {
            // A1:C1 is only the header row, with no data rows to sum.
            w.rangeField.setText("A1:C1");
            w.next.doClick();
        });
        assertEquals(List.of("w11286"), messages, "a range of one row is refused");
        assertTrue(w.isShowing());
        SwingUtilities.invokeAndWait(w.cancel::doClick);
        // Cancel leaves E1 empty.
        assertNull(sheet().getCellValue(0, 4), "nothing is written on Cancel");
    }

    @Test
    void aConditionValueWithAQuoteIsSummedToo() throws Exception {
        // B3, the Region of row b, becomes 5" pipe in place of South, so only row b, with Sales
        // 20, meets the condition.
        ProgramDriver.edit(app, "5\" pipe", 2, 1);
        ProgramDriver.later(app, "Conditional Sum Wizard...");
        FillTask w = (FillTask) ProgramDriver.dialog();
        SwingUtilities.invokeAndWait(() -> {
            w.next.doClick();
            w.sumColumn.setSelectedItem("Sales");
            w.conditionColumn.setSelectedItem("Region");
            w.operator.setSelectedItem("=");
            w.conditionValue.setSelectedItem("5\" pipe");
            w.addCondition.doClick();
            w.next.doClick();
            w.formulaOnly.setSelected(true);
            w.next.doClick();
        });
        cell(w, "E1");
        assertFalse(w.isShowing());
        // Inside the formula's string literal the quote is doubled, giving "5"" pipe".
        assertEquals("=SUM(IF($B$2:$B$4=\"5\"\" pipe\",$C$2:$C$4,0))", text(0, 4));
        assertEquals(20.0, value(0, 4));
    }
}

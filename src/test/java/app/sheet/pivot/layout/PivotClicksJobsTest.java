package app.sheet.pivot.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import app.pivot.field.CellSet;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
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
 * Mouse clicks on a pivot table in the view (SheetHitUtil.handleClick, handleDoubleClick and the
 * field move): a click on an item shows or hides its detail (on an item of the axis's last field
 * the field list dialog puts the field chosen after it), a double click hides the item, a field's
 * name dragged onto the other area moves the field.
 */
@Timeout(60)
class PivotClicksJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
        ProgramDriver.fill(app, new Object[][] {{"Region", "Product", "Amount"}, {"East", "A", 10.0}, {"West", "A", 20.0},
                {"East", "B", 30.0}, {"West", "B", 40.0}}, 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** The table on a new sheet as the wizard's Finish makes it: fields 0 and 1 to the areas given, 2 as data. */
    private SheetModel pivot(int area0, int area1) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel source = ProgramDriver.sheet(app);
            CellSet model = CellStyleFactory.createPivot(source);
            model.moveItem(0, 0, area0, -1);
            model.moveItem(0, 1, area1, -1);
            model.moveItem(0, 2, 4, -1);
            app.getActiveView().insertSheet(source);
            new CellStyleFactory(model, ProgramDriver.sheet(app)).applyModel(model, ProgramDriver.sheet(app));
        });
        return ProgramDriver.sheet(app);
    }

    private void mouse(int id, int row, int col, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            Rectangle r = view.getCellBounds(row, col);
            view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                    id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, clicks, false,
                    MouseEvent.BUTTON1));
        });
    }

    private void click(int row, int col, int clicks) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, row, col, clicks);
        mouse(MouseEvent.MOUSE_RELEASED, row, col, clicks);
    }

    @Test
    void clickOnAnItemHidesAndShowsItsDetail() throws Exception {
        SheetModel sheet = pivot(2, 2);
        assertEquals("A", sheet.getCellValue(3, 1));
        click(3, 0, 1);
        // the click is taken once the double-click time has passed
        until(() -> sheet.getCellValue(3, 1) == null);
        assertEquals("East", sheet.getCellValue(3, 0));
        assertEquals(40.0, ((Number) sheet.getCellValue(3, 2)).doubleValue());
        // West, the second item, hidden too (East stays hidden): its sum, not the count (the second function)
        click(4, 0, 1);
        until(() -> sheet.getCellValue(4, 1) == null);
        assertEquals(60.0, ((Number) sheet.getCellValue(4, 2)).doubleValue());
        click(3, 0, 1);
        until(() -> "A".equals(sheet.getCellValue(3, 1)));
    }

    private static void until(java.util.function.BooleanSupplier state) throws Exception {
        for (int i = 0; i < 100 && !state.getAsBoolean(); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> { });
        }
        org.junit.jupiter.api.Assertions.assertTrue(state.getAsBoolean());
    }

    @Test
    void clickOnTheLastRowFieldsNameOffersTheFieldsToShowItsDetailBy() throws Exception {
        pivot(2, 3);
        click(3, 0, 1);
        javax.swing.JDialog d = ProgramDriver.dialog();
        assertEquals("Product", ProgramDriver.find(d, javax.swing.JList.class, null).getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(d::dispose);
    }

    @Test
    void clickOnAnItemOfTheLastRowFieldShowsItsDetailByTheFieldChosen() throws Exception {
        SheetModel sheet = pivot(2, 3);
        // the press opens the modal dialog, so it goes to the view later
        SwingUtilities.invokeLater(() -> {
            SheetView view = app.getActiveView();
            Rectangle r = view.getCellBounds(4, 0);
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        javax.swing.JDialog d = ProgramDriver.dialog();
        javax.swing.JList list = ProgramDriver.find(d, javax.swing.JList.class, null);
        assertEquals("Product", list.getModel().getElementAt(0));
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue("Product", false));
        ProgramDriver.pressLater(d, "确定");
        ProgramDriver.closed(d);
        // Product leaves the columns for the rows, after Region: each region shows by product
        assertEquals("Product", sheet.getCellValue(2, 1));
        assertEquals("East", sheet.getCellValue(3, 0));
        assertEquals("B", sheet.getCellValue(4, 1));
        assertEquals(30.0, ((Number) sheet.getCellValue(4, 2)).doubleValue());
    }

    @Test
    void doubleClickOnAnItemHidesIt() throws Exception {
        SheetModel sheet = pivot(2, 3);
        assertEquals("East", sheet.getCellValue(4, 0));
        // a double click is a click and a second press: the first one's click (the field list) is dropped
        click(4, 0, 1);
        click(4, 0, 2);
        assertEquals("West", sheet.getCellValue(4, 0));
        assertEquals("总计", sheet.getCellValue(5, 0));
        // the last item shown is not hidden (w10932)
        click(4, 0, 1);
        click(4, 0, 2);
        assertEquals("West", sheet.getCellValue(4, 0));
        assertEquals("w10932", messages.get(messages.size() - 1));
    }

    @Test
    void fieldNameDraggedOntoTheRowsMovesTheField() throws Exception {
        SheetModel sheet = pivot(2, 3);
        assertEquals("Product", sheet.getCellValue(2, 1));
        mouse(MouseEvent.MOUSE_PRESSED, 2, 1, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 3, 0, 1);
        CellStyleFactory table = (CellStyleFactory) sheet.getPivots()[0];
        assertEquals(2, table.getRowFields().size());
        assertEquals(0, table.getColumnFields().size());
        assertEquals("Product", ((app.pivot.field.PivotField) table.getRowFields().get(0)).getName());
    }

    @Test
    void rowFieldNameDraggedOntoTheColumnsMovesTheFieldWithoutAsking() throws Exception {
        SheetModel sheet = pivot(2, 3);
        mouse(MouseEvent.MOUSE_PRESSED, 3, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 2, 1, 1);
        CellStyleFactory table = (CellStyleFactory) sheet.getPivots()[0];
        assertEquals(2, table.getColumnFields().size());
        assertEquals("Region", sheet.getCellValue(2, 1));
        // the cells it grows into are empty: no w20009 (replace the cells?)
        assertEquals(List.of(), messages);
        // back into the rows: the cells the wide table cleared are empty too
        ProgramDriver.select(app, 2, 1);
        ProgramDriver.menu(app, "Move Field to Rows/Columns");
        assertEquals("Region", sheet.getCellValue(3, 0));
        assertEquals(List.of(), messages);
    }

    @Test
    void formulaBarShowsTheActiveCellAfterMoveField() throws Exception {
        SheetModel sheet = pivot(2, 3);
        ProgramDriver.select(app, 3, 0);
        assertEquals("Region", app.formulaBar.getText());
        ProgramDriver.menu(app, "Move Field to Rows/Columns");
        assertEquals(2, ((CellStyleFactory) sheet.getPivots()[0]).getColumnFields().size());
        assertNull(sheet.getCellValue(3, 0));
        assertEquals("", app.formulaBar.getText());
        assertEquals(List.of(), messages);
    }
}

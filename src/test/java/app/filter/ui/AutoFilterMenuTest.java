/*
 * Calls PivotMenuHandler.perform directly with command numbers instead of going through the menus.
 * Command 225 should put an AutoFilter on the selected column, and 224 should leave every row
 * shown. The sheet edits, the selection and both commands all run inside one invokeAndWait block
 * on the event thread. start launches the program and installs a MessageBox.answerer that returns
 * 0; close removes it and disposes the frame.
 */
package app.filter.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.chart.menu.PivotMenuHandler;
import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.Main;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AutoFilter (PivotMenuHandler 225) sets a filter on the selection; Show All (224) leaves every row shown. */
class AutoFilterMenuTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        emo.system.MessageBox.answerer = (key, args, buttons) -> 0;
        SwingUtilities.invokeAndWait(() -> app = Main.start());
    }

    @AfterEach
    void close() throws Exception {
        emo.system.MessageBox.answerer = null;
        if (app != null) {
            SwingUtilities.invokeAndWait(() -> app.getFrame().dispose());
        }
    }

    /**
     * A new handler is made for each command and bound to the running application with
     * setMainControl before perform is called; the test varies only the command id and passes
     * zeros and null for the other arguments.
     */
    private void perform(int id) {
        PivotMenuHandler h = new PivotMenuHandler();
        h.setMainControl(app);
        h.perform(id, 0, null, 0, 0);
    }

    @Test
    void autoFilterMenuSetsAFilterOnTheSelectionAndShowAllShowsTheRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetModel sheet = app.getActiveView().getWorkbook().getActiveSheet();
            // A header and three values in A1:A4, with apple appearing twice.
            String[] data = {"Fruit", "apple", "pear", "apple"};
            for (int r = 0; r < data.length; r++) {
                sheet.setCellValue(r, 0, data[r]);
            }
            Vector<CellRange> sel = new Vector<CellRange>();
            // CellRange(0, 0, 3, 0) spans rows 0 to 3 of column 0, that is A1:A4 including the
            // header.
            sel.add(new CellRange(0, 0, 3, 0));
            sheet.setSelection(sel);
            perform(225);
            FilterSource source = sheet.getAutoFilter();
            assertNotNull(source, "AutoFilter sets a filter on the selection");
            perform(224);
            // No value was picked from the filter, so after Show All the apple rows 1 and 3 must
            // be visible.
            assertFalse(sheet.isRowHidden(1));
            assertFalse(sheet.isRowHidden(3));
        });
    }
}

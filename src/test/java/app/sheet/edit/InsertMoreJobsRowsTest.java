package app.sheet.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Rows and Columns over a selected block insert as many rows or columns as it has. */
@Timeout(60)
class InsertMoreJobsRowsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void rowsOverTwoSelectedRowsInsertTwo() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1"}, {"2"}, {"3"}, {"=SUM(A1:A3)"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(1, 0, 2, 16383)));
        assertTrue(ProgramDriver.menu(app, "Rows"));
        assertNull(ProgramDriver.shown(app, 1, 0));
        assertNull(ProgramDriver.shown(app, 2, 0));
        assertEquals(2.0, number(3, 0));
        assertEquals(6.0, number(5, 0));
    }

    @Test
    void columnsOverTwoSelectedColumnsInsertTwo() throws Exception {
        ProgramDriver.edit(app, new String[][] {{"1", "2", "3"}}, 0, 0);
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(new CellRange(0, 0, 0, 1)));
        assertTrue(ProgramDriver.menu(app, "Columns"));
        assertNull(ProgramDriver.shown(app, 0, 1));
        assertEquals(1.0, number(0, 2));
        assertEquals(3.0, number(0, 4));
    }

    /** What the cell shows, as a number. */
    private double number(int row, int col) {
        return Double.parseDouble(String.valueOf(ProgramDriver.shown(app, row, col)));
    }
}

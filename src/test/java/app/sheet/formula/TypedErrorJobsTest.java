package app.sheet.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.input.SheetView;
import emo.sheet.SheetTable;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** An error value typed into a cell (#N/A for a missing figure) is an error, as a formula's is. */
@Timeout(60)
class TypedErrorJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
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

    /** Selects the cell, types the text and presses Enter. */
    private void typeIn(int row, int col, String text) throws Exception {
        ProgramDriver.select(app, row, col);
        ProgramDriver.keys(app, text);
        ProgramDriver.press(app, KeyEvent.VK_ENTER, 0);
    }

    /** The text the view shows in the cell. */
    private String text(int row, int col) throws Exception {
        String[] t = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            SheetTable book = ProgramDriver.book(app);
            t[0] = SheetView.formatCellText(book, book.getActiveSheet(), row, col, null, null, true);
        });
        return t[0];
    }

    @Test
    void aTypedNotAvailableIsAnErrorToTheFormulasReadingIt() throws Exception {
        typeIn(0, 0, "10");
        typeIn(1, 0, "#n/a");
        typeIn(0, 1, "=SUM(A1:A2)");
        typeIn(1, 1, "=IFERROR(A2,\"missing\")");
        typeIn(2, 1, "=ISNA(A2)");
        assertEquals("#N/A", text(1, 0));
        assertEquals("#N/A", text(0, 1));
        assertEquals("missing", text(1, 1));
        assertEquals("TRUE", text(2, 1));
    }

    /** A range whose rows are both past the sheet's last row (extra digits typed) is a mistake, not the whole sheet. */
    @Test
    void aRangePastTheLastRowIsAMistakeAndNotTheWholeSheet() throws Exception {
        typeIn(0, 0, "5");
        typeIn(2, 2, "=SUM(A11111111:A22222222)");
        assertEquals("=SUM(A11111111:A22222222)", text(2, 2));
    }

    /** A whole-row range with absolute rows ($1:$1, as F4 writes 1:1) is read as the row, as 1:1 is. */
    @Test
    void aTypedAbsoluteWholeRowIsTheRow() throws Exception {
        typeIn(0, 0, "1");
        typeIn(0, 1, "2");
        typeIn(2, 0, "=SUM($1:$1)");
        assertEquals("3", text(2, 0));
    }
}

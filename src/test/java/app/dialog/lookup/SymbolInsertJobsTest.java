/*
 * Opens Insert > Symbol... with B2 active, types Ω into the dialog and confirms, then checks that
 * the character sits in the cell editor and reaches B2 once editing stops.
 */
package app.dialog.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert, Symbol...: the symbol typed in the dialog goes into the active cell's input on OK. */
@Timeout(60)
class SymbolInsertJobsTest {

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
    void symbolGoesIntoTheActiveCell() throws Exception {
        ProgramDriver.select(app, 1, 1);
        LookupDialog d = ProgramDriver.later(app, "Symbol...", LookupDialog.class);
        // The first text field in the content pane takes the symbol.
        SwingUtilities.invokeAndWait(() -> ProgramDriver.find(d.getContentPane(), JTextField.class, null).setText("\u03a9"));
        ProgramDriver.ok(d);
        // After OK the symbol is the editor's text; stopping the edit then stores it, which the
        // last check reads as B2's value.
        assertEquals("\u03a9", app.getActiveView().getEditingText());
        SwingUtilities.invokeAndWait(() -> app.getActiveView().stopCellEdit());
        assertEquals("\u03a9", String.valueOf(ProgramDriver.sheet(app).getCellValue(1, 1)));
    }
}

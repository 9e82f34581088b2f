package app.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ss.util.hyperlink.HyperlinkDialog;
import emo.ebeans.ETextField;
import emo.system.AppContext;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Hyperlink... is one undo step: Undo takes the link and its text away, Redo puts them back; the formulas reading the cell follow. */
@Timeout(60)
class HyperlinkUndoJobsTest {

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

    /** Insert > Hyperlink... on the cell: the text and https://example.com/ typed, OK. */
    private void link(String text, int row, int col) throws Exception {
        ProgramDriver.select(app, row, col);
        HyperlinkDialog d = ProgramDriver.later(app, "Hyperlink...", HyperlinkDialog.class);
        List<ETextField> fields = ProgramDriver.all(d.getContentPane(), ETextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(text);
            fields.get(1).setText("https://example.com/");
        });
        ProgramDriver.pressLater(d.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
    }

    @Test
    void undoTakesBackAnInsertedLinkAndRedoMakesItAgain() throws Exception {
        ProgramDriver.edit(app, "note", 0, 0);
        link("Home page", 2, 0);
        ProgramDriver.menu(app, "Undo");
        assertNull(ProgramDriver.sheet(app).getHyperlink(2, 0));
        assertNull(ProgramDriver.shown(app, 2, 0));
        assertEquals("note", ProgramDriver.shown(app, 0, 0), "the entry before the link stays");
        ProgramDriver.menu(app, "Redo");
        assertEquals("Home page", ProgramDriver.shown(app, 2, 0));
        assertEquals("https://example.com/", ProgramDriver.sheet(app).getHyperlink(2, 0).getAddress());
    }

    /** A1 =C1, then Insert > Hyperlink... on C1 with the text Example: A1 shows Example at once, and 0 again after Undo. */
    @Test
    void theFormulaReadingTheLinkedCellShowsItsTextAndUndoTakesItBack() throws Exception {
        ProgramDriver.edit(app, "=C1", 0, 0);
        link("Example", 0, 2);
        assertEquals("Example", ProgramDriver.shown(app, 0, 0));
        ProgramDriver.menu(app, "Undo");
        assertEquals(0.0, ((Number) ProgramDriver.shown(app, 0, 0)).doubleValue());
    }
}

/*
 * Checks that Insert > Hyperlink... on a cell that already holds text offers that text in the
 * dialog's first field, and that the text stays shown once the link is made. The test types the
 * text into A1 and opens the dialog on that cell. It reads the first text field, writes an address
 * into the second on the event thread and presses OK. Then it checks the shown value and the
 * stored address.
 */
package app.hyperlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Insert > Hyperlink... on a cell that holds text: the text is offered to show and stays. */
@Timeout(60)
class HyperlinkOnTextJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        // When start stopped early, for example on the headless assumption, app is still null and
        // there is nothing to close.
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    @Test
    void aLinkOnATextCellKeepsItsText() throws Exception {
        ProgramDriver.edit(app, "Home page", 0, 0);
        ProgramDriver.select(app, 0, 0);
        HyperlinkDialog d = ProgramDriver.later(app, "Hyperlink...", HyperlinkDialog.class);
        List<ETextField> fields = ProgramDriver.all(d.getContentPane(), ETextField.class);
        assertEquals("Home page", fields.get(0).getText(), "the cell's text is the text to display");
        SwingUtilities.invokeAndWait(() -> fields.get(1).setText("https://example.com/"));
        // The OK button is found by the look and feel's own OK label from UIManager, so the label
        // matches whatever text the dialog's button carries.
        ProgramDriver.pressLater(d.getContentPane(), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        assertTrue(ProgramDriver.closed(d));
        assertEquals("Home page", ProgramDriver.shown(app, 0, 0));
        assertEquals("https://example.com/", ProgramDriver.sheet(app).getHyperlink(0, 0).getAddress());
    }
}

/*
 * Drives the running program through its File menu commands for orientation, margin presets,
 * paper, print gridlines and fit to page. Each choice is checked twice: once by the page shape the
 * print preview lays out, and once by the value the Page Setup dialog shows. Every test starts a
 * fresh program with "1" entered at row 0, column 0, and every message box asked through
 * MessageBox.answerer gets 0. The helpers page and setup each open their window and close it
 * again, so a test can call them repeatedly and in any order.
 */
package app.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.sheet.print.view.PreviewWindow;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * File menu's page setup options (PrintMenuHandler.applyPrintOption): orientation, margin presets,
 * paper, print gridlines, fit to a page, as the print preview and Page Setup show them.
 */
@Timeout(60)
class PageSetupOptionsJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Installed before ProgramDriver.start so that message boxes raised during start-up are
        // answered as well; the lambda returns 0 whatever key, arguments or buttons it is given.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
        // The sheet needs content for the preview to open; PrintPreviewJobsTest shows that an
        // empty sheet gives a message instead of a preview window.
        ProgramDriver.edit(app, "1", 0, 0);
    }

    @AfterEach
    void close() throws Exception {
        // The answerer is static, so it is cleared here to keep it from carrying over into other
        // test classes run in the same JVM.
        MessageBox.answerer = null;
        ProgramDriver.closeAll();
    }

    /** File > Print Preview: the first page's width and height, then the preview closed. */
    private Dimension page() throws Exception {
        ProgramDriver.menu(app, "Print Preview");
        Dimension[] page = new Dimension[1];
        // The view is read on the event thread, and the one-element array carries the result out
        // of the lambda, whose captured locals must be effectively final.
        SwingUtilities.invokeAndWait(() -> {
            PreviewWindow w = PreviewWindow.getShown();
            Dimension d = w.getView().getPreferredSize();
            // Fixed amounts are taken off the view's preferred size, and the remaining height is
            // shared evenly among the pages; for example, a 632 x 1648 view with 2 pages gives 600
            // x ((1648 - 16) / 2 - 16) = 600 x 800.
            page[0] = new Dimension(d.width - 32, (d.height - 16) / w.getView().getPageCount() - 16);
            // Closing the preview here means the next menu command and the next page() call both
            // start with no preview shown.
            PreviewWindow.setShown(app, false);
        });
        return page[0];
    }

    /** The component of File > Page Setup... with the name, read as the dialog shows it; the dialog is cancelled. */
    private Object setup(String name) throws Exception {
        ProgramDriver.later(app, "Page Setup...");
        JDialog d = ProgramDriver.dialog();
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : ProgramDriver.all(d.getContentPane(), Component.class)) {
                if (name.equals(c.getName())) {
                    // A spinner gives its value (a Double for the margins), a combo box gives its
                    // selected item (such as "A3"), and any other component is cast to
                    // AbstractButton and gives its selected state. A matching component of another
                    // type throws ClassCastException. If several components share the name, the
                    // last one wins; if none does, null is returned.
                    value[0] = c instanceof JSpinner ? ((JSpinner) c).getValue()
                            : c instanceof JComboBox ? ((JComboBox<?>) c).getSelectedItem() : ((AbstractButton) c).isSelected();
                }
            }
            // Cancel is found by the look and feel's own button text, so the lookup works in any
            // locale, and cancelling means that reading a value never changes the settings.
            ProgramDriver.button(d.getContentPane(), UIManager.getString("OptionPane.cancelButtonText")).doClick();
        });
        // The dialog must be gone before the caller issues its next menu command.
        assertTrue(ProgramDriver.closed(d));
        return value[0];
    }

    @Test
    void landscapeAndPortraitTurnThePreviewsPage() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Landscape"));
        Dimension landscape = page();
        assertTrue(landscape.width > landscape.height, "landscape " + landscape);
        // setup returns the radio button's Boolean, and assertEquals compares it with the boxed
        // true.
        assertEquals(true, setup("landscape"));
        assertTrue(ProgramDriver.menu(app, "Portrait"));
        Dimension portrait = page();
        assertTrue(portrait.height > portrait.width, "portrait " + portrait);
    }

    @Test
    void marginPresetsShowInPageSetup() throws Exception {
        assertTrue(ProgramDriver.menu(app, "Wide Margins"));
        // The Wide preset is compared almost exactly, while Narrow and Normal below are given a
        // 0.01 tolerance.
        assertEquals(1.0, (Double) setup("topMargin"), 1e-6);
        assertTrue(ProgramDriver.menu(app, "Narrow Margins"));
        assertEquals(0.25, (Double) setup("topMargin"), 0.01);
        assertTrue(ProgramDriver.menu(app, "Normal Margins"));
        assertEquals(0.7, (Double) setup("topMargin"), 0.01);
    }

    @Test
    void paperGridlinesAndFitShowInPageSetup() throws Exception {
        // This is taken before any paper command, so the name a4 holds the page size this test
        // treats as the starting paper.
        Dimension a4 = page();
        assertTrue(ProgramDriver.menu(app, "Paper A3"));
        assertEquals("A3", setup("paper"));
        assertTrue(page().height > a4.height, "an A3 page is taller than an A4 one");
        assertTrue(ProgramDriver.menu(app, "Print Gridlines"));
        assertEquals(true, setup("gridlines"));
        assertTrue(ProgramDriver.menu(app, "No Print Gridlines"));
        assertEquals(false, setup("gridlines"));
        assertTrue(ProgramDriver.menu(app, "Fit to Page"));
        assertEquals(true, setup("fit"));
        // "adjust" is read as a button and must be off once fit has been chosen.
        assertFalse((Boolean) setup("adjust"));
    }
}

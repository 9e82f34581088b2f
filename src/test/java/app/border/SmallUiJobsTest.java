/*
 * Checks two format dialogs. The Patterns page of Format > Cells... must open with the selected
 * cell's fill swatch picked, and choosing a pattern must keep the fill colour. Format > Style...
 * must list six named built-in styles. Controls are found by name (fill6, fill5, pattern, styles)
 * among the content pane's components. warnings is handed to ProgramDriver.answer in start, and
 * each test requires it to be empty at the end.
 */
package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dialog.FormatDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Format Cells' Patterns page opens showing the cell's fill colour; Format > Style... lists the built-in styles. */
@Timeout(60)
class SmallUiJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(warnings, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /**
     * Returns the first toggle button in the dialog named name; get throws if no button has that
     * name.
     */
    private static JToggleButton swatch(FormatDialog d, String name) {
        return ProgramDriver.all(d.getContentPane(), JToggleButton.class).stream()
                .filter(b -> name.equals(b.getName())).findFirst().get();
    }

    @Test
    void patternsPageShowsTheCellsFillColour() throws Exception {
        ProgramDriver.select(app, 1, 1);
        FormatDialog d = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        // Clicking swatch fill6 and pressing OK sets B2's fill, and ProgramDriver.closed must then
        // report the dialog gone.
        SwingUtilities.invokeAndWait(() -> swatch(d, "fill6").doClick());
        ProgramDriver.ok(d);
        assertTrue(ProgramDriver.closed(d));
        // Selecting E5 and then B2 again means the reopened dialog is built after a change of
        // selection.
        ProgramDriver.select(app, 4, 4);
        ProgramDriver.select(app, 1, 1);
        FormatDialog again = ProgramDriver.later(app, "Cells...", FormatDialog.class);
        assertTrue(swatch(again, "fill6").isSelected(), "the cell's fill picked");
        assertTrue(!swatch(again, "fill5").isSelected());
        // The colour is read before the pattern change so that choosing Vertical stripe can be
        // checked to store fillPattern 6 and leave backgroundColor unchanged.
        java.awt.Color fill = ProgramDriver.sheet(app).getCellStyle(1, 1).backgroundColor;
        SwingUtilities.invokeAndWait(() -> ProgramDriver.all(again.getContentPane(), javax.swing.JComboBox.class).stream()
                .filter(c -> "pattern".equals(c.getName())).findFirst().get().setSelectedItem("Vertical stripe"));
        ProgramDriver.ok(again);
        assertEquals(6, ProgramDriver.sheet(app).getCellStyle(1, 1).fillPattern);
        assertEquals(fill, ProgramDriver.sheet(app).getCellStyle(1, 1).backgroundColor, "the stripes took the fill colour away");
        assertEquals(List.of(), warnings);
    }

    @Test
    void styleDialogListsTheBuiltInStyles() throws Exception {
        ProgramDriver.select(app, 1, 1);
        FormatDialog d = ProgramDriver.later(app, "Style...", FormatDialog.class);
        JList<?> list = ProgramDriver.all(d.getContentPane(), JList.class).stream()
                .filter(l -> "styles".equals(l.getName())).findFirst().get();
        List<Object> names = new ArrayList<>();
        ListModel<?> model = list.getModel();
        // The names are copied out of the list model so that containsAll can check all six at
        // once, and the failure message lists every name found.
        for (int i = 0; i < model.getSize(); i++) {
            names.add(model.getElementAt(i));
        }
        assertTrue(names.containsAll(List.of("常规", "百分比", "货币", "货币[0]", "千位分隔", "千位分隔[0]")), names.toString());
        SwingUtilities.invokeAndWait(d::dispose);
        assertEquals(List.of(), warnings);
    }
}

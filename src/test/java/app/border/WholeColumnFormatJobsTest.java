package app.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A format given to a whole column (Ctrl+Space, then Ctrl+Shift+4) reaches the cells typed into it later, also in the
 * file saved and opened again; Undo takes it away.
 */
@Timeout(60)
class WholeColumnFormatJobsTest {

    @TempDir
    Path dir;

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(new ArrayList<>(), 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private String typed(int row) throws Exception {
        ProgramDriver.edit(app, "12", row, 1);
        return SheetView.cellText(ProgramDriver.sheet(app), row, 1);
    }

    /** Selects column B with Ctrl+Space and gives it the currency format with Ctrl+Shift+4. */
    private void currencyColumn() throws Exception {
        ProgramDriver.select(app, 0, 1);
        ProgramDriver.press(app, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "column B selected", () -> app.getActiveView().getSheet().getSelectedRanges().size() == 1
                && ((emo.doors.CellRange) app.getActiveView().getSheet().getSelectedRanges().get(0)).getEndRow() > 65536);
        ProgramDriver.press(app, KeyEvent.VK_4, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    }

    @Test
    void aColumnsCurrencyFormatReachesNewEntries() throws Exception {
        currencyColumn();
        assertEquals("\u00A512.00", typed(19));
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.press(app, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        ProgramDriver.until(() -> "B20 empty", () -> ProgramDriver.shown(app, 19, 1) == null);
        assertEquals("12", typed(20));
    }

    @Test
    void aColumnsFormatIsSavedAndOpenedAgain() throws Exception {
        currencyColumn();
        File file = dir.resolve("column.eio").toFile();
        ProgramDriver.later(app, "Save As...");
        JDialog d = ProgramDriver.dialog();
        JFileChooser chooser = ProgramDriver.find(d.getContentPane(), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue(ProgramDriver.closed(d));
        OpenFileDialog open = ProgramDriver.later(app, "Open...", OpenFileDialog.class);
        JTextComponent box = ProgramDriver.nameBox(open);
        SwingUtilities.invokeAndWait(() -> {
            box.setText(file.getPath());
            open.ok.doClick();
        });
        assertTrue(ProgramDriver.closed(open));
        ProgramDriver.until(() -> "column.eio shown", () -> app.getDocumentManager().getActiveDocument().getName().startsWith("column"));
        assertEquals("\u00A512.00", typed(30));
    }
}

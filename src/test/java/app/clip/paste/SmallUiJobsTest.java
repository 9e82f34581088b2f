package app.clip.paste;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The status line after the Format Painter has pasted its format. */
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

    private void click(int row, int column) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            SheetView view = app.getActiveView();
            int x = view.getColumnX(0, column, true) + 3;
            int y = view.getRowY(0, row, true) + 3;
            long now = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                MouseEvent e = new MouseEvent(view, id, now, 0, x, y, 1, false, MouseEvent.BUTTON1);
                for (java.awt.event.MouseListener l : view.getMouseListeners()) {
                    if (id == MouseEvent.MOUSE_PRESSED) {
                        l.mousePressed(e);
                    } else {
                        l.mouseReleased(e);
                    }
                }
            }
        });
    }

    @Test
    void statusLineLeavesThePaintersTextOnceTheFormatIsPasted() throws Exception {
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.type(app, "bold", 0, 0);
        ProgramDriver.type(app, "plain", 2, 2);
        ProgramDriver.select(app, 0, 0);
        ProgramDriver.menu(app, "Bold");
        ProgramDriver.menu(app, "Format Painter");
        ProgramDriver.until(() -> "painter's text", () -> "使用鼠标对对象应用复制格式".equals(app.getStatusBar().getMessage()));
        click(2, 2);
        ProgramDriver.until(() -> "C3 bold", () -> sheet.getCellStyle(2, 2) != null && sheet.getCellStyle(2, 2).bold);
        ProgramDriver.until(() -> "status after the painter: " + app.getStatusBar().getMessage(),
                () -> !"使用鼠标对对象应用复制格式".equals(app.getStatusBar().getMessage()));
        assertTrue(warnings.isEmpty(), warnings.toString());
    }
}

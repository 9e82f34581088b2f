package app.clip.paste;

import static emo.system.ProgramDriver.keys;
import static emo.system.ProgramDriver.menu;
import static emo.system.ProgramDriver.press;
import static emo.system.ProgramDriver.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import emo.doors.CellRange;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Ctrl+Enter enters what is typed into each cell of the selected block (RangeFill.pasteRange), one undo step. */
@Timeout(60)
class CtrlEnterJobsTest {

    private AppContext app;
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        ProgramDriver.answer(messages, 0);
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private void ctrlEnter(CellRange block, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.getActiveView().setSelection(block));
        keys(app, text);
        press(app, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);
    }

    @Test
    void aBlockOnOneRowTakesTheTextInEachCell() throws Exception {
        ctrlEnter(new CellRange(5, 0, 5, 2), "East");
        assertEquals("East,East,East", shown(app, 5, 0) + "," + shown(app, 5, 1) + "," + shown(app, 5, 2));
        assertEquals(List.of(), messages);
        menu(app, "Undo");
        assertNull(shown(app, 5, 1));
    }
}

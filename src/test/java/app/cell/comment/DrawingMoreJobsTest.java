package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.doc.text.box.TextBoxData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Comment jobs from the menus: View > Delete Comment on the cells, and its Undo. */
@Timeout(60)
class DrawingMoreJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        MessageBox.answerer = (key, args, buttons) -> 1;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    private ISolidObject comment(int row, int col) {
        return ProgramDriver.sheet(app).getCommentObject(row, col);
    }

    @Test
    void undoOfDeleteCommentOnTheCellBringsTheCommentBack() throws Exception {
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Insert Comment"));
        ProgramDriver.keys(app, "note");
        assertTrue(ProgramDriver.menu(app, "Finish Comment"));
        ProgramDriver.press(app, KeyEvent.VK_ESCAPE, 0);
        ProgramDriver.select(app, 1, 4);
        assertTrue(ProgramDriver.menu(app, "Delete Comment"));
        assertNull(comment(1, 4));
        ProgramDriver.menu(app, "Undo");
        ISolidObject c = comment(1, 4);
        assertTrue(c != null && ((TextBoxData) c.getDataByPointer()).getEditor().getDocument().getText().contains("note"));
        Rectangle cell = app.getActiveView().getCellBounds(1, 4);
        assertEquals(0xff0000, ProgramDriver.paint(app.getActiveView()).getRGB(cell.x + cell.width - 3, cell.y + 1) & 0xffffff,
                "the cell's comment mark");
    }
}

/*
 * Drives the running spreadsheet window to check that a new cell comment's box sits to the right
 * of its cell. Setup routes message boxes into the warnings list through ProgramDriver.answer and
 * starts the program. The test selects C3, runs the Comment menu command, waits for the comment
 * object and compares its x with a column edge. Teardown clears the static answerer and closes the
 * windows only if start returned an application.
 */
package app.cell.comment;

import static org.junit.jupiter.api.Assertions.assertTrue;

import app.common.layout.LayoutUtil;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Insert > Comment puts the comment's box beside its cell. */
@Timeout(60)
class SmallUiJobsTest {

    private AppContext app;
    private final List<String> warnings = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // Skips rather than fails the test when there is no display to open windows on.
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

    @Test
    void insertCommentPutsTheBoxRightOfTheCell() throws Exception {
        SheetModel sheet = ProgramDriver.sheet(app);
        ProgramDriver.select(app, 2, 2);
        ProgramDriver.menu(app, "Comment");
        // The comment object is not read straight after the menu call; until polls until the sheet
        // holds one at row 2, column 2 (C3), and the lambda labels the wait.
        ProgramDriver.until(() -> "comment on C3", () -> sheet.getCommentObject(2, 2) != null);
        ISolidObject box = sheet.getCommentObject(2, 2);
        // Column index 3 is D, so its x is the right edge of C3 that the box must not start left
        // of.
        int right = LayoutUtil.getColumnX(sheet, 0, 3);
        assertTrue(box.getX() >= right, "box x " + box.getX() + " right of the cell's right edge " + right);
    }
}

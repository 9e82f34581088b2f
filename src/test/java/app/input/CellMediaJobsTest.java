/*
 * Puts a picture or a movie into a cell through the Insert dialogs and checks what the sheet
 * stores and what the view paints. A red picture is written to a temporary file and chosen in the
 * file chooser. The cell then holds a ChartValue, and a colour sampled from a fresh paint of the
 * view is compared with pure red, and with white after Undo. Other tests copy and paste the
 * picture, float it above the sheet, save and reopen the book, and insert a movie whose name
 * without its extension becomes the cell text.
 */
package app.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.opendialog.DialogBase;
import app.opendialog.OpenFileDialog;
import emo.system.AppContext;
import emo.system.MessageBox;
import emo.system.ProgramDriver;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Pictures and media in cells: a picture cell paints its picture (also copied, and opened from a file), a media cell its name; Undo removes them. */
@Timeout(60)
class CellMediaJobsTest {

    private AppContext app;

    @BeforeEach
    void start() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Every message box gets the answer 0 at once, so none waits for input during the test.
        MessageBox.answerer = (key, args, buttons) -> 0;
        app = ProgramDriver.start();
    }

    @AfterEach
    void close() throws Exception {
        MessageBox.answerer = null;
        if (app != null) {
            ProgramDriver.closeAll();
        }
    }

    /** The colour the view paints in the middle of the cell. */
    private int painted(int row, int col) throws Exception {
        SheetView view = app.getActiveView();
        BufferedImage img = ProgramDriver.paint(view);
        // x is the middle of the column, and y lies 8 pixels below the row's y, inside the cell's
        // first line; for a column 80 pixels wide, x is the column's start plus 40.
        int x = view.getColumnX(0, col, true) + view.getColumnWidth(col) / 2;
        int y = view.getRowY(0, row, true) + 8;
        // The alpha byte is masked off, so an opaque red pixel 0xffff0000 compares as 0xff0000.
        return img.getRGB(x, y) & 0xffffff;
    }

    /** Insert > Picture From File... with a red picture chosen, at the active cell. */
    private void redPicture() throws Exception {
        File png = File.createTempFile("red", ".png");
        png.deleteOnExit();
        // A 40 by 30 image set pixel by pixel to 0xff0000, so any point of it samples as pure red.
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                red.setRGB(x, y, 0xff0000);
            }
        }
        ImageIO.write(red, "png", png);
        JDialog d = ProgramDriver.later(app, "Picture From File...", JDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            // The file chooser inside the dialog is found, given the file and approved directly on
            // the event thread, with no click on its buttons.
            JFileChooser chooser = ProgramDriver.find(d, JFileChooser.class, null);
            chooser.setSelectedFiles(new File[] {png});
            chooser.approveSelection();
        });
        ProgramDriver.idle(app);
    }

    @Test
    void pictureFromFileIsPaintedInTheCellAndUndone() throws Exception {
        ProgramDriver.select(app, 1, 1);
        redPicture();
        assertTrue(ProgramDriver.sheet(app).getCellValue(1, 1) instanceof app.cell.ChartValue);
        assertEquals(0xff0000, painted(1, 1), "the cell shows the picture");
        ProgramDriver.menu(app, "Undo");
        assertNull(ProgramDriver.sheet(app).getCellValue(1, 1));
        // With the picture undone the cell is empty, and the sampled point shows white.
        assertEquals(0xffffff, painted(1, 1));
    }

    @Test
    void aCopiedPictureIsPastedAndFloatsAboveTheSheet() throws Exception {
        ProgramDriver.select(app, 1, 1);
        redPicture();
        assertTrue(ProgramDriver.menu(app, "Copy"));
        ProgramDriver.select(app, 3, 3);
        assertTrue(ProgramDriver.menu(app, "Paste"));
        assertTrue(ProgramDriver.sheet(app).getCellValue(3, 3) instanceof app.cell.ChartValue);
        assertEquals(0xff0000, painted(3, 3), "the pasted cell shows the picture");
        assertTrue(ProgramDriver.menu(app, "Float Objects Above Sheet"));
        // After floating, D4 is empty and the view holds exactly one shape, while B2, the copy
        // source, must still hold its own picture.
        assertNull(ProgramDriver.sheet(app).getCellValue(3, 3));
        assertEquals(1, app.getActiveView().getShapeMediator().getObjects().length);
        assertTrue(ProgramDriver.sheet(app).getCellValue(1, 1) instanceof app.cell.ChartValue, "the source keeps its picture");
    }

    @Test
    void aPictureCellComesBackFromTheFile() throws Exception {
        ProgramDriver.select(app, 1, 1);
        redPicture();
        File file = File.createTempFile("picture", ".eio");
        file.deleteOnExit();
        // Setting the path first gives Save a file to write to; the same file is then opened
        // again, and the cell must paint red once more.
        SwingUtilities.invokeAndWait(() -> app.getDocumentManager().getActiveDocument().setFilePath(file.getPath()));
        assertTrue(ProgramDriver.menu(app, "Save"));
        ProgramDriver.open(app, file);
        assertTrue(ProgramDriver.sheet(app).getCellValue(1, 1) instanceof app.cell.ChartValue);
        assertEquals(0xff0000, painted(1, 1), "the opened cell shows the picture");
    }

    @Test
    void movieCellShowsTheMediaName() throws Exception {
        File movie = Files.createTempFile("clip", ".avi").toFile();
        movie.deleteOnExit();
        ProgramDriver.select(app, 2, 1);
        OpenFileDialog d = ProgramDriver.later(app, "Movie...", OpenFileDialog.class);
        // The movie path is typed into the editor of the file name box and OK is clicked in a
        // single event thread task.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) ProgramDriver.find(d, DialogBase.FileNameBox.class, null).getEditor().getEditorComponent())
                    .setText(movie.getPath());
            d.ok.doClick();
        });
        ProgramDriver.idle(app);
        // The expected text is the file name cut at its last dot, so a file named clip42.avi gives
        // clip42.
        String name = movie.getName().substring(0, movie.getName().lastIndexOf('.'));
        assertEquals(name, SheetView.cellText(ProgramDriver.sheet(app), 2, 1));
        assertEquals(name, app.formulaBar.getText(), "the formula bar shows the name too");
        ProgramDriver.menu(app, "Undo");
        assertNull(SheetView.cellText(ProgramDriver.sheet(app), 2, 1));
    }
}

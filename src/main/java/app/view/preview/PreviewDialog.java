/*
 * A dialog, built with a null owner frame and a true flag, that holds a playlist, a workbook, a
 * frame and two points. Its setters and getters store and return those fields; close, stop and
 * open do nothing.
 */
package app.view.preview;

import app.model.sheet.Workbook;
import emo.ebeans.EDialog;
import java.awt.Frame;
import java.awt.Point;
import java.util.Vector;

/**
 * Class preview dialog used by the sheet program.
 */
public class PreviewDialog extends EDialog {
    Object currentMedia;
    boolean showing;
    Point locationOnScreen;
    Workbook workbook;
    Vector playlist;
    Frame frame;
    Point location;

    public PreviewDialog() {
        super((java.awt.Frame) null, true);
    }

    /**
     * mode and clickAt are not kept, and the frame is stored but not passed on as the owner.
     */
    public PreviewDialog(Frame frame, Vector playlist, int mode, int clickAt) {
        super((java.awt.Frame) null, true);
        this.frame = frame;
        this.playlist = playlist;
    }

    public Object getCurrentMedia() {
        return currentMedia;
    }

    public void close() {
    }

    public void stop() {
    }

    /**
     * Records the point in location only; the window is not moved, and getLocationOnScreen reads
     * the separate locationOnScreen field.
     */
    public void setLocation(Point dialogLocation) {
        this.location = dialogLocation;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    public void open() {
    }

    /**
     * Answers from the showing field, not from the window's own state.
     */
    public boolean isShowing() {
        return showing;
    }

    public Point getLocationOnScreen() {
        return locationOnScreen;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public Vector getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Vector playlist) {
        this.playlist = playlist;
    }
}

package app.sheet.dialog.camera;

import java.awt.Frame;

import emo.system.AppContext;

/**
 * Stand-in for the camera tool (a live picture of a range): the picture layer that draws it is not
 * in this project. It keeps the range selected when it is shown, as the camera's source.
 */
public class InsertCameraDialog {
    private final AppContext context;
    private final Frame owner;
    private emo.doors.CellRange source;

    public InsertCameraDialog(AppContext context, Frame owner) {
        this.context = context;
        this.owner = owner;
    }

    /** The range the camera shows (the first selected range when it was shown), or null. */
    public emo.doors.CellRange getSource() {
        return source;
    }

    public void show() {
        app.model.sheet.SheetModel sheet = context.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
        java.util.Vector selection = sheet.getSelection();
        if (selection != null && !selection.isEmpty()) {
            source = new emo.doors.CellRange((emo.doors.CellRange) selection.get(0));
        }
    }
}

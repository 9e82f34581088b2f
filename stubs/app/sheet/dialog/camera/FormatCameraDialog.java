package app.sheet.dialog.camera;

import java.awt.Frame;

import app.shape.SheetTableView;
import emo.system.AppContext;

/**
 * Stand-in for the camera picture's format dialog: the picture layer is not in this project. It
 * opens the style of the table the picture shows.
 */
public class FormatCameraDialog {
    private final AppContext context;
    private final Frame owner;
    private final SheetTableView table;

    public FormatCameraDialog(AppContext context, Frame owner, SheetTableView table) {
        this.context = context;
        this.owner = owner;
        this.table = table;
    }

    public void show() {
        new app.sheet.dialog.style.StyleDialog(context.getDocumentManager().getActiveDocument().getWorkbook(), table);
    }
}

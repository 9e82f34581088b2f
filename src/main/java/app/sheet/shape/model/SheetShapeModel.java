package app.sheet.shape.model;

import app.input.SheetView;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import java.util.Vector;

/**
 * SheetShapeModel of the sheet (app.sheet.shape.model).
 */
public class SheetShapeModel extends ShapeModel {
    private Vector selection = new Vector();
    private SheetView view;
    /** The sheet whose drawing layer shows the objects put in the model; null for none. */
    private final SheetModel sheet;

    public SheetShapeModel() {
        this(null);
    }

    public SheetShapeModel(SheetModel sheet) {
        this.sheet = sheet;
    }

    /** Adds the object on top; it goes on the sheet's drawing layer too, which shows it. */
    @Override
    public emo.doors.undo.Change addObject(ISolidObject object) {
        emo.doors.undo.Change change = super.addObject(object);
        if (sheet != null && object != null) {
            app.sheetdraw.SheetDrawingLayers.addTo(sheet, object);
        }
        return change;
    }

    public Vector getSelection() {
        return selection;
    }

    public SheetView getView() {
        return view;
    }

    public int getObjectId(ISolidObject p0) {
        return 0;
    }

    public void offsetObject(int p0, int p1, int p2, boolean p3) {
    }

    public void moveComment(SheetModel p0, int p1, int p2, ISolidObject p3) {
    }

    public Vector getObjectsInRange(int p0, int p1, int p2, int p3, boolean p4) {
        return null;
    }
}

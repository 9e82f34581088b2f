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

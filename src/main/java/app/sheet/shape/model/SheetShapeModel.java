package app.sheet.shape.model;

import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import java.util.Vector;

/**
 * SheetShapeModel of the sheet (app.sheet.shape.model).
 */
public class SheetShapeModel {
    private Object selection;
    private Object view;

    public Object getSelection() {
        return selection;
    }

    public Object getView() {
        return view;
    }

    public int getObjectId(ISolidObject p0) {
        // GEN
        return 0;
    }

    public void offsetObject(int p0, int p1, int p2, boolean p3) {
        // GEN
        
    }

    public void moveComment(SheetModel p0, int p1, int p2, ISolidObject p3) {
        // GEN
        
    }

    public Vector getObjectsInRange(int p0, Object p1, int p2, Object p3, boolean p4) {
        // GEN
        return null;
    }
}

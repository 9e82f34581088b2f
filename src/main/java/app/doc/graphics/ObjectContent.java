package app.doc.graphics;

import emo.doors.CellSheet;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * The content of an embedded object (type 8) in a comment canvas: it is bound to the cell sheet
 * and the drawing object that show it.
 */
public class ObjectContent implements SolidContentInterface {

    private CellSheet sheet;
    private ISolidObject object;

    public void bindSheet(CellSheet sheet, ISolidObject object) {
        this.sheet = sheet;
        this.object = object;
    }

    public CellSheet getSheet() {
        return sheet;
    }

    public ISolidObject getObject() {
        return object;
    }
}

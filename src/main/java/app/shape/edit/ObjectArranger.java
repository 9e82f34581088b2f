package app.shape.edit;

import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object arranger used by the sheet program.
 */
public class ObjectArranger {
    public static void arrange(ISolidObject[] oo, ISolidObject[] nn) {
    }

    public static void matchObjects(ISolidObject[] pts, ISolidObject[] obs) {
    }

    public void updateAnchor(ISolidObject iSolidObject, SheetModel sheetModel) {
    }

    public void copyLinks(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public void placeObject(ISolidObject iSolidObject, SheetModel sheetModel) {
    }

    public void linkObjects(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public void resetMasterHolder(ISolidObject iSolidObject) {
    }
}

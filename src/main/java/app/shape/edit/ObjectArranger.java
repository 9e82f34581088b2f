package app.shape.edit;

import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class object arranger used by the sheet program.
 */
public class ObjectArranger {
    public static void arrange(ISolidObject[] oo, ISolidObject[] nn) {
    }

    /** Arranges one object on the sheet (places it at its anchor). */
    public static void arrange(ISolidObject object, SheetModel sheetModel) {
        placeObject(object, sheetModel);
    }

    public static void matchObjects(ISolidObject[] pts, ISolidObject[] obs) {
    }

    public static void updateAnchor(ISolidObject iSolidObject, SheetModel sheetModel) {
    }

    public static void copyLinks(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public static void placeObject(ISolidObject iSolidObject, SheetModel sheetModel) {
    }

    public static void linkObjects(ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }

    public static void resetMasterHolder(ISolidObject iSolidObject) {
    }
}

/*
 * Three static calls take a sheet or program context along with an object, index or id. Each body
 * is empty, so every call returns at once and changes nothing.
 */
package app.service.link;

import app.model.object.ObjectValue;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * Class link util used by the sheet program.
 */
public class LinkUtil {
    public static void registerLinks(SheetModel targetSheet, int idCounter, ObjectValue currentObject) {
    }

    public static void registerSolidObjectLinks(AppContext context, SheetModel sheet, ISolidObject iSolidObject) {
    }

    public static void unregisterLinks(AppContext appContext, int sheetIndex, int objectId) {
    }
}

package app.service.link;

import app.model.object.ObjectValue;
import app.model.sheet.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;

/**
 * Class link util used by the sheet program.
 */
public class LinkUtil {
    public static void registerLinks(SheetModel sheetModel, int n, ObjectValue objectValue) {
    }

    public static void registerSolidObjectLinks(AppContext appContext, SheetModel sheetModel, ISolidObject iSolidObject) {
    }

    public static void unregisterLinks(AppContext appContext, int n, int n2) {
    }
}

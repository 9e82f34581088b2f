package app.text.view;

import app.page.core.SheetPreviewLayout;
import emo.doors.CellData;
import emo.doors.DocumentRegistry;
import emo.system.AppContext;

/**
 * Class view manager used by the sheet program.
 */
public class ViewManager {
    static DocumentRegistry documentRegistry;
    static CellData viewRegistry;

    public static DocumentRegistry getDocumentRegistry() {
        return documentRegistry;
    }

    public static CellData getViewRegistry() {
        return viewRegistry;
    }

    public static SheetPreviewLayout getLayout(DocumentView documentView) {
        return null;
    }

    public static void setPreviewActive(AppContext appContext, boolean flag) {
    }

    public static DocumentView getActivePreviewView(AppContext appContext) {
        return null;
    }
}

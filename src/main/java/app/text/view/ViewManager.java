package app.text.view;

import app.model.doc.view.PreviewLayout;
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

    public static PreviewLayout getLayout(DocumentView tempView) {
        return null;
    }

    public static void setPreviewActive(AppContext app, boolean flag) {
    }

    public static DocumentView getActivePreviewView(AppContext appContext) {
        return null;
    }
}

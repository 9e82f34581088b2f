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

    /**
     * The layout documents of the views by their data block; the print preview's layout document
     * (a text document, the renderer's, of which this program has a plain stand-in) is made on first use.
     */
    public static synchronized DocumentRegistry getDocumentRegistry() {
        if (documentRegistry == null) {
            documentRegistry = new DocumentRegistry() {
                @Override
                public app.core.text.model.TextDocument getDocument(CellData data) {
                    app.core.text.model.TextDocument d = super.getDocument(data);
                    if (d == null && data != null) {
                        d = new app.core.text.model.TextDocument();
                        d.setContentModel(new app.text.model.ContentModel());
                        putDocument(data, d);
                    }
                    return d;
                }
            };
        }
        return documentRegistry;
    }

    public static CellData getViewRegistry() {
        return viewRegistry;
    }

    public static PreviewLayout getLayout(DocumentView tempView) {
        return null;
    }

    /** Leaving the preview (flag false) lets the program take input again. */
    public static void setPreviewActive(AppContext app, boolean flag) {
        if (!flag && app != null) {
            app.setEnabled(true);
        }
    }

    public static DocumentView getActivePreviewView(AppContext appContext) {
        return null;
    }
}

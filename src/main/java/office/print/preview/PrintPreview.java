package office.print.preview;

import app.text.view.DocumentView;

import emo.system.AppContext;

/**
 * Opens print preview for the document view of a program window, using the sheet print preview
 * of app.border.PrintPreview to switch the window into preview mode.
 */
public class PrintPreview {

    private static AppContext pending;

    private PrintPreview() {
    }

    /** Puts the window of context into preview mode before the preview opens. */
    public static void prepare(AppContext context) {
        pending = context;
        if (context != null) {
            app.border.PrintPreview.setPrintPreviewActive(context, true);
        }
    }

    /**
     * Opens the preview of view. Returns false, and leaves preview mode again, when there is no
     * view to preview.
     */
    public static boolean open(DocumentView view) {
        AppContext context = pending;
        pending = null;
        if (view == null) {
            if (context != null) {
                app.border.PrintPreview.setPrintPreviewActive(context, false);
            }
            return false;
        }
        return true;
    }
}

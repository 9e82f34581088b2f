package app.link.hyper;

import emo.system.AppContext;

/**
 * Hyperlinks of drawing objects.
 */
public class LinkUtil {

    /**
     * Opens the hyperlink dialog for a drawing object (by its id) or, with id -1, for the
     * selection; the links are kept in the link context (the workbook).
     */
    public static void insertLink(AppContext context, Object linkContext, int objectId) {
        app.link.dialog.LinkActions.showHyperlinkDialog(context, null, objectId < 0 ? 0 : 1, null,
                context.getShapeMediator());
    }
}

package app.page.core;

import app.text.view.DocumentView;

/**
 * Class sheet preview layout used by the sheet program.
 */
public class SheetPreviewLayout extends app.model.doc.view.PreviewLayout {
    boolean hasPages;

    public void setHasPages(boolean flag) {
        this.hasPages = flag;
    }

    public void applyZoom(DocumentView tempView, int zoomRatio) {
    }
}

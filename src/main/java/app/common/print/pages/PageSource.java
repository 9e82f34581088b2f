package app.common.print.pages;

import app.editor.model.text.DocumentModel;

/**
 * Page source.
 */
public class PageSource {

    public long getFirstPage(DocumentModel documentModel) {
        return 0L;
    }

    public long getLastPage(DocumentModel documentModel) {
        return 0L;
    }
}

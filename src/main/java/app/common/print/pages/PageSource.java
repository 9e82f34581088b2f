package app.common.print.pages;

import app.editor.model.text.DocumentModel;

/**
 * Says on which pages a document's text falls: the first and last page number of a document.
 */
public class PageSource {

    private final long firstPage;
    private final long lastPage;

    public PageSource(long firstPage, long lastPage) {
        this.firstPage = firstPage;
        this.lastPage = Math.max(firstPage, lastPage);
    }

    public long getFirstPage(DocumentModel document) {
        return firstPage;
    }

    public long getLastPage(DocumentModel document) {
        return lastPage;
    }
}

/*
 * Counts characters, lines, words, paragraphs, pages, tables and images of the view's document by
 * delegating to DocumentCounter with the view's document index and 0. The count-notes option is
 * kept in the document layout rather than in this object.
 */
package app.doc.extras;

import app.api.text.Statistics;
import app.common.data.ReferenceParser;
import app.text.view.DocumentView;
import app.doc.core.LayoutInfo;
import app.doc.tools.DocumentCounter;
import app.editor.model.text.DocumentModel;
import app.editor.model.text.EditorDocument;

public class DocumentStatistics implements Statistics {

    private DocumentView document;

    /**
     * Constructing an instance writes includeNotes into the document model, so creating one
     * changes that option for the whole document.
     */
    public DocumentStatistics(DocumentView document, boolean includeNotes) {
        this.document = document;
        this.setCountNotes(includeNotes);
    }

    public int getCharCount() {
        // The layout is brought up to date before characters are counted; the other counters use
        // the layout as it stands.
        DocumentHelper2.updateLayout(document);
        return DocumentCounter.countCharacters(document, document.getDocumentIndex(), 0);
    }

    public int getLineCount() {
        return DocumentCounter.countLines(document, document.getDocumentIndex(), 0);
    }

    public int getWordCount(boolean acceptNumbers) {
        boolean includeNotes = this.isCountNotes();
        return DocumentCounter
                .countWords(document, document.getDocumentIndex(), 0, acceptNumbers, includeNotes);
    }

    public int getParagraphCount() {
        return DocumentCounter.countParagraphs(document, document.getDocumentIndex(), 0);
    }

    public int getPageCount() {
        return DocumentCounter.countPages(document, document.getDocumentIndex(), 0);
    }

    public int getTableCount() {
        return DocumentCounter.countTables(document, document.getDocumentIndex(), 0);
    }

    public int getImageCount() {
        return DocumentCounter.countImages(document, document.getDocumentIndex(), 0);
    }

    public void setCountNotes(boolean cn) {
        DocumentModel dm = document.getDocumentModel();
        // The empty parser collects only the count-notes property, which applyProperties then
        // applies to the model with false as its second argument.
        ReferenceParser rp = new ReferenceParser();

        dm.getLayout().setCountingNotes(rp, cn);
        dm.applyProperties(rp, false);
    }

    public boolean isCountNotes() {
        DocumentModel dm = document.getDocumentModel();
        LayoutInfo li = dm.getLayout();
        return li.isCountingNotes((EditorDocument) dm);
    }
}

package emo.doors;

import java.util.HashMap;
import java.util.Map;

/**
 * The document registry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DocumentRegistry {
    private String activeName;
    private final Map<Object, Object> documentByKey = new HashMap<>();

    /** The open documents, where a document of a name is looked up when none was registered here. */
    private FilterContext documents;

    public void setDocuments(FilterContext documents) {
        this.documents = documents;
    }

    /** The document of a name: the open document of that name, else null. */
    public DocumentModel getDocument(String text) {
        return documents == null ? null : documents.findDocument(text);
    }

    /** The text document registered for a cell's data (a text box or comment), or null. */
    public app.core.text.model.TextDocument getDocument(CellData data) {
        Object v = documentByKey.get(data);
        return v instanceof app.core.text.model.TextDocument ? (app.core.text.model.TextDocument) v : null;
    }

    /** Registers the text document of a cell's data. */
    public void putDocument(CellData data, app.core.text.model.TextDocument document) {
        documentByKey.put(data, document);
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String name) {
        this.activeName = name;
    }

}

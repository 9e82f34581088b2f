package emo.doors;

/**
 * The document manager of the spreadsheet: the open documents, by name.
 */
public class DocumentManager {
    public DocumentManager(Object owner) {
    }

    /** The open document of a name: none here; the program's manager (AppContext.Documents) holds the open documents. */
    public DocumentModel findDocument(String text) {
        return null;
    }

}

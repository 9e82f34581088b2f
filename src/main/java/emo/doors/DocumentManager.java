package emo.doors;

/**
 * The class type of DocumentManager.
 */
public class DocumentManager {
    public DocumentManager(Object a0) {
    }


    public DocumentModel findDocument(String text) {
        return null;
    }
}

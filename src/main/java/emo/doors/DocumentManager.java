package emo.doors;

/**
 * The class type of DocumentManager.
 */
public class DocumentManager {
    public DocumentEntry findDocument(String text) {
        return null;
    }
}

package emo.doors;

/**
 * The class type of DocumentRegistry.
 */
public class DocumentRegistry {
    private String activeName;

    public Object getDocument(String text) {
        return null;
    }

    public String getActiveName() {
        return activeName;
    }
}

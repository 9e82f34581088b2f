package app.text.model;

/**
 * The data of a text document that its attribute code works on: the style data (attribute pool)
 * and the id that tells the documents apart when attributes are copied from one to another.
 */
public class ModelData {

    private static int documentCount;

    private final StyleData styleData = new StyleData();
    private final int documentId = ++documentCount;

    public StyleData getStyleData() {
        return styleData;
    }

    public int getDocumentId() {
        return documentId;
    }
}

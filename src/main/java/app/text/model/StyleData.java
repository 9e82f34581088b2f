package app.text.model;

/**
 * The style data of a document's text: its attribute pool.
 */
public class StyleData {

    private final AttributePool attributePool = new AttributePool();

    public AttributePool getAttributePool() {
        return attributePool;
    }
}

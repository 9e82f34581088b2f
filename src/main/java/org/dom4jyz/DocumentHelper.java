package org.dom4jyz;

/**
 * Factory of XML documents and elements.
 */
public class DocumentHelper {

    private DocumentHelper() {
    }

    public static Document createDocument() {
        return new Document();
    }

    public static Element createElement(String name) {
        return new Element(name);
    }
}

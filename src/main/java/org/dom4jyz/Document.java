package org.dom4jyz;

/**
 * An XML document with one root element.
 */
public class Document {

    private Element root;

    public Element getRootElement() {
        return root;
    }

    public void setRootElement(Element root) {
        this.root = root;
    }

    /** Creates the root element in the given namespace and returns it. */
    public Element addElement(String name, String namespaceURI) {
        root = new Element(name, namespaceURI);
        return root;
    }

    public Element addElement(String name) {
        return addElement(name, null);
    }

    /** The XML declaration followed by the root element. */
    public String asXML() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        if (root != null) {
            root.write(out);
        }
        return out.toString();
    }
}

package org.dom4jyz;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element: a name, an optional namespace URI, attributes in insertion order, namespace
 * declarations, child elements and text. asXML writes the element and its children as text.
 */
public class Element {

    /** A namespace declaration: a prefix bound to a URI. */
    public static class Namespace {
        private final String prefix;
        private final String uri;

        public Namespace(String prefix, String uri) {
            this.prefix = prefix;
            this.uri = uri;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getURI() {
            return uri;
        }
    }

    private final String name;
    private final String namespaceURI;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
    private final List<Element> children = new ArrayList<Element>();
    private Element parent;
    private String text;

    public Element(String name) {
        this(name, null);
    }

    public Element(String name, String namespaceURI) {
        this.name = name;
        this.namespaceURI = namespaceURI;
    }

    public String getName() {
        return name;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public Element getParent() {
        return parent;
    }

    /** Appends a new child element and returns it. */
    public Element addElement(String childName) {
        Element child = new Element(childName);
        add(child);
        return child;
    }

    /**
     * Sets the attribute and returns this element. A null value removes the attribute.
     */
    public Element addAttribute(String attributeName, String value) {
        if (value == null) {
            attributes.remove(attributeName);
        } else {
            attributes.put(attributeName, value);
        }
        return this;
    }

    public String attributeValue(String attributeName) {
        return attributes.get(attributeName);
    }

    /** Declares prefix for uri on this element and returns this element. */
    public Element addNamespace(String prefix, String uri) {
        namespaces.put(prefix, uri);
        return this;
    }

    /** Adds a child element. */
    public void add(Element child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
    }

    /** Adds a namespace declaration. */
    public void add(Namespace namespace) {
        addNamespace(namespace.getPrefix(), namespace.getURI());
    }

    public Element addText(String value) {
        text = text == null ? value : text + value;
        return this;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String value) {
        text = value;
    }

    public List<Element> elements() {
        return children;
    }

    /** The first child with the given name, or null. */
    public Element element(String childName) {
        for (Element child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public List<Element> elements(String childName) {
        List<Element> result = new ArrayList<Element>();
        for (Element child : children) {
            if (child.name.equals(childName)) {
                result.add(child);
            }
        }
        return result;
    }

    /** The element and its children as XML text. */
    public String asXML() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    void write(StringBuilder out) {
        out.append('<').append(name);
        boolean declareDefault = namespaceURI != null
                && (parent == null || !namespaceURI.equals(parent.namespaceURI));
        if (declareDefault) {
            appendAttribute(out, "xmlns", namespaceURI);
        }
        for (Map.Entry<String, String> ns : namespaces.entrySet()) {
            appendAttribute(out, "xmlns:" + ns.getKey(), ns.getValue());
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            appendAttribute(out, attribute.getKey(), attribute.getValue());
        }
        if (children.isEmpty() && text == null) {
            out.append("/>");
            return;
        }
        out.append('>');
        if (text != null) {
            escape(out, text);
        }
        for (Element child : children) {
            child.write(out);
        }
        out.append("</").append(name).append('>');
    }

    private static void appendAttribute(StringBuilder out, String key, String value) {
        out.append(' ').append(key).append("=\"");
        escape(out, value);
        out.append('"');
    }

    static void escape(StringBuilder out, String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
    }

    @Override
    public String toString() {
        return asXML();
    }
}

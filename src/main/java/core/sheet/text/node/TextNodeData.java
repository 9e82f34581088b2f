/*
 * Adds to a clip node three independent flags, for embedded content, fields and references, plus a
 * set of integer attribute keys. The flags start false and the set starts empty.
 */
package core.sheet.text.node;

import core.sheet.node.ClipNode;
import java.util.HashSet;
import java.util.Set;

/**
 * The text of a clip node, with what it holds besides plain text.
 */
public class TextNodeData extends ClipNode {

    private boolean embedded;
    private boolean field;
    private boolean reference;
    /**
     * Because this is a set, adding a key twice keeps one entry. No method removes a key.
     */
    private final Set<Integer> attributes = new HashSet<>();

    public boolean hasEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean hasField() {
        return field;
    }

    public void setField(boolean field) {
        this.field = field;
    }

    public boolean hasReference() {
        return reference;
    }

    public void setReference(boolean reference) {
        this.reference = reference;
    }

    public boolean hasAttribute(int key) {
        return attributes.contains(key);
    }

    public void addAttribute(int key) {
        attributes.add(key);
    }
}

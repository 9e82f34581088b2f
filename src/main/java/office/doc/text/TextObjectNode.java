package office.doc.text;

import core.sheet.text.node.TextNodeData;

/**
 * The text node that belongs to a copied drawing object.
 */
public class TextObjectNode extends TextNodeData {

    public TextObjectNode() {
    }
}

package app.text.model;

import app.editor.model.text.DocumentModel;
import app.model.tree.node.NodeRef;

/**
 * A paragraph block of a text document: a row when text is pasted as a table.
 */
public class TextBlock extends NodeRef {

    private long offset;

    public TextBlock(long offset) {
        this.offset = offset;
    }

    /** The offset of the block in the document. */
    public long getOffset(DocumentModel document) {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}

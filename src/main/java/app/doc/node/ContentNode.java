package app.doc.node;

import app.doc.text.model.TextFragment;

/**
 * A copied text fragment as it is kept on the clipboard and pasted into text boxes.
 */
public class ContentNode extends TextFragment {

    public ContentNode(String text, short[] attrs) {
        super(text, attrs);
    }
}

package app.editor.special;

import app.core.text.model.TextDocument;
import app.doc.edit.TextEditor;

/**
 * The editor of special objects (equations) in a shape, which takes pastes itself.
 */
public class SpecialEditor extends TextEditor {

    public SpecialEditor(TextDocument document, Object owner) {
        super(document, owner);
    }
}

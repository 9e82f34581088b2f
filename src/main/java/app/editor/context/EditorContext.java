package app.editor.context;

import app.editor.core.EditableDocument;

/**
 * Class editor context used by the sheet program.
 */
public class EditorContext {
    EditableDocument editableDocument;

    public EditorContext() {
    }

    public EditorContext(EditableDocument editableDocument, int n) {
        this.editableDocument = editableDocument;
    }
}

package app.editor.context;

import app.editor.core.EditableDocument;

/**
 * Class editor context used by the sheet program.
 */
public class EditorContext {
    public EditorContext() {
    }

    public EditorContext(EditableDocument editableDocument, int n) {
    }
}

/*
 * A ContentOwner that keeps a private TextEditor field and hands it to callers through getEditor.
 */
package app.sheet.model.editor;

import app.core.sheet.ContentOwner;
import app.doc.edit.TextEditor;

/**
 * FormulaEditorHost of the sheet (app.sheet.model.editor).
 */
public class FormulaEditorHost extends ContentOwner {
    private TextEditor editor;

    public TextEditor getEditor() {
        return editor;
    }
}

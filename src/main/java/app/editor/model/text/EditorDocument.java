package app.editor.model.text;

/**
 * Class editor document used by the sheet program.
 */
public class EditorDocument extends app.core.text.model.TextDocument {
}

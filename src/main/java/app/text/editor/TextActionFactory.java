package app.text.editor;

import app.doc.text.action.TextActions;

/**
 * Class text action factory used by the sheet program.
 */
public class TextActionFactory {
    static TextActions actions;

    public static TextActions getActions() {
        return actions;
    }
}

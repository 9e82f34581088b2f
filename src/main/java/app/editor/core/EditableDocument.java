package app.editor.core;

import app.model.sheet.Formula;

/**
 * Class editable document used by the sheet program.
 */
public class EditableDocument {
    Formula owner;

    public Formula getOwner() {
        return owner;
    }
}

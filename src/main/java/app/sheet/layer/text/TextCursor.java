package app.sheet.layer.text;

import app.base.edit.TextObject;

/**
 * TextCursor of the sheet (app.sheet.layer.text).
 */
public class TextCursor {
    private TextObject textObject;

    public TextObject getTextObject() {
        return textObject;
    }
}

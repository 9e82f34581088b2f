package app.sheet.edit.text;

/**
 * TextCursor of the sheet (app.sheet.edit.text).
 */
public class TextCursor {

}

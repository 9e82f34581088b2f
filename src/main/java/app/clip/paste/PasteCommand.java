package app.clip.paste;

import app.model.sheet.SheetModel;

/**
 * Paste command.
 */
public class PasteCommand {

    public static Object setText(SheetModel sheetModel, int i, int i2, String text, boolean flag, String text2) {
        return null;
    }
}

package app.clip.paste;

import app.model.sheet.Assistant;
import java.util.Vector;

/**
 * Cell paste.
 */
public class CellPaste {

    public static Object tilePasteContent(Assistant assistant, Assistant assistant2, boolean flag) {
        return null;
    }

    public static void markPastedCell(Assistant assistant) {
    }

    public static void resetPasteBorders(Assistant assistant, Assistant assistant2, Vector vector) {
    }
}

package app.sheet.edit;

import app.clip.paste.CellBlock;
import app.model.sheet.Assistant;

/**
 * RangeMoveHelper of the sheet (app.sheet.edit).
 */
public class RangeMoveHelper {

    public static void moveAttributes(CellBlock p0, Assistant p1) {
    }
}

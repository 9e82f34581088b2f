package app.sheet.edit;

import app.clip.paste.CellBlock;
import app.model.sheet.Assistant;

/**
 * RangeMoveHelper of the sheet (app.sheet.edit).
 */
public class RangeMoveHelper {

    /** Moves the rules (conditional formats) of the cut block p0 to the block p1 it is pasted on. */
    public static void moveAttributes(CellBlock p0, Assistant p1) {
        RegionOps.moveBlocks((Assistant) p0, p1);
    }
}

package emo.doors;

import app.persist.CellStore;

/**
 * The cell copier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellCopier {
    public static int copy(CellStore source, int type, int index, CellStore target, int targetType, int targetIndex, int flags) {
        return 0;
    }
}

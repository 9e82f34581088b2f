package emo.doors;

import app.persist.CellStore;

/**
 * The cell copier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellCopier {
    public static int copy(CellStore cellStore1, int n1, int n2, CellStore cellStore2, int n3, int n4, int n5) {
        return 0;
    }
}

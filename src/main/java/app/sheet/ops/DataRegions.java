/*
 * Offers a static lookup of RegionInfo by session, string and int; its body returns null.
 */
package app.sheet.ops;

import app.sheet.book.cells.RegionInfo;
import emo.system.AppSession;

/**
 * DataRegions of the sheet (app.sheet.ops).
 */
public class DataRegions {

    public static RegionInfo[] findRegions(AppSession p0, String p1, int p2) {
        return null;
    }
}

package app.sheet.data.link;

import app.model.sheet.Workbook;

/**
 * LinkUtil of the sheet (app.sheet.data.link).
 */
public class LinkUtil {

    public static void removeLink(Workbook p0, int p1, Integer p2) {
    }
}

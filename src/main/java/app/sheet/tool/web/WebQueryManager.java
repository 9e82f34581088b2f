package app.sheet.tool.web;

import app.model.sheet.Workbook;

/**
 * WebQueryManager of the sheet (app.sheet.tool.web).
 */
public class WebQueryManager {

    public Object findQuery(Workbook p0, int p1, int p2) {
        return null;
    }
}

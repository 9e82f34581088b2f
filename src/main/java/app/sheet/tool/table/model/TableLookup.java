package app.sheet.tool.table.model;

import app.model.sheet.SheetModel;
import app.model.sheet.TableRegion;

/**
 * TableLookup of the sheet (app.sheet.tool.table.model).
 */
public class TableLookup {

    public static TableRegion findTable(SheetModel p0, int p1, int p2) {
        return null;
    }
}

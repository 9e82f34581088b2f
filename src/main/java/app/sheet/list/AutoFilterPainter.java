package app.sheet.list;

import app.model.sheet.SheetModel;
import app.shape.SheetTableView;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * The list (table) store of a workbook as the menus see it: the object a workbook keeps under the
 * key "LIST" (app.shape.ShapeList).
 */
public interface AutoFilterPainter {

    /** The list on sheet that meets the range r1, c1 to r2, c2, or null. */
    SheetTableView findList(SheetModel sheet, int r1, int c1, int r2, int c2);

    /** True when a list can be created over the selected ranges. */
    boolean canCreate(SheetModel sheet, CellRange[] ranges);

    /** The menu states of the list commands for the selected ranges. */
    Vector updateMenus(SheetModel sheet, CellRange[] ranges, boolean locked);
}

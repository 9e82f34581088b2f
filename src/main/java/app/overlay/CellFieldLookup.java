/*
 * Looks up document objects on a sheet: all entries, one by name, one by a cell rectangle, or a
 * name check.
 */
package app.overlay;

import app.doors.obj.DocObject;
import app.model.sheet.SheetModel;

public interface CellFieldLookup {
   DocObject[] getEntries(SheetModel sheet);

   DocObject find(SheetModel sheet, String name);

   DocObject findAt(SheetModel sheet, int firstRow, int firstColumn, int lastRow, int lastColumn);

   boolean contains(SheetModel sheet, String name);
}

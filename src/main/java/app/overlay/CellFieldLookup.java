package app.overlay;

import app.doors.obj.DocObject;
import app.model.sheet.SheetModel;

/**
 * Finds DocObject entries on a sheet by name or within a cell rectangle.
 */
public interface CellFieldLookup {
   DocObject[] listFields(SheetModel sheet);

   DocObject findField(SheetModel sheet, String name);

   DocObject findFieldInRect(SheetModel sheet, int firstRow, int firstColumn, int lastRow, int lastColumn);

   boolean hasField(SheetModel sheet, String name);
}

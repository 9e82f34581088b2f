package sheet.duplicate;

import app.model.sheet.SheetModel;

/**
 * A tool that works on the selected cell region of a sheet and can tell whether that region may
 * be edited.
 */
public interface RegionData {

    boolean canEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn);
}

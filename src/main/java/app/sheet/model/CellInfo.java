package app.sheet.model;

import app.model.sheet.SheetModel;
import app.sheet.pivot.layout.CellStyleFactory;

/**
 * The pivot table at an area index of a sheet, seen as the context a pivot item's formula is
 * written in.
 */
public class CellInfo extends CellStyleFactory {

    public CellInfo(SheetModel sheet, int areaIndex) {
        super(sheet, areaIndex);
    }
}

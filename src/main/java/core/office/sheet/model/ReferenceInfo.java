package core.office.sheet.model;

import app.model.sheet.SheetModel;

/**
 * A name reference resolved against a sheet: the sheet and the name it stands for.
 */
public class ReferenceInfo {

    private final SheetModel sheet;
    private final String name;

    public ReferenceInfo(SheetModel sheet, String name) {
        this.sheet = sheet;
        this.name = name;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public String getName() {
        return name;
    }
}

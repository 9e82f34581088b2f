package app.model.store;

/**
 * The SheetStore of the spreadsheet model.
 */
public class SheetStore {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public void justSave(app.model.sheet.SheetModel sheetModel, emo.doors.CellData cellData, int index, int offset, boolean compress, int flags) {
        values.put("justSave", new Object[] {sheetModel, cellData, index, offset, compress, flags});
    }
}

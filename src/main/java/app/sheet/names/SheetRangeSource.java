package app.sheet.names;

/**
 * SheetRangeSource of the sheet (app.sheet.names).
 */
public class SheetRangeSource {
    private Object sheet;

    public SheetRangeSource(Object sheet) {
        this.sheet = sheet;
    }
}

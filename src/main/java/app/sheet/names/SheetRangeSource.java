package app.sheet.names;

/**
 * SheetRangeSource of the sheet (app.sheet.names).
 */
public class SheetRangeSource {
    private Object p0;

    public SheetRangeSource(Object p0) {
        this.p0 = p0;
    }
}

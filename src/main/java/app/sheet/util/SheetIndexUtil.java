package app.sheet.util;

/**
 * SheetIndexUtil of the sheet (app.sheet.util).
 */
public class SheetIndexUtil {

    /**
     * The cell border type for a line type of the border dialog. The dialog lists the cells' own
     * line types (0 none, then thin, medium, dashed, ...), so the type carries over as it is.
     */
    public static int toColumnBorderType(int lineType) {
        return lineType;
    }
}

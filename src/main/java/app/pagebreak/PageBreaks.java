package app.pagebreak;

import app.model.sheet.SheetModel;

/**
 * Class page breaks used by the sheet program.
 */
public class PageBreaks {
    public static Object forSheet(SheetModel activeSheet) {
        return null;
    }
}

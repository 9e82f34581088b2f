package app.util;

/**
 * Class doc util used by the sheet program.
 */
public class DocUtil {
    public static int getFileType(String stringValue) {
        return 0;
    }

    /** The sheet this helper refreshes (null for the static uses). */
    private final app.model.sheet.SheetModel sheet;

    public DocUtil() {
        this(null);
    }

    public DocUtil(app.model.sheet.SheetModel sheet) {
        this.sheet = sheet;
    }

    /** Repaints the views of the sheet's workbook after a layout change (page breaks, scale). */
    public void refresh() {
        if (sheet != null && sheet.getWorkbook() != null) {
            sheet.getWorkbook().refreshView();
        }
    }

    public static void refresh(Object objectValue) {
    }
}

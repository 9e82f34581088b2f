package base.resource.text.labels;

/**
 * Short label texts of the program (names given to new books, sheets and the like).
 */
public final class Labels {

    /** Label texts by index; index 5 is the prefix of new sheet names ("\u5de5\u4f5c\u8868", as SheetTable names copies). */
    public static String[] texts = {"Book", "Chart", "Page", "Column", "Row", "\u5de5\u4f5c\u8868", "Table", "Area"};

    private Labels() {
    }
}

package app.office.text.search;

/**
 * Class text search used by the sheet program.
 */
public class TextSearch {
    public static int[] find(String text, String searchTarget, boolean flag, boolean flag2, boolean flag3, boolean flag4, int n) {
        return null;
    }
}

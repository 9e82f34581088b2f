package emo.file.print;

/**
 * Printing: the print util class keeps the page and print settings it is given.
 */
public class PrintUtil {
    public static final int SIZE_SMALL = 1;
    public static final int MARGIN_SMALL = 2;
    public static final int SIZE_MEDIUM = 3;
    public static final int MARGIN_MEDIUM = 4;
    public static final int MARGIN_LARGE = 5;

    public static int[] parsePages(Object value, int firstPage, int pageCount) {
        return null;
    }
}

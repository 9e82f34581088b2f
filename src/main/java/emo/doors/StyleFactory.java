package emo.doors;

/**
 * The style factory of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleFactory {
    /**
     * The style key in book {@code targetBook} of style key {@code key} of book {@code sourceBook} (kind {@code kind}, flags {@code flags}). Books are named
     * only by id here, without their style tables, so the key is handed back as it is: right within
     * one book; between books the caller's tables would be needed (DocumentModel.transferAttribute).
     */
    public static int buildStyle(String sourceBook, String targetBook, int kind, int key, int flags) {
        return key;
    }
}

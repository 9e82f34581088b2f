package emo.doors;

/**
 * The style factory of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleFactory {
    /**
     * The style key in book text2 of style key n2 of book text1 (kind n1, flags n3). Books are named
     * only by id here, without their style tables, so the key is handed back as it is: right within
     * one book; between books the caller's tables would be needed (DocumentModel.transferAttribute).
     */
    public static int buildStyle(String text1, String text2, int n1, int n2, int n3) {
        return n2;
    }
}

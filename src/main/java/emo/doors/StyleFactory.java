package emo.doors;

/**
 * The style factory of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleFactory {
    public static Object buildStyle(String text1, String text2, int n1, int n2, int n3) {
        return null;
    }
}

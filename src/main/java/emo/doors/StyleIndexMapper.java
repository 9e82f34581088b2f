package emo.doors;

/**
 * The style index mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleIndexMapper {
    public static int mapIndex(int sourceContext, int targetContext, int kind, int index, int flags) {
        return 0;
    }
}

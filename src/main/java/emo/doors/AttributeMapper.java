package emo.doors;

/**
 * The attribute mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeMapper {
    public static int mapIndex(Object value1, Object value2, int n1, int n2, int n3) {
        return 0;
    }
}

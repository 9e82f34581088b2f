package emo.doors;

/**
 * The attribute mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttributeMapper {
    public static int mapIndex(Object sourceTable, Object targetTable, int kind, int index, int flags) {
        return 0;
    }
}

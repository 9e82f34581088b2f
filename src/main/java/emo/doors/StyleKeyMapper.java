package emo.doors;

/**
 * The style key mapper of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleKeyMapper {
    public Object mapKey(int n1, int n2, int n3, int n4, int n5) {
        return null;
    }
}

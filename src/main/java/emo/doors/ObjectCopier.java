package emo.doors;

import java.util.Vector;

/**
 * The object copier of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ObjectCopier {
    public static int copy(Object value1, int n1, int n2, Object value2, int n3, int n4, int n5) {
        return 0;
    }

    public static Object deepCopy(Vector vector) {
        return null;
    }
}

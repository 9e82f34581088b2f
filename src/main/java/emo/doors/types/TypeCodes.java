package emo.doors.types;

/**
 * The class type of TypeCodes.
 */
public class TypeCodes {
    public static int codeOf(Object value) {
        return 0;
    }
}

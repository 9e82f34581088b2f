package emo.doors.types;

/**
 * The type codes of the spreadsheet: the type id of a value's class (or of a class), as the
 * class registry numbers them (Integer -1879048207, String -1879048201 ...).
 */
public class TypeCodes {
    public static int codeOf(Object value) {
        if (value == null) {
            return 0;
        }
        return emo.doors.typeregistry.ClassIdRegistry.idOfClass(value instanceof Class ? (Class<?>) value : value.getClass());
    }
}

package app.sheet.formula.value;

import emo.doors.value.CellValue;
import java.util.HashMap;
import java.util.Map;

/**
 * A formula value that carries only a kind code; one shared instance per code.
 */
public class TypedValue extends CellValue {
    private static final Map<Integer, TypedValue> VALUES = new HashMap<>();

    /** The kind code of the value, such as 7 or 13 for the error kinds ValueUtils keeps. */
    public final int typeCode;

    private TypedValue(int typeCode) {
        super((short) typeCode, false);
        this.typeCode = typeCode;
    }

    /** The shared value of a kind code. */
    public static synchronized TypedValue of(int typeCode) {
        TypedValue value = VALUES.get(typeCode);
        if (value == null) {
            value = new TypedValue(typeCode);
            VALUES.put(typeCode, value);
        }
        return value;
    }

    public int getTypeCode() {
        return typeCode;
    }
}

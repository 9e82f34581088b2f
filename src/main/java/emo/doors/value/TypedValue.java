package emo.doors.value;

/**
 * The class type of TypedValue.
 */
public class TypedValue {
    private int kind;

    public int getKind() {
        return kind;
    }
}

package emo.doors.value;

/**
 * The class type of TypedValue.
 */
public class TypedValue {
}

package emo.doors.types;

/**
 * The class type of TypeCodes.
 */
public class TypeCodes {
}

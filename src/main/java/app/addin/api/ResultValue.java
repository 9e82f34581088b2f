/*
 * Holds one add-in value tagged by an int type code, with a separate field for each kind of
 * payload. Only the field that matches the type is meaningful. toText turns any object, including
 * one of these values, into its display text.
 */
package app.addin.api;

import app.ref.CellRefCopy;

/**
 * A value passed to or returned by an add-in function: its type (0 number, 1 integer, 2 text,
 * 3 reference, 5 boolean, 6 matrix) and the value of that type.
 */
public class ResultValue {

    /**
     * Defaults to 0, so a fresh value is the number 0.0.
     */
    private int type;
    private double number;
    private String string;
    private CellRefCopy reference;
    private ResultValue[][] matrix;
    private boolean booleanValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public CellRefCopy getReference() {
        return reference;
    }

    public void setReference(CellRefCopy reference) {
        this.reference = reference;
    }

    public ResultValue[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(ResultValue[][] matrix) {
        this.matrix = matrix;
    }

    public boolean getBoolean() {
        return booleanValue;
    }

    public void setBoolean(boolean value) {
        this.booleanValue = value;
    }

    /** The value as text. */
    public static String toText(Object value) {
        // Objects that are not a ResultValue are rendered with String.valueOf, and null becomes
        // empty text.
        if (value instanceof ResultValue) {
            ResultValue v = (ResultValue) value;
            switch (v.type) {
                case 0:
                    return String.valueOf(v.number);
                case 1:
                    // The cast truncates toward zero, so a stored 3.9 prints as "3". Type 0 would
                    // print the same value as "3.9".
                    return String.valueOf((long) v.number);
                case 2:
                    return v.string == null ? "" : v.string;
                case 5:
                    return v.booleanValue ? "TRUE" : "FALSE";
                // Types 3 and 6 and any unknown code render as empty text. The reference and
                // matrix fields are never turned into text.
                default:
                    return "";
            }
        }
        return value == null ? "" : String.valueOf(value);
    }
}

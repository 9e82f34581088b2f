package app.addin.api;

import app.ref.CellRefCopy;

/**
 * Result value.
 */
public class ResultValue {

    private int type;
    private String string;
    private CellRefCopy reference;
    private ResultValue[][] matrix;
    private int number;
    private Object booleanValue;

    public void setType(int i) {
        this.type = i;
    }

    public void setString(String text) {
        this.string = text;
    }

    public void setReference(CellRefCopy cellRefCopy) {
        this.reference = cellRefCopy;
    }

    public void setMatrix(ResultValue[][] resultValuess) {
        this.matrix = resultValuess;
    }

    public void setNumber(double d) {
        this.number = d;
    }

    public void setBoolean(Object value) {
        this.booleanValue = value;
    }

    public int getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public String getString() {
        return string;
    }

    public CellRefCopy getReference() {
        return reference;
    }

    public Object getBoolean() {
        return booleanValue;
    }
}

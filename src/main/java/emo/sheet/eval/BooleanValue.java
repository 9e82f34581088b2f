package emo.sheet.eval;

/**
 * The class type of BooleanValue.
 */
public class BooleanValue {
    public Object value;
}

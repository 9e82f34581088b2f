package emo.sheet.eval;

/**
 * The boolean value of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BooleanValue {
    public Object value;
}

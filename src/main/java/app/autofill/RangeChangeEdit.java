package app.autofill;

/**
 * Range change edit.
 */
public class RangeChangeEdit {


}

package app.common;

/**
 * Values that stand for special cell contents in comparisons; a blank cell compares as the empty
 * text.
 */
public class CellConstants {

    /** The value of a blank cell in comparisons. */
    public static final String BLANK = "";
}

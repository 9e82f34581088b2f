package app.common;

/**
 * Cell constants.
 */
public class CellConstants {

    public static final int BLANK = 1;
}

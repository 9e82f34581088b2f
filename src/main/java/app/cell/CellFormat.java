package app.cell;

/**
 * Cell format.
 */
public class CellFormat {

    public int formatIndex;
}

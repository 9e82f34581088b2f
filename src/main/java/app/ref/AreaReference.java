package app.ref;

/**
 * Class area reference used by the sheet program.
 */
public class AreaReference {
    public int row;
    public int column;
    public int sheetName;
    public boolean firstSheet;
    public int lastSheet;

}

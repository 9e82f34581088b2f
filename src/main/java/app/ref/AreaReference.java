package app.ref;

/**
 * Class area reference used by the sheet program.
 */
public class AreaReference {
    public int row;
    public int column;
    public String sheetName;
    public int firstSheet;
    public int lastSheet;

}

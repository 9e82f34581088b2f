package app.ref;

/**
 * Class cell ref copy used by the sheet program.
 */
public class CellRefCopy {
    public String sheetName;
    public String filePath;
    public int startRow;
    public boolean startRowAbsolute;
    public int startColumn;
    public boolean startColumnAbsolute;
    public int endRow;
    public boolean endRowAbsolute;
    public int endColumn;
    public boolean endColumnAbsolute;
    public String endSheetName;

}

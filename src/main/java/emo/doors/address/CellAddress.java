package emo.doors.address;

import emo.system.AppContext;

/**
 * The class type of CellAddress.
 */
public class CellAddress {
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    private String bookName;
    private int startCol;
    private int endCol;
    private String sheetName;
    private int sheetIndex;
    private int bookPath;
    private int row;
    private int column;
    private int startSheet;
    private Object path;
    private String fileName;
    private String bookKey;
    private int name;
    private int endSheet;
    private Object bookId;
    private int directory;
    private int sheetId;
    private String sheetKey;
    private int rowCount;
    private int columnCount;
    private String documentName;
    private boolean sheet;
    private boolean range;
    private Object row1;
    private boolean rowRel;
    private Object col1;
    private boolean colRel;
    private Object row2;
    private boolean row2Rel;
    private Object col2;
    private boolean col2Rel;
    private String startText;
    private String endText;
    private String tableName;
    private boolean absoluteStartRow;
    private boolean absoluteStartColumn;
    private boolean absoluteEndRow;
    private boolean absoluteEndColumn;
    private Object filePath;
    private Object externalRef;
    private Object sheetRef;
    private boolean startRowAbsolute;
    private boolean startColumnAbsolute;
    private boolean endRowAbsolute;
    private boolean endColumnAbsolute;

    public CellAddress(int a0, int a1, int a2, int a3, int a4, int a5, String a6, String a7) {
    }

    public CellAddress() {
    }


    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public String getBookName() {
        return bookName;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndCol() {
        return endCol;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setEndRow(int n) {
        this.endRow = n;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getBookPath() {
        return bookPath;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getStartSheet() {
        return startSheet;
    }

    public Object getPath() {
        return path;
    }

    public int getSheetIndex(AppContext appContext) {
        return 0;
    }

    public String getFileName() {
        return fileName;
    }

    public void setEndSheet(int n) {
        this.endSheet = n;
    }

    public void setEndColumn(int n) {
        this.endColumn = n;
    }

    public String getBookKey() {
        return bookKey;
    }

    public int getName() {
        return name;
    }

    public int getEndSheet() {
        return endSheet;
    }

    public void setStartSheet(int n) {
        this.startSheet = n;
    }

    public void setStartRow(int n) {
        this.startRow = n;
    }

    public void setStartColumn(int n) {
        this.startColumn = n;
    }

    public void setBookName(String text) {
        this.bookName = text;
    }

    public Object getBookId() {
        return bookId;
    }

    public int getDirectory() {
        return directory;
    }

    public int getSheetId() {
        return sheetId;
    }

    public String getSheetKey() {
        return sheetKey;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setSheetName(String text) {
        this.sheetName = text;
    }

    public int getSheetId(AppContext appContext) {
        return 0;
    }

    public void setSheetId(int n) {
        this.sheetId = n;
    }

    public String getDocumentName() {
        return documentName;
    }

    public boolean hasSheet() {
        return sheet;
    }

    public boolean isRange() {
        return range;
    }

    public void setAbsoluteStartRow(boolean flag) {
        this.absoluteStartRow = flag;
    }

    public void setAbsoluteStartColumn(boolean flag) {
        this.absoluteStartColumn = flag;
    }

    public void setAbsoluteEndRow(boolean flag) {
        this.absoluteEndRow = flag;
    }

    public void setAbsoluteEndColumn(boolean flag) {
        this.absoluteEndColumn = flag;
    }

    public void setFilePath(Object value) {
        this.filePath = value;
    }

    public Object getRow1() {
        return row1;
    }

    public boolean isRowRel() {
        return rowRel;
    }

    public Object getCol1() {
        return col1;
    }

    public boolean isColRel() {
        return colRel;
    }

    public Object getRow2() {
        return row2;
    }

    public boolean isRow2Rel() {
        return row2Rel;
    }

    public Object getCol2() {
        return col2;
    }

    public boolean isCol2Rel() {
        return col2Rel;
    }

    public String getStartText() {
        return startText;
    }

    public String getEndText() {
        return endText;
    }

    public String getTableName() {
        return tableName;
    }

    public void setEndCol(int n) {
        this.endCol = n;
    }

    public void setRow(int n) {
        this.row = n;
    }

    public void setColumn(int n) {
        this.column = n;
    }

    public void setBookPath(int n) {
        this.bookPath = n;
    }

    public void setExternalRef(Object value) {
        this.externalRef = value;
    }

    public void setSheetRef(Object value) {
        this.sheetRef = value;
    }

    public void setStartRowAbsolute(boolean flag) {
        this.startRowAbsolute = flag;
    }

    public void setStartColumnAbsolute(boolean flag) {
        this.startColumnAbsolute = flag;
    }

    public void setEndRowAbsolute(boolean flag) {
        this.endRowAbsolute = flag;
    }

    public void setEndColumnAbsolute(boolean flag) {
        this.endColumnAbsolute = flag;
    }

    public String getSheetName(Object value) {
        return null;
    }
}

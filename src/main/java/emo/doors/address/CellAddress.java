package emo.doors.address;

import emo.system.AppContext;

/**
 * A cell or range address as written in a formula or a dialog: the sheets it spans, its first
 * and last row and column, whether each bound is absolute, and the book, file and sheet names
 * that qualify it. Several callers use other names for the same bounds (row and row1 for the
 * start row, col1 and startCol for the start column, row2 and col2 for the end); they all read
 * and write the same fields. A bound of -1 means the address does not limit that side.
 */
public class CellAddress implements Cloneable {
    private int startSheet = -1;
    private int endSheet = -1;
    private int startRow = -1;
    private int startColumn = -1;
    private int endRow = -1;
    private int endColumn = -1;
    private boolean startRowAbsolute;
    private boolean startColumnAbsolute;
    private boolean endRowAbsolute;
    private boolean endColumnAbsolute;
    private String startText;
    private String endText;
    private String sheetName;
    private String bookName;
    private String fileName;
    private Object filePath;
    /** The directory of the book the address names, "C:\\dir\\" for "C:\\dir\\[Book.xls]Sheet1". */
    private String bookPath;
    private int sheetId = -1;
    private String tableName;
    private Object externalRef;
    private Object sheetRef;

    public CellAddress() {
    }

    /** An address over sheets {@code startSheet}..{@code endSheet}; the texts are as written. */
    public CellAddress(int startSheet, int endSheet, int startRow, int startColumn, int endRow, int endColumn,
            String startText, String endText) {
        this.startSheet = startSheet;
        this.endSheet = endSheet;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.startText = startText;
        this.endText = endText;
    }

    /** An address over sheets {@code startSheet}..{@code endSheet}; {@code kind} and {@code flags} are kept as 0. */
    public CellAddress(int startSheet, int endSheet, int kind, int flags, int startRow, int startColumn,
            int endRow, int endColumn) {
        this(startSheet, endSheet, startRow, startColumn, endRow, endColumn, null, null);
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int row) {
        this.startRow = row;
    }

    public int getRow() {
        return startRow;
    }

    public void setRow(int row) {
        this.startRow = row;
    }

    public int getRow1() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int column) {
        this.startColumn = column;
    }

    public int getStartCol() {
        return startColumn;
    }

    public int getColumn() {
        return startColumn;
    }

    public void setColumn(int column) {
        this.startColumn = column;
    }

    public int getCol1() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int row) {
        this.endRow = row;
    }

    public int getRow2() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int column) {
        this.endColumn = column;
    }

    public int getEndCol() {
        return endColumn;
    }

    public void setEndCol(int column) {
        this.endColumn = column;
    }

    public int getCol2() {
        return endColumn;
    }

    /** Rows the address spans; 0 when a row bound is open. */
    public int getRowCount() {
        return startRow < 0 || endRow < 0 ? 0 : Math.abs(endRow - startRow) + 1;
    }

    public int getColumnCount() {
        return startColumn < 0 || endColumn < 0 ? 0 : Math.abs(endColumn - startColumn) + 1;
    }

    /** True when the address covers more than one cell. */
    public boolean isRange() {
        return endRow >= 0 && endColumn >= 0 && (endRow != startRow || endColumn != startColumn);
    }

    public int getStartSheet() {
        return startSheet;
    }

    public void setStartSheet(int sheet) {
        this.startSheet = sheet;
    }

    public int getEndSheet() {
        return endSheet;
    }

    public void setEndSheet(int sheet) {
        this.endSheet = sheet;
    }

    public int getSheetIndex() {
        return startSheet;
    }

    /** Where the sheet of the id set now is in the context's book (sheets inserted before it move it), else the start sheet. */
    public int getSheetIndex(AppContext context) {
        app.model.sheet.SheetModel sheet = sheetId < 0 || context == null || context.getWorkbook() == null ? null : context.getWorkbook().getSheetById(sheetId);
        return sheet == null ? startSheet : sheet.getIndex();
    }

    /** True when the address names its sheet (a resolved address of the sheet it was read on has its start sheet only). */
    public boolean hasSheet() {
        return sheetName != null || sheetRef != null;
    }

    public String getSheetName() {
        return sheetName;
    }

    /** The sheet name; for an address naming none, the name of the sheet of its id in the context's document (or the program's active one). */
    public String getSheetName(Object context) {
        if (context instanceof AppContext) {
            context = ((AppContext) context).getBook();
        }
        app.model.sheet.SheetModel sheet = sheetName != null || sheetId < 0 || !(context instanceof emo.doors.DocumentModel) ? null : ((emo.doors.DocumentModel) context).getWorkbook().getSheetById(sheetId);
        return sheet == null ? sheetName : sheet.getName();
    }

    public void setSheetName(String name) {
        this.sheetName = name;
    }

    public String getSheetKey() {
        return sheetName == null ? null : sheetName.toUpperCase();
    }

    public int getSheetId() {
        return sheetId;
    }

    /** The sheet the address names: the id set, else its first sheet's position. */
    public int getSheetId(AppContext context) {
        return sheetId >= 0 ? sheetId : startSheet;
    }

    /** The sheet the address names, as the context resolves it: the id set, else its start sheet. */
    public int resolveSheetId(AppContext context) {
        return sheetId >= 0 ? sheetId : startSheet;
    }

    public void setSheetId(int id) {
        this.sheetId = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String name) {
        this.bookName = name;
    }

    public String getBookKey() {
        return bookName == null ? null : bookName.toUpperCase();
    }

    public String getBookId() {
        return bookName;
    }

    public String getDocumentName() {
        return bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String path) {
        this.bookPath = path;
    }

    /** The file name of the address's book, "" when it names none. */
    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public void setFilePath(Object path) {
        this.filePath = path;
        if (path != null) {
            String text = path.toString();
            int slash = Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\'));
            this.fileName = text.substring(slash + 1);
        }
    }

    /** The folder of the book the address names, "" for the open book. */
    public String getPath() {
        if (filePath == null) {
            return "";
        }
        String text = filePath.toString();
        return text.substring(0, Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')) + 1);
    }

    /** The folder part of the file path (with its last separator), "" when there is none. */
    public String getDirectory() {
        if (filePath == null) {
            return "";
        }
        String text = filePath.toString();
        return text.substring(0, Math.max(text.lastIndexOf('/'), text.lastIndexOf('\\')) + 1);
    }

    /** The file name of the book the address names, "" for the open book (getPath() + getName() is its file). */
    public String getName() {
        return fileName == null ? "" : fileName;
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

    public void setTableName(String name) {
        this.tableName = name;
    }

    public void setExternalRef(Object ref) {
        this.externalRef = ref;
    }

    public Object getExternalRef() {
        return externalRef;
    }

    public void setSheetRef(Object ref) {
        this.sheetRef = ref;
    }

    public Object getSheetRef() {
        return sheetRef;
    }

    public void setAbsoluteStartRow(boolean flag) {
        this.startRowAbsolute = flag;
    }

    public void setStartRowAbsolute(boolean flag) {
        this.startRowAbsolute = flag;
    }

    public void setAbsoluteStartColumn(boolean flag) {
        this.startColumnAbsolute = flag;
    }

    public void setStartColumnAbsolute(boolean flag) {
        this.startColumnAbsolute = flag;
    }

    public void setAbsoluteEndRow(boolean flag) {
        this.endRowAbsolute = flag;
    }

    public void setEndRowAbsolute(boolean flag) {
        this.endRowAbsolute = flag;
    }

    public void setAbsoluteEndColumn(boolean flag) {
        this.endColumnAbsolute = flag;
    }

    public void setEndColumnAbsolute(boolean flag) {
        this.endColumnAbsolute = flag;
    }

    /** True when the start row is relative (not marked absolute). */
    public boolean isRowRel() {
        return !startRowAbsolute;
    }

    public boolean isColRel() {
        return !startColumnAbsolute;
    }

    public boolean isRow2Rel() {
        return !endRowAbsolute;
    }

    public boolean isCol2Rel() {
        return !endColumnAbsolute;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}

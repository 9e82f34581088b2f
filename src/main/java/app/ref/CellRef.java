package app.ref;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.view.model.WorkbookModel;
import emo.doors.BookRegistry;
import emo.doors.DocumentManager;
import emo.doors.FilterContext;
import emo.doors.value.CellValue;

/**
 * Class cell ref used by the sheet program.
 */
public class CellRef implements Cloneable {
    public int startRow;
    public int row1;
    public int col1;
    public int endRow;
    public int row2;
    public int col2;
    public String sheetName;
    public int startColumn;
    public int startCol;
    public int firstRow;
    public int endColumn;
    public String bookName;
    public boolean startRowAbsolute;
    public int lastRow;
    public int endCol;
    public String bookPath;
    public boolean endRowAbsolute;
    public int firstColumn;
    public String startText;
    public boolean startColumnAbsolute;
    public boolean endColumnAbsolute;
    public int row;
    public int firstCol;
    public int lastCol;
    public boolean rowAbs;
    public boolean colAbs;
    public int refIndex;
    public int lastColumn;
    public boolean startColAbsolute;
    public String fileName;
    public boolean firstRowAbsolute;
    public boolean lastRowAbsolute;
    public String name;
    public int column;
    public boolean row2Abs;
    public boolean col2Abs;
    public String endSheetName;
    public boolean endColAbsolute;
    public boolean firstColAbsolute;
    public boolean lastColAbsolute;
    public String startFlags;
    public String endFlags;
    public String tableName;
    public String endText;
    public boolean rowRel;
    public boolean colRel;
    public int sheetIndex;
    public String lastSheetName;
    public String directory;
    public int col;
    public boolean row2Rel;
    public boolean col2Rel;
    public Object sheetRef;
    public Object externalRef;
    public String path;
    public String errorText;
    public String definedName;
    public boolean firstColumnAbsolute;
    public boolean lastColumnAbsolute;
    public String text;
    public String prefix = "";
    public int linkIndex;
    public String sourceText;
    public Object sheet;
    public Object extra;
    public String unsupportedText;
    public Workbook documentName;
    public WorkbookModel bookRef;
    public String attributes;
    public String options;
    int type;
    short kind;

    public CellRef() {
    }

    public CellRef(int row, boolean flag, int col, boolean flag2) {
        this.row = row;
        this.col = col;
    }

    public short getType() {
        return (short) type;
    }

    public void reset() {
        startRow = endRow = firstRow = lastRow = row1 = row2 = row = 0;
        startColumn = endColumn = firstColumn = lastColumn = col1 = col2 = startCol = endCol = firstCol = lastCol = column = col = 0;
        sheetName = endSheetName = bookName = bookPath = fileName = directory = name = null;
        type = 0;
    }

    /** The sheet the reference names, or activeSheet when it names none. */
    /** The first sheet the reference names, or activeSheet when it names none. */
    public int findStartSheet(int activeSheet) {
        return getSheetIndex(activeSheet);
    }

    /** The last sheet the reference names, or activeSheet when it names none. */
    public int findEndSheet(int activeSheet) {
        return getSheetIndex(activeSheet);
    }

    public int getSheetIndex(int activeSheet) {
        return sheetIndex < 0 ? activeSheet : sheetIndex;
    }

    public int getSheetIndex(FilterContext fc) {
        return sheetIndex;
    }

    public int getSheetIndex(BookRegistry books) {
        return sheetIndex;
    }

    public static CellRef fromValue(CellValue element, SheetModel sheet) {
        return null;
    }

    public int getStartSheet(DocumentManager documents) {
        return sheetIndex;
    }

    public int getStartSheet(FilterContext filter) {
        return sheetIndex;
    }

    public int getEndSheet(DocumentManager documents) {
        return sheetIndex;
    }

    public int getEndSheet(FilterContext filter) {
        return sheetIndex;
    }

    public int getFirstSheet(FilterContext filter) {
        return sheetIndex;
    }

    public int getLastSheet(FilterContext filter) {
        return sheetIndex;
    }

    public void normalize() {
        if (startRow > endRow) {
            int t = startRow;
            startRow = endRow;
            endRow = t;
        }
        if (startColumn > endColumn) {
            int t = startColumn;
            startColumn = endColumn;
            endColumn = t;
        }
    }

    public CellValue toToken() {
        return null;
    }

    public void load(CellValue firstToken, SheetModel sheet) {
    }

    public int kind() {
        return startRow == endRow && startColumn == endColumn ? 0 : 1;
    }

    public byte[] toBytes() {
        return null;
    }

    public int getSheetId(FilterContext doc) {
        return sheetIndex;
    }

    /** The sheet the reference is on. */
    public int getSheetId() {
        return sheetIndex;
    }

    public String getBookName(SheetModel view) {
        return bookName;
    }

    public boolean sameArea(CellRef secondRef) {
        return secondRef != null && secondRef.startRow == startRow && secondRef.endRow == endRow && secondRef.startColumn == startColumn && secondRef.endColumn == endColumn;
    }

    public static CellRef from(CellValue target, SheetModel model) {
        return null;
    }

    public short getKind() {
        return kind;
    }

    public boolean sameAs(CellRef secondRef) {
        return sameArea(secondRef) && java.util.Objects.equals(secondRef.sheetName, sheetName) && java.util.Objects.equals(secondRef.bookName, bookName);
    }

    public int getLastSheetIndex(BookRegistry books) {
        return sheetIndex;
    }

    public int getLastSheetIndex(FilterContext context) {
        return sheetIndex;
    }

    public static CellRef fromToken(CellValue token, Object objectValue) {
        return null;
    }

    public void update() {
    }

    public void readStream(CellValue stream, SheetModel sheet) {
    }

    public void readBytes(byte[] bytes, int offset, SheetModel fmt, int extra) {
    }

    public int getBookIndex(Object objectValue) {
        return 0;
    }

    /** A field-by-field copy, so a shared parser result can be kept. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}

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
public class CellRef {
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
    public Object prefix;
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

    public CellRef(int n, boolean flag, int n2, boolean flag2) {
        this.startRow = n;
        this.startRowAbsolute = flag;
        this.row1 = n2;
        this.endRowAbsolute = flag2;
    }

    public int getType() {
        return type;
    }

    public void reset() {
        startRow = endRow = firstRow = lastRow = row1 = row2 = row = 0;
        startColumn = endColumn = firstColumn = lastColumn = col1 = col2 = startCol = endCol = firstCol = lastCol = column = col = 0;
        sheetName = endSheetName = bookName = bookPath = fileName = directory = name = null;
        type = 0;
    }

    public int getSheetIndex(FilterContext filterContext) {
        return 0;
    }

    public int getSheetIndex(BookRegistry bookRegistry) {
        return 0;
    }

    public static CellRef fromValue(CellValue cellValue, SheetModel sheetModel) {
        return null;
    }

    public int getStartSheet(DocumentManager documentManager) {
        return 0;
    }

    public int getStartSheet(FilterContext filterContext) {
        return 0;
    }

    public int getEndSheet(DocumentManager documentManager) {
        return 0;
    }

    public int getEndSheet(FilterContext filterContext) {
        return 0;
    }

    public int getFirstSheet(FilterContext filterContext) {
        return 0;
    }

    public int getLastSheet(FilterContext filterContext) {
        return 0;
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

    public void load(CellValue cellValue, SheetModel sheetModel) {
    }

    public int kind() {
        return startRow == endRow && startColumn == endColumn ? 0 : 1;
    }

    public byte[] toBytes() {
        return null;
    }

    public int getSheetId(FilterContext filterContext) {
        return 0;
    }

    public String getBookName(SheetModel sheetModel) {
        return null;
    }

    public boolean sameArea(CellRef cellRef) {
        return cellRef != null && cellRef.startRow == startRow && cellRef.endRow == endRow && cellRef.startColumn == startColumn && cellRef.endColumn == endColumn;
    }

    public static CellRef from(CellValue cellValue, SheetModel sheetModel) {
        return null;
    }

    public short getKind() {
        return kind;
    }

    public boolean sameAs(CellRef cellRef) {
        return sameArea(cellRef) && java.util.Objects.equals(cellRef.sheetName, sheetName) && java.util.Objects.equals(cellRef.bookName, bookName);
    }

    public int getLastSheetIndex(BookRegistry bookRegistry) {
        return 0;
    }

    public int getLastSheetIndex(FilterContext filterContext) {
        return 0;
    }

    public static CellRef fromToken(CellValue cellValue, Object objectValue) {
        return null;
    }

    public void update() {
    }

    public void readStream(CellValue cellValue, SheetModel sheetModel) {
    }

    public void readBytes(byte[] bytes, int n, SheetModel sheetModel, int n2) {
    }

    public int getBookIndex(Object objectValue) {
        return 0;
    }
}

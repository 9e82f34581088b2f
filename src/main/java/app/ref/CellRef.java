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

    public CellRef(int row, boolean rowAbs, int col, boolean colAbs) {
        this.row = row;
        this.col = col;
    }

    public short getType() {
        return (short) type;
    }

    public void reset() {
        startRow = endRow = firstRow = lastRow = row1 = row2 = row = 0;
        startColumn = endColumn = firstColumn = lastColumn = col1 = col2 = startCol = endCol = firstCol = lastCol = column = col = 0;
        fileName = directory = name = null;
        // no sheet, book or error: empty texts, as the readers test them ("" and length 0)
        sheetName = endSheetName = lastSheetName = bookName = bookPath = errorText = "";
        // a parse leaves row2/col2 at -1 when the text had no second corner (see kind)
        row2 = col2 = -1;
        sheetIndex = -1;
        sourceText = startText = endText = tableName = null;
        type = 0;
    }

    /** The first sheet the reference names, or activeSheet when it names none. */
    public int findStartSheet(int activeSheet) {
        return getSheetIndex(activeSheet);
    }

    /** The last sheet the reference names, or activeSheet when it names none. */
    public int findEndSheet(int activeSheet) {
        int end = namedSheet(lastSheetName);
        return end >= 0 ? end : getSheetIndex(activeSheet);
    }

    /** The sheet the reference names, or activeSheet when it names none. */
    public int getSheetIndex(int activeSheet) {
        return sheetIndex < 0 ? activeSheet : sheetIndex;
    }

    public int getSheetIndex(FilterContext fc) {
        return sheetIndex;
    }

    public int getSheetIndex(BookRegistry books) {
        return sheetIndex;
    }

    /**
     * The reference a reference token names (a cell, an area, or either on named sheets), with
     * its sheet name for a sheet-qualified one; null for a token that is no reference.
     */
    public static CellRef fromValue(CellValue element, SheetModel sheet) {
        CellRef ref = new CellRef();
        ref.sheetIndex = -1;
        // a reference of its own sheet names no book, path or sheet (empty, as the callers read them)
        ref.bookName = ref.bookPath = ref.sheetName = "";
        ref.sheet = sheet;
        if (element instanceof app.sheet.formula.token.operand.RefOperand) {
            app.sheet.formula.token.operand.RefOperand r = (app.sheet.formula.token.operand.RefOperand) element;
            ref.setArea(r.row, r.column, r.row, r.column);
            if (element instanceof app.sheet.calc.eval.value.NumberCell) {
                app.sheet.calc.eval.value.NumberCell n = (app.sheet.calc.eval.value.NumberCell) element;
                ref.setRelative(n.rowRelative, n.colRelative, n.rowRelative, n.colRelative);
            }
        } else if (element instanceof app.sheet.formula.parse.tokens.AreaRef) {
            app.sheet.formula.parse.tokens.AreaRef a = (app.sheet.formula.parse.tokens.AreaRef) element;
            ref.setArea(a.firstRow, a.firstCol, a.lastRow, a.lastCol);
            ref.setRelative(a.firstRowRelative, a.firstColRelative, a.lastRowRelative, a.lastColRelative);
        } else {
            return null;
        }
        ref.type = element.getType();
        int index = element instanceof app.sheet.formula.token.MultipleCell ? ((app.sheet.formula.token.MultipleCell) element).refIndex
                : element instanceof app.sheet.formula.token.MultipleAreaCell ? ((app.sheet.formula.token.MultipleAreaCell) element).refIndex : -1;
        ref.refIndex = index;
        // its kind as kind() gives it: 3 a cell, 4 a range (17 and 18 qualified by a sheet)
        ref.kind = (short) ((index >= 0 ? 14 : 0) + (ref.row == ref.lastRow && ref.col == ref.lastCol ? 3 : 4));
        if (index >= 0 && sheet != null && sheet.getWorkbook() != null) {
            // book name, book path, first sheet, last sheet
            String[] parts = sheet.getWorkbook().getRefParts(index);
            if (parts != null && parts.length > 3) {
                ref.bookName = parts[0];
                ref.bookPath = parts[1];
                ref.sheetName = parts[2];
                ref.endSheetName = ref.lastSheetName = parts[3];
                SheetModel named = parts[2] == null ? null : sheet.getWorkbook().findSheet(parts[2]);
                if (named != null) {
                    ref.sheetIndex = named.getIndex();
                }
            }
        }
        return ref;
    }

    /** Sets the area under each of the names the callers read. */
    private void setArea(int firstRow, int firstCol, int lastRow, int lastCol) {
        startRow = row1 = this.firstRow = row = firstRow;
        endRow = row2 = this.lastRow = lastRow;
        startColumn = startCol = col1 = this.firstColumn = this.firstCol = column = col = firstCol;
        endColumn = endCol = col2 = this.lastColumn = this.lastCol = lastCol;
    }

    /** Sets the corners' relative flags, and their absolute flags under each name, as readStream does. */
    private void setRelative(boolean firstRowRel, boolean firstColRel, boolean lastRowRel, boolean lastColRel) {
        rowRel = firstRowRel;
        colRel = firstColRel;
        row2Rel = lastRowRel;
        col2Rel = lastColRel;
        rowAbs = firstRowAbsolute = startRowAbsolute = !firstRowRel;
        colAbs = firstColumnAbsolute = firstColAbsolute = startColumnAbsolute = startColAbsolute = !firstColRel;
        row2Abs = lastRowAbsolute = endRowAbsolute = !lastRowRel;
        col2Abs = lastColumnAbsolute = lastColAbsolute = endColumnAbsolute = endColAbsolute = !lastColRel;
    }

    public int getStartSheet(DocumentManager documents) {
        return sheetIndex < 0 ? namedSheet(startText) : sheetIndex;
    }

    public int getStartSheet(FilterContext filter) {
        return sheetIndex < 0 ? namedSheet(startText) : sheetIndex;
    }

    public int getEndSheet(DocumentManager documents) {
        return sheetIndex < 0 ? namedSheet(endText) : sheetIndex;
    }

    public int getEndSheet(FilterContext filter) {
        return sheetIndex < 0 ? namedSheet(endText) : sheetIndex;
    }

    /**
     * The position of the sheet a parsed text names (startText or endText) in the book of the
     * sheet it was parsed on: -1 when it names none, -2 when no sheet has that name.
     */
    private int namedSheet(String name) {
        if (name == null || name.length() == 0 || !(sheet instanceof SheetModel)) {
            return -1;
        }
        SheetModel named = ((SheetModel) sheet).getWorkbook().findSheet(name);
        return named == null ? -2 : named.getIndex();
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
            firstRow = row1 = row = startRow;
            lastRow = row2 = endRow;
        }
        if (startColumn > endColumn) {
            int t = startColumn;
            startColumn = endColumn;
            endColumn = t;
            startCol = col1 = firstColumn = firstCol = column = col = startColumn;
            endCol = col2 = lastColumn = lastCol = endColumn;
        }
    }

    /**
     * The reference token the reference now stands for, as the parser makes it: a cell (3, 17 on
     * named sheets) or an area (4, 18), a sheet-qualified one keeping its reference index.
     */
    public CellValue toToken() {
        if (type == 17) {
            app.sheet.formula.parse.tokens.Ref3dToken t = new app.sheet.formula.parse.tokens.Ref3dToken(row1, col1, !rowAbs, !colAbs);
            t.setRefIndex(refIndex);
            return t;
        }
        if (type == 18) {
            app.sheet.formula.parse.tokens.Area3dToken t = new app.sheet.formula.parse.tokens.Area3dToken(row1, col1, row2, col2,
                    !rowAbs, !colAbs, !row2Abs, !col2Abs);
            t.setRefIndex(refIndex);
            return t;
        }
        if (type == 4) {
            return new app.sheet.calc.parse.token.CellOffsetValue(row1, col1, row2, col2, !rowAbs, !colAbs, !row2Abs, !col2Abs);
        }
        return new app.sheet.calc.eval.value.NumberCell(row1, col1, !rowAbs, !colAbs);
    }

    public void load(CellValue firstToken, SheetModel sheet) {
    }

    /**
     * What CellRefParser made of the text it parsed into this reference: 15 a name (107 one
     * qualified by a sheet), 3 a cell or 4 a range (17 and 18 qualified by a sheet). The corners
     * it parsed (row1/col1, and row2/col2 after a colon) are copied under the names the readers
     * use, and the type becomes the kind.
     */
    public int kind() {
        // an address that names no sheet or table leaves them empty (CellRefParser.fromSheetCell)
        boolean qualified = startText != null && !startText.isEmpty() || tableName != null && !tableName.isEmpty();
        if (sourceText != null) {
            type = qualified ? 107 : 15;
            return type;
        }
        boolean range = row2 >= 0 && col2 >= 0;
        if (!range) {
            row2 = row1;
            col2 = col1;
            row2Rel = rowRel;
            col2Rel = colRel;
        }
        startRow = firstRow = row = row1;
        endRow = lastRow = row2;
        startColumn = startCol = firstColumn = firstCol = column = col = col1;
        endColumn = endCol = lastColumn = lastCol = col2;
        startRowAbsolute = firstRowAbsolute = rowAbs = !rowRel;
        startColumnAbsolute = startColAbsolute = firstColumnAbsolute = firstColAbsolute = colAbs = !colRel;
        endRowAbsolute = lastRowAbsolute = row2Abs = !row2Rel;
        endColumnAbsolute = endColAbsolute = lastColumnAbsolute = lastColAbsolute = col2Abs = !col2Rel;
        type = qualified ? (range ? 18 : 17) : (range ? 4 : 3);
        return type;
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
        return fromValue(target, model);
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

    /**
     * For a reference made by hand (type 0, as reset leaves it): the corners set under the
     * writers' names (startRow/startCol, endRow/endCol: -1 or before the start for none, and their
     * absolute flags) are copied under the names the readers use (firstRow/firstCol,
     * lastRow/lastCol and theirs), and the type becomes 3 for a cell or 4 for a range. A
     * reference that a parse or a token made already has its type and is left as it is.
     */
    public void update() {
        if (type != 0) {
            return;
        }
        // an end of -1, or one before the start (reset leaves it at 0), is no second corner
        boolean single = endRow < startRow || endCol < startCol;
        int r2 = single ? startRow : endRow;
        int c2 = single ? startCol : endCol;
        firstRow = row1 = startRow;
        firstCol = firstColumn = col1 = startCol;
        lastRow = row2 = r2;
        lastCol = lastColumn = col2 = c2;
        firstRowAbsolute = startRowAbsolute;
        firstColAbsolute = firstColumnAbsolute = startColAbsolute;
        lastRowAbsolute = endRowAbsolute;
        lastColAbsolute = lastColumnAbsolute = endColAbsolute;
        type = r2 != startRow || c2 != startCol ? 4 : 3;
    }

    /**
     * Reads a reference token (3 and 17 a cell, 4 and 18 a range; 17 and 18 name their sheets by
     * the workbook's reference index) under the names the readers use: row1/col1 and
     * firstRow/firstColumn for the first corner, row2/col2 for the last; lastRow and lastColumn
     * are -1 for a single cell, and linkIndex is -1 when no sheet is named.
     */
    public void readStream(CellValue stream, SheetModel sheet) {
        reset();
        text = "";
        prefix = "";
        sheetIndex = -1;
        linkIndex = -1;
        refIndex = -1;
        this.sheet = sheet;
        type = stream == null ? 0 : stream.getType();
        if (stream instanceof app.sheet.calc.eval.value.NumberCell) {
            app.sheet.calc.eval.value.NumberCell t = (app.sheet.calc.eval.value.NumberCell) stream;
            row1 = row2 = firstRow = startRow = endRow = row = t.row;
            col1 = col2 = firstColumn = firstCol = startColumn = startCol = endColumn = endCol = col = column = t.col;
            lastRow = lastColumn = lastCol = -1;
            rowAbs = firstRowAbsolute = startRowAbsolute = !t.rowRelative;
            colAbs = firstColumnAbsolute = firstColAbsolute = startColumnAbsolute = startColAbsolute = !t.colRelative;
            rowRel = t.rowRelative;
            colRel = t.colRelative;
            if (stream instanceof app.sheet.formula.parse.tokens.Ref3dToken) {
                refIndex = linkIndex = ((app.sheet.formula.parse.tokens.Ref3dToken) stream).refIndex;
            }
        } else if (stream instanceof app.sheet.formula.parse.tokens.AreaRef) {
            app.sheet.formula.parse.tokens.AreaRef t = (app.sheet.formula.parse.tokens.AreaRef) stream;
            row1 = firstRow = startRow = row = t.firstRow;
            col1 = firstColumn = firstCol = startColumn = startCol = col = column = t.firstCol;
            row2 = lastRow = endRow = t.lastRow;
            col2 = lastColumn = lastCol = endColumn = endCol = t.lastCol;
            rowAbs = firstRowAbsolute = startRowAbsolute = !t.firstRowRelative;
            colAbs = firstColumnAbsolute = firstColAbsolute = startColumnAbsolute = startColAbsolute = !t.firstColRelative;
            row2Abs = lastRowAbsolute = endRowAbsolute = !t.lastRowRelative;
            col2Abs = lastColumnAbsolute = lastColAbsolute = endColumnAbsolute = endColAbsolute = !t.lastColRelative;
            rowRel = t.firstRowRelative;
            colRel = t.firstColRelative;
            row2Rel = t.lastRowRelative;
            col2Rel = t.lastColRelative;
            if (stream instanceof app.sheet.formula.parse.tokens.Area3dToken) {
                refIndex = linkIndex = ((app.sheet.formula.parse.tokens.Area3dToken) stream).refIndex;
            }
        }
        readRefParts(sheet);
    }

    /**
     * The names of a sheet-qualified reference (refIndex set by readStream) from the workbook's
     * reference entry (getRefParts: book name, book path, first sheet, last sheet): the sheet
     * names, the last only when it is another sheet, and the book only when it is another book.
     */
    private void readRefParts(SheetModel sheet) {
        if (refIndex < 0 || sheet == null || sheet.getWorkbook() == null) {
            return;
        }
        Workbook book = sheet.getWorkbook();
        String[] parts = book.getRefParts(refIndex);
        if (parts == null || parts.length < 4 || parts[2] == null) {
            return;
        }
        if (parts[0] != null && !parts[0].equals(book.getBookName())) {
            bookName = parts[0];
            bookPath = parts[1] == null ? "" : parts[1];
        }
        sheetName = parts[2];
        if (parts[3] != null && !parts[3].equals(parts[2])) {
            endSheetName = lastSheetName = parts[3];
        }
    }

    public void readBytes(byte[] bytes, int offset, SheetModel fmt, int extra) {
    }

    /** The position of the sheet the reference names, -1 when it names none (the current one). */
    public int getBookIndex(Object objectValue) {
        return refIndex >= 0 && sheetName != null && sheetIndex >= 0 ? sheetIndex : -1;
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

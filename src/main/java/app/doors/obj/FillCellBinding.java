package app.doors.obj;

import app.formula.FormulaRefUtil;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.SheetView;
import app.model.ref.RangeRef;
import app.ref.CellRef;
import app.ref.RangeRefEntry;
import app.ss.util.CellRefParser;
import emo.doors.CellRange;
import emo.doors.value.CellValue;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A region of cells filled from one formula: the sheet it lies on, the reference cell the
 * formula was written for, the rectangle firstRow..lastRow x firstColumn..lastColumn the formula
 * is shared over, and the state the fill code tracks (kind, scope, context, owner and the list
 * of dependent regions).
 */
public class FillCellBinding extends RangeDirtyRegion implements emo.doors.CloneableRange {

    public int kind;
    public int scope;
    public Object context;
    public Object owner;
    public ArrayList dependents = new ArrayList();

    private SheetModel sheet;
    private Object view;
    private int refRow;
    private int refColumn;
    private int firstRow;
    private int firstColumn;
    private int lastRow;
    private int lastColumn;
    private Formula formula;
    private int id = -1;
    private int state;

    public FillCellBinding(SheetModel sheet, int refRow, int refColumn, int firstRow, int firstColumn,
            int lastRow, int lastColumn, Formula formula) {
        this.sheet = sheet;
        this.view = sheet;
        init(refRow, refColumn, firstRow, firstColumn, lastRow, lastColumn, formula);
    }

    /** A region on a sheet's region model; the model is the view the region is registered in. */
    public FillCellBinding(SheetView view, int refRow, int refColumn, int firstRow, int firstColumn,
            int lastRow, int lastColumn, Formula formula) {
        this.view = view;
        this.sheet = view instanceof SheetModel ? (SheetModel) (Object) view : null;
        init(refRow, refColumn, firstRow, firstColumn, lastRow, lastColumn, formula);
    }

    private void init(int refRow, int refColumn, int firstRow, int firstColumn, int lastRow, int lastColumn,
            Formula formula) {
        // the formula is kept as written for its reference cell refRow, refColumn, from which each
        // cell's formula is moved (at the first cell a reference may fall off the sheet)
        this.refRow = refRow;
        this.refColumn = refColumn;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
        this.formula = formula;
    }

    @Override
    public SheetModel getSheet() {
        return sheet;
    }

    @Override
    public SheetModel getView() {
        return view instanceof SheetModel ? (SheetModel) view : sheet;
    }

    @Override
    public Formula getFormula() {
        return formula;
    }

    @Override
    public Formula getFormulaObj() {
        return formula;
    }

    /** The region's formula, which each cell's formula is moved from. */
    @Override
    public Formula getContent() {
        return formula;
    }

    /** A copy of the region with a copy of its formula (an inserted row's undo keeps it as it was). */
    @Override
    public Object clone() {
        FillCellBinding copy = (FillCellBinding) super.clone();
        copy.formula = (Formula) formula.clone();
        return copy;
    }

    /** The region's rectangle on its sheet (named by its index, as the sheets of an insert are). */
    @Override
    public RangeRef getRange() {
        return range(null, sheet.getIndex(), -1, firstRow, lastRow, firstColumn, lastColumn);
    }

    /** The cells the region reads: each of its references (getEntries) as a range. */
    @Override
    public Vector getRanges() {
        Vector ranges = new Vector();
        for (Object o : getEntries()) {
            RangeRefEntry e = (RangeRefEntry) o;
            ranges.add(range(e.getBookName(), e.firstSheet, e.lastSheet, e.row1, e.row2, e.col1, e.col2));
        }
        return ranges;
    }

    private static RangeRef range(String book, int firstSheet, int lastSheet, int row1, int row2, int col1, int col2) {
        RangeRef r = new RangeRef();
        r.sheetName = book;
        r.firstStyle = firstSheet;
        r.lastStyle = lastSheet;
        r.firstRow = row1;
        r.lastRow = row2;
        r.firstColumn = col1;
        r.lastColumn = col2;
        return r;
    }

    /**
     * One entry for each reference of the formula (tokens 3, 4, 17, 18 in their order): the cells
     * it reads over the whole region, a relative end from the first cell's place to the last's.
     */
    @Override
    public Vector getEntries() {
        Vector entries = new Vector();
        int rows = lastRow - firstRow;
        int cols = lastColumn - firstColumn;
        for (CellValue token : formula.getTokens()) {
            short type = token.getType();
            if (type == 3 || type == 4 || type == 17 || type == 18) {
                CellRef ref = CellRefParser.fromStream(token, sheet);
                // the reference as it reads at the first cell, moved from the reference cell
                ref.row1 += ref.rowAbs ? 0 : firstRow - refRow;
                ref.col1 += ref.colAbs ? 0 : firstColumn - refColumn;
                ref.row2 += ref.row2Abs ? 0 : firstRow - refRow;
                ref.col2 += ref.col2Abs ? 0 : firstColumn - refColumn;
                boolean area = type == 4 || type == 18;
                int row2 = area ? ref.row2 : ref.row1;
                int col2 = area ? ref.col2 : ref.col1;
                int last2Row = row2 + ((area ? ref.row2Abs : ref.rowAbs) ? 0 : rows);
                int last2Col = col2 + ((area ? ref.col2Abs : ref.colAbs) ? 0 : cols);
                int index = ref.getSheetIndex(sheet.getIndex());
                entries.add(new RangeRefEntry(ref.getBookName(sheet), index, index, Math.min(ref.row1, row2),
                        Math.max(ref.row1 + (ref.rowAbs ? 0 : rows), last2Row), Math.min(ref.col1, col2),
                        Math.max(ref.col1 + (ref.colAbs ? 0 : cols), last2Col)));
            }
        }
        return entries;
    }

    /** The formula each cell of the region holds: a shared formula (type 1) naming the region by its id. */
    @Override
    public Formula getTemplateFormula() {
        Formula template = new emo.ss1.e.c();
        template.setType(1);
        template.setData(FormulaRefUtil.getCachedBytes(id));
        return template;
    }

    /** A cell's copy of the template, as the fill puts into each cell of the region. */
    @Override
    public Object copyFormula() {
        return getTemplateFormula();
    }

    /** The region's index on its sheet (addDirtyRegion), which its template names. */
    @Override
    public void setIndex(int index) {
        this.id = index;
    }

    /** The index the sheet gives the region (Ctrl+Enter's RangeFill), which its template names. */
    @Override
    public void setOwnerId(int index) {
        this.id = index;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    /** 0 untouched by the fill, 1 moved, 2 to be rewritten. */
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getRefRow() {
        return refRow;
    }

    @Override
    public void setRefRow(int row) {
        this.refRow = row;
    }

    @Override
    public int getRefColumn() {
        return refColumn;
    }

    @Override
    public void setRefColumn(int col) {
        this.refColumn = col;
    }

    @Override
    public int getRow() {
        return refRow;
    }

    @Override
    public int getCol() {
        return refColumn;
    }

    @Override
    public int getFirstRow() {
        return firstRow;
    }

    @Override
    public void setFirstRow(int row) {
        this.firstRow = row;
    }

    @Override
    public int getFirstColumn() {
        return firstColumn;
    }

    @Override
    public void setFirstColumn(int col) {
        this.firstColumn = col;
    }

    @Override
    public int getLastRow() {
        return lastRow;
    }

    @Override
    public void setLastRow(int row) {
        this.lastRow = row;
    }

    @Override
    public int getLastColumn() {
        return lastColumn;
    }

    @Override
    public void setLastColumn(int col) {
        this.lastColumn = col;
    }

    @Override
    public int getStartRow() {
        return firstRow;
    }

    @Override
    public int getStartColumn() {
        return firstColumn;
    }

    @Override
    public int getEndRow() {
        return lastRow;
    }

    @Override
    public int getEndColumn() {
        return lastColumn;
    }

    /** The region this binding was cut from or copied from: itself. */
    public FillCellBinding getSource() {
        return this;
    }

    public CellRange getArea() {
        return new CellRange(firstRow, firstColumn, lastRow, lastColumn);
    }
}

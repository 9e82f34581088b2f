package app.doors.obj;

import app.formula.FormulaRefUtil;
import app.model.sheet.Formula;
import app.model.sheet.RangeDirtyRegion;
import app.model.sheet.SheetModel;
import app.model.sheet.SheetView;
import emo.doors.CellRange;
import emo.ss1.cell.ValueHolder;

import java.util.ArrayList;

/**
 * A region of cells filled from one formula: the sheet it lies on, the reference cell the
 * formula was written for, the rectangle firstRow..lastRow x firstColumn..lastColumn the formula
 * is shared over, and the state the fill code tracks (kind, scope, context, owner and the list
 * of dependent regions).
 */
public class FillCellBinding extends RangeDirtyRegion {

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
        // the formula written for the cell refRow, refColumn is kept as it reads at the first cell,
        // the region's reference cell, from which each cell's formula is moved
        this.refRow = firstRow;
        this.refColumn = firstColumn;
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
        this.formula = refRow == firstRow && refColumn == firstColumn ? formula
                : FormulaRefUtil.copyAndRemap(formula, firstColumn - refColumn, firstRow - refRow, sheet, firstRow, firstColumn, true);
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

    /** The formula each cell of the region holds: a shared formula (type 1) naming the region by its id. */
    @Override
    public Formula getTemplateFormula() {
        Formula template = new ValueHolder();
        template.setType(1);
        template.setData(FormulaRefUtil.getCachedBytes(id));
        return template;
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

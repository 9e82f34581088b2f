package app.doors.obj;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;

/**
 * Fill cell binding.
 */
public class FillCellBinding {

    public Object dependents;
    public Object kind;
    public Object scope;
    public Object context;
    public Object owner;
    private Object value;
    private int n2;
    private int n3;
    private int n4;
    private int n5;
    private int n6;
    private Formula formula;

    private SheetModel sheet;
    private int state;
    private Object view;
    private int firstRow;
    private int firstColumn;
    private int id;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private Object source;

    public FillCellBinding(Object value, int n, int n2, int n3, int n4, int n5, int n6, Formula formula) {
        this.value = value;
        this.n2 = n2;
        this.n3 = n3;
        this.n4 = n4;
        this.n5 = n5;
        this.n6 = n6;
        this.formula = formula;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getState() {
        return state;
    }

    public Object getView() {
        return view;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public void setId(int i) {
        this.id = i;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public Object getSource() {
        return source;
    }
}

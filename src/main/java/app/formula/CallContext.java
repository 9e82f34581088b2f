package app.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.calc.eval.value.RangeCell;
import app.sheet.edit.CellInfo;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.formula.values.MatrixCell;
import emo.doors.value.CellValue;
import emo.sheet.eval.BooleanValue;

/**
 * Class call context used by the sheet program.
 */
public class CallContext {
    public EvalEngine engine;
    public FormulaEnvironment environment = new FormulaEnvironment();
    public ColumnFunctions columnFunctions;
    public RowFunctions rowFunctions;
    public SheetFunctions sheetFunctions;
    public CellFunctions cellFunctions;
    public TextFunctions textFunctions;
    public LogicalFunctions logicalFunctions;
    public LookupFunctions lookupFunctions;
    public FormulaFunctions formulaFunctions;
    public DateFunctions dateFunctions;
    public InfoFunctions infoFunctions;
    public Pool contextPool = new Pool();

    /** Spare contexts for nested evaluations (EVALUATE-like calls), reused when not busy. */
    public static class Pool {
        private final java.util.ArrayList<CallContext> contexts = new java.util.ArrayList<>();

        /** A context that is not evaluating, made when all are busy. */
        public CallContext acquire() {
            for (CallContext c : contexts) {
                if (!c.isBusy()) {
                    return c;
                }
            }
            CallContext c = new CallContext();
            contexts.add(c);
            return c;
        }
    }
    CellValue result;
    SheetModel sheet;
    int row;
    int column;
    boolean busy;
    CellInfo cellInfo;
    FormulaEvaluator model;
    short error;
    FormulaCalculator calculator;
    double number;
    String text;
    boolean booleanValue;
    CellValue value;

    public CallContext() {
    }

    public CallContext(FormulaEvaluator model) {
        this.model = model;
    }

    public void setError(short s) {
        this.error = s;
    }

    public CellValue getResult() {
        return result;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public void setCalculator(FormulaCalculator formulaCalculator) {
        this.calculator = formulaCalculator;
    }

    public void evaluate(SheetModel sheet, int row, int col, Formula formula, boolean flag) {
    }

    public void recalculate(SheetModel sheet, int row, int col, Formula formula) {
    }

    public void release() {
    }

    public MatrixCell newMatrix(int rowCount, int colCount) {
        return null;
    }

    public void pushNumber(double d) {
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public SheetModel currentSheet() {
        return null;
    }

    public void prepare(SheetModel sheet, int row, int col, Object objectValue, Formula formula, CellInfo range, boolean flag) {
    }

    public void push(CellValue cellValue) {
    }

    public CellFunctions getCellFunctions() {
        return cellFunctions;
    }

    public boolean isBusy() {
        return busy;
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public void evaluate(SheetModel sheet, int row, int col, Object objectValue, Formula vp, CellInfo ee, boolean flag) {
    }

    public Object callerContext() {
        return null;
    }

    public BooleanValue newBoolean() {
        return null;
    }

    public NumberCell newNumberCell() {
        return null;
    }

    public RangeCell newRangeCell() {
        return null;
    }

    public void setNumber(double d) {
        this.number = d;
    }

    public void setText(String stringValue) {
        this.text = stringValue;
    }

    public void setBoolean(boolean flag) {
        this.booleanValue = flag;
    }

    public void setValue(CellValue value) {
        this.value = value;
    }

    public void pushString(String string) {
    }

    public void pushBoolean(Object objectValue) {
    }
}

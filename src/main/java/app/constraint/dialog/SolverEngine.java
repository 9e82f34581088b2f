package app.constraint.dialog;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;

/**
 * The values a Solver run works on: the objective cell and the variable cells of a sheet, their
 * values before the run (read when the engine is made) and after it (read again on request).
 */
public class SolverEngine {

    private final SheetModel sheet;
    private final int objectiveRow;
    private final int objectiveCol;
    private final long[] variableKeys;
    private final Object initialResult;
    private final double[] initialValues;

    public SolverEngine(SheetModel sheet, int objectiveRow, int objectiveCol, long[] variableKeys, boolean integer) {
        this.sheet = sheet;
        this.objectiveRow = objectiveRow;
        this.objectiveCol = objectiveCol;
        this.variableKeys = variableKeys == null ? new long[0] : variableKeys.clone();
        this.initialResult = shown(sheet.getCellValue(objectiveRow, objectiveCol));
        this.initialValues = new double[this.variableKeys.length];
        for (int i = 0; i < this.variableKeys.length; i++) {
            Object v = valueOf(i);
            initialValues[i] = v instanceof Number ? ((Number) v).doubleValue() : 0.0;
        }
    }

    private Object valueOf(int i) {
        long k = variableKeys[i];
        return shown(sheet.getCellValue((int) (k >>> 32), (int) k));
    }

    /** The value a cell shows: a formula's result (kept as it is now), or the value itself. */
    private static Object shown(Object value) {
        return value instanceof Formula ? ((Formula) value).getValue() : value;
    }

    public Object getInitialResult() {
        return initialResult;
    }

    public double[] getInitialValues() {
        return initialValues.clone();
    }

    public Object getFinalResult() {
        return shown(sheet.getCellValue(objectiveRow, objectiveCol));
    }

    public Object getFinalValue(int index) {
        return valueOf(index);
    }
}

package app.constraint.dialog;

import app.model.sheet.SheetModel;

/**
 * Solver engine.
 */
public class SolverEngine {

    private SheetModel sheetModel;
    private int n2;
    private long[] longs;

    private double initialValues;
    private Object initialResult;
    private Object finalResult;

    public SolverEngine(SheetModel sheetModel, int n, int n2, long[] longs, boolean flag) {
        this.sheetModel = sheetModel;
        this.n2 = n2;
        this.longs = longs;
    }

    public double getInitialValues() {
        return initialValues;
    }

    public Object getInitialResult() {
        return initialResult;
    }

    public Object getFinalResult() {
        return finalResult;
    }

    public Object getFinalValue(int i) {
        return null;
    }
}

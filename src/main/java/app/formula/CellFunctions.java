package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * The encoded calls of FunctionDispatcher.callByIndex codes 1 to 4 and 6 to 10 (counta, average,
 * max, min, count, stdev, stdevp, var, varp; see SheetFunctions.aggregate).
 */
public class CellFunctions {
    CallContext ctx;

    public CellFunctions() {
    }

    public CellFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(short id, ArrayList vec) {
    }

    public Object encodedCallOne(DocumentModel dm, byte[][] ba) {
        return SheetFunctions.aggregate(1, ba);
    }

    public Object encodedCallTwo(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(2, ba);
    }

    public Object encodedCallThree(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(3, ba);
    }

    public Object encodedCallFour(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(4, ba);
    }

    public Object encodedCallSix(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(6, ba);
    }

    public Object encodedCallSeven(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(7, ba);
    }

    public Object encodedCallEight(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(8, ba);
    }

    public Object encodedCallNine(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(9, ba);
    }

    public Object encodedCallTen(AppContext app, byte[][] ba) {
        return SheetFunctions.aggregate(10, ba);
    }
}

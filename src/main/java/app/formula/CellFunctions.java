package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class cell functions used by the sheet program.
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
        return null;
    }

    public Object encodedCallTwo(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallThree(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallFour(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallSix(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallSeven(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallEight(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallNine(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallTen(AppContext app, byte[][] ba) {
        return null;
    }
}

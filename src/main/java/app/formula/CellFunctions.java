package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class cell functions used by the sheet program.
 */
public class CellFunctions {
    CallContext callContext;

    public CellFunctions() {
    }

    public CellFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(short s, ArrayList arrayList) {
    }

    public Object encodedCallOne(DocumentModel documentModel, byte[][] bytess) {
        return null;
    }

    public Object encodedCallTwo(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallThree(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallFour(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallSix(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallSeven(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallEight(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallNine(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallTen(AppContext appContext, byte[][] bytess) {
        return null;
    }
}

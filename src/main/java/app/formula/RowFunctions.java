package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class row functions used by the sheet program.
 */
public class RowFunctions {
    CallContext callContext;

    public RowFunctions() {
    }

    public RowFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public static int[] currentDateTime() {
        return null;
    }

    public static int[] now() {
        return null;
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

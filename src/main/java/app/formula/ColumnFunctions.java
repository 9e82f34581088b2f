package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class column functions used by the sheet program.
 */
public class ColumnFunctions {
    CallContext callContext;

    public ColumnFunctions() {
    }

    public ColumnFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

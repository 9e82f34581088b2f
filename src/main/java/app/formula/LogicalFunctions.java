package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class logical functions used by the sheet program.
 */
public class LogicalFunctions {
    CallContext callContext;

    public LogicalFunctions() {
    }

    public LogicalFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

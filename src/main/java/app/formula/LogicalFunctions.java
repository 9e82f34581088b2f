package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class logical functions used by the sheet program.
 */
public class LogicalFunctions {
    public LogicalFunctions() {
    }

    public LogicalFunctions(CallContext callContext) {
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

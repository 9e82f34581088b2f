package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class column functions used by the sheet program.
 */
public class ColumnFunctions {
    public ColumnFunctions() {
    }

    public ColumnFunctions(CallContext callContext) {
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class column functions used by the sheet program.
 */
public class ColumnFunctions {
    CallContext ctx;

    public ColumnFunctions() {
    }

    public ColumnFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

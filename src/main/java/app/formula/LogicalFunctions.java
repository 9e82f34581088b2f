package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class logical functions used by the sheet program.
 */
public class LogicalFunctions {
    CallContext ctx;

    public LogicalFunctions() {
    }

    public LogicalFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

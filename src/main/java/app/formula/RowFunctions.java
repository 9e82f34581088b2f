package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class row functions used by the sheet program.
 */
public class RowFunctions {
    CallContext ctx;

    public RowFunctions() {
    }

    public RowFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public static int[] currentDateTime() {
        return null;
    }

    public static int[] now() {
        return null;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

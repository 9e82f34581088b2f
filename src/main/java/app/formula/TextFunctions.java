package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class text functions used by the sheet program.
 */
public class TextFunctions {
    CallContext ctx;

    public TextFunctions() {
    }

    public TextFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

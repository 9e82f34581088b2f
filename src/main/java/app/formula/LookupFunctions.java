package app.formula;

import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class lookup functions used by the sheet program.
 */
public class LookupFunctions {
    CallContext ctx;

    public LookupFunctions() {
    }

    public LookupFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(AppContext app, short id, ArrayList vec) {
    }
}

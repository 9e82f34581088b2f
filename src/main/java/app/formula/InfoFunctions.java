package app.formula;

import java.util.ArrayList;

/**
 * Class info functions used by the sheet program.
 */
public class InfoFunctions {
    CallContext ctx;

    public InfoFunctions() {
    }

    public InfoFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(short id, ArrayList vec) {
    }
}

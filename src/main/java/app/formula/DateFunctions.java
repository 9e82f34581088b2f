package app.formula;

import java.util.ArrayList;

/**
 * Class date functions used by the sheet program.
 */
public class DateFunctions {
    CallContext ctx;

    public DateFunctions() {
    }

    public DateFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(short id, ArrayList vec) {
    }
}

package app.formula;

import java.util.ArrayList;

/**
 * Class date functions used by the sheet program.
 */
public class DateFunctions {
    CallContext callContext;

    public DateFunctions() {
    }

    public DateFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(short s, ArrayList arrayList) {
    }
}

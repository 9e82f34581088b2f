package app.formula;

import java.util.ArrayList;

/**
 * Class info functions used by the sheet program.
 */
public class InfoFunctions {
    CallContext callContext;

    public InfoFunctions() {
    }

    public InfoFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(short s, ArrayList arrayList) {
    }
}

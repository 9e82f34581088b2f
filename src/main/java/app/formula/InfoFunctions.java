package app.formula;

import java.util.ArrayList;

/**
 * Class info functions used by the sheet program.
 */
public class InfoFunctions {
    public InfoFunctions() {
    }

    public InfoFunctions(CallContext callContext) {
    }

    public void evaluate(short s, ArrayList arrayList) {
    }
}

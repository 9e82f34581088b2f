package app.formula;

import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class lookup functions used by the sheet program.
 */
public class LookupFunctions {
    public LookupFunctions() {
    }

    public LookupFunctions(CallContext callContext) {
    }

    public void evaluate(AppContext appContext, short s, ArrayList arrayList) {
    }
}

package app.formula;

import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class lookup functions used by the sheet program.
 */
public class LookupFunctions {
    CallContext callContext;

    public LookupFunctions() {
    }

    public LookupFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(AppContext appContext, short s, ArrayList arrayList) {
    }
}

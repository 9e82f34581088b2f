package app.formula;

import emo.doors.DocumentModel;
import java.util.ArrayList;

/**
 * Class text functions used by the sheet program.
 */
public class TextFunctions {
    CallContext callContext;

    public TextFunctions() {
    }

    public TextFunctions(CallContext callContext) {
        this.callContext = callContext;
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class sheet functions used by the sheet program.
 */
public class SheetFunctions {
    public Object encodedCallZero(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public Object encodedCallFive(AppContext appContext, byte[][] bytess) {
        return null;
    }

    public void evaluate(DocumentModel documentModel, short s, ArrayList arrayList) {
    }
}

package app.formula;

import emo.doors.DocumentModel;
import emo.system.AppContext;
import java.util.ArrayList;

/**
 * Class sheet functions used by the sheet program.
 */
public class SheetFunctions {
    public Object encodedCallZero(AppContext app, byte[][] ba) {
        return null;
    }

    public Object encodedCallFive(AppContext app, byte[][] ba) {
        return null;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
    }
}

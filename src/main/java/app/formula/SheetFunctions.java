package app.formula;

import emo.system.AppContext;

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
}

package b.a2.formula.ref;

import app.doors.obj.FillCellBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the formula bindings made by a paste, by binding id, so later edits can find the
 * binding of a pasted formula.
 */
public class FormulaBindingUtil {

    private static final Map<Integer, FillCellBinding> BINDINGS = new HashMap<Integer, FillCellBinding>();

    private FormulaBindingUtil() {
    }

    public static synchronized void register(FillCellBinding binding, int id) {
        if (binding == null) {
            BINDINGS.remove(id);
        } else {
            BINDINGS.put(id, binding);
        }
    }

    public static synchronized FillCellBinding get(int id) {
        return BINDINGS.get(id);
    }

    public static synchronized FillCellBinding unregister(int id) {
        return BINDINGS.remove(id);
    }
}

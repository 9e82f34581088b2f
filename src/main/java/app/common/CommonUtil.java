package app.common;

import app.model.sheet.Formula;

import java.util.Vector;

/**
 * Small shared helpers: object ids, the shared-formula index of a formula, and deep copies of
 * object lists.
 */
public class CommonUtil {

    /** True for an id that names a drawing object (ids start at 1). */
    public static boolean isObjectId(int id) {
        return id > 0;
    }

    /** Index of the shared formula the formula belongs to, or -1. */
    public static int getSharedIndex(Formula formula) {
        return formula == null ? -1 : app.formula.FormulaRefUtil.getExternalIndex(formula);
    }

    /** A copy of the list whose cloneable elements are cloned too. */
    public static Vector deepCopy(Vector list) {
        if (list == null) {
            return null;
        }
        Vector copy = new Vector(list.size());
        for (Object o : list) {
            copy.add(cloneOf(o));
        }
        return copy;
    }

    private static Object cloneOf(Object o) {
        if (o instanceof Vector) {
            return deepCopy((Vector) o);
        }
        if (o instanceof Cloneable) {
            try {
                return o.getClass().getMethod("clone").invoke(o);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return o;
            }
        }
        return o;
    }
}

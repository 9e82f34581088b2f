package app.sheet.data.function;

import app.ss.util.ValueUtil;

import java.util.Set;
import java.util.TreeSet;

/**
 * The names of the functions a formula can call, for the function list of the formula bar.
 */
public final class FunctionLibrary {

    private FunctionLibrary() {
    }

    /** The names of the built-in functions (codes 300 to 1023), sorted. */
    public static String[] getFunctionNames(Object book) {
        Set<String> names = new TreeSet<>();
        for (int code = 300; code <= 1023; code++) {
            String name = ValueUtil.getFunctionName(code);
            if (name != null && !name.isEmpty()) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }
}

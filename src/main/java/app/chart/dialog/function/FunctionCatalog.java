package app.chart.dialog.function;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * The user-defined (add-in) functions of a book, by name, for the Insert Function list.
 */
public class FunctionCatalog {

    private static final Map<Object, Vector<String>> FUNCTIONS = new WeakHashMap<>();

    public static synchronized void addCustomFunction(Object book, String name) {
        Vector<String> v = FUNCTIONS.computeIfAbsent(book, k -> new Vector<>());
        if (!v.contains(name)) {
            v.add(name);
        }
    }

    /** The names of the book's user-defined functions (a copy). */
    public static synchronized Vector getCustomFunctions(Object book) {
        Vector<String> v = FUNCTIONS.get(book);
        return v == null ? new Vector() : new Vector(v);
    }
}

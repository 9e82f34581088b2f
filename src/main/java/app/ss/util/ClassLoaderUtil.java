/*
 * Builds objects of classes named at run time: each public method packs its arguments, in the
 * order given, into an array and hands it to instantiate. instantiate first looks in the shared
 * FACTORIES map, which the static block and register fill. Otherwise it loads the class by
 * reflection and takes the first public constructor whose parameter types accept the arguments,
 * with accepts and widens matching boxed values to primitive parameters. A class that can't be
 * loaded, or has no matching constructor, gives null. An exception thrown inside the constructor
 * itself comes out as IllegalStateException.
 */
package app.ss.util;

import app.doors.obj.FilterCriteria;
import app.model.sheet.CellAttributes;
import app.model.sheet.ChartCellContent;
import app.model.sheet.FilterSource;
import app.model.sheet.Formula;
import app.model.sheet.Workbook;
import app.text.view.DocumentView;
import emo.doors.CellData;
import emo.doors.CellRange;
import emo.doors.DataBinder;
import emo.doors.DocumentContainer;
import emo.system.AppContext;

/**
 * Class class loader util used by the sheet program.
 */
public class ClassLoaderUtil {
    /** Makes an object of a named class with any constructor arguments (see instantiate). */
    public static Object create(String className, Object... args) {
        return instantiate(className, args);
    }

    public static CellAttributes createInstance(String className, String stringValue2, int sheetIndex, Object iValue, Object oValue, int row, int cel, Workbook workbook) {
        // The cast lets a null result through but throws ClassCastException if the matched
        // constructor belongs to a class that is not a CellAttributes.
        return (CellAttributes) instantiate(className, new Object[] {stringValue2, sheetIndex, iValue, oValue, row, cel, workbook});
    }

    public static Object createInstance(String className, boolean flag, Workbook workbook, boolean removeContents) {
        // The booleans are autoboxed to Boolean, and widens lets a Boolean fill only a boolean
        // parameter, so they can never match int or Object-typed slots by accident except through
        // Object.
        return instantiate(className, new Object[] {flag, workbook, removeContents});
    }

    public static Object newInstance(String className, int type) {
        return instantiate(className, new Object[] {type});
    }

    public static Object newInstance(Class clazz, AppContext context) {
        // A Class is passed as is, so Class.forName is skipped; a factory registered under its
        // getName still takes precedence.
        return instantiate(clazz, new Object[] {context});
    }

    public static Object newInstance(String className, DocumentContainer copy) {
        return instantiate(className, new Object[] {copy});
    }

    /**
     * Makes an object of a named class for a range: the context, then the ints (book index,
     * sheet, start row, start column, end row, end column, or without the book index).
     */
    public static Object newInstance(String className, AppContext context, int... ints) {
        // The context is always the first argument. For example, ints {0, 2, 3, 4, 5} give a
        // six-element array (context, 0, 2, 3, 4, 5), so only a six-parameter constructor can
        // match.
        Object[] args = new Object[ints.length + 1];
        args[0] = context;
        for (int i = 0; i < ints.length; i++) {
            args[i + 1] = ints[i];
        }
        return instantiate(className, args);
    }

    public static Object newInstance(String className, Object[] objects) {
        // The array becomes the constructor arguments without copying; its length picks the
        // constructor arity.
        return instantiate(className, objects);
    }

    public static Object createInstance(String className, String typeName, int sourceIndex, int targetIndex, Object oldValue, Object newValue, CellRange sourceRange, CellRange targetRange, Workbook workbook) {
        return instantiate(className, new Object[] {typeName, sourceIndex, targetIndex, oldValue, newValue, sourceRange, targetRange, workbook});
    }

    public static Object create(String className, int startRow, int endRow, int startCol, int endCol, int[] status, FilterCriteria[] arr) {
        // The bounds go in as startRow, endRow, startCol, endCol, not as row/column pairs, so the
        // target constructor must take them in that order.
        return instantiate(className, new Object[] {startRow, endRow, startCol, endCol, status, arr});
    }

    public static FilterSource newInstance(String className, CellData cellData, int n) {
        return (FilterSource) instantiate(className, new Object[] {cellData, n});
    }

    public static Object createInstance(String className, String stringValue2, int n, Object objectValue, Object objectValue2, CellRange cellRange, CellRange cellRange2, Workbook workbook) {
        return instantiate(className, new Object[] {stringValue2, n, objectValue, objectValue2, cellRange, cellRange2, workbook});
    }

    public static Object createInstance(String className, int startRow, int endRow, int startCol, int endCol, int[] ints, FilterCriteria[] filterCriterias) {
        return instantiate(className, new Object[] {startRow, endRow, startCol, endCol, ints, filterCriterias});
    }

    public static Object createInstance(String className, int n) {
        return instantiate(className, new Object[] {n});
    }

    /** Makes an object of a named class for a sheet (null when the class is not there). */
    public static Object createInstance(String className, app.model.sheet.SheetModel sheet) {
        return instantiate(className, new Object[] {sheet});
    }

    public static ChartCellContent createInstance(String className, AppContext appContext) {
        return (ChartCellContent) instantiate(className, new Object[] {appContext});
    }

    public static Object createComponent(String className, DocumentView documentView, int n) {
        return instantiate(className, new Object[] {documentView, n});
    }

    public static Object create(String className, DataBinder dataBinder) {
        return instantiate(className, new Object[] {dataBinder});
    }

    public static Object load(String className) {
        // An empty array matches only a public no-argument constructor, or else the declared
        // no-argument fallback in instantiate.
        return instantiate(className, new Object[] {});
    }

    public static Object createInstance(String className, boolean flag, Workbook workbook, boolean option, boolean removeContents, boolean extra) {
        return instantiate(className, new Object[] {flag, workbook, option, removeContents, extra});
    }

    public static Object createInstance(String className, Workbook workbook, boolean flag) {
        return instantiate(className, new Object[] {workbook, flag});
    }

    public static Object createObject(String className, String stringValue2, int destIndex, Object objectValue, Formula fm, int desrow, int descol, Workbook destBook) {
        return instantiate(className, new Object[] {stringValue2, destIndex, objectValue, fm, desrow, descol, destBook});
    }

    /**
     * Keyed by fully qualified class name; the concurrent map lets register and instantiate run
     * from different threads.
     */
    private static final java.util.Map<String, java.util.function.Function<Object[], Object>> FACTORIES =
            new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // The compound undo step that EmbedSSUtil.wrapEdit wraps an insertion, fill or drop in; the
        // drop and fill code read the ranges before and after the step back from it.
        register("b.a2.j.ac.a0", args -> new app.print.action.FillResultHandler());
    }

    /** Registers the factory used for a class name instead of loading the class. */
    public static void register(String className, java.util.function.Function<Object[], Object> factory) {
        // A second registration under the same name replaces the first. It also covers Class
        // arguments, because instantiate looks them up by getName.
        FACTORIES.put(className, factory);
    }

    /**
     * Makes an object of a named class with the given constructor arguments: a registered factory
     * if there is one, else the first public constructor that takes the arguments. Null when the
     * class is not there (several names callers pass belong to hosts this project lacks).
     */
    static Object instantiate(Object type, Object[] args) {
        // A Class and its name resolve to the same key, so both call forms share one factory
        // lookup.
        String name = type instanceof Class ? ((Class<?>) type).getName() : String.valueOf(type);
        java.util.function.Function<Object[], Object> f = FACTORIES.get(name);
        if (f != null) {
            // The factory receives the raw argument array and does its own construction; no
            // constructor matching or type check happens.
            return f.apply(args);
        }
        try {
            Class<?> c = type instanceof Class ? (Class<?>) type : Class.forName(name);
            // Reflection returns constructors in no fixed order, so when several accept the same
            // arguments, which one is used is not pinned down.
            for (java.lang.reflect.Constructor<?> k : c.getConstructors()) {
                if (k.getParameterCount() == args.length && accepts(k.getParameterTypes(), args)) {
                    // Constructor.newInstance unboxes and widens the wrappers, for example an
                    // Integer into a long parameter.
                    return k.newInstance(args);
                }
            }
            // With arguments and no match the result is null. With none, a non-public no-argument
            // constructor is tried, and an access failure there is caught below as null.
            return args.length == 0 ? c.getDeclaredConstructor().newInstance() : null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Failures inside the constructor body are surfaced with their own cause rather than
            // turned into a silent null.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            // Covers ClassNotFoundException, abstract classes, access failures, and linkage errors
            // such as a failed static initializer; all give null.
            return null;
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // A null argument fits any reference parameter but never a primitive one, since it
            // can't be unboxed.
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                Class<?> a = args[i].getClass();
                // For example, an Integer fits a long parameter, but a Long does not fit an int
                // one.
                if (!widens(t, a)) {
                    return false;
                }
            } else if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean widens(Class<?> t, Class<?> a) {
        // Booleans convert only to and from boolean: a Boolean never fits a numeric parameter, and
        // a number never fits boolean.
        if (t == boolean.class || a == Boolean.class) {
            return t == boolean.class && a == Boolean.class;
        }
        // Character widens to char, int, long, float and double, but not to byte or short, as in
        // Java's primitive widening.
        if (a == Character.class) {
            return t == char.class || t == int.class || t == long.class || t == float.class || t == double.class;
        }
        java.util.List<Class<?>> order = java.util.Arrays.asList(
                Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);
        int from = order.indexOf(a);
        // The primitive is wrapped to find its rank. For example, Short (1) into int (Integer, 2)
        // passes, while Double (5) into float (4) fails. A char parameter has no rank here, so
        // only a Character fits it.
        int to = order.indexOf(java.lang.invoke.MethodType.methodType(t).wrap().returnType());
        return from >= 0 && to >= 0 && from <= to;
    }
}

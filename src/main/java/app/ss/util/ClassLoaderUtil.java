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
    public static Object create(String stringValue, Object... args) {
        return instantiate(stringValue, args);
    }

    public static CellAttributes createInstance(String stringValue, String stringValue2, int sheetIndex, Object iValue, Object oValue, int row, int cel, Workbook workbook) {
        return (CellAttributes) instantiate(stringValue, new Object[] {stringValue2, sheetIndex, iValue, oValue, row, cel, workbook});
    }

    public static Object createInstance(String stringValue, boolean flag, Workbook workbook, boolean flag2) {
        return instantiate(stringValue, new Object[] {flag, workbook, flag2});
    }

    public static Object newInstance(String stringValue, int type) {
        return instantiate(stringValue, new Object[] {type});
    }

    public static Object newInstance(Class clazz, AppContext context) {
        return instantiate(clazz, new Object[] {context});
    }

    public static Object newInstance(String stringValue, DocumentContainer copy) {
        return instantiate(stringValue, new Object[] {copy});
    }

    /**
     * Makes an object of a named class for a range: the context, then the ints (book index,
     * sheet, start row, start column, end row, end column, or without the book index).
     */
    public static Object newInstance(String stringValue, AppContext context, int... ints) {
        Object[] args = new Object[ints.length + 1];
        args[0] = context;
        for (int i = 0; i < ints.length; i++) {
            args[i + 1] = ints[i];
        }
        return instantiate(stringValue, args);
    }

    public static Object newInstance(String stringValue, Object[] objects) {
        return instantiate(stringValue, objects);
    }

    public static Object createInstance(String stringValue, String stringValue2, int n, int n2, Object objectValue, Object objectValue2, CellRange cellRange, CellRange cellRange2, Workbook workbook) {
        return instantiate(stringValue, new Object[] {stringValue2, n, n2, objectValue, objectValue2, cellRange, cellRange2, workbook});
    }

    public static Object create(String stringValue, int startRow, int endRow, int startCol, int endCol, int[] status, FilterCriteria[] arr) {
        return instantiate(stringValue, new Object[] {startRow, endRow, startCol, endCol, status, arr});
    }

    public static FilterSource newInstance(String stringValue, CellData cellData, int n) {
        return (FilterSource) instantiate(stringValue, new Object[] {cellData, n});
    }

    public static Object createInstance(String stringValue, String stringValue2, int n, Object objectValue, Object objectValue2, CellRange cellRange, CellRange cellRange2, Workbook workbook) {
        return instantiate(stringValue, new Object[] {stringValue2, n, objectValue, objectValue2, cellRange, cellRange2, workbook});
    }

    public static Object createInstance(String stringValue, int n, int n2, int n3, int n4, int[] ints, FilterCriteria[] filterCriterias) {
        return instantiate(stringValue, new Object[] {n, n2, n3, n4, ints, filterCriterias});
    }

    public static Object createInstance(String stringValue, int n) {
        return instantiate(stringValue, new Object[] {n});
    }

    /** Makes an object of a named class for a sheet (null when the class is not there). */
    public static Object createInstance(String stringValue, app.model.sheet.SheetModel sheet) {
        return instantiate(stringValue, new Object[] {sheet});
    }

    public static ChartCellContent createInstance(String stringValue, AppContext appContext) {
        return (ChartCellContent) instantiate(stringValue, new Object[] {appContext});
    }

    public static Object createComponent(String stringValue, DocumentView documentView, int n) {
        return instantiate(stringValue, new Object[] {documentView, n});
    }

    public static Object create(String stringValue, DataBinder dataBinder) {
        return instantiate(stringValue, new Object[] {dataBinder});
    }

    public static Object load(String stringValue) {
        return instantiate(stringValue, new Object[] {});
    }

    public static Object createInstance(String stringValue, boolean flag, Workbook workbook, boolean flag2, boolean flag3, boolean flag4) {
        return instantiate(stringValue, new Object[] {flag, workbook, flag2, flag3, flag4});
    }

    public static Object createInstance(String stringValue, Workbook workbook, boolean flag) {
        return instantiate(stringValue, new Object[] {workbook, flag});
    }

    public static Object createObject(String stringValue, String stringValue2, int destIndex, Object objectValue, Formula fm, int desrow, int descol, Workbook destBook) {
        return instantiate(stringValue, new Object[] {stringValue2, destIndex, objectValue, fm, desrow, descol, destBook});
    }

    private static final java.util.Map<String, java.util.function.Function<Object[], Object>> FACTORIES =
            new java.util.concurrent.ConcurrentHashMap<>();

    static {
        // The compound undo step that EmbedSSUtil.wrapEdit wraps an insertion, fill or drop in; the
        // drop and fill code read the ranges before and after the step back from it.
        register("b.a2.j.ac.a0", args -> new app.print.action.FillResultHandler());
    }

    /** Registers the factory used for a class name instead of loading the class. */
    public static void register(String className, java.util.function.Function<Object[], Object> factory) {
        FACTORIES.put(className, factory);
    }

    /**
     * Makes an object of a named class with the given constructor arguments: a registered factory
     * if there is one, else the first public constructor that takes the arguments. Null when the
     * class is not there (several names callers pass belong to hosts this project lacks).
     */
    static Object instantiate(Object type, Object[] args) {
        String name = type instanceof Class ? ((Class<?>) type).getName() : String.valueOf(type);
        java.util.function.Function<Object[], Object> f = FACTORIES.get(name);
        if (f != null) {
            return f.apply(args);
        }
        try {
            Class<?> c = type instanceof Class ? (Class<?>) type : Class.forName(name);
            for (java.lang.reflect.Constructor<?> k : c.getConstructors()) {
                if (k.getParameterCount() == args.length && accepts(k.getParameterTypes(), args)) {
                    return k.newInstance(args);
                }
            }
            return args.length == 0 ? c.getDeclaredConstructor().newInstance() : null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                Class<?> a = args[i].getClass();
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
        if (t == boolean.class || a == Boolean.class) {
            return t == boolean.class && a == Boolean.class;
        }
        if (a == Character.class) {
            return t == char.class || t == int.class || t == long.class || t == float.class || t == double.class;
        }
        java.util.List<Class<?>> order = java.util.Arrays.asList(
                Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);
        int from = order.indexOf(a);
        int to = order.indexOf(java.lang.invoke.MethodType.methodType(t).wrap().returnType());
        return from >= 0 && to >= 0 && from <= to;
    }
}

package app.format;

/**
 * Class format util used by the sheet program.
 */
public class FormatUtil {
    /** A macro step: a command on a target with its argument, and the step taken before it. */
    public static class Step extends emo.doors.value.CellValue {
        public final Object target;
        public final int command;
        public final Object argument;
        public final Object extra;
        public final emo.doors.value.CellValue before;

        public Step(Object target, int command, Object argument, Object extra, emo.doors.value.CellValue before) {
            super(command, false);
            this.target = target;
            this.command = command;
            this.argument = argument;
            this.extra = extra;
            this.before = before;
        }
    }

    /** The state of a command on a target before the command runs, for a macro recording. */
    public static emo.doors.value.CellValue capture(Object target, int command, int argument) {
        return new Step(target, command, argument, null, null);
    }

    /** The step a command made on a target, against the state captured before it. */
    public static emo.doors.value.CellValue captureChange(Object target, int command, int argument, Object extra,
            emo.doors.value.CellValue before, int kind) {
        return new Step(target, command, argument, extra, before);
    }

    /** The number formats of the built-in styles: 0 百分比, 2 货币, 3 货币[0], 4 千位分隔, 5 千位分隔[0]. */
    private static final String[] BUILT_IN_FORMATS = {"0%", null,
        "_ \uFFE5* #,##0.00_ ;_ \uFFE5* -#,##0.00_ ;_ \uFFE5* \"-\"??_ ;_ @_ ",
        "_ \uFFE5* #,##0_ ;_ \uFFE5* -#,##0_ ;_ \uFFE5* \"-\"_ ;_ @_ ",
        "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ",
        "_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ "};

    public static String formatOf(int n) {
        return BUILT_IN_FORMATS[n];
    }

    private static final java.util.Map<Integer, java.util.List<Object>> SHARED_FORMATS = new java.util.HashMap<>();

    /**
     * The index of the number format value in the shared table of the kind given, registered
     * there when the table doesn't hold it yet; -1 for no value.
     */
    public static synchronized int indexOf(emo.doors.value.CellValue value, int sharedTable, int kind) {
        if (value == null) {
            return -1;
        }
        java.util.List<Object> table = SHARED_FORMATS.computeIfAbsent(sharedTable * 31 + kind, k -> new java.util.ArrayList<>());
        int index = table.indexOf(value);
        if (index < 0) {
            table.add(value);
            index = table.size() - 1;
        }
        return index;
    }

    /** The value at index fontIndex of the shared table of kind n (indexOf's inverse), or null. */
    public static synchronized Object valueAt(int sharedTable, int n, int fontIndex) {
        java.util.List<Object> table = SHARED_FORMATS.get(sharedTable * 31 + n);
        return table == null || fontIndex < 0 || fontIndex >= table.size() ? null : table.get(fontIndex);
    }

    /**
     * The index in the style table {@code to} of the style that has index {@code id} in
     * {@code from}: the same index within one table, otherwise the style is registered in
     * {@code to}. The kind (268435484 for cell formats) and flags are those of the caller.
     */
    public static int copyFormat(app.model.sheet.StyleTable from, app.model.sheet.StyleTable to, int kind, int id,
            int flags) {
        if (from == to || from == null || to == null || id < 0) {
            return id;
        }
        app.style.CellStyle style = from.getStyle(id);
        return style == null ? id : to.register(style);
    }
}

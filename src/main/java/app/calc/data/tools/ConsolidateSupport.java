package app.calc.data.tools;

import emo.system.AppContext;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers the settings of the last consolidation of a main control (source range names,
 * function, whether labels are read from the top row and left column, and whether the result is
 * linked to the sources), and says in which direction the sources are matched.
 */
public class ConsolidateSupport {

    /** The settings of one consolidation. */
    public static final class Settings {
        public final String[] names;
        public final int function;
        public final boolean topRow;
        public final boolean leftColumn;
        public final boolean link;

        Settings(String[] names, int function, boolean topRow, boolean leftColumn, boolean link) {
            this.names = names == null ? new String[0] : names.clone();
            this.function = function;
            this.topRow = topRow;
            this.leftColumn = leftColumn;
            this.link = link;
        }
    }

    private static final Map<AppContext, Settings> LAST = new WeakHashMap<>();

    /**
     * Stores the settings and gives the direction sources are matched in: 0 by position, 1 by
     * the top-row labels, 2 by the left-column labels, 3 by both.
     */
    public static synchronized int detectDirection(AppContext context, String[] names, int function, boolean topRow,
            boolean leftColumn, boolean link) {
        LAST.put(context, new Settings(names, function, topRow, leftColumn, link));
        return (topRow ? 1 : 0) | (leftColumn ? 2 : 0);
    }

    public static synchronized Settings getLastSettings(AppContext context) {
        return LAST.get(context);
    }
}

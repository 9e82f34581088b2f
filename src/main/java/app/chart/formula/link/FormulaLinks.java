package app.chart.formula.link;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import emo.sheet.SheetTable;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hyperlink formulas and the sheet names they refer to: the address a HYPERLINK formula opens,
 * and the renames and moves of sheets that the links must follow.
 */
public class FormulaLinks {

    private static final Pattern HYPERLINK = Pattern.compile("HYPERLINK\\(\\s*\"([^\"]*)\"",
            Pattern.CASE_INSENSITIVE);
    private static final Map<Object, Map<String, String>> RENAMES = new WeakHashMap<>();

    /** The address the cell's HYPERLINK formula opens, or null when the formula is not one. */
    public static String getLinkAddress(Formula formula, SheetModel sheet, int row, int col) {
        if (formula == null) {
            return null;
        }
        Matcher m = HYPERLINK.matcher(String.valueOf(formula));
        return m.find() ? m.group(1) : null;
    }

    /** Records that a sheet was renamed, so links to the old name find the new one. */
    public static synchronized void renameSheet(Object context, String oldName, String newName) {
        Map<String, String> renames = RENAMES.computeIfAbsent(context, k -> new java.util.HashMap<>());
        renames.remove(newName);
        renames.put(oldName, newName);
    }

    /** Records a sheet moved within the book (its name is kept). */
    public static void moveSheet(SheetTable book, String sheetName, Object tabNames) {
        renameSheet(book, sheetName, sheetName);
    }

    /** The current name of a sheet that links knew under {@code name}. */
    public static synchronized String resolveSheetName(Object context, String name) {
        Map<String, String> m = RENAMES.get(context);
        String current = name;
        for (int i = 0; m != null && i < 16 && m.containsKey(current) && !m.get(current).equals(current); i++) {
            current = m.get(current);
        }
        return current;
    }
}

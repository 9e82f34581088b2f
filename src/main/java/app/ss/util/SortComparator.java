package app.ss.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.system.AppContext;

/**
 * Class sort comparator used by the sheet program.
 */
public class SortComparator {
    public boolean ascending = true;
    public boolean customOrder;
    public static boolean secondaryPass;
    public static Object lastValue;
    public static boolean matchWidth;
    public boolean strictTypes;
    public boolean mixedTypes;
    static boolean negated;
    boolean caseSensitive;
    static Object collation;

    /** Orders two cells by their values in the set direction (ascending unless set otherwise). */
    public int compareCells(CellData current, CellData next) {
        Object a = current == null ? null : current.getValue();
        Object b = next == null ? null : next.getValue();
        int r = compareValues(a, b);
        return ascending ? r : -r;
    }

    public static int compare(String stringValue, String stringValue2, boolean flag) {
        return compareText(stringValue, stringValue2, flag);
    }

    public static void setNegated(boolean flag) {
        negated = flag;
    }

    public int compare(Object objectValue, Object objectValue2) {
        return compareValues(objectValue, objectValue2);
    }

    public static int compareText(String result, String temp, boolean flag) {
        if (result == null || temp == null) {
            return result == null ? (temp == null ? 0 : -1) : 1;
        }
        int r = Integer.signum(flag ? result.compareTo(temp) : result.compareToIgnoreCase(temp));
        return negated ? -r : r;
    }

    public void setCaseSensitive(boolean ascending) {
        this.caseSensitive = ascending;
    }

    public static void sort(String[] arr) {
        if (arr != null) {
            java.util.Arrays.sort(arr, String.CASE_INSENSITIVE_ORDER);
        }
    }

    public static void sortArray(String[] boolTexts) {
        sort(boolTexts);
    }

    public static int compareValues(String stringValue, String stringValue2, boolean flag) {
        return compareText(stringValue, stringValue2, flag);
    }

    public int compareValues(Object objectValue, Object objectValue2) {
        // a formula sorts by the value it shows
        objectValue = objectValue instanceof app.model.sheet.Formula ? ((app.model.sheet.Formula) objectValue).getValue() : objectValue;
        objectValue2 = objectValue2 instanceof app.model.sheet.Formula ? ((app.model.sheet.Formula) objectValue2).getValue() : objectValue2;
        if (objectValue == null || objectValue2 == null) {
            // blank cells come last in either direction (the callers turn the result for descending)
            return objectValue == objectValue2 ? 0 : (objectValue == null) == ascending ? 1 : -1;
        }
        if (customOrder && customList != null && !secondaryPass) {
            // the first key follows the custom list; values not in it come after, in normal order
            int a = customIndex(objectValue);
            int b = customIndex(objectValue2);
            if (a >= 0 || b >= 0) {
                return a < 0 ? 1 : b < 0 ? -1 : Integer.compare(a, b);
            }
        }
        if (objectValue instanceof Number && objectValue2 instanceof Number) {
            return Double.compare(((Number) objectValue).doubleValue(), ((Number) objectValue2).doubleValue());
        }
        if (objectValue instanceof Number || objectValue2 instanceof Number) {
            return objectValue instanceof Number ? -1 : 1;
        }
        return compareText(objectValue == null ? null : objectValue.toString(), objectValue2 == null ? null : objectValue2.toString(), caseSensitive);
    }

    public static boolean useStrokeOrder() {
        return false;
    }

    /**
     * The class a key cell sorts in (1 numbers, 2 text, 3 logical values, 7 empty; a formula by its
     * value); lastValue keeps the value it sorts by.
     */
    public static int classify(Object objectValue, Workbook workbook, SheetModel sheet, int row, int realCol) {
        objectValue = objectValue instanceof app.model.sheet.Formula ? ((app.model.sheet.Formula) objectValue).getValue() : objectValue;
        lastValue = objectValue == null || objectValue instanceof Number || objectValue instanceof Boolean ? objectValue : objectValue.toString();
        return objectValue == null || "".equals(objectValue) ? 7 : objectValue instanceof Number ? 1 : objectValue instanceof Boolean ? 3 : 2;
    }

    /** The items of the custom list the first key follows, or null for the normal order. */
    private String[] customList;

    /**
     * Makes the first key follow custom list keyOrder (1 and on: the built-in lists of
     * emo.system.lists.BuiltInLists, as the sort dialog lists them after the normal order).
     */
    public void setCustomOrder(AppContext appContext, int keyOrder) {
        String[][] lists = emo.system.lists.BuiltInLists.LISTS;
        customList = keyOrder >= 1 && keyOrder <= lists.length ? lists[keyOrder - 1] : null;
        customOrder = customList != null;
    }

    /** The place of text in the custom list (case ignored), or -1. */
    private int customIndex(Object value) {
        if (value == null) {
            return -1;
        }
        String text = value.toString().trim();
        for (int i = 0; i < customList.length; i++) {
            if (customList[i].equalsIgnoreCase(text)) {
                return i;
            }
        }
        return -1;
    }

    public static int getValueType(Object objectValue, Workbook book, SheetModel sheetModel, int startRow, int column) {
        return classify(objectValue, book, sheetModel, startRow, column);
    }

    public static int getContentType(Object objectValue, Workbook workbook, SheetModel sheetModel, int row, int column) {
        return classify(objectValue, workbook, sheetModel, row, column);
    }

    public static void setCollation(Object collation) {
        SortComparator.collation = collation;
    }
}

package app.ss.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.CellData;
import emo.system.AppContext;

/**
 * Class sort comparator used by the sheet program.
 */
public class SortComparator {
    public Object ascending;
    public boolean customOrder;
    public static boolean secondaryPass;
    public static Object lastValue;
    public static boolean matchWidth;
    public boolean strictTypes;
    public boolean mixedTypes;
    static boolean negated;
    boolean caseSensitive;
    static Object collation;

    public int compareCells(CellData cellData, CellData cellData2) {
        return 0;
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

    public static int compareText(String stringValue, String stringValue2, boolean flag) {
        if (stringValue == null || stringValue2 == null) {
            return stringValue == null ? (stringValue2 == null ? 0 : -1) : 1;
        }
        int r = flag ? stringValue.compareTo(stringValue2) : stringValue.compareToIgnoreCase(stringValue2);
        return negated ? -r : r;
    }

    public void setCaseSensitive(boolean flag) {
        this.caseSensitive = flag;
    }

    public static void sort(String[] strings) {
        if (strings != null) {
            java.util.Arrays.sort(strings, String.CASE_INSENSITIVE_ORDER);
        }
    }

    public static void sortArray(String[] strings) {
        sort(strings);
    }

    public static int compareValues(String stringValue, String stringValue2, boolean flag) {
        return compareText(stringValue, stringValue2, flag);
    }

    public int compareValues(Object objectValue, Object objectValue2) {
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

    public static int classify(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return objectValue == null ? 0 : objectValue instanceof Number ? 1 : objectValue instanceof Boolean ? 3 : 2;
    }

    public void setCustomOrder(AppContext appContext, int n) {
    }

    public static int getValueType(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return classify(objectValue, workbook, sheetModel, n, n2);
    }

    public static int getContentType(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return classify(objectValue, workbook, sheetModel, n, n2);
    }

    public static void setCollation(Object objectValue) {
        collation = objectValue;
    }
}

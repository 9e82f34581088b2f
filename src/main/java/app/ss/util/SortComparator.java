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
        return 0;
    }

    public static void setNegated(boolean flag) {
        negated = flag;
    }

    public int compare(Object objectValue, Object objectValue2) {
        return 0;
    }

    public static int compareText(String stringValue, String stringValue2, boolean flag) {
        return 0;
    }

    public void setCaseSensitive(boolean flag) {
        this.caseSensitive = flag;
    }

    public static void sort(String[] strings) {
    }

    public static void sortArray(String[] strings) {
    }

    public static int compareValues(String stringValue, String stringValue2, boolean flag) {
        return 0;
    }

    public int compareValues(Object objectValue, Object objectValue2) {
        return 0;
    }

    public static boolean useStrokeOrder() {
        return false;
    }

    public static int classify(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return 0;
    }

    public void setCustomOrder(AppContext appContext, int n) {
    }

    public static int getValueType(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return 0;
    }

    public static int getContentType(Object objectValue, Workbook workbook, SheetModel sheetModel, int n, int n2) {
        return 0;
    }

    public static void setCollation(Object objectValue) {
        collation = objectValue;
    }
}

package emo.ss1.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The share check of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ShareCheck {
    private static final Map<Object, Boolean> sharedByKey = new HashMap<>();
    private static final Map<Object, Boolean> insertCellsByKey = new HashMap<>();
    private static final Map<Object, Boolean> insertColumnByKey = new HashMap<>();
    private static final Map<Object, Boolean> removeColumnsByKey = new HashMap<>();

    public static boolean isShared(Workbook workbook) {
        Boolean found = sharedByKey.get(Arrays.asList((Object) workbook));
        return found == null ? false : found;
    }

    public static int checkProtection(SheetModel sheetModel, int n1, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean canInsertCells(Workbook workbook, int n, Vector vector) {
        Boolean found = insertCellsByKey.get(Arrays.asList(workbook, n, vector));
        return found == null ? false : found;
    }

    public static boolean canInsertColumn(Workbook workbook, SheetModel sheetModel, int n1, int n2) {
        Boolean found = insertColumnByKey.get(Arrays.asList(workbook, sheetModel, n1, n2));
        return found == null ? false : found;
    }

    public static boolean canRemoveColumns(Workbook workbook, SheetModel[] sheetModels, int n, Vector vector) {
        Boolean found = removeColumnsByKey.get(Arrays.asList(workbook, sheetModels, n, vector));
        return found == null ? false : found;
    }

    /** Records the answer {@link #isShared} gives for these arguments. */
    public static void putShared(Workbook workbook, boolean flag) {
        sharedByKey.put(Arrays.asList((Object) workbook), flag);
    }

    /** Records the answer {@link #canInsertCells} gives for these arguments. */
    public static void putInsertCells(Workbook workbook, int n, Vector vector, boolean flag) {
        insertCellsByKey.put(Arrays.asList(workbook, n, vector), flag);
    }

    /** Records the answer {@link #canInsertColumn} gives for these arguments. */
    public static void putInsertColumn(Workbook workbook, SheetModel sheetModel, int n1, int n2, boolean flag) {
        insertColumnByKey.put(Arrays.asList(workbook, sheetModel, n1, n2), flag);
    }

    /** Records the answer {@link #canRemoveColumns} gives for these arguments. */
    public static void putRemoveColumns(Workbook workbook, SheetModel[] sheetModels, int n, Vector vector, boolean flag) {
        removeColumnsByKey.put(Arrays.asList(workbook, sheetModels, n, vector), flag);
    }
}

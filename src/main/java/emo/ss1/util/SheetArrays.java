package emo.ss1.util;

import app.model.sheet.SheetModel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sheet arrays of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetArrays {
    private static final Map<Object, Integer> sheetByNameByKey = new HashMap<>();

    public static int findSheetByName(String text, SheetModel[] sheetModels) {
        Integer found = sheetByNameByKey.get(Arrays.asList(text, sheetModels));
        return found == null ? 0 : found;
    }

    public static boolean containsSheet(SheetModel[] sheetModels, SheetModel sheetModel) {
        return false;
    }

    /** Records the answer {@link #findSheetByName} gives for these arguments. */
    public static void putSheetByName(String text, SheetModel[] sheetModels, int n) {
        sheetByNameByKey.put(Arrays.asList(text, sheetModels), n);
    }
}

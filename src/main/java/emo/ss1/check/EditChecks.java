package emo.ss1.check;

import app.model.sheet.Workbook;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The edit checks of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class EditChecks {
    private static final Map<Object, Boolean> editByKey = new HashMap<>();

    /** Whether the workbook may be changed: it is not read-only (or the answer recorded for it). */
    public static boolean canEdit(Workbook workbook) {
        Boolean found = editByKey.get(Arrays.asList((Object) workbook));
        return found != null ? found : workbook != null && !workbook.isReadOnly();
    }

    /** Records the answer {@link #canEdit} gives for these arguments. */
    public static void putEdit(Workbook workbook, boolean flag) {
        editByKey.put(Arrays.asList((Object) workbook), flag);
    }
}

package emo.ss1.util;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * The class type of ShareCheck.
 */
public class ShareCheck {
    public static boolean isShared(Workbook workbook) {
        return false;
    }

    public static int checkProtection(SheetModel sheetModel, int n1, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean canInsertCells(Workbook workbook, int n, Vector vector) {
        return false;
    }

    public static boolean canInsertColumn(Workbook workbook, SheetModel sheetModel, int n1, int n2) {
        return false;
    }

    public static boolean canRemoveColumns(Workbook workbook, SheetModel[] sheetModels, int n, Vector vector) {
        return false;
    }
}

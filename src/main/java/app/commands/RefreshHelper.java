package app.commands;

import app.model.sheet.Workbook;
import emo.sheet.SheetTable;
import emo.system.AppContext;

/**
 * Refresh helper.
 */
public class RefreshHelper {

    public static void putName(AppContext appContext, String text, String text2) {
    }

    public static void putNames(AppContext appContext, String[] strings) {
    }

    public static void refreshRow(SheetTable sheetTable, int i) {
    }

    public static void notifyFileChanged(Workbook workbook, String text) {
    }

    public static void notifyCleared(Workbook workbook) {
    }
}

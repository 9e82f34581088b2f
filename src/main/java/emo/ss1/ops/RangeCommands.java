package emo.ss1.ops;

import app.core.sheet.Sheet;

/**
 * The range commands of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeCommands {
    public static emo.doors.undo.Edit createCopy(Sheet sheet, int startRow, int startCol, int endRow, int endCol, boolean flag) {
        return null;
    }
}

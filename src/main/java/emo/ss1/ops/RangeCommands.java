package emo.ss1.ops;

import app.core.sheet.Sheet;

/**
 * The range commands of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class RangeCommands {
    public static emo.doors.undo.Edit createCopy(Sheet sheet, int n1, int n2, int n3, int n4, boolean flag) {
        return null;
    }
}

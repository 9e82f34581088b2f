package app.text.cell;

import emo.doors.CellData;

/**
 * Class cell helper used by the sheet program.
 */
public class CellHelper {
    public static void prepareCell(CellNode cellNode, CellData cellData, int n) {
    }

    public static void restoreCell(CellNode cellNode, CellData cellData, int n) {
    }
}

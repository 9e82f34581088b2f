package app.query.data.attr;

import emo.doors.CellData;

/**
 * Class attr arrays used by the sheet program.
 */
public class AttrArrays {
    public static int getValue(short[] shorts, int n) {
        return 0;
    }

    public static short[] copy(short[] shorts, CellData cellData, CellData cellData2, int n) {
        return null;
    }

    public static byte[] toBytes(short[] shorts, CellData cellData, int n) {
        return null;
    }

    public static int combine(short s, short s2) {
        return 0;
    }

    public static void release(short[] shorts, int n, int n2) {
    }
}

/*
 * Static helpers over short attribute arrays. getValue and combine return 0 and copy and toBytes
 * return null whatever they are given, while release changes nothing.
 */
package app.query.data.attr;

import emo.doors.CellData;

/**
 * Class attr arrays used by the sheet program.
 */
public class AttrArrays {
    public static int getValue(short[] attr, int n) {
        return 0;
    }

    public static short[] copy(short[] attributes, CellData src, CellData targ, int targCol) {
        return null;
    }

    public static byte[] toBytes(short[] attributes, CellData cell, int id) {
        return null;
    }

    public static int combine(short first, short second) {
        return 0;
    }

    public static void release(short[] attributes, int attributePool, int attrID) {
    }
}

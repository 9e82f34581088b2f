package app.doc.fields.toc;

import java.util.Vector;

/**
 * Toc field codes.
 */
public class TocFieldCodes {

    public static String parseLevels(String text) {
        return null;
    }

    public static Object levelsSwitch(int i, Vector vector) {
        return null;
    }

    public static Object parseUseHeadings(String text) {
        return null;
    }

    public static Object parseShowPageNumbers(String text) {
        return null;
    }

    public static Object parseLeaderStyle(String text) {
        return null;
    }

    public static Object useHeadingsSwitch(boolean flag) {
        return null;
    }

    public static Object pageNumbersSwitch(boolean flag) {
        return null;
    }

    public static Object leaderSwitch(int i) {
        return null;
    }

    public static Object tabsSwitch(boolean flag) {
        return null;
    }
}

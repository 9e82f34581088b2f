package app.doc.fields.toc;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes and reads the switches of a table-of-contents field code (each a backslash and a
 * letter): o "1-3" the heading levels, u outline levels used, n no page numbers, p "." the
 * leader, w tabs kept, r page numbers right-aligned.
 */
public class TocFieldCodes {

    private static final String LEADERS = " .-_";

    public static String levelsSwitch(int maxLevel, Vector entries) {
        return " \\o \"1-" + Math.max(1, maxLevel) + "\"";
    }

    /** The heading levels named by the o switch (1, 2, 3 for "1-3"); {1, 2, 3} when absent. */
    public static int[] parseLevels(String code) {
        Matcher m = Pattern.compile("\\\\o\\s+\"(\\d+)-(\\d+)\"").matcher(code == null ? "" : code);
        int from = 1;
        int to = 3;
        if (m.find()) {
            from = Integer.parseInt(m.group(1));
            to = Math.max(from, Integer.parseInt(m.group(2)));
        }
        int[] levels = new int[to - from + 1];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = from + i;
        }
        return levels;
    }

    public static String useHeadingsSwitch(boolean use) {
        return use ? " \\u" : "";
    }

    public static boolean parseUseHeadings(String code) {
        return code != null && code.contains("\\u");
    }

    public static String pageNumbersSwitch(boolean show) {
        return show ? "" : " \\n";
    }

    public static boolean parseShowPageNumbers(String code) {
        return code == null || !code.contains("\\n");
    }

    /** Leader style: 0 none, 1 dots, 2 dashes, 3 underline. */
    public static String leaderSwitch(int style) {
        return style <= 0 || style >= LEADERS.length() ? "" : " \\p \"" + LEADERS.charAt(style) + "\"";
    }

    public static int parseLeaderStyle(String code) {
        Matcher m = Pattern.compile("\\\\p\\s+\"(.)\"").matcher(code == null ? "" : code);
        if (m.find()) {
            int i = LEADERS.indexOf(m.group(1).charAt(0));
            return Math.max(0, i);
        }
        return 0;
    }

    public static String tabsSwitch(boolean keep) {
        return keep ? " \\w" : "";
    }

    public static String rightAlignSwitch(boolean right, int[] levels, Vector entries) {
        return right ? " \\r" : "";
    }
}

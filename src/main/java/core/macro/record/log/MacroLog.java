/*
 * Collects the macro recorder's steps as text lines in one static list that only grows. Every
 * method ignores its book argument and keeps only the line text.
 */
package core.macro.record.log;

import java.util.ArrayList;
import java.util.List;

/**
 * The macro recorder's log of cell input and alignment steps.
 */
public final class MacroLog {

    private static final List<String> lines = new ArrayList<>();

    private MacroLog() {
    }

    /**
     * The value is not recorded. For example, kind 2 with text "=A1" gives the line "input 2 =A1".
     */
    public static void recordInput(Object book, String text, Object value, int kind) {
        lines.add("input " + kind + " " + text);
    }

    public static void recordHorizontalBefore(Object book) {
        lines.add("alignH before");
    }

    public static void recordVerticalBefore(Object book) {
        lines.add("alignV before");
    }

    public static void recordHorizontalAfter(Object book) {
        lines.add("alignH after");
    }

    public static void recordVerticalAfter(Object book) {
        lines.add("alignV after");
    }

    /**
     * Returns the live list, so callers see lines added later.
     */
    public static List<String> getLines() {
        return lines;
    }
}

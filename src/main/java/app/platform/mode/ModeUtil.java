package app.platform.mode;

/**
 * Class mode util used by the sheet program.
 */
public class ModeUtil {
    static int mode;

    public static int getMode() {
        return mode;
    }

    /** True when the program (main control) runs in a mode that forbids editing (a run mode is set). */
    public static boolean isLocked(Object app) {
        return mode > 0;
    }
}

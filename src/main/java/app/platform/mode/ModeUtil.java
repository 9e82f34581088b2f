package app.platform.mode;

/**
 * Class mode util used by the sheet program.
 */
public class ModeUtil {
    static int mode;

    public static int getMode() {
        return mode;
    }
}

package app.ss.util;

/**
 * Class command helper used by the sheet program.
 */
public class CommandHelper {
    static int state;

    public static int getState() {
        return state;
    }
}

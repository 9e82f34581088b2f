package app.text.cursor;

/**
 * Class cursor manager used by the sheet program.
 */
public class CursorManager {
    public static Object instance;

}

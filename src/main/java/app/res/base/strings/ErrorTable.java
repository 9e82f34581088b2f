package app.res.base.strings;

/**
 * Class error table used by the sheet program.
 */
public class ErrorTable {
    public static String[] TEXTS;

}

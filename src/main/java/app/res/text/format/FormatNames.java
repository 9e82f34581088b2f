package app.res.text.format;

/**
 * Class format names used by the sheet program.
 */
public class FormatNames {
    public static Object[] names;

}

package app.res.text.defaults;

/**
 * Class default values used by the sheet program.
 */
public class DefaultValues {
    public static Object[] values;

}

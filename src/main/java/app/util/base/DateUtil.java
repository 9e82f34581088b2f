package app.util.base;

/**
 * Class date util used by the sheet program.
 */
public class DateUtil {
    public static Object calendar;

}

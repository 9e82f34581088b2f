package app.util.base;

/**
 * Date helpers of the sheet program: the shared calendar that date values are broken down with
 * (set to a date, then its fields read).
 */
public class DateUtil {
    public static java.util.Calendar calendar = java.util.Calendar.getInstance();

}

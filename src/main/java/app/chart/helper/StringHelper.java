package app.chart.helper;

/**
 * String helper.
 */
public class StringHelper {

    public static final StringBuffer BUFFER = null;
}

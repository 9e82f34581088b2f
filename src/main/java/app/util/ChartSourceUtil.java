package app.util;

/**
 * Class chart source util used by the sheet program.
 */
public class ChartSourceUtil {
}

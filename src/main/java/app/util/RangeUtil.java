package app.util;

/**
 * Class range util used by the sheet program.
 */
public class RangeUtil {
}

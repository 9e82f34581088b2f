package app.ss.util.format;

/**
 * Class decimal util used by the sheet program.
 */
public class DecimalUtil {
}

package app.format;

/**
 * Class format util used by the sheet program.
 */
public class FormatUtil {
}

package app.filter.util;

/**
 * Class flag bits used by the sheet program.
 */
public class FlagBits {
}

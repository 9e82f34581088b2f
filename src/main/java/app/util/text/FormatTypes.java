package app.util.text;

/**
 * Class format types used by the sheet program.
 */
public class FormatTypes {
}

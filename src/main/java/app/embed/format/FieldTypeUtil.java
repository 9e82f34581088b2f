package app.embed.format;

/**
 * Class field type util used by the sheet program.
 */
public class FieldTypeUtil {
}

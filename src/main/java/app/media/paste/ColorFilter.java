package app.media.paste;

/**
 * Class color filter used by the sheet program.
 */
public class ColorFilter {
}

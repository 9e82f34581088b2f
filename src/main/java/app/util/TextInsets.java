package app.util;

/**
 * Class text insets used by the sheet program.
 */
public class TextInsets {
}

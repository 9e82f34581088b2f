package app.slides.format;

/**
 * Class format painter used by the sheet program.
 */
public class FormatPainter {
}

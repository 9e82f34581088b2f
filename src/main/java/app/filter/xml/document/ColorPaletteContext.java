package app.filter.xml.document;

/**
 * Class color palette context used by the sheet program.
 */
public class ColorPaletteContext {
}

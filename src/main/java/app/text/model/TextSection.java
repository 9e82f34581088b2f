package app.text.model;

/**
 * Class text section used by the sheet program.
 */
public class TextSection {
}

package app.text.model;

/**
 * Class text leaf used by the sheet program.
 */
public class TextLeaf {
}

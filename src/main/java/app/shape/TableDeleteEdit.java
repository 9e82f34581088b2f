package app.shape;

/**
 * Class table delete edit used by the sheet program.
 */
public class TableDeleteEdit {
}

package app.format;

/**
 * Class cell formatter used by the sheet program.
 */
public class CellFormatter {
}

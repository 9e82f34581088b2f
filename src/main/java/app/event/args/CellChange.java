package app.event.args;

/**
 * Class cell change used by the sheet program.
 */
public class CellChange {
}

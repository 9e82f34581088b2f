package app.engine.sync;

/**
 * Class sheet sync used by the sheet program.
 */
public class SheetSync {
}

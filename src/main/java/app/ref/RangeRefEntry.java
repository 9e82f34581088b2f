package app.ref;

/**
 * Class range ref entry used by the sheet program.
 */
public class RangeRefEntry {
}

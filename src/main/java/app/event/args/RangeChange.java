package app.event.args;

/**
 * Class range change used by the sheet program.
 */
public class RangeChange {
}

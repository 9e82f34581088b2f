package app.host.range.table;

/**
 * Class chart ranges used by the sheet program.
 */
public class ChartRanges {
    public static int[][] RANGES;

}

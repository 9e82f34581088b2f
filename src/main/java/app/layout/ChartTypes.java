package app.layout;

/**
 * Class chart types used by the sheet program.
 */
public class ChartTypes {
}

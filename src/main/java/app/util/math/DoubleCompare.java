package app.util.math;

/**
 * Class double compare used by the sheet program.
 */
public class DoubleCompare {
}

package app.util.math;

/**
 * Compares doubles with a tolerance for the rounding error of binary fractions.
 */
public class DoubleCompare {
    /** Relative tolerance: 15 significant digits, as a spreadsheet shows numbers. */
    private static final double EPSILON = 1e-15;

    /** 0 when a and b agree to 15 significant digits, else a - b. */
    public static double compare(double a, double b) {
        double scale = Math.max(Math.abs(a), Math.abs(b));
        if (a == b || Math.abs(a - b) <= scale * EPSILON * 8) {
            return 0.0;
        }
        return a - b;
    }
}

package emo.file.print;

/**
 * Printing: the print units class keeps the page and print settings it is given.
 */
public class PrintUnits {
    /** d centimetres in the unit of the page setup's margins (inches). */
    public static Object toUnit(double d) {
        return d / 2.54;
    }

    /** n millimetres in points (1/72 inch). */
    public static double toPoints(int n) {
        return n * 72.0 / 25.4;
    }
}

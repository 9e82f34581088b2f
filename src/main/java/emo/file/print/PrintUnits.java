package emo.file.print;

/**
 * Printing: the print units class keeps the page and print settings it is given.
 */
public class PrintUnits {
    public static Object toUnit(double d) {
        return null;
    }

    /** n millimetres in points (1/72 inch). */
    public static double toPoints(int n) {
        return n * 72.0 / 25.4;
    }
}

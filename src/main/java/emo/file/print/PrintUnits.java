package emo.file.print;

/**
 * Printing: the print units class keeps the page and print settings it is given.
 */
public class PrintUnits {
    public static Object toUnit(double d) {
        return null;
    }

    public static Object toPoints(int n) {
        return null;
    }
}

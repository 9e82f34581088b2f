package emo.file.print;

/**
 * The class type of PrintUnits.
 */
public class PrintUnits {
    public static Object toUnit(double d) {
        return null;
    }

    public static Object toPoints(int n) {
        return null;
    }
}

package engine.util;

/**
 * Converts lengths given in a user unit to the layout unit of documents, twips (1/1440 inch).
 */
public class UnitConverter {

    public static final int TWIP = 0;
    public static final int INCH = 1;
    public static final int CENTIMETER = 2;
    public static final int POINT = 3;
    public static final int MILLIMETER = 4;
    public static final int PIXEL = 5;

    private UnitConverter() {
    }

    /** value in the given unit, converted to twips. */
    public static float convert(int unit, float value) {
        switch (unit) {
            case INCH:
                return value * 1440f;
            case CENTIMETER:
                return value * 1440f / 2.54f;
            case POINT:
                return value * 20f;
            case MILLIMETER:
                return value * 144f / 2.54f;
            case PIXEL:
                return value * 15f;
            default:
                return value;
        }
    }
}

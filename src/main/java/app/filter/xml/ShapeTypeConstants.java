package app.filter.xml;

/**
 * Class shape type constants used by the sheet program.
 */
public class ShapeTypeConstants {
    public static final int FILL = 6250;
    public static final int LINE = 9092;

}

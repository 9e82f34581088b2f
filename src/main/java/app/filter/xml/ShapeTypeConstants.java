package app.filter.xml;

/**
 * Class shape type constants used by the sheet program.
 */
public class ShapeTypeConstants {
    public static final int FILL = 5717;
    public static final int LINE = 711;

}

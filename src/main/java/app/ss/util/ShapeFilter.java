package app.ss.util;

/**
 * Class shape filter used by the sheet program.
 */
public class ShapeFilter {
}

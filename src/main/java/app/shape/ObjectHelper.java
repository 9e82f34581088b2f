package app.shape;

/**
 * Class object helper used by the sheet program.
 */
public class ObjectHelper {
}

package app.core.range;

/**
 * Value range.
 */
public class ValueRange {


}

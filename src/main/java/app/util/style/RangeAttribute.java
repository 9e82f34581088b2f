package app.util.style;

/**
 * Class range attribute used by the sheet program.
 */
public class RangeAttribute {
}

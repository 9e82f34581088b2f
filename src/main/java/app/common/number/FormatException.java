package app.common.number;

/**
 * Format exception.
 */
public class FormatException {


}

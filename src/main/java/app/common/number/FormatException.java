package app.common.number;

/**
 * A text could not be read as a number or formula in the expected format.
 */
public class FormatException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public FormatException(String text) {
        super(text);
    }
}

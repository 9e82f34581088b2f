package core.util.error;

/**
 * Thrown when the text typed into a cell cannot be taken (bad formula, bad value).
 */
public class InputException extends RuntimeException {

    private final int code;

    public InputException(int code, String message) {
        super(message);
        this.code = code;
    }

    public InputException(String message) {
        this(0, message);
    }

    public int getCode() {
        return code;
    }
}

package application.exceptions;

/**
 * Thrown by the macro object model when a call breaks a rule: a missing argument, an unknown
 * constant or an index out of range. The message says which.
 */
public class MacroRunException extends RuntimeException {

    public MacroRunException(String message) {
        super(message);
    }
}

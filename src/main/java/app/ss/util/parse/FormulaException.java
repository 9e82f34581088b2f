package app.ss.util.parse;

/**
 * Class formula exception used by the sheet program.
 */
public class FormulaException extends RuntimeException {
    String errorCode;

    public String getErrorCode() {
        return errorCode;
    }
}

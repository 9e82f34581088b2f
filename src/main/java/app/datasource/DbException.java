package app.datasource;

/**
 * A failure of an external-data query, with the code of the step that failed (for example 1
 * reading the query file, 2 running the statement, 4 no connection) and the exception it came
 * from, if any.
 */
public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public DbException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public DbException(Throwable cause, int code) {
        super(cause == null ? String.valueOf(code) : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

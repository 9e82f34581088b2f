package app.datasource;

/**
 * A data source could not be listed or opened; the code says which step failed.
 */
public class DataSourceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public DataSourceException(int code) {
        super(String.valueOf(code));
        this.code = code;
    }

    public DataSourceException(Throwable cause, int code) {
        super(cause == null ? String.valueOf(code) : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

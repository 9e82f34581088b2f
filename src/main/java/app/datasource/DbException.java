package app.datasource;

/**
 * Db exception.
 */
public class DbException {

    private Object value;

    public DbException(Object value, int n) {
        this.value = value;
    }

    public DbException(int n) {
    }
}

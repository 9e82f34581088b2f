package app.datasource;

/**
 * Query dialog.
 */
public class QueryDialog {

    public void show() {
    }
}

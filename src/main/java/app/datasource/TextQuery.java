package app.datasource;

/**
 * A query over a text file: the connector of a data range imported from a delimited text file,
 * with the file's path as its location.
 */
public class TextQuery extends DbConnector {

    private final String path;

    public TextQuery(String path) {
        super("", "", "");
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

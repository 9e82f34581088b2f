package app.datasource;

/**
 * O d b c mapping.
 */
public class ODBCMapping {

    private String text;
    private String text2;

    public ODBCMapping(String text, String text2) {
        this.text = text;
        this.text2 = text2;
    }
}

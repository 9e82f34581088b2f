package app.datasource;

import app.model.sheet.Workbook;

/**
 * Named connector.
 */
public class NamedConnector {

    private String text;
    private Workbook workbook;
    private int n2;

    public NamedConnector(String text) {
        this.text = text;
    }

    public NamedConnector(Workbook workbook, int n, int n2) {
        this.workbook = workbook;
        this.n2 = n2;
    }
}

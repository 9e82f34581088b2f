package app.datasource;

import app.io.input.DataReader;
import app.model.sheet.Workbook;

/**
 * Local connector.
 */
public class LocalConnector {

    private Workbook workbook;
    private int n2;

    public LocalConnector(Workbook workbook, int n, int n2) {
        this.workbook = workbook;
        this.n2 = n2;
    }

    public Object readFrom(DataReader dataReader) {
        return null;
    }
}

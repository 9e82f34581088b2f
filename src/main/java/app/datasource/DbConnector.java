package app.datasource;

import app.model.sheet.Workbook;
import app.persist.DataStream;
import emo.doors.CellData;

/**
 * Db connector.
 */
public class DbConnector {

    public Object saveToSheet(Workbook workbook, int i) {
        return null;
    }

    public void writeTo(DataStream dataStream) {
    }

    public Object getConnection(Workbook workbook) {
        return null;
    }

    public void release(CellData cellData) {
    }
}

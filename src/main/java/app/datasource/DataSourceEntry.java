package app.datasource;

import app.model.sheet.Workbook;

/**
 * Data source entry.
 */
public class DataSourceEntry {

    private boolean interactive;
    private boolean aborted;

    public void setInteractive(boolean flag) {
        this.interactive = flag;
    }

    public void connect(Workbook workbook) {
    }

    public boolean isAborted() {
        return aborted;
    }
}

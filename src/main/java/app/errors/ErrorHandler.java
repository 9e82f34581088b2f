package app.errors;

import app.datasource.DataSourceException;
import app.model.sheet.Workbook;

/**
 * Class error handler used by the sheet program.
 */
public class ErrorHandler {
    public static void log(Exception exception) {
        emo.system.ErrorLog.log(exception);
    }

    /** A data source that failed: logged with the step that failed (its code). */
    public static void handle(DataSourceException dataSourceException, Object objectValue) {
        emo.system.ErrorLog.log("data source, step " + dataSourceException.getCode(), dataSourceException);
    }

    public void attach(Workbook workbook) {
    }

    public void clear() {
    }
}

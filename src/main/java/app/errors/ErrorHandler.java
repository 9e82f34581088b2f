package app.errors;

import app.datasource.DataSourceException;
import app.model.sheet.Workbook;

/**
 * Class error handler used by the sheet program.
 */
public class ErrorHandler {
    public static void log(Exception exception) {
    }

    public static void handle(DataSourceException dataSourceException, Object objectValue) {
    }

    public void attach(Workbook workbook) {
    }

    public void clear() {
    }
}

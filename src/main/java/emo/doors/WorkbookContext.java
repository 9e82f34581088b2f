package emo.doors;

/**
 * The workbook context of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class WorkbookContext {
    private Object app;

    public Object getApp() {
        return app;
    }
}

package emo.doors;

import emo.system.AppContext;

/**
 * The workbook context of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class WorkbookContext extends DataBinder {
    private AppContext app;

    public AppContext getApp() {
        return app;
    }
}

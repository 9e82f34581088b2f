package emo.sheet;

import emo.doors.DataBinder;

/**
 * The binder book of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class BinderBook {
    private DataBinder doors0;
    public BinderBook(DataBinder a0) {
        this.doors0 = a0;
    }
}

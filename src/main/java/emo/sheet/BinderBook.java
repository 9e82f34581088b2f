package emo.sheet;

import emo.doors.DataBinder;

/**
 * The class type of BinderBook.
 */
public class BinderBook {
    private DataBinder doors0;
    public BinderBook(DataBinder a0) {
        this.doors0 = a0;
    }
}

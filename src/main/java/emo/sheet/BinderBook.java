package emo.sheet;

import emo.doors.DataBinder;

/**
 * The class type of BinderBook.
 */
public class BinderBook {
    public BinderBook(DataBinder a0) {
    }
}

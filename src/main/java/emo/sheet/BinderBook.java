package emo.sheet;

import emo.doors.DataBinder;

/**
 * The workbook of a clip's data binder (its document), made when the binder has none.
 */
public class BinderBook extends SheetTable {
    private DataBinder doors0;
    public BinderBook(DataBinder dataBinder) {
        super((emo.doors.DocumentModel) dataBinder);
        this.doors0 = dataBinder;
    }
}

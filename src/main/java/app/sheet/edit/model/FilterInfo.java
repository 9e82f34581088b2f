package app.sheet.edit.model;

import app.filter.ui.AutoFilter;

/**
 * FilterInfo of the sheet (app.sheet.edit.model).
 */
public class FilterInfo {
    private AutoFilter autoFilter;

    public AutoFilter getAutoFilter() {
        return autoFilter;
    }
}

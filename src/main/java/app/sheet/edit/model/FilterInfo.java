package app.sheet.edit.model;

import app.filter.ui.AutoFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * The auto filter settings stored with a sheet: the filter and the index of the filter entry of
 * each sheet (by sheet id) it was saved for.
 */
public class FilterInfo extends app.model.sheet.SheetFilter {
    private AutoFilter autoFilter;
    private final Map<Integer, Integer> indexes = new HashMap<>();

    public FilterInfo() {
    }

    public FilterInfo(AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }

    public AutoFilter getAutoFilter() {
        return autoFilter;
    }

    public void setAutoFilter(AutoFilter autoFilter) {
        this.autoFilter = autoFilter;
    }

    public void setIndexFor(int sheetId, int index) {
        indexes.put(sheetId, index);
    }

    /** The filter entry index kept for the sheet with id sheetId, or -1. */
    public int getIndexFor(int sheetId) {
        Integer index = indexes.get(sheetId);
        return index == null ? -1 : index;
    }
}

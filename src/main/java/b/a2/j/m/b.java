package b.a2.j.m;

import static emo.system.Values.*;

import app.doors.obj.FilterCriteria;
import app.model.sheet.FilterSource;

import emo.doors.CellData;

/**
 * Autofilter of a sheet, created by class name. It is either restored from the record id it is
 * stored under in a sheet's cell data, or built for a region with a rule per column.
 */
public class b extends app.sheet.edit.model.FilterInfo implements emo.doors.BaseObject {

    private CellData data;
    private int recordId = -1;

    /** The filter stored under recordId in data. */
    public b(CellData data, int recordId) {
        this.data = data;
        this.recordId = recordId;
    }

    public b(CellData data, Integer recordId) {
        this(data, recordId == null ? -1 : recordId.intValue());
    }

    /**
     * A filter over rows startRow to endRow and columns startColumn to endColumn, as AutoFilter
     * and RevisionTracker create it; opCodes holds the rule of each column and criteria its
     * conditions.
     */
    public b(int startRow, int endRow, int startColumn, int endColumn, int[] opCodes,
            FilterCriteria[] criteria) {
        setStartRow(startRow);
        setStartColumn(startColumn);
        setEndRow(endRow);
        setEndColumn(endColumn);
        setRuleTypes(opCodes);
        setCriteria(criteria);
    }

    public CellData getData() {
        return data;
    }

    /** The record id of this filter in data, or -1 when it is not stored there. */
    @Override
    public int getIndex(CellData cellData) {
        return cellData == data ? recordId : -1;
    }

    /** The conditions of every column, first column first. */
    public FilterCriteria[] getCriteria() {
        Object v = vget(values, vkey("Criteria"));
        return v instanceof FilterCriteria[] ? (FilterCriteria[]) v : new FilterCriteria[0];
    }

    /** The condition of a column, counted from the first column of the filter. */
    public FilterCriteria getCriteriaAt(int index) {
        Object v = vget(values, vkey("Criteria", index));
        if (v instanceof FilterCriteria) {
            return (FilterCriteria) v;
        }
        FilterCriteria[] all = getCriteria();
        return index >= 0 && index < all.length ? all[index] : null;
    }

    @Override
    public void setCriteria(int index, FilterCriteria criteria) {
        super.setCriteria(index, criteria);
        FilterCriteria[] all = getCriteria();
        if (index >= 0 && index < all.length) {
            all[index] = criteria;
        }
    }

    /** A copy with its own rule and row arrays, as undo keeps it. */
    @Override
    public Object clone() {
        b copy = new b(data, recordId);
        for (java.util.Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof int[]) {
                v = ((int[]) v).clone();
            } else if (v instanceof Object[]) {
                v = ((Object[]) v).clone();
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }
}

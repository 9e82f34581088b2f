package b.a2.j.m;

import app.doors.obj.FilterCriteria;
import app.model.sheet.FilterSource;

import emo.doors.CellData;

/**
 * Autofilter of a sheet, created by class name. It is either restored from the record id it is
 * stored under in a sheet's cell data, or built for a region with a rule per column.
 */
public class b extends FilterSource {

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
     * A filter over rows startRow to endRow and columns startColumn to startColumn + count - 1;
     * opCodes holds the rule of each column and criteria its conditions.
     */
    public b(int startRow, int startColumn, int endRow, int count, int[] opCodes,
            FilterCriteria[] criteria) {
        setStartRow(startRow);
        setStartColumn(startColumn);
        setEndRow(endRow);
        setEndColumn(startColumn + Math.max(0, count - 1));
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
}

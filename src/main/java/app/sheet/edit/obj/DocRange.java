package app.sheet.edit.obj;

import static emo.system.Values.*;

import app.doors.obj.FilterCriteria;

/**
 * DocRange of the sheet (app.sheet.edit.obj).
 */
public class DocRange extends b.a2.j.m.b implements emo.doors.Copyable {
    private int dataIdx;
    private Object sheetId;
    private FilterCriteria[] horizon;
    private int[] users;
    private int c2;
    private int c1;
    private int r2;
    private int r1;
    private FilterCriteria[] criteria;

    public DocRange(int r1, int r2, int c1, int c2, int[] users, FilterCriteria[] horizon) {
        super(r1, r2, c1, c2, users, horizon);
        this.r1 = r1;
        this.r2 = r2;
        this.c1 = c1;
        this.c2 = c2;
        this.users = users;
        this.horizon = horizon;
        setStartRow(r1);
        setEndRow(r2);
        setStartColumn(c1);
        setEndColumn(c2);
        setFilterFlags(users);
    }

    /** The filter flags are the columns' rules, which AutoFilter reads and sets as the rule types. */
    @Override
    public int[] getFilterFlags() {
        return getRuleTypes();
    }

    @Override
    public void setFilterFlags(int[] flags) {
        setRuleTypes(flags);
    }

    /** A copy of the range with its filter flags, criteria and its marked and hidden rows (what an undo keeps). */
    @Override
    public Object clone() {
        DocRange copy = new DocRange(getStartRow(), getEndRow(), getStartColumn(), getEndColumn(),
                getFilterFlags() == null ? null : getFilterFlags().clone(), horizon);
        copy.setMarkedRows(getMarkedRows());
        copy.setHiddenRows(getHiddenRows().clone());
        copy.setCriteria(getCriteria() == null ? null : getCriteria().clone());
        copy.criteria = criteria;
        return copy;
    }

    public DocRange(Object sheetId, int dataIdx) {
        super(null, dataIdx);
        this.sheetId = sheetId;
        this.dataIdx = dataIdx;
    }

    /** The criteria of the columns: the ones set last (setCriteria), else those it was made with. */
    public FilterCriteria[] getCriteria() {
        Object set = values.get(vkey("Criteria"));
        return set instanceof FilterCriteria[] ? (FilterCriteria[]) set : criteria != null ? criteria : horizon;
    }

    /** Records the range as belonging to the sheet with id sheetId; returns the index it is kept under. */
    public int save(int sheetId) {
        this.sheetId = sheetId;
        return dataIdx;
    }
}

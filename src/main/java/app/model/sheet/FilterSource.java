/*
 * Holds an auto filter's source: the bounds of the range it covers, per-column rule types and flag
 * arrays, lists of hidden, shown and marked rows, and the filter objects, all kept in one map
 * under keys built from member names. Getters of arrays give a new empty array, and getters of
 * objects give null, when nothing of that type is stored. Several names share a key (StartCol and
 * StartColumn, EndCol and EndColumn), so either setter feeds both getters. getRegion always builds
 * its region from the same four bounds, and getRange falls back to them.
 */
package app.model.sheet;

import static emo.system.Values.*;

/**
 * The FilterSource of the spreadsheet model.
 */
public class FilterSource {

    /** Values of the members that have no field of their own, by member name and key. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();

    public int getStartRow() {
        return (int) vnum(values, vkey("StartRow"));
    }

    public int getStartColumn() {
        return (int) vnum(values, vkey("StartColumn"));
    }

    public int getEndRow() {
        return (int) vnum(values, vkey("EndRow"));
    }

    public int getEndColumn() {
        return (int) vnum(values, vkey("EndColumn"));
    }

    /** Sets the rule of a column (counted from the first column) in the array getRuleTypes gives. */
    public void setRuleType(int column, int type) {
        // Example: with rules {0, 0, 0} stored, setRuleType(1, 5) makes the array {0, 5, 0}, which
        // changes the stored rules only when getRuleTypes handed back the stored array itself; a
        // column outside the array, say 4, or no array at all, is skipped here. In every case the
        // type is also kept under its own column key, which getRuleType falls back to.
        int[] rules = getRuleTypes();
        if (column >= 0 && column < rules.length) {
            rules[column] = type;
        }
        values.put(vkey("RuleType", column), type);
    }

    public int getEndCol() {
        return (int) vnum(values, vkey("EndColumn"));
    }

    public app.filter.ui.AutoFilter getAutoFilter() {
        Object v = vget(values, vkey("AutoFilter"));
        return v instanceof app.filter.ui.AutoFilter ? (app.filter.ui.AutoFilter) v : null;
    }

    public void setAutoFilter(app.filter.ui.AutoFilter autoFilter) {
        values.put(vkey("AutoFilter"), autoFilter);
    }

    public int getStartCol() {
        return (int) vnum(values, vkey("StartColumn"));
    }

    public void setEndRow(int endRow) {
        values.put(vkey("EndRow"), endRow);
    }

    public int getRuleType(int column) {
        int[] rules = getRuleTypes();
        // A column inside the rule array is read from it; any other column, such as -1 or one past
        // the end, is read from its own key.
        return column >= 0 && column < rules.length ? rules[column] : (int) vnum(values, vkey("RuleType", column));
    }

    public int[] getFilterFlags() {
        Object v = vget(values, vkey("FilterFlags"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public int[] getRuleTypes() {
        Object v = vget(values, vkey("RuleTypes"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setFilter(app.filter.ui.AutoFilter filter) {
        values.put(vkey("Filter"), filter);
    }

    public app.filter.ui.AutoFilter getFilter() {
        Object v = vget(values, vkey("Filter"));
        return v instanceof app.filter.ui.AutoFilter ? (app.filter.ui.AutoFilter) v : null;
    }

    public void setCriteria(app.doors.obj.FilterCriteria[] criteria) {
        values.put(vkey("Criteria"), criteria);
    }

    public int[] getHiddenRows() {
        Object v = vget(values, vkey("HiddenRows"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setFilterFlags(int[] flags) {
        values.put(vkey("FilterFlags"), flags);
    }

    public void setStartRow(int startRow) {
        values.put(vkey("StartRow"), startRow);
    }

    /**
     * Takes any object, but getHiddenRows gives back only an int[], else an empty array; the same
     * holds for setShownRows and getShownRows.
     */
    public void setHiddenRows(Object hiddenRows) {
        values.put(vkey("HiddenRows"), hiddenRows);
    }

    public void setEndColumn(int endColumn) {
        values.put(vkey("EndColumn"), endColumn);
    }

    public void release(app.model.sheet.SheetModel model) {
        // Stores the model as a one-element array under the plain key "release", replacing any
        // earlier one; detach works the same way under "detach".
        values.put("release", new Object[] {model});
    }

    public int getMarkedRows() {
        return (int) vnum(values, vkey("MarkedRows"));
    }

    public void setMarkedRows(Object markedRows) {
        values.put(vkey("MarkedRows"), markedRows);
    }

    public int[] getShownRows() {
        Object v = vget(values, vkey("ShownRows"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setCriteria(int index, app.doors.obj.FilterCriteria criteria) {
        values.put(vkey("Criteria", index), criteria);
    }

    public void setRuleTypes(int[] ruleTypes) {
        values.put(vkey("RuleTypes"), ruleTypes);
    }

    public int[] getColumnFlags() {
        Object v = vget(values, vkey("ColumnFlags"));
        return v instanceof int[] ? (int[]) v : new int[0];
    }

    public void setColumnFlags(int[] columnFlags) {
        values.put(vkey("ColumnFlags"), columnFlags);
    }

    /** The cells the filter covers. */
    public app.base.Region getRegion() {
        // Argument order here is row, column, row, column; getRange's fallback passes the columns
        // first.
        return new app.base.Region(getStartRow(), getStartColumn(), getEndRow(), getEndColumn());
    }

    public void setStartColumn(int startColumn) {
        values.put(vkey("StartColumn"), startColumn);
    }

    public void setShownRows(Object shownRows) {
        values.put(vkey("ShownRows"), shownRows);
    }

    public void detach(app.model.sheet.SheetModel sheetModel) {
        values.put("detach", new Object[] {sheetModel});
    }

    public int getIndex(emo.doors.CellData cellData) {
        return (int) vnum(values, vkey("Index", cellData));
    }

    public boolean isMovable() {
        return vflag(values, vkey("Movable"));
    }

    public void setStartCol(int startCol) {
        values.put(vkey("StartColumn"), startCol);
    }

    public void setEndCol(int endCol) {
        values.put(vkey("EndColumn"), endCol);
    }

    public app.range.IndexRange getRowRange() {
        Object v = vget(values, vkey("RowRange"));
        return v instanceof app.range.IndexRange ? (app.range.IndexRange) v : null;
    }

    /** The table's edges, as the paste code names them. */
    public int getFirstColumn() {
        return getStartColumn();
    }

    public int getLastColumn() {
        return getEndColumn();
    }

    public int getLastRow() {
        return getEndRow();
    }

    public void setLastRow(int row) {
        setEndRow(row);
    }

    public int getValue() {
        return (int) vnum(values, vkey("Value"));
    }

    public void setValue(int value) {
        values.put(vkey("Value"), value);
    }

    /** The range the filter works on (set with setRange, or else its start and end rows and columns). */
    public app.cell.CellRange getRange() {
        Object v = vget(values, vkey("Range"));
        // A stored Range wins; the bounds are used only when nothing is stored under Range and a
        // start row has been set. For example, after setStartRow(2), setStartColumn(1),
        // setEndRow(9) and setEndColumn(4), it builds new CellRange(1, 4, 2, 9).
        if (v == null && values.containsKey(vkey("StartRow"))) {
            return new app.cell.CellRange(getStartColumn(), getEndColumn(), getStartRow(), getEndRow());
        }
        // Anything stored under Range that is not a CellRange yields null.
        return v instanceof app.cell.CellRange ? (app.cell.CellRange) v : null;
    }

    public void setRange(app.cell.CellRange range) {
        values.put(vkey("Range"), range);
    }
}

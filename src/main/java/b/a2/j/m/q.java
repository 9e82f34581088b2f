package b.a2.j.m;

import app.model.sheet.CellAttributes;
import app.model.sheet.Workbook;

import emo.doors.CellRange;

import java.util.Calendar;

/**
 * Revision record of one cell: the action name, the sheet, the old and new value and who changed
 * the cell when. RevisionTracker creates it by name for every tracked cell edit. It is kept in the
 * workbook's table 20 as one of its markers, which the highlight painters walk.
 */
public class q extends app.sheet.edit.obj.MarkerObject implements CellAttributes, Cloneable {

    private final String action;
    private int sheetIndex;
    private final Object oldValue;
    private final Object newValue;
    private int row;
    private int column;
    private final Workbook book;
    private final String author;
    private final int date;
    private final int time;
    private int index;
    private boolean handled;
    private boolean rejected;
    private boolean accepted;

    /**
     * The author is the workbook's current user; date is yyyymmdd and time hhmmss of creation.
     */
    private emo.system.AppContext context;

    /** An empty revision entry, filled when it is read from a file. */
    public q() {
        this(null, 0, null, null, -1, -1, null);
    }

    public void setContext(emo.system.AppContext context) {
        this.context = context;
    }

    public emo.system.AppContext getContext() {
        return context;
    }

    public q(String action, int sheetIndex, Object oldValue, Object newValue, int row, int column,
            Workbook book) {
        this.action = action;
        this.sheetIndex = sheetIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.row = row;
        this.column = column;
        this.book = book;
        String user = null;
        if (book != null && book.getAppContext() != null && book.getAppContext().getOptions() != null) {
            user = book.getAppContext().getOptions().getUserName();
        }
        this.author = user == null ? "" : user;
        Calendar now = Calendar.getInstance();
        this.date = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100
                + now.get(Calendar.DAY_OF_MONTH);
        this.time = now.get(Calendar.HOUR_OF_DAY) * 10000 + now.get(Calendar.MINUTE) * 100
                + now.get(Calendar.SECOND);
    }

    /**
     * A range moved on one sheet ("移动范围", RevisionTracker.moveRangeBetween): from the first range
     * to the second.
     */
    public q(String action, int sheetIndex, Object oldValue, Object newValue, CellRange from, CellRange to,
            Workbook book) {
        this(action, sheetIndex, -1, oldValue, newValue, from, to, book);
    }

    /** A range moved from a sheet to another sheet of the workbook (targetSheetIndex). */
    public q(String action, int sheetIndex, int targetSheetIndex, Object oldValue, Object newValue, CellRange from,
            CellRange to, Workbook book) {
        this(action, sheetIndex, oldValue, newValue, from.getStartRow(), from.getStartColumn(), book);
        this.sourceRange = from;
        this.targetRange = to;
        this.targetSheetIndex = targetSheetIndex;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getActionName() {
        return action;
    }

    @Override
    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    private int mergeVersion;

    /** The merge round of a shared workbook the record was last merged in. */
    public int getMergeVersion() {
        return mergeVersion;
    }

    public void setMergeVersion(int mergeVersion) {
        this.mergeVersion = mergeVersion;
    }

    /** The slot of the record in the revision table: its index. */
    public int getKey() {
        return index;
    }

    /** The value before the change as the log shows it ("<空白>" for an empty cell, a formula's text). */
    public Object getOldText() {
        return app.sheet.edit.RevisionTracker.valueToText(oldValue);
    }

    public Object getNewText() {
        return app.sheet.edit.RevisionTracker.valueToText(newValue);
    }

    @Override
    public Object getOldValue() {
        return oldValue;
    }

    @Override
    public Object getNewValue() {
        return newValue;
    }

    public Object getOldObject() {
        return oldValue;
    }

    public Object getNewObject() {
        return newValue;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Workbook getBook() {
        return book;
    }

    @Override
    public CellRange getRange() {
        return new CellRange(row, column, row, column);
    }

    /** The cell the change keeps to, as rows or columns inserted or deleted before it move it. */
    @Override
    public void setRange(CellRange range) {
        row = range.getStartRow();
        column = range.getStartColumn();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public int getDate() {
        return date;
    }

    @Override
    public int getTime() {
        return time;
    }

    @Override
    public int getIndex() {
        return index;
    }

    private long offset;

    /** The text offset of the row this record stands for. */
    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public int getRevisionIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isHandled() {
        return handled;
    }

    @Override
    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public boolean isRejected() {
        return rejected;
    }

    @Override
    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    private CellRange sourceRange;
    private String summary;
    private String moveType;

    /** The cell the change was made in (moved by row and column inserts). */
    @Override
    public CellRange getSourceRange() {
        return sourceRange != null ? sourceRange : row < 0 ? null : getRange();
    }

    @Override
    public void setSourceRange(CellRange range) {
        sourceRange = range;
    }

    private CellRange targetRange;
    private int targetSheetIndex = -1;

    /** Where a moved range went; none for a cell change. */
    @Override
    public CellRange getTargetRange() {
        return targetRange;
    }

    @Override
    public void setTargetRange(CellRange range) {
        targetRange = range;
    }

    /** The sheet a range was moved to when it is another sheet; -1 for a cell change or a move on one sheet. */
    @Override
    public int getTargetSheetIndex() {
        return targetSheetIndex;
    }

    /** The painters of the highlight name the sheet and cell of the change first and second. */
    @Override
    public int getFirstSheet() {
        return getSheetIndex();
    }

    @Override
    public int getSecondSheet() {
        return getTargetSheetIndex();
    }

    @Override
    public CellRange getFirstRange() {
        return getSourceRange();
    }

    @Override
    public CellRange getSecondRange() {
        return getTargetRange();
    }

    /** The cell as its address text ("B3"). */
    @Override
    public String getAddress() {
        return formatRange(getSourceRange());
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String getMoveType() {
        return moveType;
    }

    @Override
    public void setMoveType(String moveType) {
        this.moveType = moveType;
    }

    /** A copy with the same values and state. */
    public q copy() {
        try {
            return (q) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}

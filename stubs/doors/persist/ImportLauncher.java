package doors.persist;

import app.datasource.ExternalDataDialog;
import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * Stand-in for a web query import: this build has no web access, so refresh and reload only
 * record when they were asked for. The launcher keeps the address of the query, the cell range
 * its results fill and the range's display settings.
 */
public class ImportLauncher {

    private final Workbook book;
    private String address;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private DisplaySettings query;
    private long lastRefresh;
    private boolean keepFormat;
    private Object lastSource;

    public ImportLauncher(Workbook book, String address, int startRow, int startColumn, int endRow,
            int endColumn) {
        this.book = book;
        this.address = address;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.query = new DisplaySettings();
    }

    public Workbook getBook() {
        return book;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The display settings of the result range. */
    public DisplaySettings getQuery() {
        return query;
    }

    public void setQuery(DisplaySettings query) {
        this.query = query;
    }

    public void setRange(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public boolean contains(int row, int column) {
        return row >= startRow && row <= endRow && column >= startColumn && column <= endColumn;
    }

    /** Opens the properties dialog of the result range, editable. */
    public void editQuery(AppContext context) {
        ExternalDataDialog dialog = new ExternalDataDialog(context.getFrame(), book, query, (byte) 2);
        dialog.show();
    }

    public void refresh() {
        lastRefresh = System.currentTimeMillis();
    }

    /**
     * Reloads the results, keeping the cell formats when keepFormat is true. source is the new
     * query text, or null to reuse the current one.
     */
    public void reload(boolean keepFormat, Object source) {
        this.keepFormat = keepFormat;
        if (source != null) {
            this.lastSource = source;
            this.address = source.toString();
        }
        refresh();
    }

    /** Time of the last refresh in milliseconds, 0 before the first one. */
    public long getLastRefresh() {
        return lastRefresh;
    }

    public boolean isKeepFormat() {
        return keepFormat;
    }

    public Object getLastSource() {
        return lastSource;
    }
}

package app.book.data;

import app.layout.ChartHolder;
import emo.system.link.ClipItem;

/**
 * The holder of a chart placed on a sheet (or of a chart sheet): the chart holder, plus the
 * chart's id in the book, the id of the data range it plots and the clip item it was pasted from.
 */
public class ClipItemHolder extends ChartHolder implements app.api.chart.ChartObject {

    private int id;
    private int rangeId = -1;
    private ClipItem clipItem;
    private int sheetContext;

    public ClipItemHolder() {
    }

    public ClipItemHolder(int id, int rangeId) {
        this.id = id;
        this.rangeId = rangeId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Sets the context (of the active sheet) the chart is shown in. */
    public void setContext(int sheetContext) {
        this.sheetContext = sheetContext;
    }

    public int getSheetContext() {
        return sheetContext;
    }

    public int getRangeId() {
        return rangeId;
    }

    public void setRangeId(int rangeId) {
        this.rangeId = rangeId;
    }

    /** Whether the holder takes data from this store: the store's extra id is the holder's range. */
    public boolean accepts(emo.doors.CellData store) {
        return store != null && rangeId != -1 && store.getExtra() == rangeId;
    }

    public ClipItem getClipItem() {
        return clipItem;
    }

    public void setClipItem(ClipItem clipItem) {
        this.clipItem = clipItem;
    }

    /** The chart control the holder shows. */
    public emo.chart.control.ChartControl getContent() {
        return getChartControl();
    }
}

package app.book.data;

/**
 * Clip item holder.
 */
public class ClipItemHolder {

    private Object chart;
    private int id;
    private Object clipItem;
    private int rangeId;
    private Object control;

    public Object getChart() {
        return chart;
    }

    public int getId() {
        return id;
    }

    public Object getClipItem() {
        return clipItem;
    }

    public int getRangeId() {
        return rangeId;
    }

    public Object getControl() {
        return control;
    }
}

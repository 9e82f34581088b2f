/*
 * Holds an object placed in a sheet together with its anchor cell. Row and column are 0 until
 * setPosition runs.
 */
package core.sheet.objects;

/**
 * An object held in a sheet cell (control, embedded item), with its anchor cell.
 */
public class SheetObject implements Cloneable {

    private Object content;
    private int row;
    private int column;

    public SheetObject(Object content) {
        this.content = content;
    }

    public Object getContent() { return content; }
    public void setContent(Object content) { this.content = content; }
    public int getRow() { return row; }
    public int getColumn() { return column; }

    public void setPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Makes a shallow copy, so both copies share one content object. Calling setContent or
     * setPosition on the copy leaves the source unchanged.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}

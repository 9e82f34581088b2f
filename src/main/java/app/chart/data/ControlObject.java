package app.chart.data;

/**
 * A form control placed in a cell (a button, check box or list): its kind and the cell it is
 * linked to.
 */
public class ControlObject {

    private final int kind;
    private String linkedCell;

    public ControlObject(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public String getLinkedCell() {
        return linkedCell;
    }

    public void setLinkedCell(String linkedCell) {
        this.linkedCell = linkedCell;
    }
}

package app.doors.obj;

import app.model.sheet.Workbook;
import java.util.Vector;

/**
 * Scheme.
 */
public class Scheme {

    private Workbook workbook;
    private int n2;

    private int id;
    private String name;
    private boolean locked;
    private String note;
    private Vector cells;
    private int index;
    private boolean filtered;

    public Scheme(Workbook workbook, int n, int n2) {
        this.workbook = workbook;
        this.n2 = n2;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getNote() {
        return note;
    }

    public Vector getCells() {
        return cells;
    }

    public void release() {
    }

    public int getIndex() {
        return index;
    }

    public boolean isFiltered() {
        return filtered;
    }
}

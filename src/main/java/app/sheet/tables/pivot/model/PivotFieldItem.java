package app.sheet.tables.pivot.model;

/**
 * PivotFieldItem of the sheet (app.sheet.tables.pivot.model).
 */
public class PivotFieldItem {
    private int id;
    private boolean hidden;
    private boolean expanded;

    public int getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setExpanded(boolean p0) {
        this.expanded = p0;
    }

    public void setHidden(boolean p0) {
        this.hidden = p0;
    }
}

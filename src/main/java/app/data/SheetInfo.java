package app.data;

/**
 * A short description of a sheet (id, name, hidden flag and state), as listed in sheet pickers.
 */
public class SheetInfo {

    private final int id;
    private final String name;
    private boolean hidden;
    private int state;
    private int style;

    public SheetInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public int getState() { return state; }
    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }
    public void setState(int state) { this.state = state; }

    public String toString() {
        return name;
    }
}

package app.view;

/**
 * Class sheet canvas used by the sheet program.
 */
public class SheetCanvas {
    boolean changed;

    public void setChanged(boolean flag) {
        this.changed = flag;
    }
}
